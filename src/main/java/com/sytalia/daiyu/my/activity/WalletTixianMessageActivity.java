/*
 * Lets the user bind a bank card, or change the bound one, for withdrawals. The bank is picked
 * from a popup list built from bank JSON cached in SP. The user then enters the card number and an
 * SMS code, and the form is posted to the server. Both network calls run on background threads and
 * return their raw JSON to the main thread through the handler, keyed by the two "what" codes.
 * SP.getBindBank decides bind or modify mode, which sets the button text, the SMS request type,
 * the progress text and the success toast. The bankId field is the state shared between the popup
 * selection and the submit step.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.QueryBankAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for three views: the code countdown label, the bank chooser and the submit
 * button.
 */
public class WalletTixianMessageActivity extends Activity implements OnClickListener {

	private TextView tv_bind_bank_djs,tv_user_phone,tv_bank_name,tv_bank_userName,tv_check_bank;
	private EditText et_bank_number,et_bind_bank_yzm;
	private TimeCount time;
	private Button btn_bind_bank;
	
	/**
	 * Set only by the popup's item click, together with the shown bank name, and sent as BankID on
	 * submit; null until a bank is picked.
	 */
	String bankId;
	/**
	 * Kept so the bank popup can be anchored to the bottom of this screen.
	 */
	private View parentView;
	/**
	 * A new PopupWindow is built on each click of the bank chooser.
	 */
	private PopupWindow pop = null;
	private Context context;
	private LinearLayout ll_bank_popup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(R.layout.my_activity_wallet_tixian_message, null);
		setContentView(parentView);
		context=this;
		init();
	}

	private void init() {
		
		
		// 60 seconds with a 1-second tick, so the label counts 59s, 58s and so on before
		// resetting.
		time = new TimeCount(60000,1000);
		ImageView img_back = (ImageView) findViewById(R.id.image_left);
		TextView include_title = (TextView) findViewById(R.id.my_title_text);
		include_title.setText("账号管理");
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_bind_bank_djs=(TextView)findViewById(R.id.tv_bind_bank_djs);
		tv_bind_bank_djs.setOnClickListener(this);
		tv_user_phone=(TextView)findViewById(R.id.tv_user_phone);
		
		String phone=getIntent().getStringExtra("phone");
		if(phone != null && !phone.equals("")){
			// Masks the middle digits, keeping the first three and everything from index 7. For
			// example, "13812345678" shows as "138****5678". Expects at least seven characters.
			tv_user_phone.setText(phone.substring(0,3)+"****"+phone.substring(7,phone.length()));
		}
		tv_bank_name=(TextView)findViewById(R.id.tv_bank_name);
		tv_check_bank=(TextView)findViewById(R.id.tv_check_bank);
		tv_check_bank.setOnClickListener(this);
		tv_bank_userName=(TextView)findViewById(R.id.tv_bank_userName);
		if(SP.getDaiyuApplyName()!=null){
			tv_bank_userName.setText(SP.getDaiyuApplyName());
		}
		
		et_bank_number=(EditText)findViewById(R.id.et_bank_number);
		et_bind_bank_yzm=(EditText)findViewById(R.id.et_bind_bank_yzm);
		
		btn_bind_bank=(Button)findViewById(R.id.btn_bind_bank);
		btn_bind_bank.setOnClickListener(this);
		
		// The mode flag is read again on each click and in the handler, so every step follows the
		// current SP value.
		if(SP.getBindBank(context)){
			btn_bind_bank.setText("修改银行卡信息");
		}else{
			btn_bind_bank.setText("提交");
		}
		
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
        	tv_bind_bank_djs.setText("验证码");
        	// Re-enables tapping that onTick disabled, so a new code can be requested.
        	tv_bind_bank_djs.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
        	// Disabling clicks while counting keeps repeated taps from restarting the timer and
        	// sending more SMS requests.
        	tv_bind_bank_djs.setClickable(false);
        	tv_bind_bank_djs.setText(millisUntilFinished /1000 + "s");
        }
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_bind_bank_djs:
			// Tests the masked text shown on screen, which stays empty when no phone extra was
			// passed.
			if(tv_user_phone.getText().toString().length()==0){
				ToastMessage.show(context, "请先前往绑定手机号码");
				return;
			}
			// The countdown starts before the request is sent and runs whatever the request's
			// outcome.
			time.start();// 开始计时
			if(SP.getBindBank(context)){
				// The phone number comes from SP, not from the intent extra shown on screen. Type
				// "2" is sent in modify mode and "1" otherwise.
				getShortMessage(SP.getUserPhone(), "2");
			}else{
				getShortMessage(SP.getUserPhone(), "1");
			}
			
			break;
		case R.id.tv_check_bank:
			// The list is parsed from the cached bank JSON. If it is empty, no popup is shown.
			List<Map<String, Object>> list=HttpUtil.getListForJson(SP.getBank(context));
			if(!list.isEmpty()){
				initUploadHeadphotoPop(list);
				Animation animation= AnimationUtils.loadAnimation(context, R.anim.activity_translate_in);
				ll_bank_popup.startAnimation(animation);
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
			
			break;
		case R.id.btn_bind_bank:
			if(tv_user_phone.getText().toString().length()==0){
				ToastMessage.show(context, "请先前往绑定手机号码");
				return;
			}
			// Fields are checked in order and only the first empty one is reported, with no
			// request sent. The bank name is only ever set together with bankId.
			if(tv_bank_name.getText().toString().length()==0){
				ToastMessage.show(context, "银行不能为空!");
			}else if(tv_bank_userName.getText().toString().length()==0){
				ToastMessage.show(context, "银行开户名不能为空!");
			}else if(et_bank_number.getText().toString().length()==0){
				ToastMessage.show(context, "银行卡号不能为空!");
			}else if(et_bind_bank_yzm.getText().toString().length()==0){
				ToastMessage.show(context, "请输入验证码!");
			}else{
				if(SP.getBindBank(context)){
					HttpUtil.showProgress(context, "修改中...");
				}else{
					HttpUtil.showProgress(context, "提交中...");
				}
				
				// The same Timestamp is sent in plain form and inside Nonstr, the MD5 of key +
				// timestamp + user token, so both sides can build the same value.
				long Timestamp=System.currentTimeMillis();
				Map<String , String> m = new HashMap<String, String>();
				m.put("UserID", SP.getUserId());
				m.put("user", tv_bank_userName.getText().toString().trim());
				m.put("Number", et_bank_number.getText().toString().trim());
				m.put("BankID", bankId);
				m.put("verification", et_bind_bank_yzm.getText().toString().trim());
				m.put("Timestamp",Timestamp+"");
				m.put("Nonstr", JsonUtil.MD5(MyApplication.key+Timestamp+SP.getUserToken()));
				// The POST runs off the main thread. Its reply is always posted as
				// BIND_BANK_SUCCESS, whatever the server answered.
				new Thread(){
					public void run() {
						String data=JsonUtil.getPostData(MyApplication.IP_MONEY+"BindBank", m);
						Message msg = new Message();
						msg.obj = data;
						msg.what = BIND_BANK_SUCCESS;
						handler.sendMessage(msg);
					}
				}.start();
			}
			
			break;
		}
	}
	private void initUploadHeadphotoPop(final List<Map<String, Object>> list) {
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.popupwindow_bank_item2, null);
		ll_bank_popup = (LinearLayout) view.findViewById(R.id.ll_bank_popup);
		// With more than five banks, the popup body gets a fixed 500-pixel height so the list
		// scrolls. Otherwise it wraps its content.
		if(list.size()>5){
			LayoutParams param=ll_bank_popup.getLayoutParams();
			param.width=LayoutParams.MATCH_PARENT;
			param.height=500;
			ll_bank_popup.setLayoutParams(param);
		}
		QueryBankAdapter adapter=new QueryBankAdapter(context, list);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The background drawable is set together with focusable and outside-touchable so the
		// popup can close on touches outside it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		ListView lv_bank=(ListView)view.findViewById(R.id.lv_bank);
		lv_bank.setAdapter(adapter);
		TextView tv_pop_title_name=(TextView)view.findViewById(R.id.tv_pop_title_name);
		tv_pop_title_name.setText("请选择银行");
		adapter.notifyDataSetChanged();
		lv_bank.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter was built from, so the row and
				// the map match.
				Map<String,Object> map=list.get(position);
				tv_bank_name.setText(map.get("Name").toString());
				bankId=map.get("ID").toString();
				pop.dismiss();
				ll_bank_popup.clearAnimation();
			}
		});
		// 添加关闭事件
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_bank_popup.clearAnimation();
			}
		});
	}
	/**
	 * Message "what" codes that tell the handler which request a reply belongs to.
	 */
	private final int GET_PHONE_YZM = 0;
	private final int BIND_BANK_SUCCESS = 1;
	/**
	 * 获取手机验证码
	 */
	private void getShortMessage(final String phoneNum,final String type) {
		// One timestamp is used for both Timestamp and Nonstr. Here Nonstr is the MD5 of key + t,
		// without the user token that the bind request adds.
		final long t = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetShortMessage");
					sb.append("?phone=");
					sb.append(phoneNum);
					sb.append("&type=");
					sb.append(type);
					sb.append("&Timestamp=");
					sb.append(t);
					sb.append("&Nonstr=");
					sb.append(JsonUtil.MD5(MyApplication.key+t));
					URL url = new URL(sb.toString());
					HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
					// Only the first line of the response is read and treated as the whole JSON
					// body.
					String str = reader.readLine();
					Message msg = new Message();
					msg.obj = str;
					msg.what = GET_PHONE_YZM;
					handler.sendMessage(msg);
					reader.close();
				} catch (Exception e) {
					// Failures are only printed, and no message reaches the handler, so the user
					// gets no toast while the countdown keeps running.
					e.printStackTrace();
				}
			}
		}.start();
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_PHONE_YZM:
					Map<String, Object> m3 = HttpUtil.getMapForJson((String) msg.obj);
					// A null parse result means the reply could not be read, so a generic failure
					// toast is shown.
					if (m3 == null) {
						ToastMessage.show(context, "获取验证码失败，请稍后再试！");
						break;
					}
					// The server's Message field holds the outcome: the success text shows
					// nothing, and any other text is shown to the user as is.
					if(m3.get("Message").toString().equals("成功")){
					}else{
						ToastMessage.show(context, m3.get("Message").toString());
					}
					break;
				case BIND_BANK_SUCCESS:
					// The progress dialog is closed before parsing, whatever the reply contains.
					HttpUtil.dismissProgress();
					Map<String, Object> m4 = HttpUtil.getMapForJson((String) msg.obj);
					if(m4.get("Message").toString().equals("成功")){
						// The success wording follows the mode flag as read when the reply
						// arrives.
						if(SP.getBindBank(context)){
							ToastMessage.show(context, "银行卡修改成功");
						}else{
							ToastMessage.show(context, "银行卡绑定成功");
						}
						
					}else{
						ToastMessage.show(context, m4.get("Message").toString());
					}
					break;
			}
		}

	};
}
