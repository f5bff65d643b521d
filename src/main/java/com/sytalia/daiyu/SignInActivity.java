/*
 * Runs the sign-in rewards screen. On creation it posts a daily sign-in, then loads the task list,
 * the gift list and the current fish-meal guess, each on its own background thread. Each network
 * thread that completes passes its reply to the single mHhandler under a message code: 30 sign-in
 * days, 31 tasks, 32 gifts, 33 gift result, 34 guess, 36 guess entry, 37 task reward, 38 score and
 * 99 sign-in result. The handler parses the JSON and fills the views on the main thread. GET
 * readers put the reply in msg.obj, while POST writers store it in a strData field and send an
 * empty message. A finished write triggers follow-up reads that refresh the score and the section
 * it changed.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalia.daiyu.adapter.ExchangeLvAdapter;
import com.sytalia.daiyu.adapter.SignInAdapter;
import com.sytalia.daiyu.adapter.TaskLvAdapter2;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.Utility;
import com.sytalia.daiyu.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到福利
 */
public class SignInActivity extends Activity{
	/**
	 * Grid of sign-in days; its adapter is built only in case 30, after the sign-in post has been
	 * answered.
	 */
	private GridView sign_gv;
	private ListView task_lv,exchange_lv;
	/**
	 * Confirmation popup most recently opened by showOrderDialog or showOrderDialog2; cases 33 and
	 * 36 dismiss whichever instance is stored here when the server reply arrives.
	 */
	private BasePopupWindow popupWindow;
	private Context context;
	private RelativeLayout rl_ex,rl_task,rl_detail,rl_sigin,rl_ba,rl_detail2;
	private LinearLayout linearLayout,ll_signin,ll_signin2;
	private TextView qd_tv,yy_tv,jcyf_tv,textView,textView1,titles,lefttv,righttv,item1,item2,hd_tv,tv_gf,time_tv,title_tv,tv_renwu;
	private CheckBox checkBox,checkBox2;
	private ImageView leftiv,rightiv;
	private CircleImageView ivCircleImageView;
	private List<Map<String, Object>> listAlls;
	private List<Map<String, Object>> listAllex;//兑换物品列表
	/**
	 * listAlls1 collects tasks whose TaskType is "1", listAlls2 those with "0", and listAlls3 both
	 * lists in that order; case 31 checks whether listAlls3 is non-empty to decide whether the
	 * lists must be cleared before a reload.
	 */
	private List<Map<String, Object>> listAlls1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listAlls2 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listAlls3 = new ArrayList<Map<String, Object>>();
	/**
	 * One entry per TaskType "1" task: "1" when its IsReceive is "true", otherwise "2"; case 31
	 * uses it to choose which task list to show.
	 */
	private List<String> listAllOne = new ArrayList<String>();
	private List<Map<String, Object>> listAllsa;//签到天数列表
	/**
	 * Stays null until the first successful guess reply in case 34; the two detail click handlers
	 * return early while it is null.
	 */
	private Map<String, Object> listAllguess;//竞猜信息
	/**
	 * Scroll position of task_lv saved when scrolling stops; case 31 reapplies it after rebuilding
	 * the adapter, so a reload does not jump back to the top.
	 */
	private int firstPosition,top;
	private TaskLvAdapter2 signInAdapter2;
	/**
	 * strData, strData2, strData3 and strData4 are written by the AddSignIn, AddGift, AddGuessList
	 * and AddTask threads and read in cases 99, 33, 36 and 37. score is set by case 38 and handed
	 * to FishMealDetailsActivity.
	 */
	private String strData,strData2,strData3,strData4,score,types;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		// Kept as a field so anonymous listeners and the handler can build intents, adapters and
		// toasts from it.
		context = this;
		TextView titleTv = (TextView)findViewById(R.id.my_title_text);
		ImageView all_leftiv = (ImageView) findViewById(R.id.image_left);
		all_leftiv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTv.setText("签到福利");
		sign_gv = (GridView)findViewById(R.id.sign_gv);
		task_lv = (ListView)findViewById(R.id.task_lv);
		exchange_lv = (ListView)findViewById(R.id.exchange_lv);
		qd_tv = (TextView)findViewById(R.id.qd_tv);
		yy_tv = (TextView)findViewById(R.id.yy_tv);
		jcyf_tv = (TextView)findViewById(R.id.jcyf_tv);
		textView = (TextView)findViewById(R.id.textView);
		textView1 = (TextView)findViewById(R.id.textView1);
		title_tv = (TextView)findViewById(R.id.title_tv);
		time_tv = (TextView)findViewById(R.id.time_tv);
		checkBox = (CheckBox)findViewById(R.id.checkBox);
		checkBox2 = (CheckBox)findViewById(R.id.checkBox2);
		rl_ex = (RelativeLayout) findViewById(R.id.rl_ex);
		rl_task = (RelativeLayout) findViewById(R.id.rl_task);
		rl_detail = (RelativeLayout) findViewById(R.id.rl_detail);
		rl_detail2 = (RelativeLayout) findViewById(R.id.rl_detail2);
		rl_sigin= (RelativeLayout) findViewById(R.id.rl_sigin);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		ll_signin = (LinearLayout) findViewById(R.id.ll_signin);
		ll_signin2 = (LinearLayout) findViewById(R.id.ll_sign2);
		titles = (TextView) findViewById(R.id.titles);
		lefttv = (TextView) findViewById(R.id.lefttv);
		righttv = (TextView) findViewById(R.id.righttv);
		item1 = (TextView) findViewById(R.id.item1);
		item2 = (TextView) findViewById(R.id.item2);
		hd_tv = (TextView) findViewById(R.id.hd_tv);
		rl_ba = (RelativeLayout) findViewById(R.id.rl_ba);
		tv_gf = (TextView) findViewById(R.id.tv_gf);
		leftiv = (ImageView) findViewById(R.id.leftiv);
		rightiv = (ImageView) findViewById(R.id.rightiv);
		tv_renwu = (TextView) findViewById(R.id.tv_renwu);
		// Saves the position only when the list goes idle, so the values reflect where the user
		// stopped rather than every scroll frame.
		task_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 记录停止滚动时的位置，刷新列表后恢复
                    firstPosition = task_lv.getFirstVisiblePosition();
                    View firstChild = task_lv.getChildAt(0);
                    // getChildAt(0) is null when the list has no visible rows, so top falls back
                    // to 0. Otherwise it is the pixel offset of the first visible row, which is
                    // negative when that row is partly scrolled off.
                    top = (firstChild == null) ? 0 : firstChild.getTop();
                }
            } 
             
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                 
            }
        });
		rl_ex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MyExchangeActivity.class);
				startActivity(intent);
			}
		});
		rl_task.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MoreTasksActivity.class);
				startActivity(intent);
			}
		});
		rl_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FishmealguessActivity.class);
				// listAllguess is filled only by case 34, so taps before the guess reply
				// arrives are ignored.
				if (listAllguess == null) {
					return;
				}
				intent.putExtra("ID", listAllguess.get("ID").toString());
				intent.putExtra("item1", listAllguess.get("Item1").toString());
				intent.putExtra("item2", listAllguess.get("Item2").toString());
				intent.putExtra("title", listAllguess.get("Title").toString());
				intent.putExtra("count", listAllguess.get("Count").toString());
				if (listAllguess.containsKey("Time")) {
					// Open guesses send no WinItem; closed ones may, and FishmealguessActivity is
					// told which form it got through Time "YES" or "NO".
					intent.putExtra("TotalFishMeal", listAllguess.get("TotalFishMeal").toString());
					intent.putExtra("FishMeal", listAllguess.get("FishMeal").toString());
					intent.putExtra("Time","YES");
				}else{
					intent.putExtra("TotalFishMeal", listAllguess.get("TotalFishMeal").toString());
					intent.putExtra("Time","NO");
					intent.putExtra("FishMeal", listAllguess.get("FishMeal").toString());
					intent.putExtra("WinItem", listAllguess.get("WinItem") == null ? "" : listAllguess.get("WinItem").toString());
				}
				intent.putExtra("SelectItem", listAllguess.get("SelectItem").toString());
				startActivity(intent);
			}
		});
		// Builds the same extras as rl_detail from listAllguess, so either panel opens the guess
		// screen with identical data.
		rl_detail2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FishmealguessActivity.class);
				if (listAllguess == null) {
					return;
				}
				intent.putExtra("ID", listAllguess.get("ID").toString());
				intent.putExtra("item1", listAllguess.get("Item1").toString());
				intent.putExtra("item2", listAllguess.get("Item2").toString());
				intent.putExtra("title", listAllguess.get("Title").toString());
				intent.putExtra("count", listAllguess.get("Count").toString());
				if (listAllguess.containsKey("Time")) {
					intent.putExtra("TotalFishMeal", listAllguess.get("TotalFishMeal").toString());
					intent.putExtra("FishMeal", listAllguess.get("FishMeal").toString());
					intent.putExtra("Time","YES");
				}else{
					intent.putExtra("TotalFishMeal", listAllguess.get("TotalFishMeal").toString());
					intent.putExtra("Time","NO");
					intent.putExtra("FishMeal", listAllguess.get("FishMeal").toString());
					intent.putExtra("WinItem", listAllguess.get("WinItem") == null ? "" : listAllguess.get("WinItem").toString());
				}
				intent.putExtra("SelectItem", listAllguess.get("SelectItem").toString());
				startActivity(intent);
			}
		});
		// Passes score as loaded by case 38; before that reply arrives the extra is null.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FishMealDetailsActivity.class);
				intent.putExtra("score",score);
				startActivity(intent);
			}
		});
		// AddSignIn runs first, and the sign-in days are fetched only from case 99 once its reply
		// arrives. The other three loads start at once, and their replies reach the handler in
		// whatever order the threads finish.
		AddSignIn();//进入页面启动一次签到接口
		getTask();//获取任务信息
		getexchange();//获取兑换列表
		getGuessList();//获取竞猜信息
	}
	/**
	 *  获取签到信息
	 */
	private void getSiginIn() {
		// Every request here signs itself the same way: Timestamp is the current time in
		// milliseconds and Nonstr is the MD5 of MyApplication.key, that timestamp and the user
		// token concatenated in that order.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			@Override
			public void run() {
				try {
					String httpUrl = MyApplication.IP+"/Other/GetNewsSignIn";
					StringBuilder sbUrl = new StringBuilder(httpUrl)
							.append("?userID=").append(SP.getUserId())
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sbUrl.toString());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					// Only the first line of the response body is read; the handler parses that
					// line as the whole JSON reply.
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8")); 	
					String strData = bufferedReader.readLine();
					
					Message msg = new Message();
				 	// readLine returns null on an empty body, so equals throws inside the try and
				 	// the catch only prints the trace, sending no message. A blank first line
				 	// sends code 10, which the handler has no case for and drops in default.
				 	if (strData.equals("")) {
			 		msg.obj = "shibailo";
			 		msg.what = 10;
			 		mHhandler.sendMessage(msg);
				 	}else {
				 	msg.obj = strData;
			 		msg.what = 30;
			 		mHhandler.sendMessage(msg);
								 		
					}
				 	bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			
		}.start();
	}
	/**
	 * 任务
	 */
	private void getTask() {
		// Same GET pattern as getSiginIn; a non-blank first line goes to case 31, which rebuilds
		// the task list.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			@Override
			public void run() {
				try {
					String httpUrl = MyApplication.IP+"/Other/GetTask";
					StringBuilder sbUrl = new StringBuilder(httpUrl)
							.append("?userID=").append(SP.getUserId())
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sbUrl.toString());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8")); 	
					String strData = bufferedReader.readLine();
					
					Message msg = new Message();
				 	if (strData.equals("")) {
			 		msg.obj = "shibailo";
			 		msg.what = 10;
			 		mHhandler.sendMessage(msg);
				 	}else {
				 	msg.obj = strData;
			 		msg.what = 31;
			 		mHhandler.sendMessage(msg);
								 		
					}
				 	bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			
		}.start();
	}
	/**
	 * 兑换列表
	 */
	private void getexchange() {
		// Same GET pattern; the reply goes to case 32, which fills the gift list.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			@Override
			public void run() {
				try {
					String httpUrl = MyApplication.IP+"/Other/GetGift";
					StringBuilder sbUrl = new StringBuilder(httpUrl)
							.append("?userID=").append(SP.getUserId())
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sbUrl.toString());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8")); 	
					String strData = bufferedReader.readLine();
					
					Message msg = new Message();
				 	if (strData.equals("")) {
			 		msg.obj = "shibailo";
			 		msg.what = 10;
			 		mHhandler.sendMessage(msg);
				 	}else {
				 	msg.obj = strData;
			 		msg.what = 32;
			 		mHhandler.sendMessage(msg);
								 		
					}
				 	bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			
		}.start();
	}
	/**
	 * 竞猜
	 */
	private void getGuessList() {
		// Same GET pattern with an extra fixed type parameter; the reply goes to case 34, which
		// draws one of the guess layouts.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread(){
			@Override
			public void run() {
				try {
					String httpUrl = MyApplication.IP+"/Other/GetGuessList";
					StringBuilder sbUrl = new StringBuilder(httpUrl)
							.append("?userID=").append(SP.getUserId())
							.append("&type=").append("0")
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					URL url = new URL(sbUrl.toString());
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8")); 	
					String strData = bufferedReader.readLine();
					
					Message msg = new Message();
				 	if (strData.equals("")) {
			 		msg.obj = "shibailo";
			 		msg.what = 10;
			 		mHhandler.sendMessage(msg);
				 	}else {
				 	msg.obj = strData;
			 		msg.what = 34;
			 		mHhandler.sendMessage(msg);
								 		
					}
				 	bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			
		}.start();
	}
	
	/**
	 * 签到
	 */
	private void AddSignIn() {
		// Unlike the GET readers, the POST reply is stored in the field strData and the handler
		// gets only code 99, so case 99 must read the field.
		final long lTimeCuo = System.currentTimeMillis();
		Map<String, String> signIn = new HashMap<String, String>();
	 	signIn.put("userID", SP.getUserId());
	 	signIn.put("Timestamp", lTimeCuo+"");
	 	signIn.put("Nonstr",  JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
	 	// The map is copied into a final local so the anonymous Thread subclass can capture it.
	 	final Map<String, String> map = signIn;
 		new Thread(){
			@Override
			public void run() {
				strData = JsonUtil.getPostData(MyApplication.IP+"/Other/AddSignIn", map);
				mHhandler.sendEmptyMessage(99);
		}
 		
 	    }.start();
		
	}
	/**
	 * 领取奖励
	 */
	private void AddTask(String taskID) {
		// Claims a task reward; the reply lands in strData4 and case 37 shows the result,
		// refreshes the score and reloads the task list.
		final long lTimeCuo = System.currentTimeMillis();
		Map<String, String> signIn = new HashMap<String, String>();
	 	signIn.put("userID", SP.getUserId());
	 	signIn.put("TaskID", taskID);
	 	signIn.put("Timestamp", lTimeCuo+"");
	 	signIn.put("Nonstr",  JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
	 	final Map<String, String> map = signIn;
 		new Thread(){
			@Override
			public void run() {
				strData4 = JsonUtil.getPostData(MyApplication.IP+"/Other/AddTask", map);
				mHhandler.sendEmptyMessage(37);
		}
 		
 	    }.start();
		
	}
	/**
	 * 兑换物品
	 */
	private void AddGift(String giftID) {
		// Redeems a gift by ID; the reply lands in strData2, and case 33 toasts the outcome and
		// closes the confirmation popup.
		final long lTimeCuo = System.currentTimeMillis();
		Map<String, String> signIn = new HashMap<String, String>();
	 	signIn.put("userID", SP.getUserId());
	 	signIn.put("giftID", giftID);
	 	signIn.put("Timestamp", lTimeCuo+"");
	 	signIn.put("Nonstr",  JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
	 	final Map<String, String> map = signIn;
 		new Thread(){
			@Override
			public void run() {
				strData2 = JsonUtil.getPostData(MyApplication.IP + "/Other/AddGift", map);
				mHhandler.sendEmptyMessage(33);
		}
 		
 	    }.start();
		
	}
	/**
	 * 参加竞猜
	 */
	private void AddGuessList(String guessID,String item) {
		// item is "1" or "2", supplied by the checkbox listeners in case 34; the reply lands in
		// strData3 for case 36.
		final long lTimeCuo = System.currentTimeMillis();
		Map<String, String> signIn = new HashMap<String, String>();
	 	signIn.put("userID", SP.getUserId());
	 	signIn.put("guessID", guessID);
	 	signIn.put("item", item);
	 	signIn.put("Timestamp", lTimeCuo+"");
	 	signIn.put("Nonstr",  JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
	 	final Map<String, String> map = signIn;
 		new Thread(){
			@Override
			public void run() {
				strData3 = JsonUtil.getPostData(MyApplication.IP + "/Other/AddGuessList", map);
				mHhandler.sendEmptyMessage(36);
		}
 		
 	    }.start();
		
	}
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so the
	 * no-argument Handler binds to the main looper and every case below runs there. Most cases
	 * treat a reply as successful only when its Message equals "成功".
	 */
	private Handler mHhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 30:
				// Locals declared in one case stay in scope for the rest of the switch block, so
				// the later cases must qualify with SignInActivity.this to reach the fields of the
				// same name.
				String strData  = (String) msg.obj;
				Log.i("kkfada", strData);
			 	Map<String, Object> map = HttpUtil.getMapForJson(strData);
			 	if (map != null) {
			 		if (map.get("Message").toString().equals("成功")) {
			 			Map<String, Object> map2 = HttpUtil.getMapForJson(map.get("Data").toString());
					 	if (map2 != null) {
					 		// Example: DayCount 5 shows "已连续签到5天".
					 		qd_tv.setText("已连续签到"+map2.get("DayCount").toString()+"天");
					 		String date = map2.get("Date").toString();
					 		// The day list and the server's Date string go to SignInAdapter
					 		// together, which draws the grid from them.
					 		listAllsa = HttpUtil.getListForJson(map2.get("SignInDaysList").toString());
					 		SignInAdapter signInAdapter = new SignInAdapter(context, listAllsa,date);
							sign_gv.setAdapter(signInAdapter);
						}
					}
			 	}
				
				break;
			case 31:
				String strData2 = (String) msg.obj;
				Log.i("basd", strData2);
				Map<String, Object> map3 = HttpUtil.getMapForJson(strData2);
				//清空集合
				if (!listAlls3.isEmpty()) {
					listAlls1.clear();
					listAlls2.clear();
					listAlls3.clear();
					listAllOne.clear();
				}
				
				if (map3 != null) {
					if (map3.get("Message").toString().equals("成功")) {
						listAlls = HttpUtil.getListForJson(map3.get("Data").toString());
						// Example: TaskType values 1, 0, 1, 2 put two tasks in listAlls1 and one
						// in listAlls2. The task with type 2 is dropped from both lists.
						for (int i = 0; i < listAlls.size(); i++) {
							if (listAlls.get(i).get("TaskType").toString().equals("1")) {
								listAlls1.add(listAlls.get(i));
							}else if (listAlls.get(i).get("TaskType").toString().equals("0")) {
								listAlls2.add(listAlls.get(i));
							}
						}
						listAlls3.addAll(listAlls1);
						listAlls3.addAll(listAlls2);
						for (int i = 0; i < listAlls1.size(); i++) {
							if (listAlls1.get(i).get("IsReceive").toString().equals("true")) {
								listAllOne.add("1");
							}else {
								listAllOne.add("2");
							}
						}
						// Example: novice IsReceive values true, false give "1", "2", so the
						// novice list stays on screen. When all novice tasks are received, or
						// there are none, listAllOne has no "2" and the daily list is shown.
						if (listAllOne.contains("2")) {
							tv_renwu.setText("新手任务");
							signInAdapter2 = new TaskLvAdapter2(context, listAlls1);
							task_lv.setAdapter(signInAdapter2);
						}else{
							tv_renwu.setText("日常任务");
							signInAdapter2 = new TaskLvAdapter2(context, listAlls2);
							task_lv.setAdapter(signInAdapter2);
						}
						// The height is recomputed from the new rows before the saved scroll
						// position is restored against them.
						Utility.setListViewHeightBasedOnChildren(task_lv);
						task_lv.setSelectionFromTop(firstPosition, top);
						// The click listener is attached to the freshly built adapter on every
						// load, since each load replaces the adapter.
						signInAdapter2.setOnItemDeleteClickListener1(new TaskLvAdapter2.onItemDeleteListenerTask2() {
							
							@Override
							public void onDeleteClick(View v, String TaskID, String IsReceive,
									String IsDone,String Url) {
								// This local types shadows the field of the same name and is
								// derived from two strings. IsReceive "false" gives 0; otherwise
								// IsDone "false" gives 1 and anything else gives 2.
								int types;
								if (IsReceive.equals("false")) {
									types = 0;//未领取
								}else{
									if (IsDone.equals("false")) {
										types = 1;//已领取未完成
									}else{
										types = 2;//已领取已完成
									}
								}
								if (types == 1) {
									// State 1 claims the reward; case 37 then refreshes the score
									// and reloads the tasks.
									AddTask(TaskID);
								}else if (types == 2) {
									Toast.makeText(context, "该任务已完成", Toast.LENGTH_SHORT).show();
								}else if (types == 0) {
									//类名字串转化class
									Intent intent = new Intent();
									Class c = null;
									try {
										// Url is used as a fully qualified Activity class name. On
										// ClassNotFoundException c stays null and nothing is
										// opened.
										c = Class.forName(Url);
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
									if (c == null) {
										return;
									}
									intent.setClass(context,c);
									// After starting the task's target screen this activity
									// finishes, so returning does not land on a stale task list.
									startActivity(intent);
									SignInActivity.this.finish();
								}
							}
						});
					}
				}
				break;
			case 32:
				String strData3 = (String) msg.obj;
				Log.i("bnzxc", strData3);
				Map<String, Object> map4 = HttpUtil.getMapForJson(strData3);
				if (map4 != null) {
					if (map4.get("Message").toString().equals("成功")) {
						listAllex = HttpUtil.getListForJson(map4.get("Data").toString());
						ExchangeLvAdapter exchangeLvAdapter = new ExchangeLvAdapter(context, listAllex);
						// The gift adapter is rebuilt from listAllex on each reply, and the list
						// height is then recomputed to fit its rows.
						exchange_lv.setAdapter(exchangeLvAdapter);
						Utility.setListViewHeightBasedOnChildren(exchange_lv);
						exchangeLvAdapter.setOnItemDeleteClickListener1(new ExchangeLvAdapter.onItemDeleteListenerex() {
							
							@Override
							public void onDeleteClick(View v, String ID) {
								// A tap on a gift row only opens the confirmation popup; AddGift
								// runs when the user confirms there.
								showOrderDialog(v, ID);
							}
						});
					} 
				}
				break;
			case 33:
				// Unqualified strData2 would name the case-31 local String here, so the qualified
				// field holding AddGift's reply is used.
				Log.i("vabas", SignInActivity.this.strData2);
				Map<String, Object> map5 = HttpUtil.getMapForJson(SignInActivity.this.strData2);
				if (map5 != null) {
					if (map5.get("Message").toString().equals("成功")) {
						Toast.makeText(context, "兑换成功", Toast.LENGTH_SHORT).show();
						// The popup is dismissed on both success and failure; the server's Message
						// text becomes the toast on failure.
						popupWindow.dismiss();
					}else {
						Toast.makeText(context, map5.get("Message").toString(), Toast.LENGTH_SHORT).show();
						popupWindow.dismiss();
					}
				}
				break;
			case 34:
				String strData4 = (String) msg.obj;
				Log.i("hjzo", strData4);
				Map<String, Object> map6 = HttpUtil.getMapForJson(strData4);
				if (map6 != null) {
					if (map6.get("Message").toString().equals("成功")) {
						// Data holds one guess as a JSON object. The presence of its Time key
						// chooses between the open-guess layout here and the closed layouts in the
						// else branch.
						listAllguess = HttpUtil.getMapForJson(map6.get("Data").toString());
						Log.i("hjzo", listAllguess.toString());
						if (listAllguess.containsKey("Time")) {
							Log.i("hjzo", "包含");
							ll_signin2.setVisibility(View.GONE);
							ll_signin.setVisibility(View.VISIBLE);
							jcyf_tv.setText("鱼粉竞猜");
							textView.setText(listAllguess.get("Item1").toString());
							textView1.setText(listAllguess.get("Item2").toString());
							// winType "0" appends the more-votes-wins suffix, "1" the
							// fewer-votes-wins suffix and "2" no rule. Any other value leaves
							// title_tv unchanged.
							if (listAllguess.get("winType").toString().equals("0")) {
								title_tv.setText(listAllguess.get("Title").toString()+" | "+listAllguess.get("FishMeal").toString()+
										"鱼粉参与 | 投票数多获胜");
							}else if (listAllguess.get("winType").toString().equals("1")) {
								title_tv.setText(listAllguess.get("Title").toString()+" | "+listAllguess.get("FishMeal").toString()+
										"鱼粉参与 | 投票数少获胜");
							}else if (listAllguess.get("winType").toString().equals("2")) {
								title_tv.setText(listAllguess.get("Title").toString()+" | "+listAllguess.get("FishMeal").toString()+
										"鱼粉参与");
							}
							// The count and the prize total are wrapped in font tags so
							// Html.fromHtml colours them red inside one TextView.
							String text = "目前<font color='#e94d4e'>"+listAllguess.get("Count").toString()+
								"</font>人参加，胜者瓜分<font color='#e94d4e'>"+listAllguess.get("TotalFishMeal").toString()+
								"</font>鱼粉";
							tv_gf.setText(Html.fromHtml(text));
							String deadline = listAllguess.get("Time").toString();
							// Characters at indexes 6 to 18 (13 characters) are passed to
							// stampToDate as the timestamp. A Time shorter than 19 characters
							// throws StringIndexOutOfBoundsException here.
							deadline = deadline.toString().substring(6, 19);
							time_tv.setText("截止时间 "+JsonUtil.stampToDate(deadline));
							// SelectItem "0" means no choice yet, so each box opens a confirmation
							// with item "1" or "2". "1" or "2" checks the chosen box and makes
							// both unclickable, and any other value leaves the boxes untouched.
							if (listAllguess.get("SelectItem").toString().equals("0")) {
								checkBox.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										showOrderDialog2(v,listAllguess.get("Item1").toString(),listAllguess.get("ID").toString(),"1",listAllguess.get("FishMeal").toString());
									}
								});
								checkBox2.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										showOrderDialog2(v, listAllguess.get("Item2").toString(),listAllguess.get("ID").toString(),"2",listAllguess.get("FishMeal").toString());
									}
								});
							}else if (listAllguess.get("SelectItem").toString().equals("1")) {
								checkBox.setChecked(true);
								checkBox2.setChecked(false);
								checkBox.setClickable(false);
								checkBox2.setClickable(false);
							}else if (listAllguess.get("SelectItem").toString().equals("2")) {
								checkBox2.setChecked(true);
								checkBox.setChecked(false);
								checkBox.setClickable(false);
								checkBox2.setClickable(false);
							}
						}else {
							Log.i("hjzo", "不包含");
							// No Time and no WinItem: the guess is closed but not yet decided. The
							// open layout is reused, tv_gf is hidden and the participant summary
							// goes into time_tv instead of a deadline.
							if (listAllguess.get("WinItem") == null||listAllguess.get("WinItem").toString().equals("")) {
								jcyf_tv.setText("鱼粉竞猜");
								textView.setText(listAllguess.get("Item1").toString());
								textView1.setText(listAllguess.get("Item2").toString());
								if (listAllguess.get("winType").toString().equals("0")) {
									title_tv.setText(listAllguess.get("Title").toString()+" | "+listAllguess.get("FishMeal").toString()+
											"鱼粉参与 | 投票数多获胜");
								}else if (listAllguess.get("winType").toString().equals("1")) {
									title_tv.setText(listAllguess.get("Title").toString()+" | "+listAllguess.get("FishMeal").toString()+
											"鱼粉参与 | 投票数少获胜");
								}else if (listAllguess.get("winType").toString().equals("2")) {
									title_tv.setText(listAllguess.get("Title").toString()+" | "+listAllguess.get("FishMeal").toString()+
											"鱼粉参与");
								}
								ll_signin2.setVisibility(View.GONE);
								ll_signin.setVisibility(View.VISIBLE);
								
								tv_gf.setVisibility(View.GONE);
								String text = "等待开奖,本次共有<font color='#e94d4e'>"+listAllguess.get("Count").toString()+
										"</font>人参加,胜者瓜分<font color='#e94d4e'>"+listAllguess.get("TotalFishMeal").toString()+
										"</font>鱼粉";
								time_tv.setText(Html.fromHtml(text));
								if (listAllguess.get("SelectItem").toString().equals("0")) {
									checkBox.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											showOrderDialog2(v,listAllguess.get("Item1").toString(),listAllguess.get("ID").toString(),"1",listAllguess.get("FishMeal").toString());
										}
									});
									checkBox2.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											showOrderDialog2(v, listAllguess.get("Item2").toString(),listAllguess.get("ID").toString(),"2",listAllguess.get("FishMeal").toString());
										}
									});
								}else if (listAllguess.get("SelectItem").toString().equals("1")) {
									checkBox.setChecked(true);
									checkBox2.setChecked(false);
									checkBox.setClickable(false);
									checkBox2.setClickable(false);
								}else if (listAllguess.get("SelectItem").toString().equals("2")) {
									checkBox2.setChecked(true);
									checkBox.setChecked(false);
									checkBox.setClickable(false);
									checkBox2.setClickable(false);
								}
							}else {
								//已开奖
								ll_signin.setVisibility(View.GONE);
								ll_signin2.setVisibility(View.VISIBLE);
								titles.setText(listAllguess.get("Title").toString());
								item1.setText(listAllguess.get("Item1").toString());
								item2.setText(listAllguess.get("Item2").toString());
								// WinItem "0" only sets the waiting text; the background, icons
								// and percentages are left as they were.
								if (listAllguess.get("WinItem").toString().equals("0")) {
									hd_tv.setText("等待开奖");
								}else if (listAllguess.get("WinItem").toString().equals("1")) {
									rl_ba.setBackgroundResource(R.drawable.leftwin);
									leftiv.setVisibility(View.VISIBLE);
									rightiv.setVisibility(View.INVISIBLE);
									// WinCount "0" shows the no-winnings line; otherwise
									// GetFishMeal is shown as the amount won.
									if ((listAllguess.get("WinCount").toString()).equals("0")) {
										hd_tv.setText("本次竞猜您没有赢得鱼粉");
									}else{
										hd_tv.setText("本次竞猜您赢得"+listAllguess.get("GetFishMeal").toString()+"鱼粉");
									}
									// Percentage is the winning side's share as a fraction.
									// Example: 0.625 gives 62.5 plus "(胜出)" on the left and 100 -
									// 62.5 = 37.5 on the right, both formatted by
									// Utils.getTwoDecimal.
									lefttv.setText(Utils.getTwoDecimal(Double.parseDouble(listAllguess.get("Percentage").toString())*100)+"%"
											+"(胜出)");
									double right = 100-(Double.parseDouble(listAllguess.get("Percentage").toString())*100);
									righttv.setText(Utils.getTwoDecimal(right)+"%");
								}else if (listAllguess.get("WinItem").toString().equals("2")) {
									rl_ba.setBackgroundResource(R.drawable.rightwin);
									rightiv.setVisibility(View.VISIBLE);
									leftiv.setVisibility(View.INVISIBLE);
									if ((listAllguess.get("WinCount").toString()).equals("0")) {
										hd_tv.setText("本次竞猜您没有赢得鱼粉");
									}else{
										hd_tv.setText("本次竞猜您赢得"+listAllguess.get("GetFishMeal").toString()+"鱼粉");
									}
									// Mirror of the WinItem "1" branch: the winning share is on
									// the right, and the left gets 100 minus it.
									double right = Double.parseDouble(listAllguess.get("Percentage").toString())*100;
									righttv.setText(Utils.getTwoDecimal(right)+"%"
											+"(胜出)");
									double left = 100-(Double.parseDouble(listAllguess.get("Percentage").toString())*100);
									lefttv.setText(Utils.getTwoDecimal(left)+"%");
								}
							}
							
						}
					}
				}
				break;
			case 36:
				Log.i("hjzo", SignInActivity.this.strData3);
				Map<String, Object> map8 = HttpUtil.getMapForJson(SignInActivity.this.strData3);
				if (map8 != null) {
					if (map8.get("Message").toString().equals("成功")) {
						Toast.makeText(context, "参与竞猜成功", Toast.LENGTH_SHORT).show();
						// A successful entry reloads the guess so case 34 redraws it with the
						// choice locked. It also refreshes the score through case 38, since
						// entering spends fish meal.
						getGuessList();
						popupWindow.dismiss();
						new Thread(){

							@Override
							public void run() {
								String ownInfo = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
								Message msg = new Message();
								msg.obj = ownInfo;
								msg.what = 38;
								mHhandler.sendMessage(msg);
							}
							
						}.start();
					}else {
						Toast.makeText(context, map8.get("Message").toString(), Toast.LENGTH_SHORT).show();
						popupWindow.dismiss();
						// A CheckBox toggles itself before its click listener runs, so a rejected
						// entry unchecks both boxes to undo that toggle.
						checkBox.setChecked(false);
						checkBox2.setChecked(false);
					}
				}
				break;
			case 37:
				Log.i("vabasba", SignInActivity.this.strData4);
				// Unqualified strData4 would name the case-34 local String here, so the qualified
				// field filled by AddTask is read instead.
				Map<String, Object> taskMap = HttpUtil.getMapForJson(SignInActivity.this.strData4);
				if (taskMap != null) {
					if (taskMap.get("Message").toString().equals("成功")) {
						Toast.makeText(context, "领取奖励成功", Toast.LENGTH_SHORT).show();
						//刷新积分数
						new Thread(){

							@Override
							public void run() {
								String ownInfo = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
								Message msg = new Message();
								msg.obj = ownInfo;
								msg.what = 38;
								mHhandler.sendMessage(msg);
							}
							
						}.start();
						// The task reload goes through case 31, which restores the saved scroll
						// position after rebuilding the list.
						getTask();
					}else {
						Toast.makeText(context, taskMap.get("Message").toString(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 38:
				String strData5 = (String) msg.obj;
				Log.i("111111111111111", strData5);
				// The score sits three levels deep: the reply's Data, then its User object, then
				// Score. Each level is re-parsed from the previous level's toString, and a null at
				// any level leaves yy_tv unchanged.
				Map<String, Object> map7 = HttpUtil.getMapForJson(strData5);
				if (map7 != null) {
					Map<String, Object> dataMap = HttpUtil.getMapForJson(map7.get("Data").toString());
					if (dataMap != null) {
						Map<String, Object> map9 = HttpUtil.getMapForJson(dataMap.get("User").toString());
						if (map9 != null) {
							score = map9.get("Score").toString();
							yy_tv.setText(score);
						}
					}
					
				}
				break;
			case 99:
				Log.i("vabas", SignInActivity.this.strData);
			 	Map<String, Object> map1 = HttpUtil.getMapForJson(SignInActivity.this.strData);
			 	if (map1 != null) {
			 		// Both branches refresh the score and load the sign-in days; only success adds
			 		// the toast. A refused sign-in still shows the day grid and the current score.
			 		if (map1.get("Message").toString().equals("成功")) {
			 			Toast.makeText(context, "签到成功", Toast.LENGTH_SHORT).show();
			 			//重新获取积分请求
			 			new Thread(){

							@Override
							public void run() {
								String ownInfo = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
								Message msg = new Message();
								msg.obj = ownInfo;
								msg.what = 38;
								mHhandler.sendMessage(msg);
							}
							
						}.start();
						getSiginIn();//获取签到信息
								
					} else {
						//重新获取积分请求
						new Thread(){

							@Override
							public void run() {
								String ownInfo = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
								Message msg = new Message();
								msg.obj = ownInfo;
								msg.what = 38;
								mHhandler.sendMessage(msg);
							}
							
						}.start();
						getSiginIn();//获取签到信息
					}
				}
				break;

			default:
				break;
			}	
		};
	};
	 //弹出兑换物品的提示
	private void showOrderDialog(View rl, final String id) {
		// Each call builds a new popup and stores it in popupWindow, replacing the reference used
		// by the handler to dismiss it.
		popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_order_layout2, null);
		TextView text = (TextView) view.findViewById(R.id.dialog_order_layout_submit);
		TextView text2 = (TextView) view.findViewById(R.id.dialog_order_layout_submit2);
		TextView dismissTv = (TextView) view.findViewById(R.id.tv);
		dismissTv.setText("你确定要兑换该物品吗?");
		text.setText("确定");
		//为确定按钮添加事件,执行兑换
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is not closed here; case 33 dismisses it once the redeem reply
				// arrives.
				AddGift(id);
			}
		});
		text2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the popup; no request is sent.
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(view);
		// 设置背景色为透明色
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置此属性点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 获得焦点
		popupWindow.setFocusable(true);
		// 设置窗口位置
		popupWindow.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
	}
	 //弹出参加竞猜的提示
	private void showOrderDialog2(View rl, final String title, final String ID,final String item,String FishMeal) {
		// Same full-screen popup as showOrderDialog, built fresh and stored in popupWindow for
		// case 36 to dismiss.
		popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_order_layout2, null);
		TextView text = (TextView) view.findViewById(R.id.dialog_order_layout_submit);
		TextView text2 = (TextView) view.findViewById(R.id.dialog_order_layout_submit2);
		TextView dismissTv = (TextView) view.findViewById(R.id.tv);
		// Example: FishMeal "10" and title "A" give "是否花费10鱼粉参与竞猜，选择A，确认选择后将不可更改".
		dismissTv.setText("是否花费"+FishMeal+"鱼粉参与竞猜，选择"+title+"，确认选择后将不可更改");
		text.setText("确定");
		//为确定按钮添加事件,参加竞猜
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Confirming sends the entry without closing the popup; case 36 closes it when the
				// reply comes back.
				AddGuessList(ID, item);
			}
		});
		text2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Cancelling unchecks both boxes because the tap that opened this popup had
				// already toggled one of them.
				checkBox.setChecked(false);
				checkBox2.setChecked(false);
			}
		});
		popupWindow.setContentView(view);
		// 设置背景色为透明色
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置此属性点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 获得焦点
		popupWindow.setFocusable(true);
		// 设置窗口位置
		popupWindow.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
	}
	
}
