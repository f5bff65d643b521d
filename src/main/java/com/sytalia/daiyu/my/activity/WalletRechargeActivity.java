/*
 * Takes an amount and a pay type, asks the server to create a recharge order, and passes the
 * returned serial number, amount and notify URL to PayService. A click builds a signed form,
 * disables the button and shows a progress dialog, then a background thread posts ADD_RECHARGE to
 * the handler. The handler releases the busy state itself on any failure; on success it leaves
 * that to PayService's callback, which closes the page only when payment completes.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import billing.PayService;

/**
 * 钱包充值：服务器先生成充值单（AddRecharge），再交给微信或支付宝支付（billing.PayService）；
 * 支付服务到账后通知服务器加余额，钱包页 onResume 时刷新。
 */
public class WalletRechargeActivity extends Activity implements View.OnClickListener {

	/**
	 * Message what code for the order reply; the chosen pay type rides along in arg1.
	 */
	private final int ADD_RECHARGE = 0;

	private Context context;
	private EditText et_recharge_money;
	private RadioGroup rg_recharge_type;
	private Button btn_recharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wallet_recharge);
		context = this;
		init();
	}

	private void init() {
		TextView text = (TextView) findViewById(R.id.my_title_text);
		text.setText("充值");
		ImageView iv = (ImageView) findViewById(R.id.image_left);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_recharge_money = (TextView) findViewById(R.id.tv_recharge_money);
		String money = getIntent().getStringExtra("money");
		// Balance comes from the caller's money extra; null or empty shows 0.
		tv_recharge_money.setText("当前余额：" + (money == null || money.equals("") ? "0" : money) + "鱼干");
		et_recharge_money = (EditText) findViewById(R.id.et_recharge_money);
		rg_recharge_type = (RadioGroup) findViewById(R.id.rg_recharge_type);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_recharge.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WalletRechargeActivity");
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WalletRechargeActivity");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onClick(View v) {
		// checkNetWork returning "0" means no network, and every click is ignored then.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		if (v.getId() != R.id.btn_recharge) {
			return;
		}
		double money;
		try {
			// Blank or unparsable input becomes 0 and hits the prompt below; e.g. "abc" and "-5"
			// both stop there, while "12.5" goes on.
			money = Double.parseDouble(et_recharge_money.getText().toString().trim());
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0) {
			ToastMessage.show(context, "请输入充值金额");
			return;
		}
		// Any selection other than the alipay button, including none, falls back to
		// PayService.WEIXIN.
		final int type = rg_recharge_type.getCheckedRadioButtonId() == R.id.rb_recharge_alipay ? PayService.ALIPAY : PayService.WEIXIN;
		final Map<String, String> map = new HashMap<String, String>();
		long lTime = System.currentTimeMillis();
		map.put("UserID", SP.getUserId());
		// Money is sent in Double's string form, so 10 goes out as 10.0.
		map.put("Money", money + "");
		map.put("Type", type + "");
		map.put("Timestamp", lTime + "");
		map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTime + SP.getUserToken()));
		// Stays disabled until the server or the pay callback answers, so repeated taps do not
		// submit again while waiting.
		btn_recharge.setEnabled(false);
		HttpUtil.showProgress(context, "提交中...");
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.obj = JsonUtil.getPostData(MyApplication.IP_MONEY + "AddRecharge", map);
				msg.what = ADD_RECHARGE;
				// The type is carried in arg1 because the handler needs it after this thread has
				// ended.
				msg.arg1 = type;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != ADD_RECHARGE) {
				return;
			}
			// Each failure path dismisses progress and re-enables the button itself, since no pay
			// callback will run.
			Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
			if (map == null) {
				HttpUtil.dismissProgress();
				btn_recharge.setEnabled(true);
				ToastMessage.show(context, "充值出错");
				return;
			}
			if (!map.get("Message").toString().equals("成功")) {
				HttpUtil.dismissProgress();
				btn_recharge.setEnabled(true);
				ToastMessage.show(context, map.get("Message").toString());
				return;
			}
			// The amount paid is the server's Money, not the typed value, and NotifyUrl is a path
			// prefixed with MyApplication.IP.
			Map<String, Object> data = HttpUtil.getMapForJson(map.get("Data").toString());
			PayService.pay(msg.arg1, data.get("SerialNumber").toString(), Double.parseDouble(data.get("Money").toString()),
					MyApplication.IP + data.get("NotifyUrl").toString(), new PayService.PayCallback() {
						@Override
						public void onResult(boolean paid) {
							// On the success path the busy state is released only here, once the
							// payment flow reports back.
							HttpUtil.dismissProgress();
							btn_recharge.setEnabled(true);
							if (paid) {
								ToastMessage.show(context, "充值成功");
								// The page closes only after a completed payment; otherwise it
								// stays open so the user can try again.
								finish();
							} else {
								ToastMessage.show(context, "支付未完成，余额未变");
							}
						}
					});
		}
	};
}
