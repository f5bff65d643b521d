/*
 * Home screen fragment that fetches two JSON lists over HTTP on background threads and shows them:
 * an activity list that feeds a cycling banner, a featured image and an occasional full-screen
 * popup, and a game list that feeds a grid. onCreateView binds the views, draws a random number,
 * builds the tab pager and starts both requests. Each worker thread posts the first line of its
 * response to the handlers field, which parses it on the handler's thread and fills listAll or
 * listAlls. Click listeners later read those lists and the ID and Title fields to open detail
 * screens. The tab index in currfragment is shared by the tab buttons, the page listener and the
 * pull-to-refresh listener.
 */
package com.sytalia.daiyu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sytalia.daiyu.MoreGameActivity;
import com.sytalia.daiyu.QuickOrderActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.RankingListActivity;
import com.sytalia.daiyu.ScreenActivity;
import com.sytalia.daiyu.adapter.FishpodGvAdapter;
import com.sytalia.daiyu.adapter.ProductViewpagerAdpter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.ui.CircleViewPager;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.ChildViewPager;
import com.sytalia.daiyu.util.DataBean;
import com.sytalia.daiyu.util.XCRoundRectImageView;
import com.sytalia.daiyu.viewpager.ADInfo;
import com.sytalia.daiyu.viewpager.CycleViewPager;
import com.sytalia.daiyu.viewpager.ViewFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FishpodFragment extends BasePageFragment {

	private ImageView line;
	float offset;
	private ChildViewPager vp;
	private RadioButton rb_tj, rb_yx, rb_jd, rb_wz, rb_cj, rb_qj, rb_apex;
	private RadioGroup rgMainButton;
	private List<DataBean> mList = new ArrayList<DataBean>();
	private int screenW = 0;
	private ProductViewpagerAdpter ViewpagermAdapter;
	/**
	 * Index of the selected tab. onPageSelected and every tab button click set it, and the
	 * pull-to-refresh listener reads it together with the pager's own current item.
	 */
	private int currfragment = 0;
	/**
	 * The page list handed to the pager adapter in initview; only the RecommenFragment is added
	 * there.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();;
	private CycleViewPager cycleViewPager;
	/**
	 * Banner entries rebuilt by initialize() from listAll, one per activity record and in the same
	 * order.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Image views for the cycling pager. This list always holds two more entries than infos when
	 * infos is not empty, because of the wrap-around copies.
	 */
	private List<XCRoundRectImageView> views = new ArrayList<XCRoundRectImageView>();
	private int currImagex, endx;
	private View view;
	private Context context;
	private CircleViewPager mViewPager2;
	private PullToRefreshScrollView scrollBottomView;
	private GridView finsh_gv;
	/**
	 * Game list from the GetGame response. It stays null until a message with what 12 is handled,
	 * so the grid has no adapter and no clicks before then.
	 */
	private List<Map<String, Object>> listAlls;
	private ImageView iv_phb, iv_order, image_fishpod;
	/**
	 * Activity list from the GetActivityList response. It is replaced as a whole on each
	 * successful parse, and the banner click handler indexes into it.
	 */
	private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
	private int screenWidth, screenHeight;
	/**
	 * Id and title of the first activity flagged IsShow2, sent as extras by the featured image and
	 * popup clicks. They stay null until such an activity arrives.
	 */
	private String ID = null, Title = null;
	private BasePopupWindow popupWindow;
	/**
	 * Random value from 1 to 10, set by randomNum(). The popup is shown only when it is 3 or less.
	 */
	private int num;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated root is kept in a field because the handler later uses it as the popup's
		// anchor.
		view = inflater.inflate(R.layout.fishpod_view, container, false);
		context = getActivity();
		// The banner pager is a child fragment declared in the layout, so it is looked up through
		// the child fragment manager, not with findViewById.
		cycleViewPager = (CycleViewPager) getChildFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		vp = (ChildViewPager) view.findViewById(R.id.vpPager);
		rb_tj = (RadioButton) view.findViewById(R.id.rb_tj);
		rb_yx = (RadioButton) view.findViewById(R.id.rb_yx);
		rb_wz = (RadioButton) view.findViewById(R.id.rb_wz);
		rb_jd = (RadioButton) view.findViewById(R.id.rb_jd);
		rb_cj = (RadioButton) view.findViewById(R.id.rb_cj);
		rb_qj = (RadioButton) view.findViewById(R.id.rb_qj);
		rb_apex = (RadioButton) view.findViewById(R.id.rb_apex);
		rgMainButton = (RadioGroup) view.findViewById(R.id.rgMainButton);
		line = (ImageView) view.findViewById(R.id.img_bottom_line);
		image_fishpod = (ImageView) view.findViewById(R.id.image_fishpod);
		iv_phb = (ImageView) view.findViewById(R.id.iv_phb);
		iv_order = (ImageView) view.findViewById(R.id.iv_order);
		scrollBottomView = (PullToRefreshScrollView) view
				.findViewById(R.id.AbPullToRefreshView);
		finsh_gv = (GridView) view.findViewById(R.id.finsh_gv);
		finsh_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉点击时gridview的背景色
		// The number must be drawn before loadActivityCenter2 starts, because the activity
		// response decides whether to show the popup by reading num.
		randomNum();
		// init() also starts the game request, so both network threads are running by the time the
		// view is returned.
		init();
		loadActivityCenter2();
		finsh_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid position 4 always opens the more-games screen and never reads listAlls.
				// Every other position takes its GameName and ID from the listAlls entry with the
				// same index.
				if (position == 4) {
					Intent intent = new Intent(getActivity(),MoreGameActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), ScreenActivity.class);
					intent.putExtra("GameName",listAlls.get(position).get("GameName").toString());
					intent.putExtra("GameID", listAlls.get(position).get("ID").toString());
					startActivity(intent);
				}
			}
		});
		iv_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), QuickOrderActivity.class);
				startActivity(intent);

			}
		});
		iv_phb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RankingListActivity.class);
				startActivity(intent);

			}
		});
		image_fishpod.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ID and Title are read when the tap happens, not when the listener is created, so
				// a tap before the activity list arrives sends null extras.
				Intent intent = new Intent(getActivity(),	ActivityCenterMessage.class);
				intent.putExtra("strID", ID);
				intent.putExtra("strTitle", Title);
				startActivity(intent);

			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void fetchData() {

	}

	public void onResume() {
		super.onResume();
		// The page start and end calls in onResume and onPause use the same page name so the
		// analytics library can pair them.
		MobclickAgent.onPageStart("FishpodFragment");
		MobclickAgent.onResume(getActivity());

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FishpodFragment");
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Clears infos and views and rebuilds them from listAll on each call.
	 */
	private void initialize() {
		// Both lists are cleared first so that a repeated successful response rebuilds the banner
		// rather than appending to it.
		infos.clear();
		views.clear();
		for (int i = 0; i < listAll.size(); i++) {
			ADInfo info = new ADInfo();
			// Each banner URL is the shared image prefix joined to the record's Img value; a
			// record without Img makes toString() throw.
			info.setUrl(MyApplication.imgActivity
					+ listAll.get(i).get("Img").toString());
			info.setContent("图片-->" + i);
			infos.add(info);
		}
		// Builds a padded ring for the cycling pager: a copy of the last banner first, then every
		// banner, then a copy of the first. With 3 banners the pager holds 5 views. With no
		// banners the pager is emptied.
		if (infos.isEmpty()) {
			cycleViewPager.setData(views, infos, mAdCycleViewListener);
			return;
		}
		views.add(ViewFactory.getImageView(getActivity(),
				infos.get(infos.size() - 1).getUrl()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(getActivity(), infos.get(i)
					.getUrl()));
		}
		views.add(ViewFactory.getImageView(getActivity(), infos.get(0).getUrl()));

		// With two or more banners configured, cycling, wheel mode, the 5000 value passed to
		// setTime and a centred indicator are applied after setData.
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		cycleViewPager.setWheel(true);
		cycleViewPager.setTime(5000);
		cycleViewPager.setIndicatorCenter();
	}

	/* 图片加载的无关配置 */
	private void configImageLoader() {
		// The same bg drawable is used while loading, for an empty URI and on failure, and images
		// are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg)
				.showImageForEmptyUri(R.drawable.bg)
				.showImageOnFail(R.drawable.bg).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// The loaders run at NORM_PRIORITY minus 2, that is 5 - 2 = 3. Disk cache files get MD5
		// names, and LIFO order loads the most recently requested image first. This setup runs
		// again on every successful activity response.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * The order matters: initview must set up the pager and listeners before tab 0 is styled, and
	 * the tab buttons are wired before loading starts. screenWidth and screenHeight come from the
	 * default display.
	 */
	private void init() {
		initview();
		// 设置控件的变化
		ChangeRadioButtonTextSize(0);
		// 设置RadioButton的点击事件
		InintRadbuttion();
		Display currDisplay = getActivity().getWindowManager()
				.getDefaultDisplay();// 获取屏幕当前分辨率
		screenWidth = currDisplay.getWidth();
		screenHeight = currDisplay.getHeight();
		loadGame();
	}

	private void initview() {
		RecommenFragment recom = new RecommenFragment();
		fragments.add(recom);
		ViewpagermAdapter = new ProductViewpagerAdpter(getChildFragmentManager());
		ViewpagermAdapter.setList(fragments);
		vp.setAdapter(ViewpagermAdapter);
		// The pull-to-refresh view accepts both pull directions. Each listener below runs at most
		// one branch and always ends the refresh at once, without waiting for any load to finish.
		vp.setOffscreenPageLimit(1);
		// 设置PtrScrollView的刷新状态
		scrollBottomView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollBottomView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						// The branches are tested in order and each tests pager position OR
						// currfragment, so whichever source says 1 wins first. For example, pager
						// 0 with currfragment 1 takes the empty first branch and does not refresh.
						// Only the tab-0 branch calls anything.
						if (vp.getCurrentItem() == 1
								|| currfragment == 1) {
						} else if (vp.getCurrentItem() == 0
								|| currfragment == 0) {
							recom.onRefresh();

						} else if (vp.getCurrentItem() == 2
								|| currfragment == 2
								|| vp.getCurrentItem() == 3
								|| currfragment == 3
								|| vp.getCurrentItem() == 4
								|| currfragment == 4
								|| vp.getCurrentItem() == 5
								|| currfragment == 5
								|| vp.getCurrentItem() == 6
								|| currfragment == 6) {
						}

						scrollBottomView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// This is the same branch order as pull-down, but the tab-0 branch asks
						// the recommendation page to load more instead of refreshing.
						if (vp.getCurrentItem() == 1
								|| currfragment == 1) {
						} else if (vp.getCurrentItem() == 0
								|| currfragment == 0) {
							recom.onLoadMore();
						} else if (vp.getCurrentItem() == 2
								|| currfragment == 2
								|| vp.getCurrentItem() == 3
								|| currfragment == 3
								|| vp.getCurrentItem() == 4
								|| currfragment == 4
								|| vp.getCurrentItem() == 5
								|| currfragment == 5
								|| vp.getCurrentItem() == 6
								|| currfragment == 6) {
						}
						scrollBottomView.onRefreshComplete();
					}
				});

		// A swipe keeps currfragment and the tab styling in step with the pager, just as a tab
		// button click does in the other direction.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 将当前位置赋值
				currfragment = position;
				// 加载不同fragment的界面的布局样式
				ChangeRadioButtonTextSize(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	/**
	 * 改变不同fragment的界面的布局样式
	 */
	private void ChangeRadioButtonTextSize(int position) {
		// Each case paints the chosen tab red and bold and every other tab color_sr and normal.
		// Any position outside 0..6 leaves all styling unchanged. For example, position 6
		// highlights rb_apex.
		switch (position) {
		case 0:
			rb_tj.setTextColor(getResources().getColor(R.color.color_red));
			rb_yx.setTextColor(getResources().getColor(R.color.color_sr));
			rb_wz.setTextColor(getResources().getColor(R.color.color_sr));
			rb_jd.setTextColor(getResources().getColor(R.color.color_sr));
			rb_cj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_qj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_apex.setTextColor(getResources().getColor(R.color.color_sr));

			rb_tj.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rb_yx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_wz.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_jd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_cj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_qj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_apex.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			break;
		case 1:
			rb_tj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_yx.setTextColor(getResources().getColor(R.color.color_red));
			rb_wz.setTextColor(getResources().getColor(R.color.color_sr));
			rb_jd.setTextColor(getResources().getColor(R.color.color_sr));
			rb_cj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_qj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_apex.setTextColor(getResources().getColor(R.color.color_sr));

			rb_yx.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rb_tj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_wz.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_jd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_cj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_qj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_apex.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			break;
		case 2:
			rb_tj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_yx.setTextColor(getResources().getColor(R.color.color_sr));
			rb_wz.setTextColor(getResources().getColor(R.color.color_red));
			rb_jd.setTextColor(getResources().getColor(R.color.color_sr));
			rb_cj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_qj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_apex.setTextColor(getResources().getColor(R.color.color_sr));

			rb_wz.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rb_tj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_yx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_jd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_cj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_qj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_apex.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			break;
		case 3:
			rb_tj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_yx.setTextColor(getResources().getColor(R.color.color_sr));
			rb_wz.setTextColor(getResources().getColor(R.color.color_sr));
			rb_jd.setTextColor(getResources().getColor(R.color.color_red));
			rb_cj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_qj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_apex.setTextColor(getResources().getColor(R.color.color_sr));

			rb_jd.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rb_tj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_yx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_wz.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_cj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_qj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_apex.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			break;
		case 4:
			rb_tj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_yx.setTextColor(getResources().getColor(R.color.color_sr));
			rb_wz.setTextColor(getResources().getColor(R.color.color_sr));
			rb_jd.setTextColor(getResources().getColor(R.color.color_sr));
			rb_cj.setTextColor(getResources().getColor(R.color.color_red));
			rb_qj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_apex.setTextColor(getResources().getColor(R.color.color_sr));

			rb_cj.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rb_tj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_yx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_wz.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_jd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_qj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_apex.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			break;
		case 5:
			rb_tj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_yx.setTextColor(getResources().getColor(R.color.color_sr));
			rb_wz.setTextColor(getResources().getColor(R.color.color_sr));
			rb_jd.setTextColor(getResources().getColor(R.color.color_sr));
			rb_cj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_apex.setTextColor(getResources().getColor(R.color.color_sr));
			rb_qj.setTextColor(getResources().getColor(R.color.color_red));

			rb_qj.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rb_tj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_yx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_wz.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_jd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_cj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_apex.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			break;
		case 6:
			rb_tj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_yx.setTextColor(getResources().getColor(R.color.color_sr));
			rb_wz.setTextColor(getResources().getColor(R.color.color_sr));
			rb_jd.setTextColor(getResources().getColor(R.color.color_sr));
			rb_cj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_qj.setTextColor(getResources().getColor(R.color.color_sr));
			rb_apex.setTextColor(getResources().getColor(R.color.color_red));

			rb_qj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_tj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_yx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_wz.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_jd.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_cj.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_apex.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			break;
		default:
			break;
		}
	}

	// 设置RaioButton的点击事件
	private void InintRadbuttion() {
		// 属性按钮的点击事件
		rb_wz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment = 2 ;
				vp.setCurrentItem(2);
				ChangeRadioButtonTextSize(2);
			}
		});

		rb_tj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment = 0 ;
				vp.setCurrentItem(0);
				ChangeRadioButtonTextSize(0);
			}
		});

		rb_yx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment = 1;
				vp.setCurrentItem(1);
				ChangeRadioButtonTextSize(1);
			}
		});

		rb_jd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment = 3 ;
				vp.setCurrentItem(3);
				ChangeRadioButtonTextSize(3);
			}
		});

		rb_cj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment = 4;
				vp.setCurrentItem(4);
				ChangeRadioButtonTextSize(4);
			}
		});

		rb_qj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment = 5 ;
				vp.setCurrentItem(5);
				ChangeRadioButtonTextSize(5);
			}
		});
		rb_apex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment = 6 ;
				vp.setCurrentItem(6);
				ChangeRadioButtonTextSize(6);
			}
		});
	}

	/**
	 * The handler is made with the no-argument constructor, so it is bound to the looper of the
	 * thread that builds the fragment. The worker threads post raw response lines here so that
	 * parsing and view updates run on that thread. A message with what 10 reaches the default case
	 * and is ignored.
	 */
	private Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:
				HttpUtil.dismissProgress();
				String activityStr = (String) msg.obj;
				Log.i("vzxckla", activityStr);
				Map<String, Object> activityMap = HttpUtil.getMapForJson(activityStr);
				// The response may arrive after the fragment is detached, when getActivity() is
				// null. Returning here skips every view update, and it also skips the break.
				if (activityMap == null || getActivity() == null) {
					return;
				}
				// Only a Message field equal to the expected text is processed; a missing Message
				// field makes toString() throw here.
				if (activityMap.get("Message").toString().equals("成功")) {
					Object activityData = activityMap.get("Data");
					// listAll is replaced before initialize() runs, so the banner views and the
					// click handler's indexes refer to the same list.
					listAll = HttpUtil.getListForJson(activityData.toString());
					configImageLoader();
					initialize();
					// The scan stops at the first activity whose IsShow2 is "true". That record
					// supplies the featured image (Img3), the ID and Title extras and, if num is 3
					// or less, the popup image (Img2). If no record matches, all three stay as
					// they were.
					for (int i = 0; i < listAll.size(); i++) {
						if (listAll.get(i).get("IsShow2").toString()
								.equals("true")) {
							Glide.with(getActivity())
									.load(MyApplication.imgActivity + listAll.get(i).get("Img3").toString())
									.into(image_fishpod);
							ID = listAll.get(i).get("ID").toString();
							Title = listAll.get(i).get("Title").toString();
							// num is in 1..10, so 3 of its 10 values show the popup, about 30
							// percent of the times the view is created.
							if (num <= 3) {
								showShareWindow(view, listAll.get(i).get("Img2").toString());
							}
							break;
						}
					}
				}
				break;
			case 12:
				HttpUtil.dismissProgress();
				String gameStr = (String) msg.obj;
				// The raw response is saved before it is parsed, so it is stored even when parsing
				// later fails or the fragment is detached.
				SP.saveItemID(gameStr);
				Map<String, Object> map = HttpUtil.getMapForJson(gameStr);
				if (map == null || getActivity() == null) {
					return;
				}
				if (map.get("Message").toString().equals("成功")) {
					Object data = map.get("Data");
					// A new adapter is built from the fresh list each time. Grid click positions
					// index into this same listAlls.
					listAlls = HttpUtil.getListForJson(data.toString());
					FishpodGvAdapter adapter = new FishpodGvAdapter(
							getActivity(), listAlls);
					finsh_gv.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		}; // end of handleMessage
	};
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// the first page is a copy of the last banner, so shift back by one
			position = position - 1;
			// Id and title come from listAll at the shifted index. This stays consistent because
			// listAll is only replaced together with a call to initialize().
			String id = listAll.get(position).get("ID").toString();
			String title = listAll.get(position).get("Title").toString();
			Intent intent = new Intent(getActivity(),ActivityCenterMessage.class);
			intent.putExtra("strID", id);
			intent.putExtra("strTitle", title);
			startActivity(intent);
			// The banner tap is recorded as an analytics event after the detail screen is started.
			MobclickAgent.onEvent(getActivity(), "homePage_bannerTap");

		}

	};

	private void loadActivityCenter2() {
		// One timestamp is used both as the Timestamp parameter and in the MD5 of key plus
		// timestamp sent as Nonstr, so the two values must come from the same reading.
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_SUGGEST
							+ "GetActivityList").append("?type=")
							.append(1)
							.append("&Timestamp=")
							.append(lTimeCuo).append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection httpConn = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpConn.getInputStream(),
									"utf-8"));

					// Only the first line of the response body is read; the whole JSON is expected
					// on that single line.
					String str = reader.readLine();

					android.os.Message msg = new android.os.Message();
					// A non-empty line is posted with what 11. A null or empty line is posted with
					// what 10, which the handler ignores.
					if (str != null && !str.equals("")) {
						msg.obj = str;
						msg.what = 11;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	/**
	 * This works like loadActivityCenter2 but calls GetGame with no type parameter and posts its
	 * result with what 12 for the grid.
	 */
	private void loadGame() {
		final long lTimeCuo = System.currentTimeMillis();
		new Thread() {
			public void run() {
				try {
					StringBuilder sb = new StringBuilder(MyApplication.IP_GAME
							+ "GetGame")
							.append("?Timestamp=").append(lTimeCuo)
							.append("&Nonstr=")
							.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
					URL url = new URL(sb.toString());
					HttpURLConnection httpConn = (HttpURLConnection) url
							.openConnection();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpConn.getInputStream(),
									"utf-8"));

					String str = reader.readLine();

					android.os.Message msg = new android.os.Message();
					if (str != null && !str.equals("")) {
						msg.obj = str;
						msg.what = 12;
						handlers.sendMessage(msg);
					} else {
						msg.obj = "shibailo";
						msg.what = 10;
						handlers.sendMessage(msg);
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The argument imgPath is an image path appended to MyApplication.imgActivity. The popup fills the
	 * screen, and touching outside closes it.
	 */
	public void showShareWindow(View v, String imgPath) {
		// Each call creates a new popup and overwrites the popupWindow field, so the dismiss calls
		// below act on the latest popup.
		popupWindow = new BasePopupWindow(getActivity());
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		View popView = LayoutInflater.from(context).inflate(R.layout.fishpodview_dialog, null);
		ImageView image = (ImageView) popView.findViewById(R.id.fishpod_ivdialog);
		ImageView backImg = (ImageView) popView.findViewById(R.id.iv_close);
		Glide.with(getActivity()).load(MyApplication.imgActivity + imgPath).into(image);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the image opens the same detail screen as the featured image, using the
				// ID and Title set just before this method was called, and then closes the popup.
				Intent intent = new Intent(getActivity(),ActivityCenterMessage.class);
				intent.putExtra("strID", ID);
				intent.putExtra("strTitle", Title);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(popView);
		// A transparent background is set along with outside-touchable. On Android this is what
		// lets touches outside the popup reach it and dismiss it, and focusable lets it receive
		// key events such as back.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	public void randomNum() {
	        Random rand = new Random();
	        // nextInt(10) gives 0..9 and % 10 leaves it unchanged, so num is 1..10. For example, a
	        // draw of 2 gives 3, which still shows the popup.
	        num = (rand.nextInt(10)%10)+1;
	}
}
