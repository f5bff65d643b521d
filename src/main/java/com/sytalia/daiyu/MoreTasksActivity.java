/*
 * Shows a user's tasks as one list split into four titled sections, and lets the user act on each
 * task. Startup checks the network, wires the views, and after a short delay asks mHandler to run
 * getTask. getTask fetches the tasks on a worker thread and posts the reply back as message 31, or
 * message 10 if the reply is empty. Case 31 fills nine parallel string lists and binds them to a
 * TaskLvAdapter. A tap either opens another screen or claims a reward through AddTask. A
 * successful claim (message 37) clears those lists and fetches again.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalia.daiyu.adapter.FansAdapter;
import com.sytalia.daiyu.adapter.TaskLvAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务列表
 */
public class MoreTasksActivity extends Activity implements PullToRefreshLayout.OnRefreshListener{
	private Context context;
	/**
	 * Filled by message 11 and replaced on each such reply, not appended to.
	 */
	private List<Map<String,Object>> listAll = new ArrayList<>();
	private List<Map<String, Object>> list = new ArrayList<>();
	/**
	 * strData carries the AddTask reply from its worker thread to case 37, which reads it after
	 * the message arrives.
	 */
	private String strData,strData2;
	private ListView lv_daiyu_order;
	private FansAdapter adapter;
	private LinearLayout ll_zwsj;
	
