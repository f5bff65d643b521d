/*
 * Shows the publisher's view of one order and lets them ready it, cancel it with a reason,
 * complain, chat, or open related pages. onResume posts LOAD_SUCCESS to the main-thread handler,
 * which restarts the title shake loop and fetches "GetPublisherOrderDetails" on a worker thread.
 * The reply comes back as code 11. That case fills the views, stores order fields in member
 * strings, and starts two more worker fetches that reply as code 13 (recipient profile) and 14
 * (evaluation). Click handlers read those member strings, so actions tried before loading finishes
 * see empty strings and show a toast. A successful ready post triggers another LOAD_SUCCESS
 * reload.
 */
package com.sytalia.daiyu.order.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.DaiyOrderGameNumberAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.CommomDialog;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.message.activity.ChatQueryKefuActivity;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.EvaluateDaiyuOrderActivity;
import com.sytalia.daiyu.my.activity.TousuDaiyuOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.GlideRoundTransform;
import com.sytalia.daiyu.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知－代理－订单详情body
 */
public class MyOrderMessageNotifaActivity2 extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set to this activity in onCreate, so it refers to the most recently created instance of the
     * screen.
     */
    public static Activity instance;
    /**
     * The handler also switches on the literal codes 10, 11, 13 and 14 for worker results, so any
     * new constant must avoid those values as well as 0 to 3.
     */
    private final int LOAD_SUCCESS = 0;//加载订单主要显示的内容
    private final int CANCEL_ORDER = 1;//取消订单
    private final int ZHUNBEI_ORDER = 2;//准备订单
    private final int DOUYIDOU = 3;//抖一抖
    /**
     * Recipient's Code from the code-13 profile reply, passed to the chat screen as "contactId".
     */
    private String Code;
    private TextView tv_time, orderbz, recomm_sex, tv_ordernum, tv_ordertype, createtime, paytime, completetime;//订单号，类型，时间，局数
    private ImageView iv_fz, rl_iv;//复制
    private RelativeLayout rl_sex;
    private TextView lianxikefu;
    private TextView Area;//区
    private TextView tv_order_jushu;//局数
    private TextView tv_order_sfmoney;//实付款
    private TextView textView1;//等级
    private TextView textView2;//胜率
    private ImageView vip;
    private TextView tv_order_task_name;//订单任务名
    private TextView tv_order_money;
    private TextView tv_order_jds;//代练接单数
    private TextView tv_daiyu_order_game;//游戏名
    private TextView tv_order_publisher_name;//发布者姓名
    private ImageView iv_order_head;//icon头像
    private Button btn_order_fuwuz_zbchat;//准备
    private ImageView iv_ordering_titlebar;//类型
    private TextView youximoshi;//游戏模式
    private TextView tv_order_state;//订单状态状态
    private ImageView image_left;
    private LinearLayout ll_quxiao, body_ll;//取消－复选框
    private TextView gengduo;//更多
    private TextView tv_pj_icon;
    private TextView btn_order_fuwuz_cancel;//取消
    private TextView btn_chat;
    private TextView my_title_right;
    private Context context;
    /**
     * The eight reason checkboxes of the current cancel popup; onCheckedChanged walks this list to
     * keep at most one checked.
     */
    private List<CheckBox> list = new ArrayList<CheckBox>();
    /**
     * Replaced in init by the intent's "orderId" extra; it is sent with the detail request, the
     * ready post and the cancel post.
     */
    private String orderId = "";
    /**
     * Fields from strRecipientID down to OrderNumber are filled by handler case 11. They stay ""
     * until a load succeeds, and the click handlers test for "" to refuse actions.
     */
    private String strRecipientID = "";
    private String strType = "";
    private String strGameId = "";
    private String strPublisherID = "";
    private String state = "";
    private String OrderNumber = "";
    /**
     * Ready flags kept as the raw strings from the order JSON; the code only distinguishes "" and
     * "true".
     */
    private String strPublisherReady = "";
    private String strRecipientReady = "";
    /**
     * strChatName, strChatHead and userID are filled by handler case 13 from the recipient
     * profile.
     */
    private String strChatCode = "";
    private String strChatName = "";
    private String strChatHead = "";
    private String userID = "";
    /**
     * Shake animation loaded in init and replayed on the share button by each DOUYIDOU message.
     */
    private Animation shake;
    private BasePopupWindow popupWindow;
    /**
     * Text of the reason last checked in the popup, set by onCheckedChanged and reset when the
     * popup is dismissed by tapping its outer area; the submit button reads the checked box
     * directly instead.
     */
    private String content = null;

    /**
     * context and instance are assigned before init, which binds views and must run after
     * setContentView; the first data load is left to onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.daiyu_order_message_body2);
        context = this;
        instance = this;
        init();
    }

    /**
     * Created during activity construction on the main thread, so every message is handled there;
     * worker threads only post Message objects and all view updates happen in this switch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Map<String, Object> map;
            switch (msg.what) {
                case LOAD_SUCCESS:
                    // Each reload restarts the shake timer; douYiDou removes any pending DOUYIDOU
                    // first, so reloading never starts a second loop.
                    douYiDou();
                    HttpUtil.showProgress(context, "加载中...");
                    // The button text is reset before the request so that case 11 shows "已准备" only
                    // when the fresh ready flags call for it.
                    btn_order_fuwuz_zbchat.setText("准备游戏");
                    queryGetOrderDetails(orderId, "GetPublisherOrderDetails");
                    break;
                case CANCEL_ORDER:
                    // A reply whose "Message" is "成功" counts as success and triggers a full
                    // reload; any other message text is shown to the user as is.
                    map = HttpUtil.getMapForJson(msg.obj.toString());
                    if (map.get("Message").toString().equals("成功")) {
                        ToastMessage.show(context, "取消成功");
                        handler.sendEmptyMessage(LOAD_SUCCESS);
                    } else {
                        ToastMessage.show(context, map.get("Message").toString());
                    }
                    break;
                case ZHUNBEI_ORDER:
                    map = HttpUtil.getMapForJson(msg.obj.toString());
                    // An unparseable reply gives a null map; it is reported here instead of
                    // reaching the get calls below.
                    if (map == null) {
                        ToastMessage.show(context, "数据加载失败，请稍后再试！");
                        break;
                    }
                    if (map.get("Message").toString().equals("成功")) {
                        ToastMessage.show(context, "已准备");
                        handler.sendEmptyMessage(LOAD_SUCCESS);
                    } else {
                        ToastMessage.show(context, map.get("Message").toString());
                    }
                    break;
                // Plays the shake and schedules the next one, so it repeats every 5000 ms until
                // onPause removes it.
                case DOUYIDOU:
                    my_title_right.startAnimation(shake);
                    douYiDou();
                    break;
                // Posted by queryGetOrderDetails when the first response line is empty or the
                // request throws.
                case 10:
                    HttpUtil.dismissProgress();
                    ToastMessage.show(context, "加载失败");
                    break;
                // msg.obj is the first line of the detail response. Its "Data" field is itself
                // JSON holding "Order" (one object) and "RecordList" (an array of per-game
                // records).
                case 11:
                    HttpUtil.dismissProgress();
                    String webStrs = msg.obj.toString();
                    Log.i("hhhhhhhh", webStrs);
                    Map<String, Object> map2 = HttpUtil.getMapForJson(webStrs);//Data包括Order和RecordList
                    Map<String, Object> map3 = HttpUtil.getMapForJson(map2.get("Data").toString());
                    if (map3 == null) {
                        ToastMessage.show(context, "该数据不存在");
                        break;
                    }
                    // "Order" is a single JSON object, so it is wrapped in brackets to parse as a
                    // one-element list; the loop below therefore runs once per load.
                    List<Map<String, Object>> lists = HttpUtil.getListForJson("[" + map3.get("Order").toString() + "]");//子订单Order
                    if (lists == null) {
                        break;
                    }
                    map3.get("ActualAmount").toString();
                    // Declared outside the loop so the last order's count and Money reach
                    // getDatePrr after the loop.
                    int gameNumber = 0;
                    Double totalMoney = 0.0;
                    if (!lists.isEmpty()) {
                        for (final Map<String, Object> listZi : lists) {
                            if (!map2.isEmpty()) {
                                state = listZi.get("State").toString();//状态
                                strPublisherReady = listZi.get("PublisherReady").toString();
                                strRecipientReady = listZi.get("RecipientReady").toString();
                                OrderNumber = listZi.get("OrderNumber").toString();
                                tv_ordernum.setText(listZi.get("OrderNumber").toString());

                                if (listZi.get("Type").toString().equals("2")) {
                                    tv_ordertype.setText("超级订单");
                                } else {
                                    tv_ordertype.setText("普通订单");
                                }
                                strRecipientID = listZi.get("RecipientID").toString();
                                strPublisherID = listZi.get("PublisherID").toString();
                                // Both flags empty means neither side is ready, so the ready
                                // action is offered. Both "true" greys the button, hides cancel
                                // and shrinks the menu. Publisher-only "true" just greys the
                                // button. Recipient-only "true" keeps the text set by
                                // LOAD_SUCCESS.
                                if (strPublisherReady.equals("") && strRecipientReady.equals("")) {

                                    btn_order_fuwuz_zbchat.setText("准备游戏");

                                } else if (strPublisherReady.equals("true") && strRecipientReady.equals("true")) {
                                    btn_order_fuwuz_zbchat.setText("已准备");
                                    btn_order_fuwuz_zbchat.setBackgroundColor(Color.GRAY);
                                    btn_order_fuwuz_cancel.setVisibility(View.GONE);
                                    ViewGroup.LayoutParams layoutParams = ll_quxiao.getLayoutParams();
                                    // LayoutParams.height is in pixels, so this is 70 px rather
                                    // than dp.
                                    layoutParams.height = 70;
                                    ll_quxiao.setLayoutParams(layoutParams);
                                } else if (strPublisherReady.equals("true")) {

                                    btn_order_fuwuz_zbchat.setText("已准备");
                                    btn_order_fuwuz_zbchat.setBackgroundColor(Color.GRAY);
                                }

                                // The recipient profile is fetched only once someone has taken the
                                // order. Until then userID stays "", which blocks chat, and the
                                // profile views keep their layout defaults.
                                if (!strRecipientID.equals("")) {
                                    getUserInfo(strRecipientID);//代练者的信息
                                }
                                // GameNumber and GameID are parsed with Integer.parseInt, so a
                                // non-numeric value throws here on the main thread.
                                gameNumber = Integer.parseInt(listZi.get("GameNumber").toString());
                                strType = listZi.get("Type").toString();
                                strGameId = listZi.get("GameID").toString();
                                //区分订单时间
                                tv_order_task_name.setText(listZi.get("Task").toString());
                                String orderStateName = Tools.getOrderStateName(Integer.parseInt(listZi.get("State").toString()));
                                tv_order_state.setText(orderStateName);

                                String daiyu_order_game_name = JsonUtil.getGameName(context, Integer.parseInt(listZi.get("GameID").toString()));
                                String areaName = JsonUtil.getAreaName(context, listZi.get("GameID").toString(), listZi.get("AreaID").toString());
                                Double gameNumberDouble = Double.parseDouble(listZi.get("GameNumber").toString());
                                totalMoney = Double.parseDouble(listZi.get("Money").toString());
                                // Type "3" orders show a duration. For game IDs 2, 4 and 5,
                                // GameNumber counts half hours: 5 gives 2.5小时, and 1 is shown
                                // directly as 0.5小时. For game IDs 1, 3 and 6 it counts whole
                                // hours.
                                if (strType.equals("3")) {
                                    if (strType.equals("3") && strGameId.equals("3") || strGameId.equals("1") || strGameId.equals("6")) {
                                        tv_time.setText("订单时间：");
                                        tv_order_jushu.setText(listZi.get("GameNumber").toString() + "小时");
                                    } else if (strType.equals("3") && strGameId.equals("2") || strGameId.equals("4") || strGameId.equals("5")) {
                                        tv_time.setText("订单时间：");
                                        if (listZi.get("GameNumber").toString().equals("1")) {
                                            tv_order_jushu.setText("0.5小时");
                                        } else {
                                            // Worked case: GameNumber "3" gives 3 / 2 = 1.5, shown
                                            // as "1.5小时".
                                            double d = Double.parseDouble(listZi.get("GameNumber").toString()) / 2;//计算小时

                                            tv_order_jushu.setText(d + "小时");
                                        }
                                    }

                                } else if (strType.equals("2") && strGameId.equals("2") || strGameId.equals("1")) {
                                    tv_time.setText("订单局数：");
                                    tv_order_jushu.setText(listZi.get("GameNumber").toString() + "局");
                                } else if (strType.equals("2") && strGameId.equals("3") || strGameId.equals("4") || strGameId.equals("5") || strGameId.equals("6")) {
                                    tv_time.setText("订单时间：");
                                    tv_order_jushu.setText(listZi.get("GameNumber").toString() + "小时");
                                }

                                Area.setText(areaName);//区
                                // The order amount is computed from the unit Money and the
                                // GameNumber as a double through Tools.mul. PayMoney below is
                                // shown separately as the amount actually paid.
                                Double totalPrice = Tools.mul(totalMoney, gameNumberDouble);
                                tv_order_money.setText("¥" + Utils.doubleToString(totalPrice));//订单金额
                                tv_order_sfmoney.setText("¥" + Utils.doubleToString(Double.parseDouble(listZi.get("PayMoney").toString())));//实付款
                                tv_daiyu_order_game.setText(daiyu_order_game_name);
                                // Starts the evaluation fetch for this order and the current user;
                                // its result returns as code 14.
                                getgetOrderListEvaluate(listZi.get("ID").toString(), SP.getUserId() + "");

                                //订单创建时间
                                String time5 = listZi.get("PublisherTime").toString().substring(6, 19);//""PublisherTime":"/Date(1515661904957+0800)/","=>"/Date(1505657609161+0800)/"
                                String strTime5 = JsonUtil.stampToDate(time5);
                                //订单创建时间
                                createtime.setText(strTime5);
                                //支付时间
                                String time6 = listZi.get("PayTime").toString().substring(6, 19);//""PublisherTime":"/Date(1515661904957+0800)/","=>"/Date(1505657609161+0800)/"
                                String strTime6 = JsonUtil.stampToDate(time6);
                                //支付时间
                                paytime.setText(strTime6);
                                //完成时间
                                if (listZi.get("CompleteTime") == null || listZi.get("CompleteTime").equals("")) {
                                    completetime.setText("订单进行中...");
                                } else {
                                    //完成时间
                                    String time7 = listZi.get("CompleteTime").toString().substring(6, 19);//""PublisherTime":"/Date(1515661904957+0800)/","=>"/Date(1505657609161+0800)/"
                                    String strTime7 = JsonUtil.stampToDate(time7);
                                    //完成时间
                                    completetime.setText(strTime7);
                                }
                                //订单备注
                                orderbz.setText(listZi.get("Remarks").toString());


                            }
                            // Both copy listeners capture this order's map and are rebound on
                            // every load, so they always copy the latest OrderNumber through
                            // android.text.ClipboardManager.
                            iv_fz.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    manager.setText(listZi.get("OrderNumber").toString());
                                    ToastMessage.show(context, "复制成功");
                                }
                            });
                            tv_ordernum.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    manager.setText(listZi.get("OrderNumber").toString());
                                    ToastMessage.show(context, "复制成功");
                                }
                            });
                        }
                    }

                    // RecordList holds one record per game. It goes to getDatePrr only when
                    // non-empty, together with the count and Money kept from the loop.
                    List<Map<String, Object>> lists2 = HttpUtil.getListForJson(map3.get("RecordList").toString());
                    if (lists2 == null) {
                        break;
                    }

                    if (!lists2.isEmpty()) {
                        getDatePrr(lists2, gameNumber, totalMoney);

                    }
                    break;
                // msg.obj is the list from JsonUtil.getUserListInfo; only its first entry is used,
                // and an empty list leaves the profile views untouched.
                case 13:
                    Log.i("kkkkkkkkk", msg.obj.toString());
                    List<Map<String, Object>> infos = (List<Map<String, Object>>) msg.obj;
                    if (infos.size() > 0) {
                        userID = infos.get(0).get("ID").toString();
                        strChatName = infos.get(0).get("UserName").toString();//姓名
                        Code = infos.get(0).get("Code").toString();//代练编号

                        String sex = infos.get(0).get("Sex").toString();
                        strChatHead = infos.get(0).get("HeadImg").toString();//头像

                        // An Age of "0" is shown as blank rather than as the number.
                        if (infos.get(0).get("Age").toString().equals("0")) {
                            recomm_sex.setText("");
                        } else {
                            recomm_sex.setText(infos.get(0).get("Age").toString());
                        }

                        // Sex "0" selects the first background and icon pair and any other value
                        // the second; showHeadImg applies the same rule for the default avatar.
                        if (sex.equals("0")) {
                            rl_sex.setBackgroundResource(R.drawable.ck_selector12);
                            rl_iv.setImageResource(R.drawable.nanooo);
                        } else {
                            rl_sex.setBackgroundResource(R.drawable.ck_selector11);
                            rl_iv.setImageResource(R.drawable.nvooo);
                        }

                        /*Vip信息*/
                        String getVipLevel = infos.get(0).get("Vip").toString();
                        /*接单数*/
                        String getRecipientCount = infos.get(0).get("RecipientCount").toString();
                        /*积分*/
                        infos.get(0).get("Score").toString();
                        /*胜率*/
                        Double getWinProbability = Double.parseDouble(infos.get(0).get("WinProbability").toString()) * 100;
                        /*等级*/
                        String getApplyLevel = infos.get(0).get("ApplyLevel").toString();


                        tv_order_jds.setText("接单数" + getRecipientCount);//接单数
                        textView2.setText("胜率" + doubleToString(getWinProbability) + "%");//代练胜率
                        // ApplyLevel is itself a JSON object keyed by game ID strings, with one
                        // level text per game.
                        Map<String, Object> daiyulist = HttpUtil.getMapForJson(getApplyLevel);
                        String dw_a_no = daiyulist.get("1").toString();
                        if (dw_a_no.equals("")) {
                            dw_a_no = "2";
                        } else {
                            dw_a_no = "1";
                        }
                        daiyulist.get(dw_a_no).toString();
                        String dw_level = getVipLevel;
                        // strGameId was set by case 11 before getUserInfo was started, so it is
                        // already filled when this reply arrives. Game IDs other than "1" to "5"
                        // leave the level text unchanged.
                        if (strGameId.equals("1")) {
                            textView1.setText(daiyulist.get("1").toString());
                        } else if (strGameId.equals("2")) {
                            textView1.setText(daiyulist.get("2").toString());
                        } else if (strGameId.equals("3")) {
                            textView1.setText(daiyulist.get("3").toString());
                        } else if (strGameId.equals("4")) {
                            textView1.setText(daiyulist.get("4").toString());
                        } else if (strGameId.equals("5")) {
                            textView1.setText(daiyulist.get("5").toString());
                        }

                        // Vip "0" hides the badge and "1" to "10" pick a badge image; any other
                        // value leaves the view as laid out.
                        if (dw_level.equals("0")) {
                            vip.setVisibility(View.GONE);
                        } else if (dw_level.equals("1")) {
                            vip.setBackgroundResource(R.drawable.vone);
                        } else if (dw_level.equals("2")) {
                            vip.setBackgroundResource(R.drawable.vtwo);
                        } else if (dw_level.equals("3")) {
                            vip.setBackgroundResource(R.drawable.vthree);
                        } else if (dw_level.equals("4")) {
                            vip.setBackgroundResource(R.drawable.vfour);
                        } else if (dw_level.equals("5")) {
                            vip.setBackgroundResource(R.drawable.vfive);
                        } else if (dw_level.equals("6")) {
                            vip.setBackgroundResource(R.drawable.vsix);
                        } else if (dw_level.equals("7")) {
                            vip.setBackgroundResource(R.drawable.vsev);
                        } else if (dw_level.equals("8")) {
                            vip.setBackgroundResource(R.drawable.vba);
                        } else if (dw_level.equals("9")) {
                            vip.setBackgroundResource(R.drawable.vjiu);
                        } else if (dw_level.equals("10")) {
                            vip.setBackgroundResource(R.drawable.vshi);
                        }

                        showHeadImg(strChatHead, sex);
                        // Kept in lower case for chat use, separately from Code, which is passed
                        // to ChatActivity unchanged.
                        strChatCode = infos.get(0).get("Code").toString().toLowerCase();
                        tv_order_publisher_name.setText(strChatName);
                    }
                    break;
                // Level and Attitude are parsed as doubles, so non-numeric values throw. An empty
                // result list is skipped.
                case 14://获取代练的评价
                    List<Map<String, Object>> infos3 = (List<Map<String, Object>>) msg.obj;
                    if (!infos3.isEmpty()) {
                        if (infos3.size() > 0) {
                            String Level = infos3.get(0).get("Level").toString();
                            String Attitude = infos3.get(0).get("Attitude").toString();
                            infos3.get(0).get("Content").toString();
                            Tools.rBarXingCount(Double.parseDouble(Level), Double.parseDouble(Attitude));

                        }
                    }
                    break;

            }
        }
    };

    /*抖一抖*/
    private void douYiDou() {
        // Removing before the delayed send keeps at most one pending DOUYIDOU. Because handling it
        // calls this method again, the shake repeats every 5000 ms until onPause removes it.
        handler.removeMessages(DOUYIDOU);
        handler.sendEmptyMessageDelayed(DOUYIDOU, 5000);
    }

    /**
     * Reads the order ID and binds all views and listeners. It runs once from onCreate, and the
     * share button's first shake plays here, before the timed loop starts.
     */
    private void init() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        ((TextView) findViewById(R.id.my_title_text)).setText("订单详情");
        my_title_right = (TextView) findViewById(R.id.my_title_right);
        textView2 = (TextView) findViewById(R.id.textView2);
        tv_time = (TextView) findViewById(R.id.tv_time);
        orderbz = (TextView) findViewById(R.id.orderbz);
        tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
        tv_ordertype = (TextView) findViewById(R.id.tv_ordertype);
        createtime = (TextView) findViewById(R.id.createtime);
        paytime = (TextView) findViewById(R.id.paytime);
        completetime = (TextView) findViewById(R.id.completetime);
        rl_iv = (ImageView) findViewById(R.id.rl_iv);
        iv_fz = (ImageView) findViewById(R.id.iv_fz);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        recomm_sex = (TextView) findViewById(R.id.recomm_sex);
        vip = (ImageView) findViewById(R.id.vip);
        my_title_right.setVisibility(View.VISIBLE);
        my_title_right.setText("分享");
        my_title_right.setOnClickListener(this);
        //动画
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        my_title_right.startAnimation(shake);
        image_left = (ImageView) findViewById(R.id.image_left);
        image_left.setOnClickListener(this);
        btn_chat = (TextView) findViewById(R.id.btn_chat2);
        btn_chat.setOnClickListener(this);
        ll_quxiao = (LinearLayout) findViewById(R.id.ll_quxiao);
        gengduo = (TextView) findViewById(R.id.gengduo);
        iv_order_head = (ImageView) findViewById(R.id.iv_order_head);
        iv_order_head.setOnClickListener(this);
        body_ll = (LinearLayout) findViewById(R.id.body_ll);
        tv_order_publisher_name = (TextView) findViewById(R.id.tv_order_publisher_name);
        iv_ordering_titlebar = (ImageView) findViewById(R.id.iv_ordering_titlebar);
        iv_ordering_titlebar.setBackgroundResource(R.drawable.icon_qd_two);
        tv_order_task_name = (TextView) findViewById(R.id.tv_order_task_name);
        tv_order_jds = (TextView) findViewById(R.id.tv_order_jds);
        tv_daiyu_order_game = (TextView) findViewById(R.id.tv_daiyu_order_game);
        Area = (TextView) findViewById(R.id.Area);
        youximoshi = (TextView) findViewById(R.id.youximoshi);
        tv_order_jushu = (TextView) findViewById(R.id.tv_order_jushu);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        tv_order_sfmoney = (TextView) findViewById(R.id.tv_order_sfmoney);

        textView1 = (TextView) findViewById(R.id.tv_dw);
        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        btn_order_fuwuz_cancel = (TextView) findViewById(R.id.btn_order_fuwuz_cancel);
        btn_order_fuwuz_cancel.setOnClickListener(this);
        lianxikefu = (TextView) findViewById(R.id.lianxikefu);
        lianxikefu.setOnClickListener(this);
        btn_order_fuwuz_zbchat = (Button) findViewById(R.id.btn_order_fuwuz_zbchat);
        btn_order_fuwuz_zbchat.setOnClickListener(this);

        // "更多" toggles the ll_quxiao menu, and tapping the page body always hides it.
        gengduo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_quxiao.getVisibility() == View.VISIBLE) {
                    ll_quxiao.setVisibility(View.GONE);
                } else {
                    ll_quxiao.setVisibility(View.VISIBLE);
                }
            }
        });
        body_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_quxiao.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chat2:
                // userID is set only by the code-13 profile reply. When it is filled, chat opens
                // with the recipient's name, avatar and Code, and this screen is finished.
                if (userID.equals("")) {
                    ToastMessage.show(context, "暂时无法聊天");
                } else {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("userId", userID);
                    intent.putExtra("userIds", SP.getUserId());
                    intent.putExtra("userName", strChatName);
                    intent.putExtra("headImg", strChatHead);
                    intent.putExtra("contactId", Code);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.image_left:
                finish();
                break;
            case R.id.btn_complet_again_order://再来一单
                new CommomDialog(context, R.style.dialog, "您确定再来一单吗？", new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // Needs the recipient, type and game from a completed load. Otherwise
                            // a toast is shown and the dialog stays open.
                            if (strRecipientID.equals("") || strType.equals("") || strGameId.equals("")) {
                                ToastMessage.show(context, "当前网络不稳定，请稍后再试");

                            } else {
                                Intent intent = new Intent(context, OrderAgainActivity.class);
                                intent.putExtra("strRecipientID", strRecipientID);
                                intent.putExtra("type", strType);
                                intent.putExtra("gameId", strGameId);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    }
                }).setTitle("提示").show();
                break;

            // Opens the evaluation page with the name currently shown in the view and the
            // recipient avatar path.
            case R.id.btn_my_order_pl://评价
                if (orderId.equals("")) {
                    ToastMessage.show(context, "暂时无法评论");
                } else {
                    Intent evaluate = new Intent(context, EvaluateDaiyuOrderActivity.class);
                    evaluate.putExtra("orderId", orderId);
                    evaluate.putExtra("userName", tv_order_publisher_name.getText().toString());
                    evaluate.putExtra("headUrl", strChatHead);
                    startActivity(evaluate);
                }
                break;
            case R.id.btn_order_fuwuz_cancel://取消
                //订单取消
                showShareWindow(v, orderId);
                break;
            case R.id.btn_order_fuwuz_zbchat://准备
                // A post is sent only when both ready flags are empty. It includes
                // PublisherReady=true, a Timestamp, and a Nonstr that is MD5 of key, timestamp and
                // token, the same signing as the detail request. Type 2 routes the reply to
                // ZHUNBEI_ORDER.
                if (orderId.equals("")) {
                    ToastMessage.show(context, "请稍后再试");
                } else {
                    Map<String, String> map = new HashMap<>();
                    long lTimeCuo = System.currentTimeMillis();
                    if (strPublisherReady.equals("") && strRecipientReady.equals("")) {
                        map.put("PublisherID", SP.getUserId());
                        map.put("ID", orderId);
                        map.put("PublisherReady", true + "");
                        map.put("Timestamp", lTimeCuo + "");
                        map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                        cancelOrder(MyApplication.IP_ORDER + "IsPublisherReady", map, 2);
                    } else if (strPublisherReady.equals("true")) {
                        ToastMessage.showMessage(context, "你已准备");
                    }
                }
                break;

            case R.id.btn_tsdy://投诉
                // State "5" is treated as already complained and only state "4" opens the
                // complaint dialog; every other state is refused.
                if (state.equals("5")) {
                    ToastMessage.show(context, "您已投诉！");
                } else if (state.equals("4")) {
                    new CommomDialog(context, R.style.dialog, "您确定投诉带鱼吗？", new CommomDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                if (orderId.equals("") || OrderNumber.equals("")) {
                                    ToastMessage.show(context, "暂时无法投诉");
                                } else {
                                    Intent intent = new Intent(context, TousuDaiyuOrderActivity.class);
                                    intent.putExtra("OrderNumber", OrderNumber);
                                    intent.putExtra("orderId", orderId);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }
                        }
                    }).setTitle("提示").show();
                } else {
                    ToastMessage.show(context, "暂时无法投诉");
                }

                break;
            case R.id.lianxikefu:
                Intent intent6 = new Intent();
                intent6.setClass(context, ChatQueryKefuActivity.class);
                startActivity(intent6);
                // Hides the menu along with opening customer service so it is closed when the user
                // returns.
                ll_quxiao.setVisibility(View.GONE);
                break;
            case R.id.my_title_right:
                Tools.shareText(context, 0, "https://www.app.example/");
                break;
            // Opens the evaluation list for the recipient, or for the current user when no
            // recipient is known yet.
            case R.id.iv_order_head:
                Intent intentPj = new Intent(context, DaiyuPjActivity2.class);
                if (strRecipientID.equals("")) {
                    intentPj.putExtra("pjUserID", SP.getUserId());
                } else {
                    intentPj.putExtra("pjUserID", strRecipientID);
                }
                startActivity(intentPj);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, so changes made on pages opened
        // from here show up.
        handler.sendEmptyMessage(LOAD_SUCCESS);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the shake loop while the screen is hidden; onResume restarts it through
        // LOAD_SUCCESS.
        handler.removeMessages(DOUYIDOU);
    }

    /*请求服务端发送数据*/
    private void queryGetOrderDetails(final String orderID, final String getOrderDetails) {
        // Captured once so the Timestamp parameter and the value hashed into Nonstr are identical.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                String path = null;
                try {
                    path = MyApplication.IP_ORDER + getOrderDetails + "?userID=" + SP.getUserId() + "&orderID=" + orderID + "&Timestamp="
                            + lTimeCuo + "&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken());
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String webStrs = reader.readLine();
                    Message msg = new Message();
                    if (webStrs.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        handler.sendMessage(msg);
                    } else {
                        msg.obj = webStrs;
                        msg.what = 11;
                        handler.sendMessage(msg);
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(10);
                }
            }

        }.start();
    }

    /**
     * Runs the profile lookup off the main thread and hands the resulting list to the handler as
     * code 13.
     */
    private void getUserInfo(final String strUserId) {

        new Thread() {
            @Override
            public void run() {
                List<Map<String, Object>> userInfos = JsonUtil.getUserListInfo(strUserId);
                Message msg = new Message();
                msg.obj = userInfos;
                msg.what = 13;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * A non-empty path is loaded with Glide from imgHead2 plus the path, center-cropped with a
     * rounded transform of 4. An empty or null path falls back to a default image by sex.
     */
    private void showHeadImg(String strChatHead, String sex) {
        if (strChatHead != null && !strChatHead.equals("")) {
            Glide.with(context).load(MyApplication.imgHead2 + strChatHead).centerCrop().transform(new GlideRoundTransform(this, 4)).into(iv_order_head);
        } else {
            if (sex.equals("0")) {//0:男 1:女
                iv_order_head.setBackgroundResource(R.drawable.nantouxiang);

            } else {
                iv_order_head.setBackgroundResource(R.drawable.nvtouxiang);
            }
        }
    }

    /**
     * Builds the per-game rows from the records and passes them to a new
     * DaiyOrderGameNumberAdapter; an empty record list returns at once.
     */
    private void getDatePrr(List<Map<String, Object>> lists, int gameNumber, Double bean) {
        if (lists.isEmpty()) {
            return;
        }
        List<Map<String, Object>> game_list = getData(lists, gameNumber, bean);
        new DaiyOrderGameNumberAdapter(context, game_list);
    }

    /**
     * Makes one row per game, with a label from the daiyu_game_number array, the unit price as
     * pjMoney, and that game's IsSuccess. A gameNumber of 3 reads labels 0 to 2 and records 0 to
     * 2, so both must hold at least gameNumber entries or indexing throws. A zero count or price
     * returns an empty list.
     */
    public List<Map<String, Object>> getData(List<Map<String, Object>> lists, int gameNumber, Double bean) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] number = getResources().getStringArray(R.array.daiyu_game_number);
        if (gameNumber == 0 || bean == 0) {
            return list;
        }

        for (int i = 0; i < gameNumber; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("daiyu_game_number", number[i]);
            map.put("pjMoney", bean);
            map.put("IsSuccess", lists.get(i).get("IsSuccess").toString());
            list.add(map);
        }
        return list;
    }

    /*订单代练的评论*/
    private void getgetOrderListEvaluate(final String orderID, final String strUserId) {
        new Thread() {
            @Override
            public void run() {
                List<Map<String, Object>> evaluate = JsonUtil.getOrderListEvaluate(orderID, strUserId);
                Message msg = new Message();
                msg.obj = evaluate;
                msg.what = 14;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /*订单取消/准备的提交*/
    private void cancelOrder(final String path, final Map<String, String> params, final int type) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = JsonUtil.getParamString(params);
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                // Content-Length is taken from the encoded bytes, not the character count, so
                // non-ASCII values are measured correctly.
                byte data[] = result.toString().getBytes();
                try {
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                    os = conn.getOutputStream();
                    os.write(data);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        StringBuilder sb = new StringBuilder();
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                            Message msg = new Message();
                            if (type == 1) {
                                msg.obj = line;
                                msg.what = CANCEL_ORDER;
                                handler.sendMessage(msg);
                            } else if (type == 2) {
                                msg.obj = line;
                                msg.what = ZHUNBEI_ORDER;
                                handler.sendMessage(msg);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 保留两位小数
     */
    public static String doubleToString(double d) {
        // Always two decimals: 75.6 gives "75.60" and 3 gives "3.00".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(d);
    }

    /**
     * 选择取消订单原因的pop
     */
    public void showShareWindow(View parent, final String orderId) {
        popupWindow = new BasePopupWindow(context);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_order_bottom, null);
         /*取消*/
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox6);
        CheckBox checkBox2 = (CheckBox) view.findViewById(R.id.checkbox7);
        CheckBox checkBox3 = (CheckBox) view.findViewById(R.id.checkbox1);
        CheckBox checkBox4 = (CheckBox) view.findViewById(R.id.checkbox2);
        CheckBox checkBox5 = (CheckBox) view.findViewById(R.id.checkbox3);
        CheckBox checkBox6 = (CheckBox) view.findViewById(R.id.checkbox4);
        CheckBox checkBox7 = (CheckBox) view.findViewById(R.id.checkbox5);
        CheckBox checkBox8 = (CheckBox) view.findViewById(R.id.checkbox8);
        //存放复选框的集合
        list.clear();
        list.add(checkBox3);
        list.add(checkBox4);
        list.add(checkBox5);
        list.add(checkBox6);
        list.add(checkBox7);
        list.add(checkBox);
        list.add(checkBox2);
        list.add(checkBox8);
        //设置单选监听
        list.get(0).setOnCheckedChangeListener(this);
        list.get(1).setOnCheckedChangeListener(this);
        list.get(2).setOnCheckedChangeListener(this);
        list.get(3).setOnCheckedChangeListener(this);
        list.get(4).setOnCheckedChangeListener(this);
        list.get(5).setOnCheckedChangeListener(this);
        list.get(6).setOnCheckedChangeListener(this);
        list.get(7).setOnCheckedChangeListener(this);

        Button button = (Button) view.findViewById(R.id.tijiao);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                /*复选框的值初始化*/
                content = null;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer content = new StringBuffer();
                Map<String, String> map = new HashMap<>();
                long lTimeCuo = System.currentTimeMillis();
                // Since onCheckedChanged leaves at most one box checked, this loop sends at most
                // one cancel request, signed like the ready post.
                for (CheckBox checkBox : list) {
                    if (checkBox.isChecked()) {
                        map.put("PublisherID", SP.getUserId());
                        map.put("ID", orderId);
                        map.put("CancelReason", checkBox.getText().toString());
                        map.put("Timestamp", lTimeCuo + "");
                        map.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                        JsonUtil.submitPost(MyApplication.IP_ORDER + "PublisherCancelOrder", map, 5, 2);
                        popupWindow.dismiss();
                        ll_quxiao.setVisibility(View.GONE);
                        // The screen closes right after submitting, so the cancel result is never
                        // shown here.
                        finish();
                    }
                }
            }
        });
        popupWindow.setContentView(view);
        // Color 0 is fully transparent, so the full-screen popup lets the page show through around
        // the dialog layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /*弹出复选框值的变化监听*/
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked == true) {
            //和自己相等的改为复选状态
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getText().toString().equals(buttonView.getText().toString())) {
                    list.get(i).setChecked(true);//改为单选状态
                    content = list.get(i).getText().toString();
                } else {
                    list.get(i).setChecked(false);
                }
            }
        }
    }
}
