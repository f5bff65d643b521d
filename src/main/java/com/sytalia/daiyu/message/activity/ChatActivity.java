/*
 * Runs a one-to-one chat screen on the NIM SDK. Worker threads fetch the peer's profile, follow
 * state, support accounts and any unfinished order over HTTP, and post each raw reply to one of
 * four handlers (mHandler, handler, handlerm, mHhandler), which parse it on the main thread and
 * switch the header bars. History, incoming messages and sent text, image and voice messages all
 * go into the static list li, and each change builds a new ChatAdapter over it. Many fields are
 * static, so user, userId, iCount, count and li outlive one instance and serve the static history
 * helpers.
 */
package com.sytalia.daiyu.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.ChatAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.dialog.CommomDialog.OnCloseListener;
import com.sytalia.daiyu.emoji.adapter.GridAdapter;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.Order;
import com.sytalia.daiyu.my.activity.DaiyuOrderActivity;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity2;
import com.sytalia.daiyu.order.activity.OrderAgainActivity;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.ui.PullToRefreshLayout2;
import com.sytalia.daiyu.ui.PullToRefreshLayout2.OnRefreshListener;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the input bar and header buttons, OnRefreshListener for the pull
 * layout, and IAudioRecordCallback so the AudioRecorder created in initAudioRecord reports
 * straight back to this class.
 */
