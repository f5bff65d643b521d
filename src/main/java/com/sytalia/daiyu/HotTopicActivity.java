/*
 * Shows a topic detail screen: a header image fetched from the server, above a two-page pager of
 * topic feeds inside a pull-to-refresh scroll view. initview reads the TopicID extra, starts
 * queryHot on a background thread and passes the same id to both fragments as their "DATA"
 * argument. queryHot reads the first line of the GetTopic response and posts it to mHandler. On
 * the main thread, case 21 parses that line, loads the image with Glide and makes the image open
 * PublishingDynamicsActivity with the topic title and id. Pull gestures go to whichever fragment
 * is current, and the two tabs keep currfragment and the tab styles in step with swipes.
 */
package com.sytalia.daiyu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sytalia.daiyu.adapter.ProductViewpagerAdpter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.fragment.HotFragment;
import com.sytalia.daiyu.fragment.HotFragment2;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.util.ChildViewPager;
import com.sytalia.daiyu.util.XCRoundRectImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * 话题详情页
 */
@SuppressLint("NewApi")
public class HotTopicActivity extends FragmentActivity {
    // 控件
    private PullToRefreshScrollView scrollBottomView;  //下拉刷新
    /**
     * img_bottom_line marks page 0 and img_bottom_line1 marks page 1. ChangeRadioButtonTextSize
     * shows exactly one of them.
     */
    private ImageView img_bottom_line,img_bottom_line1;
    /**
     * rb_dt selects page 0 (HotFragment) and rb_rm selects page 1 (HotFragment2).
     */
    private RadioButton rb_dt,rb_rm;  //radioButton按钮
    private ChildViewPager vp;
    private ProductViewpagerAdpter ViewpagermAdapter;

