/*
 * Shows a paged list of recommended users for one game, with a sort drop-down, a filter side panel
 * and per-row voice playback. Background threads make the HTTP requests and post the first
 * response line to Handlers, which parse the JSON and rebuild the list on the main thread. The
 * filter fields (sort, applyType, sex, listLevel, minPrice, MaxPrice) are shared state: pop-up
 * clicks write them, and every request builder reads them when it runs. pageIndex, page and
 * TotalPages carry paging between the first load, pull-to-refresh and load-more. The game list
 * from loadGame fills listAllMup, which every SearchResultAdapter receives.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytalia.daiyu.adapter.GridScreenAdapter;
import com.sytalia.daiyu.adapter.SearchResultAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.sytalia.daiyu.util.BasePopupWindow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registered as the PullToRefreshLayout listener in init, so pull-down calls onRefresh and pull-up
 * calls onLoadMore.
 */
public class ScreenActivity extends Activity implements PullToRefreshLayout.OnRefreshListener{
	private LinearLayout ll_px,ll_sx,ll_screen;
	private TextView tv_zhpx;
		/**
		 * Page last requested; 1 after any reload or refresh, raised by load-more, compared with
		 * TotalPages.
		 */
		private int pageIndex = 1;
		private int pageSize = 10;
		/**
		 * List position to scroll to after a load-more page is added. 9 is the last row of the
		 * first 10-row page, and it grows by pageSize each time.
		 */
		private int page = 9;
	private String[] sortLabels = { "综合排序", "新鲜带鱼", "离我最近", "接单数", "价格降序",
	"价格升序" };
	private List<String> listID = new ArrayList<String>();
	/**
	 * Filled by message 22 with at most ten IDs; each reload joins it into a comma list for
	 * loadRecommentAudio's argument.
	 */
	private List<String> listIDS = new ArrayList<String>();
	/**
	 * Level values ticked in the level grid: added and removed by the grid callbacks, cleared by
	 * reset, and joined into the level parameter of every list request.
	 */
	private List<String> listLevel = new ArrayList<String>();
	/**
	 * Rows on screen. Replaced by a first-page response and appended to by load-more.
	 */
	private List<Map<String, Object>> listAlls=new ArrayList<Map<String,Object>>();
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
		private BasePopupWindow popupWindow;
		private List<Map<String, Object>> listDaiyuAreas = new ArrayList<Map<String, Object>>();
		/**
		 * Game records from loadGame; handed to every SearchResultAdapter.
		 */
		private List<Map<String, Object>> listAllMup = new ArrayList<Map<String, Object>>();
		private SearchResultAdapter searchResultAdapter;
		private String GameID;
		private SDGridView screen_gv;
		private EditText et_minprice,et_maxprice;//最低价格，最高价格
		private ListView lv_daiyu_order;
		private int sort=1;//排序
		private int applyType=0;//发布的类型
		private int sex = 2;//性别
		private int level=0;
		private String minPrice="0";//最低价
		private String MaxPrice="0";//最高价
		private String TotalPages ="0";//总页数
		/**
		 * Remember the radio choices because initPopupWindow inflates a fresh panel each time;
		 * they restore the checked buttons on reopen.
		 */
		private boolean ISPT = false;
		private boolean ISCJ = false;
		private boolean ISNAN = false;
		private boolean ISNV = false;
		private Context context;
		private JSONArray jsonArray;
		
		/**
		 * One player shared by all rows; only one clip plays at a time, and onDestroy releases it.
		 */
		private MediaPlayer mediaPlayer;
		private Uri uri,url;
		/**
		 * Icon of the row whose clip was started last, so stop and completion reset that row's
		 * image.
		 */
		private ImageView playIcon;
		private ImageView icon;//图片
		/**
		 * Pan mode keeps the focused price box visible when the soft keyboard opens. init must run
		 * after setContentView because it looks up views in that layout.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.act_screen);
			context=this;
			getWindow().setSoftInputMode(
			        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			init();
		}
		/**
		 * Releases the player before the activity goes away so no native playback resources are
		 * left held.
		 */
		@Override
		protected void onDestroy() {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			super.onDestroy();
		}
		/**
		 * Binds views and click handlers, reads the game from the Intent extras, then starts the
		 * game request and the first list request. These two run at the same time. GameID stays
		 * null if the extra is missing and is then sent as the text null.
		 */
		private void init() {
			TextView my_title_text = (TextView) findViewById(R.id.my_title_text);
			tv_zhpx = (TextView) findViewById(R.id.tv_zhpx);
			ImageView image_left = (ImageView) findViewById(R.id.image_left);
			PullToRefreshLayout ptrl_layout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
			ptrl_layout.setOnRefreshListener(this);
			lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_screen);
			ll_screen = (LinearLayout) findViewById(R.id.ll_screen);
			image_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Intent intent = getIntent();
			String GameName = intent.getStringExtra("GameName");
			GameID = intent.getStringExtra("GameID");
			my_title_text.setText(GameName);

