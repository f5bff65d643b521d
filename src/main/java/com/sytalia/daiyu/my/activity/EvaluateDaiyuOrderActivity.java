/*
 * Lets the user rate and review an order. It shows the other party's avatar, or a default chosen
 * by sex when there is no URL, and their name from intent extras. It collects two star scores and
 * up to 100 characters of text, then posts them to AddEvaluate on a background thread. The reply
 * returns to handler as message 10, which closes the screen on success or shows the server's
 * message otherwise.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.StarView;
import com.sytalia.daiyu.util.StarView2;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: EvaluateDaiyuOrderActivity
 * @Description: 代遇 评价功能
 */
public class EvaluateDaiyuOrderActivity extends Activity implements View.OnClickListener {

	private Context context;
	private ImageView image_left;
	private EditText et_evaluate_context;
	private Button btn_evaluate_order;
	private StarView sv_nx_evaluate;
	private StarView2 sv_yx_evaluate;
	/**
	 * All four come from intent extras in init; orderId must be non-null when the submit button is
	 * tapped.
	 */
	private String orderId,userName,headUrl,sex;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evaluate_daiyu_order_activity);
		context = this;
		init();
	}

	private void init() {
		orderId = getIntent().getStringExtra("orderId");
		userName = getIntent().getStringExtra("userName");
		headUrl = getIntent().getStringExtra("headUrl");
		sex = getIntent().getStringExtra("Sex");
		CircleImageView imageCo = (CircleImageView)findViewById(R.id.iv_daiy_complete_evaluate);
		// With no head URL, Sex "0" picks one default image and any other value picks the other.
		if (headUrl == null || headUrl.equals("")) {
			if(sex.equals("0")){
				imageCo.setBackgroundResource(R.drawable.nantouxiang);
			}else {
				imageCo.setBackgroundResource(R.drawable.nvtouxiang);
			}
		}else{
			// Otherwise the image loads through Glide from imgHead2 followed by the stored path.
			Glide.with(context).load(MyApplication.imgHead2 + headUrl).into(imageCo);
		}
		TextView tv_nc = (TextView) findViewById(R.id.tv_nc);
		tv_nc.setText(userName);

		TextView title = (TextView) findViewById(R.id.my_title_text);
		title.setText("评价带鱼");
		image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(this);

		btn_evaluate_order = (Button) findViewById(R.id.btn_evaluate_order);
		btn_evaluate_order.setOnClickListener(this);

		et_evaluate_context = (EditText) findViewById(R.id.et_evaluate_context);
		sv_nx_evaluate = (StarView) findViewById(R.id.sv_nx_evaluate);
		sv_yx_evaluate = (StarView2) findViewById(R.id.sv_yx_evaluate);

		et_evaluate_context.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});//EditText 限制输入字符
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_left:
			finish();
			break;
		case R.id.btn_evaluate_order:
			// An empty order ID ends the tap silently, and empty text only shows a toast; in both
			// cases no request goes out.
			if(orderId.length()==0){
				return;
			}
			if(et_evaluate_context.getText().length() == 0){
				ToastMessage.show(context, "请输入评价内容");
				return;
			}
			// The StarView score is sent as Attitude and the StarView2 score as Level.
			int jd = sv_nx_evaluate.getPosition();
			int fw = sv_yx_evaluate.getPosition();
			final Map<String, String> params = new HashMap<String, String>();
            // Timestamp and Nonstr share this value; the nonce is the MD5 of the app key, this
            // time and the user token.
            long Time =System.currentTimeMillis();
			params.put("UserID", SP.getUserId());
			params.put("OrderID",orderId);
			params.put("Content",et_evaluate_context.getText().toString());
			params.put("Level", fw+"");
			params.put("Attitude",jd+"");
            params.put("Timestamp",Time+"");
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key+Time+SP.getUserToken()));
			new Thread(){
				public void run() {
					// getPostData blocks, so it runs off the main thread, and the reply travels to
					// handler in msg.obj.
					String strData = JsonUtil.getPostData(MyApplication.IP_ORDER+"AddEvaluate", params);
					Message msg = new Message();
					msg.obj = strData;
					msg.what = 10;
					handler.sendMessage(msg);
				};
			}.start();
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				HttpUtil.dismissProgress();
				String strData = (String) msg.obj;
				Map<String, Object> map = HttpUtil.getMapForJson(strData);
				// A reply that does not parse ends handling without a message.
				if(map==null){
					return;
				}
				// On "成功" the screen closes and a toast confirms; any other server message is
				// shown after the prefix 评价：.
				if(map.get("Message").toString().equals("成功")){
					finish();
					ToastMessage.show(context, "评价成功");
				}else{
					ToastMessage.show(context, "评价：" + map.get("Message").toString());
				}
				break;
			default:
				break;
			}
		}
	};
}
