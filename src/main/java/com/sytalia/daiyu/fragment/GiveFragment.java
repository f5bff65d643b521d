/*
 * Shows a paged list of likes for one dynamic item, fetched by signed GET requests to GetZanList
 * on background threads. Each reply goes back as a Handler message and is parsed on the handler's
 * thread into a list of maps bound to a fresh GiveAdapter. fetchData and changeText load page 1
 * and replace the list, while loadDatas fetches the next page and appends it until pageIndex
 * passes TotalPages from the last reply. A delete click on a row posts a Follow request, and the
 * list reloads from page 1 when that reply's Message is 成功. pageIndex, pageSize, TotalPages and
 * listAll are static, so every instance shares them.
 */
package com.sytalia.daiyu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.GiveAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.MyListView;
import com.sytalia.daiyu.util.ScrollBottomView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*个人赞*/
public class GiveFragment extends BasePageFragment {
	/**
	 * Codes for the handler built in loadDatas: LOAD_NEW_DATE starts the next-page fetch and
	 * LOAD_OVER carries its reply body in obj.
	 */
	public static final int LOAD_NEW_DATE = 5;
	public static final int LOAD_OVER = 6;
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int SHUAXIN_OVER = 4;
	/**
	 * 1-based page counter shared by all instances; queryGetEvaluateAll and onDestroy set it back
	 * to 1, and each load-more step adds 1.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	private MyListView lv_daiyu_lv;
	private Button reply_fb;
	/**
	 * Page count from the last reply, kept as text and parsed in loadDatas. While it is still "0",
	 * the first load-more turns pageIndex 1 into 2, and 2 > 0 shows the "all loaded" toast.
	 */
	static String TotalPages="0";
	private String strData;
	private int scrolledX;
	private int scrolledY;
	private LinearLayout ll_zwsj;
	/**
	 * Rows currently bound to the list; a page-1 reply replaces it and a load-more reply appends
	 * to it.
	 */
	private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private String dynamicID;
	private String strDatas;
	/**
	 * Cached root view, reused when the fragment's view is created again.
	 */
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); // 软键盘弹出时平移窗口
		
		// A cached view is detached from its old parent first, because Android will not add a view
		// that already has a parent to a new container. Only the first call inflates it and runs
		// init.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			} 
		} else {
			view = inflater.inflate(R.layout.activity_reply, container, false);
			lv_daiyu_lv = (MyListView) view.findViewById(R.id.lv_daiyu_lv_reply);
			ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);
			lv_daiyu_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

	        	@Override
	        	public void onScrollStateChanged(AbsListView view, int scrollState) {
	        		// The scroll offsets are recorded only once scrolling has stopped.
	        		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view != null )
	        		{
	        		
	        			scrolledX = lv_daiyu_lv.getScrollX();
	        			scrolledY = lv_daiyu_lv.getScrollY();
	        		}
	        	}

	        	@Override
	        	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	        		
	        	}
			});
			
	        init();
		}
		
		return view;
	}

	

	private void init(){
		// Both the "DATA" and the "Zan" arguments are expected; "Zan" must not be null, since
		// equals is called on it.
		dynamicID = (String)getArguments().get("DATA");//动态ID
		String strType = (String)getArguments().get("Zan");//点赞类型
		
		if (strType.equals("false")) {
			
		} else {
        	
        }
		
	}

	/**
	 * Public entry that reloads page 1, replacing the current rows.
	 */
	public void changeText(){
		queryGetEvaluateAll();
	}
	
	/**
	 * 获取点赞列表
	 */
	private  void queryGetEvaluateAll() {
		 // Resetting page back to 9 means the next load-more scrolls to row 9 again, counting from
		 // the fresh first page.
		 pageIndex = 1;
		 page = 9;
		 final long lTimeCuo = System.currentTimeMillis(); 
    	 Thread thread = new Thread() {
	     	public void run() {
	     		try {
	     			// The signature is MD5(key + timestamp + user token). The same timestamp goes
	     			// out as Timestamp, so both values must come from one lTimeCuo reading. It
	     			// always requests page 1, because pageIndex is reset before the thread starts.
	     			String strReplyURL = MyApplication.IP_USER + "GetZanList"
	     					+ "?userID=" + SP.getUserId()
	     					+ "&dynamicID=" + dynamicID
	     					+ "&pageIndex=" + pageIndex 
	     					+ "&pageSize=" + pageSize
	     					+ "&Timestamp="+lTimeCuo
	     					+ "&Nonstr="+JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken());
     				URL url = new URL(strReplyURL);
	     			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					
					// Only the first line of the body is read, so the reply is assumed to be a
					// single-line JSON. A null or empty line is posted as 10.
					String str = reader.readLine();
					Message msg = new Message();
					if (str == null || str.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					}else {
						msg.obj = str;
						msg.what = 11;
						mHandler.sendMessage(msg);
					}
					reader.close();
	     		} catch (Exception e) {
	     			e.printStackTrace();
	     			// Any exception, including a network failure, posts 14, which hides the
	     			// progress and shows a 加载失败 toast.
	     			mHandler.sendEmptyMessage(14);
	     		}
	     	}

	     };
	     thread.start();
	 }
	
	/**
	 * Same request as queryGetEvaluateAll, but it uses the current pageIndex without resetting it,
	 * posts 13 on success and only logs exceptions.
	 */
	private  void queryGetEvaluateAll2() {
		 final long lTimeCuo = System.currentTimeMillis(); 
   	 Thread thread = new Thread() {
	     	public void run() {
	     		try {
	     			String strReplyURL = MyApplication.IP_USER + "GetZanList"
	     					+ "?userID=" + SP.getUserId()
	     					+ "&dynamicID=" + dynamicID
	     					+ "&pageIndex=" + pageIndex 
	     					+ "&pageSize=" + pageSize
	     					+ "&Timestamp="+lTimeCuo
	     					+ "&Nonstr="+JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken());
    				URL url = new URL(strReplyURL);
	     			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					
					String str = reader.readLine();
					Message msg = new Message();
					if (str.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						mHandler.sendMessage(msg);
					}else {
						msg.obj = str;
						msg.what = 13;
						mHandler.sendMessage(msg);
					}
					reader.close();
	     		} catch (Exception e) {
	     			e.printStackTrace();
	     		}
	     	}

	     };
	     thread.start();
	 }

	/**
	 * The no-argument Handler runs on the Looper of the thread that built the fragment, so the
	 * view updates below happen there and not on the worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An empty reply shows the ll_zwsj empty-state layout.
			case 10:
				HttpUtil.dismissProgress();
				ll_zwsj.setVisibility(View.VISIBLE);
				break;
			case 14:
				HttpUtil.dismissProgress();
				ToastMessage.show(getActivity(), "加载失败");
				break;
			case 11:
				HttpUtil.dismissProgress();
				String str1 = (String) msg.obj;
            	Log.i("aaaaaaaaaaaaa",str1);
				Map<String, Object> mapses = HttpUtil.getMapForJson(str1);
				// An unparseable reply or one without Data stops here, before the mapData check.
				if (mapses == null || mapses.get("Data") == null) {
					return;
				}
				Map<String, Object> mapData = HttpUtil.getMapForJson(mapses.get("Data").toString());
					
				if (mapData == null) {
					return;
				}
				
				// TotalPages is taken from this page-1 reply, and loadDatas later compares
				// pageIndex against it.
				TotalPages = mapData.get("TotalPages").toString();
                        
				// The list the old adapter still holds is emptied before listAll points at the
				// newly parsed list.
				if (listAll != null && !listAll.isEmpty()) {
					listAll.clear();
				}
				listAll = HttpUtil.getListForJson(mapData.get("ObjectList").toString());
				// A missing or empty ObjectList removes the adapter and shows the empty state in
				// its place.
				if (listAll == null || listAll.size() <= 0) {
					lv_daiyu_lv.setAdapter(null);
					ll_zwsj.setVisibility(View.VISIBLE);
				} else {
					// A new adapter is built on each reply, and its delete callback passes the
					// adapter's string for the row to loadOrderMessage.
					GiveAdapter mAdapter = new GiveAdapter(getActivity(), listAll);
	        		mAdapter.notifyDataSetChanged();
	        		lv_daiyu_lv.setAdapter(mAdapter);
	        		mAdapter.setOnItemDeleteClickListener(new GiveAdapter.onItemDeleteListener() {   
						@Override  
						public void onDeleteClick(String p) {  
							loadOrderMessage(p);
	                }
	        		});
	        		ll_zwsj.setVisibility(View.GONE);
				}
				
				break;
				
			case 12:
				// Reads strData, which the Follow thread writes before posting 12. Only a 成功
				// Message reloads page 1; any other reply changes nothing.
				Map<String, Object> map = HttpUtil.getMapForJson(strData);
				if (map == null) {
					return;
				}
				if (map != null) {
					if (map.get("Message").toString().equals("成功")) {
						queryGetEvaluateAll();
					}
				}
				break;
				
			case 13:
				// Replaces the rows like case 11, but it leaves the progress dialog and the
				// empty-state layout as they are.
				Map<String, Object> mapAll = HttpUtil.getMapForJson((String) msg.obj);
				Map<String, Object> mapData2 = HttpUtil.getMapForJson(mapAll.get("Data").toString());
				if (mapData2 == null) {
					return;
				}
				
				TotalPages = mapData2.get("TotalPages").toString();
                        
				if (listAll != null && !listAll.isEmpty()) {
					listAll.clear();
				}
				listAll = HttpUtil.getListForJson(mapData2.get("ObjectList").toString());
				GiveAdapter mAdapter = new GiveAdapter(getActivity(), listAll);
        		mAdapter.notifyDataSetChanged();
        		lv_daiyu_lv.setAdapter(mAdapter);
        		mAdapter.setOnItemDeleteClickListener(new GiveAdapter.onItemDeleteListener() {   
					@Override  
					public void onDeleteClick(String p) {  
						loadOrderMessage(p);
                }
        		});
				
				break;
				
			case 55:
				break;
			case 77:
				// Parses strDatas and reloads page 1 when its Message is 成功.
				HttpUtil.dismissProgress();
				Map<String, Object> datamap2 = HttpUtil.getMapForJson(strDatas);
				Map<String, Object> map22 = HttpUtil.getMapForJson(datamap2.get("Data").toString());
				
				if (datamap2.get("Message").toString().equals("成功")) {
					if (map22.get("Zan").toString().length() <= 0) {
						
					}else {
						
					}
					queryGetEvaluateAll();
				}

				break;
			default:
				break;
			}
		}
	};
	
	
	
	//关注
 	private void loadOrderMessage(final String str){
 		final long lTimeCuo = System.currentTimeMillis(); 
		
		Thread loadOrderMessageThread = new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> params=new HashMap<String, String>();
					params.put("userID", SP.getUserId());
					params.put("followID", str);
					params.put("Timestamp", ""+lTimeCuo);
					params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
					
					Thread loadOrderMessage = new Thread()
					{
						
						
						public void run() {
							String path = MyApplication.IP_USER + "Follow";
							strData = JsonUtil.getPostData(path, params);
							mHandler.sendEmptyMessage(12);
						}

					};

					loadOrderMessage.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loadOrderMessageThread.start();
 	}
	
 	
 	
 	
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		
		// The static paging values outlive this fragment, so they are restored to their starting
		// values here; listAll and TotalPages are left as they are.
		pageIndex = 1;
		pageSize = 10;
		page = 9;
	}
	
	/**
	 * List position selected after an append: 9 after the first extra page, 19 after the second,
	 * and so on. It advances by 10 on every reply that gets past the null checks, even when the
	 * page is empty.
	 */
	private int page=9;
	/**
	 * Number of non-empty appends, passed on to ScrollBottomView.
	 */
	private int i=0;
	//上拉加载
	private Handler handler;
	/**
	 * Each call shows a progress dialog, builds a new handler and sends it LOAD_NEW_DATE. With
	 * TotalPages "3" and pageIndex 1, calls fetch page 2 and then page 3, and the third call finds
	 * 4 > 3 and only shows the done toast.
	 */
	public void loadDatas(){
		HttpUtil.showProgress(getActivity(), "上拉加载中...");
	
		final ScrollBottomView  scrollBottomView = new ScrollBottomView(getActivity());
			
		handler = new Handler() {
			
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					
					pageIndex=pageIndex+1;
					if ( pageIndex > Integer.parseInt(TotalPages)) {
						HttpUtil.dismissProgress();
						
						ToastMessage.show(getActivity(), "已加载完毕！");
						
					} else {
						
						final long lTimeCuo = System.currentTimeMillis();
						Thread thread = new Thread() {
							public void run() {
								try {
									String json = "";
									String registURL = MyApplication.IP_USER + "GetZanList"
											+ "?userID=" + SP.getUserId()
									        + "&dynamicID=" + dynamicID
											+ "&pageIndex=" +pageIndex
											+ "&pageSize=" + pageSize 
											+ "&Timestamp="+lTimeCuo
											+ "&Nonstr="+JsonUtil.MD5(MyApplication.key + lTimeCuo+ SP.getUserToken());
									URL url = new URL(registURL);
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));

									// The finally block closes the reader even when readLine
									// throws; that exception then reaches the outer catch.
									try {
										json = reader.readLine();
									} finally {
										reader.close();
									}
									Message msg = new Message();
									msg.obj = json;
									msg.what = LOAD_OVER;
									handler.sendMessage(msg);

								} catch (Exception e) {
									e.printStackTrace();
									// Without obj, LOAD_OVER takes the null branch and shows 加载失败.
									handler.sendEmptyMessage(LOAD_OVER);
								}
							}

						};
						thread.start();
					}
					break;
				case LOAD_OVER:
					HttpUtil.dismissProgress();
					Map<String, Object> mapAll = msg.obj == null ? null : HttpUtil.getMapForJson( (String) msg.obj);
					// A missing or unparseable reply leaves mapAll null and stops here.
					if (mapAll == null || mapAll.get("Data") == null) {
						ToastMessage.show(getActivity(), "加载失败");
						return;
					}
					Map<String, Object> mapData= HttpUtil.getMapForJson(mapAll.get("Data").toString());
				
					if (mapData == null) {
						ToastMessage.show(getActivity(), "暂无数据");
						return;
					}
					
					// A null list stops without a toast and leaves page unchanged; an empty list
					// appends nothing, but page still advances.
					List<Map<String, Object>> listPage2 = HttpUtil.getListForJson(mapData.get("ObjectList").toString());
					if (listPage2 == null) {
						return;
					}                            
					if (!listPage2.isEmpty() ) {
						listAll.addAll(listPage2);
						GiveAdapter mAdapter = new GiveAdapter(getActivity(), listAll);
	            		mAdapter.notifyDataSetChanged();
	            		lv_daiyu_lv.setAdapter(mAdapter);
	            		// Selects a row near the start of the newly added page, so the list does
	            		// not jump back to the top when the adapter is replaced.
	            		lv_daiyu_lv.setSelection(page);
	            		mAdapter.setOnItemDeleteClickListener(new GiveAdapter.onItemDeleteListener() {   
        					@Override  
        					public void onDeleteClick(String p) {  
        						loadOrderMessage(p);
	            		    }
	            		});
	            	
	            		i++;
	                	scrollBottomView.setI(i);
					}
					page=page+10;
					break;
				}
			}
		};
			
		handler.sendEmptyMessage(LOAD_NEW_DATE);
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Starts the page-1 request and then shows the progress dialog, which handler cases 10, 11 and
	 * 14 dismiss.
	 */
	@Override
	public void fetchData() {
		queryGetEvaluateAll();
		HttpUtil.showProgress(getActivity(), "数据加载中。。。");
	}

}
