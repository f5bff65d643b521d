/*
 * Builds a tabbed product page: a row of seven radio-button tabs, a pager fed by a child-fragment
 * adapter, and a pull-to-refresh scroll container. It also has three image shortcuts that open
 * other activities. onCreateView binds the views and then calls init, which wires the pager, the
 * refresh listener and the tab clicks. Swipes and tab clicks both write currfragment and restyle
 * the tabs, so the highlight follows whichever moved last. fetchData starts a background thread
 * that requests advertising data with a timestamp and an MD5 nonce, then posts the first reply
 * line to the handler, which loads a banner image on the handler's thread.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sytalia.daiyu.QuickOrderActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.RankingListActivity;
import com.sytalia.daiyu.adapter.ProductViewpagerAdpter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.ui.CircleViewPager;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.ChildViewPager;
import com.sytalia.daiyu.util.DataBean;
import com.sytalia.daiyu.util.XCRoundRectImageView;
import com.sytalia.daiyu.viewpager.ADInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewZoneFragment extends BasePageFragment{
	private View view;
	private ProductViewpagerAdpter ViewpagermAdapter;
	private ImageView line,iv_phb,iv_order;
	private GridView finsh_gv;
	private List<DataBean> mList=new ArrayList<DataBean>();
	private RadioButton rb_tj, rb_yx, rb_wz,rb_jd,rb_cj,rb_qj,rb_apex;
	private ChildViewPager vp;
	private Context context;
	private RadioGroup rgMainButton;
	private int screenW=0;
	float offset;
	private int currImagex;
	private int endx;
	private int num;
	/**
	 * Tab index last chosen by a tab click or a pager swipe. The refresh listener checks it
	 * alongside vp.getCurrentItem(), and the two can differ when the pager cannot move to the
	 * requested page.
	 */
	private int currfragment=0;
	/**
	 * Pages handed to the pager adapter. initview adds only one, a NewbornZoneFragment, so it sits
	 * at index 0.
	 */
	private ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	private List<Map<String, Object>> listAlls;
	private List<Map<String, Object>> listAll=new ArrayList<Map<String, Object>>();
	private ImageView newzone_iv,image_fishpod;
	private CircleViewPager mViewPager2;
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private List<XCRoundRectImageView> views=new ArrayList<XCRoundRectImageView>();
	/**
	 * ID and Title are only read, as extras for ActivityCenterMessage. Nothing in this class
	 * assigns them, so those extras are sent as null.
	 */
	private String ID=null;
	private String Title=null;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * messages posted from the QueryAdvertising worker run there. The worker also sends what 10
	 * for an empty reply, which falls through this check unhandled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlers=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// Only what 18 is handled, while the fragment is still attached. The reply must carry
			// Message "成功" and a Data object holding OrderImg4, whose value is appended to
			// MyApplication.imgActivity to form the image URL.
			if(msg.what==18 && getActivity() != null)
			{
				String result=(String) msg.obj;
				Log.i("vasdfa", result);
				// The top-level reply is parsed into a map first, and its Message entry decides
				// whether Data is used.
				Map map1=HttpUtil.getMapForJson(result);
				if(map1.get("Message").toString().equals("成功"))
				{
					// The Data entry is itself JSON text, so it is converted back to a string and
					// parsed a second time.
					Map map=HttpUtil.getMapForJson(map1.get("Data").toString());
					// Uses the context saved in onCreateView rather than getActivity(); the
					// attachment check above has already passed.
					Glide.with(context).load(MyApplication.imgActivity + map.get("OrderImg4").toString()).into(newzone_iv);
				}
			}
		};
	};
	
	   private BasePopupWindow popupWindow;
	   private int screenWidth;
	   private int screenHeight;
	   /**
	    * Outer scroll container whose pull gestures are forwarded to the page fragment in
	    * initview.
	    */
	   private PullToRefreshScrollView scrollBottomView;
	 
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   // attachToRoot is false because the fragment manager adds the returned view to the
	   // container itself.
	   view=inflater.inflate(R.layout.newzone_view, container, false);
	   // Kept so the handler can give Glide a context when a reply arrives later.
	   context=getActivity();
	   vp=(ChildViewPager)view.findViewById(R.id.vpPager);
	   rb_tj=(RadioButton) view.findViewById(R.id.rb_tj);
	   rb_yx=(RadioButton) view.findViewById(R.id.rb_yx);
	   rb_wz=(RadioButton) view.findViewById(R.id.rb_wz);
	   rb_jd=(RadioButton) view.findViewById(R.id.rb_jd);
	   rb_cj=(RadioButton) view.findViewById(R.id.rb_cj);
	   rb_qj=(RadioButton) view.findViewById(R.id.rb_qj);
	   rb_apex=(RadioButton) view.findViewById(R.id.rb_apex);
	   rgMainButton=(RadioGroup) view.findViewById(R.id.rgMainButton);
	   line=(ImageView) view.findViewById(R.id.img_bottom_line);
	   newzone_iv=(ImageView) view.findViewById(R.id.newzone_iv);
	   image_fishpod=(ImageView) view.findViewById(R.id.image_fishpod);
	   iv_phb=(ImageView) view.findViewById(R.id.iv_phb);
	   iv_order=(ImageView) view.findViewById(R.id.iv_order);
	   scrollBottomView=(PullToRefreshScrollView) view.findViewById(R.id.AbPullToRefreshView);
	   finsh_gv=(GridView) view.findViewById(R.id.finsh_gv);
	   // A ColorDrawable of 0 is fully transparent, so tapped grid items show no selector
	   // highlight.
	   finsh_gv.setSelector(new ColorDrawable(0)); // 设置GridView被选择项的颜色
		
	   // Must come after every findViewById above, because init uses vp, the radio buttons and
	   // scrollBottomView straight away.
	   init();
	   
	   
	   iv_order.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent(getActivity(), QuickOrderActivity.class);
			startActivity(in);
			
		}
		});
	   
	   iv_phb.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent in = new Intent(getActivity(), RankingListActivity.class);
			startActivity(in);
			
		}
		});

	   image_fishpod.setOnClickListener(new OnClickListener() {
		 
		   @Override
		   public void onClick(View arg0) {
			   Intent in=new Intent(getActivity(),ActivityCenterMessage.class);
			   // Extra keys strID and strTitle are what the receiving activity must read.
			   in.putExtra("strID",ID);
			   in.putExtra("strTitle",Title);
			   startActivity(in);
			  
		   }
	   });
	   return view;
	   }
	
		@Override
		public void onStart() {
			super.onStart();
		}
		@Override
		public void onResume() {
			super.onResume();
			// The same page name is used in onPause, so each page-start is paired with a matching
			// page-end for the analytics session.
			MobclickAgent.onPageStart("FishpodFragment");
			MobclickAgent.onResume(getActivity());
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("FishpodFragment");
			MobclickAgent.onPause(getActivity());
		}
	/**
	 * Order matters here. The adapter and listeners are set first, then tab 0 is styled to match
	 * the pager's first page, then the tab click handlers are attached. The screen size is read
	 * last; it needs getActivity(), which is non-null during onCreateView.
	 */
	private void init(){
		initview();
		ChangeRadioButtonTextSize(0);//默认选中推荐
	    InintRadbuttion();
	    Display display = getActivity().getWindowManager().getDefaultDisplay();
	    screenWidth=display.getWidth();
	    screenHeight=display.getHeight();
	}
	
		private void initview(){
		// Declared final so the anonymous refresh listener below can capture it and call its
		// refresh and load-more methods.
		final NewbornZoneFragment fragment1=new NewbornZoneFragment();
		fragments.add(fragment1);
		
		ViewpagermAdapter=new ProductViewpagerAdpter(getChildFragmentManager());
		ViewpagermAdapter.setList(fragments);
		vp.setAdapter(ViewpagermAdapter);
		// Keeps one page on each side of the current one alive in the child fragment manager.
		vp.setOffscreenPageLimit(1);
		// BOTH enables pull-down (refresh) and pull-up (load more) on the same scroll view.
		scrollBottomView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollBottomView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// only the first page has a fragment that can refresh
				if(!(vp.getCurrentItem()==1||currfragment==1))
				{
					if(vp.getCurrentItem()==0||currfragment==0)
					{
						fragment1.onRefresh();	
					}
				}

				// Called whether or not a page handled the pull, so the header is released
				// immediately and never left spinning.
				scrollBottomView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Same two-step test as pull-down, so load-more goes to fragment1 exactly when a
				// refresh would.
				if(!(vp.getCurrentItem()==1||currfragment==1))
				{
					if(vp.getCurrentItem()==0||currfragment==0)
					{
						fragment1.onLoadMore();
					}
				}
				
				// Releases the footer whether or not load-more was triggered.
				scrollBottomView.onRefreshComplete();
			}
		});
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Keeps currfragment and the tab styling in step when the user swipes instead of
			// tapping a tab.
			public void onPageSelected(int index) {
				
				currfragment=index;
				ChangeRadioButtonTextSize(index);
			}
			
			public void onPageScrolled(int arg0, float positionOffset,
					int positionOffsetPixels) {
			}
			
			public void onPageScrollStateChanged(int index) {
			}
		});
	}
		/**
		 * Despite the name, changes colour and weight, not size. Index 0 to 6 maps in order to tj,
		 * yx, wz, jd, cj, qj and apex. The chosen tab becomes color_red and bold, and the other
		 * six become color_sr and normal. Any other index leaves all tabs as they were. Each call
		 * looks up resources through getResources(), so the fragment must be attached.
		 */
		private void ChangeRadioButtonTextSize(int index) {
		switch (index) {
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
		
	/**
	 * Each tab sets currfragment, asks the pager for the matching page and restyles directly. The
	 * direct restyle matters because ViewPager only reports onPageSelected when its item actually
	 * changes. ViewPager clamps the request to its page count, so with one page a tap on wz leaves
	 * the pager at 0 while currfragment becomes 2.
	 */
	private void InintRadbuttion(){
		rb_wz.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currfragment=2;
				vp.setCurrentItem(2);
				ChangeRadioButtonTextSize(2);  
			}
		});
		rb_tj.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currfragment=0;
				vp.setCurrentItem(0);
				ChangeRadioButtonTextSize(0);
			}
		});
		rb_yx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currfragment=1;
				vp.setCurrentItem(1);
				ChangeRadioButtonTextSize(1);
			}
		});
		rb_jd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currfragment=3;
				vp.setCurrentItem(3);
				ChangeRadioButtonTextSize(3);
			}
		});
		rb_cj.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currfragment=4;
				vp.setCurrentItem(4);
				ChangeRadioButtonTextSize(4);
			}
		});
		rb_qj.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currfragment=5;
				vp.setCurrentItem(5);
				ChangeRadioButtonTextSize(5);
			}
		});
		rb_apex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currfragment=6;
				vp.setCurrentItem(6);
				ChangeRadioButtonTextSize(6);
			}
		});
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
		
	/**
	 * Hook inherited from BasePageFragment; here it only starts the advertising request.
	 */
	@Override
	public void fetchData() {
		QueryAdvertising();
	}
	private void QueryAdvertising(){
		// Captured once before the thread starts, so the Timestamp parameter and the hashed nonce
		// use the same value. A value T gives ?Timestamp=T&Nonstr=MD5(key + T).
		final long lTimeCuo=System.currentTimeMillis();
		new Thread(){
			public void run() {
				try {
				// Network work stays on this worker thread. Results reach the UI only through
				// handlers.sendMessage.
				String strUrl=MyApplication.IP_GAME+"GetStartAdvertising";
				StringBuilder url = new StringBuilder(strUrl);
	            url.append("?Timestamp="+lTimeCuo);
	            url.append("&Nonstr="+JsonUtil.MD5(MyApplication.key+lTimeCuo));
	            URL url_gameinfo = new URL(url.toString());
	            HttpURLConnection httpConn =  (HttpURLConnection) url_gameinfo.openConnection();
				BufferedReader reader = new BufferedReader(
						 new InputStreamReader(httpConn.getInputStream(),"utf-8")); 
				// Only the first line of the response body is read; the reply is expected to be
				// single-line JSON.
				String returnResult = reader.readLine(); //请求返回的数据
				Message msg=new Message();
				// An empty line is reported with what 10; anything else goes out as what 18 for
				// the handler to parse.
				if(returnResult.equals(""))
				{
					msg.obj = "shibailo";
					msg.what=10;
					handlers.sendMessage(msg);
				}else{
					msg.obj = returnResult;
					msg.what=18;
					handlers.sendMessage(msg);
				}
				reader.close();
				} catch (Exception e) {
					// On any exception, including connection or URL errors, no message is sent and
					// the banner keeps its previous image.
					e.printStackTrace();
				}
				
			};
		}.start();
	}
}
