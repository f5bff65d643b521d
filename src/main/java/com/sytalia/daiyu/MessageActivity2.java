/*
 * Shows the signed-in user's stored notifications and chats as one list, with the five named
 * notice categories placed ahead of the other conversations, and opens the matching screen when a
 * row is tapped. The main handler's LOAD_DATA and GET_NEWS_DATA cases both rebuild the working
 * lists from the local database and set a new adapter on the list view. LOAD_DATA also starts a
 * background request whose reply sets the shared static Code handed to each adapter. Incoming IM
 * messages are saved and counted, then trigger GET_NEWS_DATA, and custom notifications trigger
 * LOAD_DATA. Per-user lookups run on their own threads and post GET_PERSON_DATA back, which fills
 * the userIds map read when a chat row is opened.
 */
package com.sytalia.daiyu;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sytalia.daiyu.adapter.ChatMessageAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.Dao;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.message.activity.GrabOrderCenterActivity;
import com.sytalia.daiyu.message.activity.XitongMessageActivity;
import com.sytalia.daiyu.model.ModelIMMessage;
import com.sytalia.daiyu.model.NotificationModel;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.my.activity.MyUserRecommendationActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.tool.Typefaces;
import com.sytalia.daiyu.ui.MyPullToRefreshLayout;
import com.sytalia.daiyu.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageActivity2 extends Activity implements MyPullToRefreshLayout.OnRefreshListener {
	
    /**
     * Static so the static getNotifactionMessage can reach it; it holds the view of the most
     * recently created instance.
     */
    private static 	ListView		lv_room;
    private static 	Context			context;
    private LinearLayout ll_zwsj;
    private String strUserId;
    /**
     * Keyed by the lowercased account code, valued by the user ID from a GET_PERSON_DATA reply.
     */
    private Map<String, String> userIds = new HashMap<String, String>();
    /**
     * Set by mHhandler case 20 from the GetShieldID reply; an adapter built before that reply
     * arrives gets the earlier value, null at first.
     */
    private static String Code;
    private List<Map<String, Object>> lists;
    /**
     * Message codes for the handler field below.
     */
    private final int LOAD_DATA   = 0;
    private final int GET_PERSON_DATA = 1;
    private final int GET_NEWS_DATA = 2;
    
    Dao notificationDao;
    ArrayList<NotificationModel> uList;
    /**
     * list holds the raw query rows, listss the rows with a null or unlisted title, listsss the
     * notice rows followed by listss, and listssss the final display order that backs the adapter
     * and the click positions.
     */
    List<NotificationModel> list = new ArrayList<NotificationModel>();
    List<NotificationModel> listss = new ArrayList<NotificationModel>();
    List<NotificationModel> listsss = new ArrayList<NotificationModel>();
    List<NotificationModel> listssss = new ArrayList<NotificationModel>();
    List<String> accounts = new ArrayList<String>();
    Timer timer;
    ModelIMMessage moImm = new ModelIMMessage();
    NotificationModel sd = new NotificationModel();
    
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message2);
		
		
		TextView msg_title = (TextView) findViewById(R.id.menu_title_text);
		msg_title.setTypeface(Typefaces.get(this,"textStyle.ttf"));
		msg_title.setText("消息");
		// Set before init and the Dao because both use it.
		context = this;
		init();
		notificationDao = new Dao(context);
		// Registered with true here and removed with false in onDestroy.
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
		getNoticfation();
	}
    
	private void init(){
	 	MyPullToRefreshLayout ptrl = ((MyPullToRefreshLayout) findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);
 		lv_room = (ListView) findViewById(R.id.lv_room);
 		ll_zwsj     = (LinearLayout)findViewById(R.id.ll_zwsj);
 	    lv_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position,
 					long id) {
 				// Positions index listssss, which is the same list the current adapter was built
 				// over; a flag that is not a number throws NumberFormatException, and flags with
 				// no case, such as 4, do nothing.
 				String type = listssss.get(position).getFlag();
 				switch (Integer.parseInt(type)) {
				// Flags 0 to 2 open the same screen, told apart only by the flag extra.
				case 0:					
					SqliteUtils.updateNotificationReadCount(context, SP.getUserId(), type, "null");			
					Intent in = new Intent(MessageActivity2.this, XitongMessageActivity.class);
					in.putExtra("flag", "0");
					startActivity(in);
					break;
				case 1:
 					SqliteUtils.updateNotificationReadCount(context, SP.getUserId(), type, "null");
					Intent in1 = new Intent(MessageActivity2.this, XitongMessageActivity.class);
					in1.putExtra("flag", "1");
					startActivity(in1);
					break;
				case 2:
					SqliteUtils.updateNotificationReadCount(context, SP.getUserId(), type, "null");
					Intent  in2 = new Intent(MessageActivity2.this,XitongMessageActivity.class);
					in2.putExtra("flag", "2");
					startActivity(in2);
					break;
				case 3:
					// When the check returns "0" the tap is dropped and the unread count is left
					// as it was.
					if(MyApplication.checkNetWork(context).equals("0")){
						return;
					}else{
						SqliteUtils.updateNotificationReadCount(context, SP.getUserId(), type, "null");
						Intent in3 = new Intent(MessageActivity2.this, GrabOrderCenterActivity.class);
						startActivity(in3);
					}
					break;
				case 5:
					if(MyApplication.checkNetWork(context).equals("0")){
						return;
					}else{
						// For chat rows the read count is keyed by the conversation's title ID
						// rather than by the flag.
						SqliteUtils.updateNotificationReadCount(context, SP.getUserId(), listssss.get(position).getTitleId(),
								"null");
						Intent in6 = new Intent(MessageActivity2.this, ChatActivity.class);
						// The user id comes from this conversation's GET_PERSON_DATA reply; it
						// is null until that reply arrives.
						in6.putExtra("userId", userIds.get(listssss.get(position).getTitleId().toLowerCase()));
						in6.putExtra("userIds", listssss.get(position).getUserId());
						in6.putExtra("userName", listssss.get(position).getTitleName());
						in6.putExtra("headImg",	listssss.get(position).getHeadImg());
						in6.putExtra("contactId", listssss.get(position).getTitleId());
						in6.putExtra("type", "0");
						startActivity(in6);
					}
					break;
				case 6:
					if(MyApplication.checkNetWork(context).equals("0")){
						return;
					}else{
						SqliteUtils.updateNotificationReadCount(context, SP.getUserId(), "5", "null");
						Intent in7 = new Intent(MessageActivity2.this, MyUserRecommendationActivity.class);
						startActivity(in7);
					}
					break;
				}
 			}
 	    });
 	    lv_room.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
 			@SuppressLint("NewApi") @Override
 			public boolean onItemLongClick(AdapterView<?> parent,
 					View view, final int position, long id) {
 				String type = listssss.get(position).getFlag();
 				// Only chat rows (flag "5") offer deletion; for other rows false leaves the long
 				// press unconsumed.
 				if(type.equals("5")){
	 				// The row is kept now, since a message arriving while the dialog is open
	 				// rebuilds listssss.
	 				final NotificationModel row = listssss.get(position);
	 				final Dialog dialog = new Dialog(context, R.style.Dialog);
	 				dialog.setContentView(R.layout.act_dialog);
	 				TextView submit = (TextView) dialog.findViewById(R.id.dialog_login_out_submit);
	 				TextView cacle = (TextView) dialog.findViewById(R.id.dialog_login_out_cacnl2);	
	 				submit.setOnClickListener(new View.OnClickListener() {
	 					@Override
	 					public void onClick(View v) {
	 						Dao dd = new Dao(context);
	 						// Deletes by the row's database id, then LOAD_DATA rebuilds the list
	 						// without it.
	 						dd.delete(row.getId()+"");
	 						dialog.dismiss();
	 						ToastMessage.show(context, "删除成功");
	 						handler.sendEmptyMessage(LOAD_DATA);
	 					}
	 				});
	 				cacle.setOnClickListener(new View.OnClickListener() {
	 					@Override
	 					public void onClick(View v) {
	 						dialog.dismiss();
	 					}
	 				});		
	 				// Not cancelable, so only the two buttons close the dialog.
	 				dialog.setCancelable(false);
	 				dialog.show();
	 				return true;
 				}
 				return false;
 			}			
 		});
	 }
	
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(context);
	}
	
	/**
	 * Builds an adapter over every stored row in database order, without the grouping the handler
	 * applies; it relies on an instance having set the static context and list view.
	 */
	public static void getNotifactionMessage(){
		Dao notificationDao =new Dao(context);
		ArrayList<NotificationModel> uList = notificationDao.dbQueryAll(SP.getUserId());
		ChatMessageAdapter adapters = new ChatMessageAdapter(context,uList,Code);
		lv_room.setAdapter(adapters);
		adapters.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(context);
		 // Loads at once, then one second later reloads through GET_NEWS_DATA and refreshes the
		 // badge count via MainActivity; the Handler is made on the main thread, so both run
		 // there.
		 handler.sendEmptyMessage(LOAD_DATA);
		 Handler h = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				handler.sendEmptyMessage(GET_NEWS_DATA);
				MainActivity.messageReadCount(context);
			};
		};
		h.sendEmptyMessageDelayed(0, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both observers, matching the registrations in onCreate and getNoticfation.
		NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
	}
	
	/**
	 * Confirming closes this activity and then opens the order list.
	 */
	private void showOrderDialog() {
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setContentView(R.layout.dialog_order_layout);
		TextView tv_submit = (TextView)dialog.findViewById(R.id.dialog_order_layout_submit);
		tv_submit.setText("确定");
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MessageActivity2.this.finish();
				Intent intent =new Intent(context,MyOrderActivity.class);
				startActivity(intent);
			}
		});

		dialog.show();
	}
	
	/**
	 * The same timestamp goes into Timestamp and into the MD5 of key + timestamp + token that is
	 * sent as Nonstr.
	 */
	private void GetOrderEvaluate(){
		final long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			public void run() {
				try {
					StringBuilder builder = new StringBuilder(
							MyApplication.IP_USER+"GetShieldID").append(
							"?userID=").append(SP.getUserId()).append("&Timestamp=")
							.append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));			
					URL dataUrl = new URL(builder.toString()); 
					HttpURLConnection conn = (HttpURLConnection)dataUrl.openConnection();
					 BufferedReader brs = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
					
					 // Only the first line of the reply is read; an empty line is posted as what
					 // 10 and anything else as what 20.
					 String res = brs.readLine();
					 Message msg = new Message();
					 if(res.equals("")){
						 msg.obj = "shibailo";
						 msg.what = 10;
						 mHhandler.sendMessage(msg);
					 }else{	 
						 msg.obj = res;
						 msg.what = 20;
						 mHhandler.sendMessage(msg);
					 }
						brs.close();		 	
				 } catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();		
	}
	
	//异步消息处理
	private Handler mHhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			// Only what 20 is handled; what 10 is ignored.
			switch (msg.what) {
			case 20:
				String res = (String) msg.obj;
				Map<String, Object> outMap = HttpUtil.getMapForJson(res);
				
				if(outMap != null){
					// The reply must carry a Message key; only "成功" goes on to read Data.
					String message = outMap.get("Message").toString();
					if(message.equals("成功")){
						Map<String , Object> dataMap = HttpUtil.getMapForJson(outMap.get("Data").toString());
						try {
							// Code is read only after both arrays parse; if ManageID or ManageCode
							// is not a JSON array the JSONException skips the assignment and Code
							// stays unchanged.
							JSONArray arry = new JSONArray(dataMap.get("ManageID").toString());
							JSONArray arr2 = new JSONArray(dataMap.get("ManageCode").toString());
							String strId = dataMap.get("ID").toString();
							Code = dataMap.get("Code").toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		};
	};
	
	
	//查询数据库
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// Each reload also refetches Code in the background; the adapter below uses whatever
			// Code holds at this moment.
			case LOAD_DATA: {
				GetOrderEvaluate();
				Dao notificationDao =new Dao(context);
				list = notificationDao.dbQueryAll(SP.getUserId());
				listss.clear();
				listsss.clear();
				listssss.clear();
				// Example: rows A (title "Tom"), B ("系统消息") and C (null) give listsss = [B] and
				// listss = [A, C], so listssss ends as [B, A, C].
				if (list != null && list.size() > 0) {	
					for(int i = 0 ;i<list.size();i++){					
						if(list.get(i).getTitleName() == null){
							listss.add(list.get(i));				
						}else if(list.get(i).getTitleName().equals("活动通知")){
							listsss.add(list.get(i));
						}
						else if(list.get(i).getTitleName().equals("订单通知")){
							listsss.add(list.get(i));		
						}
						else if(list.get(i).getTitleName().equals("系统消息")){
							listsss.add(list.get(i));						
						}
						else if(list.get(i).getTitleName().equals("订单推送")){
							listsss.add(list.get(i));						
						}
						else if(list.get(i).getTitleName().equals("新用户推荐")){
							listsss.add(list.get(i));						
						}
						else{
							listss.add(list.get(i));
						}
					}
					listsss.addAll(listss);
					listssss.addAll(listsss);
					// A fresh adapter is set each time, so the click positions always match
					// listssss.
					ChatMessageAdapter adapter = new ChatMessageAdapter(context,listssss,Code);
					lv_room.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					for(int s = 0; s<listssss.size(); s++){
						// Only title IDs containing "usr" or "dy" get a lookup, and each lookup
						// starts its own thread.
						if(listssss.get(s).getTitleId().contains("usr") || listssss.get(s).getTitleId().contains("dy")){
							queryGetUserCode(listssss.get(s).getTitleId());
						}
					}
					ll_zwsj.setVisibility(View.GONE);
				}else{
					// The empty-state view is shown when the user has no stored rows.
					ll_zwsj.setVisibility(View.VISIBLE);
				}
				break;	
			}
				
			case GET_PERSON_DATA: {
				Map<String, Object> data = (Map<String, Object>) msg.obj;
				// The lookup posts null when its reply did not parse, so nothing is updated.
				if(data == null){
					return;
				}
				String message=data.get("Message").toString();
				if(message.equals("成功")){
					// Wrapped in brackets so a single Data object parses as a one-element list.
					String datas = "["+data.get("Data").toString()+"]";
					lists = HttpUtil.getListForJson(datas);
					// Tests the database rows from the last reload, not the parsed lookup list.
					if(!list.isEmpty()){
						for(Map<String, Object> imMessage : lists){
							Iterator it = imMessage.keySet().iterator();
							// Only checks that the map has a key; ID, UserName, HeadImg and Code
							// are then all read, and a missing one throws NullPointerException.
							if(it.hasNext()){
								String strKey = (String) it.next();
								strUserId = imMessage.get("ID").toString();
								String strUserAccid = imMessage.get("UserName").toString();
								String strHeadImage = imMessage.get("HeadImg").toString();
								String	account = imMessage.get("Code").toString();
								// Lowercased so it matches the lowercased title ID looked up when
								// a chat row is tapped.
								userIds.put(account.toLowerCase(), strUserId);
								SqliteUtils.updateNotificationHeadName(context,SP.getUserId(),
										account,strHeadImage,strUserAccid);
							}
						}
					}
				}
				break;
			}
				
			// Same grouping as LOAD_DATA, but names and avatars come from the IM SDK's cached user
			// info instead of per-user network lookups, and Code is not refetched.
			case GET_NEWS_DATA: {
				Dao notificationDao1 =new Dao(context);
		 		list = notificationDao1.dbQueryAll(SP.getUserId());
		 		listss.clear();
		 		listsss.clear();
		 		listssss.clear();
		 		if (list != null && list.size() > 0) {
					for(int i = 0 ;i<list.size();i++){					
						if(list.get(i).getTitleName() == null){
							listss.add(list.get(i));				
						}else if(list.get(i).getTitleName().equals("活动通知")){
							listsss.add(list.get(i));
						}
						else if(list.get(i).getTitleName().equals("订单通知")){
							listsss.add(list.get(i));
							
						}
						else if(list.get(i).getTitleName().equals("系统消息")){
							listsss.add(list.get(i));
							
						}
						else if(list.get(i).getTitleName().equals("订单推送")){
							listsss.add(list.get(i));							
						}
						else if(list.get(i).getTitleName().equals("新用户推荐")){
							listsss.add(list.get(i));						
						}
						else{
							listss.add(list.get(i));
						}
					}
					listsss.addAll(listss);
					listssss.addAll(listsss);
					ChatMessageAdapter adapter = new ChatMessageAdapter(context,listssss,Code);
					lv_room.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					for(int s = 0; s<listssss.size(); s++){
						if(listssss.get(s).getTitleId().contains("usr") || listssss.get(s).getTitleId().contains("dy")){
							accounts.add(listssss.get(s).getTitleId());
							// getAccountsMessage works over every user the SDK returns, not only
							// the accounts passed in, and runs once for each matching row.
							getAccountsMessage(accounts);
						}
					}
					ll_zwsj.setVisibility(View.GONE);
				}else{
					ll_zwsj.setVisibility(View.VISIBLE);
				}
				break;	
			}
			}
		};
	};
	
	/**
	 * Back exits through MyApplication.exit and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	    	MyApplication.exit(context);
	        return true;  
	    }
	    return super.onKeyDown(keyCode, event);  
	}

	@Override
	public void onRefresh(final MyPullToRefreshLayout pullToRefreshLayout) {
		// One second after the pull, the refresh indicator is ended with SUCCEED, the list is
		// reloaded and the badge count refreshed.
		Handler h = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				pullToRefreshLayout.refreshFinish(MyPullToRefreshLayout.SUCCEED);
				handler.sendEmptyMessage(GET_NEWS_DATA);
				MainActivity.messageReadCount(context);
			};
		};
		h.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(final MyPullToRefreshLayout pullToRefreshLayout) {
		// There is nothing more to load; the indicator is finished on the next pass of the message
		// loop.
		Handler h = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				pullToRefreshLayout.loadmoreFinish(MyPullToRefreshLayout.SUCCEED);
			};
		};
		h.sendEmptyMessageDelayed(0, 0);
	}
	
	/**
	 * 接受消息
	 */
	Observer<List<IMMessage>> incomingMessageObserver = 
			new Observer<List<IMMessage>>(){
		@Override
		public void onEvent(List<IMMessage> messages) {
			// Each message starts a user lookup for its lowercased session ID, and image or audio
			// messages are stored as a text label instead of their content.
			for(IMMessage message : messages){
				String titleId = message.getSessionId().toLowerCase();
				queryGetUserCode(titleId);
				// Message time in milliseconds, stored as a string.
				String createTime = message.getTime()+"";
				String content = message.getContent();
				if(message.getMsgType() == MsgTypeEnum.image){
					content = "[图片]";
				}else if(message.getMsgType() == MsgTypeEnum.audio){
					content = "[语音]";
				}
				// Only session IDs that Tools.strIsEnglish rejects are saved and counted.
				if(!Tools.strIsEnglish(titleId)){//只保存非纯英文会话ID的消息
					//存入数据库
					Utils.getMessageForSave(context, titleId,content,createTime,"5");
					//更新未读数
					Utils.updateNotificationReadCount(context, titleId);
				}
				// Posted once per message, so a batch of n messages queues n reloads.
				handler.sendEmptyMessage(GET_NEWS_DATA);
			}
	    }
	};
	
	
	/**
	 * 根据账号查询用户信息
	 */
	 private void queryGetUserCode(final String strCode){
		 new Thread(){
			 public void run() {
				 String strData = JsonUtil.getUserInfoForUsercode(strCode);
				 Map<String, Object> map = HttpUtil.getMapForJson(strData);
				 Message msg =new Message();
				 msg.obj = map;
				 msg.what = GET_PERSON_DATA;
				 handler.sendMessage(msg);
			 };
		 }.start();
	 }

	private void getAccountsMessage(List<String> accounts){
		// Reads user info already cached by the IM SDK; no network call is made here.
		List<NimUserInfo> list = NIMClient.getService(UserService.class).getAllUserInfo();
		
		if(list != null && !list.equals("")){
			for(NimUserInfo user : list){
				String accountss = user.getAccount();
				String userName = user.getName(); 
				// The string "null" is stored when the user has no avatar.
				String headImg = "null";
				if(user.getAvatar() != null){
					headImg = user.getAvatar();
				}
				//更新数据库中的用户名和头像
				SqliteUtils.updateNotificationHeadName(context,SP.getUserId(),
					accountss,headImg,userName);
				
				//本地没有头像图片时下载
				if(user.getAvatar() != null){
					Bitmap bitmap = null;
					// An avatar containing "/" is looked for under the IP_IMAGE_URLs prefix, and a
					// bare file name under downImg on the SD card path.
					if(headImg.contains("/")){
						bitmap = BitmapFactory.decodeFile(MyApplication.IP_IMAGE_URLs+user.getAvatar());		
					}else{
						bitmap = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL+"/downImg/"+user.getAvatar());
					}
					// BitmapFactory.decodeFile returns null when the file is absent or cannot be
					// decoded, which triggers the download.
					if(bitmap == null){
						JsonUtil.downHeadImage(user.getAvatar());	
					}
				}
			}
		}
	}
	
	Observer<CustomNotification> notificationObserver;

	/**
	 * The observer is kept in a field so onDestroy can unregister the same instance; every custom
	 * notification queues a LOAD_DATA reload.
	 */
	private void getNoticfation(){
		NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(
				notificationObserver = new Observer<CustomNotification>() {
					@Override
					public void onEvent(CustomNotification message) {
			    		handler.sendEmptyMessage(LOAD_DATA);
					}
				}, true);
	}
}
