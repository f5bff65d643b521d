/*
 * Runs a user search screen. A typed query or a tapped history tag is sent on a background thread
 * to a GetSearchUser HTTP endpoint, and the one-line JSON reply is posted to the main-thread
 * handler handlers, which parses it and shows the rows in a ListView through SearchResultAdapter.
 * Pull-to-refresh asks again for page 1 and sends its reply through that same handler, while
 * pull-up fetches the next page and appends it to listAlls. Up to ten recent queries are kept in
 * lists, shown as tags and saved through ListDataSave on destroy, and one shared MediaPlayer plays
 * a result's voice clip.
 */
package com.sytalia.daiyu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.adapter.SearchResultAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.FlowLayout;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.sytalia.daiyu.ui.TagAdapter2;
import com.sytalia.daiyu.ui.TagFlowLayout2;
import com.sytalia.daiyu.util.ListDataSave;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索用户界面
 */
public class SearchActivity extends Activity implements
		PullToRefreshLayout.OnRefreshListener {
	private Context context;
	private ImageView iv_fh;
	private ImageView iv_search;
	private EditText et_input;
	private String a = null;
	
	private LinearLayout search_ll;
	
	
	/**
	 * Filled from each row's RecommendID when a search or refresh reply arrives. Load-more does
	 * not extend it.
	 */
	private List<String> listID = new ArrayList<String>();
	/**
	 * Rows now shown. A new search or refresh replaces it, each successful load-more appends to
	 * it, and a new adapter is built over it each time.
	 */
	private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();	
	private Handler handler;
	/**
	 * Page count from the last successful search reply, kept as text and parsed in onLoadMore. It
	 * is static, so every instance of this screen shares it and it outlives the activity.
	 */
	static String TotalPages = "0";
	/**
	 * Page asked for by the next request, static like TotalPages. loadSearch and a finished
	 * refresh set it to 1, and load-more raises it by one before each request.
	 */
	private static int pageIndex = 1;
	private static int pageSize = 10;
	/**
	 * Codes for the handler built in onRefresh and onLoadMore: the NEW_DATE codes start a request,
	 * and the OVER codes carry its reply back to the UI thread.
	 */
	public static final int SHUAXIN_NEW_DATE = 3;
	public static final int LOAD_NEW_DATE = 5;
	public static final int SHUAXIN_OVER = 4;
	public static final int LOAD_OVER = 6;
	private ListView lv_daiyu_order;
	
	
	 
	private TagFlowLayout2 mFlowLayout;  
    private LayoutInflater mInflater;
    private TextView textView14;
    private ImageView search_del ;
    /**
     * Row to scroll to after a load-more. Row 9 is the last row of a first page of 10, and each
     * successful page adds 10, so the second load-more selects row 19.
     */
    private int page = 9;
    private ListDataSave listDataSave;
    private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Game list parsed by handlery. The field is reassigned, not filled, so each
	 * SearchResultAdapter gets whatever list this field held when the adapter was built.
	 */
	private List<Map<String, Object>> listAllMup = new ArrayList<Map<String, Object>>();
	private List<String> listyxlm = new ArrayList<String>();
	private List<String> listwzry = new ArrayList<String>();
	private List<String> listjdqs = new ArrayList<String>();
	private List<String> listcjzc = new ArrayList<String>();
	private List<String> listqjcj = new ArrayList<String>();
	private List<String> listyxlmtime = new ArrayList<String>();
	private List<String> listwzrytime = new ArrayList<String>();
	private List<String> listjdqstime = new ArrayList<String>();
	private List<String> listcjzctime = new ArrayList<String>();
	private List<String> listqjcjtime = new ArrayList<String>();
	private ImageView iv1;
	private int s = 0;
	/**
	 * Search history shown as tags, oldest first. The search actions cap it at ten entries, and
	 * init replaces it with the saved list.
	 */
	private List<String> lists =  new ArrayList<String>();
	
	/**
	 * One player shared by every voice row. It is created on the first tap and released in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private int index;	
	/**
	 * Icon of the row whose clip last started loading. The completion listener resets this view,
	 * so it follows the most recent row.
	 */
	private ImageView iv;
	private TextView tv_audio;
	private int num;
	private int n;
	private Uri uri;
	private TextView comm_time;
	private String times;
	private TagAdapter2<String> adapter2 ;
	CountDownTimer timer;//计数器
	private Uri url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		// loadGame starts its request before the views are set up, so the game list may arrive
		// before or after the first search reply.
		loadGame();
		init();
	}

	/**
	 * 初始化函数
	 */
	@SuppressLint("NewApi")
	private void init() {
		// Finds views and wires listeners, then loads the saved history last. The listeners read
		// the lists field when they fire, so they see the list loaded at the end.
		iv_fh = (ImageView) findViewById(R.id.iv_fh);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		et_input = (EditText) findViewById(R.id.et_input);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
		 mFlowLayout = (TagFlowLayout2) findViewById(R.id.id_flowlayout);
		search_ll = (LinearLayout) findViewById(R.id.search_ll);
		search_del = (ImageView) findViewById(R.id.search_del);
		search_del = (ImageView) findViewById(R.id.search_del);
		textView14 = (TextView) findViewById(R.id.textView14);
		mInflater = LayoutInflater.from(this);
		iv_search.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				// getText().toString() gives a String, and the empty check stops a blank query
				// from being sent.
				if (et_input.getText().toString() != null
						&& !et_input.getText().toString().equals("")) {
					// loadSearch reads the input box on its worker thread. The progress dialog
					// opened next is closed by handlers on both code 10 and code 11.
					loadSearch();
					HttpUtil.showProgress(context, "搜索中...");
					// Keeps at most ten queries. Below ten the query is appended; at ten the
					// oldest, at index 0, is dropped first, so ten entries plus "abc" still gives
					// ten, with "abc" last. Repeated queries are kept as separate tags.
					if(lists.size()<10){
						lists.add(et_input.getText().toString());
					}else {
						lists.remove(0);
						lists.add(et_input.getText().toString());
					}
					 
					if(lists.size()>0){
						// A new adapter over the same list is set each time, so the flow layout
						// redraws with the added tag.
						adapter2 = new TagAdapter2<String>(lists) {
							
							@Override
							public View getView(com.sytalia.daiyu.ui.FlowLayout parent, int position, String t) {
								 
								// Inflated with attachToRoot false, because the flow layout adds
								// the returned view itself.
								TextView tv2 = (TextView)mInflater.inflate(R.layout.tv_sear,
										mFlowLayout, false);
								tv2.setText( t);
								  return tv2; 
							}
						};
						  mFlowLayout.setAdapter(adapter2);
					}
				} else {
					ToastMessage.show(context, "请先输入你要搜索的带鱼昵称");
				}
			}

		});
		textView14.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		//输入从头开始时显示搜索历史
		et_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// start is 0 when the edit begins at the first character, for example typing into
				// an empty box or replacing all of its text, so the history panel shows again.
				// Edits further in leave visibility as it is.
				if(start==0){
						search_ll.setVisibility(View.VISIBLE);
					mFlowLayout.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		search_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					 // Clears the history in memory and the stored "list" entry. When the tag
					 // adapter was built over this same list, notifyDataChanged redraws it empty.
					 lists.clear();
					 listDataSave.clear("list");
					 if (adapter2 != null) {
						 adapter2.notifyDataChanged();
					 }
			}
		});
				mFlowLayout.setOnTagClickListener(new TagFlowLayout2.OnTagClickListener() {
					                @Override
					                public boolean onTagClick(View view, int position, com.sytalia.daiyu.ui.FlowLayout parent) {
					                    // Copies the tag into the box and searches at once,
					                    // without the progress dialog and without adding the query
					                    // to history again.
					                    et_input.setText(lists.get(position));  
					                	loadSearch();
					                   return false;
					                }
					            });
			et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Same flow as the search icon, started by the keyboard's search action.
					// Returning false leaves the key event to the default handling as well.
					if(actionId == EditorInfo.IME_ACTION_SEARCH){  
						if (et_input.getText().toString() != null
								&& !et_input.getText().toString().equals("")) {
							loadSearch();
							HttpUtil.showProgress(context, "搜索中...");
							if(lists.size()<10){
								lists.add(et_input.getText().toString());
							}else {
								lists.remove(0);
								lists.add(et_input.getText().toString());
							}
							 
							if(lists.size()>0){
								adapter2 = new TagAdapter2<String>(lists) {
									
									@Override
									public View getView(com.sytalia.daiyu.ui.FlowLayout parent, int position, String t) {
										 
										TextView tv2 = (TextView)mInflater.inflate(R.layout.tv_sear,
												mFlowLayout, false);
										tv2.setText( t);
										  return tv2; 
									}
								};
								  mFlowLayout.setAdapter(adapter2);
							}
						} else {
							ToastMessage.show(context, "请先输入你要搜索的用户昵称");
						}
					       
					    }  
					return false;
				}
			});
		 	// Reads saved history from store "listo" under key "list". The panel and tag adapter
		 	// are set up only when that list has entries.
		 	listDataSave = new ListDataSave(context, "listo");
		    lists = listDataSave.getDataList("list");
		    if(lists.size()>0){
				search_ll.setVisibility(View.VISIBLE); 
			 mFlowLayout.setVisibility(View.VISIBLE);
			 adapter2 = new TagAdapter2<String>(lists) {
				
				@Override
				public View getView(com.sytalia.daiyu.ui.FlowLayout parent, int position, String t) {
					 
					TextView tv2 = (TextView)mInflater.inflate(R.layout.tv_sear,
							mFlowLayout, false);
					tv2.setText( t);
					  return tv2; 
				}
			};
			  mFlowLayout.setAdapter(adapter2);
		 }
	}

	/**
	 * 加载搜索请求数据
	 */
	private void loadSearch() {
		// Resets paging so a new query starts at page 1 and the first load-more scrolls to row 9.
		pageIndex = 1;
		page = 9;
		// The same timestamp goes into the query and into the Nonstr value, an MD5 of the app key,
		// this timestamp and the user token, so both must use one value.
		long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					// URLEncoder keeps spaces and non-ASCII text valid in the query string, and
					// pageIndex is read here after the reset above.
					StringBuilder builder = new StringBuilder(
							MyApplication.IP_USER+"GetSearchUser").append(
							"?")
							.append("userID=").append(SP.getUserId())
							.append("&searchWord=")
							.append(URLEncoder.encode(et_input.getText().toString(), "utf-8"))
							 
							.append("&pageIndex=").append(pageIndex)
							.append("&pageSize=").append(pageSize)
							.append("&Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key
									+ lTimeCuo + SP.getUserToken()));
					URL url = new URL(builder.toString());
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(
							con.getInputStream(), "utf-8"));
					// Only the first line of the body is read, so the whole JSON reply must be on
					// one line.
					String resultStr = br.readLine();
					Message msg = new Message();
					// An empty or missing reply is posted as what=10, which handlers treats as a
					// failed search.
					if (resultStr == null || resultStr.equals("")) {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					} else {
						msg.obj = resultStr;
						msg.what = 11;
						handlers.sendMessage(msg);
					}
					br.close();
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any exception, network errors included, is reported as code 10 with no
					// payload.
					handlers.sendEmptyMessage(10);
				}

			};
		}.start();
	}
	/**
	 * Built on the main thread with no Looper given, so its messages run there and can change
	 * views.
	 */
	private Handler handlers = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 10) {
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "搜索失败，请稍后再试");
				return;
			}
			if (msg.what == 11) {
				HttpUtil.dismissProgress();
				String resultStr = (String) msg.obj;
				Map<String, Object> resultMap = HttpUtil
						.getMapForJson(resultStr);
				// If the reply has no Data, or Data fails to parse, the handler returns quietly
				// after closing the dialog.
				if (resultMap == null || resultMap.get("Data") == null) {
					return;
				}
				Map<String, Object> listAllDate = HttpUtil
						.getMapForJson(resultMap.get("Data").toString());
				if (listAllDate == null) {
					return;
				}
				if (resultMap.get("Message").toString().equals("成功")) {
					// Only TotalPages is kept from the paging fields; onLoadMore uses it to stop
					// at the last page.
					TotalPages = listAllDate.get("TotalPages").toString();//共多少页
					listAllDate.get("PageIndex")	.toString();
					listAllDate.get("TotalCount").toString();
					if (!listAlls.isEmpty() || listAlls != null) {
						listAlls.clear();
					} 
					if (!listID.isEmpty() || listID != null) {
						listID.clear();
					}
					// The list is replaced by a freshly parsed one, so rows from earlier pages are
					// gone after a new search or refresh.
					listAlls = HttpUtil.getListForJson(listAllDate.get(
							"ObjectList").toString());
					for (int j = 0; j < listAlls.size(); j++) {
						listID.add(listAlls.get(j).get("RecommendID").toString());
					} 
					// With no rows, the history panel is shown again. Otherwise it is hidden so
					// the results fill the screen.
					if(listAlls.size()==0){
						ToastMessage.show(context, "暂无数据");
						search_ll.setVisibility(View.VISIBLE);
						mFlowLayout.setVisibility(View.VISIBLE);
					}else {
						search_ll.setVisibility(View.GONE);
						mFlowLayout.setVisibility(View.GONE);
					}
					// A new adapter is built for every reply, so both item listeners must be
					// attached again each time.
					SearchResultAdapter adapter = new SearchResultAdapter(SearchActivity.this,
							listAlls,listyxlmtime,listwzrytime,listjdqstime,
							listcjzctime,listqjcjtime,listyxlm,listwzry,listjdqs,
							listcjzc,listqjcj,listAllMup);
					adapter.notifyDataSetChanged();
					lv_daiyu_order.setAdapter(adapter);
					// Opens DaiyuPjActivity2 for the tapped user, passing the id as the "pjUserID"
					// extra.
					adapter.setOnItemDeleteClickListener1(new SearchResultAdapter.onItemDeleteListenerPer() { 
						 
						@Override
						public void onDeleteClick1(String idpj) {
							Intent intent = new Intent(context, DaiyuPjActivity2.class);
						 	intent.putExtra("pjUserID", idpj);
							startActivity(intent);	
						}
					});
					
					adapter.setOnItemDeleteClickListener9(new SearchResultAdapter.onItemDeleteListenerAudio2() { 
						//点击播放语音
						@Override
						public void onDeleteClick6(final String string, final View view, String time, final String type) {
							// A null or empty clip length counts as no clip and shows the
							// playback-failed toast.
							if(time!=null&&!time.equals("")){
							if(mediaPlayer == null){
								mediaPlayer = new MediaPlayer();
							}
							// A tap while anything plays stops it and resets the icon instead of
							// starting the tapped clip. prepare puts the stopped player back in a
							// state where it can be started again.
							if(mediaPlayer.isPlaying()){
								try {
									mediaPlayer.stop();
									mediaPlayer.prepare();// 在调用stop后如果需要再次通过start进行播放,需要之前调用prepare函数
									mediaPlayer.seekTo(0);
									iv.setImageResource(R.drawable.yuyingshur);
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}else {
								// A fresh player is in the idle state that setDataSource needs, so
								// the old one is released rather than reused.
								mediaPlayer.release();
								mediaPlayer = new MediaPlayer();
								// A type of "1" takes the IP_IMAGE_URLDT base and any other type
								// takes IP_IMAGE_URLs. The clip name is appended to that base.
								if(type.equals("1")){	
									uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + string);
								}else {
									uri = Uri.parse(MyApplication.IP_IMAGE_URLs + string);		
								}
								
								try {
									mediaPlayer.setDataSource( context , uri);
									// Playback starts only when asynchronous preparation finishes.
									// The listener removes itself so a later prepare on this
									// player does not start it again.
									mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

										@Override
										public void onPrepared(MediaPlayer mp) {
											mp.setOnPreparedListener(null);
											mp.start();
										}
									});
									mediaPlayer.prepareAsync();
									iv = ((ImageView) view.findViewById(R.id.imageView7));
									
									tv_audio =((TextView)view.findViewById(R.id.tv_audio));

									int time1 = Integer.parseInt(time);
									
									
									 // Both values are guarded against division by zero. A length
									 // of "15" gives num 15 and n 1000/15 = 66, while any length
									 // above 225 gives num 0 and n 0.
									 num = time1 == 0 ? 0 : 225 / time1;
									  index = 0;
									
									 n = num == 0 ? 0 : 1000/num; 
									iv.setImageResource(R.drawable.button_play_animation);
									
									// The cast requires button_play_animation to be an animation
									// drawable.
									AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
							        animationDrawable.start(); // 开始执行动画
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
							// Set again on every tap, on whichever player is current. When a clip
							// ends, it resets the icon held in iv.
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									iv.setImageResource(R.drawable.yuyingshur);
								}
							});
						}else {
							ToastMessage.show(context, "语音播放失败");
						}
						}
					  	 
					});
				} else {
					// When Message is not the success text, the server's Message is shown as a
					// toast.
					ToastMessage.show(context, resultMap.get("Message").toString());
				}
			}
		}
	};
	  /**
	   * Parses the game list into listAllMup. Only code 12 is handled, so a code 10 from loadGame
	   * has no effect.
	   */
	  private Handler handlery = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 12) {
					HttpUtil.dismissProgress();
					String resultStr = (String) msg.obj;
		 
					Map<String, Object> resultMap = HttpUtil
							.getMapForJson(resultStr);
					if (resultMap != null && resultMap.get("Message").toString().equals("成功")) {
						listAllMup = HttpUtil
								.getListForJson(resultMap.get("Data").toString());
					}
				}}
	  
		};
		/**
		 * 加载游戏数据
		 */
		private void loadGame() {
			// The game request is signed like the search request but without the user token: an
			// MD5 of the key and the timestamp.
			long lTimeCuo = System.currentTimeMillis();
			new Thread() {
				public void run() {
					try {
						StringBuilder builder = new StringBuilder(
								MyApplication.IP_GAME+"GetGame").append(
								"?")
								 .append("Timestamp=").append(lTimeCuo)
								.append("&Nonstr=")
								.append(JsonUtil.MD5(MyApplication.key
										+ lTimeCuo));
						URL url = new URL(builder.toString());
						HttpURLConnection con = (HttpURLConnection) url
								.openConnection();
						BufferedReader br = new BufferedReader(new InputStreamReader(
								con.getInputStream(), "utf-8"));
						String resultStr = br.readLine();
						Message msg = new Message();
						if (resultStr == null || resultStr.equals("")) {
							msg.obj = "shibailo";
							msg.what = 10;
							handlery.sendMessage(msg);
						} else {
							msg.obj = resultStr;
							msg.what = 12;
							handlery.sendMessage(msg);
						}
						br.close();
					} catch (Exception ex) {
						// Failures here are only logged, and listAllMup keeps its earlier list.
						ex.printStackTrace();
					}

				};
			}.start();
		}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A new handler replaces the field on each refresh. SHUAXIN_NEW_DATE starts the request,
		// and its worker posts SHUAXIN_OVER through whichever handler the field holds at that
		// time.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHUAXIN_NEW_DATE:
					long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								// Always asks for page 1 with size 10, not the static paging
								// fields.
								StringBuilder builder = new StringBuilder(	MyApplication.IP_USER+"GetSearchUser").append(
										"?")
										.append("userID=").append(SP.getUserId())
										.append("&searchWord=")
										.append(URLEncoder.encode(et_input.getText().toString(), "utf-8"))
										 
										.append("&pageIndex=").append(1)
										.append("&pageSize=").append(10)
										.append("&Timestamp=").append(lTimeCuo)
										.append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key
												+ lTimeCuo +SP.getUserToken() ));
								URL url = new URL(builder.toString());
								HttpURLConnection con = (HttpURLConnection) url
										.openConnection();
								BufferedReader br = new BufferedReader(
										new InputStreamReader(con.getInputStream(),
												 "utf-8"));
								String resultStr = br.readLine();
								Message msg = new Message();
								// The reply is posted even when null or empty. SHUAXIN_OVER sorts
								// out that case.
								msg.obj = resultStr;
								msg.what = SHUAXIN_OVER;
								handler.sendMessage(msg);
								br.close();
							} catch (Exception ex) {
								ex.printStackTrace();
								handler.sendEmptyMessage(SHUAXIN_OVER);
							}
						};
					}.start();
					break;
				case SHUAXIN_OVER:
					// Resets paging, then forwards the reply to handlers as code 10 or 11, so a
					// refresh rebuilds the list the same way a new search does. The layout is told
					// the refresh succeeded in either case.
					pageIndex = 1;
					pageSize = 10;
					page = 9;
					String resultStr = (String) msg.obj;
					Message msgResult = new Message();
					if (resultStr == null || resultStr.equals("")) {
						msgResult.obj = "shibailo";
						msgResult.what = 10;
						handlers.sendMessage(msgResult);
					} else {
						msgResult.obj = resultStr;
						msgResult.what = 11;
						handlers.sendMessage(msgResult);
					}
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					break;
				}
			}
		};
		handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Built the same way as in onRefresh, but LOAD_NEW_DATE moves to the next page and
		// LOAD_OVER appends the result.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_NEW_DATE:
					// Raised before the bounds check. With TotalPages "3", a pageIndex of 3
					// becomes 4 and the request is skipped. pageIndex is not lowered in this
					// branch.
					pageIndex = pageIndex + 1; 
					if (pageIndex > (Integer.parseInt(TotalPages))) {
						ToastMessage.show(context, "已加载完毕！");
						pullToRefreshLayout.loadmoreFinish(10);
						return;
					} 
					long lTimeCuo = System.currentTimeMillis();
					new Thread() {
						public void run() {
							try {
								StringBuilder builder = new StringBuilder(
										MyApplication.IP_USER+"GetSearchUser").append(
										"?")
										.append("userID=").append(SP.getUserId())
										.append("&searchWord=")
										.append(URLEncoder.encode(et_input.getText().toString(), "utf-8"))
										 
										.append("&pageIndex=").append(pageIndex)
										.append("&pageSize=").append(pageSize)
										.append("&Timestamp=").append(lTimeCuo)
										.append("&Nonstr=")
										.append(JsonUtil.MD5(MyApplication.key
												+ lTimeCuo +SP.getUserToken() ));
								URL url = new URL(builder.toString());
								HttpURLConnection con = (HttpURLConnection) url
										.openConnection();
								BufferedReader br = new BufferedReader(
										new InputStreamReader(con.getInputStream(),
												 "utf-8"));
								String resultStr = br.readLine();
								Message msg = new Message();
								msg.obj = resultStr;
								msg.what = LOAD_OVER;
								handler.sendMessage(msg);
								br.close();
							} catch (Exception ex) {
								ex.printStackTrace();
								handler.sendEmptyMessage(LOAD_OVER);
							}
						};
					}.start();
					break;
				case LOAD_OVER:
					String resultStr = (String) msg.obj;
					Map<String, Object> resultMap = null;
					// An empty reply, a missing Data or a Data that fails to parse undoes the
					// increment and reports failure, so the next pull asks for the same page.
					if (resultStr != null && !resultStr.equals("")) {
						resultMap = HttpUtil.getMapForJson(resultStr);
					}
					Map<String, Object> listAllDate = null;
					if (resultMap != null && resultMap.get("Data") != null) {
						listAllDate = HttpUtil.getMapForJson(resultMap.get("Data").toString());
					}
					if (listAllDate == null) {
						pageIndex = pageIndex - 1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						return;
					}
					if (resultMap.get("Message").toString().equals("成功")) {
						listAllDate.get("TotalPages").toString();
						listAllDate.get("PageIndex").toString();
						listAllDate.get("TotalCount").toString();
						List<Map<String, Object>> list2 = HttpUtil
								.getListForJson(listAllDate.get("ObjectList")
										.toString());
						// New rows are appended to listAlls, but listID is left unchanged.
						listAlls.addAll(list2);
						SearchResultAdapter adapter = new SearchResultAdapter(SearchActivity.this,
								listAlls,listyxlmtime,listwzrytime,listjdqstime,
								listcjzctime,listqjcjtime,listyxlm,listwzry,listjdqs,
								listcjzc,listqjcj,listAllMup);
						adapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(adapter);
						// Scrolls to the row held in page before it is raised below. After the
						// first load-more this is row 9, the last row of page 1.
						lv_daiyu_order.setSelection(page);
						adapter.setOnItemDeleteClickListener1(new SearchResultAdapter.onItemDeleteListenerPer() { 
							 
							@Override
							public void onDeleteClick1(String idpj) {
								Intent intent = new Intent(context, DaiyuPjActivity2.class);
							 	intent.putExtra("pjUserID", idpj);
								startActivity(intent);	
							}
						
						});
						adapter.setOnItemDeleteClickListener9(new SearchResultAdapter.onItemDeleteListenerAudio2() { 
							//点击播放语音
							@Override
							public void onDeleteClick6(final String string, final View view, String time, final String type) {
								 // Keeps the tapped clip's length. Otherwise the handling matches
								 // the listener set in handlers.
								 times = time;
								if(time!=null&&!time.equals("")){
								if(mediaPlayer == null){
									mediaPlayer = new MediaPlayer();
								}
								if(mediaPlayer.isPlaying()){
									try {
										mediaPlayer.stop();
										mediaPlayer.prepare();// 在调用stop后如果需要再次通过start进行播放,需要之前调用prepare函数
										mediaPlayer.seekTo(0);
										iv.setImageResource(R.drawable.yuyingshur);
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}else {
									mediaPlayer.release();
									mediaPlayer = new MediaPlayer();
									if(type.equals("1")){
										uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + string);
									}else {
										uri = Uri.parse(MyApplication.IP_IMAGE_URLs + string);									}
									
									try {
										mediaPlayer.setDataSource( context , uri);
										mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

											@Override
											public void onPrepared(MediaPlayer mp) {
												mp.setOnPreparedListener(null);
												mp.start();
											}
										});
										mediaPlayer.prepareAsync();
										iv = ((ImageView) view.findViewById(R.id.imageView7));
										int time1 = Integer.parseInt(time);
										 num = time1 == 0 ? 0 : 225 / time1;
										  index = 0;
										 n = num == 0 ? 0 : 1000 / num;
										iv.setImageResource(R.drawable.button_play_animation);
										
										AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
								        animationDrawable.start(); // 开始执行动画
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								
								
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										iv.setImageResource(R.drawable.yuyingshur);
									}
								});
								}else{
									ToastMessage.show(context, "语音播放失败");
								}
			}});
						// page only advances after a successful page. On a failed reply it stays
						// put and pageIndex is moved back.
						page = page+10;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					} else {
						pageIndex = pageIndex - 1;
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
					break;
				}
			}
		};
		handler.sendEmptyMessage(LOAD_NEW_DATE);

	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the history so init restores it next time, then frees the shared player.
		listDataSave.setDataList("list", lists);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}
}
