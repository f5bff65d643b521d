/*
 * Shows the detail screen for one order the current user published, laid out either as in progress
 * or as finished depending on the "state" intent extra. onResume posts LOAD_SUCCESS to the shared
 * handler, which restarts the title-button shake chain and fetches the order details on a worker
 * thread. The reply returns as message 11, which fills the order fields and starts two more worker
 * fetches whose results return as message 13 (recipient profile) and message 14 (order
 * evaluation). Clicks post cancel or ready requests whose replies return as messages 1 and 2, or
 * open chat, complaint, evaluation or reorder screens. Fields such as orderState, strType,
 * strGameId and headUrl stay null until messages 11 or 13 have run.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.DaiyOrderGameNumberAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.order.activity.OrderAgainActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.StarViewDefault;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的订单2(已完成订单)
 *
 */
@SuppressLint("HandlerLeak")
public class MyCompleteOrderActivity extends Activity implements
		OnClickListener {
	/**
	 * Set to this activity in onCreate and used by dialogs, toasts and progress calls, including
	 * those made from the handler.
	 */
	private Context context;
	/**
	 * Loaded once in init and restarted on the share button at every DOUYIDOU message.
	 */
	private Animation shake; //抖动动画Animation
	private Button btn_tsdy; //投诉代娱
	private ImageView image_left,iv_daiy_complete_; //返回键

	private TextView tv_order_state; //订单状态
	private TextView tv_order_publisher_name; //代娱昵称
	private TextView tv_order_task_name,tv_order_yjdd_fen,tv_order_all_price,
	tv_order_all_price_,tv_order_all_task,my_title_right,tv_order_all_price_one; //标题

	/**
	 * The first three groups are toggled by state in init and by message 11; ll_complet_four is
	 * shown or hidden by message 14 depending on whether an evaluation exists.
	 */
	private LinearLayout ll_complet_four,ll_pl_order,ll_complet_three_,ll_complet_three; //ratingBar评价，待娱正在准备，待娱已开局
	private Button btn_my_order_pl,btn_chat_liao,btn_order_fuwuz_cancel,
	btn_order_fuwuz_zbchat,btn_complet_again_order; //评论，联系代娱，取消准备。（聊一下），再来一局

	/**
	 * Both displays are filled by message 14: the star view from the technique score and the
	 * rating bar from the combined score.
	 */
	private StarViewDefault drive_zhong_xing_ratingBar; //综合评分星星
	private RatingBar rbDriverScoreBar;
	private TextView tv_zhong_xing_,tv_zhong_xing_js,tv_zhong_xing_td,tv_zhong_xing_congtext; //模板展示


	/**
	 * orderState, strType and strGameId come only from the Order record in message 11;
	 * publisherReady starts as the intent extra and is overwritten there.
	 */
	private String orderState,publisherReady,strType,strGameId; //订单状态，是否准备，游戏类型
	/**
	 * orderId, state and OrderNumber come from intent extras; headUrl is filled by message 13 and
	 * forwarded to the evaluation screen.
	 */
	private String orderId ,state,OrderNumber,headUrl;
	/**
	 * Message 11 reads RecipientID into a local variable of the same name, so this field keeps the
	 * intent value.
	 */
	private String recipientID; //代娱Id

	//0 获取网络数据; 1 取消订单; 2 准备; 3 抖动
	private final int LOAD_SUCCESS = 0,CANCEL_ORDER = 1,ZBEI_ORDER = 2,DOUYIDOU = 3;

	/**
	 * Assigned in every onCreate, so it refers to the most recently created instance.
	 */
	public static Activity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 头部不显示
		setContentView(R.layout.my_complet_order_activity);
		instance = this;
		context = this;
		// init reads the intent extras, so they must be present when the activity is created.
		init();

	}

	/**
	 * Every 5 seconds a DOUYIDOU message is posted, and handling it schedules the next one, so the
	 * share button keeps shaking in a chain while the activity is resumed. Each call replaces any
	 * pending DOUYIDOU message, so only one chain runs; onPause stops it and onResume restarts it.
	 */
	private void douYiDou() {
		handler.removeMessages(DOUYIDOU);
		handler.sendEmptyMessageDelayed(DOUYIDOU, 5000);
	}

	/**
	 * Binds views and applies a first layout from the intent extras before any network data
	 * arrives; state and publisherReady must be non-null, because equals is called on them.
	 */
	private void init() {

		orderId = getIntent().getStringExtra("orderId");
		state = getIntent().getStringExtra("state");
		publisherReady = getIntent().getStringExtra("publisherReady");
		recipientID = getIntent().getStringExtra("recipientID");
		OrderNumber = getIntent().getStringExtra("OrderNumber");

		TextView tv = (TextView) findViewById(R.id.my_title_text);
		tv.setText("订单详情");

		my_title_right = (TextView) findViewById(R.id.my_title_right);
		my_title_right.setOnClickListener(this);
		my_title_right.setVisibility(View.VISIBLE);
		my_title_right.setText("分享");

		//加载动画
		shake= AnimationUtils.loadAnimation(this, R.anim.shake);
		// Shakes the share button once right away; later shakes come from the DOUYIDOU chain.
		my_title_right.startAnimation(shake);

		//代娱头像
		iv_daiy_complete_ = (ImageView) findViewById(R.id.iv_daiy_complete_);

		image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(this);
		tv_order_publisher_name = (TextView) findViewById(R.id.tv_order_publisher_name);
		tv_order_task_name = (TextView) findViewById(R.id.tv_order_task_name);
		tv_order_yjdd_fen = (TextView) findViewById(R.id.tv_order_yjdd_fen);
		tv_order_all_price = (TextView) findViewById(R.id.tv_order_all_price);
		tv_order_all_price_ = (TextView) findViewById(R.id.tv_order_all_price_);
		tv_order_all_price_one = (TextView) findViewById(R.id.tv_order_all_price_one);
		tv_order_all_task = (TextView) findViewById(R.id.tv_order_all_task);

		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		tv_order_state.setText(state);

		ll_complet_three_ = (LinearLayout) findViewById(R.id.ll_complet_three_);
		ll_complet_three = (LinearLayout) findViewById(R.id.ll_complet_three);
		ll_complet_four = (LinearLayout) findViewById(R.id.ll_complet_four);
		ll_pl_order = (LinearLayout) findViewById(R.id.ll_pl_order);

		btn_my_order_pl = (Button) findViewById(R.id.btn_my_order_pl);
		btn_my_order_pl.setOnClickListener(this);
		btn_tsdy = (Button) findViewById(R.id.btn_tsdy);
		btn_tsdy.setOnClickListener(this);

		btn_chat_liao = (Button) findViewById(R.id.btn_chat_liao);
		btn_chat_liao.setOnClickListener(this);

		btn_order_fuwuz_cancel = (Button) findViewById(R.id.btn_order_fuwuz_cancel);
		btn_order_fuwuz_cancel.setOnClickListener(this);

		btn_order_fuwuz_zbchat = (Button) findViewById(R.id.btn_order_fuwuz_zbchat);
		btn_order_fuwuz_zbchat.setOnClickListener(this);

		btn_complet_again_order = (Button) findViewById(R.id.btn_complet_again_order);
		btn_complet_again_order.setOnClickListener(this);

		// In progress: show the ready/cancel row and hide the complaint button, price breakdown,
		// rating and comment areas.
		if (state.equals("服务进行中")) {
			ll_complet_three_.setVisibility(View.VISIBLE);
			btn_tsdy.setVisibility(View.GONE);
			ll_complet_three.setVisibility(View.GONE);
			ll_complet_four.setVisibility(View.GONE);
			ll_pl_order.setVisibility(View.GONE);

			// When the publisher is ready, the second button reads "聊一下" and opens chat; otherwise
			// it reads "准备" and sends the ready request, with a separate chat button shown.
			if (publisherReady.equals("true")) {
				btn_chat_liao.setVisibility(View.GONE);
				btn_order_fuwuz_zbchat.setText("聊一下");
			} else {
				btn_chat_liao.setVisibility(View.VISIBLE);
				btn_order_fuwuz_zbchat.setText("准备");
			}
		} else {
			ll_complet_three_.setVisibility(View.GONE);
			btn_tsdy.setVisibility(View.VISIBLE);
			btn_chat_liao.setVisibility(View.GONE);
			ll_complet_three.setVisibility(View.VISIBLE);
			ll_pl_order.setVisibility(View.VISIBLE);
		}

		// Only the complaint button label depends on these two states; "已投诉" also greys it.
		if (state.equals("已完成")) {
			btn_tsdy.setText("投诉带鱼");
		} else if (state.equals("已投诉")) {
			btn_tsdy.setText("已投诉");
			btn_tsdy.setBackgroundResource(R.drawable.shape_btn_hui);
		}

		/*
		模板
		 */
		//星星
		tv_zhong_xing_ = (TextView) findViewById(R.id.tv_zhong_xing_);
		//技术
		tv_zhong_xing_js = (TextView) findViewById(R.id.tv_zhong_xing_js);
		//态度
		tv_zhong_xing_td = (TextView) findViewById(R.id.tv_zhong_xing_td);
		//评价
		tv_zhong_xing_congtext = (TextView) findViewById(R.id.tv_zhong_xing_congtext);
		//星星
		drive_zhong_xing_ratingBar = (StarViewDefault) findViewById(R.id.drive_zhong_xing_ratingBar);

		rbDriverScoreBar = (RatingBar) findViewById(R.id.rbDriverScoreBar);


	}

	/**
	 * Each click builds fresh params and one timestamp, and the dialog listeners and worker
	 * threads capture both.
	 */
	@Override
	public void onClick(View v) {
		Map<String, String> params = new HashMap<String, String>();
		// The same value goes into Timestamp and into the MD5 for Nonstr, so both must come from
		// this one reading.
		long lTimeChuo = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.image_left: //返回
			finish();
			break;

		case R.id.my_title_right: //分享
			Tools.shareText(context, 0, "https://www.game-service.example/");
			break;

		case R.id.btn_tsdy: //投诉带鱼
			// orderState is null until message 11 has run, so clicks before the details load do
			// nothing.
			if (state == null || orderState == null) {
				return;
			}
			// An orderState of "5" is treated as already complained, the same rule message 11 uses
			// to grey the button.
			if (state.equals("已投诉") || orderState.equals("5")) {
				ToastMessage.show(context, "您已投诉！");
				return;
			}

			new CommomDialog(context, R.style.dialog, "您确定投诉带鱼吗？", new CommomDialog.OnCloseListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(Dialog dialog, boolean confirm) {
					if (confirm) {

						// On this path the dialog stays open, because dismiss is only reached
						// after the complaint screen starts.
						if (orderId == null || orderId.equals("") || OrderNumber == null || OrderNumber.equals("")) {
							ToastMessage.show(context, "暂时无法投诉");
							return;
						}
						Intent itTs = new Intent(context,
								TousuDaiyuOrderActivity.class);
						itTs.putExtra("OrderNumber", OrderNumber);
						itTs.putExtra("orderId", orderId);
						startActivity(itTs);
						dialog.dismiss();
					}
				}
			}).setTitle("提示").show();

			break;
			
		case R.id.btn_my_order_pl: //评论订单
			// headUrl can still be null here if message 13 has not arrived; the user name is taken
			// from whatever the view shows.
			if (orderId == null) {
				ToastMessage.show(context, "暂时无法评论");
				return;
			}
			Intent itPl = new Intent(context, EvaluateDaiyuOrderActivity.class);
			itPl.putExtra("orderId", orderId);
			itPl.putExtra("userName", tv_order_publisher_name.getText().toString());
			itPl.putExtra("headUrl", headUrl);
			startActivity(itPl);

			break;
		case R.id.btn_chat_liao: //与代娱私聊
			// Only an empty id is rejected; the value comes from the intent extra.
			if (recipientID.equals("")) {
				ToastMessage.show(context, "网络不稳定，请稍后再试");
				return;
			}
			Intent itRecipientID = new Intent(this, ChatActivity.class);
			itRecipientID.putExtra("publisherID", recipientID);
			itRecipientID.putExtra("type", "1");
			
			startActivity(itRecipientID);
			// This screen closes after opening chat, so going back from chat does not return here.
			finish();
			
			break;
			
		case R.id.btn_order_fuwuz_cancel: //取消订单
			new CommomDialog(context, R.style.dialog, "您确定取消订单吗？", new CommomDialog.OnCloseListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(Dialog dialog, boolean confirm) {
					if (confirm) {
						// Progress stays up until the worker's reply is handled as CANCEL_ORDER,
						// which dismisses it.
						HttpUtil.showProgress(context, "取消中...");
						params.put("PublisherID", SP.getUserId()+"");
						params.put("ID", orderId);
						params.put("Timestamp", +lTimeChuo+"");
						params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
						
						new Thread() {
							@Override
							public void run() {
								String data = JsonUtil.getPostData(
										MyApplication.IP_ORDER
												+ "PublisherCancelOrder",
										params);
								Message msg = new Message();
								msg.obj = data;
								msg.what = CANCEL_ORDER;
								handler.sendMessage(msg);
							}
						}.start();

						dialog.dismiss();

					}
				}
			}).setTitle("提示").show();
			
			break;
			
		case R.id.btn_order_fuwuz_zbchat: //准备聊一下
			// publisherReady may have been updated by message 11 since init.
			if (publisherReady.equals("true")) {
				Intent itzb = new Intent(this, ChatActivity.class);
				itzb.putExtra("publisherID", recipientID);
				itzb.putExtra("type", "1");
				
				startActivity(itzb);
				finish();
				
			}  else {
				HttpUtil.showProgress(context, "准备中...");
				params.put("PublisherID", SP.getUserId()+"");
				params.put("ID", orderId);
				// On a successful reply the handler posts LOAD_SUCCESS, and the reload refreshes
				// the button label and layout.
				params.put("PublisherReady", "true");
				params.put("Timestamp", +lTimeChuo+"");
				params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));

				new Thread() {
					@Override
					public void run() {
						String data = JsonUtil.getPostData(
								MyApplication.IP_ORDER
										+ "IsPublisherReady",
										params);
						Message msg = new Message();
						msg.obj = data;
						msg.what = ZBEI_ORDER;
						handler.sendMessage(msg);
					}
				}.start();
			}
			break;
		case R.id.btn_complet_again_order:
			new CommomDialog(context, R.style.dialog, "您确定再来一单吗？", new CommomDialog.OnCloseListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(Dialog dialog, boolean confirm) {
					if (confirm) {
						/**
						 * 
						 * 再来一单
						 */
						if (recipientID == null  || strType == null || strGameId == null) {
							ToastMessage.show(context, "请稍候...");
							return;
						}
						
						Intent itAgainOrder = new Intent(context, OrderAgainActivity.class);
						itAgainOrder.putExtra("strRecipientID", recipientID);
						itAgainOrder.putExtra("type", strType);
						itAgainOrder.putExtra("gameId", strGameId);
						startActivity(itAgainOrder);

						dialog.dismiss();

					}
				}
			}).setTitle("提示").show();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the details and restarts the shake chain, so returning from the
		// evaluation or complaint screen shows fresh data.
		handler.sendEmptyMessage(LOAD_SUCCESS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the shake chain is stopped; a detail request already started still completes and
		// posts its reply.
		handler.removeMessages(DOUYIDOU);
	}

	//0 获取网络数据; 1 取消订单; 2 准备; 3 抖动
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS: //加载数据
				douYiDou();
				// The progress dialog is closed by message 10 or 11, whichever the detail request
				// produces.
				HttpUtil.showProgress(context, "加载中...");

				queryGetPublisherOrderDetails(orderId);

				break;
			case CANCEL_ORDER: //取消订单

				HttpUtil.dismissProgress();
				Map<String, Object> map = HttpUtil
				.getMapForJson((String) msg.obj);
				// If the reply cannot be parsed, progress is already dismissed and nothing is
				// shown.
				if (map == null) {
					break;
				}
				// The server reports success with the text "成功"; any other Message text is shown
				// to the user as it is.
				if (map.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "已取消");
					finish();
				} else {
					ToastMessage.show(context, map.get("Message").toString());
				}
				break;
			case ZBEI_ORDER: //代娱准备
				HttpUtil.dismissProgress();
				Map<String, Object> map2 = HttpUtil
				.getMapForJson((String) msg.obj);
				if (map2 == null) {
					break;
				}
				if (map2.get("Message").toString().equals("成功")) {
					ToastMessage.show(context, "已准备好");
					handler.sendEmptyMessage(LOAD_SUCCESS);

				} else {
					ToastMessage.show(context, map2.get("Message").toString());
				}

				break;
			case DOUYIDOU: //抖动
				my_title_right.startAnimation(shake);
				douYiDou();
				break;
			// Posted when the detail reply is empty or the request threw; it only closes progress.
			case 10:
				HttpUtil.dismissProgress();
				break;
			case 11: //显示收据

				HttpUtil.dismissProgress();

				Map<String, Object> dataMap = HttpUtil.getMapForJson(
						(String) msg.obj);
				if (dataMap == null) {
					break;
				}

				// The Data field is itself a JSON string holding Order, ActualAmount and
				// RecordList.
				Map<String, Object> dateDataMap = HttpUtil.getMapForJson(dataMap.get("Data").toString());

				if (dateDataMap == null) {
					// Returning here has the same effect as break, because nothing follows the
					// switch.
					return;
				}

				// Order is a single object, so it is wrapped in brackets to parse as a one-element
				// list.
				List<Map<String, Object>> listGame = HttpUtil.getListForJson("[" + dateDataMap.get("Order").toString() + "]");

				if (listGame == null) {
					return;
				}

				String strPrice = dateDataMap.get("ActualAmount").toString();

				if (!strPrice.equals("")) {

					// The amount is reparsed as a double before display, so "30" shows as "30.0".
					tv_order_all_price_.setText(Double.parseDouble(strPrice)+"");
				}

				// If there is no Order record, Money and gameNumber stay 0 and getData later
				// returns an empty list.
				Double Money = (double) 0;
				
				int gameNumber = 0;

				if (!listGame.isEmpty()) {
					for (Map<String, Object> aa : listGame) {
						// The body runs once per Order record, provided dataMap has at least one
						// key.
						Set<String> set = dataMap.keySet();
						Iterator<String> it = set.iterator();
						if (it.hasNext()) {
							String key = it.next();

							strType = aa.get("Type").toString();
							strGameId = aa.get("GameID").toString();
							orderState = aa.get("State").toString();
							publisherReady = aa.get("PublisherReady").toString();

							String gameName = JsonUtil.getGameName(context, Integer.parseInt(aa.get("GameID").toString()));
							String areaName = JsonUtil.getAreaName(context, aa.get("GameID").toString(), aa.get("AreaID").toString());

							// Displays game name, area name, task and game count joined by " | ",
							// for example "name | area | task | 3局".
							tv_order_all_task.setText(gameName + " | " + areaName + " | " + aa.get("Task").toString()  + " | "+ aa.get("GameNumber").toString()+ "局");
							Double gameNumberZhong = Double.parseDouble(aa
									.get("GameNumber").toString());

							// Money is the price per game; Tools.mul multiplies it by GameNumber,
							// and the total is shown twice, the second copy with a ¥ prefix.
							Money = Double.parseDouble(aa.get("Money").toString());
							tv_order_all_price.setText(Tools.mul(Money, gameNumberZhong)+"");
							tv_order_all_price_one.setText("¥"+Tools.mul(Money, gameNumberZhong)+"");

							//请求订单的评价
							getgetOrderListEvaluate(aa.get("ID").toString(), SP.getUserId()+"");

							gameNumber = Integer.parseInt(aa.get("GameNumber").toString());
							// The profile fetch posts message 13 only when the order names a
							// recipient.
							String recipientID = aa.get("RecipientID").toString();
							if (!recipientID.equals("")) {
								getUserInfo (recipientID);
							}

						}
					}
				}

				// Layout again follows the state extra rather than orderState, matching the choice
				// made in init.
				if (state.equals("服务进行中")) {
					ll_complet_three_.setVisibility(View.VISIBLE);
					btn_tsdy.setVisibility(View.GONE); //投诉带娱
					if (publisherReady.equals("true")) { //是否已准备
						btn_chat_liao.setVisibility(View.GONE); //私聊
						btn_order_fuwuz_zbchat.setText("聊一下");
					} else {
						btn_chat_liao.setVisibility(View.VISIBLE);
					}

					ll_complet_three.setVisibility(View.GONE); //计算每局
					ll_complet_four.setVisibility(View.GONE); //星星
					ll_pl_order.setVisibility(View.GONE); //评论

				} else {
					ll_complet_three_.setVisibility(View.GONE); //私聊
					btn_tsdy.setVisibility(View.VISIBLE);
					btn_chat_liao.setVisibility(View.GONE);

					ll_complet_three.setVisibility(View.VISIBLE);
					ll_pl_order.setVisibility(View.VISIBLE);
					
					// The per-game record list is parsed and shown only for orders that are not in
					// progress.
					List<Map<String, Object>> recordList = HttpUtil.getListForJson(
							dateDataMap.get("RecordList").toString());
					if (recordList == null) {
						return;
					}
					getDatePrr(recordList, gameNumber, Money); //计算
				}

				// A server state of "5" greys the complaint button even when the state extra said
				// otherwise.
				if (orderState.equals("5")) {
					btn_tsdy.setText("已投诉");
					btn_tsdy.setBackgroundResource(R.drawable.shape_btn_hui);
				}

				break;
				
			case 13: //获取代娱信息
				// When several profiles come back, each one overwrites the views, so the last
				// entry is what stays on screen.
				List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
				if (list.isEmpty()) {
					return;
				}
				
				for (int i = 0; i < list.size(); i++) {
					
					String orderNum = list.get(i).get("RecipientCount").toString();
					String scoreNum = list.get(i).get("Score").toString();
					
					// ApplyLevel is a JSON object keyed "1" and "2"; the level under "1" is shown
					// unless it is empty, in which case the one under "2" is used.
					Map<String, Object> mapLevel = HttpUtil.getMapForJson(list.get(i).get("ApplyLevel").toString());
					String levelOne = "1";
					if (mapLevel.get("1").toString().equals("")) {
						levelOne = "2";
					}
					String taskLevel = mapLevel.get(levelOne).toString() ;
					
					tv_order_task_name.setText(taskLevel);
					tv_order_yjdd_fen.setText("已接" + orderNum +"单 | 综合评分"+scoreNum+"星");

					String userNameDiy=list.get(i).get("UserName").toString();
					tv_order_publisher_name.setText(userNameDiy);					
					headUrl = list.get(i).get("HeadImg").toString();
					
					//代娱头像
					Bitmap bd = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL
							+ "/downImg" + "/" + headUrl);
					if (null != bd) {
						iv_daiy_complete_.setImageBitmap(bd);
					} else {
						iv_daiy_complete_.setBackgroundResource(R.drawable.touxiang);
					}
				}
				
				break;
				
			case 14: //显示评论
				
				// An empty evaluation list means the order has not been rated yet, so the comment
				// button is shown instead of the rating panel.
				List<Map<String, Object>>  orderListEvaluate = (List<Map<String, Object>>) msg.obj;
				if (orderListEvaluate.isEmpty()) {
					
					ll_complet_four.setVisibility(View.GONE);
					btn_my_order_pl.setVisibility(View.VISIBLE);
					break;
				}
				
				ll_complet_four.setVisibility(View.VISIBLE);
				btn_my_order_pl.setVisibility(View.GONE);
				
				// Only the first evaluation is displayed.
				if (orderListEvaluate.size() > 0) {
					String strJishu = orderListEvaluate.get(0).get("Level").toString();
					String strTaidu = orderListEvaluate.get(0).get("Attitude").toString();
					String strPingjia = orderListEvaluate.get(0).get("Content").toString();
										
					// The combined score comes from Tools.rBarXingCount using the technique
					// (Level) and attitude values.
					float xingDouble =  Tools.rBarXingCount(Double.parseDouble(strJishu), Double.parseDouble(strTaidu));
					tv_zhong_xing_.setText("综合评分"+xingDouble+"星");
					tv_zhong_xing_js.setText("技术：" + Double.parseDouble(strJishu));
					tv_zhong_xing_td.setText("态度：" + Double.parseDouble(strTaidu));
					tv_zhong_xing_congtext.setText("评价：" + strPingjia);
					
					// The star view gets the technique score as a whole number, while the
					// RatingBar gets the combined value.
					drive_zhong_xing_ratingBar.setStarNum(Integer.parseInt(strJishu)); 
					rbDriverScoreBar.setRating(xingDouble);
				}
				
				break;
				
			default:
				break;
			}

		}
	};

	/**
	 * 请求订单详情
	 *
	 * @param orderID 订单Id
	 */
	private void queryGetPublisherOrderDetails(final String orderID) {
		// Read once, so the Timestamp parameter and the Nonstr hash in the URL use the same value.
		final long lTimeCuo = System.currentTimeMillis();

		new Thread() {
			@Override
			public void run() {
				try {
					String strInfo = MyApplication.IP_ORDER
					+ "GetPublisherOrderDetails";
					// Builds a GET URL with userID, orderID, Timestamp and Nonstr, where Nonstr is
					// the MD5 of MyApplication.key, the timestamp and the user token.
					StringBuilder httpUrl = new StringBuilder(strInfo)
					.append("?userID=")
					.append(SP.getUserId())
					.append("&orderID=")
					.append(orderID)
					.append("&Timestamp=")
					.append(lTimeCuo)
					.append("&Nonstr=")
					.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
							+ SP.getUserToken()));

					URL url = new URL(httpUrl.toString());
					HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(connection.getInputStream(),
							"utf-8"));
					// Only the first line of the response body is read.
					String line = reader.readLine();

					Message toMain = new Message();
					// The reply is expected on a single line; an empty line is reported as message
					// 10, which only hides progress. A null line throws and is caught, which also
					// hides progress.
					if (line.equals("")) {
						// The what code alone selects message 10, and that handler case does not
						// read obj.
						toMain.obj = "shibailo";
						toMain.what = 10;
						handler.sendMessage(toMain);
					} else {
						toMain.obj = line;
						toMain.what = 11;
						handler.sendMessage(toMain);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a network error, is reported as message 10, which
					// closes the progress dialog.
					handler.sendEmptyMessage(10);
				}
			}
		}.start();

	}

	/**
	 * Rebuilds the rows and attaches a new adapter on every load, so a reload replaces the list
	 * contents.
	 */
	private void getDatePrr(List<Map<String, Object>> recordList,int number, Double pjMoney) {

		List<Map<String, Object>> ceshis = getData(recordList,number, pjMoney);

		DaiyOrderGameNumberAdapter adapter = new DaiyOrderGameNumberAdapter(
				context, ceshis);
		ListView lv_date_order_gamenumber = (ListView) findViewById(R.id.lv_date_order_gamenumber);

		lv_date_order_gamenumber.setAdapter(adapter);

	}

	/**
	 * Builds one row per game: row i gets label i from the daiyu_game_number array, the price per
	 * game, and IsSuccess from record i. For example, number 2 yields two rows using the first two
	 * labels and records. Both the array and recordList must have at least number entries.
	 */
	public List<Map<String, Object>> getData(List<Map<String, Object>> recordList, int number, Double pjMoney) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		String[] yxGames = getResources().getStringArray(R.array.daiyu_game_number);
		
		// With zero games or a zero price, the list stays empty and no rows are shown.
		if (number == 0 || pjMoney == 0) {
			return list;
		}

		for (int i = 0; i < number; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("daiyu_game_number", yxGames[i]);
			map.put("pjMoney", pjMoney);

			map.put("IsSuccess", recordList.get(i).get("IsSuccess").toString());

			list.add(map);
		}

		return list;
	}
	
	//获取代娱信息
	private void getUserInfo (final String strUserId) {
		// Fetches the recipient's profile off the main thread and returns the list as message 13.
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {			
				List<Map<String, Object>>  userListInfo = JsonUtil.getUserListInfo(strUserId);
				Message toMain = new Message();
				toMain.obj = userListInfo;
				toMain.what = 13;
				handler.sendMessage(toMain);
			}
		}.start();
	}
	
	// 请求订单的评价
	private void getgetOrderListEvaluate(final String orderID,final String strUserId) {
		// Fetches the evaluations for this order and user off the main thread and returns them as
		// message 14; an empty list makes the comment button appear.
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {			
				List<Map<String, Object>>  orderListEvaluate = JsonUtil.getOrderListEvaluate(orderID, strUserId);
				Message toMain = new Message();
				toMain.obj = orderListEvaluate;
				toMain.what = 14;
				handler.sendMessage(toMain);
			}
		}.start();
	}

}
