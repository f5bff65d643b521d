/*
 * Shows the details of one order, found by the "orderId" intent extra. Each onResume posts
 * LOAD_SUCCESS to the main-thread handler. That message starts a background GET whose reply comes
 * back as message 11. Message 11 fills the views and the shared fields (state, ready flags,
 * recipient id, order number) and starts background loads for the recipient's profile (13) and the
 * evaluation (14). Click handlers read those fields, so they only act once a load has filled them.
 * Worker threads never touch views: server actions (ready, confirm) run on them and report back
 * through the same handler, which reloads the details on success.
 */
package com.sytalia.daiyu.order.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.DaiyOrderGameNumberAdapter;
import com.sytalia.daiyu.adapter.DaiyOrderGameNumberAdapter2;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.message.activity.ChatQueryKefuActivity;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.EvaluateDaiyuOrderActivity;
import com.sytalia.daiyu.my.activity.TousuDaiyuOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.GlideRoundTransform;
import com.sytalia.daiyu.util.StarViewDefault;
import com.sytalia.daiyu.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyOrderMessageNotifaActivity extends Activity implements View.OnClickListener{

	/**
	 * Static reference to the activity last created, assigned in onCreate.
	 */
	public static Activity instance;
	/**
	 * Message codes for the handler. LOAD_SUCCESS starts a reload; it does not report a result.
	 * CANCEL_ORDER and ZHUNBEI_ORDER carry POST replies, and DOUYIDOU drives the share-button
	 * shake loop.
	 */
	private final int LOAD_SUCCESS = 0;
	private final int CANCEL_ORDER = 1;
	private final int ZHUNBEI_ORDER = 2;
	private final int DOUYIDOU = 3;
	/**
	 * Replaced in init by the intent's "orderId" extra, and sent as the order id in every request
	 * this screen makes.
	 */
	private String orderId = "";
	/**
	 * strRecipientID, strType and strGameId stay empty until message 11 fills them. The "再来一单"
	 * dialog refuses to proceed while any of them is empty.
	 */
	private String strRecipientID = "";
	private String strType = "";
	private String strGameId = "";
	private String strPublisherID = "";
	private ImageView vip;
	private Context context;
	private TextView tv_order_all_price_one;
	private TextView my_title_right;
	private ImageView rl_iv;
	private RelativeLayout rl_sex;
	private TextView recomm_sex;
	private ImageView iv_order_head;
	private TextView tv_order_publisher_name;
	private TextView tv_order_jds;
	private TextView tv_pj_icon;
	private TextView tv_order_task_name;
	private TextView Area;
	private TextView tv_order_money;
	private TextView tv_order_jushu;
	private TextView tv_order_moneypay;
	private TextView tv_ordernum;
	private TextView tv_ordertype;
	private TextView orderbz;
	private TextView createtime;
	private TextView paytime;
	private TextView completetime;
	private ImageView iv_fz;
	private LinearLayout ll_pl_order;
	private Animation shake;
	private Button btn_order_fuwuz_zbchat;
	private Button btn_my_order_pl;
	private LinearLayout ll_complet_four;
	private TextView tv_zhong_xing_;
	private TextView tv_zhong_xing_congtext;
	private TextView tv_zhong_xing_js;
	private TextView tv_zhong_xing_td;
	private StarViewDefault drive_zhong_xing_ratingBar;
	private RatingBar rbDriverScoreBar;
	private Button btn_complet_again_order;
	private TextView tv_dw;

	private RadioGroup rg_game_sf;
	private RadioButton rb_sheng;
	private RadioButton rb_fu;
	private RadioButton rb_meida;
	private CircleImageView tupian;
	private TextView tv_game_cg;

	private RadioButton rb_sheng2;
	private RadioButton rb_fu2;
	private RadioButton rb_meida2;
	private CircleImageView tupian2;
	private TextView tv_game_cg2;
	
	private RadioButton rb_sheng3;
	private RadioButton rb_fu3;
	private RadioButton rb_meida3;
	private CircleImageView tupian3;
	private TextView tv_game_cg3;
	
	private RadioButton rb_sheng4;
	private RadioButton rb_fu4;
	private RadioButton rb_meida4;
	private TextView tv_game_cg4;

	private TextView tv_daiyu_order_game;
	private ImageView image_left;
	private ImageView iv_ordering_titlebar;
	private BasePopupWindow popupWindow;
	private TextView tv_time;
	private TextView gengduo;
	private TextView tv_order_all_task;
	private TextView btn_chat;
	private TextView btn_tsdy;
	private TextView tv_order_state;
	/**
	 * Written by the ConfirmOrder worker thread before it sends message 33, and read only by that
	 * message's handler.
	 */
	private String strData2;
	private String OrderNumber = "";
	/**
	 * Ready flags copied from the order record. Together they pick the label and the action of
	 * btn_order_fuwuz_zbchat.
	 */
	private String strPublisherReady = "";
	private String strRecipientReady = "";
	/**
	 * Image paths collected by getData. Its size is passed to DaiyOrderGameNumberAdapter2, so
	 * getData must run before that adapter is built.
	 */
	private List<String> lists=new ArrayList<String>();
	private String strChatCode = "";
	private String strChatName = "";
	private String strChatHead = "";
	/**
	 * Set by message 13 from the profile reply. While it is empty, both chat buttons show a toast
	 * instead of opening chat.
	 */
	private String userID = "";
	private TextView tv_order_all_price_;
	private String sex;
	private TextView lianxikefu;
	private String Code;
	private TextView textView1;
	private TextView textView2;
	/**
	 * state holds the order's "State" text from message 11. It decides which complaint and
	 * evaluation controls are shown and whether a complaint may be filed.
	 */
	private String Type,GameID,state = "";
	/**
	 * Taken from the order record. Empty text labels the buttons "确认完成"/"更多"; any other value
	 * labels the first one "再来一单".
	 */
	private String IsPublisherConfirm;
	private LinearLayout body_ll;
	private LinearLayout ll_quxiao;


	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_order_message_notifc_activity);
		context = this;
		instance = this;
		// init only binds views. The first data load comes from onResume, which runs after
		// onCreate, so every view field is bound before the handler uses it.
		init();
	}
	//5秒后再次抖动分享按钮
	private void douYiDou() {
		// Replaces any pending DOUYIDOU message, so only one chain runs; onPause stops it and
		// onResume restarts it.
		handler.removeMessages(DOUYIDOU);
		handler.sendEmptyMessageDelayed(DOUYIDOU, 5000);
	}
	/**
	 * Reads the order id from the intent, binds every view used later and attaches click
	 * listeners. No network work starts here.
	 */
	private void init() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		
		TextView title_txt = (TextView)this.findViewById(R.id.my_title_text);
		Area = (TextView)this.findViewById(R.id.Area);
		tv_time = (TextView)this.findViewById(R.id.tv_time);
		tv_order_jushu = (TextView)this.findViewById(R.id.tv_order_jushu);
		tv_order_money = (TextView)this.findViewById(R.id.tv_order_money);
		tv_order_moneypay = (TextView)this.findViewById(R.id.tv_order_moneypay);

		
		title_txt.setText("订单详情");
		my_title_right = (TextView)this.findViewById(R.id.my_title_right);
		my_title_right.setVisibility(View.VISIBLE);
		my_title_right.setText("分享");
		my_title_right.setOnClickListener(this);

		// The first shake plays at once; later shakes come from the DOUYIDOU loop that
		// LOAD_SUCCESS starts.
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		my_title_right.startAnimation(shake);

		tv_daiyu_order_game = (TextView)this.findViewById(R.id.tv_daiyu_order_game);
		image_left = (ImageView)this.findViewById(R.id.image_left);
		image_left.setOnClickListener(this);
		iv_fz = (ImageView)this.findViewById(R.id.iv_fz);
		btn_chat = (TextView)this.findViewById(R.id.btn_chat2);
		btn_chat.setOnClickListener(this);
		btn_tsdy = (TextView)this.findViewById(R.id.btn_tsdy);
		btn_tsdy.setOnClickListener(this);
		rl_iv = (ImageView)this.findViewById(R.id.rl_iv);
		rl_sex = (RelativeLayout)this.findViewById(R.id.rl_sex);
		recomm_sex = (TextView)this.findViewById(R.id.recomm_sex);
		iv_order_head = (ImageView)this.findViewById(R.id.iv_order_head);
		iv_order_head.setOnClickListener(this);
		
		iv_ordering_titlebar = (ImageView)this.findViewById(R.id.iv_ordering_titlebar);
		// The title-bar progress image is fixed at qd_four on this screen.
		iv_ordering_titlebar.setBackgroundResource(R.drawable.qd_four);

		tv_order_all_task = (TextView)this.findViewById(R.id.tv_order_all_task);
		tv_order_all_price_one = (TextView)this.findViewById(R.id.tv_order_all_price_one);
		tv_order_all_price_ = (TextView)this.findViewById(R.id.tv_order_all_price_);
		lianxikefu = (TextView)this.findViewById(R.id.lianxikefu);
		lianxikefu.setOnClickListener(this);


		tv_order_publisher_name = (TextView)this.findViewById(R.id.tv_order_publisher_name);
		tv_order_task_name = (TextView)this.findViewById(R.id.tv_order_task_name);
		tv_order_jds = (TextView)this.findViewById(R.id.tv_order_jds);

		tv_ordernum = (TextView)this.findViewById(R.id.tv_ordernum);
		tv_ordertype = (TextView)this.findViewById(R.id.tv_ordertype);
		orderbz = (TextView)this.findViewById(R.id.orderbz);
		createtime = (TextView)this.findViewById(R.id.createtime);
		paytime = (TextView)this.findViewById(R.id.paytime);
		completetime = (TextView)this.findViewById(R.id.completetime);

		tv_dw = (TextView)this.findViewById(R.id.tv_dw);

		gengduo = (TextView)this.findViewById(R.id.gengduo);

		btn_order_fuwuz_zbchat = (Button)this.findViewById(R.id.btn_order_fuwuz_zbchat);
		btn_order_fuwuz_zbchat.setOnClickListener(this);

		ll_pl_order = (LinearLayout)this.findViewById(R.id.ll_pl_order);
		ll_complet_four = (LinearLayout)this.findViewById(R.id.ll_complet_four);
		btn_my_order_pl = (Button)this.findViewById(R.id.btn_my_order_pl);
		btn_my_order_pl.setOnClickListener(this);
		tv_pj_icon = (TextView)this.findViewById(R.id.tv_pj_icon);
		btn_complet_again_order = (Button)this.findViewById(R.id.btn_complet_again_order);
		btn_complet_again_order.setOnClickListener(this);
		tv_zhong_xing_ = (TextView)this.findViewById(R.id.tv_zhong_xing_);
		tv_zhong_xing_js = (TextView)this.findViewById(R.id.tv_zhong_xing_js);
		tv_zhong_xing_td = (TextView)this.findViewById(R.id.tv_zhong_xing_td);
		tv_zhong_xing_congtext = (TextView)this.findViewById(R.id.tv_zhong_xing_congtext);
		drive_zhong_xing_ratingBar = (StarViewDefault)this.findViewById(R.id.drive_zhong_xing_ratingBar);
		rbDriverScoreBar = (RatingBar)this.findViewById(R.id.rbDriverScoreBar);
		
		
		
		ll_quxiao = (LinearLayout)this.findViewById(R.id.ll_quxiao);
		// "更多" only reveals the ll_quxiao panel. The complaint and contact-service actions hide it
		// again.
		gengduo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_quxiao.setVisibility(View.VISIBLE);
				
			}
		});
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_chat2:
			// userID stays empty until the profile reply (message 13) has been handled.
			if(userID.equals("") ){
				ToastMessage.show(context, "暂时无法聊天");
			}else{
				Intent it = new Intent(context,ChatActivity.class);
				it.putExtra("userId", userID);
				it.putExtra("userIds", SP.getUserId());

				
				it.putExtra("userName", strChatName);
				it.putExtra("headImg", strChatHead);
				it.putExtra("contactId", Code);
				it.putExtra("type", "0");

				startActivity(it);
				// This screen closes after opening chat, so returning from chat does not come back
				// to it.
				this.finish();
			}


			break;
		case R.id.btn_tsdy://投诉
			// A complaint is accepted only when state is exactly "4". State "5" shows "already
			// complained"; every other state shows "cannot complain for now".
			if(state.equals("5")){
				ToastMessage.show(context, "您已投诉！");
				
			}else{
				if (state.equals("4") ) {
					CommomDialog dialog = new CommomDialog(context, R.style.dialog,
							"您确定投诉带鱼吗？",
							new CommomDialog.OnCloseListener() {
						@Override
						public void onClick(Dialog dialog, boolean confirm) {
							if (confirm) {
								// Both ids come from loaded data: orderId from the intent and
								// OrderNumber from message 11.
								if(orderId.equals("") || OrderNumber.equals("")){
									ToastMessage.show(context, "暂时无法投诉");

								}else{
									Intent it = new Intent(context,TousuDaiyuOrderActivity.class);
									it.putExtra("OrderNumber", OrderNumber);
									it.putExtra("orderId", orderId);
									startActivity(it);
									dialog.dismiss();
									ll_quxiao.setVisibility(View.GONE);
								}
							}
						}
					}).setTitle("提示");
					dialog.show();
				}else{
					ToastMessage.show(context, "暂时无法投诉");
				}
				
			}
			break;
		case R.id.my_title_right:
			Tools.shareText(context, 0, "https://www.orderapp.example/");
			break;
		case R.id.image_left://返回键
			this.finish();
			break;
		case R.id.btn_complet_again_order:
			// The branch follows the button's current label, which message 11 sets. "再来一单" opens a
			// confirmation dialog before starting a new order; any other label, such as "确认完成",
			// opens the confirm-completion popup.
			if (btn_complet_again_order.getText().toString().contains("再来一单")) {
				CommomDialog dialog = new CommomDialog(context, R.style.dialog,
						"您确定再来一单吗？",
						new CommomDialog.OnCloseListener() {
					@Override
					public void onClick(Dialog dialog, boolean confirm) {
						if (confirm) {
							// These three values are only filled by message 11, so an empty one
							// means the details have not loaded yet.
							if(strRecipientID.equals("") || strType.equals("") ||strGameId.equals("")){
								ToastMessage.show(context, "当前网络不稳定，请稍后再试");
							}else{
								Intent it = new Intent(context,OrderAgainActivity.class);		
								it.putExtra("strRecipientID", strRecipientID);
								it.putExtra("type", strType);
								it.putExtra("gameId", strGameId);
								startActivity(it);
								dialog.dismiss();
							}

						}
					}
				}).setTitle("提示");
				dialog.show();
			}
			else {
				showOrderDialog(v);
			}

			break;
		case R.id.btn_my_order_pl:
			// The label is "更多" only when message 11 found IsPublisherConfirm empty. In that case
			// the button opens the help popup instead of the evaluation screen.
			if(btn_my_order_pl.getText().toString().equals("更多")){
				showOrderDialog2(v);

			}else{
				if(orderId.equals("")){
					ToastMessage.show(context, "暂时无法评论");
				}else{
					Intent it = new Intent(context,EvaluateDaiyuOrderActivity.class);	
					it.putExtra("orderId", orderId);
					it.putExtra("userName", tv_order_publisher_name.getText().toString());
					it.putExtra("headUrl", strChatHead);
					it.putExtra("Sex", sex);
					startActivity(it);
				}				
			}

			break;
		case R.id.btn_order_fuwuz_zbchat:
			if(orderId.equals("")){
				ToastMessage.show(context, "请稍后再试");
			}else{
				// When both ready flags are empty, the click sends a POST marking the publisher
				// ready. Its reply comes back as ZHUNBEI_ORDER, which reloads the details on
				// success.
				Map<String,String> map2 = new HashMap<String,String>();
				long time = System.currentTimeMillis();
				//判断是否准备
				if(strPublisherReady.equals("") && strRecipientReady.equals("")){
					map2.put("PublisherID", SP.getUserId());
					map2.put("ID", orderId);
					map2.put("PublisherReady", "true");
					map2.put("Timestamp", time+"");
					// Signed like the other requests: MD5 over MyApplication.key, the same
					// timestamp sent in "Timestamp", and SP.getUserToken(), concatenated in that
					// order.
					map2.put("Nonstr", JsonUtil.MD5(MyApplication.key+time+SP.getUserToken()));

					String url = MyApplication.IP_ORDER+"IsPublisherReady";

					cancelOrder(url,map2,ZHUNBEI_ORDER);
				}else if(strPublisherReady.equals("true") ){//仅是发单者准备
					if(userID.equals("") ){
						ToastMessage.show(context, "暂时无法聊天");
					}else{
						Intent it = new Intent(context,ChatActivity.class);
						it.putExtra("publisherID", userID);

						it.putExtra("type", "1");

						startActivity(it);
						this.finish();
					}
				}

			}

			break;
		case R.id.iv_order_head:
			Intent it = new Intent(context,DaiyuPjActivity2.class);
			// Until a recipient id has loaded, the evaluation screen is opened with SP.getUserId()
			// instead.
			if(strRecipientID.equals("")){
				it.putExtra("pjUserID", SP.getUserId());
			}else{
				it.putExtra("pjUserID", strRecipientID);
			}

			startActivity(it);

			break;
		case R.id.lianxikefu:
			Intent it2 = new Intent();
			it2.setClass(context,ChatQueryKefuActivity.class);
			startActivity(it2);
			ll_quxiao.setVisibility(View.GONE);

			break;
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		// Every return to the foreground reloads the details, for example after the evaluation or
		// complaint screen closes.
		super.onResume();
		//刷新数据
		handler.sendEmptyMessage(LOAD_SUCCESS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the pending shake, so the loop does not run while the screen is hidden. onResume
		// starts it again through LOAD_SUCCESS.
		handler.removeMessages(DOUYIDOU);
	}

	/**获取订单详情*/
	private void queryGetOrderDetails(final String orderID ,final String getOrderDetails){
		// Taken once, so the Timestamp parameter and the value hashed into Nonstr are identical.
		final long ts = System.currentTimeMillis();

		new Thread(){
			public void run() {
				try {
					StringBuilder httpUrl = new StringBuilder(MyApplication.IP_ORDER+getOrderDetails) 
							.append("?userID=").append(SP.getUserId())
							.append("&orderID=").append(orderID)
							.append("&Timestamp=").append(ts)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+ts+SP.getUserToken()));				
					HttpURLConnection connection = (HttpURLConnection)new URL(httpUrl.toString()).openConnection();
					BufferedReader reader = new BufferedReader (new InputStreamReader(connection.getInputStream(),"utf-8"));
					// The whole reply is expected on a single line; any further lines are not
					// read.
					String line = reader.readLine();


					Message msg = new Message();
					// A null line throws here and is caught below, which sends message 10 so the
					// progress dialog is dismissed.
					if (line.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handler.sendMessage(msg);
					} else {
						msg.obj = line;
						msg.what = 11;
						handler.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(10);
				}
			}
		}.start();

	}
	/** 获取用户详细信息*/
	private void getUserInfo(final String strUserId){
		new Thread(){
			public void run() {
				List<Map<String,Object>> userList = JsonUtil.getUserListInfo(strUserId);
				Message msg = new Message();
				msg.obj = userList;
				msg.what = 13;
				handler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * 动态加载圆角图片
	 * */
	private void showHeadImg(String headPath,String sex){
		if(headPath!=null && !headPath.equals("")){
			//显示圆角
			Glide.with(context)
			.load(MyApplication.imgHead2 + headPath)
			.centerCrop()
			.transform(new GlideRoundTransform(context, 4))
			.into(iv_order_head);
		}else{
			if (sex.equals("0")) {
				iv_order_head.setBackgroundResource(R.drawable.nantouxiang);
			}else{
				iv_order_head.setBackgroundResource(R.drawable.nvtouxiang);
			}
		}


	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Plays the shake, then schedules the next DOUYIDOU, which produces a shake every 5
			// seconds.
			case DOUYIDOU:		
				my_title_right.startAnimation(shake);
				douYiDou();
				break;
			// Each reload also restarts the shake; the message only clears the progress
			// dialog once the details reply arrives as message 10 or 11.
			case LOAD_SUCCESS:
				douYiDou();
				HttpUtil.showProgress(context, "加载中...");
				// Resets the label before the reply arrives. Message 11 overwrites it when the
				// ready flags call for "聊一下".
				btn_order_fuwuz_zbchat.setText("准备");
				queryGetOrderDetails(orderId,"GetPublisherOrderDetails");
				break;		
			case CANCEL_ORDER:	 //取消订单信息
				// A reply whose "Message" is "成功" reloads the details; any other text is shown to
				// the user as-is.
				Map<String,Object> map = HttpUtil.getMapForJson((String)msg.obj);
				if (map.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "取消成功");
					handler.sendEmptyMessage(LOAD_SUCCESS);
				} else {
					ToastMessage.show(context, map.get("Message").toString());
				}
				break;
			case ZHUNBEI_ORDER: //准备		
				Map<String,Object> map2 = HttpUtil.getMapForJson((String)msg.obj);
				// A null map means the reply could not be parsed as an object, so the user gets a
				// failure toast and nothing reloads.
				if (map2 == null) {
					ToastMessage.show(context, "数据加载失败，请稍后再试！");
					break;
				}
				if (map2.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "已准备");
					handler.sendEmptyMessage(LOAD_SUCCESS);

				} else {
					ToastMessage.show(context, map2.get("Message").toString());
				}
				break;
			// No data or a failed request: the loading dialog is closed and the views keep their
			// earlier content.
			case 10://获取没数据
				HttpUtil.dismissProgress();
				break;

			case 11://发单订单获取
				HttpUtil.dismissProgress();
				// Stays 0.0 if the order list is empty, and getData then returns no rows.
				double price = 0.0;
				String g = (String)msg.obj;				
				Log.i("sadafaa", g);
				Map<String, Object> fromJSONObject = HttpUtil.getMapForJson(g);
				// The "Data" field is itself JSON text, so it is parsed a second time to reach
				// "Order", "ActualAmount" and "RecordList".
				Map<String, Object> fromJSONObject2 = HttpUtil.getMapForJson(fromJSONObject.get("Data").toString());

				if (fromJSONObject2==null) {
					ToastMessage.show(context, "该数据不存在");
					return;
				}
				// "Order" is a single object; wrapping it in brackets lets getListForJson return
				// it as a one-element list.
				List<Map<String, Object>> strOrderInfor = HttpUtil.getListForJson("["+fromJSONObject2.get("Order").toString()+"]");
				if(strOrderInfor == null)
					return;

				// An empty "ActualAmount" leaves the total label as it was. Otherwise the value is
				// parsed and formatted by Utils.doubleToString.
				String realMoney =fromJSONObject2.get("ActualAmount").toString();
				if(realMoney.equals("")){
				}else{
					tv_order_all_price_.setText(""+Utils.doubleToString(Double.parseDouble(realMoney)));

				}

				// Ends up holding the GameNumber of the last order record, and is later passed to
				// getData as the row count.
				int multiplegamesum = 0;
				if(!strOrderInfor.isEmpty()){
					for (Map<String, Object> orderInfor : strOrderInfor) {	
						// The body runs only when the top-level reply map has at least one key.
						// Each order record is read once.
						Iterator<String> keyIterator = fromJSONObject.keySet().iterator();
						if(keyIterator.hasNext()){
							keyIterator.next();
							state = orderInfor.get("State").toString();

							strPublisherReady = orderInfor.get("PublisherReady").toString();
							strRecipientReady = orderInfor.get("RecipientReady").toString();
	
							IsPublisherConfirm = orderInfor.get("IsPublisherConfirm").toString();
							// Empty IsPublisherConfirm labels the buttons "确认完成" and "更多". Any
							// other value labels the first button "再来一单" and leaves
							// btn_my_order_pl's text unchanged.
							if(IsPublisherConfirm == null||IsPublisherConfirm.equals("")){
								btn_complet_again_order.setText("确认完成");
								btn_my_order_pl.setText("更多");
							}else{
								btn_complet_again_order.setText("再来一单");
							}

							GameID = orderInfor.get("GameID").toString();
							Type = orderInfor.get("Type").toString();
							strRecipientReady = orderInfor.get("RecipientReady").toString();
							OrderNumber = orderInfor.get("OrderNumber").toString();

							// "3" hides both the evaluation row and the complaint button. "4"
							// shows both. "5" shows a greyed "已投诉" button. Any other state shows
							// only the evaluation row.
							if(state.equals("3")){
								ll_pl_order.setVisibility(View.GONE);
								btn_tsdy.setVisibility(View.GONE);
							}else if (state.equals("4")) {
								ll_pl_order.setVisibility(View.VISIBLE);
								btn_tsdy.setVisibility(View.VISIBLE);

							}else if(state.equals("5")){
								btn_tsdy.setText("已投诉");
								btn_tsdy.setVisibility(View.VISIBLE);
								ll_pl_order.setVisibility(View.VISIBLE);
								btn_tsdy.setBackgroundResource(R.drawable.shape_btn_hui);
							}else{
								ll_pl_order.setVisibility(View.VISIBLE);
								btn_tsdy.setVisibility(View.GONE);
								
							}
							strRecipientID = orderInfor.get("RecipientID").toString();
							strPublisherID = orderInfor.get("PublisherID").toString();
							// Both flags empty gives "准备". Publisher "true", with or without the
							// recipient, gives "聊一下". Publisher empty with the recipient set keeps
							// the "准备" text that LOAD_SUCCESS put there.
							if(strPublisherReady.equals("") && strRecipientReady.equals("")){
								//准备
								btn_order_fuwuz_zbchat.setText("准备");
							}else if(strPublisherReady.equals("true") && strRecipientReady.equals("true")){
								//聊一下
								btn_order_fuwuz_zbchat.setText("聊一下");

							}else if(strPublisherReady.equals("true") ){//仅是发单者准备
								btn_order_fuwuz_zbchat.setText("聊一下");
								
							}

							// The profile is requested only when a recipient exists. Without one,
							// userID keeps its earlier value and chat stays blocked on the first
							// load.
							if(!strRecipientID.equals("")){
								getUserInfo(strRecipientID);
							}

							// GameNumber must be whole-number text; a value like "1.5" throws
							// NumberFormatException here.
							multiplegamesum = Integer.parseInt(orderInfor.get("GameNumber").toString());

							strType = orderInfor.get("Type").toString();
							strGameId = orderInfor.get("GameID").toString();
							tv_order_task_name.setText(orderInfor.get("Task").toString());
							String gameName = JsonUtil.getGameName(context, Integer.parseInt(orderInfor.get("GameID").toString()));
							String areaName = JsonUtil.getAreaName(context, orderInfor.get("GameID").toString(), orderInfor.get("AreaID").toString());

							tv_daiyu_order_game.setText(gameName);
							Area.setText(areaName);

							Double gameNumberDouble = Double.parseDouble(orderInfor.get("GameNumber").toString());

							price = Double.parseDouble(orderInfor.get("Money").toString());
							// The amount shown is the unit "Money" times "GameNumber", computed
							// with Tools.mul. For example, 12.5 × 3 gives 37.5, which is then
							// passed to Utils.doubleToString.
							tv_order_money.setText(Utils.doubleToString(Tools.mul(price, gameNumberDouble)));                      
							// An empty SettlementMoney shows "0"; any other value is parsed and
							// formatted.
							if(orderInfor.get("SettlementMoney").toString()==null||orderInfor.get("SettlementMoney").toString().equals("")){
								tv_order_moneypay.setText("0");
							}else{
								tv_order_moneypay.setText(Utils.doubleToString(Double.parseDouble(orderInfor.get("SettlementMoney").toString())));
							}
							tv_ordernum.setText(orderInfor.get("OrderNumber").toString());
							// Type "2" is labelled 超级订单; every other type is labelled 普通订单.
							if (orderInfor.get("Type").toString().equals("2")) {
								tv_ordertype.setText("超级订单");
							} else {
								tv_ordertype.setText("普通订单");
							}
							orderbz.setText(orderInfor.get("Remarks").toString());

							String strOrderTime = orderInfor.get("PublisherTime").toString();
							// Keeps the 13 characters at indices 6–18 and passes them to
							// JsonUtil.stampToDate. For example, "/Date(1234567890123)/" yields
							// "1234567890123". A string shorter than 19 characters throws.
							String publisher_time = strOrderTime.substring(6, 19);
							createtime.setText(JsonUtil.stampToDate(publisher_time));
							String pay_time = orderInfor.get("PayTime").toString();
							String payTime = pay_time.substring(6, 19);
							paytime.setText(JsonUtil.stampToDate(payTime));
							// The completion time is shown only when the field is present and
							// non-empty; otherwise the label keeps its layout text.
							if(!(orderInfor.get("CompleteTime")==null)&& !(orderInfor.get("CompleteTime").equals("")))
							{
								String completeTime = orderInfor.get("CompleteTime").toString();
								String complete_Time = completeTime.substring(6, 19);
								completetime.setText(JsonUtil.stampToDate(complete_Time));
							}

							//显示对应游戏几小时
							if((strType.equals("3") && strGameId.equals("3")) || strGameId.equals("1") || strGameId.equals("6")){
								tv_time.setText("订单时间：");
								tv_order_jushu.setText(orderInfor.get("GameNumber").toString()+"小时");
							}else if((strType.equals("3") && strGameId.equals("2")) || strGameId.equals("4") || strGameId.equals("5") ){
								tv_time.setText("订单时间：");
								if(orderInfor.get("GameNumber").toString().equals("1")){
									tv_order_jushu.setText("0.5小时");

								}else{
									double gameNumber = Double.parseDouble(orderInfor.get("GameNumber").toString());

									tv_order_jushu.setText(gameNumber/2+"小时");
								}
							}
							//显示竞技游戏
							if((strType.equals("2") && strGameId.equals("2")) || strGameId.equals("1") ){
								tv_time.setText("订单局数：");
								tv_order_jushu.setText(orderInfor.get("GameNumber").toString()+"局");

							}else if((strType.equals("2") && strGameId.equals("3")) || strGameId.equals("6")){
								tv_time.setText("订单时间：");
								tv_order_jushu.setText(orderInfor.get("GameNumber").toString()+"小时");
							}

							// Both listeners capture this record and copy its OrderNumber to the
							// clipboard. Each reload installs new listeners over the old ones.
							iv_fz.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(orderInfor.get("OrderNumber").toString()); 
									ToastMessage.show(context, "复制成功");
								}
							});
							tv_ordernum.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(orderInfor.get("OrderNumber").toString()); 
									ToastMessage.show(context, "复制成功");
								}
							});

							// Requests this order's evaluations on a worker thread; the result
							// arrives as message 14.
							getgetOrderListEvaluate(orderInfor.get("ID").toString(),SP.getUserId()+"");
							
							int gamescont = Integer.parseInt(orderInfor.get("GameNumber").toString());					
							// The game count decides how many of the four result rows are visible.
							getGameOver(gamescont);
						}
					} 
				}
				
				Log.i("zczzc", fromJSONObject2.toString());
				
				// A null record list stops the handler here. An empty one leaves the record
				// section as it is.
				List<Map<String, Object>> strRecordList = HttpUtil.getListForJson(fromJSONObject2.get("RecordList").toString());
				if(strRecordList == null)
					return;

				if(!strRecordList.isEmpty()){
					
					getDatePrr(strRecordList,multiplegamesum,price);															
				}
				break;

			case 13:// 获取用户详细信息
				List<Map<String,Object>> recommentUserInfo = (List<Map<String, Object>>) msg.obj;
				Log.i("555555555555555555", recommentUserInfo.toString());


				// Only the first entry of the profile list is used. Message 11 has finished before
				// this runs, because the handler processes messages one at a time, so strGameId is
				// already set.
				if (recommentUserInfo.size() > 0) {
					userID = recommentUserInfo.get(0).get("ID").toString();
					strChatName = recommentUserInfo.get(0).get("UserName").toString();
					strChatHead = recommentUserInfo.get(0).get("HeadImg").toString();
					Code = recommentUserInfo.get(0).get("Code").toString();

					String jiedan = recommentUserInfo.get(0).get("RecipientCount").toString();
					String score = recommentUserInfo.get(0).get("Score").toString();
					Double wins =Double.parseDouble(recommentUserInfo.get(0).get("WinProbability").toString())*100;
					tv_order_jds.setText("接单数"+jiedan);


					// ApplyLevel is JSON text keyed by game id; the value under strGameId is shown
					// as the level.
					Map<String, Object> applyLevelMap = HttpUtil.getMapForJson(recommentUserInfo.get(0).get("ApplyLevel").toString());
					
					String wangzhe = "";
					// Uses key "1" unless its value is empty, then key "2".
					if(applyLevelMap.get("1").toString().equals("")){
						wangzhe = applyLevelMap.get("2").toString();

					}else{
						wangzhe = applyLevelMap.get("1").toString();

					}
					strChatCode = recommentUserInfo.get(0).get("Code").toString().toLowerCase();

					tv_order_publisher_name.setText(strChatName);

					String vipIconCount = recommentUserInfo.get(0).get("Vip").toString();
					sex = recommentUserInfo.get(0).get("Sex").toString();
					showHeadImg(strChatHead, sex);

					// Age "0" shows an empty age label.
					if (recommentUserInfo.get(0).get("Age").toString().equals("0")) {
						recomm_sex.setText("");

					}else{
						recomm_sex.setText(recommentUserInfo.get(0).get("Age").toString());

					}

					//性别背景图加载
					if (sex.equals("0")) {
						rl_sex.setBackgroundResource(R.drawable.ck_selector12);
						rl_iv.setImageResource(R.drawable.nanooo);
					}else{
						rl_sex.setBackgroundResource(R.drawable.ck_selector11);
						rl_iv.setImageResource(R.drawable.nvooo);
					}


					// Only game ids "1" to "5" update tv_dw; any other id leaves its previous
					// text.
					if (strGameId.equals("1")) {
						tv_dw.setText(applyLevelMap.get("1").toString());
					} else if (strGameId.equals("2")) {
						tv_dw.setText(applyLevelMap.get("2").toString());
					} else if (strGameId.equals("3")) {
						tv_dw.setText(applyLevelMap.get("3").toString());
					} else if (strGameId.equals("4")) {
						tv_dw.setText(applyLevelMap.get("4").toString());
					} else if (strGameId.equals("5")) {
						tv_dw.setText(applyLevelMap.get("5").toString());
					}
					
					

					if(!score.equals("0")){
					}
				}

				break;


			case 14://订单评价
				List<Map<String,Object>> strOCount = (List<Map<String, Object>>) msg.obj;

				// With no evaluation, the evaluate button and its icon are shown and the result
				// block is hidden; with one, the reverse.
				if (strOCount.isEmpty()) {
					ll_complet_four.setVisibility(View.GONE);
					btn_my_order_pl.setVisibility(View.VISIBLE);
					tv_pj_icon.setVisibility(View.VISIBLE);
				} else {
					ll_complet_four.setVisibility(View.VISIBLE);
					btn_my_order_pl.setVisibility(View.GONE);
					tv_pj_icon.setVisibility(View.GONE);
				}

				Map<String, Object> oItem;
				String level;
				String attitude;
				String content;
				float rBarXingCount;
				// Only the first evaluation is displayed. The combined star count comes from
				// Tools.rBarXingCount applied to the Level and Attitude values.
				if(strOCount.size()>0){						

					oItem = strOCount.get(0);
					level = oItem.get("Level").toString();
					attitude = oItem.get("Attitude").toString();
					content = oItem.get("Content").toString();

					rBarXingCount = Tools.rBarXingCount(Double.parseDouble(level), Double.parseDouble(attitude));
					tv_zhong_xing_.setText("综合评分" + rBarXingCount + "星");
					tv_zhong_xing_js.setText("技术：" + Double.parseDouble(level));
					tv_zhong_xing_td.setText("态度：" + Double.parseDouble(attitude));
					
					tv_zhong_xing_congtext.setText("评价：" + content);
					// The star view needs whole-number Level text; a value like "4.5" throws here,
					// even though it parses as a double above.
					drive_zhong_xing_ratingBar.setStarNum(Integer.parseInt(level));
					rbDriverScoreBar.setRating(rBarXingCount);
				}

				break;		
			case 33:
				//确认完成回调

				HttpUtil.dismissProgress();
				// strData2 was set by the ConfirmOrder thread before it sent this message, so it
				// holds that request's reply.
				Log.i("kfafao", strData2);
				Map<String,Object> maporder = HttpUtil.getMapForJson(strData2);
				// On success the popup is dismissed, the details are re-fetched without restarting
				// the loader, and the evaluation screen opens. Any other message is shown as a
				// toast, and the popup stays open.
				if (maporder.get("Message").toString().equals("成功")) {
					popupWindow.dismiss();//弹窗消失
					queryGetOrderDetails(orderId,"GetPublisherOrderDetails");
					Intent it = new Intent(context,EvaluateDaiyuOrderActivity.class);	
					it.putExtra("orderId", orderId);
					it.putExtra("userName", tv_order_publisher_name.getText().toString());
					it.putExtra("headUrl", strChatHead);
					it.putExtra("Sex", sex);
					startActivity(it);					
				} else {
					ToastMessage.show(context, maporder.get("Message").toString());
				}
				break;			
			}
		};
	};

	/**
	 * Shows the record section and fills lv_date_order_gamenumber. getData runs first because it
	 * refills lists, whose size DaiyOrderGameNumberAdapter2 receives.
	 */
	private void getDatePrr(final List<Map<String,Object>> fromJSONArray,int strGamesoml,Double strPriceDouble) {
		if(fromJSONArray.isEmpty())
			return;
		
		LinearLayout content_row = (LinearLayout)findViewById(R.id.ll_complet_three);
		content_row.setVisibility(View.VISIBLE);
		List<Map<String, Object>> data = getData(fromJSONArray,strGamesoml,strPriceDouble);//获取数据集
		
		Log.i("vadacaaxa", data.toString());
		
		// Type "3" uses DaiyOrderGameNumberAdapter2, which also takes GameID and the image count;
		// every other type uses DaiyOrderGameNumberAdapter.
		if(Type.equals("3")){
			DaiyOrderGameNumberAdapter2 adapter2 = new DaiyOrderGameNumberAdapter2(context, data,GameID,lists.size());
			ListView listView2 = (ListView)findViewById(R.id.lv_date_order_gamenumber);
			listView2.setAdapter(adapter2); 
			
		}else{
			DaiyOrderGameNumberAdapter adapter2 = new DaiyOrderGameNumberAdapter(context, data);
			ListView listView2 = (ListView)findViewById(R.id.lv_date_order_gamenumber);
			listView2.setAdapter(adapter2); 
			
		}

	}
	
	@SuppressWarnings("unused")
	public List<Map<String, Object>> getData(List<Map<String,Object>> fromJSONArray,int strGamesomn,Double strPrice) {
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Row labels come from this string array by index, so the game count must not exceed its
		// length or the size of the record list.
		String[] strGSplit = getResources().getStringArray(R.array.daiyu_game_number);
		
		if(strGamesomn == 0 || strPrice == (0.0)){
		}else{
			
			// Type "2" gives one row per game. For example, 3 games at price 10.0 give three rows,
			// labelled strGSplit[0..2], each with pjMoney 10.0 and that record's IsSuccess and
			// Img.
			if(Type.equals("2")){
				
				for (int i = 0; i < strGamesomn; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("daiyu_game_number", strGSplit[i]);
					map.put("pjMoney", strPrice);
					map.put("IsSuccess", fromJSONArray.get(i).get("IsSuccess").toString());
					map.put("Img", fromJSONArray.get(i).get("Img").toString());
					list.add(map);
				}
				
			}else{
				
				
				lists.clear();
				//截取图片
				for (int i = 0; i < strGamesomn; i++) {
					// For other types, only Img values containing "/" are counted as images. After
					// that, a single row is built from the first record.
					if(fromJSONArray.get(i).get("Img").toString().contains("/")){
						// lists is cleared before this loop, so it holds only this load's paths.
						lists.add(fromJSONArray.get(i).get("Img").toString());
					}
				}
				
				for (int i = 0; i < 1; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("daiyu_game_number", strGSplit[i]);
					map.put("pjMoney", strPrice);
					map.put("IsSuccess", fromJSONArray.get(i).get("IsSuccess").toString());
					map.put("Img", fromJSONArray.get(i).get("Img").toString());
					list.add(map);
				}
				

				
			}
			
		}
		return list;
	}


	/**获取订单评价*/
	private void getgetOrderListEvaluate(final String strOrderID,final String strUserId){
		new Thread(){
			public void run() {
				List<Map<String,Object>> getOrderListEvaluate = JsonUtil.getOrderListEvaluate(strOrderID, strUserId);
				Message msg = new Message();
				msg.obj = getOrderListEvaluate;
				msg.what = 14;
				handler.sendMessage(msg);
			};
		}.start();

	}

	/**POST 表单请求，按类型把每行响应交给 handler*/
	private void cancelOrder(final String url,final Map<String,String> map,final int type){
		new Thread(){
			public void run() {
				// The body is the parameter map turned into text by JsonUtil.getParamString;
				// Content-Length is set from this byte count.
				byte[] data = JsonUtil.getParamString(map).toString().getBytes();
				OutputStream outputStream = null;
				InputStream inputStream = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setUseCaches(false);
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Content-Length", String.valueOf(data.length));
					outputStream = connection.getOutputStream();
					outputStream.write(data);
					int responseCode = connection.getResponseCode();
					if (responseCode == 200) {
						inputStream = connection.getInputStream();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						String temp = null;
						StringBuilder sb = new StringBuilder();
						while ((temp = bufferedReader.readLine())!=null) {
							sb.append(temp);
							Message msg = new Message();
							if (type == CANCEL_ORDER) {
								msg.obj = temp;
								msg.what = CANCEL_ORDER;
								handler.sendMessage(msg);
							} else if(type == ZHUNBEI_ORDER){
								msg.obj = temp;
								msg.what = ZHUNBEI_ORDER;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs whether the request succeeded or not, closing the streams and
					// disconnecting in that order.
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (connection!=null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}
	/**
	 * Shows the first n of the four result rows for n from 1 to 4, e.g. 3 shows rows one to three
	 * and hides row four. Any other count leaves visibility unchanged. It also installs
	 * win/lose/not-played listeners on each row.
	 */
	private void getGameOver(int strGamesomn){
		
		LinearLayout ll_daiyu_order_one = (LinearLayout)findViewById(R.id.ll_daiyu_order_one);
		LinearLayout ll_daiyu_order_two = (LinearLayout)findViewById(R.id.ll_daiyu_order_two);
		LinearLayout ll_daiyu_order_three = (LinearLayout)findViewById(R.id.ll_daiyu_order_three);
		LinearLayout ll_daiyu_order_for = (LinearLayout)findViewById(R.id.ll_daiyu_order_four);
		
		
		
		// The views are looked up again on every load, and the listeners set below replace those
		// from the previous load.
		rg_game_sf = (RadioGroup)findViewById(R.id.rg_game_sf);
		rb_sheng = (RadioButton)findViewById(R.id.rb_sheng);
		rb_fu = (RadioButton)findViewById(R.id.rb_fu);
		rb_meida = (RadioButton)findViewById(R.id.rb_meida);
		tupian = (CircleImageView)findViewById(R.id.tupian);
		tv_game_cg = (TextView)findViewById(R.id.tv_game_cg);
		
		RadioGroup rg_game_sf2 = (RadioGroup)findViewById(R.id.rg_game_sf2);
		rb_sheng2 = (RadioButton)findViewById(R.id.rb_sheng2);
		rb_fu2 = (RadioButton)findViewById(R.id.rb_fu2);
		rb_meida2 = (RadioButton)findViewById(R.id.rb_meida2);
		tupian2 = (CircleImageView)findViewById(R.id.tupian2);
		tv_game_cg2 = (TextView)findViewById(R.id.tv_game_cg2);
		
		RadioGroup rg_game_sf3 = (RadioGroup)findViewById(R.id.rg_game_sf3);
		rb_sheng3 = (RadioButton)findViewById(R.id.rb_sheng3);
		rb_fu3 = (RadioButton)findViewById(R.id.rb_fu3);
		rb_meida3 = (RadioButton)findViewById(R.id.rb_meida3);
		tv_game_cg3 = (TextView)findViewById(R.id.tv_game_cg3);
		tupian3 = (CircleImageView)findViewById(R.id.tupian3);
		
		RadioGroup rg_game_sf4 = (RadioGroup)findViewById(R.id.rg_game_sf4);
		rb_sheng4 = (RadioButton)findViewById(R.id.rb_sheng4);
		rb_fu4 = (RadioButton)findViewById(R.id.rb_fu4);
		rb_meida4 = (RadioButton)findViewById(R.id.rb_meida4);
		tv_game_cg4 = (TextView)findViewById(R.id.tv_game_cg4);
		
		switch (strGamesomn) {
		case 1:
			ll_daiyu_order_one.setVisibility(View.VISIBLE);
			ll_daiyu_order_two.setVisibility(View.GONE);
			ll_daiyu_order_three.setVisibility(View.GONE);
			ll_daiyu_order_for.setVisibility(View.GONE);
			break;
		case 2:
			ll_daiyu_order_one.setVisibility(View.VISIBLE);
			ll_daiyu_order_two.setVisibility(View.VISIBLE);
			ll_daiyu_order_three.setVisibility(View.GONE);
			ll_daiyu_order_for.setVisibility(View.GONE);
			break;
		case 3:
			ll_daiyu_order_one.setVisibility(View.VISIBLE);
			ll_daiyu_order_two.setVisibility(View.VISIBLE);
			ll_daiyu_order_three.setVisibility(View.VISIBLE);
			ll_daiyu_order_for.setVisibility(View.GONE);
			break;
		case 4:
			ll_daiyu_order_one.setVisibility(View.VISIBLE);
			ll_daiyu_order_two.setVisibility(View.VISIBLE);
			ll_daiyu_order_three.setVisibility(View.VISIBLE);
			ll_daiyu_order_for.setVisibility(View.VISIBLE);			
			break;
		default:
			break;
		}
		
		
		// Rows one to three hide the result label on each change, then swap the three buttons'
		// backgrounds so only the checked one uses its highlighted drawable. The image view is
		// hidden only for "没打".
		rg_game_sf.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tv_game_cg.setVisibility(View.GONE);
				
				//圆角背景设置
				if(rb_sheng.getId() == checkedId){
					tv_game_cg.setText("胜");
					tv_game_cg.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg.setBackgroundResource(R.drawable.shape_circle_red);
					
					rb_sheng.setBackgroundResource(R.drawable.win);
					rb_fu.setBackgroundResource(R.drawable.lose1);
					rb_meida.setBackgroundResource(R.drawable.meida1);
					tupian.setVisibility(View.VISIBLE);
					tupian.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					
				}else if(rb_fu.getId() == checkedId){
					tv_game_cg.setText("负");
					tv_game_cg.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg.setBackgroundResource(R.drawable.shape_circle_blue);
					
					rb_fu.setBackgroundResource(R.drawable.lose);
					rb_sheng.setBackgroundResource(R.drawable.win1);
					rb_meida.setBackgroundResource(R.drawable.meida1);
					tupian.setVisibility(View.VISIBLE);
					tupian.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}else if(rb_meida.getId() == checkedId){
					tv_game_cg.setText("没打");
					tv_game_cg.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg.setBackgroundResource(R.drawable.shape_circle_yellow);
					
					rb_meida.setBackgroundResource(R.drawable.meida);
					rb_sheng.setBackgroundResource(R.drawable.win1);
					rb_fu.setBackgroundResource(R.drawable.lose1);
					tupian.setVisibility(View.GONE);
				}
			}
		});
		
		
		rg_game_sf2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tv_game_cg2.setVisibility(View.GONE);
				//圆角背景设置
				if(rb_sheng2.getId() == checkedId){
					tv_game_cg2.setText("胜");
					tv_game_cg2.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg2.setBackgroundResource(R.drawable.shape_circle_red);
					
					rb_sheng2.setBackgroundResource(R.drawable.win);
					rb_fu2.setBackgroundResource(R.drawable.lose1);
					rb_meida2.setBackgroundResource(R.drawable.meida1);
					tupian2.setVisibility(View.VISIBLE);
					tupian2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}else if(rb_fu2.getId() == checkedId){
					tv_game_cg2.setText("负");
					tv_game_cg2.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg2.setBackgroundResource(R.drawable.shape_circle_blue);
					
					rb_fu2.setBackgroundResource(R.drawable.lose);
					rb_meida2.setBackgroundResource(R.drawable.meida1);
					rb_sheng2.setBackgroundResource(R.drawable.win1);
					tupian2.setVisibility(View.VISIBLE);
					tupian2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}else if(rb_meida2.getId() == checkedId){
					
					tv_game_cg2.setText("没打");
					tv_game_cg2.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg2.setBackgroundResource(R.drawable.shape_circle_yellow);
					
					rb_meida2.setBackgroundResource(R.drawable.meida);
					rb_sheng2.setBackgroundResource(R.drawable.win1);
					rb_fu2.setBackgroundResource(R.drawable.lose1);
					tupian2.setVisibility(View.GONE);

				}
				
				
			}
		});	

		rg_game_sf3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tv_game_cg3.setVisibility(View.GONE);
				
				//圆角背景设置
				if(rb_sheng3.getId() == checkedId){
					tv_game_cg3.setText("胜");
					tv_game_cg3.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg3.setBackgroundResource(R.drawable.shape_circle_red);
					
					rb_sheng3.setBackgroundResource(R.drawable.win);
					rb_fu3.setBackgroundResource(R.drawable.lose1);
					rb_meida3.setBackgroundResource(R.drawable.meida1);
					tupian3.setVisibility(View.VISIBLE);
					tupian3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					
				}else if(rb_fu3.getId() == checkedId){
					tv_game_cg3.setText("负");
					tv_game_cg3.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg3.setBackgroundResource(R.drawable.shape_circle_blue);
					
					rb_fu3.setBackgroundResource(R.drawable.lose);
					rb_sheng3.setBackgroundResource(R.drawable.win1);
					rb_meida3.setBackgroundResource(R.drawable.meida1);
					tupian3.setVisibility(View.VISIBLE);
					tupian3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
				}else if(rb_meida3.getId() == checkedId){
					tv_game_cg3.setText("没打");
					tv_game_cg3.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg3.setBackgroundResource(R.drawable.shape_circle_yellow);
					
					rb_meida3.setBackgroundResource(R.drawable.meida);
					rb_fu3.setBackgroundResource(R.drawable.lose1);
					rb_sheng3.setBackgroundResource(R.drawable.win1);
					tupian3.setVisibility(View.GONE);
				}
			}
		});

		// Row four has no image view; it shows its result label and sets the text and colour for
		// the checked choice.
		rg_game_sf4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tv_game_cg4.setVisibility(View.VISIBLE);
				//圆角背景设置
				if(rb_sheng4.getId() == checkedId){
					tv_game_cg4.setText("胜");
					tv_game_cg4.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg4.setBackgroundResource(R.drawable.shape_circle_red);
				}else if(rb_fu4.getId() == checkedId){
					tv_game_cg4.setText("负");
					tv_game_cg4.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg4.setBackgroundResource(R.drawable.shape_circle_blue);
				}else if(rb_meida4.getId() == checkedId){
					tv_game_cg4.setText("没打");
					tv_game_cg4.setTextColor(getResources().getColor(R.color.color_white));
					tv_game_cg4.setBackgroundResource(R.drawable.shape_circle_yellow);
					
				}
			}
		});
		
		

	}

	/**
	 * "0.00" always gives two decimals: 3.5 becomes "3.50" and 2 becomes "2.00".
	 */
	public static String doubleToString(double num) {    
		//使用0.00不足位补0，#.##仅保留有效位    
		return new DecimalFormat("0.00").format(num);    
	} 

	//更多 弹窗
	private void showOrderDialog2(View v){

		popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);

		LayoutInflater inflater = LayoutInflater.from(context);
		final View dialogView = inflater.inflate(R.layout.dialog_order_layout2, null);

		TextView submit_pop_order = (TextView)dialogView.findViewById(R.id.dialog_order_layout_submit);
		TextView submit_pop_order2 = (TextView)dialogView.findViewById(R.id.dialog_order_layout_submit2);
		TextView tv = (TextView)dialogView.findViewById(R.id.tv);
		tv.setText("你对该订单有什么疑问吗？");
		submit_pop_order.setText("联系客服");
		submit_pop_order2.setText("订单投诉");
		// 联系客服
		submit_pop_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The chat URI is built from the ke_qq string resource. If no app can handle
					// it, startActivity throws and the user sees an install hint.
					String url="mqqwpa://im/chat?chat_type=wpa&uin="+getString(R.string.ke_qq);

					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

				} catch (Exception e) {
					e.printStackTrace();
					ToastMessage.show(context, "请检查是否安装QQ");
				}

				popupWindow.dismiss();
			}
		});
		// Unlike the btn_tsdy path, this complaint entry does not check state or whether the ids
		// are empty.
		submit_pop_order2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,TousuDaiyuOrderActivity.class);
				it.putExtra("OrderNumber", OrderNumber);
				it.putExtra("orderId", orderId);
				context.startActivity(it);
				popupWindow.dismiss();

			}
		});


		popupWindow.setContentView(dialogView);
		// A background drawable is set together with outside-touchable and focusable, so a touch
		// outside or the back key closes the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);          
	}
	//确认完成dialog
	private void showOrderDialog(View v) {
		popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View dialogView = inflater.inflate(R.layout.dialog_order_layout2, null);
		TextView submit_pop_order = (TextView)dialogView.findViewById(R.id.dialog_order_layout_submit);
		TextView submit_pop_order2 = (TextView)dialogView.findViewById(R.id.dialog_order_layout_submit2);
		TextView tv = (TextView)dialogView.findViewById(R.id.tv);
		tv.setText("确认完成后订单资金将进入带鱼账户,订单如有疑问可联系在线客或发起订单投诉?");
		submit_pop_order.setText("确定");
		//确定
		submit_pop_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmOrder();
			}
		});
		submit_pop_order2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});


		popupWindow.setContentView(dialogView);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);          

	}
	/**
	 * Builds the signed ConfirmOrder parameters on the main thread and sends them with
	 * JsonUtil.getPostData on a worker thread. The reply goes to strData2, then message 33.
	 */
	private void ConfirmOrder() {
		long ts2 = System.currentTimeMillis();

		Map<String, String> map = new HashMap<String,String>();
		map.put("ID", orderId);
		map.put("PublisherID", SP.getUserId());
		map.put("Timestamp",  ts2+"");
		map.put("Nonstr",  JsonUtil.MD5(MyApplication.key+ts2+SP.getUserToken()));

		new Thread() {
			public void run() {
				strData2 = JsonUtil.getPostData(MyApplication.IP_ORDER + "ConfirmOrder", map);
				handler.sendEmptyMessage(33);
			}
		}.start();

	}
}
