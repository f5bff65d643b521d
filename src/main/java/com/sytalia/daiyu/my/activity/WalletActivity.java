/*
 * Shows the wallet balance and opens the recharge, withdrawal and transaction-record screens.
 * During setup, the apply-type JSON stored in SP decides whether the withdrawal button and the
 * income row stay visible. Each time the screen resumes with a network, a background thread
 * fetches the account info; the Handler parses it and fills the two balance texts. The static
 * instance field holds the most recently created wallet activity.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.Utils;

import java.util.Map;

public class WalletActivity extends Activity implements View.OnClickListener{
	
	private final int GET_INFO_SUCCESS = 1;
	private final int CHONGZHI_SUCCESS = 0;
	
	private Context context;
	private Button btn_chongzhi, btn_tixian;
	private TextView tv_total_money, tv_total_money_sr;
	private LinearLayout ll_sr;
	private RelativeLayout rl_tx, rl_jyjl;

	/**
	 * Assigned in onCreate, so it refers to the latest created instance.
	 */
	public static Activity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_activity_wallet);
		instance = this;
		context = this;
		init();
	}

	private void init() {
		TextView text = (TextView) findViewById(R.id.my_title_text);
		text.setText("我的钱包");
		
		tv_total_money = (TextView) findViewById(R.id.tv_total_money);
		tv_total_money_sr = (TextView) findViewById(R.id.tv_total_money_sr);
		
		ImageView iv = (ImageView) findViewById(R.id.image_left);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_tx = (RelativeLayout) findViewById(R.id.rl_tx);
		rl_tx.setOnClickListener(this);
		rl_jyjl = (RelativeLayout) findViewById(R.id.rl_jyjl);
		rl_jyjl.setOnClickListener(this);
		ll_sr = (LinearLayout) findViewById(R.id.ll_sr);
		btn_chongzhi = (Button) findViewById(R.id.btn_chongzhi);
		btn_tixian = (Button) findViewById(R.id.btn_tixian);
		btn_chongzhi.setOnClickListener(this);
		btn_tixian.setOnClickListener(this);

		checkIsDaiyu();
		
	}

	/**
	 * Keys "1" to "4", then "7", then "6" are checked in turn; if any value is not "0", both views
	 * stay visible. Only when all of them are "0", or the stored JSON does not parse, are the
	 * withdrawal button and the income row hidden.
	 */
	private void checkIsDaiyu() {
		Map<String, Object> mapForJson = HttpUtil.getMapForJson(SP
				.getApplyType());
		if (mapForJson != null) {
			if (!mapForJson.get("1").toString().equals("0")) {
				mapForJson.get("1").toString();
			} else if (!mapForJson.get("2").toString().equals("0")) {
				mapForJson.get("2").toString();
			} else if (!mapForJson.get("3").toString().equals("0")) {
				mapForJson.get("3").toString();
			} else if (!mapForJson.get("4").toString().equals("0")) {
				mapForJson.get("4").toString();
			} else if (!mapForJson.get("7").toString().equals("0")) {
				mapForJson.get("5").toString();
			} else if (!mapForJson.get("6").toString().equals("0")) {
				mapForJson.get("6").toString();
			} else {
				btn_tixian.setVisibility(View.GONE);
				ll_sr.setVisibility(View.GONE);
			}
		} else {
			btn_tixian.setVisibility(View.GONE);
			ll_sr.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A "0" from checkNetWork skips the fetch, and the balances already on screen stay
		// unchanged.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		queryGetOwnInfo();	
	}
	
	@Override
	public void onClick(View v) {
		// With no network every click is ignored, including back navigation to the other wallet
		// screens.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_chongzhi:
			Intent intent = new Intent(context, WalletRechargeActivity.class);
			// Passes the balance text currently shown, which is whatever the last successful fetch
			// set.
			intent.putExtra("money", tv_total_money.getText().toString() + "");
			startActivity(intent);
			break;
		case R.id.btn_tixian:
			startActivity(new Intent(context, WalletTixianActivity.class));
			break;
		case R.id.rl_jyjl:
			startActivity(new Intent(context, WalletCzJiluActivity.class));
			break;
		}
	}
	
	/***获取账户余额信息*/
	private void queryGetOwnInfo() {
		// The blocking request runs off the main thread, and its reply is handed to the handler as
		// GET_INFO_SUCCESS.
		new Thread(){
			public void run(){
				String jsonData = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
				
				Message msg = new Message();
				msg.obj = jsonData;
				msg.what = GET_INFO_SUCCESS;
				handler.sendMessage(msg);
			}
		}.start();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			Map<String, Object> mapForJson = null;
			switch (msg.what) {
			case GET_INFO_SUCCESS:
				mapForJson = HttpUtil.getMapForJson((String) msg.obj);
				// The reply is an envelope whose "Data" value is itself JSON and is parsed a
				// second time; a missing or unparsable layer ends handling silently.
				if (mapForJson == null || mapForJson.get("Data") == null) {
					return;
				}
				Map<String, Object> dataMap = HttpUtil.getMapForJson(mapForJson.get("Data").toString());
				if(dataMap == null) {
					return;
				}
				if (mapForJson.get("Message").toString().equals("成功")) {
							// AvailableMoney fills the main balance and AvailableWithdrawalsMoney
							// fills the income/withdrawable text, both formatted through
							// Utils.doubleToString.
							Double m = Double.parseDouble( dataMap.get("AvailableMoney").toString());
							Double mTx = Double.parseDouble( dataMap.get("AvailableWithdrawalsMoney").toString());
							tv_total_money_sr.setText(Utils.doubleToString(mTx));
							tv_total_money.setText(Utils.doubleToString(m));
				} else {
					ToastMessage.show(context, mapForJson.get("Message").toString());
				}
					break;
			case CHONGZHI_SUCCESS:
				
				mapForJson = HttpUtil.getMapForJson((String) msg.obj);
				// An unparsable reply shows a recharge error toast and closes the progress dialog
				// before returning.
				if (mapForJson == null) {
					ToastMessage.show(context, "充值出错");
					HttpUtil.dismissProgress();
					return ;
				}
				
				if (mapForJson.get("Message").toString().equals("成功")) {
					HttpUtil.getListForJson("[" + mapForJson.get("Data").toString() + "]");
				} else {
					ToastMessage.show(context, mapForJson.get("Message").toString());
				}
				HttpUtil.dismissProgress();
				break;

			default:
				break;
			}
		}
	};
}
