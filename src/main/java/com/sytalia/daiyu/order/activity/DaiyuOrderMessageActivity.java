/*
 * Shows the order-taker's view of one order passed in through the launching Intent, and moves it
 * through three steps: getting ready, playing, and recording the results. onCreate sets the layout
 * and then calls init. init fills in the publisher's details from the local SQLite cache and
 * starts a background fetch of the publisher's VIP level. It also builds the per-game result
 * pickers through getGameOver and chooses which progress panel to show from the order state, the
 * two readiness flags and the "type" extra. onClick handles the finish, start/end, chat and cancel
 * taps; network calls run on new threads that post their raw reply to the shared handler, which
 * updates views on the main thread keyed by msg.what. The order field and the four result labels
 * are shared by init, onClick and the handler, so init must have run before any tap is handled.
 */
package com.sytalia.daiyu.order.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.model.Order;
import com.sytalia.daiyu.my.activity.DaiyuCompleteOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代语订单的信息
 */

public class DaiyuOrderMessageActivity extends Activity implements View.OnClickListener {


    /**
     * Static reference to the running activity, set in onCreate before init; the handler, the
     * click handler and the dialog use it for toasts, lookups and intents.
     */
    private static Context context;
    private TextView tv_down_order_count;//下单总数量
    private TextView tv_order_qdcg;//准备成功
    /**
     * tv_order_qdcg, tv_order_jxyx and tv_order_yxjg form a three-step progress row paired with
     * iv_one, iv_two and iv_three; the active step is drawn in color_red with dd_yuan_up, and
     * finished steps in color_nice with dd_yuan_down.
     */
    private TextView tv_order_jxyx;
    private TextView tv_order_yxjg;
    private TextView tv_daiyu_order_chat;
    private TextView tv_order_message_nc;//昵称
    private TextView tv_order_message_state;//状态
    private TextView tv_order_jushu;
    private TextView tv_order_money;//价格
    /**
     * The button's text also records state: onClick compares it with "结束" to decide whether to go
     * straight to the result panel instead of calling the server.
     */
    private Button btn_order_start_end;
    private TextView tv_daiyu_order_game;//哪个游戏
    private TextView tv_daiyu_order_game_dw;
    private TextView tv_daiyu_order_game_pw;
    private TextView tv_daiyu_order_game_daqu;
    private ImageView iv_order_headImg;
    private TextView area;
    /**
     * rl_daiyu_one holds the readiness progress and rl_daiyu_two holds the result entry; every
     * place in this class that switches them shows one and hides the other.
     */
    private RelativeLayout rl_daiyu_one;
    private RelativeLayout rl_daiyu_two;
    private Button btn_daiyu_order_over;
    /**
     * tv_game_cg to tv_game_cg4 hold the chosen result of games one to four as text; the finish
     * check treats empty text as "not chosen yet".
     */
    private TextView tv_game_cg;
    private TextView tv_game_cg2;
    private TextView tv_game_cg3;
    private TextView tv_game_cg4;
    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private TextView tv_order_cancel;
    /**
     * Badge image whose drawable is picked from the publisher's VIP level in handler case 13.
     */
    private ImageView vip;

    /**
     * Value of the "type" Intent extra; "1" opens the screen straight on the result panel. init
     * calls equals on it, so the launcher must supply it.
     */
    private String type;
    /**
     * These three constants and the literal 13 used by getUserInfo are the msg.what codes shared
     * between the worker threads and the handler's switch.
     */
    private final int START_GAME = 0;//开始游戏
    private final int FINISH_GAME = 1;//完成游戏
    private final int CANCEL_ORDER = 2;//取消订单

