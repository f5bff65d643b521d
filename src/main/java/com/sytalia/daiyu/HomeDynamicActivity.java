/*
 * Runs the home feed screen: a four-page swipeable pager with a row of four radio-button tabs
 * above it, each tab paired with an indicator image. onCreate inflates the layout and calls init,
 * which looks up the views, builds the pager, styles the tabs for page 1 and wires the tab clicks.
 * Tab state is driven from two sides: a swipe fires onPageSelected, and a tab click calls
 * setCurrentItem itself. Both paths end in ChangeRadioButtonTextSize, which restyles all four tabs
 * and records an analytics event. currfragment mirrors the selected page, the publish view opens
 * PublishingDynamicsActivity, and the back key leaves through MyApplication.exit.
 */
package com.sytalia.daiyu;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytalia.daiyu.adapter.ProductViewpagerAdpter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.fragment.ConcernedFragment;
import com.sytalia.daiyu.fragment.NewestFragment;
import com.sytalia.daiyu.fragment.NewsFragment;
import com.sytalia.daiyu.fragment.NewsVoiceFragment;
import com.sytalia.daiyu.ui.GuideView;
import com.sytalia.daiyu.viewpager.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 首页-动态类
 */
public class HomeDynamicActivity extends FragmentActivity {

    /**
     * Tabs map to pager positions through the click handlers: rb_follow is page 0, rb_dynamic page
     * 1, rb_voice page 2 and rb_follow2 page 3.
     */
    private RadioButton rb_follow,rb_dynamic,rb_follow2,rb_voice;
    private MyViewPager vp;  //动态
    private TextView tv_fb;  //发布
    /**
     * img_bottom_line through img_bottom_line4 mark pages 0 to 3, and after each
     * ChangeRadioButtonTextSize call exactly one of them is VISIBLE. Every tab click hides search.
     */
    private ImageView img_bottom_line,img_bottom_line2,img_bottom_line3,img_bottom_line4,search;  //导航键小白点
    /**
     * The order of this list defines the pager positions. It is filled once in initview and handed
     * to the adapter.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();  //fragment集合
    private int currImagex;  //当前小白点位置
    private int endx;  //目标移动位置
    private int screenWidth;  //屏幕宽度
    private int screenHeight;  //屏幕高度
    private int screenW = 0;
    /**
     * Holds the selected page index, 0 to 3. It is written both by onPageSelected and by each tab
     * click.
     */
    private int currfragment = 0;  //当前fragment
    private int lastValue = -1;  //左右滑动辅助值
    /**
     * Set by onPageScrolled, by comparing lastValue with the pixel offset of the scroll.
     */
    private boolean isLeft =true;  //是否向左滑
    float  offset;
    private int x = 0;  //动画移动的位移
    private GuideView guideView,guideView2;
    private int isFirst2;

    // Adapter
    private ProductViewpagerAdpter ViewpagermAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init runs, because init resolves every view with
        // findViewById.
        setContentView(R.layout.activity_homedynamic);