    //适配器加载成功
    private final int LOAD_SUCCESS = 0;
	private final int SHUAXIN_NEW_DATE = 3;	// 刷新
	private final int SHUAXIN_OVER = 4;
	private final int LOAD_NEW_DATE = 5;	// 加载更多
	private final int LOAD_OVER = 6;
	/**
	 * Saved together with top when scrolling stops, and restored by setSelectionFromTop after each
	 * rebind, so a reload keeps the user's place.
	 */
	private int firstPosition;//滑动到指定位置时在屏幕中的位置
	private int top;//ListView中头部的top
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans);
		context = this;
		// When the check returns "0", the method returns before init, so no views are wired, no
		// title or back button is set, and no request is sent.
		if(MyApplication.checkNetWork(context).equals("0")){
			return;
		}
		init();
		ImageView image_left = (ImageView)findViewById(R.id.image_left);
		TextView my_title = (TextView) findViewById(R.id.my_title_text);
		my_title.setText("任务列表");
		image_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	private void init(){
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		lv_daiyu_order = (ListView)findViewById(R.id.lv_daiyu_order);
		ll_zwsj = (LinearLayout)findViewById(R.id.ll_zwsj);//暂无数据
		// The delay posts LOAD_SUCCESS to mHandler, whose handler calls getTask. getTask starts
		// its own thread, so nothing here blocks the UI.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				mHandler.sendEmptyMessage(LOAD_SUCCESS);
			}
		}, 200);
							
		lv_daiyu_order.setOnScrollListener(new AbsListView.OnScrollListener() {//添加滚动监听器
			@Override//scrollState:停止/滑动状态
			public void onScrollStateChanged(AbsListView view, int scrollState) {//滑动改变后触发
				if(scrollState == SCROLL_STATE_IDLE){ //停止滑动
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						firstPosition = lv_daiyu_order.getFirstVisiblePosition();//第一个可见（显示）的item位置
					}
					// The first child's top edge is its offset within the list, usually zero or
					// negative. An empty list has no child, so 0 is stored instead.
					View itemView = lv_daiyu_order.getChildAt(0);
					top =(itemView==null)? 0:itemView.getTop();//获得顶部坐标
				}
			}
			@Override//view(当前容器):正在滑动的ListView当前容器的实例对象,
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}//滑动中触发
		});	
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. The worker threads in getTask and AddTask hand their results over through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_SUCCESS:
				getTask();
				break;
				// Parses the reply from msg.obj as a JSON object. When its Message is "成功", it
				// reads the paged object in Data and shows its ObjectList with a FansAdapter.
				case 11://获取返回的粉丝对象
					HttpUtil.dismissProgress();
					String ddData=(String)msg.obj;
					Map<String, Object> mapddData = HttpUtil.getMapForJson(ddData);
					if(mapddData==null){
						break;
					}
					if(mapddData.get("Message").toString().equals("成功")){
						Map<String, Object> listData = HttpUtil.getMapForJson(mapddData.get("Data").toString());
						if(listData!=null){
							TotalPages = listData.get("TotalPages").toString();
							String totalCount = listData.get("TotalCount").toString();
							Log.i("czxz", listData.toString());
							listAll = HttpUtil.getListForJson(listData.get("ObjectList").toString());
							// An empty or missing ObjectList still gets an adapter, so the list
							// clears, and the no-data view is shown.
							if(listAll==null||listAll.size()<=0){
								adapter = new FansAdapter(context, listAll);
								adapter.notifyDataSetChanged();
								lv_daiyu_order.setAdapter(adapter);
								ll_zwsj.setVisibility(View.VISIBLE);
								
							}else if(!listAll.isEmpty()){
								adapter = new FansAdapter(context, listAll);
								adapter.notifyDataSetChanged();
								lv_daiyu_order.setAdapter(adapter);
								lv_daiyu_order.setSelectionFromTop(firstPosition, top);//滑动到指定位置（指定item的位置，高度）
								adapter.setOnItemDeleteClickListener(new FansAdapter.onItemDeleteListener() {
									@Override
									public void onDeleteClick(String sum) {
										
									}
								});
							}
						}
					}else{//返回的不是成功
						ToastMessage.show(context, mapddData.get("Message").toString());
					}
					break;
				// Sent by getTask when the first response line is empty.
				case 10:
					HttpUtil.dismissProgress();
					ToastMessage.show(context, "数据加载失败，请稍后再试！");
					break;
				// Each of the nine lists first gets a header entry holding the section name, then
				// one entry per task of that TaskType, in order 0, 1, 2, 3. For example, two
				// type-0 tasks and one type-3 task give seven rows: header, task, task, header,
				// header, header, task. Tasks with any other TaskType are dropped. The lists are
				// only appended to here, so they must be cleared before a new fetch, as case 37
				// does.
				case 31:
					String ddDat=(String)msg.obj;
					Map<String, Object> mapddDat = HttpUtil.getMapForJson(ddDat);
					if(mapddDat==null){
						break;
					}
					if(mapddDat.get("Message").toString().equals("成功")){
						listAlls = HttpUtil.getListForJson(mapddDat.get("Data").toString());
							listTaskContent.add("日常任务");listID.add("日常任务");
							listImg.add("日常任务");listRewardType.add("日常任务");
							listRewardNumber.add("日常任务");listTaskNumber.add("日常任务");
							listIsComplete.add("日常任务");listIsReceive.add("日常任务");listurl.add("日常任务");
							for (int i = 0; i < listAlls.size(); i++) {//TaskType(0为日常任务，1为新手任务，2为成就任务，3为每周任务)
								if(listAlls.get(i).get("TaskType").toString().equals("0")){
									listID.add(listAlls.get(i).get("ID").toString());
									listImg.add(listAlls.get(i).get("Img").toString());
									listRewardType.add(listAlls.get(i).get("RewardType").toString());
									listRewardNumber.add(listAlls.get(i).get("RewardNumber").toString());
									listTaskContent.add(listAlls.get(i).get("Title").toString());
									listTaskNumber.add(listAlls.get(i).get("TaskNumber").toString());
									listIsComplete.add(listAlls.get(i).get("IsComplete").toString());
									listIsReceive.add(listAlls.get(i).get("IsReceive").toString());
									listurl.add(listAlls.get(i).get("AndroidUrl").toString());
								}
							}
							listTaskContent.add("新手任务");listID.add("新手任务");
							listImg.add("新手任务");listRewardType.add("新手任务");
							listRewardNumber.add("新手任务");listTaskNumber.add("新手任务");
							listIsComplete.add("新手任务");listIsReceive.add("新手任务");listurl.add("新手任务");
							for (int i = 0; i < listAlls.size(); i++) {//TaskType(0为日常任务，1为新手任务，2为成就任务，3为每周任务)
								if(listAlls.get(i).get("TaskType").toString().equals("1")){
									listID.add(listAlls.get(i).get("ID").toString());
									listImg.add(listAlls.get(i).get("Img").toString());
									listRewardType.add(listAlls.get(i).get("RewardType").toString());
									listRewardNumber.add(listAlls.get(i).get("RewardNumber").toString());
									listTaskContent.add(listAlls.get(i).get("Title").toString());
									listTaskNumber.add(listAlls.get(i).get("TaskNumber").toString());
									listIsComplete.add(listAlls.get(i).get("IsComplete").toString());
									listIsReceive.add(listAlls.get(i).get("IsReceive").toString());
									listurl.add(listAlls.get(i).get("AndroidUrl").toString());
								}
							}
							
							listTaskContent.add("成就任务");listID.add("成就任务");
							listImg.add("成就任务");listRewardType.add("成就任务");
							listRewardNumber.add("成就任务");listTaskNumber.add("成就任务");
							listIsComplete.add("成就任务");listIsReceive.add("成就任务");listurl.add("成就任务");
							for (int i = 0; i < listAlls.size(); i++) {//TaskType(0为日常任务，1为新手任务，2为成就任务，3为每周任务)
								if(listAlls.get(i).get("TaskType").toString().equals("2")){
									listID.add(listAlls.get(i).get("ID").toString());
									listImg.add(listAlls.get(i).get("Img").toString());
									listRewardType.add(listAlls.get(i).get("RewardType").toString());
									listRewardNumber.add(listAlls.get(i).get("RewardNumber").toString());
									listTaskContent.add(listAlls.get(i).get("Title").toString());
									listTaskNumber.add(listAlls.get(i).get("TaskNumber").toString());
									listIsComplete.add(listAlls.get(i).get("IsComplete").toString());
									listIsReceive.add(listAlls.get(i).get("IsReceive").toString());
									listurl.add(listAlls.get(i).get("AndroidUrl").toString());
								}
							}
							listTaskContent.add("每周任务");listID.add("每周任务");
							listImg.add("每周任务");listRewardType.add("每周任务");
							listRewardNumber.add("每周任务");listTaskNumber.add("每周任务");
							listIsComplete.add("每周任务");listIsReceive.add("每周任务");listurl.add("每周任务");
							for (int i = 0; i < listAlls.size(); i++) {//TaskType(0为日常任务，1为新手任务，2为成就任务，3为每周任务)
								if(listAlls.get(i).get("TaskType").toString().equals("3")){
									listID.add(listAlls.get(i).get("ID").toString());
									listImg.add(listAlls.get(i).get("Img").toString());
									listRewardType.add(listAlls.get(i).get("RewardType").toString());
									listRewardNumber.add(listAlls.get(i).get("RewardNumber").toString());
									listTaskContent.add(listAlls.get(i).get("Title").toString());
									listTaskNumber.add(listAlls.get(i).get("TaskNumber").toString());
									listIsComplete.add(listAlls.get(i).get("IsComplete").toString());
									listIsReceive.add(listAlls.get(i).get("IsReceive").toString());
									listurl.add(listAlls.get(i).get("AndroidUrl").toString());
								}
							}
							Log.i("vsada", listTaskContent.toString());
							// This local adapter shadows the field, so the field adapter keeps
							// whatever case 11 last set.
							TaskLvAdapter adapter = new TaskLvAdapter(context, listAlls, listID, listImg, listRewardType, listRewardNumber, listTaskContent, listTaskNumber, listIsComplete, TaskType, listIsReceive,listurl);
							lv_daiyu_order.setAdapter(adapter);
							lv_daiyu_order.setSelectionFromTop(firstPosition, top);//滑动到指定位置（指定item的位置，高度）
							adapter.setOnItemDeleteClickListener1(new TaskLvAdapter.onItemDeleteListenerTask() {
								@Override
								public void onDeleteClick(View view,String ID, String IsComplete,String IsReceive,String className) {
									// The flags are compared as strings. Only the exact text
									// "false" counts as not complete or not received, so any other
									// value falls through to the next state.
									int state = 0;
									if(IsComplete.equals("false")){
										//有未完成的任务
										state = 0;
									}else{
										if(IsReceive.equals("false")){
											//有未领取的奖励
											state = 1;
										}else{
											//全部完成领取
											state = 2;
										}
									}
									if(state==1){
										AddTask(ID);
									}else if(state==2){
										Toast.makeText(context, "该任务已完成", 0).show();
									}else if(state==0){
										// className must be a fully qualified class name for
										// Class.forName to resolve it. After the new screen
										// starts, this activity finishes.
										Intent intent= new Intent();
										Class c = null;
										try {
											// If the class name does not resolve, the tap is
											// ignored and no screen is opened.
											c = Class.forName(className);
										}
										catch (ClassNotFoundException e) {
											e.printStackTrace();
											return;
										}
										intent.setClass(context, c);
										startActivity(intent);
										finish();
									}
								}
								});
						}
					break;
				// The reply is read from strData, which the AddTask thread wrote before posting
				// this message. On success, all nine lists are emptied so that the case 31
				// triggered by getTask rebuilds them from scratch instead of adding duplicate
				// rows.
				case 37:
					Map<String, Object> mapData0 = HttpUtil.getMapForJson(strData);
					if(mapData0!=null){
						if(mapData0.get("Message").toString().equals("成功")){
							Toast.makeText(context, "领取奖励成功", 0).show();
							listIsComplete.clear();
							listTaskNumber.clear();
							listRewardNumber.clear();
							listRewardType.clear();
							listImg.clear();
							listTaskContent.clear();
							listIsReceive.clear();
							listID.clear();
							listurl.clear();
							getTask();
						}else{//返回的不是成功
							Toast.makeText(context, mapData0.get("Message").toString(), 0).show();
						}
					}
					break;
			}
		};
	};
	/**
	 * Puts the paging fields back to their starting values.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageIndex = 1;
		pageSize = 10;
		page = 9;
		
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
	}
	/**
	 * Set from the TotalPages field of a message 11 reply and kept as text.
	 */
	private String TotalPages= "0";
	private int pageIndex = 1, pageSize = 10,page = 9;
	/**
	 * The nine lists with names starting "list", from listID to listurl, run in parallel. Index i
	 * in each one describes the same row, and a header row holds the section name in every one of
	 * them.
	 */
	private List<String> listID = new ArrayList<String>();
	private List<String> listImg = new ArrayList<String>();
	private List<String> listRewardType = new ArrayList<String>();
	private List<String> listRewardNumber = new ArrayList<String>();
	private List<String> listTaskContent = new ArrayList<String>();
	private List<String> listTaskNumber = new ArrayList<String>();
	private List<String> listIsComplete = new ArrayList<String>();
	private List<String> TaskType = new ArrayList<String>();
	private List<String> listIsReceive = new ArrayList<String>();
	private List<String> listurl = new ArrayList<String>();
	private List<Map<String, Object>> listAlls,listAllex;
	/** ID为Task实体类ID，Nonstr为MD5(api密钥+Timestamp+Token) */
	private void AddTask(String ID){
		// One timestamp goes into both the Timestamp parameter and the Nonstr hash, so the two
		// always match.
		final long lTimeCuo = System.currentTimeMillis();

		Map<String, String> param = new HashMap<String, String>();
		param.put("userID", SP.getUserId());
		param.put("TaskID", ID);
		param.put("Timestamp", lTimeCuo + "");
		param.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
		// The POST runs off the main thread, because Android does not allow network calls on the
		// UI thread. The reply goes through the strData field, and message 37 is sent only after
		// that field is written.
		new Thread() {
			@Override
			public void run() {
				strData = JsonUtil.getPostData(MyApplication.IP
						+ "/Other/AddTask",
						param);

				mHandler.sendEmptyMessage(37);
			}
		}.start();
	}
	/**
	 * Signs the GET request the same way AddTask does, with userID, Timestamp and an MD5 Nonstr
	 * built from the key, the timestamp and the token.
	 */
	private void getTask(){
		long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder builder = new StringBuilder(MyApplication.IP+ "/Other/GetTask");
					builder.append("?userID=").append(SP.getUserId())
						.append("&Timestamp=").append(lTimeCuo)
						.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
					
					URL url = new URL(builder.toString());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();

					BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

					// Only the first line is read, so the whole JSON reply must arrive on one
					// line.
					String response = br.readLine();
					Message receipt = new Message();
					// The placeholder obj is not read by case 10, which shows a fixed failure
					// toast.
					if(response.equals("")){//服务器异常无数据
						receipt.obj = "shibailo";
						receipt.what = 10;
						mHandler.sendMessage(receipt);
					}else{
						receipt.obj = response;
						receipt.what = 31;
						mHandler.sendMessage(receipt);
					}
					br.close();
		        } catch (Exception e) {
            e.printStackTrace();
        }
			}
		}.start();
	}
}