			ll_px = (LinearLayout) findViewById(R.id.ll_px);
			ll_sx = (LinearLayout) findViewById(R.id.ll_sx);
			ll_px.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showShareWindow(v);
				}
			});
			ll_sx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					initPopupWindow();
				}
			});
			loadGame();
			loadRecommentAudio("0");
		}
		/**
		 * Builds a new sort drop-down on each tap. It marks the row whose label equals the header
		 * text tv_zhpx, wires each row to set sort and reload, then shows the window under ll_px
		 * with the screen dimmed.
		 */
		public void showShareWindow(View parent) {
			popupWindow = new BasePopupWindow(context);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_screen, null);
			final TextView zhpx=(TextView) view.findViewById(R.id.zhpx);
			final TextView xxdy=(TextView) view.findViewById(R.id.xxdy);
			final TextView lwzj=(TextView) view.findViewById(R.id.lwzj);
			final TextView jds=(TextView) view.findViewById(R.id.jds);
			final TextView jgjx=(TextView) view.findViewById(R.id.jgjx);
			final TextView jgsx=(TextView) view.findViewById(R.id.jgsx);
			final ImageView gou_zhpx = (ImageView) view.findViewById(R.id.gou_zhpx);
			final ImageView gou_xxdy = (ImageView) view.findViewById(R.id.gou_xxdy);
			final ImageView gou_lwzj = (ImageView) view.findViewById(R.id.gou_lwzj);
			final ImageView gou_jds = (ImageView) view.findViewById(R.id.gou_jds);
			final ImageView gou_jgjx = (ImageView) view.findViewById(R.id.gou_jgjx);
			final ImageView gou_jgsx = (ImageView) view.findViewById(R.id.gou_jgsx);
			// The current choice is found only by comparing label text. If tv_zhpx matches no row,
			// every row keeps its layout default look.
			if (tv_zhpx.getText().toString().equals(zhpx.getText().toString())) {
				zhpx.setTextColor(Color.parseColor("#e94d4e"));
				xxdy.setTextColor(Color.parseColor("#999999"));
				lwzj.setTextColor(Color.parseColor("#999999"));
				jds.setTextColor(Color.parseColor("#999999"));
				jgjx.setTextColor(Color.parseColor("#999999"));
				jgsx.setTextColor(Color.parseColor("#999999"));
				gou_zhpx.setVisibility(View.VISIBLE);
				gou_xxdy.setVisibility(View.GONE);
				gou_lwzj.setVisibility(View.GONE);
				gou_jds.setVisibility(View.GONE);
				gou_jgjx.setVisibility(View.GONE);
				gou_jgsx.setVisibility(View.GONE);
			}else if (tv_zhpx.getText().toString().equals(jgjx.getText().toString())) {
				jgjx.setTextColor(Color.parseColor("#e94d4e"));
				zhpx.setTextColor(Color.parseColor("#999999"));
				lwzj.setTextColor(Color.parseColor("#999999"));
				jds.setTextColor(Color.parseColor("#999999"));
				xxdy.setTextColor(Color.parseColor("#999999"));
				jgsx.setTextColor(Color.parseColor("#999999"));
				gou_jgjx.setVisibility(View.VISIBLE);
				gou_zhpx.setVisibility(View.GONE);
				gou_lwzj.setVisibility(View.GONE);
				gou_jds.setVisibility(View.GONE);
				gou_xxdy.setVisibility(View.GONE);
				gou_jgsx.setVisibility(View.GONE);
			}else if (tv_zhpx.getText().toString().equals(xxdy.getText().toString())) {
				xxdy.setTextColor(Color.parseColor("#e94d4e"));
				zhpx.setTextColor(Color.parseColor("#999999"));
				lwzj.setTextColor(Color.parseColor("#999999"));
				jds.setTextColor(Color.parseColor("#999999"));
				jgjx.setTextColor(Color.parseColor("#999999"));
				jgsx.setTextColor(Color.parseColor("#999999"));
				gou_xxdy.setVisibility(View.VISIBLE);
				gou_zhpx.setVisibility(View.GONE);
				gou_lwzj.setVisibility(View.GONE);
				gou_jds.setVisibility(View.GONE);
				gou_jgjx.setVisibility(View.GONE);
				gou_jgsx.setVisibility(View.GONE);
			}else if (tv_zhpx.getText().toString().equals(lwzj.getText().toString())) {
				lwzj.setTextColor(Color.parseColor("#e94d4e"));
				zhpx.setTextColor(Color.parseColor("#999999"));
				xxdy.setTextColor(Color.parseColor("#999999"));
				jds.setTextColor(Color.parseColor("#999999"));
				jgjx.setTextColor(Color.parseColor("#999999"));
				jgsx.setTextColor(Color.parseColor("#999999"));
				gou_lwzj.setVisibility(View.VISIBLE);
				gou_zhpx.setVisibility(View.GONE);
				gou_xxdy.setVisibility(View.GONE);
				gou_jds.setVisibility(View.GONE);
				gou_jgjx.setVisibility(View.GONE);
				gou_jgsx.setVisibility(View.GONE);
			}else if (tv_zhpx.getText().toString().equals(jds.getText().toString())) {
				jds.setTextColor(Color.parseColor("#e94d4e"));
				zhpx.setTextColor(Color.parseColor("#999999"));
				lwzj.setTextColor(Color.parseColor("#999999"));
				xxdy.setTextColor(Color.parseColor("#999999"));
				jgjx.setTextColor(Color.parseColor("#999999"));
				jgsx.setTextColor(Color.parseColor("#999999"));
				gou_jds.setVisibility(View.VISIBLE);
				gou_zhpx.setVisibility(View.GONE);
				gou_lwzj.setVisibility(View.GONE);
				gou_xxdy.setVisibility(View.GONE);
				gou_jgjx.setVisibility(View.GONE);
				gou_jgsx.setVisibility(View.GONE);
			}else if (tv_zhpx.getText().toString().equals(jgsx.getText().toString())) {
				jgsx.setTextColor(Color.parseColor("#e94d4e"));
				zhpx.setTextColor(Color.parseColor("#999999"));
				lwzj.setTextColor(Color.parseColor("#999999"));
				jds.setTextColor(Color.parseColor("#999999"));
				jgjx.setTextColor(Color.parseColor("#999999"));
				xxdy.setTextColor(Color.parseColor("#999999"));
				gou_jgsx.setVisibility(View.VISIBLE);
				gou_zhpx.setVisibility(View.GONE);
				gou_lwzj.setVisibility(View.GONE);
				gou_jds.setVisibility(View.GONE);
				gou_jgjx.setVisibility(View.GONE);
				gou_xxdy.setVisibility(View.GONE);
				tv_zhpx.setText(jgsx.getText().toString());
				popupWindow.dismiss();
			}

			// Each row click marks itself and dims the others, then copies its label into tv_zhpx
			// (which is how the next opening finds it). It closes the window, sets sort and
			// reloads from page 1.
			zhpx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					zhpx.setTextColor(Color.parseColor("#e94d4e"));
					xxdy.setTextColor(Color.parseColor("#999999"));
					lwzj.setTextColor(Color.parseColor("#999999"));
					jds.setTextColor(Color.parseColor("#999999"));
					jgjx.setTextColor(Color.parseColor("#999999"));
					jgsx.setTextColor(Color.parseColor("#999999"));
					gou_zhpx.setVisibility(View.VISIBLE);
					gou_xxdy.setVisibility(View.GONE);
					gou_lwzj.setVisibility(View.GONE);
					gou_jds.setVisibility(View.GONE);
					gou_jgjx.setVisibility(View.GONE);
					gou_jgsx.setVisibility(View.GONE);
					tv_zhpx.setText(zhpx.getText().toString());
					popupWindow.dismiss();
					// The first two rows both send Sort 1. The others send 2 to 5 in the order
					// listed.
					sort=1;
					// List.toString gives "[3, 7]". Cutting the brackets and removing spaces gives
					// "3,7"; an empty list gives "".
					loadRecommentAudio(listIDS.toString().substring(1, listIDS.
							toString().length()-1).replaceAll(" ", ""));
					
				}
			});
			xxdy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					xxdy.setTextColor(Color.parseColor("#e94d4e"));
					zhpx.setTextColor(Color.parseColor("#999999"));
					lwzj.setTextColor(Color.parseColor("#999999"));
					jds.setTextColor(Color.parseColor("#999999"));
					jgjx.setTextColor(Color.parseColor("#999999"));
					jgsx.setTextColor(Color.parseColor("#999999"));
					gou_xxdy.setVisibility(View.VISIBLE);
					gou_zhpx.setVisibility(View.GONE);
					gou_lwzj.setVisibility(View.GONE);
					gou_jds.setVisibility(View.GONE);
					gou_jgjx.setVisibility(View.GONE);
					gou_jgsx.setVisibility(View.GONE);
					tv_zhpx.setText(xxdy.getText().toString());
					popupWindow.dismiss();
					sort=1;
					loadRecommentAudio(listIDS.toString().substring(1, listIDS.
							toString().length()-1).replaceAll(" ", ""));
				}
			});
			lwzj.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lwzj.setTextColor(Color.parseColor("#e94d4e"));
					zhpx.setTextColor(Color.parseColor("#999999"));
					xxdy.setTextColor(Color.parseColor("#999999"));
					jds.setTextColor(Color.parseColor("#999999"));
					jgjx.setTextColor(Color.parseColor("#999999"));
					jgsx.setTextColor(Color.parseColor("#999999"));
					gou_lwzj.setVisibility(View.VISIBLE);
					gou_zhpx.setVisibility(View.GONE);
					gou_xxdy.setVisibility(View.GONE);
					gou_jds.setVisibility(View.GONE);
					gou_jgjx.setVisibility(View.GONE);
					gou_jgsx.setVisibility(View.GONE);
					tv_zhpx.setText(lwzj.getText().toString());
					popupWindow.dismiss();
					sort=2;
					loadRecommentAudio(listIDS.toString().substring(1, listIDS.
							toString().length()-1).replaceAll(" ", ""));
				}
			});
			jds.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jds.setTextColor(Color.parseColor("#e94d4e"));
					zhpx.setTextColor(Color.parseColor("#999999"));
					lwzj.setTextColor(Color.parseColor("#999999"));
					xxdy.setTextColor(Color.parseColor("#999999"));
					jgjx.setTextColor(Color.parseColor("#999999"));
					jgsx.setTextColor(Color.parseColor("#999999"));
					gou_jds.setVisibility(View.VISIBLE);
					gou_zhpx.setVisibility(View.GONE);
					gou_lwzj.setVisibility(View.GONE);
					gou_xxdy.setVisibility(View.GONE);
					gou_jgjx.setVisibility(View.GONE);
					gou_jgsx.setVisibility(View.GONE);
					tv_zhpx.setText(jds.getText().toString());
					popupWindow.dismiss();
					sort=3;
					loadRecommentAudio(listIDS.toString().substring(1, listIDS.
							toString().length()-1).replaceAll(" ", ""));
				}
			});
			jgjx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jgjx.setTextColor(Color.parseColor("#e94d4e"));
					zhpx.setTextColor(Color.parseColor("#999999"));
					lwzj.setTextColor(Color.parseColor("#999999"));
					jds.setTextColor(Color.parseColor("#999999"));
					xxdy.setTextColor(Color.parseColor("#999999"));
					jgsx.setTextColor(Color.parseColor("#999999"));
					gou_jgjx.setVisibility(View.VISIBLE);
					gou_zhpx.setVisibility(View.GONE);
					gou_lwzj.setVisibility(View.GONE);
					gou_jds.setVisibility(View.GONE);
					gou_xxdy.setVisibility(View.GONE);
					gou_jgsx.setVisibility(View.GONE);
					tv_zhpx.setText(jgjx.getText().toString());
					popupWindow.dismiss();
					sort=4;
					loadRecommentAudio(listIDS.toString().substring(1, listIDS.
							toString().length()-1).replaceAll(" ", ""));
				}
			});
			jgsx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jgsx.setTextColor(Color.parseColor("#e94d4e"));
					zhpx.setTextColor(Color.parseColor("#999999"));
					lwzj.setTextColor(Color.parseColor("#999999"));
					jds.setTextColor(Color.parseColor("#999999"));
					jgjx.setTextColor(Color.parseColor("#999999"));
					xxdy.setTextColor(Color.parseColor("#999999"));
					gou_jgsx.setVisibility(View.VISIBLE);
					gou_zhpx.setVisibility(View.GONE);
					gou_lwzj.setVisibility(View.GONE);
					gou_jds.setVisibility(View.GONE);
					gou_jgjx.setVisibility(View.GONE);
					gou_xxdy.setVisibility(View.GONE);
					tv_zhpx.setText(jgsx.getText().toString());
					popupWindow.dismiss();
					sort=5;
					loadRecommentAudio(listIDS.toString().substring(1, listIDS.
							toString().length()-1).replaceAll(" ", ""));
				}
			});
			// The window fills the screen width and is as tall as its content.
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
			popupWindow.setContentView(view);// 设置窗体的布局
			// With a background drawable, outside touches and focus, a tap outside or the back key
			// closes the window. Closing fires the dismiss listener that removes the dim.
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			popupWindow.setOutsideTouchable(true);// 设置窗体可触摸

			// 激活弹出窗体，可以点击
			popupWindow.setFocusable(true);

			// 在控件下方显示弹出窗体
			popupWindow.showAsDropDown(ll_px);
			// Dims this activity's window to 70% while the pop-up is open; onDismiss restores full
			// opacity.
			backgroundAlpha(0.7f);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
		/**
		 * 获取推荐用户ID
		 */
		private void loadRecommentAllAudioID() {
			// The same millisecond value goes into Timestamp and into the MD5 that forms Nonstr
			// (key + timestamp + user token), so the two must come from one reading.
			final long lTimeCuo = System.currentTimeMillis();
			new Thread(){
				public void run() {
					try {
						String strUrl = MyApplication.IP_USER+"GetRecommendUserID"+"?userID="+SP.getUserId()
								+ "&gameID="+GameID
								+ "&Timestamp="+lTimeCuo+"&Nonstr="+JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken());
						URL url = new URL(strUrl);
						HttpURLConnection conn = (HttpURLConnection)
								url.openConnection();
						BufferedReader br = new BufferedReader
								(new InputStreamReader(conn.getInputStream(),"utf-8"));
						String str = br.readLine();
						Message msg = new Message();
						// A non-empty first line is posted to handlers as what 22. An empty line
						// posts what 10 with a fixed marker string, which handlers has no case
						// for.
						if(!str.equals("") && str != null){
							msg.obj = str;
							msg.what = 22;
							handlers.sendMessage(msg);
						}else {
							msg.obj = "shibailo";
							msg.what = 10;
							handlers.sendMessage(msg);
						}

						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		/**
		 * Resets paging on the calling thread, then requests page 1 on a worker thread with the
		 * current filter fields and posts the reply to handlers as what 12. The filter fields are
		 * read when the worker builds the URL, not when this method is called.
		 */
		private void loadRecommentAudio(final String UserIDS) {
			final long lTimeCuo = System.currentTimeMillis();
			Log.i("babab", listLevel.size()+"==="+listLevel.toString().substring(1, listLevel.toString().length()-1).replace(" ", ""));
			pageIndex = 1;
			page = 9;
			new Thread(){
				public void run() {
					try {
						StringBuilder strBuilder = new StringBuilder(MyApplication.IP_USER);
						strBuilder.append("GetRecommendUser");
						strBuilder.append("?userID=");
						strBuilder.append(SP.getUserId());
						strBuilder.append("&gameID=");
						strBuilder.append(""+GameID);
						strBuilder.append("&RecommendID=");
						strBuilder.append("0");
						strBuilder.append("&Sort=");
						strBuilder.append(""+sort);
						strBuilder.append("&applyType=");
						strBuilder.append(""+applyType);
						strBuilder.append("&sex=");
						strBuilder.append(""+sex);
						strBuilder.append("&level=");
						// With no level ticked the request sends level 0.
						if (listLevel.size()>0) {
							// For example, listLevel ["2", "5"] prints as "[2, 5]" and is sent as
							// level=2,5.
							strBuilder.append(listLevel.toString().substring(1, listLevel.toString().length()-1).replace(" ", ""));
						}else {
							strBuilder.append("0");
						}
						strBuilder.append("&minPrice=");
						strBuilder.append(""+minPrice);
						strBuilder.append("&maxPrice=");
						strBuilder.append(""+MaxPrice);
						// pageIndex is reset to 1 above, so a filter change made after paging asks
						// the server for page 1.
						strBuilder.append("&pageIndex=");
						strBuilder.append(pageIndex);
						strBuilder.append("&pageSize=");
						strBuilder.append(pageSize);
						strBuilder.append("&Timestamp=");
						strBuilder.append(lTimeCuo);
						strBuilder.append("&Nonstr=");
						strBuilder.append(JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
						String strUrl = strBuilder.toString();
						URL url = new URL(strUrl);
						HttpURLConnection conn = (HttpURLConnection)
								url.openConnection();
						BufferedReader br = new BufferedReader
								(new InputStreamReader(conn.getInputStream(),"utf-8"));
						// Only the first line of the body is read, so the service's JSON is
						// expected on one line.
						String str = br.readLine();
						Message msg = new Message();
						if(!str.equals("") && str != null){
							msg.obj=str;
							msg.what = 12;
							handlers.sendMessage(msg);
						}else {
							msg.obj = "shibailo";
							msg.what = 10;
							handlers.sendMessage(msg);
						}
						br.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
		}
		/**
		 * Created with the activity on the main thread, so its cases run on the UI thread. what 12
		 * renders a first page, 22 stores recommended IDs and 999 fills the level grid.
		 */
		private Handler handlers=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 12:
					HttpUtil.dismissProgress();
					// The reply has Message and Data, and Data is itself a JSON string holding
					// TotalPages and ObjectList.
					Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
					Map<String, Object> map1 = HttpUtil.getMapForJson(map.get("Data").toString());
					// If Data does not parse into a map, the list is left as it was.
					if (map1==null) {
						return;
					}
					// Rows change only when Message equals the expected success text; any other
					// reply leaves the screen unchanged.
					if (map.get("Message").toString().equals("成功")) {
						// Kept as text; onLoadMore parses it with Integer.parseInt to decide
						// whether more pages exist.
						TotalPages = map1.get("TotalPages").toString();
						listAlls = HttpUtil.getListForJson(map1.get("ObjectList").toString());
						// A new adapter over the new rows replaces the old one, so the list shows
						// only this page and scrolls back to the top.
						searchResultAdapter = new SearchResultAdapter(ScreenActivity.this, listAlls,listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,listyxlm,listwzry,listjdqs,listcjzc,listqjcj,listAllMup);
						searchResultAdapter.notifyDataSetChanged();
						lv_daiyu_order.setAdapter(searchResultAdapter);
						// Tapping a row's profile opens DaiyuPjActivity2 for that user ID.
						searchResultAdapter.setOnItemDeleteClickListener1(new SearchResultAdapter.onItemDeleteListenerPer() {
							
							@Override
							public void onDeleteClick1(String UserId) {
								Intent intent = new Intent(ScreenActivity.this,DaiyuPjActivity2.class);
								intent.putExtra("pjUserID", UserId);
								startActivity(intent);
							}
						});
						searchResultAdapter.setOnItemDeleteClickListener9(new SearchResultAdapter.onItemDeleteListenerAudio2() {
							
							@Override
							public void onDeleteClick6(final String Audio,final View view,String ID,String FileType) {
								// A row with no ID shows a failure toast and does not touch the
								// player.
								if (ID == null || ID.equals("")) {
									ToastMessage.show(context, "语音播放失败");
									return;
								}else {
									if (mediaPlayer == null) {
										mediaPlayer = new MediaPlayer();
									}
									// A tap while a clip is playing only stops it, rewinds it and
									// resets the icon; the tapped clip is not started. The next
									// tap starts it.
									if (mediaPlayer.isPlaying()) {
										try {
											mediaPlayer.stop();
											mediaPlayer.prepare();// 准备
											mediaPlayer.seekTo(0);
											playIcon.setImageResource(R.drawable.yuyingshur);
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									} else {
										// Each new clip gets a fresh player, so no earlier data
										// source or state carries over.
										mediaPlayer.release();
										mediaPlayer = new MediaPlayer();
										// FileType "1" takes its base URL from IP_IMAGE_URLDT; any
										// other value uses IP_IMAGE_URLs.
										if (FileType.equals("1")) {
											uri = Uri.parse(MyApplication.IP_IMAGE_URLDT+Audio);
										}else {
											uri = Uri.parse(MyApplication.IP_IMAGE_URLs+Audio);
										}
										try {
											mediaPlayer.setDataSource(context, uri);
											// Preparation is asynchronous, so playback starts in
											// onPrepared. Clearing the listener there makes it run
											// only once.
											mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
												@Override
												public void onPrepared(MediaPlayer mp) {
													mp.setOnPreparedListener(null);
													mp.start();
												}
											});
											mediaPlayer.prepareAsync();// 准备
											// The icon animation starts at once, before the audio
											// is prepared, and playIcon now points at this row for
											// the later reset.
											playIcon = (ImageView) view.findViewById(R.id.imageView7);
											playIcon.setImageResource(R.drawable.button_play_animation);
											AnimationDrawable frameAnimation = (AnimationDrawable)playIcon.getDrawable();
											frameAnimation.start(); 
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
									// Set on whichever player is current after either branch, so
									// the row icon goes back to its still image when the clip
									// ends.
									mediaPlayer
											.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												@Override
												public void onCompletion(MediaPlayer mp) {
													playIcon.setImageResource(R.drawable.yuyingshur);
												}
											});
								
								}
								
							}
						});
					}
					break;
				// Replaces listIDS with the IDs from the reply's Data array.
				case 22:
					HttpUtil.dismissProgress();
					Map<String, Object> mapIds = HttpUtil.getMapForJson((String) msg.obj);
					listIDS.clear();
					if (mapIds.get("Message").toString().equals("成功")) {
						try {
							jsonArray = new JSONArray(mapIds.get("Data").toString());
							// Reads indexes 0 to 9. Entries past ten are ignored. With fewer than
							// ten, get throws JSONException at the first missing index, and
							// listIDS keeps the ones read before it.
							for (int i = 0; i < 10; i++) {
								listIDS.add(jsonArray.get(i).toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// Reply from the levels request in initPopupWindow. The grid adapter receives
				// listLevel so it can show which levels are already ticked.
				case 999:
						String result = (String) msg.obj;
						listDaiyuAreas = HttpUtil.getListForJson(result);
						Log.i("zcxzz", listDaiyuAreas.toString()+"+++");
						if (listDaiyuAreas!=null) {
							GridScreenAdapter gridScreenAdapter = new GridScreenAdapter(context, listDaiyuAreas,listLevel);
							gridScreenAdapter.notifyDataSetChanged();
							screen_gv.setAdapter(gridScreenAdapter);
							gridScreenAdapter.setOnItemDeleteClickListener9(new GridScreenAdapter.onItemDeleteListenerCheck() {
								
								@Override
								public void onDeleteClick6(String Level) {
									ToastMessage.showMessage(context, Level);
									// A tick appends the level; this code does not check for a
									// value already in the list.
									listLevel.add(Level);
									Log.i("zcxzz", listLevel.toString()+"+++");
								}
							});
							gridScreenAdapter.setOnItemDeleteClickListener10(new GridScreenAdapter.onItemDeleteListenerRemove() {
								
								@Override
								public void onDeleteClick7(String Level) {
									ToastMessage.showMessage(context, Level);
									if (listLevel.size()>0) {
										
										// An untick removes the entry that equals Level from
										// listLevel, matched by its text.
										for (int i = 0; i < listLevel.size(); i++) {
											String string = listLevel.get(i).toString();
											if (string.equals(Level)) {
												listLevel.remove(i);
											}
										}
									}
									Log.i("zcxzz", listLevel.toString()+"-");
								}
							});
						}
				break;
				default:
					break;
				}
				};
			};
		/**
		 * Removes repeats but keeps first-seen order: HashSet.add returns false for a value
		 * already seen. For example ["2","5","2"] gives ["2","5"].
		 */
		private static List<String> getRemoveList(List<String> list){
			//创建和并集区
			Set<String> set = new HashSet<>();
			//List作为最终的结果集
			List<String> listRem = new ArrayList<>();
			for (String str : list) {
				if (set.add(str)) {
					listRem.add(str);
				}
			}
			return listRem;
		}
		/**
		 * Fetches the game list on a worker thread and posts it to handlers2 as what 12. Its
		 * Nonstr hashes key plus timestamp without the user token, unlike the user requests.
		 */
		private void loadGame() {
			final long lTimeCuo = System.currentTimeMillis();
			new Thread(){
				public void run() {
					try {
						String strUrl = MyApplication.IP_GAME+"GetGame"+"?Timestamp="+lTimeCuo
								+"&Nonstr="+JsonUtil.MD5(MyApplication.key+lTimeCuo);
						URL url = new URL(strUrl);
						HttpURLConnection conn = (HttpURLConnection)
								url.openConnection();
						BufferedReader br = new BufferedReader
								(new InputStreamReader(conn.getInputStream(),"utf-8"));
						String str = br.readLine();
						Message msg = new Message();
						if(!str.equals("") && str != null){
							msg.obj = str;
							msg.what = 12;
							handlers2.sendMessage(msg);
						}else {
							msg.obj = "shibailo";
							msg.what = 10;
							handlers2.sendMessage(msg);
						}
						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		/**
		 * A separate Handler, so its code 12 does not clash with the list code 12 in handlers.
		 */
		private Handler handlers2=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 12:
					HttpUtil.dismissProgress();
					Map<String, Object> mapMup = HttpUtil.getMapForJson((String) msg.obj);
					// The null check on mapMup keeps an unparsable reply from reaching the Message
					// lookup.
					if (mapMup != null && mapMup.get("Message").toString().equals("成功")) {
						// filled in place: a result list shown before the games came shares this list
						listAllMup.addAll(HttpUtil.getListForJson(mapMup.get("Data").toString()));
						if (searchResultAdapter != null) searchResultAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			};
		};
		/* (non-Javadoc)
		 * @see com.sytalia.daiyu.ui.PullToRefreshLayout.OnRefreshListener#onRefresh(com.sytalia.daiyu.ui.PullToRefreshLayout)
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Installs a new handler for this gesture and sends itself SHUAXIN_NEW_DATE. That
			// fetches page 1 on a worker thread, and the reply comes back as SHUAXIN_OVER.
			handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					// Resets paging and hands the response to handlers as what 12, so refresh and
					// first load share one rendering path.
					case SHUAXIN_OVER:
						pageIndex = 1;
						pageSize = 10;
						page = 9;
						final String result_shax=(String) msg.obj;
						Message msgShax = new Message();
						// An exception in the worker sends SHUAXIN_OVER with a null obj, which
						// lands here as the failure message what 10.
						if(result_shax != null && !result_shax.equals("")){
							msgShax.obj=result_shax;
							msgShax.what = 12;
							handlers.sendMessage(msgShax);
						}else {
							msgShax.obj = "shibailo";
							msgShax.what = 10;
							handlers.sendMessage(msgShax);
						}
						// The pull indicator is closed as a success whatever the outcome of the
						// request.
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						break;

					case SHUAXIN_NEW_DATE:
						final long lTimeCuo = System.currentTimeMillis();
						new Thread(){
							public void run() {
								try {
									StringBuilder strBuilder = new StringBuilder(MyApplication.IP_USER);
									strBuilder.append("GetRecommendUser");
									strBuilder.append("?userID=");
									strBuilder.append(SP.getUserId());
									strBuilder.append("&gameID=");
									strBuilder.append(""+GameID);
									strBuilder.append("&RecommendID=");
									strBuilder.append("0");
									strBuilder.append("&Sort=");
									strBuilder.append(""+sort);
									strBuilder.append("&applyType=");
									strBuilder.append(""+applyType);
									strBuilder.append("&sex=");
									strBuilder.append(""+sex);
									strBuilder.append("&level=");
									if (listLevel.size()>0) {
										strBuilder.append(listLevel.toString().substring(1, listLevel.toString().length()-1).replace(" ", ""));
									}else {
										strBuilder.append("0");
									}
									strBuilder.append("&minPrice=");
									strBuilder.append(""+minPrice);
									strBuilder.append("&maxPrice=");
									strBuilder.append(""+MaxPrice);
									// Page and size are fixed at 1 and 10 here; the paging fields
									// are reset only when the reply arrives.
									strBuilder.append("&pageIndex=");
									strBuilder.append("1");
									strBuilder.append("&pageSize=");
									strBuilder.append("10");
									strBuilder.append("&Timestamp=");
									strBuilder.append(lTimeCuo);
									strBuilder.append("&Nonstr=");
									strBuilder.append(JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
									String strUrl = strBuilder.toString();
									URL url = new URL(strUrl);
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
									String str = br.readLine();
									Message msg2 = new Message();
									msg2.obj=str;
									msg2.what=SHUAXIN_OVER;
									// Posting goes through the handler field as it is when the
									// reply arrives, not the handler made at the start.
									handler.sendMessage(msg2);
									br.close();
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(SHUAXIN_OVER);
								}
							};
						}.start();
						break;

					default:
						break;
					}
				}
			};
			// Starting through a message, rather than a direct call, puts the request start on
			// this handler's queue.
			handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
		}
		/**
		 * Shared by onRefresh and onLoadMore; each call replaces it. Worker threads read this
		 * field when they post, so a reply goes to whichever handler the latest gesture installed.
		 */
		private Handler handler;
		/* (non-Javadoc)
		 * @see com.sytalia.daiyu.ui.PullToRefreshLayout.OnRefreshListener#onLoadMore(com.sytalia.daiyu.ui.PullToRefreshLayout)
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// Same message pattern as onRefresh: LOAD_NEW_DATE starts the next page request and
			// LOAD_OVER appends its rows.
			handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case LOAD_OVER:
						String string=(String) msg.obj;
						// A null obj comes from the worker's exception path. The page number is
						// stepped back so the next pull asks for the same page again.
						if (string == null) {
							pageIndex--;
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							break;
						}
						Log.i("huijkj", string);
						Map<String, Object> map = HttpUtil.getMapForJson(string);
						Map<String, Object> map1 = HttpUtil.getMapForJson(map.get("Data").toString());
						// If Data does not parse into a map, it returns before any rows change.
						if (map1==null) {
							return;
						}
						if (map.get("Message").toString().equals("成功")) {
							map1.get("TotalPages").toString();
							map1.get("PageIndex").toString();
							map1.get("TotalCount").toString();
							List<Map<String, Object>> list = HttpUtil.getListForJson(map1.get("ObjectList").toString());
							// New rows are appended to listAlls. A new adapter is built over the
							// whole list, and setSelection(page) keeps the view near the old end
							// rather than at the top.
							listAlls.addAll(list);
							searchResultAdapter = new SearchResultAdapter(ScreenActivity.this, listAlls,listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,listyxlm,listwzry,listjdqs,listcjzc,listqjcj,listAllMup);
							searchResultAdapter.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(searchResultAdapter);
							// For example, after the first page page is 9: loading page 2 selects
							// row 9, the last of page 1, then page becomes 19 for the next load.
							lv_daiyu_order.setSelection(page);
							searchResultAdapter.setOnItemDeleteClickListener1(new SearchResultAdapter.onItemDeleteListenerPer() {
								
								@Override
								public void onDeleteClick1(String UserId) {
									Intent intent = new Intent(ScreenActivity.this,DaiyuPjActivity2.class);
									intent.putExtra("pjUserID", UserId);
									startActivity(intent);
								}
							});
							searchResultAdapter.setOnItemDeleteClickListener9(new SearchResultAdapter.onItemDeleteListenerAudio2() {
								
								@Override
								public void onDeleteClick6(final String Audio,final View view,String ID,String FileType) {
									if (ID == null || ID.equals("")) {
										ToastMessage.show(context, "语音播放失败");
										return;
									}else {
										if (mediaPlayer == null) {
											mediaPlayer = new MediaPlayer();
										}
										if (mediaPlayer.isPlaying()) {
											try {
												mediaPlayer.stop();
												mediaPlayer.prepare();// 准备
												mediaPlayer.seekTo(0);
												playIcon.setImageResource(R.drawable.yuyingshur);
											} catch (IllegalStateException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										} else {
											mediaPlayer.release();
											mediaPlayer = new MediaPlayer();
											if (FileType.equals("1")) {
												uri = Uri.parse(MyApplication.IP_IMAGE_URLDT+Audio);
											}else {
												uri = Uri.parse(MyApplication.IP_IMAGE_URLs+Audio);
											}
											try {
												mediaPlayer.setDataSource(context, uri);
												mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
													@Override
													public void onPrepared(MediaPlayer mp) {
														mp.setOnPreparedListener(null);
														mp.start();
													}
												});
												mediaPlayer.prepareAsync();// 准备
												playIcon = (ImageView) view.findViewById(R.id.imageView7);
												playIcon.setImageResource(R.drawable.button_play_animation);
												AnimationDrawable frameAnimation = (AnimationDrawable)playIcon.getDrawable();
												frameAnimation.start(); 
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
										mediaPlayer
												.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													@Override
													public void onCompletion(MediaPlayer mp) {
														playIcon.setImageResource(R.drawable.yuyingshur);
													}
												});
									
									}
									
								}
							});
							page+=10;
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
						break;

					// pageIndex is raised before the check. For example, with TotalPages "3" and
					// pageIndex 3, it becomes 4, 4 > 3 holds, and no request is made.
					case LOAD_NEW_DATE:
						pageIndex++;
						Log.i("vvvvaaaa", GameID+"Sort"+sort+"applyType"+applyType+"sex"+sex+"level"+listLevel.size()+"minPrice"+minPrice+"MaxPrice"+MaxPrice+"pageIndex"+pageIndex+"pageSize");
						if ((pageIndex)>Integer.parseInt(TotalPages)) {
							ToastMessage.show(context, "已加载完毕！");
							// The code 10 is passed as the result to loadmoreFinish in the
							// no-more-pages case.
							pullToRefreshLayout.loadmoreFinish(10);
						}else {
							final long lTimeCuo2 = System.currentTimeMillis();
							new Thread(){
								public void run() {
									try {
										StringBuilder strBuilder = new StringBuilder(MyApplication.IP_USER);
										strBuilder.append("GetRecommendUser");
										strBuilder.append("?userID=");
										strBuilder.append(SP.getUserId());
										strBuilder.append("&gameID=");
										strBuilder.append(""+GameID);
										strBuilder.append("&RecommendID=");
										strBuilder.append("0");
										strBuilder.append("&Sort=");
										strBuilder.append(""+sort);
										strBuilder.append("&applyType=");
										strBuilder.append(""+applyType);
										strBuilder.append("&sex=");
										strBuilder.append(""+sex);
										strBuilder.append("&level=");
										if (listLevel.size()>0) {
											strBuilder.append(listLevel.toString().substring(1, listLevel.toString().length()-1).replace(" ", ""));
										}else {
											strBuilder.append("0");
										}
										strBuilder.append("&minPrice=");
										strBuilder.append(""+minPrice);
										strBuilder.append("&maxPrice=");
										strBuilder.append(""+MaxPrice);
										strBuilder.append("&pageIndex=");
										strBuilder.append(pageIndex);
										strBuilder.append("&pageSize=");
										strBuilder.append(pageSize);
										strBuilder.append("&Timestamp=");
										strBuilder.append(lTimeCuo2);
										strBuilder.append("&Nonstr=");
										strBuilder.append(JsonUtil.MD5(MyApplication.key+lTimeCuo2+SP.getUserToken()));
										String strUrl = strBuilder.toString();
										URL url = new URL(strUrl);
										HttpURLConnection conn = (HttpURLConnection) url.openConnection();
										BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
										String str = br.readLine();
										Message msg2 = new Message();
										msg2.obj=str;
										msg2.what=LOAD_OVER;
										handler.sendMessage(msg2);
										br.close();
									} catch (Exception e) {
										e.printStackTrace();
										// On failure an empty LOAD_OVER carries a null obj, which
										// triggers the step-back above.
										handler.sendEmptyMessage(LOAD_OVER);
									}
								};
							}.start();
						}
						
						break;

					default:
						break;
					}
				}

				
			};
			// 加载操作
			handler.sendEmptyMessage(LOAD_NEW_DATE);
		}
		/**
		 * Codes for the per-gesture handler field only; they are separate from the codes used by
		 * handlers and handlers2.
		 */
		public static final int SHUAXIN_NEW_DATE = 3;// 下拉刷新
		public static final int SHUAXIN_OVER = 4;// 下拉刷新
		public static final int LOAD_NEW_DATE = 5;// 上拉加载更多
		public static final int LOAD_OVER = 6;// 上拉加载更多
		/**
		 * Builds the filter side panel fresh on each open and restores the radio choices from the
		 * IS flags. It wires the radio groups to applyType and sex; reset and confirm both reload
		 * from page 1. Last it fetches the game's levels in the background to fill the level grid
		 * through handlers message 999.
		 */
		protected void initPopupWindow() {
			final View popupWindowView = getLayoutInflater().inflate(
					R.layout.act_screen_right, null);
			screen_gv = (SDGridView) popupWindowView.findViewById(R.id.screen_gv);
			et_minprice = (EditText) popupWindowView.findViewById(R.id.et_minprice);
			et_maxprice = (EditText) popupWindowView.findViewById(R.id.et_maxprice);
			final RadioGroup type_rg = (RadioGroup) popupWindowView.findViewById(R.id.type_rg);
			final RadioGroup sex_rg = (RadioGroup) popupWindowView.findViewById(R.id.sex_rg);
			RadioButton rbPt = (RadioButton) popupWindowView.findViewById(R.id.rb_pt);
			RadioButton rbCj = (RadioButton) popupWindowView.findViewById(R.id.rb_cj);
			RadioButton rbNan = (RadioButton) popupWindowView.findViewById(R.id.rbnan);
			RadioButton rbNv = (RadioButton) popupWindowView.findViewById(R.id.rbnv);
			// Only one button per group is checked. ISCJ wins over ISPT and ISNAN over ISNV if
			// both were ever true.
			if (ISCJ) {
				rbCj.setChecked(true);
			}else if (ISPT) {
				rbPt.setChecked(true);
			}

			if (ISNAN) {
				rbNan.setChecked(true);
			}else if (ISNV) {
				rbNv.setChecked(true);
			}
			Button chongzhi = (Button) popupWindowView.findViewById(R.id.chongzhi);
			Button queding = (Button) popupWindowView.findViewById(R.id.queding);
			// -1 as an ARGB int is 0xFFFFFFFF, opaque white.
			ColorDrawable cd = new ColorDrawable(-1);
			// Fixed width in pixels, full height and focusable, so it takes key and outside-touch
			// events while open.
			final PopupWindow mPopupWindow = new PopupWindow(popupWindowView, 850, WindowManager.LayoutParams.FILL_PARENT, true);
			mPopupWindow.setAnimationStyle(R.style.RightFade);// 设置PopupWindow进入和退出动画
			mPopupWindow.setBackgroundDrawable(cd);// 要为popWindow设置一个背景才有效
			mPopupWindow.showAsDropDown(ll_sx);
			// 产生背景变暗效果
			backgroundAlpha(0.7f);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			// Returning false lets touches pass on to the panel's own views.
			popupWindowView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			// A label containing the character tested sets sex 0; any other checked button sets
			// sex 1. The flags record the choice for the next opening.
			sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		          @Override
		          public void onCheckedChanged(RadioGroup group, int checkedId) {
		              // 根据ID获取RadioButton的实例
		        	  String text = ((RadioButton)popupWindowView.findViewById(sex_rg.getCheckedRadioButtonId())).getText().toString();
		              if (text.contains("男")) {
		            	  sex = 0;//男性
		            	  ISNAN = true;
		            	  ISNV = false;
					}else {
						sex = 1;//女性
						ISNAN = false;
		            	  ISNV = true;
					}
		          }
		      });
			// The button whose label equals the fixed text sets applyType 1; any other sets
			// applyType 2.
			type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					String text = ((RadioButton)popupWindowView.findViewById(type_rg.getCheckedRadioButtonId())).getText().toString();
			        if (text.equals("普通带鱼")) {
						applyType = 1;
						ISPT = true;
						ISCJ = false;
					}else {
						applyType = 2;
						ISPT = false;
						ISCJ = true;
					}
				}
			});
			// Reset puts every filter back to its starting value, including sort and the ticked
			// levels, then reloads and closes the panel. sex 2 and applyType 0 are the values used
			// before any choice.
			chongzhi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listLevel.clear();
					sort = 1;
					applyType=0;//发布的类型
					sex = 2;//性别
					level=0;
					minPrice="0";//最低价
					MaxPrice="0";//最高价
					ISPT = false;
					ISCJ = false;
					ISNAN = false;
					ISNV = false;
					loadRecommentAudio(listIDS.toString().substring(1, listIDS.
							toString().length()-1).replaceAll(" ", ""));
					mPopupWindow.dismiss();
					
				}
			});
			// Empty price boxes become "0"; other text is sent as typed, with no number check.
			queding.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					minPrice = et_minprice.getText().toString();
					MaxPrice = et_maxprice.getText().toString();
					if (minPrice ==null || minPrice.equals("")) {
						minPrice="0";
					}
					if (MaxPrice ==null || MaxPrice.equals("")) {
						MaxPrice="0";
					}
					loadRecommentAudio(listIDS.toString().substring(1, listIDS.
							toString().length()-1).replaceAll(" ", ""));
					mPopupWindow.dismiss();
					
				}
			});
			// Runs after the panel is shown. If the request or parsing throws, nothing is posted
			// and the level grid stays empty.
			new Thread() {
				public void run() {

					Message msg3 = new Message();
					try {
						String result = JsonUtil.queryGameLevel("GetLevel",GameID);
						Map<String, Object> map = HttpUtil.getMapForJson(result);
						msg3.obj = map.get("Data").toString();
						msg3.what = 999;
						handlers.sendMessage(msg3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

		/**
		 * Changes the alpha of the whole activity window; the pop-ups set 0.7 while open and 1 on
		 * dismiss.
		 */
		public void backgroundAlpha(float bgAlpha) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = bgAlpha;
			getWindow().setAttributes(lp);
		}
		/**
		 * Sets the grid's height to the sum of its row heights. This lets a grid with three items
		 * per row show every row without scrolling inside a parent.
		 */
		public static void setListViewHeightBasedOnChildren(final GridView listView) {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			
			// 每行3个，只按每行第一个子项累计高度
			int totalHeight = 0;

			// Stepping by 3 measures the first item of each row. For example, 7 items measure
			// indexes 0, 3 and 6, giving three rows.
			for (int i = 0; i < listAdapter.getCount();i +=3) { 
					View listItem = listAdapter.getView(i, null, listView);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// The cast below requires the grid's layout params to be MarginLayoutParams; it then
			// gets a 10 px margin on every side.
			params.height = totalHeight ;
			((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
			listView.setLayoutParams(params);
			}
}