        init();
    }

    /**定义变量，赋值控件*/
    private void init() {
        rb_follow = (RadioButton) findViewById(R.id.rb_follow);
        rb_dynamic = (RadioButton) findViewById(R.id.rb_dynamic);
        rb_follow2 = (RadioButton) findViewById(R.id.rb_follow2);
        rb_voice = (RadioButton) findViewById(R.id.rb_voice);
        vp = (MyViewPager) findViewById(R.id.vpPager);
        img_bottom_line = (ImageView) findViewById(R.id.img_bottom_line);
        img_bottom_line2 = (ImageView) findViewById(R.id.img_bottom_line2);
        img_bottom_line3 = (ImageView) findViewById(R.id.img_bottom_line3);
        img_bottom_line4 = (ImageView) findViewById(R.id.img_bottom_line4);
        search=findViewById(R.id.search);//获取搜索的id
        tv_fb = findViewById(R.id.tv_fb);


        initview();
        // The pager listener is attached only after setCurrentItem(1), so that first selection
        // fires no onPageSelected. This explicit call is what styles tab 1 for the opening page.
        ChangeRadioButtonTextSize(1);
        // Click listeners are wired last, after every tab and indicator field has been resolved,
        // because the handlers use all of them.
        InintRadbuttion();


        // The publish view starts PublishingDynamicsActivity with no extras, unlike the topic
        // header in HotTopicActivity, which passes TopicTitle and ID.
        tv_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(HomeDynamicActivity.this,PublishingDynamicsActivity.class);
                startActivity(intent);
            }
        });



    }


    /**返回键处理*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and
        // MyApplication.exit(this) decides how the app leaves. Every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.exit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**初始化Viewpager*/
    private void initview() {
        // The list order, not the variable names, fixes the positions: ConcernedFragment is 0,
        // NewsFragment 1, NewsVoiceFragment 2 and NewestFragment 3.
        NewsFragment fragment = new NewsFragment();
        NewestFragment news = new NewestFragment();
        NewsVoiceFragment news2 = new NewsVoiceFragment();
        ConcernedFragment concernedFragment=new ConcernedFragment();
        fragments.add(concernedFragment);
        fragments.add(fragment);
        fragments.add(news2);//添加fragment
        fragments.add(news);
        // The list is set on the adapter before setAdapter, so the pager sees all four pages on
        // its first layout.
        ViewpagermAdapter = new ProductViewpagerAdpter(getSupportFragmentManager());
        ViewpagermAdapter.setList(fragments);
        vp.setAdapter(ViewpagermAdapter);
        // The screen opens on page 1, the NewsFragment, which matches the
        // ChangeRadioButtonTextSize(1) call in init.
        vp.setCurrentItem(1);
        // A limit of 4 on each side covers all four pages from any position. No fragment's view is
        // torn down while swiping between tabs.
        vp.setOffscreenPageLimit(4);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg1 is the fractional page offset and arg2 the pixel offset. Direction is only
                // judged mid-scroll. For example, with lastValue -1 and arg2 30, isLeft becomes
                // true; with arg2 0 and arg1 0, the check is skipped.
                if (arg1 != 0) {
                    if (lastValue < arg2) {
                        isLeft = true;
                    }else if (lastValue >= arg2) {
                        isLeft = false;
                    }
                }}

            @Override
            public void onPageSelected(int arg0) {
                // This also fires when a tab click moves the pager with setCurrentItem, so the tab
                // styles follow both swipes and clicks.
                currfragment = arg0;//当前位置
                ChangeRadioButtonTextSize(arg0);
            }

        });
    }

    /**切换Fragment时实现RadioButton变色和字体大小状态*/
    private void ChangeRadioButtonTextSize(int postion) {
        // Only positions 0 to 3 match a case, and any other value changes nothing. Each case makes
        // the chosen tab 16sp, bold and color_black, sets the other three to 12sp, normal and
        // color_sr, shows one indicator and logs one Umeng event.
        switch(postion) {
            case 0:
                rb_follow.setTextSize(16);
                rb_dynamic.setTextSize(12);
                rb_follow2.setTextSize(12);
                rb_voice.setTextSize(12);
                rb_follow.setTextColor(getResources().getColor(R.color.color_black));
                rb_dynamic.setTextColor(getResources().getColor(R.color.color_sr));
                rb_follow2.setTextColor(getResources().getColor(R.color.color_sr));
                rb_voice.setTextColor(getResources().getColor(R.color.color_sr));
                img_bottom_line.setVisibility(View.VISIBLE);
                img_bottom_line2.setVisibility(View.INVISIBLE);
                img_bottom_line3.setVisibility(View.INVISIBLE);
                img_bottom_line4.setVisibility(View.INVISIBLE);
                rb_follow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rb_dynamic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rb_follow2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rb_voice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));


                // MobclickAgent.onEvent records a custom analytics event under this id for the
                // current context. Case 0 uses a different id from cases 1, 2 and 3.
                MobclickAgent.onEvent(this, "homePage_pondTap");
                x = -125;
                break;
            case 1:
                rb_follow.setTextColor(getResources().getColor(R.color.color_sr));
                rb_dynamic.setTextColor(getResources().getColor(R.color.color_black));
                rb_follow2.setTextColor(getResources().getColor(R.color.color_sr));
                rb_voice.setTextColor(getResources().getColor(R.color.color_sr));
                rb_follow.setTextSize(12);
                rb_dynamic.setTextSize(16);
                rb_follow2.setTextSize(12);
                rb_voice.setTextSize(12);

                rb_dynamic.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rb_follow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rb_follow2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rb_voice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                img_bottom_line.setVisibility(View.INVISIBLE);
                img_bottom_line2.setVisibility(View.VISIBLE);
                img_bottom_line3.setVisibility(View.INVISIBLE);
                img_bottom_line4.setVisibility(View.INVISIBLE);
			/* 首页-动态 */
                MobclickAgent.onEvent(this, "homePage_focusTap");
                break;
            case 2:
                x = 125;
                rb_follow.setTextColor(getResources().getColor(R.color.color_sr));
                rb_voice.setTextColor(getResources().getColor(R.color.color_black));
                rb_follow2.setTextColor(getResources().getColor(R.color.color_sr));
                rb_dynamic.setTextColor(getResources().getColor(R.color.color_sr));
                rb_follow.setTextSize(12);
                rb_voice.setTextSize(16);
                rb_follow2.setTextSize(12);
                rb_dynamic.setTextSize(12);

                rb_voice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rb_follow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rb_follow2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rb_dynamic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));


                img_bottom_line.setVisibility(View.INVISIBLE);
                img_bottom_line2.setVisibility(View.INVISIBLE);
                img_bottom_line3.setVisibility(View.VISIBLE);
                img_bottom_line4.setVisibility(View.INVISIBLE);
			/* 首页-播音 */
                MobclickAgent.onEvent(this, "homePage_focusTap");
                break;
            case 3:
                rb_follow.setTextColor(getResources().getColor(R.color.color_sr));
                rb_voice.setTextColor(getResources().getColor(R.color.color_sr));
                rb_follow2.setTextColor(getResources().getColor(R.color.color_black));
                rb_dynamic.setTextColor(getResources().getColor(R.color.color_sr));
                rb_follow.setTextSize(12);
                rb_voice.setTextSize(12);
                rb_follow2.setTextSize(16);
                rb_dynamic.setTextSize(12);


                rb_follow2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rb_follow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rb_voice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rb_dynamic.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));


                img_bottom_line.setVisibility(View.INVISIBLE);
                img_bottom_line2.setVisibility(View.INVISIBLE);
                img_bottom_line4.setVisibility(View.VISIBLE);
                img_bottom_line3.setVisibility(View.INVISIBLE);
			/* 首页-最新 */
                MobclickAgent.onEvent(this, "homePage_focusTap");
                break;
        }
    }

    /**实现RadioButton按钮单击事件*/
    private void InintRadbuttion() {
        /**点击动态*/
        rb_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem triggers onPageSelected only when the page actually changes. The
                // direct ChangeRadioButtonTextSize call restyles the tab even when page 1 is
                // already showing.
                currfragment = 1; //当前为动态（发现）
                vp.setCurrentItem(1);
                ChangeRadioButtonTextSize(1);
                x = 125;
                img_bottom_line.setVisibility(View.INVISIBLE);
                img_bottom_line2.setVisibility(View.VISIBLE);
                img_bottom_line3.setVisibility(View.INVISIBLE);
                img_bottom_line4.setVisibility(View.INVISIBLE);
                // Every tab click ends with the publish view shown and search hidden, whichever
                // page is selected.
                tv_fb.setVisibility(View.VISIBLE);
                search.setVisibility(View.GONE);
            }
        });
        /**点击周边*/
        rb_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rb_follow selects page 0, the ConcernedFragment.
                x = -125;
                currfragment = 0;
                vp.setCurrentItem(0);
                ChangeRadioButtonTextSize(0);
                img_bottom_line.setVisibility(View.VISIBLE);
                img_bottom_line2.setVisibility(View.INVISIBLE);
                img_bottom_line3.setVisibility(View.INVISIBLE);
                img_bottom_line4.setVisibility(View.INVISIBLE);
                search.setVisibility(View.GONE);
                tv_fb.setVisibility(View.VISIBLE);
            }
        });
        /**点击有声*/
        rb_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                x = -125;
                // rb_voice selects page 2, the NewsVoiceFragment.
                currfragment = 2;
                vp.setCurrentItem(2);
                ChangeRadioButtonTextSize(2);
                img_bottom_line3.setVisibility(View.VISIBLE);
                img_bottom_line2.setVisibility(View.INVISIBLE);
                img_bottom_line.setVisibility(View.INVISIBLE);
                img_bottom_line4.setVisibility(View.INVISIBLE);
                search.setVisibility(View.GONE);
                tv_fb.setVisibility(View.VISIBLE);
            }
        });
        /**点击最新*/
        rb_follow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                x = -125;
                // rb_follow2 selects page 3, the NewestFragment, which pairs with
                // img_bottom_line4.
                currfragment = 3;
                vp.setCurrentItem(3);
                ChangeRadioButtonTextSize(3);
                img_bottom_line4.setVisibility(View.VISIBLE);
                img_bottom_line2.setVisibility(View.INVISIBLE);
                img_bottom_line.setVisibility(View.INVISIBLE);
                img_bottom_line3.setVisibility(View.INVISIBLE);
                search.setVisibility(View.GONE);
                tv_fb.setVisibility(View.VISIBLE);

            }
        });
    }

}