    /**
     * init replaces this with the Order from the Intent; the default instance stays only when init
     * returns early on the network check.
     */
    private Order order = new Order();

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs on the main looper and may touch views directly. Each server-reply case
     * first removes the progress dialog that the matching click opened.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Map<String, Object> map;
            switch (msg.what) {
                case START_GAME://游戏准备

                    HttpUtil.dismissProgress();

                    // A null map means the reply could not be read as JSON, for example when the
                    // request returned nothing; the user gets a toast and the views are left
                    // unchanged.
                    map = HttpUtil.getMapForJson((String) msg.obj);
                    if (map == null) {
                        ToastMessage.show(context, "数据加载失败，请稍后再试！");
                        break;
                    }

                    // Success is decided only by comparing the server's "Message" text with "成功";
                    // any other text is shown to the user as it is.
                    if ((map.get("Message").toString()).equals("成功")) {
                        HttpUtil.getListForJson("[" + (map.get("Data").toString()) + "]");

                        // On success the views switch to the same "both ready" state that init
                        // draws: status playing, step one finished, step two active, and the
                        // button relabelled "结束" so the next tap moves on to result entry.
                        tv_order_message_state.setText("游戏进行中");
                        btn_order_start_end.setText("结束");
                        tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_nice));
                        tv_order_jxyx.setTextColor(getResources().getColor(R.color.color_red));
                        iv_one.setBackgroundResource(R.drawable.dd_yuan_down);
                        iv_two.setBackgroundResource(R.drawable.dd_yuan_up);
                    } else {
                        ToastMessage.show(context, map.get("Message").toString());
                    }
                    break;
                case FINISH_GAME:

                    HttpUtil.dismissProgress();

                    map = HttpUtil.getMapForJson((String) msg.obj);
                    if (map == null) {
                        ToastMessage.show(context, "完成出错");
                        // return ends handleMessage, which here has the same effect as break
                        // because nothing follows the switch.
                        return;
                    }
                    if ((map.get("Message").toString()).equals("成功")) {
                        // On success this opens DaiyuCompleteOrderActivity with the order ID as a
                        // string extra, then closes this screen so Back does not come back to it.
                        Intent intent = new Intent(context, DaiyuCompleteOrderActivity.class);
                        intent.putExtra("orderId", String.valueOf(order.getID()));
                        startActivity(intent);
                        finish();
                    } else {
                        ToastMessage.show(context, map.get("Message").toString());
                    }
                    break;
                case CANCEL_ORDER:

                    HttpUtil.dismissProgress();
                    map = HttpUtil.getMapForJson((String) msg.obj);
                    // A reply that cannot be parsed only removes the progress dialog, with no
                    // toast.
                    if (map !=null) {
                        if ((map.get("Message").toString()).equals("成功")) {
                            ToastMessage.show(context, "已取消");
                            finish();
                        } else {
                            ToastMessage.show(context, map.get("Message").toString());
                        }
                    }
                    break;
                    // Receives the list built by getUserInfo. Each entry's "Vip" string picks the
                    // badge, so when there are several entries the last one wins. "0" hides the
                    // badge, "1" to "10" choose a drawable (for example "3" gives vthree), and any
                    // other value leaves the badge as the layout defines it.
                    case 13:
                        List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                        for (int i = 0; i < list.size(); i++) {
                            String strVip = list.get(i).get("Vip").toString();
                            if (strVip.equals("0")) {
                                vip.setVisibility(View.GONE);
                            } else if (strVip.equals("1")) {
                                vip.setBackgroundResource(R.drawable.vone);
                            } else if (strVip.equals("2")) {
                                vip.setBackgroundResource(R.drawable.vtwo);
                            } else if (strVip.equals("3")) {
                                vip.setBackgroundResource(R.drawable.vthree);
                            } else if (strVip.equals("4")) {
                                vip.setBackgroundResource(R.drawable.vfour);
                            } else if (strVip.equals("5")) {
                                vip.setBackgroundResource(R.drawable.vfive);
                            } else if (strVip.equals("6")) {
                                vip.setBackgroundResource(R.drawable.vsix);
                            } else if (strVip.equals("7")) {
                                vip.setBackgroundResource(R.drawable.vsev);
                            } else if (strVip.equals("8")) {
                                vip.setBackgroundResource(R.drawable.vba);
                            } else if (strVip.equals("9")) {
                                vip.setBackgroundResource(R.drawable.vjiu);
                            } else if (strVip.equals("10")) {
                                vip.setBackgroundResource(R.drawable.vshi);
                            }

                        }
                        break;
            }
        }
    };

    /**
     * requestWindowFeature must come before setContentView, because Android rejects window
     * features once content has been added. context is set before init because init and its
     * helpers read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daiyu_order_message);
        context = this;

        init();

    }

    /**
     * Binds every view and fills it from the Intent's order, then sets up the panels in two
     * passes: first the readiness panel for state "3", then a check that may switch to the result
     * panel.
     */
    private void init() {

        // The title and the back button are wired before the network check, so the screen can
        // still be closed when offline.
        TextView tv_title = (TextView) findViewById(R.id.my_title_text);
        vip = (ImageView) findViewById(R.id.vip);

        tv_title.setText("订单详情");
        ImageView iv_back = (ImageView) findViewById(R.id.image_left);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // When checkNetWork returns "0", setup stops here: order keeps its default and the
        // remaining view fields stay null.
        if (MyApplication.checkNetWork(context).equals("0")) {
            return;
        }
        // The previous screen must put a Serializable Order under the key "order".
        order = (Order) getIntent().getSerializableExtra("order");//从上个页面获取订单
        Log.i("kkkkkkk", order.getType() + "---" + order.getGameID());
        type = getIntent().getStringExtra("type");

        rl_daiyu_one = (RelativeLayout) findViewById(R.id.rl_daiyu_one);
        rl_daiyu_two = (RelativeLayout) findViewById(R.id.rl_daiyu_two);
        //完成按钮
        btn_daiyu_order_over = (Button) findViewById(R.id.btn_daiyu_order_over);
        btn_daiyu_order_over.setOnClickListener(this);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        tv_order_qdcg = (TextView) findViewById(R.id.tv_order_qdcg);
        tv_order_jxyx = (TextView) findViewById(R.id.tv_order_jxyx);
        tv_order_yxjg = (TextView) findViewById(R.id.tv_order_yxjg);
        tv_daiyu_order_chat = (TextView) findViewById(R.id.tv_daiyu_order_chat);
        tv_daiyu_order_chat.setOnClickListener(this);
        tv_order_message_nc = (TextView) findViewById(R.id.tv_order_message_nc);
        tv_order_message_state = (TextView) findViewById(R.id.tv_order_message_state);
        tv_down_order_count = (TextView) findViewById(R.id.tv_down_order_count);
        iv_order_headImg = (ImageView) findViewById(R.id.iv_order_headImg);
        // The publisher is looked up in the local user table by ID string, and each call below
        // repeats the same query. When the user is found, the order count, name and avatar are
        // shown and the remote VIP fetch starts. When the user is not found, the count reads 0 and
        // no VIP fetch runs, so the badge keeps its layout state.
        if (SqliteUtils.queryUserInfo(context, order.getPublisherID() + "") != null) {

            tv_down_order_count.setText("下单数：" + SqliteUtils.queryUserInfo(context, order.getPublisherID() + "").getRecipientCout());

            tv_order_message_nc.setText(SqliteUtils.queryUserInfo(context, order.getPublisherID() + "").getUserName());
            getUserInfo(order.getPublisherID() + "");

            // The avatar is read from the file at SDCARD_IMAGE_URL + "/downImg/" + the cached
            // headImg name. decodeFile returns null if the file is missing or cannot be decoded,
            // and the touxiang drawable is used instead.
            Bitmap bt = BitmapFactory.decodeFile(MyApplication.SDCARD_IMAGE_URL + "/downImg/" + SqliteUtils.queryUserInfo(context, order.getPublisherID() + "").getHeadImg());// downImg为下载解析后的头像存放的文件夹
            if (bt != null) {

                iv_order_headImg.setImageBitmap(bt);

            } else {
                iv_order_headImg.setBackgroundResource(R.drawable.touxiang);
            }
        } else {
            tv_down_order_count.setText("下单数：0");
        }
        tv_order_jushu = (TextView) findViewById(R.id.tv_order_jushu);
        tv_order_jushu.setText(order.getGameNumber() + "局");
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        // Shows the result of Tools.mul on the game count and the order's money as a double,
        // followed by 元.
        tv_order_money.setText(Tools.mul(order.getGameNumber(), order.getMoney().doubleValue())+ "元");
        tv_order_cancel = (TextView) findViewById(R.id.tv_order_cancel);
        tv_order_cancel.setOnClickListener(this);
        btn_order_start_end = (Button) findViewById(R.id.btn_order_start_end);
        btn_order_start_end.setOnClickListener(this);
        tv_daiyu_order_game = (TextView) findViewById(R.id.tv_daiyu_order_game);//游戏名称
        // The game name and area name are resolved by JsonUtil from the order's game and area IDs.
        tv_daiyu_order_game.setText(JsonUtil.getGameName(context, order.getGameID()));
        tv_daiyu_order_game_daqu = (TextView) findViewById(R.id.tv_daiyu_order_game_daqu);
        tv_daiyu_order_game_daqu.setText(order.getTask());
        area = (TextView) findViewById(R.id.Area);
        area.setText(JsonUtil.getAreaName(context, order.getGameID() + "", order.getAreaID() + ""));
        tv_daiyu_order_game_dw = (TextView) findViewById(R.id.tv_daiyu_order_game_dw);
        // The rank and mode labels are fixed text and do not come from the order.
        tv_daiyu_order_game_dw.setText("荣耀黄金");
        tv_daiyu_order_game_pw = (TextView) findViewById(R.id.tv_daiyu_order_game_pw);
        tv_daiyu_order_game_pw.setText("排位模式");

        ToastMessage.show(context, order.getGameNumber() + "-----");
        // Must run before any tap, because it binds tv_game_cg to tv_game_cg4, which the finish
        // check reads.
        getGameOver(order.getGameNumber());//获取游戏结果


        //订单状态为3时显示准备进度
        if ((order.getState()).equals("3")) {
            rl_daiyu_one.setVisibility(View.VISIBLE);
            rl_daiyu_two.setVisibility(View.GONE);





            if (order.isPublisherReady()) {//发单人已准备
                if (order.isRecipientReady()) {//接单人已准备
                    tv_order_message_state.setText("游戏进行中");
                    btn_order_start_end.setText("结束");
                    tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_nice));
                    tv_order_jxyx.setTextColor(getResources().getColor(R.color.color_red));
                    iv_one.setBackgroundResource(R.drawable.dd_yuan_down);
                    iv_two.setBackgroundResource(R.drawable.dd_yuan_up);

                } else {//接单人未准备
                    tv_order_message_state.setText("玩家已准备");

                    tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_red));


                    iv_one.setBackgroundResource(R.drawable.dd_yuan_up);
                }
            } else {//发单人未准备
                tv_order_message_state.setText("待玩家准备");

                tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_red));
                iv_one.setBackgroundResource(R.drawable.dd_yuan_up);
            }
        }


        //type为1时直接显示游戏结果
        if (type.equals("1")) {
            rl_daiyu_one.setVisibility(View.GONE);
            rl_daiyu_two.setVisibility(View.VISIBLE);
            btn_order_start_end.setVisibility(View.GONE);
            tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_nice));
            tv_order_jxyx.setTextColor(getResources().getColor(R.color.color_nice));
            tv_order_yxjg.setTextColor(getResources().getColor(R.color.color_red));
            iv_one.setBackgroundResource(R.drawable.dd_yuan_down);
            iv_two.setBackgroundResource(R.drawable.dd_yuan_down);
            iv_three.setBackgroundResource(R.drawable.dd_yuan_up);
        } else {
            //双方都已准备
            if (order.isPublisherReady()) {
                if (order.isRecipientReady()) {

                    rl_daiyu_one.setVisibility(View.GONE);
                    rl_daiyu_two.setVisibility(View.VISIBLE);
                    btn_order_start_end.setVisibility(View.GONE);
                    tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_nice));
                    tv_order_jxyx.setTextColor(getResources().getColor(R.color.color_nice));
                    tv_order_yxjg.setTextColor(getResources().getColor(R.color.color_red));
                    iv_one.setBackgroundResource(R.drawable.dd_yuan_down);
                    iv_two.setBackgroundResource(R.drawable.dd_yuan_down);
                    iv_three.setBackgroundResource(R.drawable.dd_yuan_up);
                }
            }
        }


    }

    //用户信息
    private void getUserInfo(final String strUserId) {
        new Thread() {
            @Override
            public void run() {
                List<Map<String, Object>> list = JsonUtil.getUserListInfo(strUserId);
                Message msg = new Message();
                msg.obj = list;
                msg.what = 13;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        // When checkNetWork returns "0", every tap returns without doing anything.
        if (MyApplication.checkNetWork(context).equals("0")) {
            return;
        }
        // The map and timestamp are final so the worker threads and the dialog callback can
        // capture them; one timestamp per tap feeds both the Timestamp field and the Nonstr hash.
        final Map<String, String> map = new HashMap<>();
        final long lTimeChuo = System.currentTimeMillis();
        switch (view.getId()) {

            //游戏完成
            case R.id.btn_daiyu_order_over:
                //检查每局是否已选择结果
                if (order.getGameNumber() == 1) {
                    if (tv_game_cg.getText().toString().length() == 0) {
                        ToastMessage.show(context, "请先选择游戏结果");
                        return;
                    }
                } else if (order.getGameNumber() == 2) {
                    if (tv_game_cg.getText().toString().length() == 0 || tv_game_cg2.getText().toString().length() == 0) {
                        ToastMessage.show(context, "请先选择游戏结果");
                        return;
                    }
                } else if (order.getGameNumber() == 3) {
                    if (tv_game_cg.getText().toString().length() == 0 || tv_game_cg2.getText().toString().length() == 0 || tv_game_cg3.getText().toString().length() == 0 ) {
                        ToastMessage.show(context, "请先选择游戏结果");
                        return;
                    }
                } else {
                    if (tv_game_cg.getText().toString().length() == 0 || tv_game_cg2.getText().toString().length() == 0 || tv_game_cg3.getText().toString().length() == 0 || tv_game_cg4.getText().toString().length() == 0) {
                        ToastMessage.show(context, "请先选择游戏结果");
                        return;
                    }
                }
                // All four labels are converted with Tools.returnGameOver, even those for games
                // that were not played; positions 0 to 3 match games one to four.
                List<String> list = new ArrayList<>();
                list.add(0, Tools.returnGameOver(tv_game_cg.getText().toString()) + "");
                list.add(1, Tools.returnGameOver(tv_game_cg2.getText().toString()) + "");
                list.add(2, Tools.returnGameOver(tv_game_cg3.getText().toString()) + "");
                list.add(3, Tools.returnGameOver(tv_game_cg4.getText().toString()) + "");
                // The progress dialog opens before the request data is built.
                HttpUtil.showProgress(context, "提交中");
                map.put("RecipientID", SP.getUserId());
                map.put("ID", order.getID() + "");
                int gameNumber = order.getGameNumber();
                map.put("Timestamp", lTimeChuo + "");
                // Nonstr is the MD5 of MyApplication.key, the same timestamp sent as Timestamp,
                // and the user token, so both fields must come from the same lTimeChuo.
                map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
                if (type.equals("1")) {
                    getPostComplete(map, gameNumber, list);
                } else {
                    getPostComplete(map, gameNumber, list);
                }
                break;
            //开始游戏，或者结束游戏
            case R.id.btn_order_start_end:
                // The publisher must be ready first. A button labelled "结束" means the game is
                // under way, and the tap switches to result entry locally without a server call.
                if (order.isPublisherReady()) {//发单先要准备订单
                    if (btn_order_start_end.getText().toString().equals("结束")){
                            rl_daiyu_one.setVisibility(View.GONE);
                            rl_daiyu_two.setVisibility(View.VISIBLE);
                            btn_order_start_end.setVisibility(View.GONE);
                            tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_nice));
                            tv_order_jxyx.setTextColor(getResources().getColor(R.color.color_nice));
                            tv_order_yxjg.setTextColor(getResources().getColor(R.color.color_red));
                            iv_one.setBackgroundResource(R.drawable.dd_yuan_down);
                            iv_two.setBackgroundResource(R.drawable.dd_yuan_down);
                            iv_three.setBackgroundResource(R.drawable.dd_yuan_up);
                    }else {
                        // If the recipient is not ready yet, the tap sends the signed ready
                        // request, and the START_GAME case handles the reply. If the recipient is
                        // already ready, the view switches to the result panel locally and the
                        // button is made INVISIBLE, which keeps its space in the layout, rather
                        // than GONE.
                        if (!order.isRecipientReady()) {//准备订单
                            HttpUtil.showProgress(context, "游戏即将开始...");
                            map.put("RecipientID", SP.getUserId());
                            map.put("ID", order.getID() + "");
                            map.put("Timestamp", lTimeChuo + "");
                            map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
                            new Thread() {
                                @Override
                                public void run() {
                                    // The endpoint URL is the order base address IP_ORDER followed
                                    // by the action name.
                                    String url = MyApplication.IP_ORDER + "IsRecipientReady";
                                    String result = JsonUtil.getPostData(url, map);

                                    Message msg = new Message();
                                    msg.obj = result;
                                    msg.what = START_GAME;
                                    handler.sendMessage(msg);
                                }
                            }.start();
                        } else {//结束订单
                            rl_daiyu_one.setVisibility(View.GONE);
                            rl_daiyu_two.setVisibility(View.VISIBLE);
                            btn_order_start_end.setVisibility(View.INVISIBLE);
                            tv_order_qdcg.setTextColor(getResources().getColor(R.color.color_nice));
                            tv_order_jxyx.setTextColor(getResources().getColor(R.color.color_nice));
                            tv_order_yxjg.setTextColor(getResources().getColor(R.color.color_red));
                            iv_one.setBackgroundResource(R.drawable.dd_yuan_down);
                            iv_two.setBackgroundResource(R.drawable.dd_yuan_down);
                            iv_three.setBackgroundResource(R.drawable.dd_yuan_up);
                        }
                    }

                } else {
                    ToastMessage.show(context, "请等待发单者准备");
                }

                break;
            //前往聊天
            case R.id.tv_daiyu_order_chat:
                // Chat opens only when the publisher is in the local user table; otherwise the tap
                // does nothing.
                if (SqliteUtils.queryUserInfo(context, order.getPublisherID() + "") == null)

                    return;
                // Opens ChatActivity for the publisher with type "1", and closes this screen.
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("publisherID", order.getPublisherID() + "");
                intent.putExtra("type", "1");
                startActivity(intent);
                finish();
                break;
            //取消订单
            case R.id.tv_order_cancel:
                // Asks for confirmation with CommomDialog. On confirm, the same signed fields are
                // built and posted to RecipientCancelOrder on a worker thread, and the reply goes
                // to the CANCEL_ORDER case.
                new CommomDialog(context, R.style.dialog, "您确定取消订单吗？", new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            finish();
                            map.put("RecipientID", SP.getUserId());
                            map.put("ID", order.getID() + "");
                            map.put("Timestamp", lTimeChuo + "");
                            map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeChuo + SP.getUserToken()));
                            new Thread() {
                                @Override
                                public void run() {
                                    String url = MyApplication.IP_ORDER + "RecipientCancelOrder";
                                    String result = JsonUtil.getPostData(url, map);

                                    Message msg = new Message();
                                    msg.obj = result;
                                    msg.what = CANCEL_ORDER;
                                    handler.sendMessage(msg);
                                }
                            }.start();
                            // The dialog is dismissed here only on the confirm branch.
                            dialog.dismiss();
                        }
                    }
                }).setTitle("提示").show();
                break;
        }
    }

    //获取游戏结果

    private void getGameOver(int gamenumber) {
        LinearLayout ll_one = (LinearLayout) findViewById(R.id.ll_daiyu_order_one);
        LinearLayout ll_two = (LinearLayout) findViewById(R.id.ll_daiyu_order_two);
        LinearLayout ll_three = (LinearLayout) findViewById(R.id.ll_daiyu_order_three);
        LinearLayout ll_four = (LinearLayout) findViewById(R.id.ll_daiyu_order_four);
        RadioGroup rg_game_sf = (RadioGroup) findViewById(R.id.rg_game_sf);
        tv_game_cg = (TextView) findViewById(R.id.tv_game_cg);
        RadioGroup rg_game_sf2 = (RadioGroup) findViewById(R.id.rg_game_sf2);
        tv_game_cg2 = (TextView) findViewById(R.id.tv_game_cg2);
        RadioGroup rg_game_sf3 = (RadioGroup) findViewById(R.id.rg_game_sf3);
        tv_game_cg3 = (TextView) findViewById(R.id.tv_game_cg3);
        RadioGroup rg_game_sf4 = (RadioGroup) findViewById(R.id.rg_game_sf4);
        tv_game_cg4 = (TextView) findViewById(R.id.tv_game_cg4);

        switch (gamenumber) {
            case 1:
                ll_one.setVisibility(View.VISIBLE);
                ll_two.setVisibility(View.GONE);
                ll_three.setVisibility(View.GONE);
                ll_four.setVisibility(View.GONE);
                break;
            case 2:
                ll_one.setVisibility(View.VISIBLE);
                ll_two.setVisibility(View.VISIBLE);
                ll_three.setVisibility(View.GONE);
                ll_four.setVisibility(View.GONE);
                break;
            case 3:
                ll_one.setVisibility(View.VISIBLE);
                ll_two.setVisibility(View.VISIBLE);
                ll_three.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.GONE);
                break;
            case 4:
                ll_one.setVisibility(View.VISIBLE);
                ll_two.setVisibility(View.VISIBLE);
                ll_three.setVisibility(View.VISIBLE);
                ll_four.setVisibility(View.VISIBLE);
                break;
            default:

                break;
        }
        // The label becomes visible on the first choice. Example: checking rb_fu sets tv_game_cg
        // to "负" in white on shape_circle_blue; an ID that matches none of the three buttons only
        // makes the label visible.
        rg_game_sf.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                tv_game_cg.setVisibility(View.VISIBLE);
                if (R.id.rb_sheng == i) {
                    tv_game_cg.setText("胜");
                    tv_game_cg.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg.setBackgroundResource(R.drawable.shape_circle_red);
                } else if (R.id.rb_fu == i) {

                    tv_game_cg.setText("负");
                    tv_game_cg.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg.setBackgroundResource(R.drawable.shape_circle_blue);
                } else if (R.id.rb_meida == i) {
                    tv_game_cg.setText("没打");
                    tv_game_cg.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg.setBackgroundResource(R.drawable.shape_circle_yellow);
                }
            }
        });
        // Same mapping for game two, using the IDs ending in 2 and the label tv_game_cg2.
        rg_game_sf2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                tv_game_cg2.setVisibility(View.VISIBLE);
                if (R.id.rb_sheng2 == i) {
                    tv_game_cg2.setText("胜");
                    tv_game_cg2.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg2.setBackgroundResource(R.drawable.shape_circle_red);
                } else if (R.id.rb_fu2 == i) {
                    tv_game_cg2.setText("负");
                    tv_game_cg2.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg2.setBackgroundResource(R.drawable.shape_circle_blue);
                } else if (R.id.rb_meida2 == i) {
                    tv_game_cg2.setText("没打");
                    tv_game_cg2.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg2.setBackgroundResource(R.drawable.shape_circle_yellow);
                }
            }
        });
        // Same mapping for game three, using the IDs ending in 3 and the label tv_game_cg3.
        rg_game_sf3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                tv_game_cg3.setVisibility(View.VISIBLE);
                if (R.id.rb_sheng3 == i) {
                    tv_game_cg3.setText("胜");
                    tv_game_cg3.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg3.setBackgroundResource(R.drawable.shape_circle_red);
                } else if (R.id.rb_fu3 == i) {
                    tv_game_cg3.setText("负");
                    tv_game_cg3.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg3.setBackgroundResource(R.drawable.shape_circle_blue);
                } else if (R.id.rb_meida3 == i) {
                    tv_game_cg3.setText("没打");
                    tv_game_cg3.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg3.setBackgroundResource(R.drawable.shape_circle_yellow);
                }
            }
        });
        // Same mapping for game four, using the IDs ending in 4 and the label tv_game_cg4.
        rg_game_sf4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                tv_game_cg4.setVisibility(View.VISIBLE);
                if (R.id.rb_sheng4 == i) {
                    tv_game_cg4.setText("胜");
                    tv_game_cg4.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg4.setBackgroundResource(R.drawable.shape_circle_red);
                } else if (R.id.rb_fu4 == i) {
                    tv_game_cg4.setText("负");
                    tv_game_cg4.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg4.setBackgroundResource(R.drawable.shape_circle_blue);
                } else if (R.id.rb_meida4 == i) {
                    tv_game_cg4.setText("没打");
                    tv_game_cg4.setTextColor(getResources().getColor(R.color.color_white));
                    tv_game_cg4.setBackgroundResource(R.drawable.shape_circle_yellow);
                }
            }
        });


    }

    //  发送完成
    private void getPostComplete(final Map<String, String> postMap, final int gameNumber, final List<String> list) {
          new Thread(){
              public void run(){
              }
          }.start();
    }

}