public class ChatActivity extends Activity implements OnClickListener,OnRefreshListener,IAudioRecordCallback{
	private View parentView;
	/**
	 * Assigned the newest instance in onCreate so code outside this class can reach the open chat
	 * screen.
	 */
	public static Activity instance;
	/**
	 * onActivityResult matches this request code to send the picked image through sendImg.
	 */
	private final  int TAKE_PICTURE = 0x000002;//从相册获取一张图片的标志
	public static final int SUCCESS = 1;
	private EditText et_send;
	private Button btn_send;
	/**
	 * Static peer values: userIds is handed to every ChatAdapter, and handler case APPLY_TYPE_
	 * fills userName and headImg only while they are still null.
	 */
	public static String userName,userIds,headImg;
	/**
	 * Peer NIM account in the case the server returned it, used for the blacklist checks and calls
	 * in showShareWindow.
	 */
	private static String codes;
	private CheckBox cb_jpan_yyin;
	private ImageView vip,iv_send_img;
	private GridView gv_biaoqing;
	/**
	 * Static message list shared by history loads, incoming events and sends; only
	 * queryHistryBenMessage clears it before refilling.
	 */
	private static List<IMMessage> li = new ArrayList<IMMessage>();
	private TextView my_title_text,rl_chat_head_layout_tv,rl_chat_head_layout_tv_,tv_chat_head_message,tv_yuyin;
	/**
	 * onResume resets it to 20, and mHandler's SUCCESS case raises it by 20 at a time.
	 */
	static int  iCount = 20;// 拉取历史消息的条数
	/**
	 * Peer NIM account in lower case, so it can be compared with the lower-cased session ids of
	 * incoming messages.
	 */
	private static String user;
	public static String userId;
	public  static String type;
	private Button btn_chat_head_again_order;
	private static final int LOAD_POST_DATA_SUCCESS = 666;// 自动回复提交完成的判断标志
	private static String strData,followState;
	/**
	 * Static so that the static queryHistryBenMessage can swap adapters on it.
	 */
	private static ListView listView;
	private static Context context;
	/**
	 * Static once-flag: after the first empty history triggers SendAutoReply it becomes 1, and no
	 * later empty history in this process sends another.
	 */
	private static int count=0;
	static String sex;
	static boolean isture = true;
	private final int MY_ORDER_MESSAGE =3;						//关于我的订单，是否有未完成订单的标志
	private final int START_GAME = 5;										//发送准备开始游戏给服务器的标志
	private final int READY_GAME = 6;										//发送是否已准备好游戏给发布者的标志
	private final int CANCEL_ORDER = 7;										//发布者取消订单的标志
	public static final int SUCCESS_ORDER =4;
	private final int APPLY_TYPE = 8;
	private final int APPLY_TYPE_ = 9;
	private final int LOGIN_WYY = 10;
	/**
	 * 0 until rzDengji sets 1; it chooses between DaiyuOrderActivity and MyOrderActivity for the
	 * order shortcuts.
	 */
	private int role = 0;
	private static RelativeLayout rl_chat_head_layout,rl_chat_head_layout_;
	private TextView tv_chat_head_content,tv_chat_head_button,tv_chat_head_price,tv_chat_head_daiyu_content;
	private ImageView rl_chat_head_layout_iv,rl_chat_head_layout_iv_;
	
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor et;
	private CircleImageView tv_chat_head_daiyu_type_img,tv_chat_head_daiyu_type_img2;
	private TextView tv_chat_head_daiyu_type;
	SessionTypeEnum sessionType = SessionTypeEnum.P2P;
	/**
	 * Toggle for the emoji grid: true means the next emoji-button click shows the grid, and
	 * clicking the text field resets it to true.
	 */
	boolean isTrue = true;
	/**
	 * Raw ApplyType JSON of the peer; it stays empty until handler case 11 or APPLY_TYPE_ stores
	 * it, and getApplyTypeDaiyu hides both header bars while it is empty.
	 */
	private String strApplyType = "";
	private LinearLayout ll_chat_head_layout,ll_chat_head_layout_;
	/**
	 * Set by handler case MY_ORDER_MESSAGE: 1 when this user is the order's recipient, 2 when the
	 * publisher, and 0 until then; the header clicks toast a retry message while it is 0.
	 */
	private int locationType = 0;
	/**
	 * Filled field by field in handler case MY_ORDER_MESSAGE; its ID goes into the order actions
	 * and order-detail screens started by the header clicks.
	 */
	Order order =new Order();
	/**
	 * gameId comes from handler case APPLY_TYPE and gameType from headCheckDaiyuGame; both travel
	 * as extras to OrderAgainActivity.
	 */
	private String gameId = "";
	private String gameType = "";
	/**
	 * Static handler shared by static helpers: SUCCESS grows the history window by 20, 19 stores
	 * the follow-state payload in followState, 20 hides both follow banners once the follow request
	 * reports success.
	 */
	public static Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SUCCESS:
				// Example: 20 becomes 40, 60, 80, then 100, and at 100 queryHistryBenMessage shows
				// its 100-record toast and pulls nothing.
				iCount = iCount + 20;
				queryHistryBenMessage(iCount);
				break;
			case 19:
				Map mapss = HttpUtil.getMapForJson((String) msg.obj);
				// followState is read later as the string "false" to decide whether to show the follow
				// prompt; until this message arrives it is null, and handler case 3 then skips
				// the prompt.
				followState = mapss.get("Data").toString();
				break;
			case 20:
				HttpUtil.dismissProgress();
				// Reads the static strDataa written by the worker thread in followUser, not
				// msg.obj; the value is only valid because the thread assigns it before sending
				// 20.
				Map map= HttpUtil.getMapForJson(strDataa);
				if(map==null){
					return;
				}
				// 成功 ("success") is the Message value that every reply check in this class treats
				// as success; any other value leaves both follow banners as they are.
				if(map!=null&&map.get("Message").toString().equals("成功")){
					rl_chat_head_layout.setVisibility(View.GONE);
					rl_chat_head_layout_.setVisibility(View.GONE);	
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Created lazily on the first press of the hold-to-talk label and reused for every later
	 * recording.
	 */
	protected AudioRecorder audioMessageHelper;
	protected View audioAnimLayout;
	private TextView timerTip;
	private LinearLayout timerTipContainer;
	private Chronometer time;
	/**
	 * Reads the launch extras, wires the view listeners and starts the requests whose replies
	 * arrive later on the handlers. The intent must carry a type extra, because it is compared
	 * with equals. With type "1" only publisherID is known, and the peer's account, name and
	 * avatar come later from handler case 11. Otherwise the peer arrives in the extras, and
	 * queryGetUserCode fetches the server ID and apply type.
	 */
	private void init() {
		Intent intent = getIntent();
		type  = intent.getStringExtra("type");
		my_title_text = (TextView) findViewById(R.id.my_title_text);
		vip = (ImageView) findViewById(R.id.vip);
		ImageView iv_left = (ImageView) findViewById(R.id.image_left);
		ImageView iv_right = (ImageView) findViewById(R.id.image_right);
		TextView tv_message = (TextView) findViewById(R.id.my_title_right);
		tv_message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// role is read at click time, so it holds the value rzDengji set after init
				// returned.
				if(role==1){
					intent.setClass(context, DaiyuOrderActivity.class);
					startActivity(intent);	
					
				}else{
					intent.setClass(context, MyOrderActivity.class);
					startActivity(intent);	
				
				}
			}
		});
		iv_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareWindow(v);
			}
		});

		// In this branch getNoCompleteOrderDetails runs before the peer's server ID is known, so
		// case MY_ORDER_MESSAGE first sees an empty strRecipientID; case 11 requests the order
		// again once the ID is set.
		if(type.equals("1")){
			publisherID =intent.getStringExtra("publisherID");
			queryGetEvaluateFollow(publisherID);
			queryGetUser(publisherID);
			queryGetUser2(publisherID);
			getNoCompleteOrderDetails();
		}else{
			userIds = intent.getStringExtra("userIds");
			userName = intent.getStringExtra("userName");
			user = intent.getStringExtra("contactId");
			headImg = intent.getStringExtra("headImg");
			userId = intent.getStringExtra("userId");
			
			// The extras name is shown at once; handler case 15 later replaces it with the
			// server's UserName.
			my_title_text.setText(userName);
		
			queryGetEvaluateFollow(userId);
			queryGetUser2(userId);
			// user holds the contactId extra here; queryGetUserCode upper-cases it for the lookup.
			queryGetUserCode(user);
		}
		View recordView = View.inflate(context,
				R.layout.reminder_view,
				null);

		PullToRefreshLayout2  view = (PullToRefreshLayout2) findViewById(R.id.refresh_view);
		view.setOnRefreshListener(this);
	 	listView  = (ListView) findViewById(R.id.content_view);
	 	// The header view is added before any adapter is set on the list, which older platform
	 	// versions require for header views.
	 	listView.addHeaderView(recordView);
		et_send = (EditText) findViewById(R.id.et_send);

		et_send.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		tv_yuyin= (TextView) findViewById(R.id.tv_yuyin);
		tv_yuyin.setOnClickListener(this);
		iv_send_img = (ImageView) findViewById(R.id.iv_send_img);
		iv_send_img.setOnClickListener(this);
		cb_jpan_yyin = (CheckBox) findViewById(R.id.cb_jpan_yyin);
		cb_jpan_yyin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				  // Checked means voice mode: the text field is hidden, the hold-to-talk label
				  // shown and the keyboard closed; unchecking restores the text field and opens
				  // the keyboard.
				  if(isChecked){
					  cb_jpan_yyin.setBackgroundResource(R.drawable.wit_jianpan);
					  et_send.setVisibility(View.GONE);
					  tv_yuyin.setVisibility(View.VISIBLE);
					  closeKeyboard();
				  }
				  else{
					  cb_jpan_yyin.setBackgroundResource(R.drawable.wit_yuyin);
					  et_send.setVisibility(View.VISIBLE);
					  tv_yuyin.setVisibility(View.GONE);
					  showKeyboard();
				  }
				
			}
		});
	
		// tw swaps the send button and the image button depending on whether the field is empty.
		et_send.addTextChangedListener(tw);
		
		ll_chat_head_layout = (LinearLayout) findViewById(R.id.ll_chat_head_layout);
		ll_chat_head_layout.setOnClickListener(this);
		ll_chat_head_layout_= (LinearLayout) findViewById(R.id.ll_chat_head_layout_);
		tv_chat_head_message = (TextView) findViewById(R.id.tv_chat_head_message);
		rl_chat_head_layout = (RelativeLayout) findViewById(R.id.rl_chat_head_layout);//有订单
		rl_chat_head_layout_ = (RelativeLayout) findViewById(R.id.rl_chat_head_layout_);//没订单
		rl_chat_head_layout_iv = (ImageView) findViewById(R.id.rl_chat_head_layout_iv);
		rl_chat_head_layout_iv_= (ImageView) findViewById(R.id.rl_chat_head_layout_iv_);
		rl_chat_head_layout_tv = (TextView) findViewById(R.id.rl_chat_head_layout_tv);
		rl_chat_head_layout_tv_ = (TextView) findViewById(R.id.rl_chat_head_layout_tv_);
		// Both follow banners follow the same person, publisherID for type "1" and userId
		// otherwise; userId may already have been replaced by the server ID from case 11 or
		// APPLY_TYPE_.
		rl_chat_head_layout_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals("1")){
					followUser(publisherID);
				}else{
					followUser(userId);
				}
			}
		});
		rl_chat_head_layout_tv_.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals("1")){
					followUser(publisherID);
				}else{
					followUser(userId);
				}
			}
		});
		// The close icons only hide their own banner; nothing here restarts the one-minute timer
		// that shows it.
		rl_chat_head_layout_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_chat_head_layout.setVisibility(View.GONE);
			}
		});
		rl_chat_head_layout_iv_.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_chat_head_layout_.setVisibility(View.GONE);
			}
		});
		
		// Initial header choice: type "1" starts on the order bar and other types on the no-order
		// bar; case MY_ORDER_MESSAGE decides again when the order reply comes.
		if(type.equals("1")){
		tv_chat_head_message.setVisibility(View.GONE);
		ll_chat_head_layout.setVisibility(View.VISIBLE);
		ll_chat_head_layout_.setVisibility(View.GONE);
			
		}else{
		tv_chat_head_message.setVisibility(View.GONE);
		ll_chat_head_layout_.setVisibility(View.VISIBLE);
		ll_chat_head_layout.setVisibility(View.GONE);
		}
		
		tv_chat_head_content = (TextView) findViewById(R.id.tv_chat_head_content);
		tv_chat_head_button =(TextView) findViewById(R.id.tv_chat_head_button);
		tv_chat_head_price = (TextView) findViewById(R.id.tv_chat_head_price);
		tv_chat_head_button.setOnClickListener(this);
		gv_biaoqing  = (GridView) findViewById(R.id.gv_biaoqing);
		// Each grid click appends the emoji's title text to the input, not an image, so the emoji
		// is sent as plain text.
		final List<Map<String, Object>> list = getEmotion();
		GridAdapter adapter = new GridAdapter(context, list);
		gv_biaoqing.setAdapter(adapter);
		gv_biaoqing.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String strf = list.get(position).get("ertitle").toString();
				et_send.append(strf);
			}
		});
		ImageView emotion_button = (ImageView) findViewById(R.id.emotion_button);
		emotion_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Showing the grid also closes the keyboard, so the two never stack.
				if (isTrue == true) {
					gv_biaoqing.setVisibility(View.VISIBLE);
					closeKeyboard();
					isTrue = false;
				} else {
					gv_biaoqing.setVisibility(View.GONE);
					isTrue = true;
				}
			}
		});

		btn_chat_head_again_order = (Button) findViewById(R.id.btn_chat_head_again_order);
		btn_chat_head_again_order.setOnClickListener(this);
		
		tv_chat_head_daiyu_type_img = (CircleImageView) findViewById(R.id.tv_chat_head_daiyu_type_img);
		tv_chat_head_daiyu_type_img2 = (CircleImageView) findViewById(R.id.tv_chat_head_daiyu_type_img2);
		tv_chat_head_daiyu_type = (TextView) findViewById(R.id.tv_chat_head_daiyu_type);
		tv_chat_head_daiyu_content = (TextView) findViewById(R.id.tv_chat_head_daiyu_content);
	}
	
	 /**
	  * GETs GetFollow with this user's id, followID, the timestamp and an MD5 signature of key,
	  * timestamp and token, and posts the reply's first line to mHandler as 19. An empty line
	  * posts what 10 instead, which mHandler has no case for. If the request throws, nothing is
	  * posted and followState keeps its earlier value.
	  */
	 private void queryGetEvaluateFollow(final String userId) {// 获取关注状态

		    final long lTimeCuo = System.currentTimeMillis();
		    new Thread() {
		      public void run() {
		        try {
		          StringBuilder params = new StringBuilder(MyApplication.IP_USER + "GetFollow").append("?userID=").append(SP.getUserId())
		              .append("&followID=").append(userId)
		              .append("&Timestamp=").append(lTimeCuo)
		              .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		          
		          URL url = new URL(params.toString());
		          HttpURLConnection conn = (HttpURLConnection) url
		              .openConnection();
		          BufferedReader r = new BufferedReader(
		              new InputStreamReader(conn.getInputStream(),
		                  "utf-8"));
		          String result = r.readLine();
		          Message m = new Message();
		          if(result.equals("")){
		            m.obj="shibailo";
		            m.what=10;	
		            mHandler.sendMessage(m);
		          }else{
		            m.obj = result; // 获取到服务器请求返回的值
		            m.what = 19;
		            mHandler.sendMessage(m);
		          }
		          r.close();

		        } catch (Exception e) {
		          e.printStackTrace();
		        }
		      }

		    }.start();
		  }
	 /**
	  * Same GET pattern against GetUser, but the signature covers only key and timestamp, and the
	  * reply goes to handler case 11. An empty reply posts what 10, which on this handler is
	  * LOGIN_WYY, so it starts a NIM re-login.
	  */
	 private void queryGetUser(final String userId) {//根据id获取用户信息

		    final long lTimeCuo = System.currentTimeMillis();
		    new Thread() {
		      public void run() {
		        try {
		          StringBuilder params = new StringBuilder(MyApplication.IP_USER + "GetUser").append("?userID=").append(userId)
		              .append("&Timestamp=").append(lTimeCuo)
		              .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
		          
		          URL url = new URL(params.toString());
		          HttpURLConnection conn = (HttpURLConnection) url
		              .openConnection();
		          BufferedReader r = new BufferedReader(
		              new InputStreamReader(conn.getInputStream(),
		                  "utf-8"));
		          String result = r.readLine();
		          Message m = new Message();
		          if(result.equals("")){
		            m.obj="shibailo";
		            m.what=10;	
		            handler.sendMessage(m);
		          }else{
		            m.obj = result; // 获取到服务器请求返回的值
		            m.what = 11;
		            handler.sendMessage(m);
		          }
		          r.close();

		        } catch (Exception e) {
		          e.printStackTrace();
		        }
		      }

		    }.start();
		  }
	 /**
	  * Same request as queryGetUser but answered by handler case 15, which refreshes the badge,
	  * name, avatar and price without changing userId, user or strRecipientID.
	  */
	 private void queryGetUser2(final String userId) {//根据id获取用户信息

		    final long lTimeCuo = System.currentTimeMillis();
		    new Thread() {
		      public void run() {
		        try {
		          StringBuilder params = new StringBuilder(MyApplication.IP_USER + "GetUser").append("?userID=").append(userId)
		              .append("&Timestamp=").append(lTimeCuo)
		              .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
		          
		          URL url = new URL(params.toString());
		          HttpURLConnection conn = (HttpURLConnection) url
		              .openConnection();
		          BufferedReader r = new BufferedReader(
		              new InputStreamReader(conn.getInputStream(),
		                  "utf-8"));
		          String result = r.readLine();
		          Message m = new Message();
		          if(result.equals("")){
		            m.obj="shibailo";
		            m.what=10;	
		            handler.sendMessage(m);
		          }else{
		            m.obj = result; // 获取到服务器请求返回的值
		            m.what = 15;
		            handler.sendMessage(m);
		          }
		          r.close();

		        } catch (Exception e) {
		          e.printStackTrace();
		        }
		      }

		    }.start();
		  }
	 /**
	  * The user-code lookup and its JSON parsing both run on the worker thread, and the parsed
	  * map, which may be null, is posted as APPLY_TYPE_.
	  */
	 private void queryGetUserCode(final String strCode) {//根据云信账号获取用户信息
		 new Thread() {
			 public void run() {
				 Map<String, Object> mapUser = HttpUtil.getMapForJson(JsonUtil.getUserInfoForUsercode(strCode.toUpperCase()));
				 Message m = new Message();
				 m.obj = mapUser;
				 m.what = APPLY_TYPE_;
				 handler.sendMessage(m);
			 }
		 }.start();
	 }
	/**
	 * Shows a full-screen popup anchored at the right, with three actions: order list, blacklist
	 * toggle, and a report label that only closes the popup.
	 */
	public void showShareWindow(View parent) {
		final BasePopupWindow shareWindow = new BasePopupWindow(context);
		
		shareWindow.setWidth(LayoutParams.MATCH_PARENT);
		shareWindow.setHeight(LayoutParams.MATCH_PARENT);
		final View shareView = LayoutInflater.from(context).inflate(
				R.layout.chatview_dialog, null);
		TextView text_jb= (TextView) shareView.findViewById(R.id.text_jb);
		final TextView text_lh= (TextView) shareView.findViewById(R.id.text_lh);
		TextView text_order = (TextView) shareView.findViewById(R.id.text_order);
		// The label text is the only record of the blacklist state: it is set from
		// isInBlackList(codes) when the popup opens, and the click handler compares it to choose
		// between add and remove.
		if(NIMClient.getService(FriendService.class).isInBlackList(codes)){
			text_lh.setText("取消拉黑");
		}else{
			text_lh.setText("拉黑");
		}
		
		text_order.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(role==1){
					intent.setClass(context, DaiyuOrderActivity.class);
					startActivity(intent);	
					
				}else{
					intent.setClass(context, MyOrderActivity.class);
					startActivity(intent);	
				
				}
				shareWindow.dismiss();
			}
		});
		text_lh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(text_lh.getText().toString().equals("拉黑")){
					// On success the label flips and the popup closes; failures and exceptions
					// only log, so the popup stays open with the old label.
					NIMClient.getService(FriendService.class).addToBlackList(codes).setCallback(new RequestCallback<Void>() {
						@Override
						public void onSuccess(Void param) {
							Log.i("lh", "onSuccess");
							// 成功
							text_lh.setText("取消拉黑");
							shareWindow.dismiss();
						}
						
						@Override
						public void onFailed(int code) {
							Log.i("lh", "onFailed");
							// 失败
						}
						
						@Override
						public void onException(Throwable exception) {
							Log.i("lh", "onException");
							// 错误
						}
					});
				}else{
					NIMClient.getService(FriendService.class).removeFromBlackList(codes).setCallback(new RequestCallback<Void>() {
						@Override
						public void onSuccess(Void param) {
							Log.i("lh", "onSuccess");
							// 成功
							text_lh.setText("拉黑");
							shareWindow.dismiss();
						}
						
						@Override
						public void onFailed(int code) {
							Log.i("lh", "onFailed");
							// 失败
						}
						
						@Override
						public void onException(Throwable exception) {
							Log.i("lh", "onException");
							// 错误
						}
					});
				}
			}
		});
		text_jb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareWindow.dismiss();
			}
		});
		shareWindow.setContentView(shareView);
		// A background drawable is set so that setOutsideTouchable lets outside taps dismiss the
		// window; colour 0 keeps it transparent.
		shareWindow.setBackgroundDrawable(new ColorDrawable(0));
		shareWindow.setOutsideTouchable(true);
		shareWindow.setFocusable(true);
		shareWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
	}
	/**
	 * The outer thread only builds the signed parameters and starts an inner thread, which posts
	 * to Follow, stores the reply in static strDataa and then sends 20 to mHandler, which hides
	 * both banners on success.
	 */
	private void followUser(final String strPublishID) {// 关注对方
	    final long lTimeCuo = System.currentTimeMillis();
	    new Thread() {
	      public void run() {
	        try {
	          Map<String, String> params = new HashMap<String, String>();
	          params.put("userID",SP.getUserId());
	          params.put("followID",strPublishID);
	          params.put("Timestamp",lTimeCuo+"");
	          params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
	          new Thread() {
	    			public void run() {
	    				strDataa = JsonUtil.getPostData(MyApplication.IP_USER
	    						+ "Follow", params);
	    				mHandler.sendEmptyMessage(20);
	    			}
	    		}.start();
				
	        } catch (Exception e) {
	          e.printStackTrace();
	        }
	      }

	    }.start();
	  }
	/**
	 * Sets role to 1 as soon as any of the five apply types "2", "3", "1", "4", "5" from
	 * Tools.getApplyType is neither "0" nor empty; otherwise role stays 0. Every early return only
	 * skips checks that would set the same value.
	 */
	private void rzDengji() {
		String strTeacher= Tools.getApplyType("2");
		String strEscort= Tools.getApplyType("3");
		String strGod= Tools.getApplyType("1");
		String strHome= Tools.getApplyType("4");
		String strAnchor= Tools.getApplyType("5");
		if(strTeacher.equals("0")||strTeacher.equals("")){
		}else{
			role = 1;
			return;
		}
		if(strEscort.equals("0")||strEscort.equals("")){
		}else{
			role = 1;
			return;
		}
		if(strGod.equals("0")||strGod.equals("")){
		}else{
			role = 1;
			return;
		}
		if (strHome.equals("0") || strHome.equals("")) {

		} else {
			role = 1;
			return;
		}
		if (strAnchor.equals("0") || strAnchor.equals("")) {

		} else {
			role = 1;
			return;
		}

	}
	/**
	 * Pairs the ertitle strings with the erimage resource ids by index into maps for GridAdapter.
	 * The loop runs over the titles, so erimage must have at least as many entries as ertitle.
	 */
	private List<Map<String, Object>> getEmotion() {
		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();

		String[] title = getResources().getStringArray(R.array.ertitle);

		TypedArray aay = getResources().obtainTypedArray(R.array.erimage);
		int[] image = new int[aay.length()];
		for (int i = 0; i < title.length; i++) {
			image[i] = aay.getResourceId(i, 0);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("erimage", image[i]);
			map.put("ertitle", title[i]);
			listems.add(map);
		}
		return listems;
	}

	/**
	 * Main-thread handler for the profile, order and order-action replies. Cases 11 and
	 * APPLY_TYPE_ start further requests whose replies come back here, so one screen open can run
	 * MY_ORDER_MESSAGE and APPLY_TYPE several times.
	 */
	private Handler handler = new Handler(){
    	public void handleMessage(android.os.Message m) {
    		switch (m.what){
    		case MY_ORDER_MESSAGE:
    			// Data is itself a JSON string, so it is parsed twice; a null outer map ends
    			// handling here.
    			Map mapOuter = HttpUtil.getMapForJson((String) m.obj);
    			if(mapOuter== null){
    				return;
    			}
    			Map mapOrder = HttpUtil.getMapForJson(mapOuter.get("Data").toString());
    			if(mapOrder== null){
    				return;
    			}else{
    				// The Order object is wrapped in brackets so that getListForJson can read the
    				// single object as a one-element list.
    				List<Map<String, Object>> list = HttpUtil.getListForJson("["+mapOrder.get("Order").toString()+"]");
    				if(!list.isEmpty()){
    					// The inner loop does not use key, so it repeats the same assignments once
    					// per key; order ends up holding the values of the last map in the list.
    					for (Map map : list) {
    						Set<String> ms= map.keySet();
    						for (String key : ms) {
    							order.setID(Integer.parseInt(map.get("ID").toString()));
    							order.setGameID(Integer.parseInt(map.get("GameID").toString()));
    							order.setAreaID(Integer.parseInt(map.get("AreaID").toString()));
    							order.setPublisherID(Integer.parseInt(map.get("PublisherID").toString()));
    							order.setRecipientID(Integer.parseInt(map.get("RecipientID").toString()));
    							order.setTask(map.get("Task").toString());
    							order.setState(map.get("State").toString());
    							order.setPublisherReady(Boolean.parseBoolean(map.get("PublisherReady").toString()));
    							order.setRecipientReady(Boolean.parseBoolean(map.get("RecipientReady").toString()));
    							order.setMoney(Double.parseDouble(map.get("Money").toString()));
    							order.setGameNumber(Integer.parseInt(map.get("GameNumber").toString()));
    							order.setType(map.get("Type").toString());
    							publRead = map.get("PublisherReady").toString();
    						}

    					}
    					// An empty strRecipientID means the peer's server ID is not resolved yet,
    					// so no order can be matched: the no-order bar shows and getApplyTypeDaiyu
    					// decides whether even that stays visible.
    					if(strRecipientID.equals("")){
    						ll_chat_head_layout.setVisibility(View.GONE);
    						ll_chat_head_layout_.setVisibility(View.VISIBLE);
    						getApplyTypeDaiyu();
    					}else{
    						// The order belongs to this chat only if the peer is its publisher or
    						// recipient; this user's own ID then picks the side: publisher gives
    						// locationType 2 and checkOrderState mode 1, otherwise recipient gives
    						// 1 and mode 0.
    						if(String.valueOf(order.getPublisherID()).equals(strRecipientID)||String.valueOf(order.getRecipientID()).equals(strRecipientID)){
    							ll_chat_head_layout.setVisibility(View.VISIBLE);
    							ll_chat_head_layout_.setVisibility(View.GONE);
    							if(String.valueOf(order.getPublisherID()).equals(SP.getUserId())){
    								locationType = 2;
        							if(order.getState()!=null){
        								checkOrderState(order.getState(),String.valueOf(order.isPublisherReady()),String.valueOf(order.isRecipientReady()),1);		
        								String strGameName = JsonUtil.getGameName(context, order.getGameID());	
        								String strAreaName= JsonUtil.getAreaName(context, String.valueOf(order.getGameID()),String.valueOf(order.getAreaID()));
        								// Type "2" orders for games 1 and 2 count in 局 (rounds),
        								// and all other combinations in hours.
        								if(order.getType().toString().equals("2")){
        									if(order.getGameID()==1||order.getGameID()==2){
        										tv_chat_head_content.setText(strGameName+" | "+strAreaName+" | "+order.getTask()+" | "+order.getGameNumber()+"局");
        									}else{
        										tv_chat_head_content.setText(strGameName+" | "+strAreaName+" | "+order.getTask()+" | "+order.getGameNumber()+"小时");
        									}
        								}else{
        									// For these three games GameNumber is halved before
        									// display: a GameNumber of 3 shows as 1.5小时. The
        									// recipient branch below shows the raw number.
        									if(order.getGameID()==2||order.getGameID()==4||order.getGameID()==5){
        										double gameNumber = (double) order.getGameNumber();
        										tv_chat_head_content.setText(strGameName+" | "+strAreaName+" | "+order.getTask()+" | "+(gameNumber/2)+"小时");
        									}else{
        										tv_chat_head_content.setText(strGameName+" | "+strAreaName+" | "+order.getTask()+" | "+order.getGameNumber()+"小时");
        									}


        								}

        								if("false".equals(followState)){// 一分钟后显示关注提示
        									new CountDownTimer(60*1000,1000){

        										@Override
        										public void onTick(long millisUntilFinished) {
        										}

        										@Override
        										public void onFinish() {
        											// The banner shown after the minute pairs with
        											// whichever header bar is visible at that moment:
        											// rl_chat_head_layout with the order bar,
        											// rl_chat_head_layout_ with the no-order bar.
        											if(ll_chat_head_layout.getVisibility()== View.VISIBLE){
        												rl_chat_head_layout.setVisibility(View.VISIBLE);
        												rl_chat_head_layout_.setVisibility(View.GONE);
        											}
        											else if(ll_chat_head_layout_.getVisibility()==View.VISIBLE){
        												rl_chat_head_layout_.setVisibility(View.VISIBLE);
        												rl_chat_head_layout.setVisibility(View.GONE);
        											}
        										}
        									}.start();
        								}
        							}
    							}else{
    								// Unlike the publisher branch, the recipient branch starts no
    								// follow-prompt timer.
    								locationType = 1;
        							if(order.getState()!=null){
        								checkOrderState(order.getState(),String.valueOf(order.isPublisherReady()),String.valueOf(order.isRecipientReady()),0);		
        								String strGameName = JsonUtil.getGameName(context, order.getGameID());	
        								String strAreaName= JsonUtil.getAreaName(context, String.valueOf(order.getGameID()),String.valueOf(order.getAreaID()));
        								if(order.getType().toString().equals("2")){
        									if(order.getGameID()==1||order.getGameID()==2){
        										tv_chat_head_content.setText(strGameName+" | "+strAreaName+" | "+order.getTask()+" | "+order.getGameNumber()+"局");
        									}else{
        										tv_chat_head_content.setText(strGameName+" | "+strAreaName+" | "+order.getTask()+" | "+order.getGameNumber()+"小时");
        									}
        								}else{
        									tv_chat_head_content.setText(strGameName+" | "+strAreaName+" | "+order.getTask()+" | "+order.getGameNumber()+"小时");
        								}

        							}
    							}
    						}else{
    							// The order involves neither the peer nor this chat, so the
    							// no-order bar shows and the peer's apply type decides whether it
    							// stays.
    							ll_chat_head_layout.setVisibility(View.GONE);
    							ll_chat_head_layout_.setVisibility(View.VISIBLE);
    							if("false".equals(followState)){
    								new CountDownTimer(60*1000,1000){

    									@Override
    									public void onTick(long millisUntilFinished) {
    									}

    									@Override
    									public void onFinish() {
    										if(ll_chat_head_layout.getVisibility()== View.VISIBLE){
    											rl_chat_head_layout.setVisibility(View.VISIBLE);
    											rl_chat_head_layout_.setVisibility(View.GONE);
    										}
    										else if(ll_chat_head_layout_.getVisibility()==View.VISIBLE){
    											rl_chat_head_layout_.setVisibility(View.VISIBLE);
    											rl_chat_head_layout.setVisibility(View.GONE);
    										}

    									}


    								}.start();
    							}
    							getApplyTypeDaiyu();
    						}
    					}
    				}else{
    					// No unfinished order at all: the same fallback as an unrelated order.
    					ll_chat_head_layout.setVisibility(View.GONE);
    					ll_chat_head_layout_.setVisibility(View.VISIBLE);
    					if("false".equals(followState)){
    						new CountDownTimer(60*1000,1000){

    							@Override
    							public void onTick(long millisUntilFinished) {
    							}

    							@Override
    							public void onFinish() {
    								if(ll_chat_head_layout.getVisibility()== View.VISIBLE){
    									rl_chat_head_layout.setVisibility(View.VISIBLE);
    									rl_chat_head_layout_.setVisibility(View.GONE);
    								}
    								else if(ll_chat_head_layout_.getVisibility()==View.VISIBLE){
    									rl_chat_head_layout_.setVisibility(View.VISIBLE);
    									rl_chat_head_layout.setVisibility(View.GONE);
    								}

    							}
    						}.start();
    					}
    					getApplyTypeDaiyu();
    				}
    			}
    			break;
    		// Reply to the recipient's IsRecipientReady post from onClick; the progress dialog
    		// opened there is closed first.
    		case START_GAME:{
    			HttpUtil.dismissProgress();
    			Map mapStart = HttpUtil.getMapForJson((String) m.obj);
    			if(mapStart==null){
    				return;
    			}
    			if(mapStart.get("Message").toString().equals("成功")){
    				tv_chat_head_message.setText("游戏进行中");
    				tv_chat_head_message.setTextColor(getResources().getColor(R.color.color_red));
    				tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_white_huibiankuang);
    				tv_chat_head_button.setTextColor(getResources().getColor(R.color.color_huise));
    				tv_chat_head_button.setVisibility(View.VISIBLE);
    				tv_chat_head_button.setText("结束");
    			}else{
    				ToastMessage.show(context, mapStart.get("Message").toString());
    			}
    			break;
    		}
    		// Reply to the publisher's IsPublisherReady post; on success the button turns into the
    		// cancel-order button that onClick checks for.
    		case READY_GAME:{
    			Map mapReady = HttpUtil.getMapForJson((String) m.obj);
    			if(mapReady==null){
    				return;
    			}
    			if(mapReady.get("Message").toString().equals("成功")){
    				tv_chat_head_message.setText("带鱼向您确认是否准备游戏");
    				tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_white_huibiankuang);
    				tv_chat_head_button.setTextColor(getResources().getColor(R.color.color_huise));
    				tv_chat_head_button.setVisibility(View.VISIBLE);
    				tv_chat_head_button.setText("取消订单");
    			}else{
    				ToastMessage.show(context, mapReady.get("Message").toString());
    			}
    			break;
    		}
    		// Success and failure both switch to the no-order bar; only the toast differs.
    		case CANCEL_ORDER:{
    			Map mapCancel = HttpUtil.getMapForJson((String) m.obj);
    			if(mapCancel==null){
    				return;
    			}
    			if(mapCancel.get("Message").toString().equals("成功")){
    				ll_chat_head_layout.setVisibility(View.GONE);
    				ll_chat_head_layout_.setVisibility(View.VISIBLE);
    				ToastMessage.show(context, "订单取消成功！");
    			}else{
    				ll_chat_head_layout_.setVisibility(View.VISIBLE);
    				ll_chat_head_layout.setVisibility(View.GONE);
    				ToastMessage.show(context, mapCancel.get("Message").toString());
    			}
    			break;
    		}
    		// m.obj is the raw ApplyType JSON; an empty or non-positive value from
    		// getDaiyuApplyTypeMax hides both header bars, and a positive one becomes gameId and
    		// the type label.
    		case APPLY_TYPE:{
    			String strMax = Tools.getDaiyuApplyTypeMax((String) m.obj);
    			if(strMax.equals("")){
    				ll_chat_head_layout.setVisibility(View.GONE);
    				ll_chat_head_layout_.setVisibility(View.GONE);
    				break;
    			}
    			int iDaiyLbumax = Integer.parseInt(strMax);
    			if(iDaiyLbumax>0){
    				gameId = strMax;
    				tv_chat_head_daiyu_type.setText(""+Tools.getDaiyuLbName(iDaiyLbumax));
    			}else{
    				ll_chat_head_layout.setVisibility(View.GONE);
    				ll_chat_head_layout_.setVisibility(View.GONE);
    			}
    			break;
    		}
    		// m.obj is the map parsed by queryGetUserCode. A null map returns before the order
    		// request at the end; any other map, successful or not, ends with
    		// getNoCompleteOrderDetails.
    		case APPLY_TYPE_:{
    			Map mapUser = (Map) m.obj;
    			if(mapUser==null){
    				return;
    			}
    			Log.i("88888888888888888888", mapUser.toString());
    			if(mapUser.get("Message").toString().equals("成功")){
    				List<Map<String, Object>> list = HttpUtil.getListForJson("["+mapUser.get("Data").toString()+"]");
    				if(!list.isEmpty()){
    					for (Map map : list) {
    						Iterator iterator = map.keySet().iterator();
    						// Using the iterator only as a non-empty check means the body runs
    						// once per map, not once per key as in case 11.
    						if(iterator.hasNext()){
    							iterator.next();
    							headCheckDaiyuGame(map.get("ApplyType").toString());
    							strRecipientID = map.get("ID").toString();
    							userId = strRecipientID;
    							// Name and avatar are filled from the server only when the launch
    							// extras left them null.
    							if(userName==null){
    								my_title_text.setText(map.get("UserName").toString());
    							}
    							sex = map.get("Sex").toString();
    							codes = map.get("Code").toString();
    							if(headImg==null){
    								headImg = map.get("HeadImg").toString();
    								if(headImg.contains("/")){
    									Glide.with(context).load(MyApplication.imgHead2+headImg).into(tv_chat_head_daiyu_type_img);
    									Glide.with(context).load(MyApplication.imgHead2+headImg).into(tv_chat_head_daiyu_type_img2);
    								}else{
    									Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL+"/downImg/"+headImg);
    									if(bitmap!=null){
    										tv_chat_head_daiyu_type_img.setImageBitmap(bitmap);
    										tv_chat_head_daiyu_type_img2.setImageBitmap(bitmap);
    									}else if(map.get("Sex").toString().equals("0")){
    										tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nantouxiang);
    										tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nantouxiang);
    									}else{
    										tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nvtouxiang);
    										tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nvtouxiang);
    									}
    								}
    							}
    							strApplyType = map.get("ApplyType").toString();
    							Message message = new Message();
    							message.obj = map.get("ApplyType").toString();
    							message.what = APPLY_TYPE;
    							handler.sendMessage(message);
    							// Chains to handler case 15 so the badge, name and price are
    							// refreshed for the resolved server ID.
    							queryGetUser2(strRecipientID);
    						}
    					}
    				}
    			}
    			getNoCompleteOrderDetails();
    			break;
    		}
    		// Reached from loginAgain 200 ms after logout, and from an empty GetUser reply, which
    		// also posts what 10.
    		case LOGIN_WYY:
    			MyApplication.loginWyy(SP.getUserCode(), SP.getUserToken());
    			break;
    		// Reply to queryGetUser, used when the chat opens with type "1": it resolves the
    		// peer's IDs and account, loads history and requests the order.
    		case 11:{
    			String strResult = (String) m.obj;
    			Log.i("basc", strResult);
    			Map mapUser = HttpUtil.getMapForJson(strResult);
    			if(mapUser!=null&&mapUser.get("Message").toString().equals("成功")){
    				List<Map<String, Object>> list = HttpUtil.getListForJson("["+mapUser.get("Data").toString()+"]");
    				if(!list.isEmpty()){
    					for (Map map : list) {
    						// "0" hides the badge and "1" to "10" pick a level drawable; any other
    						// value leaves the badge as it was.
    						String strVip = map.get("Vip").toString();
    						if(strVip.equals("0")){
    							vip.setVisibility(View.GONE);
    						}else if(strVip.equals("1")){
    							vip.setBackgroundResource(R.drawable.vone);
    						}else if(strVip.equals("2")){
    							vip.setBackgroundResource(R.drawable.vtwo);
    						}else if(strVip.equals("3")){
    							vip.setBackgroundResource(R.drawable.vthree);
    						}else if(strVip.equals("4")){
    							vip.setBackgroundResource(R.drawable.vfour);
    						}else if(strVip.equals("5")){
    							vip.setBackgroundResource(R.drawable.vfive);
    						}else if(strVip.equals("6")){
    							vip.setBackgroundResource(R.drawable.vsix);
    						}else if(strVip.equals("7")){
    							vip.setBackgroundResource(R.drawable.vsev);
    						}else if(strVip.equals("8")){
    							vip.setBackgroundResource(R.drawable.vba);
    						}else if(strVip.equals("9")){
    							vip.setBackgroundResource(R.drawable.vjiu);
    						}else if(strVip.equals("10")){
    							vip.setBackgroundResource(R.drawable.vshi);
    						}
    						// As in case MY_ORDER_MESSAGE, key is unused, so these assignments
    						// repeat and one APPLY_TYPE message is posted for each key in the map.
    						for (String key : (Set<String>) map.keySet()) {
    							strRecipientID = map.get("ID").toString();
    							userId = strRecipientID;
    							// user is lower-cased to match the session ids compared in
    							// incomingMessageObserver, while codes keeps the server's case for
    							// the blacklist calls.
    							user = map.get("Code").toString().toLowerCase();
    							codes = map.get("Code").toString();
    							userName = map.get("UserName").toString();
    							my_title_text.setText(userName);
    							headImg = map.get("HeadImg").toString();
    							// A HeadImg with "/" is a server path loaded with Glide under
    							// imgHead2; otherwise a file under downImg is tried, and if it
    							// does not decode, Sex "0" selects the male default drawable and
    							// any other value the female one.
    							if(headImg.contains("/")){
    								Glide.with(context).load(MyApplication.imgHead2+headImg).into(tv_chat_head_daiyu_type_img);
    								Glide.with(context).load(MyApplication.imgHead2+headImg).into(tv_chat_head_daiyu_type_img2);
    							}else{
    								Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL+"/downImg/"+headImg);
    								if(bitmap!=null){
    									tv_chat_head_daiyu_type_img.setImageBitmap(bitmap);
    									tv_chat_head_daiyu_type_img2.setImageBitmap(bitmap);
    								}else if(map.get("Sex").toString().equals("0")){
    									tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nantouxiang);
    									tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nantouxiang);
    								}else{
    									tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nvtouxiang);
    									tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nvtouxiang);
    								}
    							}
    							headCheckDaiyuGame(map.get("ApplyType").toString());
    							strApplyType = map.get("ApplyType").toString();
    							Message message = new Message();
    							message.obj = map.get("ApplyType").toString();
    							message.what = APPLY_TYPE;
    							handler.sendMessage(message);
    						}
    						queryHistryBenMessage(iCount); // the peer (user) is known now
    						// ApplyType and ApplyPrice are JSON objects keyed "1" to "6"; the
    						// first key whose apply value is not "0" decides the game label and
    						// price below.
    						String strApply = map.get("ApplyType").toString();
    						String strPrice = map.get("ApplyPrice").toString();
    						try {
    							JSONObject applyObject = new JSONObject(strApply);
    							JSONObject priceObject = new JSONObject(strPrice);
    							// 显示第一个已认证的游戏及其价格
    							if(!applyObject.getString("1").equals("0")){
    								tv_chat_head_daiyu_content.setText("英雄联盟");
    								// "3" shows the price with its unit, "2" shows the
    								// official-price label, and any other non-zero value sets only
    								// the game label. Example: ApplyType {"1":"0","2":"3"} with
    								// ApplyPrice {"2":"20"} skips key 1 and shows 20条/半小时. A
    								// missing key throws JSONException, which is caught, and
    								// handling continues to the title reset below.
    								if(applyObject.getString("1").equals("3")){
    									tv_chat_head_price.setText(priceObject.getString("1")+"条/小时");
    								}else if(applyObject.getString("1").equals("2")){
    									tv_chat_head_price.setText("官方价格");
    								}
    								// These returns leave handleMessage, so the title reset
    								// and order refresh below run only when no game key is
    								// set.
    								return;
    							}
    							if(!applyObject.getString("2").equals("0")){
    								tv_chat_head_daiyu_content.setText("王者荣耀");
    								if(applyObject.getString("2").equals("3")){
    									tv_chat_head_price.setText(priceObject.getString("2")+"条/半小时");
    								}else if(applyObject.getString("2").equals("2")){
    									tv_chat_head_price.setText("官方价格");
    								}
    								return;
    							}
    							if(!applyObject.getString("3").equals("0")){
    								tv_chat_head_daiyu_content.setText("绝地求生");
    								if(applyObject.getString("3").equals("3")){
    									tv_chat_head_price.setText(priceObject.getString("3")+"条/小时");
    								}else if(applyObject.getString("3").equals("2")){
    									tv_chat_head_price.setText("官方价格");
    								}
    								return;
    							}
    							if(!applyObject.getString("4").equals("0")){
    								tv_chat_head_daiyu_content.setText("刺激战场");
    								if(applyObject.getString("4").equals("3")){
    									tv_chat_head_price.setText(priceObject.getString("4")+"条/半小时");
    								}else if(applyObject.getString("4").equals("2")){
    									tv_chat_head_price.setText("官方价格");
    								}
    								return;
    							}
    							if(!applyObject.getString("5").equals("0")){
    								tv_chat_head_daiyu_content.setText("全军出击");
    								if(applyObject.getString("5").equals("3")){
    									tv_chat_head_price.setText(priceObject.getString("5")+"条/半小时");
    								}else if(applyObject.getString("5").equals("2")){
    									tv_chat_head_price.setText("官方价格");
    								}
    								return;
    							}
    							if(!applyObject.getString("6").equals("0")){
    								tv_chat_head_daiyu_content.setText("英雄APEX");
    								if(applyObject.getString("6").equals("3")){
    									tv_chat_head_price.setText(priceObject.getString("6")+"条/小时");
    								}else if(applyObject.getString("6").equals("2")){
    									tv_chat_head_price.setText("官方价格");
    								}
    								return;
    							}
    						} catch (JSONException e) {
    							e.printStackTrace();
    						}
    					}
    				}
    			}
    			// Reached when the reply is not a success, when the list is empty, when every key
    			// is "0", or after a JSON error.
    			my_title_text.setText(userName);
    			getNoCompleteOrderDetails();
    			break;
    		}
    		// Reply to queryGetUser2: it refreshes only the displayed fields and codes, leaves the
    		// ids untouched, and starts no history or order request.
    		case 15:{
    			String strResult = (String) m.obj;
    			Log.i("basc", strResult);
    			Map mapUser = HttpUtil.getMapForJson(strResult);
    			if(mapUser!=null&&mapUser.get("Message").toString().equals("成功")){
    				List<Map<String, Object>> list = HttpUtil.getListForJson("["+mapUser.get("Data").toString()+"]");
    				if(!list.isEmpty()){
    					for (Map map : list) {
    						Iterator iterator = map.keySet().iterator();
    						if(iterator.hasNext()){
    							iterator.next();
    							String strVip = map.get("Vip").toString();
    							if(strVip.equals("0")){
    								vip.setVisibility(View.GONE);
    							}else if(strVip.equals("1")){
    								vip.setBackgroundResource(R.drawable.vone);
    							}else if(strVip.equals("2")){
    								vip.setBackgroundResource(R.drawable.vtwo);
    							}else if(strVip.equals("3")){
    								vip.setBackgroundResource(R.drawable.vthree);
    							}else if(strVip.equals("4")){
    								vip.setBackgroundResource(R.drawable.vfour);
    							}else if(strVip.equals("5")){
    								vip.setBackgroundResource(R.drawable.vfive);
    							}else if(strVip.equals("6")){
    								vip.setBackgroundResource(R.drawable.vsix);
    							}else if(strVip.equals("7")){
    								vip.setBackgroundResource(R.drawable.vsev);
    							}else if(strVip.equals("8")){
    								vip.setBackgroundResource(R.drawable.vba);
    							}else if(strVip.equals("9")){
    								vip.setBackgroundResource(R.drawable.vjiu);
    							}else if(strVip.equals("10")){
    								vip.setBackgroundResource(R.drawable.vshi);
    							}
    							userName = map.get("UserName").toString();
    							my_title_text.setText(userName);
    							codes = map.get("Code").toString();
    							headImg = map.get("HeadImg").toString();
    							if(headImg.contains("/")){
    								Glide.with(context).load(MyApplication.imgHead2+headImg).into(tv_chat_head_daiyu_type_img);
    								Glide.with(context).load(MyApplication.imgHead2+headImg).into(tv_chat_head_daiyu_type_img2);
    							}else{
    								Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL+"/downImg/"+headImg);
    								if(bitmap!=null){
    									tv_chat_head_daiyu_type_img.setImageBitmap(bitmap);
    									tv_chat_head_daiyu_type_img2.setImageBitmap(bitmap);
    								}else if(map.get("Sex").toString().equals("0")){
    									tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nantouxiang);
    									tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nantouxiang);
    								}else{
    									tv_chat_head_daiyu_type_img.setBackgroundResource(R.drawable.nvtouxiang);
    									tv_chat_head_daiyu_type_img2.setBackgroundResource(R.drawable.nvtouxiang);
    								}
    							}
    							String strApply = map.get("ApplyType").toString();
    							String strPrice = map.get("ApplyPrice").toString();
    							try {
    								JSONObject applyObject = new JSONObject(strApply);
    								JSONObject priceObject = new JSONObject(strPrice);
    								// 显示第一个已认证的游戏及其价格
    								if(!applyObject.getString("1").equals("0")){
    									tv_chat_head_daiyu_content.setText("英雄联盟");
    									if(applyObject.getString("1").equals("3")){
    										tv_chat_head_price.setText(priceObject.getString("1")+"条/小时");
    									}else if(applyObject.getString("1").equals("2")){
    										tv_chat_head_price.setText("官方价格");
    									}
    									return;
    								}
    								if(!applyObject.getString("2").equals("0")){
    									tv_chat_head_daiyu_content.setText("王者荣耀");
    									if(applyObject.getString("2").equals("3")){
    										tv_chat_head_price.setText(priceObject.getString("2")+"条/半小时");
    									}else if(applyObject.getString("2").equals("2")){
    										tv_chat_head_price.setText("官方价格");
    									}
    									return;
    								}
    								if(!applyObject.getString("3").equals("0")){
    									tv_chat_head_daiyu_content.setText("绝地求生");
    									if(applyObject.getString("3").equals("3")){
    										tv_chat_head_price.setText(priceObject.getString("3")+"条/小时");
    									}else if(applyObject.getString("3").equals("2")){
    										tv_chat_head_price.setText("官方价格");
    									}
    									return;
    								}
    								if(!applyObject.getString("4").equals("0")){
    									tv_chat_head_daiyu_content.setText("刺激战场");
    									if(applyObject.getString("4").equals("3")){
    										tv_chat_head_price.setText(priceObject.getString("4")+"条/半小时");
    									}else if(applyObject.getString("4").equals("2")){
    										tv_chat_head_price.setText("官方价格");
    									}
    									return;
    								}
    								if(!applyObject.getString("5").equals("0")){
    									tv_chat_head_daiyu_content.setText("全军出击");
    									if(applyObject.getString("5").equals("3")){
    										tv_chat_head_price.setText(priceObject.getString("5")+"条/半小时");
    									}else if(applyObject.getString("5").equals("2")){
    										tv_chat_head_price.setText("官方价格");
    									}
    									return;
    								}
    								if(!applyObject.getString("6").equals("0")){
    									tv_chat_head_daiyu_content.setText("英雄APEX");
    									if(applyObject.getString("6").equals("3")){
    										tv_chat_head_price.setText(priceObject.getString("6")+"条/小时");
    									}else if(applyObject.getString("6").equals("2")){
    										tv_chat_head_price.setText("官方价格");
    									}
    									return;
    								}
    							} catch (JSONException e) {
    								e.printStackTrace();
    							}
    						}
    					}
    				}
    			}
    			break;
    		}
    		default:
    			break;
        }
		}
	};

	/**
	 * Uses strApplyType as stored by case 11 or APPLY_TYPE_: empty, an empty max or a max of 0 or
	 * less hides both header bars, and otherwise only the type label is set.
	 */
	private void getApplyTypeDaiyu(){
		if(strApplyType.equals("")){
			ll_chat_head_layout.setVisibility(View.GONE);
			ll_chat_head_layout_.setVisibility(View.GONE);
		}else{
			String strMax =Tools.getDaiyuApplyTypeMax(strApplyType);
			if(strMax.equals("")){
				ll_chat_head_layout.setVisibility(View.GONE);
				ll_chat_head_layout_.setVisibility(View.GONE);
			}else{
				int iDaiyLbumax = Integer.parseInt(strMax);
				tv_chat_head_daiyu_type.setText(""+Tools.getDaiyuLbName(iDaiyLbumax));
				if(iDaiyLbumax>0){
				}else{
					ll_chat_head_layout.setVisibility(View.GONE);
					ll_chat_head_layout_.setVisibility(View.GONE);
				}
			}
		}
	}	
	/**
	 * Picks the apply value of key "1", or of key "2" when key "1" is "0", and keeps it as
	 * gameType when it parses to a positive number. Example: {"1":"0","2":"3"} reads key "2",
	 * labels type 3 and sets gameType "3". A missing key or a null map leaves gameType empty.
	 */
	private void headCheckDaiyuGame(String strApply){//判断是那一个代理的游戏
		String strGame = "";
		Map mapDaiyu = HttpUtil.getMapForJson(strApply);
		if(mapDaiyu!=null){
			String strGod = mapDaiyu.get("1").toString();
			if(strGod.equals("0")){
				strGame = "2";
			}else{
				strGame = "1";
			}
			String GameID = mapDaiyu.get(strGame).toString();
			if(GameID.equals("")){
				gameType = "";
			}else {
				int iDaiyLbumax = Integer.parseInt(GameID);
				tv_chat_head_daiyu_type.setText(""+Tools.getDaiyuLbName(iDaiyLbumax));
				if (iDaiyLbumax > 0) {
					gameType=GameID;
				}else{
					gameType = "";
				}
			}
			
		}else{
			gameType = "";
		}
		
		
	}	
	/**
	 * Only state "3" changes the header; every other state leaves the message and button as they
	 * are. Mode 1 is the publisher's view and mode 0 the recipient's; the button texts set here
	 * are exactly the ones onClick compares against.
	 */
	private void checkOrderState(String state,String strPublisherReady,String strRecipientReady,int iJurisdiction){
		switch (iJurisdiction){
		case 1:
			if(state.equals("3")){

				if(strPublisherReady.equals("true")){
					if(strRecipientReady.equals("true")){
						tv_chat_head_message.setText("请系好安全带，要开车了！");
						// Both sides are ready, so the publisher's button becomes a status label
						// that ignores clicks.
						tv_chat_head_button.setClickable(false);
						tv_chat_head_button.setTextColor(getResources().getColor(R.color.color_red));
						tv_chat_head_button.setVisibility(View.VISIBLE);
						tv_chat_head_button.setText("服务进行中");
					}else{
						tv_chat_head_message.setText("带鱼向您确认是否准备游戏");
						tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_white_huibiankuang);
						tv_chat_head_button.setTextColor(getResources().getColor(R.color.color_huise));
						tv_chat_head_button.setVisibility(View.VISIBLE);
						tv_chat_head_button.setText("取消订单");
					}
				}else{
					tv_chat_head_message.setText("带鱼向您确认是否准备游戏");
					tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_green);
					tv_chat_head_button.setTextColor(getResources().getColor(R.color.color_white));
					tv_chat_head_button.setVisibility(View.VISIBLE);
					tv_chat_head_button.setText("准备好了");
				}
			}
			break;
		case 0:
			if(state.equals("3")){
				
				if(strPublisherReady.equals("true")){
					if(strRecipientReady.equals("true")){
						tv_chat_head_message.setText("游戏进行中");
						tv_chat_head_message.setTextColor(getResources().getColor(R.color.color_red));
						tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_white_huibiankuang);
						tv_chat_head_button.setTextColor(getResources().getColor(R.color.color_huise));
						tv_chat_head_button.setVisibility(View.VISIBLE);
						tv_chat_head_button.setText("结束");
					}else{
						tv_chat_head_message.setText("对方已准备好了");
						tv_chat_head_button.setBackgroundResource(R.drawable.button_selector_green);
						tv_chat_head_button.setTextColor(getResources().getColor(R.color.color_white));
						tv_chat_head_button.setVisibility(View.VISIBLE);
						tv_chat_head_button.setText("开始");
					}
				}else{
					// The recipient waits for the publisher; the button keeps whatever state it
					// had.
					tv_chat_head_message.setText("请让对方确认准备");
				}
			}
			break;
		}
		   
	}
	
	/**
	 * Calls both showSoftInput and toggleSoftInput with SHOW_FORCED, so the keyboard opens even
	 * when the field was just made visible.
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_send, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * peekDecorView returns null while the window has no decor view yet, and the guard skips the
	 * hide in that case.
	 */
	private void closeKeyboard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(
				incomingMessageObserver, false);
		if(customNotificationObserver!=null){
			NIMClient.getService(MsgServiceObserve.class)
					.observeCustomNotification(customNotificationObserver, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(R.layout.chat_activity, null);
		setContentView(parentView);
		instance = this;
		context = this;
		if(MyApplication.checkNetWork(context).equals("0")){
			return;
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		GetKefuInfo();
		init();

		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(
				incomingMessageObserver, true);
		// Clears the unread count for user as it stands now; with type "1" user is only set later
		// by handler case 11.
		NIMClient.getService(MsgService.class).clearUnreadCount(user,
				sessionType);

		initAudioRecordButton();
		MainActivity.messageReadCount(context);
		getNoticfation();
		rzDengji();
		getApply();
		  mSharedPreferences=getSharedPreferences("Users", Context.MODE_PRIVATE);
		   et=mSharedPreferences.edit();

	}
		/**
		 * Fetches this user's own info and hands it to handlerm, which stores its ApplyType
		 * through SP.saveApplyType.
		 */
		private void getApply() {
			new Thread() {
				public void run() {
				    String strData = JsonUtil
				        .getOwnInfo("GetOwnInfo", SP.getUserId());
				    Message message = new Message();
				    message.obj = strData;
				    message.what = LOAD_PERSON_MESSAGE;
				    handlerm.sendMessage(message);
				};
			}.start();
		}
		private final int LOAD_PERSON_MESSAGE =23;// 本人信息的加载的判断标志
		/**
		 * Data is itself a JSON string, so it is parsed a second time to reach ApplyType; a null
		 * at either step stores nothing.
		 */
		private Handler handlerm = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_PERSON_MESSAGE:
					String strData  = (String) msg.obj;
					Map mapData = HttpUtil.getMapForJson(strData);
					if (mapData != null) {
						  String data = mapData.get("Data").toString();
						  Map mapp = HttpUtil.getMapForJson(data);
						  if(mapp!=null){
							  String  strMessage = mapp.get("ApplyType").toString();
							  SP.saveApplyType(strMessage);
						  }
					}
					break;
				}
			}
		};
		private TextWatcher tw = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Text present shows the send button, and an empty field shows the image button in its
			// place.
			if (et_send.length() == 0) {
				btn_send.setVisibility(View.GONE);
				iv_send_img.setVisibility(View.VISIBLE);
			} else {
				btn_send.setVisibility(View.VISIBLE);
				iv_send_img.setVisibility(View.GONE);

			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		if(MyApplication.checkNetWork(context).equals("0")){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_send:
			// Only a truly empty field is refused; whitespace-only text is sent.
			if (et_send.getText().toString().equals("")) {
				Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
			
			} else {
				sendText();
			}
			break;
		case R.id.et_send:		
			gv_biaoqing.setVisibility(View.GONE);
			isTrue = true;
			break;
		case R.id.iv_send_img:
			// Opens an image picker; the chosen image comes back through onActivityResult with
			// TAKE_PICTURE.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, TAKE_PICTURE);
			break;
		case R.id.ll_chat_head_layout:
            Intent intentm = new Intent();
            // Both order screens receive the order ID, under the key "orderID" for the recipient
            // and "orderId" for the publisher, and this chat closes after starting either one.
            if (locationType == 1) {
            	intentm.setClass(context, DaiyuOrderMessageActivity2.class);
            intentm.putExtra("orderID", String.valueOf(order.getID()));
            startActivity(intentm);
            finish();
        }else if (locationType == 2) {
            intentm.setClass(context, MyOrderMessageNotifaActivity2.class);
            intentm.putExtra("orderId", String.valueOf(order.getID()));
            startActivity(intentm);
            finish();
        } else {
            ToastMessage.show(context, "请稍后再试");
        }
        
			break;
		case R.id.tv_chat_head_button:
			 // The parameters and timestamp are fixed at click time; in the cancel path the
			 // confirm callback signs with that same timestamp however long the dialog stays open.
			 final Map<String, String> params = new HashMap<String, String>();
			         final long lTimeChuo=System.currentTimeMillis();
					// Recipient side: "结束" opens the order detail, and any other label posts
					// IsRecipientReady with the progress dialog shown.
					if (locationType == 1) {
						if (tv_chat_head_button.getText().toString().equals("结束")) {
							Intent intentmm = new Intent(context, DaiyuOrderMessageActivity2.class);
							intentmm.putExtra("orderID", String.valueOf(order.getID()));
							startActivity(intentmm);
							finish();
						} else {
								HttpUtil.showProgress(context, "游戏即将开始...");
						      params.put("RecipientID", SP.getUserId());
						      params.put("ID", order.getID()+"");
						      params.put("Timestamp", lTimeChuo+"");
						      params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
						      new Thread() {

					      public void run() {
					    String postData = JsonUtil.getPostData(MyApplication.IP_ORDER
					        + "IsRecipientReady", params);
					    Message m = new Message();
					    m.obj = postData;
					    m.what = START_GAME;
					    handler.sendMessage(m);
					  }
					}.start();
						}
					} else if (locationType == 2) {
						// Publisher side: only "准备好了" and "取消订单" act; other labels, such as the
						// in-progress status, do nothing.
						if (tv_chat_head_button.getText().toString().equals("准备好了")) {
								params.put("PublisherID", SP.getUserId());
							      params.put("ID", order.getID()+"");
							      params.put("PublisherReady",  "true");
							      params.put("Timestamp", lTimeChuo+"");
							      params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
							      new Thread() {

							    	  public void run() {
							    		  String postData = JsonUtil.getPostData(MyApplication.IP_ORDER
							    				  + "IsPublisherReady", params);
							    		  Message m = new Message();
							    		  m.obj = postData;
							    		  m.what = READY_GAME;
							    		  handler.sendMessage(m);
							    	  }
							      }.start();
						} else if (tv_chat_head_button.getText().toString().equals("取消订单")) {
							new CommomDialog(context, R.style.dialog, "您确定取消订单吗？", new OnCloseListener() {
								@Override
								public void onClick(Dialog dialog,
										boolean confirm) {
									if (confirm) {
										params.put("PublisherID", SP.getUserId());
										params.put("ID", order.getID()+"");
										params.put("Timestamp", lTimeChuo+"");
										params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
										new Thread() {

											public void run() {
												String postData = JsonUtil.getPostData(MyApplication.IP_ORDER
														+ "PublisherCancelOrder", params);
												Message m = new Message();
												m.obj = postData;
												m.what = CANCEL_ORDER;
												handler.sendMessage(m);
											}
										}.start();
										dialog.dismiss();
									}
								}
							}).setTitle("提示").show();
						}
						
					} else {
		            ToastMessage.show(context, "请稍后再试");
		        }
			break;
		// After starting OrderAgainActivity this case falls through into default, which only
		// breaks.
		case R.id.btn_chat_head_again_order:
			Intent intentt = new Intent(context, OrderAgainActivity.class);
			intentt.putExtra("strRecipientID", strRecipientID);
			intentt.putExtra("type", gameType);
			intentt.putExtra("gameId", gameId);
			context.startActivity(intentt);
		default:
			break;
		}
	}
	/**
	 * Peer's server user ID as a string; it stays empty until handler case 11 or APPLY_TYPE_ sets
	 * it, and case MY_ORDER_MESSAGE uses it to tell whether an order belongs to this chat.
	 */
	private String strRecipientID = "";

	@Override
	protected void onResume() {
		super.onResume();
		if(MyApplication.checkNetWork(context).equals("0")){
			return;
		}
		// Going back to a 20-message window undoes any growth from earlier SUCCESS messages.
		iCount = 20;
		// Only type "0" loads history here; for type "1", handler case 11 loads it once user is
		// known.
		if("0".equals(type)){
		queryHistryBenMessage(iCount);
		}
		
	}

	/**
	 * Adds only messages whose lower-cased session id equals user, and clears their stored
	 * notification count; the list is rebuilt and scrolled to the end on every event, even when
	 * nothing matched.
	 */
	Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {

		@Override
		public void onEvent(List<IMMessage> messages) {

			for (IMMessage i : messages) {

				String uu = i.getSessionId().toLowerCase();
				if (user.equals(uu)) {
					li.add(i);
					SqliteUtils.updateNotificationReadCount(context,
									SP.getUserId(), uu, "null");
				
				}
			}
			ChatAdapter adapter = new ChatAdapter(ChatActivity.this, li,
					userId, userIds,sex);
			
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.setSelection(li.size());
		}
	};

	/**
	 * Sends the field's text as a P2P message; the list and the stored notification row are
	 * updated only in onSuccess, and the field is cleared only after a successful send.
	 */
	private void sendText() {
		final IMMessage textMessage = MessageBuilder.createTextMessage(user,
				sessionType, et_send.getText().toString());

		NIMClient.getService(MsgService.class)
				.sendMessage(textMessage, false)
				.setCallback(new RequestCallback<Void>() {

					@Override
					public void onSuccess(Void arg0) {
						String content = textMessage.getContent();
						String time1 = textMessage.getTime() + "";
						updateContent(user, content, time1);
						li.add(textMessage);
						ChatAdapter adapter = new ChatAdapter(context, li,
								userId, userIds, sex);
						
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						listView.setSelection(li.size());
						et_send.setText("");

					}

					@Override
					public void onFailed(int arg0) {
						Toast.makeText(ChatActivity.this,
								"发送失败，请稍后再试 " + "", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onException(Throwable arg0) {
						// An exception, unlike a plain failure, is treated as a lost connection
						// and starts a re-login.
						loginAgain();
					}
				});
	}

	/**
	 * Logs out of NIM, then after 200 ms posts LOGIN_WYY so handler logs in again with the stored
	 * code and token.
	 */
	private void loginAgain() {

		Toast.makeText(ChatActivity.this, "发送异常,重连中... ", Toast.LENGTH_LONG)
				.show();
		NIMClient.getService(AuthService.class).logout();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(LOGIN_WYY);// 200毫秒后重新登录云信
			}
		}, 200);
	}

	/**
	 * Uses the adapter field, which only sendImg assigns; it is registered in sendImg's success
	 * callback, which sets that field in the same callback.
	 */
	private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
		public void onEvent(IMMessage message) {
			adapter.notifyDataSetChanged();

		}
	};
	ChatAdapter adapter;
	private Observer<CustomNotification> customNotificationObserver;

	/**
	 * Sends the file at imgPath as an image message; on success it watches message status,
	 * downloads the attachment and stores "[图片]" as the preview text for this chat.
	 */
	private void sendImg(String imgPath) {
		File file = new File(imgPath);
		final IMMessage textMessage = MessageBuilder.createImageMessage(user,
				sessionType, file, null);
		NIMClient.getService(MsgService.class).sendMessage(textMessage, false)
				.setCallback(new RequestCallback<Void>() {

					@Override
					public void onSuccess(Void param) {
						NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
						NIMClient.getService(MsgService.class).downloadAttachment(textMessage, false);
						String time1 = textMessage.getTime() + "";
						updateContent(user, "[图片]", time1);
						li.add(textMessage);

						adapter = new ChatAdapter(context, li,
								userId, userIds,sex);
						
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						listView.setSelection(li.size());
						ImageAttachment msgAttachment = (ImageAttachment) textMessage.getAttachment();


					}

					@Override
					public void onFailed(int arg0) {
						Toast.makeText(ChatActivity.this, "发送失败,请稍后再试 ",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onException(Throwable arg0) {
						loginAgain();
					}
				});
	}
	/**
	 * Pulls up to iCounts messages backward from an empty anchor stamped now, replaces li with
	 * them and re-sorts; windows of 100 or more are refused with a toast.
	 */
	private static void queryHistryBenMessage(final int iCounts) {
		if (iCounts >= 100) {
			ToastMessage.show(context, "目前仅支持查询100条记录！");
			return;
		}

		IMMessage anchor = MessageBuilder.createEmptyMessage(user,
				SessionTypeEnum.P2P, System.currentTimeMillis());

		NIMClient.getService(MsgService.class)
				.pullMessageHistory(anchor, iCounts, true)
				.setCallback(new RequestCallback<List<IMMessage>>() {

					@Override
					public void onSuccess(List<IMMessage> params) {
						// An empty history triggers the server auto reply, and only once per
						// process because count is static.
						if(params.size()<=0&&count==0){
							SendAutoReply();
							count = 1;
						}
						li.clear();
						li.addAll(params);
						Tools.sortInfo(li);
						ChatAdapter adapter = new ChatAdapter(context, li, userId,
								userIds,sex);
						
						listView.setAdapter(adapter);

						adapter.notifyDataSetChanged();
						// Only the first 20-message window scrolls to the end; larger windows set
						// no selection after the adapter swap.
						if(iCounts<=20){
							listView.setSelection(params.size());
						}
					}

					@Override
					public void onFailed(int i) {
					}

					@Override
					public void onException(Throwable throwable) {
					}
				});
	}

	/**
	 * Posts this user's id and the peer's account to SendAutoReply, stores the reply in static
	 * strData and signals handlers, which reloads history on success so the reply shows up.
	 */
	private static void SendAutoReply() {//发送自动回复

	    final long lTimeCuo = System.currentTimeMillis();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userID",SP.getUserId());
		params.put("Code",  user);
		params.put("Timestamp",lTimeCuo+"");
		params.put("Nonstr",JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		new Thread() {
			public void run() {
				strData = JsonUtil.getPostData(MyApplication.IP_USER
						+ "SendAutoReply", params);
				handlers.sendEmptyMessage(LOAD_POST_DATA_SUCCESS);
			}
		}.start();
	}

	private static Handler handlers = new Handler(){
		public void handleMessage(Message msg)
		{
			
			if(msg.what == LOAD_POST_DATA_SUCCESS)
			{
				HttpUtil.dismissProgress();
				Map map= HttpUtil.getMapForJson(strData);
				// An unparsable reply leaves map null and ends handling here.
				if(map==null){
					return;
				}
				String  strMeg = map.get("Message").toString();
				if(strMeg.equals("成功")){
					queryHistryBenMessage(iCount);
				}

			}
		}
		
	};
	@Override
	public void onRefresh(final PullToRefreshLayout2 pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout2.SUCCEED, 1);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout2 pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout2.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 0);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent)// 接收到TAKE_PICTURE返回数据
	{
		super.onActivityResult(requestCode, resultCode, intent);

		String path = "";
		if (intent == null) {
			return;
		}
		// A null intent returns first; here the picked Uri is turned into a file path by
		// ImageTools.getPath and sent.
		if (requestCode == TAKE_PICTURE) { // 相册
			Uri uri = intent.getData();
			path = ImageTools.getPath(this, uri);
			sendImg(path);
		}
	}
	/**
	 * Set only for type "1" launches; the follow request and follow buttons use it in place of
	 * userId.
	 */
	private static String publisherID;
	private String publRead;
	private void initAudioRecordButton() {
		audioAnimLayout = findViewById(R.id.layoutPlayAudio);
		time = (Chronometer) findViewById(R.id.timer);
		timerTip = (TextView) findViewById(R.id.timer_tip);
		timerTipContainer = (LinearLayout) findViewById(R.id.timer_tip_container);
		// DOWN starts a recording, UP or CANCEL ends it, with isCancelled deciding whether to
		// discard it, and MOVE only updates the cancel tip. Returning false leaves the event
		// unconsumed.
		tv_yuyin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touched = true;
					initAudioRecord();
					onStartAudioRecord();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					touched = false;
					onEndAudioRecord(isCancelled(v, event));
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					touched = true;
					cancelAudioRecord(isCancelled(v, event));
				}
				return false;
			}
		});
	}

	/**
	 * AAC recording with 120 as the recorder's maximum-duration argument; onRecordReachedMaxTime
	 * handles the limit.
	 */
	private void initAudioRecord() {
		if (audioMessageHelper == null) {
			audioMessageHelper = new AudioRecorder(context,
					RecordType.AAC, 120, this);
		}
	}

	/**
	 * started turns true in onRecordStart and false in onEndAudioRecord; cancelled remembers the
	 * last cancel state shown, so the tip only changes on a real switch.
	 */
	private boolean started;
	private boolean cancelled;
	private boolean touched;// 手指是否仍按在录音按钮上

	/**
	 * Cancel when the finger leaves the view sideways or rises more than 40 px above its top;
	 * moving below it does not cancel. Example: a view at x 100, width 200, top 800 cancels for
	 * rawX 320 or rawY 750 but not for rawY 770.
	 */
	private static boolean isCancelled(View view, MotionEvent event) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		if (event.getRawX() < location[0] || event.getRawX() > location[0] + view.getWidth()
				|| event.getRawY() < location[1] - 40) {
			return true;
		}
		return false;
	}

	private void onStartAudioRecord() {
		// Keeps the screen on while recording; onEndAudioRecord clears the flag with a mask-only
		// setFlags.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioMessageHelper.startRecord();
		cancelled = false;
	}

	private void onEndAudioRecord(boolean cancel) {
		started = false;
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// completeRecord(true) discards the recording, and false lets it finish into
		// onRecordSuccess.
		audioMessageHelper.completeRecord(cancel);
		tv_yuyin.setText("按住说话哦");
		stopAudioRecordAnim();
	}

	private void cancelAudioRecord(boolean cancel) {
		// MOVE events before onRecordStart are ignored, because started is still false.
		if (!started) {
			return;// not start
		}
		if (cancelled == cancel) {
			return;// not change
		}
		cancelled = cancel;
		updateTimerTip(cancel);
	}

	private void playAudioRecordAnim() {
		audioAnimLayout.setVisibility(View.VISIBLE);
		time.setBase(SystemClock.elapsedRealtime());
		time.start();
	}

	private void stopAudioRecordAnim() {
		audioAnimLayout.setVisibility(View.GONE);
		time.stop();
		time.setBase(SystemClock.elapsedRealtime());
	}

	/**
	 * The red background marks the release-to-cancel state, and resource 0 removes it again.
	 */
	private void updateTimerTip(boolean cancel) {
		if (cancel) {
			timerTip.setText("松开手指，取消发送");
			timerTipContainer.setBackgroundResource(R.drawable.nim_cancel_record_red_bg);
		} else {
			timerTip.setText("手指上滑，取消发送");
			timerTipContainer.setBackgroundResource(0);
		}
	}

	@Override
	public void onRecordReady() {
	}

	@Override
	public void onRecordStart(File audioFile, RecordType recordType) {
		started = true;
		if (!touched) {// 准备好后，已经移除了，则不显示动画
			return;
		}
		tv_yuyin.setText("松开  结束");
		updateTimerTip(false);
		playAudioRecordAnim();
	}

	/**
	 * Sends the recording as an audio message. On success it updates the stored preview and the
	 * list, and if the peer is one of the up to five support accounts, it also posts the
	 * attachment to SendMsg.
	 */
	@Override
	public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
		final IMMessage audioMessage = MessageBuilder.createAudioMessage(
				user, sessionType, audioFile, audioLength);
		NIMClient.getService(MsgService.class).sendMessage(audioMessage, false)
				.setCallback(new RequestCallback<Void>() {

					@Override
					public void onSuccess(Void param) {
						String time1 = audioMessage.getTime() + "";
						updateContent(user, "[语音]", time1);
						li.add(audioMessage);
					
						ChatAdapter adapter = new ChatAdapter(context, li,
								userId, userIds, sex);

						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						listView.setSelection(li.size());
						AudioAttachment msgAttachment = (AudioAttachment) audioMessage.getAttachment();
						// ManageCode slots that GetKefuInfo did not fill stay null, and
						// user.equals(null) is false, so they never match.
						if(user.equals(ManageCode0)){
							SendmessageAudio(ManageCode0,msgAttachment);
						}
						else if(user.equals(ManageCode1)){
							SendmessageAudio(ManageCode1,msgAttachment);
						}else if(user.equals(ManageCode2)){
							SendmessageAudio(ManageCode2,msgAttachment);
						}else if(user.equals(ManageCode3)){
							SendmessageAudio(ManageCode3,msgAttachment);
						}else if(user.equals(ManageCode4)){
							SendmessageAudio(ManageCode4,msgAttachment);
						}
					
					}

					@Override
					public void onFailed(int code) {
						Toast.makeText(ChatActivity.this, "语音失败 " + code, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onException(Throwable exception) {
						Toast.makeText(ChatActivity.this, "语音异常 " + exception, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onRecordFail() {
		// A failure before onRecordStart set started shows no toast.
		if (started) {// 非准备失败，需要提示
			Toast.makeText(context, "录音失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRecordCancel() {
	}

	/**
	 * Stops the timer display and ends the recording with the reported maxTime.
	 */
	@Override
	public void onRecordReachedMaxTime(final int maxTime) {
		stopAudioRecordAnim();
		audioMessageHelper.handleEndRecord(true, maxTime);
	}
	/**
	 * Keeps one notification row per own ID and lower-cased peer: a new row is saved with the
	 * given content, time and a fixed "5", and an existing row has only its content and time
	 * updated.
	 */
	private void updateContent(String uid, String content, String time) {
		String userName = uid;
		if (!SqliteUtils.chekcNofi(context, SP.getUserId(),
				userName.toLowerCase())) {
			SqliteUtils.saveNotification(context, SP.getUserId(),
					userName.toLowerCase(), content, time, "5");
		} else {
			SqliteUtils.updateNotificationContentAndTime(context,
					SP.getUserId(), userName.toLowerCase(), content, time);
		}

	}
	/**
	 * Requests this user's unfinished order; handler case MY_ORDER_MESSAGE matches it against the
	 * peer and draws the order bar.
	 */
	private void getNoCompleteOrderDetails() {//获取关于我的订单信息
		new Thread() {
			public void run() {
				String strData = JsonUtil.getNoCompleteOrderDetails();
				Message message = new Message();
				message.obj = strData;
				message.what = MY_ORDER_MESSAGE;
				handler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Stores the observer in a field so onDestroy can unregister it; each notification body is
	 * read as a list, and the first item with type "1" refreshes the order and stops the scan.
	 */
	private void getNoticfation() {
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver = new Observer<CustomNotification>() {
					@Override
					public void onEvent(CustomNotification message) {
						
						List<Map<String, Object>> list = HttpUtil.getListForJson("["+message.getContent()+"]");
						for (int i = 0; i < list.size(); i++) {
							Map map = list.get(i);
							String strType = map.get("type").toString();
							if(strType.equals("")){

							}else{
								if(strType.equals("1")){
									getNoCompleteOrderDetails();
									break;
								}
							}
						}
					}
				}, true);
	}
	/**
	 * Posts a text message to SendMsg from this user's account to Code, the account from
	 * GetKefuInfo, with type "0" and Content as ext; the reply goes to static strData and
	 * mHhandler case 100.
	 */
	private   void  Sendmessage(String Content){
		 final long lTimeCuo = System.currentTimeMillis();
			
			final Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", SP.getUserId());
			params.put("accid", SP.getUserCode());
			params.put("toAccid", Code);
			// JSONObject.quote escapes the input, so the message sits in the msg field as a valid
			// JSON string.
			params.put("content", "{\"msg\":"+JSONObject.quote(et_send.getText().toString())+"}");
			params.put("type", "0");
			params.put("ext", Content);
			params.put("Timestamp", lTimeCuo+"");
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
			new Thread() {
				public void run() {
					strData = JsonUtil.getPostData(MyApplication.IP_USER
							+ "SendMsg", params);
					Log.i("zcasda", strData);
					mHhandler.sendEmptyMessage(100);
				}
			}.start();
	}
	/**
	 * Same SendMsg call for images with type "1"; content lists the attachment's name, md5, url,
	 * extension, size and dimensions.
	 */
	private   void  SendmessageImg(String Content,ImageAttachment msgAttachment){
		 final long lTimeCuo = System.currentTimeMillis();
			
			final Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", SP.getUserId());
			params.put("accid", SP.getUserCode());
			params.put("toAccid", Code);
			String strMessage ="{\"name\":\""+msgAttachment.getFileName()+"\"md5\":\""+msgAttachment.getMd5() +"\"url\":\""+
					msgAttachment.getUrl()+"\"ext\":\""+msgAttachment.getExtension()+"\"w\":\""+msgAttachment.getWidth()+
					"\"h\":\""+msgAttachment.getHeight()+"\"size\":\""+msgAttachment.getSize()+"\"}";
			params.put("content", "{\"name\":\""+msgAttachment.getFileName()+"\",\"md5\":\""+msgAttachment.getMd5() +"\",\"url\":\""+
					msgAttachment.getUrl()+"\",\"ext\":\""+msgAttachment.getExtension()+"\",\"w\":\""+msgAttachment.getWidth()+
					"\",\"h\":\""+msgAttachment.getHeight()+"\",\"size\":\""+msgAttachment.getSize()+"\"}");
			params.put("type", "1");
			params.put("ext", Content);
			params.put("Timestamp", lTimeCuo+"");
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
			new Thread() {
				public void run() {
					strData = JsonUtil.getPostData(MyApplication.IP_USER
							+ "SendMsg", params);
					Log.i("zcasda", strData);
					mHhandler.sendEmptyMessage(100);
				}
			}.start();
	}
	/**
	 * Same SendMsg call for voice with type "2"; ext is fixed to aac because the recorder records
	 * AAC.
	 */
	private   void  SendmessageAudio(String Content,AudioAttachment msgAttachment){
		 final long lTimeCuo = System.currentTimeMillis();
			
			final Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", SP.getUserId());
			params.put("accid", SP.getUserCode());
			params.put("toAccid", Code);
			params.put("content", "{\"dur\":\""+msgAttachment.getDuration()+"\",\"md5\":\""+msgAttachment.getMd5() +"\",\"url\":\""+
					msgAttachment.getUrl()+"\",\"ext\":\"aac\",\"size\":\""+msgAttachment.getSize()+"\"}");
			params.put("type", "2");
			params.put("ext", Content);
			params.put("Timestamp", lTimeCuo+"");
			params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
			new Thread() {
				public void run() {
					strData = JsonUtil.getPostData(MyApplication.IP_USER
							+ "SendMsg", params);
					Log.i("zcasda", strData);
					mHhandler.sendEmptyMessage(100);
				}
			}.start();
	}		
	/**
	 * Static slot for the Follow reply; the follow thread writes it before sending 20, and
	 * mHandler reads it after.
	 */
	private static String strDataa;
	private String Code2;
	private String Code;
	/**
	 * GETs GetShieldID signed with key, timestamp and token and posts the first reply line to
	 * mHhandler case 20, or what 10 when it is empty, which mHhandler does not handle.
	 */
	private void GetKefuInfo(){// 获取客服信息
	    final long lTimeCuo = System.currentTimeMillis();
	    new Thread() {
	      public void run() {
	        try {
	          StringBuilder params = new StringBuilder(MyApplication.IP_USER + "GetShieldID").append("?userID=").append(SP.getUserId())
	              .append("&Timestamp=").append(lTimeCuo)
	              .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
	          
	          URL url = new URL(params.toString());
	          HttpURLConnection conn = (HttpURLConnection) url
	              .openConnection();
	          BufferedReader r = new BufferedReader(
	              new InputStreamReader(conn.getInputStream(),
	                  "utf-8"));
	          String result = r.readLine();
	          Message m = new Message();
	          if(result.equals("")){
	            m.obj="shibailo";
	            m.what=10;	
	            mHhandler.sendMessage(m);
	          }else{
	            m.obj = result; // 获取到服务器请求返回的值
	            m.what = 20;
	            mHhandler.sendMessage(m);
	          }
	          r.close();

	        } catch (Exception e) {
	          e.printStackTrace();
	        }
	      }

	    }.start();
	  }
	/**
	 * Instance handler for the SendMsg replies (100) and the GetShieldID reply (20).
	 */
	private Handler mHhandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				// SendMsg replies are only logged and parsed; the result changes nothing.
				case 100:
					Log.i("777777777777777777",strData);
					HttpUtil.getMapForJson(strData);

				break;
			// Data holds ManageID and ManageCode as parallel JSON arrays next to ID and Code.
			case 20:
				String result = (String) msg.obj;
				Map mapss = HttpUtil.getMapForJson(result);
				if (mapss!= null && mapss.get("Message").toString().equals("成功")) {
		
					Map mapData = HttpUtil.getMapForJson(mapss.get("Data").toString());
				try {
					JSONArray  jsonObjects = new JSONArray(mapData.get("ManageID").toString());
					JSONArray  jsonObjects1 = new JSONArray(mapData.get("ManageCode").toString());
					ID = mapData.get("ID").toString();
					Code = mapData.get("Code").toString();
					// For 1 to 5 entries the first n slots are filled, with codes lower-cased to
					// match user. Example: three entries fill slots 0 to 2, and slots 3 and 4 stay
					// null; any other length fills none.
					if(jsonObjects.length()==1){
						ManageID0 = jsonObjects.get(0).toString();
						ManageCode0 = jsonObjects1.get(0).toString().toLowerCase();
					}else if(jsonObjects.length()==2){
						ManageID0 = jsonObjects.get(0).toString();
						ManageCode0 = jsonObjects1.get(0).toString().toLowerCase();
						ManageID1 = jsonObjects.get(1).toString();
						ManageCode1 = jsonObjects1.get(1).toString().toLowerCase();
					}else if(jsonObjects.length()==3){
						ManageID0 = jsonObjects.get(0).toString();
						ManageCode0 = jsonObjects1.get(0).toString().toLowerCase();
						ManageID1 = jsonObjects.get(1).toString();
						ManageCode1 = jsonObjects1.get(1).toString().toLowerCase();
						ManageID2 = jsonObjects.get(2).toString();
						ManageCode2 = jsonObjects1.get(2).toString().toLowerCase();
					}else if(jsonObjects.length()==4){
						ManageID0 = jsonObjects.get(0).toString();
						ManageCode0 = jsonObjects1.get(0).toString().toLowerCase();
						ManageID1 = jsonObjects.get(1).toString();
						ManageCode1 = jsonObjects1.get(1).toString().toLowerCase();
						ManageID2 = jsonObjects.get(2).toString();
						ManageCode2 = jsonObjects1.get(2).toString().toLowerCase();
						ManageID3 = jsonObjects.get(3).toString();
						ManageCode3 = jsonObjects1.get(3).toString().toLowerCase();
					}else if(jsonObjects.length()==5){
						ManageID0 = jsonObjects.get(0).toString();
						ManageCode0 = jsonObjects1.get(0).toString().toLowerCase();
						ManageID1 = jsonObjects.get(1).toString();
						ManageCode1 = jsonObjects1.get(1).toString().toLowerCase();
						ManageID2 = jsonObjects.get(2).toString();
						ManageCode2 = jsonObjects1.get(2).toString().toLowerCase();
						ManageID3 = jsonObjects.get(3).toString();
						ManageCode3 = jsonObjects1.get(3).toString().toLowerCase();
						ManageID4 = jsonObjects.get(4).toString();
						ManageCode4 = jsonObjects1.get(4).toString().toLowerCase();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				} 
				break;
			}
		}

	};
	/**
	 * Support-account slots 0 to 4, filled by mHhandler case 20; onRecordSuccess compares only the
	 * codes.
	 */
	private String ID,ManageCode0,ManageCode1,ManageCode2,ManageCode3;
	private String ManageID0,ManageID1,ManageID2,ManageID3;
	private String ManageID4,ManageCode4;
}
