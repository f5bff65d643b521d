/*
 * Shows the user's coupons in three swipeable tabs and lets them redeem a coupon code. Each tab
 * page is the window view of a child activity that a LocalActivityManager starts under the ids
 * "A", "B" and "C". The radio group and the ViewPager drive each other: checking a button rebuilds
 * that page and moves the pager, and swiping checks the matching button. Static fields and setters
 * let other code relabel the tabs with counts. Redemption posts the code on a worker thread and
 * hands the reply to a main-thread Handler; on success the screen restarts itself so every tab
 * reloads.
 */
package com.sytalia.daiyu.huodong.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.SetAboutDaiyuActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.BasePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YhqMenuActivity extends Activity {
	private RadioGroup rg_yhq_menu;// 导航菜单
	/**
	 * Static so the static setters below can relabel the tabs; they point at the buttons of the
	 * most recently created instance.
	 */
	public static RadioButton rb_wsy;// 未使用优惠券按钮
	public static  RadioButton rb_ygq;// 已过期优惠券
	public static  RadioButton rb_ysy;// 已使用优惠券按钮
	private ViewPager vpPager;// 实例化ViewPager
	private ImageView view_wsy;
	private ImageView view_ygq;
	private ImageView view_ysy;
	private MyPagerAdapter mpAdapter = null;// 定义填充控件的adapter
	private List<View> listViews;// 保存页面的list
	/**
	 * Page position of the selected tab: 0 is unused, 1 is used, 2 is expired, which is not the
	 * order the button fields are declared in.
	 */
	private int index;// 当前页卡编号
	private LocalActivityManager manager = null;
	private BasePopupWindow popupWindow;
	/**
	 * Static copy of the latest instance, used for intents, toasts and the popup, including from
	 * the static setters' context.
	 */
	public static Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yhq_menu);
		context=this;
		TextView title = (TextView) findViewById(R.id.my_title_text);
		title.setText("我的优惠券");
		TextView right = (TextView) findViewById(R.id.my_title_right);
		right.setVisibility(View.VISIBLE);
		right.setText("兑换");
		right.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				showShareWindow(arg0);
			}
		});
		ImageView back=(ImageView) findViewById(R.id.image_left);
		ImageView image_right=(ImageView) findViewById(R.id.image_right);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		image_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the about screen with the extra xyType set to "24".
				Intent isbt= new Intent(context, SetAboutDaiyuActivity.class);
				isbt.putExtra("xyType", "24");
				startActivity(isbt);
			}
		});
		init(savedInstanceState);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// 初始化函数
	private void init(Bundle savedInstanceState) {

		vpPager = (ViewPager) findViewById(R.id.vpPager);
		rb_wsy = (RadioButton) findViewById(R.id.rb_wsy);
		rb_ygq = (RadioButton) findViewById(R.id.rb_ygq);
		rb_ysy = (RadioButton) findViewById(R.id.rb_ysy);
		view_wsy = (ImageView) this.findViewById(R.id.view_wsy);
		view_ygq = (ImageView) this.findViewById(R.id.view_ygq);
		view_ysy = (ImageView) this.findViewById(R.id.view_ysy);
		// The manager must exist and get its create call before InitViewPager, because getView
		// starts the child activities through it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		InitViewPager();

		rg_yhq_menu = (RadioGroup) findViewById(R.id.rg_yhq_menu);
		rg_yhq_menu
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case recolours the three labels, shows only the chosen underline,
						// then restarts that tab's child activity and replaces its page so the
						// list is fetched again.
						switch (checkedId) {
						case R.id.rb_wsy:
							rb_wsy.setTextColor(getResources().getColor(
									R.color.color_red));;
							rb_ygq.setTextColor(getResources().getColor(
									R.color.color_nice));;
							rb_ysy.setTextColor(getResources().getColor(
									R.color.color_nice));;

							view_wsy.setVisibility(View.VISIBLE);;
							view_ygq.setVisibility(View.INVISIBLE);;
							view_ysy.setVisibility(View.INVISIBLE);;

							index = 0;;
							listViews.set(0, getView("A", new Intent(
									YhqMenuActivity.this, YhqWsyActivity.class)));;
							mpAdapter.notifyDataSetChanged();

							// When the pager already shows this page, as after a swipe, the page
							// does not move.
							vpPager.setCurrentItem(0);;

							break;
						case R.id.rb_ysy:
							rb_wsy.setTextColor(getResources().getColor(
									R.color.color_nice));;
							rb_ygq.setTextColor(getResources().getColor(
									R.color.color_nice));;
							rb_ysy.setTextColor(getResources().getColor(
									R.color.color_red));;

							view_wsy.setVisibility(View.INVISIBLE);;
							view_ygq.setVisibility(View.INVISIBLE);;
							view_ysy.setVisibility(View.VISIBLE);;

							index = 1;;
							listViews.set(1, getView("B", new Intent(
									YhqMenuActivity.this, YhqYsyActivity.class)));;
							mpAdapter.notifyDataSetChanged();

							vpPager.setCurrentItem(1);;

							break;
						case R.id.rb_ygq:
							rb_wsy.setTextColor(getResources().getColor(
									R.color.color_nice));;
							rb_ygq.setTextColor(getResources().getColor(
									R.color.color_red));;
							rb_ysy.setTextColor(getResources().getColor(
									R.color.color_nice));;

							view_wsy.setVisibility(View.INVISIBLE);;
							view_ygq.setVisibility(View.VISIBLE);;
							view_ysy.setVisibility(View.INVISIBLE);;

							index = 2;;
							listViews.set(2, getView("C", new Intent(
									YhqMenuActivity.this, YhqYgqActivity.class)));;
							mpAdapter.notifyDataSetChanged();

							vpPager.setCurrentItem(2);;

							break;
						}
					}
				});;
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {

		// The adapter keeps this same list, so later set calls on listViews change what it serves
		// without making a new adapter.
		listViews = new ArrayList<View>();;
		mpAdapter = new MyPagerAdapter(listViews);;

		Intent wsy = new Intent(this, YhqWsyActivity.class);
		listViews.add(getView("A", wsy));;

		Intent ysy = new Intent(this, YhqYsyActivity.class);
		listViews.add(getView("B", ysy));;

		Intent ygq = new Intent(this, YhqYgqActivity.class);
		listViews.add(getView("C", ygq));;

		// With three pages and a limit of one, the pages next to the visible one stay attached;
		// from the middle page, all three stay attached.
		vpPager.setOffscreenPageLimit(1);;// 实现预加载
		vpPager.setAdapter(mpAdapter);;
		vpPager.setCurrentItem(0);;
		vpPager.setOnPageChangeListener(new MyOnPageChangeListener());;

	}

	/**
	 * ViewPager适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {;
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {;
			this.mListViews = mListViews;

		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);;
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * ViewPager的监听器
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {;

		@Override
		public void onPageSelected(int arg0) {
			// Resumes the current child activity once the page changes.
			manager.dispatchResume();;
			switch (arg0) {
			case 0:
				index = 0;;
				// If this changes the checked button, the group listener also runs and replaces
				// the same page before this case replaces it again.
				rg_yhq_menu.check(R.id.rb_wsy);;
				listViews.set(0, getView("A", new Intent(YhqMenuActivity.this,
						YhqWsyActivity.class)));;
				mpAdapter.notifyDataSetChanged();
				break;
			case 1:
				index = 1;;
				rg_yhq_menu.check(R.id.rb_ysy);;
				listViews.set(1, getView("B", new Intent(YhqMenuActivity.this,
						YhqYsyActivity.class)));;
				mpAdapter.notifyDataSetChanged();
				break;
			case 2:
				index = 2;;
				rg_yhq_menu.check(R.id.rb_ygq);;
				listViews.set(2, getView("C", new Intent(YhqMenuActivity.this,
						YhqYgqActivity.class)));;
				mpAdapter.notifyDataSetChanged();
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}

	/**
	 * 把Activity装换成View
	 */
	private View getView(String id, Intent intent) {
		// Starts, or brings back, the child activity registered under id and returns its window's
		// root view so it can sit inside the pager.
		return manager.startActivity(id, intent).getDecorView();
	}
	public static void getYhqWsy(String wsy){
		// Called with a count string, e.g. getYhqWsy("3") labels the first tab 未使用(3).
		rb_wsy.setText("未使用("+wsy+")");
	}
	public static void getYhqYgq(String ygq){
		rb_ygq.setText("已过期("+ygq+")");
	}
	public static void getYhqYsy(String ysy){
		rb_ysy.setText("已使用("+ysy+")");
	}


	/**
	 * 显示兑换弹出窗口
	 */
	public void showShareWindow(View parent) {
		// The window fills the screen, so the dialog layout alone decides where its box appears.
		popupWindow = new BasePopupWindow(context);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.yhqview_dialog, null);
		final EditText text_et=(EditText) view.findViewById(R.id.text_et);
		TextView text_cance=(TextView) view.findViewById(R.id.text_cance);
		TextView text_dh=(TextView) view.findViewById(R.id.text_dh);
		text_cance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		text_dh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty code shows a toast and sends no request.
				if(text_et.getText().length()==0){
					ToastMessage.show(context, "请输入兑换码");
				}else{
					RedeemCoupon(text_et.getText().toString());
				}
			}
		});

		
		popupWindow.setContentView(view);
		// Colour 0 is fully transparent, so only the inflated layout is seen.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置SelectPicPopupWindow弹出窗体可点击
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 在屏幕中央显示弹出窗体
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * 兑换确定
	 */
	private void RedeemCoupon(String code){
		// The same timestamp is sent as Timestamp and fed into the Nonstr hash, so both values
		// must come from this one reading.
		long curTime = System.currentTimeMillis()
		;Map<String, String> mapstr = new HashMap<String, String>();
		mapstr.put("ID", SP.getUserId());
		mapstr.put("Code", code);
		mapstr.put("Timestamp", curTime + "");
		// Nonstr is the MD5 of the app key, the timestamp and the user token joined in that order.
		mapstr.put("Nonstr",
				JsonUtil.MD5(MyApplication.key + curTime + SP.getUserToken()));;
		new Thread() {;
			// The POST runs off the main thread because Android forbids network calls there; the
			// reply goes back through handlers.
			public void run() {
				String url = MyApplication.IP + "/Other/RedeemCoupon";
				String result = JsonUtil.getPostData(url, mapstr);
				Message msg = new Message();
				msg.obj = result;
				// The tag 18 is the only one handlers acts on.
				msg.what = 18;;
				handlers.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the main
	 * thread and may touch views.
	 */
	private Handler handlers = new Handler() {;
		public void handleMessage(Message msg) {;
			if (msg.what == 18) {;
				String result = (String) msg.obj;
				Map<String, Object> map = HttpUtil.getMapForJson(result);
				// Success is decided only by the reply's Message field equalling the string 成功.
				if (map.get("Message").toString().equals("成功")) {;
					ToastMessage.show(context, "兑换成功");
					popupWindow.dismiss();
					// Starting a fresh copy of this screen and finishing the current one reloads
					// all three tabs with the new coupon.
					Intent intent=new Intent();
					intent.setClass(context, YhqMenuActivity.class);
					startActivity(intent);
					finish();
				} else {;
					// On failure the server's own Message text is shown, and the dialog stays open
					// so the code can be corrected.
					ToastMessage.show(context, map.get("Message").toString());
				}

			}

		}

	};

}
