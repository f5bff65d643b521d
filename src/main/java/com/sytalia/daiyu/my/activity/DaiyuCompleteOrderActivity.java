/*
 * Shows the details of a completed order. On creation it posts a load message to its own
 * main-thread handler, which shows a progress dialog, starts a background HTTP request for the
 * order and begins a repeating shake of the share button. Worker threads never touch views: each
 * one sends a Message whose what code (10 failure, 11 details, 13 publisher profile, 14
 * evaluation) the handler dispatches. Handling the details fills the order views, stores
 * publisherID, Type and GameID in fields and starts the profile and evaluation requests, whose
 * replies then fill the header and the rating area. The record list from the same reply becomes
 * rows in getData, shown through one of two adapters chosen by Type.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.DaiyOrderGameNumberAdapter;
import com.sytalia.daiyu.adapter.DaiyOrderGameNumberAdapter2;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.StarViewDefault;
import com.sytalia.daiyu.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener itself, so the back, share, head image and chat views all reach
 * onClick and are told apart by view id.
 */
public class DaiyuCompleteOrderActivity extends Activity implements View.OnClickListener {
    private TextView tv_ordernum;
    private TextView tv_ordertype;
    private TextView orderbz;
    private TextView paytime;
    private TextView createtime;
    private TextView completetime;
    private Context context;
    private String orderId;
    private TextView my_title_right;
    private ImageView iv_daiy_complete_;
    private ImageView image_left;
    private TextView tv_order_publisher_name;
    private Button btn_daiyu_order_chat;
    private TextView tv_daiyu_order_state;
    private TextView tv_order_task_name;
    private TextView tv_order_moneypay;
    private TextView tv_order_all_price;
    private TextView tv_order_jushu;
    private TextView area;