    // 变量
    private String TopicID, TopicTitle, TopicImg;  //话题id
    private ArrayList<Fragment> fragments = new ArrayList<>();  //fragment集合
    /**
     * Holds the selected page, 0 or 1. It is written by onPageSelected and by the tab clicks, and
     * read by the refresh listener.
     */
    private int currfragment = 0;  //当前fragment
    private XCRoundRectImageView  dy_iv;  //活动图片
    private Context context;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot);
        // Set before init, so that mHandler, which runs later on the main thread, has a context
        // for Glide and for the Intent.
        this.context=this;
        init();
    }

    /**定义变量，赋值控件*/
    private void init() {
        rb_dt = (RadioButton) findViewById(R.id.rb_dt);  //动态
        rb_rm = (RadioButton) findViewById(R.id.rb_rm);  //热门
        img_bottom_line = (ImageView) findViewById(R.id.img_bottom_line);
        img_bottom_line1 = (ImageView) findViewById(R.id.img_bottom_line1);
        dy_iv = (XCRoundRectImageView) findViewById(R.id.dy_iv);  //活动图片
        vp = (ChildViewPager) findViewById(R.id.vpPager);
        scrollBottomView = (PullToRefreshScrollView) findViewById(R.id.AbPullToRefreshView);  //下拉刷新
        initview();
        ChangeRadioButtonTextSize(0);
        InintRadbuttion();
    }

    private void initview() {
        if (getIntent().getStringExtra("TopicID") != null) {
            TopicID = getIntent().getStringExtra("TopicID");
            // The request runs asynchronously, so the fragments below are built without waiting
            // for the header data.
            queryHot();  //请求话题活动数据
        }
        HotFragment hot = new HotFragment();  //动态
        HotFragment2 news = new HotFragment2();
        // Each fragment gets its own Bundle, set before the adapter attaches it, so each reads the
        // topic id from its arguments.
        Bundle args = new Bundle();
        args.putString("DATA", TopicID);
        hot.setArguments(args);
        Bundle args2 = new Bundle();
        args2.putString("DATA", TopicID);
        news.setArguments(args2);
        fragments.add(hot);  //添加fragment
        fragments.add(news);
        ViewpagermAdapter = new ProductViewpagerAdpter(getSupportFragmentManager());
        ViewpagermAdapter.setList(fragments);
        vp.setAdapter(ViewpagermAdapter);  //初始化Adapter
        // With two pages, a limit of 2 keeps both fragments alive, so the refresh listener can
        // call either one at any time.
        vp.setOffscreenPageLimit(2);

        /**下拉刷新时请求的接口*/
        scrollBottomView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollBottomView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {// 下拉刷新
                        // Page 1 is tested first, so if the pager position and currfragment
                        // disagree, HotFragment2 wins. For example, with the pager on 0 and
                        // currfragment at 1, news.onRefresh runs.
                        if (vp.getCurrentItem() == 1 || currfragment == 1) {
                            news.onRefresh();   //加载
                        } else if (vp.getCurrentItem() == 0 || currfragment == 0) {
                            hot.onRefresh();
                        }
                        // Called as soon as the fragment call returns, which ends the pull
                        // indicator.
                        scrollBottomView.onRefreshComplete();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {// 上拉加载
                        if (vp.getCurrentItem() == 1 || currfragment == 1) {
                            news.onLoadMore(); //加载
                        } else if (vp.getCurrentItem() == 0 || currfragment == 0) {
                            hot.onLoadMore();
                        }
                        scrollBottomView.onRefreshComplete();
                    }
                });

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int arg0) {
                currfragment = arg0;  //当前位置
                ChangeRadioButtonTextSize(arg0);
            }

        });
    }

    /**切换Fragment时实现RadioButton变色和字体大小状态*/
    private void ChangeRadioButtonTextSize(int num) {
        // Only 0 and 1 match a case. The chosen tab gets 14sp and color_black, the other gets 12sp
        // and color_sr, and the indicators swap.
        switch (num) {
            case 0:
                rb_dt.setTextColor(getResources().getColor(R.color.color_black));
                rb_dt.setTextSize(14);
                rb_rm.setTextSize(12);
                rb_rm.setTextColor(getResources().getColor(R.color.color_sr));
                img_bottom_line1.setVisibility(View.INVISIBLE);
                img_bottom_line.setVisibility(View.VISIBLE);
                break;
            case 1:

                rb_dt.setTextColor(getResources().getColor(R.color.color_sr));
                rb_rm.setTextColor(getResources().getColor(R.color.color_black));
                rb_rm.setTextSize(14);
                rb_dt.setTextSize(12);
                img_bottom_line.setVisibility(View.INVISIBLE);
                img_bottom_line1.setVisibility(View.VISIBLE);
                break;

        }
    }

    private void InintRadbuttion() {
        /**点击热门*/
        rb_rm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The direct ChangeRadioButtonTextSize call covers a click on a tab whose page is
                // already current, because then onPageSelected does not fire.
                currfragment = 1;
                vp.setCurrentItem(1);
                ChangeRadioButtonTextSize(1);
                img_bottom_line.setVisibility(View.INVISIBLE);
                img_bottom_line1.setVisibility(View.VISIBLE);
            }
        });
        /**点击动态*/
        rb_dt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currfragment = 0;
                vp.setCurrentItem(0);
                ChangeRadioButtonTextSize(0);
                img_bottom_line1.setVisibility(View.INVISIBLE);
                img_bottom_line.setVisibility(View.VISIBLE);
            }
        });
    }



    /**
     * Created in a field initializer on the activity's thread, so handleMessage runs on the main
     * thread. Only what 21 has a case, so the what 10 message for an empty reply is dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {            // 接收查询话题活动成功
                case 21:
                    // obj carries the single response line that queryHot read.
                    String info0 = (String) msg.obj;
                    Log.i("afasafsdaf",info0);
                    // getMapForJson can yield null, and the code guards against that before
                    // reading "Data".
                    Map<?, ?> maps0 = HttpUtil.getMapForJson(info0);
                    Object obj0 = maps0 == null ? null : maps0.get("Data");//一个key-value映射
                    // The response's "Data" value is parsed a second time as JSON. A missing
                    // "Data" key leaves maps null for the check below.
                    Map<?, ?> maps = obj0 == null ? null : HttpUtil.getMapForJson(obj0.toString());
                    // A null map leaves the switch, so the header image stays empty and gets no
                    // click listener.
                    if (maps==null){break;}
                        // The image URL is MyApplication.imgActivity followed by the "Img" value
                        // from the nested map.
                        Glide.with(context)
                             .load(MyApplication.imgActivity + maps.get("Img").toString())
                             .into(dy_iv);
                        // TopicTitle is stored in a field and read when the image is clicked. ID
                        // is copied into a final local so the anonymous listener can capture it.
                        TopicTitle = maps.get("TopicTitle").toString();
                        final String ID = maps.get("ID").toString();
                        dy_iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PublishingDynamicsActivity.class);
                                intent.putExtra("TopicTitle", TopicTitle);
                                intent.putExtra("ID", ID);
                                startActivity(intent);
                            }
                        });

                    break;
            }
        }
    };

    /**查询话题活动*/
    private void queryHot() {
        // The timestamp is taken once, so the same value goes into the Timestamp parameter and
        // into the MD5 input for Nonstr.
        final long lTimeCuo = System.currentTimeMillis(); // 获取当前时间戳
        // The request runs on its own thread because Android rejects network calls on the main
        // thread. The result comes back through mHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Builds IP_SUGGEST + "GetTopic?topicID=<id>&Timestamp=<ms>&Nonstr=<md5>",
                    // where Nonstr is the MD5 of MyApplication.key concatenated with the same
                    // millisecond value.
                    StringBuilder url = new StringBuilder(MyApplication.IP_SUGGEST + "GetTopic")
                            .append("?" + "topicID=").append(TopicID)
                            .append("&Timestamp=").append(lTimeCuo)
                            .append("&Nonstr=")
                            .append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
                    URL mURL = new URL(url.toString());
                    HttpURLConnection conn = (HttpURLConnection) mURL
                            .openConnection();
                    BufferedReader bReader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line is read. If the stream has no line, readLine returns
                    // null, the equals call throws, and the catch only prints the trace, so the
                    // handler gets no message.
                    String mString = bReader.readLine();
                    Message mHandlerMessage = new Message();
                    // An empty line is posted as what 10 and any other line as what 21. Only the
                    // second case is processed by mHandler.
                    if (mString.equals("")) {
                        mHandlerMessage.obj = "shibailo";
                        mHandlerMessage.what = 10;
                        mHandler.sendMessage(mHandlerMessage);
                    } else {
                        mHandlerMessage.obj = mString;
                        mHandlerMessage.what = 21;
                        mHandler.sendMessage(mHandlerMessage);
                    }
                    bReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
