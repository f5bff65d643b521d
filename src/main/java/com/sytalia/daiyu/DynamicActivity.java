/*
 * Hosts three fragments in a ViewPager, with three radio buttons and an animated underline kept in
 * step with the selected page, plus a header for the user's profile and a hot-topic banner.
 * onCreate sets up the pager and tabs through init, then starts two background threads through
 * getUserInfo and queryHot. Each thread sends its result as a Message to mHhandler, which runs on
 * the main thread and fills the header on code 13 or the banner on code 21. Tab clicks and page
 * swipes both set currfragment, compute endx with imageLineslide, recolor the buttons and animate
 * the line with slideLine.
 */
package com.sytalia.daiyu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.adapter.ProductViewpagerAdpter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.fragment.ConcernedFragment;
import com.sytalia.daiyu.fragment.HotFragment;
import com.sytalia.daiyu.fragment.NewsFragment;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.tool.Typefaces;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class DynamicActivity extends FragmentActivity {
    private View parentView; // 最外层的view
    /**
     * Set to this activity in onCreate and used for intents, Glide loads and analytics calls.
     */
    public static Context context;
    private int screenW = 0;
    private ImageView line;
    /**
     * 当前页
     **/
    private int currfragment = 0;
    private RadioGroup act_redpacket_rgmenu;// 最外层的RadioGroup
    private RadioButton used, all, jh, act_myprize_btn_rm;
    private ViewPager vp;
    private ProductViewpagerAdpter ViewpagermAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private int screenWidth, screenHeight;
    /**
     * Left inset of the underline in pixels; initImageView sets it to 0, so tab positions are
     * plain thirds of the screen width.
     */
    float offset;
    /**
     * currImagex is where the last underline animation ended and endx is where the next one ends;
     * slideLine copies endx into currImagex each time it starts an animation.
     */
    private int currImagex;// 当前滑动条位置
    private int endx;     // 结束位置

    private String TopicTitle, name;
    private ImageView dy_iv;
    private String storesFragments;
    /**
     * Counts banner taps that opened PublishingDynamicsActivity; onResume sets it back to 0.
     */
    private int s = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_dynamic,
                null);
        setContentView(parentView);
        context = this;
        TextView tv_member_card = (TextView) findViewById(R.id.menu_title_text);
        RelativeLayout dy_llm = (RelativeLayout) findViewById(R.id.dy_llm);
        Typeface typeface = Typefaces.get(this, "textStyle.ttf");

        tv_member_card.setTypeface(typeface);
        tv_member_card.setText("动态");
        // Case 21 in mHhandler uses dy_iv, which init looks up, so init runs before queryHot is
        // started below.
        init();
        dy_llm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonDataActivity.class);
                startActivity(intent);
            }
        });
        // Both loaders return at once, and their results reach mHhandler in whatever order the
        // threads finish.
        getUserInfo(SP.getUserId());
        queryHot();
    }

    private void init() {
        dy_iv = (ImageView) findViewById(R.id.dy_iv);
        vp = (ViewPager) findViewById(R.id.card_viewpager);
        all = (RadioButton) findViewById(R.id.act_myprize_btn_all);
        jh = (RadioButton) findViewById(R.id.act_myprize_btn_jh);
        act_myprize_btn_rm = (RadioButton) findViewById(R.id.act_myprize_btn_rm);
        act_redpacket_rgmenu = (RadioGroup) findViewById(R.id.act_mycoupon_rgmenu);
        line = (ImageView) findViewById(R.id.img_bottom_line);
        // The lookups come first because initview needs vp and ChangeRadioButtonTextSize(0) needs
        // the three buttons; initImageView must set screenW before a tab click asks imageLineslide
        // for a position.
        initview();
        ChangeRadioButtonTextSize(0);
        initImageView();
        InintRadbuttion();
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

    }

    private void initview() {
        NewsFragment newsFragment = new NewsFragment();
        HotFragment hotFragment = new HotFragment();
        ConcernedFragment cnFragment = new ConcernedFragment();
        Bundle args = new Bundle();
        // TopicTitle has not been set yet, because queryHot fills it only after init returns, so
        // the Hot fragment's DATA argument holds null.
        args.putString("DATA",TopicTitle);
        hotFragment.setArguments(args);     //向fragment中传值
        fragments.add(newsFragment);
        fragments.add(hotFragment);
        fragments.add(cnFragment);
        ViewpagermAdapter = new ProductViewpagerAdpter(getSupportFragmentManager());
        ViewpagermAdapter.setList(fragments);
        vp.setAdapter(ViewpagermAdapter);
        // A limit of 3 exceeds the two neighbours any of the three pages can have, so all
        // fragments stay created while the user swipes.
        vp.setOffscreenPageLimit(3);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // 显示页面的时候要设置显示对应的RadioButton的样式
                currfragment = arg0;
                // A swipe runs the same three steps as a tab click: compute endx, recolor the
                // buttons, and animate from the previous end.
                imageLineslide(arg0);
                ChangeRadioButtonTextSize(arg0);// 改变按钮样式
                slideLine(currImagex, endx);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 改变按钮文字颜色
     *
     * @param position 选中的页
     */
    private void ChangeRadioButtonTextSize(int position) {

        // Only text colors change: the selected page's button gets color_red and the other two get
        // color_four. Page 0 maps to jh, 1 to act_myprize_btn_rm and 2 to all, the same mapping
        // the click listeners use.
        switch (position) {
            case 0:
                all.setTextColor(getResources().getColor(R.color.color_four));
                jh.setTextColor(getResources().getColor(R.color.color_red));
                act_myprize_btn_rm.setTextColor(getResources().getColor(R.color.color_four));
                break;
            case 1:
                act_myprize_btn_rm.setTextColor(getResources().getColor(R.color.color_red));
                all.setTextColor(getResources().getColor(R.color.color_four));
                jh.setTextColor(getResources().getColor(R.color.color_four));
                break;
            case 2:
                act_myprize_btn_rm.setTextColor(getResources().getColor(R.color.color_four));
                all.setTextColor(getResources().getColor(R.color.color_red));
                jh.setTextColor(getResources().getColor(R.color.color_four));
                break;
            default:
                break;
        }
    }

    /**
     * The buttons get click listeners rather than a RadioGroup change listener. Each sets
     * currfragment and the pager page, then updates the line and colors the way onPageSelected
     * does.
     */
    private void InintRadbuttion() {

        all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currfragment = 2;
                vp.setCurrentItem(2);
                imageLineslide(2);
                ChangeRadioButtonTextSize(2);
                slideLine(currImagex, endx);
            }
        });
        jh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                currfragment = 0;
                vp.setCurrentItem(0);
                imageLineslide(0);
                ChangeRadioButtonTextSize(0);
                slideLine(currImagex, endx);
            }
        });
        act_myprize_btn_rm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currfragment = 1;
                vp.setCurrentItem(1);
                imageLineslide(1);
                ChangeRadioButtonTextSize(1);
                slideLine(currImagex, endx);

            }
        });

    }

    /**
     * Reads the screen width in pixels into screenW, which imageLineslide divides into thirds, and
     * places the line at its starting x of 0.
     */
    public void initImageView() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenW = metrics.widthPixels;// 获取屏幕分辨率宽度
        offset = 0f;
        currImagex = (int) offset;
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        line.setImageMatrix(matrix);

    }

    public void slideLine(int currImagex, int endx) {
        // From and to are x offsets from the line's laid-out position, so starting at the previous
        // end makes each slide continue from where the last one stopped; fillAfter keeps the line
        // drawn at the end.
        Animation anim = new TranslateAnimation(currImagex, endx, 0, 0);// 平移动画
        this.currImagex = endx;
        anim.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回滚
        anim.setDuration(300); // 动画持续时间
        line.startAnimation(anim);
    }

    /*
     * 改变下划线位置
     */
    public void imageLineslide(int i) {

        // On a 1080 px screen with offset 0, the ends are 0, 360 and 720. Case 2 divides before it
        // multiplies, so a 1000 px screen gives 333 * 2 = 666. Any other index leaves endx
        // unchanged.
        switch (i) {
            case 0:
                endx = (int) (offset);
                break;
            case 1:
                endx = (int) (screenW / 3 + offset);
                break;
            case 2:
                endx = (int) offset + screenW / 3 * 2;
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // s is cleared on every return to this screen; the check only skips the write when s is
        // already 0.
        if (s != 0){
            s = 0;
        }

    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    /**
     * JsonUtil.getUserListInfo runs on a new thread, and the list it returns is handed to
     * mHhandler as obj with code 13.
     */
    private void getUserInfo(final String strUserId){

        new Thread()
        {
            @Override
            public void run()
            {
                List<Map<String, Object>> userInfoList = JsonUtil.getUserListInfo(strUserId);
                Message m = new Message();
                m.obj = userInfoList;
                m.what = 13;
                mHhandler.sendMessage(m);
            }
        }.start();

    }

    private void queryHot(){
        // The timestamp is read once, so the Timestamp parameter and the MD5 input of key plus
        // timestamp use the same milliseconds value.
        final long lTimeCuo = System.currentTimeMillis();

        new Thread(){
            @Override
            public void run() {
                try{
                    StringBuilder str = new StringBuilder(MyApplication.IP_SUGGEST+"GetTopic")
                            .append("?Timestamp=").append(lTimeCuo)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo));

                    URL url = new URL(str.toString());
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "utf-8"));
                    // Only the first line of the response is read. A response with no line gives
                    // null, which throws at equals and ends in the catch, so no message is sent.
                    String strResult = in.readLine();
                    Message m = new Message();
                    // An empty first line sends code 10, which mHhandler has no case for, so
                    // nothing is shown; any other text is sent as code 21 for parsing.
                    if (strResult.equals(""))
                    {
                        m.obj = "shibailo";
                        m.what = 10;
                        mHhandler.sendMessage(m);
                    }
                    else
                    {
                        m.obj = strResult;
                        m.what = 21;
                        mHhandler.sendMessage(m);
                    }
                    in.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 接收处理消息的handler
     **/
    private Handler mHhandler = new Handler() {
        // The Handler is created during field initialisation on the main thread, so handleMessage
        // runs there and may update views; codes other than 13 and 21 are ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 13:
                    List<Map<String, Object>> findlist = (List<Map<String, Object>>) msg.obj;
                    Log.i("casdsd", findlist.toString());
                    // Only the first map is used. Sex "0" sets the nan image, "1" the nu image,
                    // and any other value keeps the current background. With focus 5 and fans 12,
                    // the text reads 关注 5 | 粉丝   12.
                    if (!findlist.isEmpty() && findlist.size() > 0) {
                        String name = findlist.get(0).get("UserName").toString();
                        String FansCount = findlist.get(0).get("FansCount").toString();
                        String focus = findlist.get(0).get("FollowCount").toString();
                        String sex = findlist.get(0).get("Sex").toString();
                        TextView username = (TextView) findViewById(R.id.dy_username);
                        TextView tv_fans = (TextView) findViewById(R.id.dy_fans);
                        ImageView im_sex = (ImageView) findViewById(R.id.dy_sex);
                        username.setText(name);
                        tv_fans.setText("关注 " + focus + " | 粉丝   " + FansCount);
                        if (sex.equals("0")) {
                            im_sex.setBackgroundResource(R.drawable.nan);
                        } else if (sex.equals("1")) {
                            im_sex.setBackgroundResource(R.drawable.nu);
                        }

                    }
                    break;
                case 21:
                    String hot_list = (String) msg.obj;
                    // The response is JSON whose Data value is parsed again as JSON, so the banner
                    // fields sit one level down.
                    Map<String, Object> map = HttpUtil.getMapForJson(hot_list);
                    if (map == null || map.get("Data") == null) {
                        break;
                    }
                    String Data = map.get("Data").toString();
                    Map<String, Object> map2 = HttpUtil.getMapForJson(Data);
                    // This check covers a missing inner object; a missing outer map or "Data" key
                    // is handled above.
                    if (map2 == null)

                    {
                        break;
                    }

                    String img = map2.get("Img").toString();
                    // TopicTitle is stored in the field, so the banner click reads the latest
                    // value, while ID is captured separately for each message.
                    TopicTitle = map2.get("TopicTitle").toString();
                    final String ID = map2.get("ID").toString();
                    Glide.with(context).load(MyApplication.imgActivity + img).into(dy_iv);
                    dy_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PublishingDynamicsActivity.class);
                            intent.putExtra("TopicTitle", TopicTitle);
                            intent.putExtra("ID",ID);
                            startActivity(intent);
                            // s counts these launches until the next onResume.
                            s++;
                        }
                    });

                    break;
            }

        }

    };

}
