/*
 * Shows one guessing round passed in through the launching Intent and lets the user stake fish
 * meal on one of two items. init fills a list header from the extras and wires both checkboxes to
 * a confirmation popup only when SelectItem is "0". After a 200 ms delay it posts message 0 to
 * mHandler, which starts getGuessList. Both network calls run on plain threads and sign the
 * request with an MD5 of MyApplication.key, the timestamp and the user token. Results return to
 * mHandler on the main thread: 34 fills the list, 36 reports a submitted guess, and 10 reports an
 * empty reply.
 */
package com.sytalia.daiyu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalia.daiyu.adapter.FansAdapter;
import com.sytalia.daiyu.adapter.FishmealguessAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.sytalia.daiyu.ui.PullToRefreshLayout.OnRefreshListener;
import com.sytalia.daiyu.util.BasePopupWindow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FishmealguessActivity extends Activity implements OnClickListener, OnRefreshListener {

	private Context context;

	//获取竞猜
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private FansAdapter adapter;

	private Handler handler;
	private final int LOAD_SUCCESS = 0;
	private final int SHUAXIN_NEW_DATE = 3;
	private final int SHUAXIN_OVER = 4;
	private final int LOAD_NEW_DATE = 5;
	private final int LOAD_OVER = 6;
	
	/**
	 * Stake amount from the FishMeal extra, kept so showOrderDialog2 can quote it in its
	 * confirmation text.
	 */
	private String FishMeal;

	private int pageIndex = 1;
	private int pageSize = 10;
	private int page = 9;
	private ListView lv_daiyu_order;
	private RelativeLayout rl_head, rl_head2;
	private BasePopupWindow popupWindow;
	private LinearLayout ll_zwsj;
	private String TotalPages ="0";
	/**
	 * Raw reply of AddGuessList, written on the worker thread and read when message 36 is handled;
	 * only the latest submission is kept.
	 */
	private String strData;
	private String strData2;
	/**
	 * Choice boxes for item1 and item2, kept as fields so the cancel button and a rejected guess
	 * can uncheck both.
	 */
	private CheckBox checkBox, checkBox2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fishguess);
		context = this;
		// When checkNetWork returns "0" the method stops here, so init never runs and the title
		// text and back button are never set up.
		if (MyApplication.checkNetWork(this).equals("0")) {
			return;
		}
		init();

		ImageView imageLeft = (ImageView) findViewById(R.id.image_left);
		TextView tv = (TextView) findViewById(R.id.my_title_text);
		tv.setText("鱼粉竞猜");
		imageLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void init() {
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		// 监听下拉刷新/加载
		ptrl.setOnRefreshListener(this);
		
		lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// The header views come from a separate layout inflated without a parent; they only appear
		// once the view is added with addHeaderView below.
		View view = layoutInflater.inflate(R.layout.fishguess_head, null);
		rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);
		rl_head2 = (RelativeLayout) view.findViewById(R.id.rl_head2);
		// All round details come from Intent extras; SelectItem, Time and TotalFishMeal are
		// dereferenced below, so the caller must supply them or init throws a
		// NullPointerException.
		final String item1 = getIntent().getStringExtra("item1");
		final String item2 = getIntent().getStringExtra("item2");
		final String title = getIntent().getStringExtra("title");
		String count = getIntent().getStringExtra("count");
		final String ID = getIntent().getStringExtra("ID");
		String  TotalFishMeal = getIntent().getStringExtra("TotalFishMeal");
		String time = getIntent().getStringExtra("Time");
		FishMeal = getIntent().getStringExtra("FishMeal");
		final String SelectItem = getIntent().getStringExtra("SelectItem");
		TextView tv_gf = (TextView) view.findViewById(R.id.tv_gf);
		TextView textView = (TextView) view.findViewById(R.id.textView);
		TextView textView2 = (TextView) view.findViewById(R.id.textView1);
		//标题
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		
		 checkBox  = (CheckBox) view.findViewById(R.id.checkBox);
		 checkBox2  = (CheckBox) view.findViewById(R.id.checkBox2);
		
		textView.setText(item1);
		textView2.setText(item2);
		title_tv.setText(title + " | "+ FishMeal +"鱼粉参与");
		
		// Html.fromHtml renders the font tags so the participant count and the prize pool appear
		// in the highlight colour.
		tv_gf.setText(Html.fromHtml("目前<font color='#e94d4e'>"+count +"</font>人参加，胜者瓜分<font color='#e94d4e'>"+ TotalFishMeal.toString() +"</font>积分"));
		// SelectItem is the user's earlier choice: "0" means none yet, so tapping a box opens the
		// popup with item number "1" or "2"; "1" or "2" checks that box and makes both
		// unclickable; any other value leaves the boxes with no listener.
		if(SelectItem.equals("0")){
		//按钮点击
		checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹窗
				showOrderDialog2(v, item1, ID, "1");
			}
		});
		
		checkBox2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹窗
				showOrderDialog2(v, item2, ID, "2");
			}
		});
		}else if(SelectItem.equals("1")){
			checkBox.setChecked(true);
			checkBox2.setChecked(false);
			checkBox.setClickable(false);
			checkBox2.setClickable(false);
		}else if(SelectItem.equals("2")){
			checkBox2.setChecked(true);
			checkBox.setChecked(false);
			checkBox.setClickable(false);
			checkBox2.setClickable(false);
		}
		//上面红色
		if(time.equals("NO")){
			//揭晓
			String WinItem = getIntent().getStringExtra("WinItem");
			//点击进来的
			if(WinItem != null && !WinItem.equals("")){
				// With Time "NO" and a non-empty WinItem, the choice rows, title and pool line are
				// all hidden; with no WinItem the pool line instead says the draw is pending.
				rl_head.setVisibility(View.GONE);
				rl_head2.setVisibility(View.GONE);
				title_tv.setVisibility(View.GONE);
				tv_gf.setVisibility(View.GONE);
			}else{
				tv_gf.setText(Html.fromHtml("等待开奖,本次共有<font color='#e94d4e'>"+count +"</font>人参加,胜者瓜分<font color='#e94d4e'>"+ TotalFishMeal +"</font>鱼粉"));
			}
			// The header is attached in both branches of the Time check, before any adapter is set
			// on the list.
			lv_daiyu_order.addHeaderView(view);
		}else{
			lv_daiyu_order.addHeaderView(view);
		}
		ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);

		// The first fetch runs 200 ms later through a second Handler and is routed through case 0
		// of mHandler rather than calling getGuessList directly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 200);
	}
	
	/**
	 * Opens a full-screen popup anchored at the bottom of v asking the user to confirm spending
	 * FishMeal on item. Confirm calls AddGuessList with ID and item2, the item number "1" or "2",
	 * and leaves the popup open until message 36 is handled. Cancel closes it and unchecks both
	 * boxes, undoing the tick the click already made. Each call builds a new popup and overwrites
	 * popupWindow.
	 */
	private void showOrderDialog2(View v, String item, final String ID, final String item2) {
		popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_order_layout2, null);
		TextView dialog_order_layout_submit = (TextView) view
				.findViewById(R.id.dialog_order_layout_submit);
		
		TextView dialog_order_layout_submit2 = (TextView) view
				.findViewById(R.id.dialog_order_layout_submit2);
		
		TextView tv = (TextView) view.findViewById(R.id.tv);
		
		tv.setText("是否花费"+ FishMeal +"鱼粉参与竞猜，选择"+ item +"，确认选择后将不可更改" );
		
		dialog_order_layout_submit.setText("确定");
		dialog_order_layout_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					AddGuessList(ID, item2);
			}

		});
		dialog_order_layout_submit2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				checkBox.setChecked(false);
				checkBox2.setChecked(false);
			}

		});
		popupWindow.setContentView(view);
		// A ColorDrawable of 0 is a transparent background, so only the inflated view is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	
	/**
	 * 开启Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from the worker threads in getGuessList and AddGuessList and from the
			// delayed post in init; this Handler belongs to the main thread, so the view updates
			// below are allowed.
			switch (msg.what) {
			case 0:
				//获取竞猜
				getGuessList();
				break;
			case 10:
				HttpUtil.dismissProgress();
				ToastMessage.show(context, "数据加载失败，请稍后再试！");
				break;
			case 34:
				// obj holds the first line of the GetGuessList reply; the list is rebuilt only
				// when Message equals the success text, otherwise the current list stays.
				String adString = (String) msg.obj;
				Log.i("hjzo", adString);
				Map<String, Object> ad_map = HttpUtil
						.getMapForJson(adString);
			if (ad_map != null) {
				if (ad_map.get("Message").toString().equals("成功")) {
							
							listAll = HttpUtil.getListForJson(ad_map.get("Data").toString());
							// Each successful load replaces listAll and installs a new adapter, so
							// the list is reset rather than appended to.
							FishmealguessAdapter adapter = new FishmealguessAdapter(context, listAll);
							adapter.notifyDataSetChanged();
							lv_daiyu_order.setAdapter(adapter);
								}
			}
				break;
			case 36:
				// 解析数据
				Map<String, Object> putMap = HttpUtil.getMapForJson(strData);
				if(putMap != null){
					// On success the list is fetched again and the popup closed with the chosen
					// box left checked; on failure the server's Message text is shown and both
					// boxes are cleared. A null parse leaves the popup open.
					if(putMap.get("Message").toString().equals("成功")){
						Toast.makeText(context, "参与竞猜成功", Toast.LENGTH_SHORT).show();
						//刷新一下listview
						getGuessList();
						popupWindow.dismiss();
					} else {
						Toast.makeText(context, putMap.get("Message").toString(), Toast.LENGTH_SHORT).show();
						popupWindow.dismiss();
						checkBox.setChecked(false);
						checkBox2.setChecked(false);
					}
				}
				break;
				default:
					break;
			}
		}
	};
	/**
	 * 参与竞猜
	 * 
	 * @param aID
	 *            竞猜ID
	 */
	private void AddGuessList(final String aID, String item) {
		//竞猜
		final long timestamp = System.currentTimeMillis();
		// Posted fields are userID, guessID, item, Timestamp and the Nonstr signature.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", SP.getUserId());
		params.put("guessID", aID);
		params.put("item", item);
		params.put("Timestamp", timestamp + "");
		// Timestamp must be the same value hashed here, matching the signature scheme getGuessList
		// uses in its query string.
		String nonstr = MyApplication.key + timestamp + SP.getUserToken();
		String sig = JsonUtil.MD5(nonstr);
		params.put("Nonstr", sig);
		final Map<String, String> finalParams = params;
		new Thread() {
			@Override
			public void run() {
				// 访问网络
				strData = JsonUtil.getPostData(
						MyApplication.IP + "/Other/AddGuessList"  , finalParams);
				// Only the message code is sent; the reply travels to the handler through the
				// strData field.
				mHandler.sendEmptyMessage(36);
			}
		}.start();

	}
	

	@Override
	public void onClick(View v) {

	}

	/**
	 * Pull-to-load and pull-to-refresh are registered in init, but these callbacks are empty, so a
	 * pull gesture does not call getGuessList.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout view) {

	}

	@Override
	public void onRefresh(PullToRefreshLayout view) {

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pageIndex = 1;
		pageSize = 10;
		page = 9;
	}
	
	//获取列表
	private void getGuessList() {
		//竞猜
		final long timestamp = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					// Builds a GET URL with userID, type fixed at 2, Timestamp, and Nonstr as the
					// MD5 of the key, this timestamp and the user token.
					StringBuilder s = new StringBuilder(
							MyApplication.IP + "/Other/GetGuessList").append(
							"?userID=").append(SP.getUserId()).append("&type")
									.append("=").append("2")
					.append("&Timestamp=").append(timestamp)
					.append("&Nonstr=")
					.append(JsonUtil.MD5(MyApplication.key + timestamp
							+ SP.getUserToken()));
					URL url = new URL(s.toString());
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(con.getInputStream(), "utf-8"));
					// Only the first line of the response is read, so the JSON reply must fit on
					// one line. An empty line goes to case 10. A null line from an empty body
					// throws inside the try and is only printed, so no message reaches the
					// handler.
					String line = br.readLine();
					Message ms = new Message();
					if (line.equals("")) {
						ms.obj = "shibailo";
						ms.what = 10;
						mHandler.sendMessage(ms);
					} else {
							ms.obj = line;
							ms.what = 34;
							mHandler.sendMessage(ms);
					}
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
