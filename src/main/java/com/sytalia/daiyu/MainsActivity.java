/*
 * Hosts the home screen: a three-page ViewPager of fragments with three radio-button tabs, a
 * search icon and a publish text. Tab taps and swipes both lead to ChangeRadioButtonTextSize. That
 * method styles the active tab, shows its underline and logs an analytics event. onResume and
 * onPause bracket the page for analytics, and onResume also reloads isFirst2 from preferences. The
 * back key goes to MyApplication.exit. setGuideView builds two chained overlay guides aimed at the
 * search icon.
 */
package com.sytalia.daiyu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.adapter.ProductViewpagerAdpter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.fragment.FishpodFragment;
import com.sytalia.daiyu.fragment.NewZoneFragment;
import com.sytalia.daiyu.fragment.SelectionFragment;
import com.sytalia.daiyu.ui.GuideView;
import com.sytalia.daiyu.viewpager.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainsActivity extends FragmentActivity{
	private RadioButton rb_follow,rb_fishpod,rb_dynamic,rb_zxdy;
	private MyViewPager vp;
	/**
	 * initview fixes the page order: index 0 is FishpodFragment, 1 is SelectionFragment and 2 is
	 * NewZoneFragment. The tab handlers rely on these indexes.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ProductViewpagerAdpter ViewpagermAdapter;
	private int screenWidth,screenHeight,screenW = 0;
	private int currImagex, endx;
	/**
	 * Kept in step with the pager by both onPageSelected and the tab click handlers.
	 */
	private int currfragment = 0;//当前选中的那个fragment
	/**
	 * Compared with the pixel offset in onPageScrolled to set isLeft.
	 */
	private int lastValue = -1;
	private boolean isLeft = true;//有右划向左滑动
	
	float offset;
	private ImageView img_bottom_line, img_bottom_line1, img_bottom_line2;
	private GuideView guideView,guideView2;
	private ImageView search;
	private TextView tv_fb;
	
	
	/**
	 * Read again on every onResume from the "is" preferences under key "isfer2", defaulting to 0
	 * when that key was never written.
	 */
	private int isFirst2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitys_mains);
		// Must run after setContentView, because init looks up views in that layout.
		init();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name, so the analytics
		// library can pair them into one visit.
		MobclickAgent.onPageStart("MainsActivity"); //统计页面，"MainsActivity"为页面名称
		MobclickAgent.onResume(this);
		SharedPreferences pref = getSharedPreferences("is", Context.MODE_PRIVATE);
		isFirst2 = pref.getInt("isfer2",0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainsActivity"); 
		MobclickAgent.onPause(this);
	}
	
	private void init(){
		rb_follow = (RadioButton) findViewById(R.id.rb_follow);
		rb_fishpod = (RadioButton) findViewById(R.id.rb_fishpod);
		rb_dynamic = (RadioButton) findViewById(R.id.rb_dynamic);
		vp = (MyViewPager) findViewById(R.id.vpPager);
		img_bottom_line = (ImageView) findViewById(R.id.img_bottom_line);
		img_bottom_line1 = (ImageView) findViewById(R.id.img_bottom_line1);
		img_bottom_line2 = (ImageView) findViewById(R.id.img_bottom_line2);
		search = (ImageView) findViewById(R.id.search);
		tv_fb = (TextView)findViewById(R.id.tv_fb);
		
		initview();
		// onPageSelected cannot style the first page, because initview attaches the listener only
		// after setCurrentItem(0), so the first page is styled here directly.
		ChangeRadioButtonTextSize(0);//默认选中第一个页面
		
		InintRadbuttion();
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent (MainsActivity.this,SearchActivity.class);
				startActivity(i);
			}
		});
		
		tv_fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent (MainsActivity.this,PublishingDynamicsActivity.class);
				startActivity(i);
			}
		});
		
	}
	
	private void setGuideView(){
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.guiledongtai);
		
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    iv.setLayoutParams(rparams);
	    
	    ImageView iv2 = new ImageView(this);
	    iv2.setBackgroundResource(R.drawable.guilefabu);
	    
	    new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    iv2.setLayoutParams(rparams);
	    
	    // Tapping the first guide hides it and shows guideView2, and tapping the second only hides
	    // it. A single show() call therefore walks the user through both in order.
	    guideView = GuideView.Builder
				.newInstance(this)
				.setTargetView(search)
				.setCustomGuideView(iv)
				.setBgColor(getResources().getColor(R.color.shadow))
				.setOnclickListener(new GuideView.OnClickCallback() {
					
					@Override
					public void onClickedGuideView() {
						guideView.hide();
						guideView2.show();
					}
				})
				.build();
	    
		guideView2 = GuideView.Builder
				.newInstance(this)
				.setTargetView(search)
				.setCustomGuideView(iv2)
				.setBgColor(getResources().getColor(R.color.shadow))
				.setOnclickListener(new GuideView.OnClickCallback() {
					
					@Override
					public void onClickedGuideView() {
						guideView2.hide();
					}
				})
				.build();
	    
		
		guideView.show();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key. The default finish() never runs, and
		// MyApplication.exit decides what back does on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			MyApplication.exit(MainsActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initview(){

		FishpodFragment fragment1 = new FishpodFragment();
		NewZoneFragment fragment2 = new NewZoneFragment();
		SelectionFragment selection= new SelectionFragment();
		fragments.add(fragment1);
		fragments.add(selection);
		fragments.add(fragment2);
		
		ViewpagermAdapter = new ProductViewpagerAdpter(getSupportFragmentManager());
		ViewpagermAdapter.setList(fragments);
		vp.setAdapter(ViewpagermAdapter);
		vp.setCurrentItem(0);
		// With three pages, a limit of 3 keeps all three fragments alive, so switching tabs does
		// not rebuild them.
		vp.setOffscreenPageLimit(3);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Swipes reach tab styling through this callback, which keeps currfragment and the
				// tab look in step with the page shown.
				currfragment = arg0; 
				ChangeRadioButtonTextSize(arg0);
				// Both branches end with search shown and tv_fb hidden, so the publish text stays
				// hidden on every page.
				if (arg0==1){
					search.setVisibility(View.VISIBLE);
					tv_fb .setVisibility(View.GONE);
				}else {
					tv_fb .setVisibility(View.GONE);
					search.setVisibility(View.VISIBLE);
				}
			}
			
			// isLeft is written only while a drag is under way; a zero offset leaves it unchanged.
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if(arg1 == 0){//未滑动
				
					
				}else{//滑动中
					if(lastValue >= arg2){//右滑动
						isLeft = false;
						
					}else if(lastValue < arg2){//左滑动
						isLeft = true;
						
					}
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	/**
	 * Written by ChangeRadioButtonTextSize (cases 0 and 2) and by the rb_dynamic and rb_follow
	 * taps; whichever runs last decides its value.
	 */
	private int x = 0;
	/**
	 * Sets more than text size. The active tab gets 16sp, color_black and bold, the other two get
	 * 12sp, color_sr and normal weight, and only the active tab's underline is visible. A position
	 * outside 0 to 2 changes nothing.
	 */
	private void ChangeRadioButtonTextSize(int position){
		switch (position) {
		// Page 0 belongs to rb_fishpod and img_bottom_line.
		case 0:
			rb_follow.setTextColor(getResources().getColor(R.color.color_sr));
			rb_fishpod.setTextSize(16);
			rb_follow.setTextSize(12);
			rb_dynamic.setTextSize(12);
			rb_fishpod.setTextColor(getResources().getColor(R.color.color_black));
			rb_dynamic.setTextColor(getResources().getColor(R.color.color_sr));
			img_bottom_line1.setVisibility(View.INVISIBLE);
			img_bottom_line2.setVisibility(View.INVISIBLE);
			img_bottom_line.setVisibility(View.VISIBLE);
			rb_fishpod.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rb_follow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_dynamic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			// Fires on every call, whether the page came from a swipe or a tab tap.
			MobclickAgent.onEvent(this, "homePage_pondTap");
			x = -125;
			break;
		// Page 1 belongs to rb_dynamic and img_bottom_line1; this case leaves x unchanged.
		case 1:
			rb_dynamic.setTextColor(getResources().getColor(R.color.color_black));
			rb_follow.setTextColor(getResources().getColor(R.color.color_sr));
			rb_fishpod.setTextColor(getResources().getColor(R.color.color_sr));
			rb_dynamic.setTextSize(16);
			rb_fishpod.setTextSize(12);
			rb_follow.setTextSize(12);
			rb_dynamic.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rb_follow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_fishpod.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			img_bottom_line.setVisibility(View.INVISIBLE);
			img_bottom_line1.setVisibility(View.VISIBLE);
			img_bottom_line2.setVisibility(View.INVISIBLE);
			MobclickAgent.onEvent(this, "homePage_dyamicTap");
			break;
		// Page 2 belongs to rb_follow and img_bottom_line2.
		case 2:
			x = 125;
			rb_fishpod.setTextColor(getResources().getColor(R.color.color_sr));
			rb_follow.setTextColor(getResources().getColor(R.color.color_black));
			rb_dynamic.setTextColor(getResources().getColor(R.color.color_sr));
			rb_follow.setTextSize(16);
			rb_fishpod.setTextSize(12);
			rb_dynamic.setTextSize(12);
			rb_dynamic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			rb_follow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rb_fishpod.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			img_bottom_line.setVisibility(View.INVISIBLE);
			img_bottom_line1.setVisibility(View.INVISIBLE);
			img_bottom_line2.setVisibility(View.VISIBLE);
			MobclickAgent.onEvent(this, "homePage_focusTap");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each tab maps to a fixed page: rb_fishpod to 0, rb_dynamic to 1 and rb_follow to 2, matching
	 * the order in fragments.
	 */
	private void InintRadbuttion() {
		
		rb_dynamic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currfragment=1;
				// When the page actually changes, setCurrentItem also raises onPageSelected, which
				// styles the tabs too. The direct call below also styles them when the tapped page
				// is already current.
				vp.setCurrentItem(1);
				ChangeRadioButtonTextSize(1);
				x = 125;
				img_bottom_line1.setVisibility(View.VISIBLE);
				img_bottom_line.setVisibility(View.INVISIBLE);
				
				int isFirst = isFirst2;
			}
		});
		rb_fishpod.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				currfragment=0;
				vp.setCurrentItem(0);
				ChangeRadioButtonTextSize(0);
				img_bottom_line1.setVisibility(View.INVISIBLE);
				img_bottom_line.setVisibility(View.VISIBLE);
				search.setVisibility(View.VISIBLE);
				tv_fb.setVisibility(View.GONE);
			}
		});
		rb_follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				x = -125;
				currfragment=2;
				vp.setCurrentItem(2);
				// Runs after the x = -125 above, and case 2 sets x to 125, so x ends at 125 after
				// this tap.
				ChangeRadioButtonTextSize(2);
				img_bottom_line.setVisibility(View.INVISIBLE);
				img_bottom_line2.setVisibility(View.VISIBLE);
				img_bottom_line1.setVisibility(View.INVISIBLE);
				search.setVisibility(View.VISIBLE);;
				tv_fb.setVisibility(View.GONE);
			}
		});
	}
	
}
