/*
 * Shows the user's block list fetched from the GetBlackAndMuteList endpoint and lets rows be taken
 * off the block list through the NIM FriendService. Network reads run on plain background threads
 * and hand the single response line back to the main thread as messages, mostly through mHandler,
 * whose message 11 parses it, rebuilds the adapter and shows the ll_zwsj view when no rows come
 * back. Pull-to-refresh and load-more each install a new handler that first starts a request and
 * then handles its reply. Refresh resets the paging counters and reuses message 11, while
 * load-more appends one page to listAll. pageIndex, pageSize and page are shared by all three
 * paths.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.PullBlackAdapter;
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
import java.util.List;
import java.util.Map;

//拉黑列表界面
@SuppressLint("HandlerLeak")
public class PullblackActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener {
	private Context context;
	private LinearLayout ll_zwsj;
	private ListView lv_daiyu_order;
	private PullBlackAdapter adapter;
	/**
	 * Rows behind the current adapter; message 11 replaces it whole and load-more appends to it.
	 */
	private List<Map<String, Object>> listAll = new ArrayList<Map<String,Object>>();//拉黑列表数据
	/**
	 * Holds only the page last returned by load-more before it is appended to listAll.
	 */
	private List<Map<String, Object>> list= new ArrayList<Map<String,Object>>();//上拉加载的数据
	private Handler handler;
	private final int LOAD_SUCCESS = 0x000;//获取数据成功
	private final int SHUAXIN_NEW_DATE=3;//刷新拿到最新数据的返回
	private final int SHUAXIN_OVER=4;//刷新成功的返回
	private final int LOAD_NEW_DATE=5;//加载更多
	private final int LOAD_OVER=6;//加载更多
	private String strData;
	/**
	 * Counts the pages loaded so far; loadOrderMessage multiplies it by pageSize to fetch them all
	 * again in one request.
	 */
	private int pageIndex=1;//当前页数
	private int pageSize=10;//每页的条数
	/**
	 * List position selected after a load-more. Starting at 9 and growing by 10, it points at the
	 * last row of the previous page.
	 */
	private int page=9;
	/**
	 * Page count as text, read only from a reply parsed while pageIndex is 1; load-more parses it
	 * to decide when to stop.
	 */
	private String TotalPages="0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fans);
		context = this;
		// When checkNetWork returns "0", onCreate returns before init, so the list, the title and
		// the back button are never set up.
		if (MyApplication.checkNetWork(context).equals("0")) {
			return;
		}
		init();
		ImageView image_left = (ImageView) findViewById(R.id.image_left);
		TextView tv_title = (TextView) findViewById(R.id.my_title_text);
		tv_title.setText("拉黑列表");

		image_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		PullToRefreshLayout pullref_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullref_view.setOnRefreshListener(this);
		
		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
		lv_daiyu_order.setOnItemClickListener(this);
		ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
		// 获取拉黑列表
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Message 0 makes mHandler call loadOrderMessage, so the first fetch starts 200 ms
				// after the views are bound.
				mHandler.sendEmptyMessage(0);
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {

	}


	 //item的点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes listAll, the list the current adapter was built from; the row's ID goes
		// to DaiyuPjActivity2 as pjUserID.
		Intent mIntent=new Intent(context, DaiyuPjActivity2.class);
		mIntent.putExtra("pjUserID", listAll.get(position).get("ID").toString());
		startActivity(mIntent);
	}

	//返回回调
	private Handler mHandler = new Handler() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void handleMessage(android.os.Message msg) {
			// Runs on the main thread. 0 starts a fetch, 11 carries a response line to parse, 10
			// reports an empty reply, and 12 refetches when strData parses with a success message.
			switch (msg.what) {
			case 0:
				loadOrderMessage();
				break;

			case 11:// 查询拉黑列表内容
				HttpUtil.dismissProgress();
				Map mapForJson = HttpUtil.getMapForJson((String) msg.obj);
				// A reply that does not parse as a JSON map is dropped silently; the progress
				// dialog has already been dismissed.
				if (mapForJson == null) {
					return;
				}
				String Message = mapForJson.get("Message").toString();
				// Success is signalled by Message equal to "成功"; any other text is shown as a
				// toast in the else branch.
				if (Message.equals("成功")) {
					Map mapForJson2 = HttpUtil.getMapForJson(mapForJson.get("Data").toString());
					if(mapForJson2!=null){
						// Later reloads run with pageIndex above 1, so they keep the page count
						// that load-more compares against.
						if(pageIndex==1){
							TotalPages = mapForJson2.get("TotalPages").toString();
						}
						mapForJson2.get("TotalCount").toString();
						Log.i("czxz", mapForJson2.toString());
						// A fresh list replaces listAll with every loaded page (page 1 of
						// pageIndex × pageSize rows); after a refresh, page 1 only.
						listAll = HttpUtil.getListForJson(mapForJson2.get("ObjectList").toString());
						// A non-empty result gets a fresh adapter and delete listener. Any other
						// result rebuilds the adapter over it and shows ll_zwsj.
						if(listAll!=null&&listAll.size()>0){
						if (!listAll.isEmpty()) {
							adapter = new PullBlackAdapter(context,listAll);
							adapter.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(adapter);
							//点击监听
							adapter.setOnItemDeleteClickListener(new PullBlackAdapter.onItemDeleteListener() {

								@Override
								public void onDeleteClick(String string) {
									// The string the adapter passes is removed from the NIM block
									// list. Only onSuccess refetches the list; onFailed and
									// onException just log.
									NIMClient.getService(FriendService.class).removeFromBlackList(string).setCallback(new RequestCallback<Void>() {
										@Override
										public void onSuccess(Void param) {
											Log.i("lh", "onSuccess");
											loadOrderMessage();
										}

										@Override
										public void onFailed(int code) {
											Log.i("lh", "onFailed");
										}

										@Override
										public void onException(Throwable exception) {
											Log.i("lh", "onException");
										}
									});
								}
							});
						}
						}else{
							adapter = new PullBlackAdapter(context,listAll);
							adapter.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(adapter);
							ll_zwsj.setVisibility(View.VISIBLE);
						}
					}					
				} else {
					ToastMessage.show(context, mapForJson.get("Message").toString());
				}
				break;
			// The background thread sends 10 when the response line is null or empty.
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				break;
			case 12:
				HttpUtil.dismissProgress();
				mapForJson = HttpUtil.getMapForJson(strData);
				if(mapForJson==null){
					return;
				}
				if(mapForJson!=null){
					if(mapForJson.get("Message").toString().equals("成功")){
						loadOrderMessage();
					}
				}
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Puts the paging counters back to their starting values.
		pageIndex=1;
		pageSize=10;
		page=9;
	}

	/**获取拉黑列表
	 * 
	 */
	private void loadOrderMessage() {
		//生成时间戳
		final long lTimeCuo = System.currentTimeMillis();
		// Results return only as mHandler messages 11 or 10. An exception is printed and sends no
		// message.
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_USER+ "GetBlackAndMuteList");
					sb.append("?userID=" + SP.getUserId());
					sb.append("&pageIndex=" + 1);
					// Asks for server page 1 with a size that covers every loaded page. For
					// example, pageIndex 3 and pageSize 10 request 30 rows.
					sb.append("&pageSize=" + pageIndex * pageSize);
					sb.append("&Timestamp=" + lTimeCuo);
					// Nonstr is the MD5 of MyApplication.key, the same timestamp and the user
					// token, so Timestamp and Nonstr must share one lTimeCuo value.
					sb.append("&Nonstr="+ JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken()));
					// 创建url资源
					URL url = new URL(sb.toString());
					// 建立http连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					// Only the first line of the body is read; the whole JSON reply is taken to be
					// on one line.
					String temp = reader.readLine();
					Message mess = new Message();
					if (temp != null && !(temp.equals(""))) {
						mess.obj = temp;
						mess.what = 11;
						mHandler.sendMessage(mess);
					} else {
						mess.obj = "shibailo";
						mess.what = 10;
						mHandler.sendMessage(mess);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Each refresh stores a new handler in the shared field, tied to this layout.
		// SHUAXIN_NEW_DATE starts the request and SHUAXIN_OVER handles the reply.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {		
				case SHUAXIN_NEW_DATE:
					//生成时间戳
					final long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetBlackAndMuteList");
								sb.append("?userID=" + SP.getUserId());
								sb.append("&pageIndex=" + 1);
								// A refresh always asks for the first 10 rows, to match the
								// counters that SHUAXIN_OVER resets.
								sb.append("&pageSize=" + 10);
								sb.append("&Timestamp=" + lTimeCuo);
								sb.append("&Nonstr="	+ JsonUtil.MD5(MyApplication.key+ lTimeCuo + SP.getUserToken()));
								// 创建url资源
								URL url = new URL(sb.toString());
								// 建立http连接
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
								String temp = reader.readLine();
								Message mess = new Message();
								mess.obj = temp;
								mess.what = SHUAXIN_OVER;
								handler.sendMessage(mess);
								reader.close();
							} catch (Exception e) {
								e.printStackTrace();
								// On failure the spinner is closed with FAIL through
								// mHandler.post, so the layout is touched on the main thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
									}
								});
							}
						}
					}.start();
					break;
				case SHUAXIN_OVER:
					// Resetting before forwarding means message 11 sees pageIndex 1 and reads
					// TotalPages again, and the next load-more asks for page 2.
					pageIndex=1;
					pageSize=10;
					page=9;
					String temp = (String) msg.obj;
					Message mess = new Message();
					// Forwards the reply into mHandler's 11 and 10 cases, so parsing and the
					// adapter rebuild are shared with loadOrderMessage.
					if (temp != null && !(temp.equals(""))) {
						mess.obj = temp;
						mess.what = 11;
						mHandler.sendMessage(mess);
					} else {
						mess.obj = "shibailo";
						mess.what = 10;
						mHandler.sendMessage(mess);
					}
					// The refresh is marked SUCCEED once the reply is forwarded, whether it was
					// empty or not.
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					break;
					default:
						break;
				}
			}
	};
	handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {		
				case LOAD_NEW_DATE:
					// pageIndex is raised before the check. With TotalPages "3" and pageIndex 3 it
					// becomes 4, which is greater than 3, so a toast ends the load with no
					// request.
					pageIndex=pageIndex+1;
					if(pageIndex>Integer.parseInt(TotalPages)){
						ToastMessage.show(context, "已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
					}else{
						//生成时间戳
						final long lTimeCuo = System.currentTimeMillis();
						new Thread() {
							@Override
							public void run() {
								try {
									StringBuilder sb = new StringBuilder(MyApplication.IP_USER
											+ "GetBlackAndMuteList");
									sb.append("?userID=" + SP.getUserId());
									sb.append("&pageIndex=" + pageIndex);
									// Asks for just the new page. For example, pageIndex 2 with
									// pageSize 10 covers rows 11 to 20.
									sb.append("&pageSize=" + pageSize);
									sb.append("&Timestamp=" + lTimeCuo);
									sb.append("&Nonstr="
											+ JsonUtil.MD5(MyApplication.key	+ lTimeCuo + SP.getUserToken()));
									// 创建url资源
									URL url = new URL(sb.toString());
									// 建立http连接
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									BufferedReader reader = new BufferedReader(
											new InputStreamReader(conn.getInputStream(),"utf-8"));
									String temp = reader.readLine();
									Message mess = new Message();
									mess.obj = temp;
									mess.what = LOAD_OVER;
									handler.sendMessage(mess);
									reader.close();
								} catch (Exception e) {
									e.printStackTrace();
									// LOAD_OVER is sent without obj here, so temp is null and the
									// branch below undoes the page increment.
									handler.sendEmptyMessage(LOAD_OVER);
								}
							}
						}.start();
					}
					break;
				case LOAD_OVER:
					String temp = (String) msg.obj;
					Map mapForJson5 = temp == null ? null : HttpUtil.getMapForJson(temp);
					// mapForJson5 is checked for null, like the Data map below.
					if(mapForJson5==null){
						// Stepping pageIndex back lets the next pull ask for the same page again.
						pageIndex=pageIndex-1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					Map mapForJson2 = HttpUtil.getMapForJson(mapForJson5.get("Data").toString());
					if(mapForJson2==null){
						return;
					}
					if(!list.isEmpty()){
						list.clear();
					}
					list=HttpUtil.getListForJson(mapForJson2.get("ObjectList").toString());
					if(list==null){
						return;
					}
					if(!list.isEmpty()){
						// The new page is appended and the adapter rebuilt over all rows. On the
						// first load-more, selection 9 lands on the tenth row, the last of the
						// first page.
						listAll.addAll(list);
						adapter = new PullBlackAdapter(context,listAll);
						adapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(adapter);
						lv_daiyu_order.setSelection(page);
						//点击监听
						adapter.setOnItemDeleteClickListener(new PullBlackAdapter.onItemDeleteListener() {

							@Override
							public void onDeleteClick(String string) {
								NIMClient.getService(FriendService.class).removeFromBlackList(string).setCallback(new RequestCallback<Void>() {
									@Override
									public void onSuccess(Void param) {
										Log.i("lh", "onSuccess");
										// The refetch asks for pageIndex × pageSize rows, so the
										// pages loaded so far stay in the list.
										loadOrderMessage();
									}
									@Override
									public void onFailed(int code) {
										Log.i("lh", "onFailed");
									}
									@Override
									public void onException(Throwable exception) {
										Log.i("lh", "onException");
									}
								});
							}
						});
					}
					// Moves 10 rows on per parsed reply, matching pageSize 10, so the next
					// selection is the last row of the page just added.
					page=page+10;
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);		
					break;
					default:
						break;
				}
			}
	};
	handler.sendEmptyMessage(LOAD_NEW_DATE);
}
}