    /**
     * What codes for the handler. The other codes it handles (10, 11, 13, 14) are written as
     * literals where the messages are sent.
     */
    private final int LOAD_SUCCESS = 0;
    private final int DOUYIDOU = 1;
    private TextView tv_daiyu_order_game;
    /**
     * Both values come from the loaded order and are read later by getDatePrr and getData, so
     * those two may only run after the order loop in case 11 has set them.
     */
    private String GameID;
    private TextView tv_time;
    private String Type;
    private TextView tv_order_yjdd_fen;
    /**
     * Starts empty and is set from the order's PublisherID while code 11 is handled; until then
     * onClick refuses both profile and chat.
     */
    private String publisherID = "";
    private ImageView rl_iv;
    private TextView recomm_sex;
    private ImageView iv_fz;
    /**
     * 综合评分
     */
    private TextView tv_zhong_xing_;
    /**
     * 接单技术
     */
    private TextView tv_zhong_xing_js;
    /**
     * 接单态度
     */
    private TextView tv_zhong_xing_td;
    /**
     * 接单态度评论
     */
    private TextView tv_zhong_xing_congtext;
    private StarViewDefault drive_zhong_xing_ratingBar;
    private RatingBar rbDriverScoreBar;
    private RelativeLayout rl_sex;
    private LinearLayout ll_complet_four;
    /**
     * Loaded once in init and reused for the first shake and for every shake from the DOUYIDOU
     * loop.
     */
    private Animation shake;
    /**
     * Collects order image paths that contain a slash. getData appends to it and never clears it,
     * and its size is passed to the second adapter.
     */
    private List<String> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.daiyu_complet_order_activity);
        context = this;
        init();
        // Loading starts through the handler instead of a direct call, so it runs on the main
        // thread after onCreate returns and the views bound in init already exist.
        handler.sendEmptyMessage(LOAD_SUCCESS);
    }

    /**
     * Posts on the activity's handler a task that after 5000 ms sends a DOUYIDOU message, which
     * shakes the share button and schedules the next shake.
     */
    private void douYiDou() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = "抖一抖";
                message.what = DOUYIDOU;
                DaiyuCompleteOrderActivity.this.handler.sendMessage(message);
            }
        }, 5000);
    }

    private void init() {
        // If the starting Intent lacks this extra, orderId is null and StringBuilder appends the
        // text null to the request URL.
        orderId = getIntent().getStringExtra("orderId");
        TextView my_title_text = (TextView) findViewById(R.id.my_title_text);
        ImageView iv_ordering_titlebar = (ImageView) findViewById(R.id.iv_ordering_titlebar);
        iv_ordering_titlebar.setBackgroundResource(R.drawable.qd_four);
        tv_order_jushu = (TextView) findViewById(R.id.tv_order_jushunum_dy);
        area = (TextView) findViewById(R.id.Area);
        tv_daiyu_order_game = (TextView) findViewById(R.id.tv_daiyu_order_gamename);

        my_title_text.setText("订单详情");
        my_title_right = (TextView) findViewById(R.id.my_title_right);
        my_title_right.setOnClickListener(this);
        my_title_right.setVisibility(View.VISIBLE);
        my_title_right.setText("分享");
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // The first shake runs at once; later shakes come from the DOUYIDOU loop every 5 seconds.
        my_title_right.startAnimation(shake);


        iv_daiy_complete_ = (ImageView) findViewById(R.id.iv_order_headImg);
        iv_daiy_complete_.setOnClickListener(this);
        image_left = (ImageView) findViewById(R.id.image_left);
        iv_fz = (ImageView) findViewById(R.id.iv_fz);


        image_left.setOnClickListener(this);

        btn_daiyu_order_chat = (Button) findViewById(R.id.tv_daiyu_order_chat);
        btn_daiyu_order_chat.setOnClickListener(this);

        tv_order_publisher_name = (TextView) findViewById(R.id.tv_order_message_nc);

        tv_order_task_name = (TextView) findViewById(R.id.tv_daiyu_order_game_dwjf);

        tv_order_yjdd_fen = (TextView) findViewById(R.id.tv_down_order_count);

        tv_order_moneypay = (TextView) findViewById(R.id.tv_order_moneypay);
        tv_order_all_price = (TextView) findViewById(R.id.tv_order_moneys);

        ll_complet_four = (LinearLayout) findViewById(R.id.ll_complet_four);

        tv_ordernum = (TextView) findViewById(R.id.ordernum);
        tv_ordertype = (TextView) findViewById(R.id.ordertype);
        orderbz = (TextView) findViewById(R.id.order_bz);
        createtime = (TextView) findViewById(R.id.createtime);
        paytime = (TextView) findViewById(R.id.paytime);
        completetime = (TextView) findViewById(R.id.comtime);
        tv_time = (TextView) findViewById(R.id.tv_time_dy);

        rl_iv = (ImageView) findViewById(R.id.rl_iv);

        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);

        recomm_sex = (TextView) findViewById(R.id.recomm_sex);

        tv_zhong_xing_ = (TextView) findViewById(R.id.tv_zhong_xing_);
        tv_zhong_xing_js = (TextView) findViewById(R.id.tv_zhong_xing_js);
        tv_zhong_xing_td = (TextView) findViewById(R.id.tv_zhong_xing_td);
        tv_zhong_xing_congtext = (TextView) findViewById(R.id.tv_zhong_xing_congtext);
        drive_zhong_xing_ratingBar = (StarViewDefault) findViewById(R.id.drive_zhong_xing_ratingBar);

        rbDriverScoreBar = (RatingBar) findViewById(R.id.rbDriverScoreBar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_left:
                finish();
                break;
            case R.id.my_title_right:
                String share_url = "https://www.app-share.example/";//分享URL
                Tools.shareText(context, 0, share_url);
                break;
            // The head image was bound from R.id.iv_order_headImg, so this case matches that id.
            case R.id.iv_order_headImg:
                // publisherID stays empty until the order details have loaded, so taps before that
                // only show a toast.
                if (publisherID.equals("")) {
                    //无法点击
                    ToastMessage.show(context, "暂时无法点击");
                    return;
                }
                Intent intent2 = new Intent(context, DaiyuPjActivity2.class);
                intent2.putExtra("pjUserID", publisherID);
                startActivity(intent2);
                break;
            case R.id.tv_daiyu_order_chat:
                // Same guard as the head image. The chat screen receives the publisher id and type
                // "1".
                if (publisherID.equals("")) {
                    //无法聊天
                    ToastMessage.show(context, "暂时无法聊天");
                    return;
                }
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("publisherID", publisherID);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending callback and message stops the repeating shake, whose runnable
        // would otherwise keep posting itself again.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void queryGetRecipientOrderDetails(final String orderID) {
        // Taken once, outside the thread, so the Timestamp parameter and the value hashed into
        // Nonstr are the same.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder str = new StringBuilder(MyApplication.IP_ORDER + "GetRecipientOrderDetails");
                    str.append("?userID=").append(SP.getUserId()).append("&orderID=").append(orderID);
                    // Nonstr is the MD5 of the app key, that same timestamp and the user token,
                    // joined in that order.
                    str.append("&Timestamp=" + lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken() + ""));
                    URL url = new URL(str.toString());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // A plain GET on the connection's default settings; the body is decoded as
                    // UTF-8.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                    String strResult = bufferedReader.readLine();

                    Message message = new Message();
                    // readLine returns only the first line and gives null on an empty body; a
                    // missing or empty line is reported as a failure, as are exceptions below.
                    if (strResult == null || strResult.equals("")) {
                        message.obj = "shibailo";
                        message.what = 10;
                        handler.sendMessage(message);
                    } else {
                        message.obj = strResult;
                        message.what = 11;
                        handler.sendMessage(message);
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(10);
                }
            }
        }.start();
    }

    private void getDatePrr(List<Map<String, Object>> itemlist, int npum, Double money) {
        // getData runs first because its non-type-2 path fills lists, and the type-3 adapter
        // receives the size of lists.
        List<Map<String, Object>> data = getData(itemlist, npum, money);
        // Type "3" picks the second adapter, which also gets GameID; every other Type uses the
        // first adapter with the rows only.
        if (Type.equals("3")) {
            DaiyOrderGameNumberAdapter2 daiyOrderGameNumberAdapter2 = new DaiyOrderGameNumberAdapter2(context, data, GameID, lists.size());
            ListView lv_date_order_gamenumber = (ListView) findViewById(R.id.lv_date_order_gamenumber);
            lv_date_order_gamenumber.setAdapter(daiyOrderGameNumberAdapter2);
        } else {
            //加载适配器
            DaiyOrderGameNumberAdapter daiyOrderGameNumberAdapter = new DaiyOrderGameNumberAdapter(context, data);
            ListView lv_date_order_gamenumber = (ListView) findViewById(R.id.lv_date_order_gamenumber);
            lv_date_order_gamenumber.setAdapter(daiyOrderGameNumberAdapter);
        }
    }

    /**
     * 数据源显示
     */
    public List<Map<String, Object>> getData(List<Map<String, Object>> itemlist, int npum, Double money) {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String daiyu_game_number[] = getResources().getStringArray(R.array.daiyu_game_number);

        String states = "";
        Double pjMoney = 0.0;
        String img = "";
        // When npum or money is zero, no rows are built and an empty list is returned.
        if (npum != 0 && money != 0) {


            // Type "2" yields one row per game. For npum 3 and money 10.0, the rows are labelled
            // daiyu_game_number[0], [1] and [2], each with pjMoney 10.0 and that record's
            // IsSuccess and Img. Both itemlist and the label array need at least npum entries.
            if (Type.equals("2")) {
                for (int i = 0; i < npum; i++) {//局数
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("daiyu_game_number", daiyu_game_number[i]);
                    pjMoney = money;
                    states = itemlist.get(i).get("IsSuccess").toString();
                    img = itemlist.get(i).get("Img").toString();
                    map.put("pjMoney", pjMoney);
                    map.put("IsSuccess", states);
                    map.put("Img", img);
                    list.add(map);
                }
            } else {
                // Other types first scan npum records and add every Img that contains a slash to
                // lists.
                for (int i = 0; i < npum; i++) {
                    String item = itemlist.get(i).get("Img").toString();
                    if (item.contains("/")) {
                        lists.add(itemlist.get(i).get("Img").toString());
                    }
                }
                // They then add a single row, built from the first record only and labelled with
                // the first entry of the array.
                for (int i = 0; i < 1; i++) {//局数
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("daiyu_game_number", daiyu_game_number[i]);
                    pjMoney = money;
                    states = itemlist.get(i).get("IsSuccess").toString();
                    img = itemlist.get(i).get("Img").toString();
                    map.put("pjMoney", pjMoney);
                    map.put("IsSuccess", states);
                    map.put("Img", img);
                    list.add(map);
                }
            }
        }
        return list;
    }

    /**
     * Runs the blocking profile lookup off the main thread and hands its list, which may be null
     * or empty, to the handler as code 13.
     */
    private void getUserInfo(final String strUserId) {
        new Thread() {
            @Override
            public void run() {
                List<Map<String, Object>> userList = JsonUtil.getUserListInfo(strUserId);
                Message message = new Message();
                message.obj = userList;
                message.what = 13;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 获取订单评价接单
     *
     * @param orderId 订单
     */
    private void getgetOrderListEvaluate(final String orderId) {
        // Runs the blocking evaluation lookup for this order and the current user off the main
        // thread and hands the result to the handler as code 14.
        new Thread() {
            @Override
            public void run() {
                List<Map<String, Object>> objectList = JsonUtil.getOrderListEvaluate(orderId, SP.getUserId());
                Message message = new Message();
                message.obj = objectList;
                message.what = 14;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the main
     * looper and may update views; every worker thread in this class reports here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // npum and money start at zero for each message and are filled only by the order loop
            // in case 11, so getDatePrr receives zeros if no order was parsed.
            int npum = 0;
            Double money = 0.0;
            switch (msg.what) {
                case LOAD_SUCCESS:
                    HttpUtil.showProgress(context, "加载中...");
                    queryGetRecipientOrderDetails(orderId);
                    douYiDou();
                    break;
                case 10:
                    //请求失败
                    HttpUtil.dismissProgress();
                    ToastMessage.show(context, "加载失败");
                    break;
                case 11:
                    //请求成功
                    HttpUtil.dismissProgress();
                    Map<String, Object> mapData = HttpUtil.getMapForJson(msg.obj.toString());
                    // A missing Data field shows the failure toast. Later null results return
                    // silently, with the progress dialog already dismissed.
                    if (mapData == null || mapData.get("Data") == null) {
                        ToastMessage.show(context, "加载失败");
                        break;
                    }
                    // The Data field is itself parsed again as a JSON object, which holds Order
                    // and RecordList.
                    Map<String, Object> mapJson = HttpUtil.getMapForJson(mapData.get("Data").toString());
                    if (mapJson == null) {
                        return;
                    }
                    // Order is a single object, so it is wrapped in brackets to reuse the list
                    // parser, which yields a one-element list.
                    List<Map<String, Object>> jsonOrder = HttpUtil.getListForJson("[" + mapJson.get("Order").toString() + "]");
                    if (jsonOrder == null) {
                        return;
                    }

                    mapJson.get("ActualAmount").toString();

                    if (!jsonOrder.isEmpty()) {
                        for (Map<String, Object> map : jsonOrder) {
                            Iterator iterator1 = mapData.keySet().iterator();
                            if (iterator1.hasNext()) {
                                String next1 = (String) iterator1.next();
                                map.get("State").toString();
                                // Setting publisherID here unlocks the head image and chat
                                // buttons. The evaluation request uses the order's own ID.
                                publisherID = map.get("PublisherID").toString();
                                getgetOrderListEvaluate(map.get("ID").toString());//调用接口获取订单评分

                                if (!publisherID.equals("")) {
                                    getUserInfo(publisherID);
                                }
                                //--------------------------------------------------
                                Double gameNumbers = Double.parseDouble(map.get("GameNumber").toString());//订单的个数
                                // The total shown is Tools.mul of Money and GameNumber; PayMoney
                                // is shown separately as the amount actually paid.
                                Double Moneys = Double.parseDouble(map.get("Money").toString());//价格
                                Double countMonrys = Tools.mul(Moneys, gameNumbers);
                                tv_order_all_price.setText(Utils.doubleToString(countMonrys));//订单总额
                                tv_order_moneypay.setText(Utils.doubleToString(Double.parseDouble(map.get("PayMoney").toString())));//实支付金额
                                // GameNumber must be integer text here because Integer.parseInt is
                                // used for npum, while the total above parses the same value as a
                                // double.
                                npum = Integer.parseInt(map.get("GameNumber").toString());//游戏的局数
                                money = Double.parseDouble(map.get("Money").toString());//游戏的单价
                                //--------------------------------------------------
                                //判断游戏几局
                                String game = Integer.parseInt(map.get("GameID").toString()) + "";
                                String gameName = JsonUtil.getGameName(context, Integer.parseInt(game));
                                String areaName = JsonUtil.getAreaName(context, map.get("GameID").toString(), map.get("AreaID").toString());
                                // This game-count text is provisional: the Type and GameID checks
                                // below may overwrite both the label and the unit.
                                tv_order_jushu.setText(npum + "局");
                                tv_daiyu_order_game.setText(gameName);
                                area.setText(areaName);
                                GameID = map.get("GameID").toString();
                                Type = map.get("Type").toString();
                                //--------------------------------------------------
                                tv_ordernum.setText(map.get("OrderNumber").toString());
                                String typeGame = map.get("Type").toString();
                                // Type "2" gets the first label and every other Type gets the
                                // second.
                                if (typeGame.equals("2")){
                                    tv_ordertype.setText("超级订单");
                                }else {
                                    tv_ordertype.setText("普通订单");
                                }
                                orderbz.setText(map.get("Remarks").toString());

                                String s1 = map.get("PublisherTime").toString();
                                // Each timestamp is the 13 characters at indexes 6 to 18 of the
                                // returned string, formatted by stampToDate. PublisherTime and
                                // PayTime must be at least 19 characters long; CompleteTime is
                                // read only when it is present and non-empty.
                                String substring = s1.substring(6, 19);

                                createtime.setText(JsonUtil.stampToDate(substring));//创建时间

                                paytime.setText(JsonUtil.stampToDate(map.get("PayTime").toString().substring(6, 19)));
                                if (!(map.get("CompleteTime") == null || map.get("CompleteTime").equals(""))) {
                                    completetime.setText(JsonUtil.stampToDate(map.get("CompleteTime").toString().substring(6, 19)));
                                }

                                String parse = null;
                                // && binds tighter than ||, so this matches Type "3" with GameID
                                // "3", or GameID "1" or "6" with any Type, and shows GameNumber as
                                // whole hours.
                                if (Type.equals("3") && GameID.equals("3") || GameID.equals("1") || GameID.equals("6")) {
                                    tv_time.setText("订单时间：");
                                    parse = map.get("GameNumber").toString();
                                    tv_order_jushu.setText(parse + "小时");
                                } else if (Type.equals("3") && GameID.equals("2") || GameID.equals("4") || GameID.equals("5")) {
                                    tv_time.setText("订单时间：");
                                    parse = map.get("GameNumber").toString();
                                    if (parse.equals("1")) {
                                        tv_order_jushu.setText("0.5小时");
                                    } else {
                                        double parses = Double.parseDouble(parse) / 2;
                                        tv_order_jushu.setText(parses + "小时");
                                    }
                                }
                                // This check runs after the one above and can overwrite it. With
                                // GameID "1" and GameNumber "2", the first block sets 2小时, then
                                // this one sets the 局数 label and 2局. It matches Type "2" with
                                // GameID "2", or GameID "1" with any Type; the next branch covers
                                // Type "2" with GameID "3", or GameID "6".
                                if (Type.equals("2") && GameID.equals("2") || GameID.equals("1")) {
                                    tv_time.setText("订单局数：");
                                    parse = map.get("GameNumber").toString();
                                    tv_order_jushu.setText(parse + "局");
                                } else if (Type.equals("2") && GameID.equals("3") || GameID.equals("6")) {
                                    tv_time.setText("订单时间：");
                                    parse = map.get("GameNumber").toString();
                                    tv_order_jushu.setText(parse + "小时");
                                }
                                tv_order_task_name.setText(map.get("Task").toString());


                                //----------------------------------------------------

                                iv_fz.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(map.get("OrderNumber").toString());
                                        ToastMessage.show(context, "复制成功");
                                    }
                                });
                                tv_ordernum.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(map.get("OrderNumber").toString());
                                        ToastMessage.show(context, "复制成功");
                                    }
                                });
                            }
                        }
                    }
                    // RecordList is parsed after the order loop, so Type, npum and money are
                    // already set when getDatePrr builds the rows; an empty list leaves the
                    // ListView without an adapter.
                    List<Map<String, Object>> RecordList = HttpUtil.getListForJson(mapJson.get("RecordList").toString());
                    if (RecordList == null) {
                        return;
                    }
                    if (!RecordList.isEmpty()) {
                        getDatePrr(RecordList, npum, money);
                    }
                    break;
                case 13:
                    //得到用户头像，已接单，用户id
                    List<Map<String, Object>> maps = (List<Map<String, Object>>) msg.obj;
                    // A null or empty profile list leaves the header views as they are.
                    if (maps == null) {
                        return;
                    }
                    if (maps.isEmpty()) {
                        return;
                    }
                    // Each profile entry writes to the same views, so with several entries the
                    // last one is what shows.
                    for (int i = 0; i < maps.size(); i++) {
                        String RecipientCount = maps.get(i).get("RecipientCount").toString();
                        String Score = maps.get(i).get("Score").toString();
                        String WinProbability = Double.parseDouble(maps.get(i).get("WinProbability").toString()) * 100 + "%";
                        tv_order_yjdd_fen.setText("下单数:" + RecipientCount);
                        String ApplyLevel = maps.get(i).get("ApplyLevel").toString();
                        Map<String, Object> objectMap1 = HttpUtil.getMapForJson(ApplyLevel);
                        String UserName = maps.get(i).get("UserName").toString();
                        tv_order_publisher_name.setText(UserName);

                        String Img = maps.get(i).get("HeadImg").toString();
                        // A HeadImg that contains a slash is loaded by Glide from the imgHead2
                        // prefix plus the path. Otherwise the same joined string is tried as a
                        // local file, and only when decoding gives null does Sex choose a default
                        // avatar: "0" uses the nan drawables and any other value the nv drawables.
                        if (Img.contains("/")) {
                            Glide.with(context).load(MyApplication.imgHead2 + Img).into(iv_daiy_complete_);
                        } else {
                            Bitmap b = BitmapFactory.decodeFile(MyApplication.imgHead2 + Img);
                            if (b != null) {
                                //加载头像
                                iv_daiy_complete_.setImageBitmap(b);
                            } else {
                                String sex = maps.get(i).get("Sex").toString();
                                if (sex.equals("0")) {
                                    iv_daiy_complete_.setBackgroundResource(R.drawable.nantouxiang);
                                    rl_sex.setBackgroundResource(R.drawable.ck_selector12);
                                    rl_iv.setImageResource(R.drawable.nanooo);
                                } else {
                                    iv_daiy_complete_.setBackgroundResource(R.drawable.nvtouxiang);
                                    rl_sex.setBackgroundResource(R.drawable.ck_selector11);
                                    rl_iv.setImageResource(R.drawable.nvooo);
                                }
                            }
                        }
                        //显示年龄
                        String Age = maps.get(i).get("Age").toString();
                        // An Age of "0" leaves the age text blank.
                        if (Age.equals("0")) {
                            recomm_sex.setText("");
                        } else {
                            recomm_sex.setText(maps.get(i).get("Age").toString());
                        }
                    }
                    break;
                case 14:
                    //获取订单评分接单人
                    List<Map<String, Object>> listEvaluate = (List<Map<String, Object>>) msg.obj;
                    // An empty evaluation list hides the rating block; otherwise only the first
                    // evaluation is shown.
                    if (listEvaluate.isEmpty()) {
                        //隐藏
                        ll_complet_four.setVisibility(View.GONE);
                    } else {
                        ll_complet_four.setVisibility(View.VISIBLE);
                        //填充
                        if (listEvaluate.size() > 0) {
                            String Level = listEvaluate.get(0).get("Level").toString();
                            String Attitude = listEvaluate.get(0).get("Attitude").toString();
                            String Content = listEvaluate.get(0).get("Content").toString();
                            // Level and Attitude are parsed as doubles for the texts and for the
                            // combined star count from Tools.rBarXingCount, which also sets the
                            // RatingBar.
                            float xingCount = Tools.rBarXingCount(Double.parseDouble(Level), Double.parseDouble(Attitude));
                            tv_zhong_xing_.setText("综合评分" + xingCount + "星");
                            tv_zhong_xing_js.setText("技术：" + Double.parseDouble(Level));
                            tv_zhong_xing_td.setText("态度：" + Double.parseDouble(Attitude));
                            tv_zhong_xing_congtext.setText("评价：" + Content);
                            // The star view needs Level as integer text, because Integer.parseInt
                            // rejects values such as "4.5".
                            drive_zhong_xing_ratingBar.setStarNum(Integer.parseInt(Level));
                            rbDriverScoreBar.setRating(xingCount);
                        }
                    }
                    break;
                // Each shake re-arms douYiDou, giving a shake every 5 seconds until onDestroy
                // removes the pending tasks and messages.
                case DOUYIDOU:
                    my_title_right.startAnimation(shake);
                    douYiDou();
                    break;
            }
        }
    };

}
