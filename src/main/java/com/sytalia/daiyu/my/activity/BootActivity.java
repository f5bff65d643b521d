/*
 * Runs a five-step onboarding flow in which each step is a fragment inside a swipe pager, with a
 * row of five indicator images tracking the current step. onCreate binds the views, then initview
 * builds the pages and a page-change listener that calls ChangeRadioButtonTextSize to redraw the
 * indicators. The public gotosucceedFragment methods let other code move the pager to a given
 * step, and the skip image closes the activity.
 */
package com.sytalia.daiyu.my.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.ProductViewpagerAdpter;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.fragment.BirthdayFragment;
import com.sytalia.daiyu.fragment.LocationFragment2;
import com.sytalia.daiyu.fragment.LoveGameFragment;
import com.sytalia.daiyu.fragment.NameFragment;
import com.sytalia.daiyu.fragment.SexFragment;
import com.sytalia.daiyu.ui.CustomScrollViewPagers;

import java.util.ArrayList;

/**
 * description  引导页，分步填写资料
 *
 */
@SuppressLint("NewApi")
public class BootActivity extends FragmentActivity
{
	private Context context;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private CustomScrollViewPagers vp;
	private ProductViewpagerAdpter ViewpagermAdapter;
	private ImageView boot_iv1,boot_iv2,boot_iv3,boot_iv4,boot_iv5,boot_tg;
	
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_boot);
		context=this;
		// Stores "0" through SP every time this screen is created, before any step is shown.
		SP.saveUserNames("0");
		vp=(CustomScrollViewPagers) findViewById(R.id.card_viewpager);
		boot_iv1 = (ImageView) findViewById(R.id.boot_iv1);
		boot_iv2 = (ImageView) findViewById(R.id.boot_iv2);
		boot_iv3 = (ImageView) findViewById(R.id.boot_iv3);
		boot_iv4 = (ImageView) findViewById(R.id.boot_iv4);
		boot_iv5 = (ImageView) findViewById(R.id.boot_iv5);
		boot_tg = (ImageView) findViewById(R.id.boot_tg);
		// Tapping this image ends the activity straight away, whatever step is showing.
		boot_tg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initview();
	}
	
	
	private void initview() {
		NameFragment f1=new NameFragment();
		SexFragment f2=new SexFragment();
		LocationFragment2 f3=new LocationFragment2();
		BirthdayFragment f4=new BirthdayFragment();
		LoveGameFragment f5=new LoveGameFragment();
		// The order of these adds is the page order: index 0 is NameFragment through index 4 is
		// LoveGameFragment, matching the indices used by the switch and the goto methods below.
		fragments.add(f1);
		fragments.add(f2);
		fragments.add(f3);
		fragments.add(f4);
		fragments.add(f5);
		ViewpagermAdapter = new ProductViewpagerAdpter(getSupportFragmentManager());
		ViewpagermAdapter.setList(fragments);
		vp.setAdapter(ViewpagermAdapter);
		// A limit of 5 covers the four neighbours any of the five pages can have, so the pager
		// keeps every page's fragment alive instead of destroying the off-screen ones.
		vp.setOffscreenPageLimit(5);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int arg0)
			{
					ChangeRadioButtonTextSize(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}
		});
	
	}
	
	/**
	 * Gives the indicator at the selected position the tmd1 background and all the others tmd2;
	 * for example pos 2 highlights boot_iv3 only. A position outside 0 to 5 matches no case and
	 * changes nothing.
	 */
	private void ChangeRadioButtonTextSize(int pos)
	{
		switch (pos)
		{
			case 0:
			boot_iv1.setBackgroundResource(R.drawable.tmd1);
			boot_iv2.setBackgroundResource(R.drawable.tmd2);
			boot_iv3.setBackgroundResource(R.drawable.tmd2);
			boot_iv4.setBackgroundResource(R.drawable.tmd2);
			boot_iv5.setBackgroundResource(R.drawable.tmd2);
				break;
			case 1:
				boot_iv1.setBackgroundResource(R.drawable.tmd2);
				boot_iv2.setBackgroundResource(R.drawable.tmd1);
				boot_iv3.setBackgroundResource(R.drawable.tmd2);
				boot_iv4.setBackgroundResource(R.drawable.tmd2);
				boot_iv5.setBackgroundResource(R.drawable.tmd2);
				break;
			case 2:

				boot_iv1.setBackgroundResource(R.drawable.tmd2);
				boot_iv2.setBackgroundResource(R.drawable.tmd2);
				boot_iv3.setBackgroundResource(R.drawable.tmd1);
				boot_iv4.setBackgroundResource(R.drawable.tmd2);
				boot_iv5.setBackgroundResource(R.drawable.tmd2);
				break;
			case 3:

				boot_iv1.setBackgroundResource(R.drawable.tmd2);
				boot_iv2.setBackgroundResource(R.drawable.tmd2);
				boot_iv3.setBackgroundResource(R.drawable.tmd2);
				boot_iv4.setBackgroundResource(R.drawable.tmd1);
				boot_iv5.setBackgroundResource(R.drawable.tmd2);
				break;
			case 4:

				boot_iv1.setBackgroundResource(R.drawable.tmd2);
				boot_iv2.setBackgroundResource(R.drawable.tmd2);
				boot_iv3.setBackgroundResource(R.drawable.tmd2);
				boot_iv4.setBackgroundResource(R.drawable.tmd2);
				boot_iv5.setBackgroundResource(R.drawable.tmd2);
				break;
			case 5:
				boot_iv1.setBackgroundResource(R.drawable.tmd2);
				boot_iv2.setBackgroundResource(R.drawable.tmd2);
				boot_iv3.setBackgroundResource(R.drawable.tmd2);
				boot_iv4.setBackgroundResource(R.drawable.tmd2);
				boot_iv5.setBackgroundResource(R.drawable.tmd2);

				break;
		}
	}

	/**
	 * Each goto method selects one pager index, from 0 here to 4 in gotosucceedFragment5; when the
	 * page actually changes, onPageSelected fires, so the indicators update as well.
	 */
	public void gotosucceedFragment(){
		vp.setCurrentItem(0);
	}
	public void gotosucceedFragment2(){
		vp.setCurrentItem(1);
	}
	public void gotosucceedFragment3(){
		vp.setCurrentItem(2);
	}
	public void gotosucceedFragment4(){
		vp.setCurrentItem(3);
	}
	public void gotosucceedFragment5(){
		vp.setCurrentItem(4);
	}
}
