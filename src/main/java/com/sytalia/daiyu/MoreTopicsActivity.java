/*
 * Shows a paged list of topics fetched from the GetTopicList endpoint and lets the user search it
 * by word. Each request runs on a new thread, reads one line of JSON and posts it to a Handler on
 * the main thread. mHandler replaces the list and its adapter for first loads, searches and
 * refreshes, while load-more appends to the same list. The list, the page counter and the total
 * page count are static, so every instance of this screen in the process shares them. Tapping a
 * row either opens the topic or, when the Type extra is not "1", stores the choice in the "Topic"
 * preferences and closes the screen.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.adapter.MoreTopicsAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 热门话题更多
 */
public class MoreTopicsActivity extends Activity implements PullToRefreshLayout.OnRefreshListener{
	public  static final int LOAD_NEW_DATE = 5;//加载最新的数据
	public static final int LOAD_OVER = 6;//加载完成
	public  static final int SHUAXIN_NEW_DATE = 3;//刷新最新的数据
	public static final int SHUAXIN_OVER = 4;//刷新完成
	/**
	 * Rows currently shown. Item clicks index into this list by position, so it must stay the same
	 * list the adapter was built from.
	 */
	private static List<Map<String, Object>> listAlls = new ArrayList<Map<String,Object>>();
	/**
	 * Last page loaded. Load-more increments it before asking for the next page, and mHandler sets
	 * it back to 1 whenever the first page is shown again.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	/**
	 * Total page count from the last first-page reply, kept as the server's string and parsed in
	 * load-more. While it is "0", the first load-more finds page 2 above it and reports that
	 * everything is loaded.
	 */
	static String TotalPages = "0";
	private ListView lv_daiyu_order;
	private Context context;
	/**
	 * Sent URL-encoded as the word parameter of every request. It starts as "0" and becomes the
	 * search text after an IME search.
	 */
	private String word = "0";
	private EditText et_input;
	private int page = 9;
	/**
	 * Stays null when the Type extra is absent or empty.
	 */
	private String type; //标识这个话题界面是搜索界面还是话题的界面
	/**
	 * Editor on the private "Topic" preferences, where a picked topic's title and ID are written.
	 */
	private SharedPreferences.Editor et;
	private Handler handler;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moretopics);
		context = MoreTopicsActivity.this;
		et = context.getSharedPreferences("Topic", Context.MODE_PRIVATE).edit();
		
		init();
	}
	private void init() {
		if (getIntent().getStringExtra("Type") == null || getIntent().getStringExtra("Type").equals("")) {
		}else {
			type = getIntent().getStringExtra("Type");
		}
		((TextView) findViewById(R.id.my_title_text)).setText("话题");
		ImageView image_left = (ImageView) findViewById(R.id.image_left);
		image_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_input = (EditText) findViewById(R.id.et_input);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(this);
		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_more);
		
		// The first load runs at once with the initial word "0", before any search.
		queryHotList();
		
		
		//实现键盘回车通知，即输入法右下角键盘，如搜索等
		et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a query, and an empty field just shows a
                // prompt. Returning false leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	if (et_input.getText().toString() == null || et_input.getText().toString().equals("")) {
						ToastMessage.show(context, "请输入话题名字进行搜索");
					}else {
						word = et_input.getText().toString();
						queryHotList();
					}
                }
                return false;
            }
        });
		
		
		lv_daiyu_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//标识这个话题界面是搜索界面还是话题的界面
				//如果是话题界面则跳转话题详情界面
				if (type.equals("1")) {
					// Type "1" opens the topic detail with the ID and Img of the row at this
					// position.
					Intent i = new Intent(context, HotTopicActivity.class);
					i.putExtra("TopicID", listAlls.get(position).get("ID").toString());
					i.putExtra("TopicImg", listAlls.get(position).get("Img").toString());
					startActivity(i);
				}else {
					//搜索界面则将标题发给上个界面
					et.putString("TopicTitle", listAlls.get(position).get("TopicTitle").toString());
					et.putString("ID", listAlls.get(position).get("ID").toString());
					// commit() writes synchronously, so TopicTitle and ID are stored before
					// finish() closes the screen.
					et.commit();
					finish();
				}
				// The event is logged for both branches.
				MobclickAgent.onEvent(context, "join_topic"); 
			}
		});
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page and session timing started in onResume.
		MobclickAgent.onPageEnd("MoreTopicsActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MoreTopicsActivity");
		// 统计时长
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Each pull puts a new Handler into the shared field. Worker threads read the field when
		// they post, so a reply goes to the handler created most recently.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				//刷新最新数据
				case SHUAXIN_NEW_DATE:
					// One timestamp is sent as Timestamp and is also hashed into Nonstr as MD5(key
					// + time + user token), so the two parameters agree.
					final long time = System.currentTimeMillis();
					new Thread(){
						public void run() {
							try {
								StringBuilder builder = new StringBuilder(MyApplication.IP_SUGGEST+"GetTopicList")
								.append("?")
								.append("userID=")
								.append(SP.getUserId())
								.append("&word=")
								.append(URLEncoder.encode(word, "utf-8"))
								.append("&pageIndex=")
								.append(1)//刷新从第一页开始
								.append("&pageSize=")
								.append(10)
								.append("&Timestamp=")
								.append(time)
								.append("&Nonstr=")
								.append(JsonUtil.MD5(MyApplication.key+time+SP.getUserToken()));
								
								HttpURLConnection httpConn = (HttpURLConnection) new URL(builder.toString()).openConnection();
								BufferedReader bf = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"utf-8"));
								String json = bf.readLine();
								Message msg = new Message();
								msg.obj = json;
								msg.what = SHUAXIN_OVER;
								// The message is posted before the reader is closed. A failure
								// anywhere in the try posts SHUAXIN_OVER without a reply, which
								// ends the refresh.
								handler.sendMessage(msg);
								bf.close();
								
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(SHUAXIN_OVER);
							}
							
						};
					}.start();
					break;
					//刷新完成
				case SHUAXIN_OVER:
					// Refresh always restarts paging, because its reply is the first page again.
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String json = (String)msg.obj;
					Message mMessage = new Message();
					// A null or empty reply is forwarded as what 10, which mHandler's switch does
					// not handle, so the list stays as it was. Any other reply goes as what 22 and
					// rebuilds the list.
					if (json == null || json.equals("")) {
						mMessage.obj = "shibailo";
						mMessage.what = 10;
						mHandler.sendMessage(mMessage);
					}else {
						mMessage.obj = json;
						mMessage.what = 22;
						mHandler.sendMessage(mMessage);
						
					}
					// The pull indicator is closed as succeeded in both branches.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					
					break;

				default:
					break;
				}
				
			};
		};
		
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg1) {
				//加载最新数据
				switch (msg1.what) {
				case LOAD_NEW_DATE:
					pageIndex = pageIndex + 1;
					
					// Example: with TotalPages "3" and pageIndex 1, successive loads ask for pages
					// 2 and 3. The next one makes it 4, which is above 3, so the toast shows and
					// no request is sent.
					if (pageIndex>Integer.parseInt(TotalPages)) {
						ToastMessage.show(context, "已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
						return;
					}
					
					// Signed the same way as the refresh request, but it sends the current
					// pageIndex.
					final long time = System.currentTimeMillis();
					new Thread(){
						public void run() {
							try {
								StringBuilder builder = new StringBuilder(MyApplication.IP_SUGGEST+"GetTopicList")
								.append("?")
								.append("userID=")
								.append(SP.getUserId())
								.append("&word=")
								.append(URLEncoder.encode(word, "utf-8"))
								.append("&pageIndex=")
								.append(pageIndex)
								.append("&pageSize=")
								.append(10)
								.append("&Timestamp=")
								.append(time)
								.append("&Nonstr=")
								.append(JsonUtil.MD5(MyApplication.key+time+SP.getUserToken()));
								
								HttpURLConnection httpConn = (HttpURLConnection) new URL(builder.toString()).openConnection();
								BufferedReader bf = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"utf-8"));
								String json = bf.readLine();
								Message msg = new Message();
								msg.obj = json;
								msg.what = LOAD_OVER;
								handler.sendMessage(msg);
								bf.close();
								
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_OVER);
							}
							
						};
					}.start();
					
					break;
					//加载完成
				case LOAD_OVER:
					String json = (String)msg1.obj;
					Map<String, Object> map = HttpUtil.getMapForJson(json);					
					// No reply, or one without a "Data" field, ends the load as failed and asks
					// for the same page next time.
					if (map == null || map.get("Data") == null) {
						pageIndex = pageIndex - 1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					Map<String, Object> map2 = HttpUtil.getMapForJson(map.get("Data").toString());
					if (map2 == null) {
						ToastMessage.show(context, "暂无数据");
						return;
					}
					List<Map<String, Object>> listForJson = HttpUtil.getListForJson(map2.get("ObjectList").toString());
					if (listForJson == null) {
						return;
					}
					if (!listForJson.isEmpty()) {
						// New rows are appended to the shared list and a fresh adapter over the
						// whole list is set. An empty page adds nothing but is still finished as a
						// success.
						listAlls.addAll(listForJson);//追加数据到列表中
						MoreTopicsAdapter topicsAdapter = new MoreTopicsAdapter(context, listAlls);
						topicsAdapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(topicsAdapter);
					}
						page += 10;
					
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					break;
				default:
					break;
				}
			}
		};
		
		handler.sendEmptyMessage(LOAD_NEW_DATE);
	}
	
	/**
	 * 获取话题
	 */
	private void queryHotList(){
		// Loads page 1 for the current word. It runs at start and after each search.
		final long time = System.currentTimeMillis();
		new Thread(){
			public void run() {
				try {
					StringBuilder builder = new StringBuilder(MyApplication.IP_SUGGEST+"GetTopicList")
					.append("?")
					.append("userID=")
					.append(SP.getUserId())
					.append("&word=")
					.append(URLEncoder.encode(word, "utf-8"))
					.append("&pageIndex=")
					.append(1)//第一次加载，所以pageIndex为1
					.append("&pageSize=")
					.append(10)
					.append("&Timestamp=")
					.append(time)
					.append("&Nonstr=")
					.append(JsonUtil.MD5(MyApplication.key+time+SP.getUserToken()));
					
					HttpURLConnection httpConn = (HttpURLConnection) new URL(builder.toString()).openConnection();
					BufferedReader bf = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"utf-8"));
					String json = bf.readLine();
					Message msg = new Message();
					// An empty line becomes what 10 and any other reply becomes what 22. An
					// exception is only printed, so the screen keeps its previous list.
					if (json.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					}else {
						msg.obj = json;
						msg.what = 22;
						mHandler.sendMessage(msg);
						
					}
					bf.close();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
	}
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread and may touch the views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				String libo = (String)msg.obj;
				Map<String, Object> map1 = HttpUtil.getMapForJson(libo);
				// The reply's Data field holds another JSON object carrying TotalPages and
				// ObjectList.
				Map<String, Object> mapss = HttpUtil.getMapForJson(map1.get("Data").toString());
				if (mapss == null) {
					return;
				}
				TotalPages = mapss.get("TotalPages").toString();
				// The first page is shown again, so the next load-more asks for page 2.
				pageIndex = 1;
				page = 9;
				
				// The list is replaced, not appended to, so rows from earlier load-more calls are
				// dropped.
				listAlls = HttpUtil.getListForJson(mapss.get("ObjectList").toString());
				
				MoreTopicsAdapter adapter = new MoreTopicsAdapter(context, listAlls);
				adapter.notifyDataSetChanged();
				lv_daiyu_order.setAdapter(adapter);
				break;
			default:
				break;
			}
		};
	};
}
