/*
 * Hosts the five-tab main screen and starts the app-wide background work: onCreate builds the
 * tabs, logs in to NIM, registers kick-out and custom-notification observers, starts a screenshot
 * listener and fires several signed requests on worker threads. Worker threads hand their results
 * to one of three message handlers (handler, Handler, mHhandler), keyed by integer codes; those
 * handlers update the UI or start the next request. One chain runs getApply, QueryNoAcceptOrder,
 * GetTime, a 30-second countdown and QueryNoAcceptOrder2 before opening AlertDialogActivity.
 * Static fields hold the latest instance, its context and the unread badge, so static helpers can
 * reach them.
 */
package com.sytalia.daiyu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.Dao;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.database.all.SqliteUtils;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.manager.ScreenShotListenManager;
import com.sytalia.daiyu.message.activity.GrabOrderCenterActivity;
import com.sytalia.daiyu.model.UserInfoModel;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity2;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.NotificationTool;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.ui.GuideView;
import com.sytalia.daiyu.updatemanager.UpdateManager;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.GPSUtils;
import com.sytalia.daiyu.util.LoginOutUtil;
import com.sytalia.daiyu.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Extends TabActivity, so each tab's content is a separate child activity started from an Intent
 * in initView; the bottom-bar views here only change which tag is current.
 */
public class MainActivity extends TabActivity {
    private static final int CLOSE = 4;
    private TabHost tabHost;

    /**
     * Coupon list parsed from the GetNewUserGift reply by Handler case 11 and read by
     * showShareWindow; it is static because that method is static and has no instance to go
     * through.
     */
    private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();

    private Dialog dialog;

    /**
     * Message codes for handler: 0–3 and 66 switch to tabs "1" to "5", 5 logs in through
     * MyApplication.loginWyy and 6 opens the screenshot share dialog. They share one switch with
     * 7, 10, 18 and 188, so a new code must avoid all of these.
     */
    private final int LOAD_ONE_PAGE = 0, LOAD_TWO_PAGE = 1,
            LOAD_THREE_PAGE = 2, LOAD_FOUR_PAGE = 3, LOAD_FIVE_PAGE = 66,LOGIN_WYY = 5,JT_FX = 6;
    /**
     * Sent by loadData once the UpdateUser reply has been stored in strData.
     */
    private final int LOAD_POST_DATA_SUCCESS = 7;
    /**
     * Used by three handlers in different ways. handler expects msg.obj to be the List from
     * getApply, and Handler only dismisses the progress view. mHhandler has no case for it, so
     * empty-reply messages sent to mHhandler are dropped.
     */
    private final int LOAD_GET_RECOUT2 = 10;
    private String strs;
    /**
     * Plain main-thread handler used only for the delayed steps of the screenshot capture in
     * dialogForJp and getImageView.
     */
    private Handler mHandler = new Handler();
    /**
     * showWm stays true until createFloatView first adds its view to the WindowManager; after
     * that, that method calls updateViewLayout instead.
     */
    private boolean flags = true, showWm = true;
    private RelativeLayout rlout_jietu;
    private ImageView iv_jt_pic;
    /**
     * Static so the static helpers messageReadCount and showShareWindow can inflate views and
     * reach services; each onCreate overwrites it with the newest MainActivity.
     */
    private static Context context;
    private int isFirst2;
    private GuideView guideView;
    private GuideView guideView2;
    /**
     * Unread-count badge, static for messageReadCount; it is only assigned in initView, so
     * initView must run before any call to messageReadCount.
     */
    private static TextView tv_wd;
    /**
     * Id of the last element in the latest custom notification. The observer in getNoticfation
     * writes it, and initViews reads it when it builds the tap intent's extras.
     */
    String orderId = null;
    private int orderDialogState = 0;
    private WindowManager wm;
    private WindowManager.LayoutParams params;
    private View view;
    private FrameLayout layout1;
    private FrameLayout layout2;
    private FrameLayout layout3;
    private FrameLayout layout4;
    private FrameLayout layout5;
    private TextView tab_message_text;
    private TextView tab_my_text;
    private TextView tab_daiyu_text;
    private TextView tab_message_text2;
    private ImageView iv_daiyu;
    /**
     * True only between onResume and onPause, so the screenshot listener ignores captures taken
     * while this screen is not in the foreground.
     */
    private boolean isJT = true;
    private View parentView;
    private LocationManager lm;
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    private GuideView guideView3;
    /**
     * Raw UpdateUser reply, written on the loadData worker thread before LOAD_POST_DATA_SUCCESS is
     * sent, so the handler case reads it only after it has been set.
     */
    private String strData;
    private ImageView iv_zy;
    private ImageView tab_message;
    private ImageView tab_my;
    private ImageView tab_message_click2;
    /**
     * Request code sent with the whole permission batch in showContacts.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;
    private static final int LOCATION_CODE = 11;
    /**
     * Latest MainActivity, assigned in onCreate and passed to Tools.takeScreenShot from the
     * screenshot callback.
     */
    public static Activity instance;

    /**
     * Countdown started by time(); each call replaces this reference with a new timer.
     */
    CountDownTimer timer;

    /**
     * Third step of the unaccepted-order chain: it calls the GetTime endpoint on a worker thread.
     * A non-empty first line is posted to mHhandler as code 222, which starts the 30-second
     * countdown.
     */
    private void GetTime() {
        final long lTimeCuo = System.currentTimeMillis();
        Thread t = new Thread() {
            public void run() {
                try {
                    // 用来拼接路径
                    StringBuilder sb = new StringBuilder(MyApplication.IP_GAME
                            + "GetTime");
                    sb.append("?Timestamp=");
                    sb.append(lTimeCuo);
                    sb.append("&Nonstr=");
                    // Nonstr is the MD5 of MyApplication.key followed by the same lTimeCuo sent as
                    // Timestamp, so both values must come from the one captured time; this
                    // endpoint adds no user token to the hash.
                    sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));

                    // 创建一个url对象，将请求路径传入进来，在从url里面拿出一个http连接对象
                    URL url = new URL(sb.toString());
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(
                                    httpUrlConnection.getInputStream(), "utf-8"));

                    // Only the first line of the body is read. If the body is empty, readLine
                    // returns null and equals throws; the catch below prints the trace and no
                    // message is sent.
                    String s = bufferedReader.readLine();
                    Message msg = new Message();
                    // An empty first line goes to mHhandler with code 10, which mHhandler does not
                    // handle, so the chain stops here.
                    if (s.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = LOAD_GET_RECOUT2;
                        mHhandler.sendMessage(msg);
                    } else {// 成功
                        msg.obj = s;
                        msg.what = 222;
                        mHhandler.sendMessage(msg);
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Starts a CountDownTimer of num seconds with a one-second tick; when it finishes it runs
     * QueryNoAcceptOrder2, the second lookup of unaccepted orders.
     */
    private void time(int num) {
        // Both arguments are in milliseconds. time(30) gives 30000 ms with a tick every 1000 ms,
        // so the log counts down from about 29 seconds before onFinish runs.
        timer = new CountDownTimer(1000 * num, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("zcxz", millisUntilFinished/1000 + "\"" + "--");
            }

            @Override
            public void onFinish() {
                Log.i("zcxz", "完成");
                // onFinish runs on the thread that created the timer, here the main thread through
                // mHhandler; the lookup itself then moves to its own worker thread.
                QueryNoAcceptOrder2();


            }
        };
        timer.start();
    }

    /**
     * Each bottom-bar frame posts its tab code to handler instead of switching directly, so every
     * tab switch, including the initial one from initView, takes the same path. The network check
     * runs first on every tap.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MyApplication.checkNetWork(context);
            if (v == layout1) {
                handler.sendEmptyMessage(LOAD_ONE_PAGE);
            } else if (v == layout2) {
                handler.sendEmptyMessage(LOAD_TWO_PAGE);
            } else if (v == layout3) {
                handler.sendEmptyMessage(LOAD_THREE_PAGE);
            } else if (v == layout4) {
                handler.sendEmptyMessage(LOAD_FOUR_PAGE);
            } else if (v == layout5) {
                handler.sendEmptyMessage(LOAD_FIVE_PAGE);
            }
        }
    };
    static Map<String, Object> resultMap;
    static List<Map<String, Object>> listArr;
    /**
     * Main handler, created while the activity is constructed, so it runs on the main thread. It
     * applies tab changes and processes the getApply, UpdateUser, order-lookup, login and
     * screenshot messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final android.os.Message msg) {

            switch (msg.what) {
                case LOAD_ONE_PAGE:
                    // Tags "1" to "5" are the ones initView gives to MessageActivity2, MyActivity,
                    // HomeDynamicActivity, QuickOrderActivity and MainsActivity.
                    tabHost.setCurrentTabByTag("1");
                    tab_my.setImageResource(R.drawable.wdm);
                    iv_daiyu.setImageResource(R.drawable.dtmaad);
                    tab_message.setImageResource(R.drawable.xxmm);
                    tab_message_click2.setImageResource(R.drawable.dtm);
                    iv_zy.setBackgroundResource(R.drawable.dyzyimgwdz);
                    // In each of the first four tab cases exactly one label gets menu_gree and the
                    // other three get menu_black, and the icons are swapped to match. Changing one
                    // tab's look means updating every case here.
                    tab_message_text.setTextColor(getResources().getColor(
                            R.color.menu_gree));
                    tab_my_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_daiyu_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_message_text2.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    // Analytics event for each tab; tabs "4" and "5" both report tabar_takerOrder.
                    MobclickAgent.onEvent(context, "tabar_message");
                    break;
                case LOAD_TWO_PAGE:
                    tabHost.setCurrentTabByTag("2");
                    tab_my.setImageResource(R.drawable.wdmm);
                    iv_daiyu.setImageResource(R.drawable.dtmaad);
                    tab_message.setImageResource(R.drawable.xxm);
                    tab_message_click2.setImageResource(R.drawable.dtm);
                    iv_zy.setBackgroundResource(R.drawable.dyzyimgwdz);
                    tab_message_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_my_text.setTextColor(getResources().getColor(
                            R.color.menu_gree));
                    tab_daiyu_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_message_text2.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    MobclickAgent.onEvent(context, "tabar_personal");
                    break;

                case LOAD_THREE_PAGE:
                    tabHost.setCurrentTabByTag("3");
                    iv_zy.setBackgroundResource(R.drawable.dyzyimgwdz);
                    tab_my.setImageResource(R.drawable.wdm);
                    iv_daiyu.setImageResource(R.drawable.dymm);
                    tab_message.setImageResource(R.drawable.xxm);
                    tab_message_click2.setImageResource(R.drawable.dtm);
                    tab_message_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_my_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_daiyu_text.setTextColor(getResources().getColor(
                            R.color.menu_gree));
                    tab_message_text2.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    MobclickAgent.onEvent(context, "tabar_homePage");
                    break;
                case LOAD_FOUR_PAGE:
                    tabHost.setCurrentTabByTag("4");
                    tab_my.setImageResource(R.drawable.wdm);
                    iv_zy.setBackgroundResource(R.drawable.dyzyimgwdz);
                    iv_daiyu.setImageResource(R.drawable.dtmaad);
                    tab_message.setImageResource(R.drawable.xxm);
                    tab_message_click2.setImageResource(R.drawable.dtmm);
                    tab_message_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_my_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_daiyu_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_message_text2.setTextColor(getResources().getColor(
                            R.color.menu_gree));
                    MobclickAgent.onEvent(context, "tabar_takerOrder");
                    break;
                // None of the four text views belongs to the fifth tab, so all four turn black and
                // only iv_zy switches to its selected background.
                case LOAD_FIVE_PAGE:

                    tabHost.setCurrentTabByTag("5");
                    tab_my.setImageResource(R.drawable.wdm);
                    iv_daiyu.setImageResource(R.drawable.dtmaad);
                    tab_message.setImageResource(R.drawable.xxm);
                    tab_message_click2.setImageResource(R.drawable.dtm);
                    iv_zy.setBackgroundResource(R.drawable.dyzyimgydz);
                    tab_message_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_my_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_daiyu_text.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    tab_message_text2.setTextColor(getResources().getColor(
                            R.color.menu_black));
                    MobclickAgent.onEvent(context, "tabar_takerOrder");
                    break;

                // Result of getApply: msg.obj is the user list from JsonUtil.getUserListInfo. An
                // empty list skips both the order lookup and the notification-permission prompt.
                case LOAD_GET_RECOUT2:
                    List<Map<String, Object>> lk = (List<Map<String, Object>>) msg.obj;
                    if (!lk.isEmpty()) {
                        // Starts the order chain: QueryNoAcceptOrder, then GetTime through code
                        // 18, then a 30-second countdown, then QueryNoAcceptOrder2.
                        QueryNoAcceptOrder();
                        String string = null;
                        // Only the last element's ApplyType survives the loop, so with several
                        // entries the earlier ones are not used.
                        for (int i = 0; i < lk.size(); i++) {
                            string = lk.get(i).get("ApplyType").toString();
                        }
                        // ApplyType is itself a JSON object string. Keys "1", "2", "3", "4" and
                        // "7" are each read with get(...).toString(), so a missing key makes that
                        // call throw.
                        Map<String, Object> mapForJson = HttpUtil.getMapForJson(string);
                        String v1 = mapForJson.get("1").toString();
                        String v2 = mapForJson.get("2").toString();
                        String v3 = mapForJson.get("3").toString();
                        String v4 = mapForJson.get("4").toString();
                        String v7 = mapForJson.get("7").toString();
                        // The prompt is considered as soon as any value is not "0". For example,
                        // {"1":"0","2":"1","3":"0","4":"0","7":"0"} makes v2 differ, and the
                        // dialog shows if notifications are off.
                        if (!v1.equals("0") || !v2.equals("0") || !v3.equals("0") || !v4.equals("0") || !v7.equals("0")) {
                            // Checks the app's own notification switch through
                            // isNotificationEnabled, which picks the check by API level.
                            if (!isNotificationEnabled(context)) {
                                Dialog tiaoshuDialog = new Dialog(context, R.style.Dialog);
                                tiaoshuDialog.setContentView(R.layout.dialog_tankuang);
                                final TextView caln = (TextView) tiaoshuDialog.findViewById(R.id.dialog_login_out_caln);
                                final TextView zhixing = (TextView) tiaoshuDialog.findViewById(R.id.dialog_login_out_submit);
                                zhixing.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        gotoSet();
                                        tiaoshuDialog.dismiss();
                                    }
                                });
                                caln.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        tiaoshuDialog.dismiss();
                                    }
                                });
                                // Not cancelable, so the user must press one of the two buttons;
                                // the submit button opens notification settings through gotoSet
                                // before dismissing.
                                tiaoshuDialog.setCancelable(false);
                                tiaoshuDialog.show();
                            }
                        }
                    }

                    break;
                // Reply to loadData's UpdateUser post; a null parse result leaves the case without
                // reading Message.
                case LOAD_POST_DATA_SUCCESS:
                    HttpUtil.dismissProgress();
                    Map<String, Object> dataMap = HttpUtil.getMapForJson(strData);
                    if (dataMap == null) break;
                    String Message = dataMap.get("Message").toString();
                    if (Message.equals("成功")) {
                    } else {
                    }
                    break;
                // Sent 200 ms after onCreate by loginWyy; it logs in with the stored user code and
                // token.
                case LOGIN_WYY:
                    MyApplication.loginWyy(SP.getUserCode(), SP.getUserToken());
                    break;
                // msg.obj is the Bitmap captured by the screenshot callback registered in
                // onCreate.
                case JT_FX:
                    final Bitmap bitmap = (Bitmap) msg.obj;
                    dialogForJp(bitmap);
                    break;
                // First lookup of unaccepted orders. If Message is "成功", the first order whose
                // AllowRecipientID is not "0" starts GetTime. The break means GetTime runs at most
                // once per reply, however many orders match.
                case 18:
                    String t = (String) msg.obj;
                    Log.i("zcxz", t);
                    Map<String, Object> noAcceptMap = HttpUtil.getMapForJson(t);
                    if (noAcceptMap.get("Message").toString().equals("成功")) {
                        List<Map<String, Object>> noAcceptList = HttpUtil.getListForJson(noAcceptMap.get("Data").toString());
                        for (int i = 0; i < noAcceptList.size(); i++) {
                            if (!noAcceptList.get(i).get("AllowRecipientID").toString().equals("0")) {
                                GetTime();
                                break;
                            }
                        }
                    }
                    break;
                // Second lookup, after the countdown. The first order in the new reply whose
                // AllowRecipientID is not "0" opens AlertDialogActivity with that order's ID. The
                // orders are checked afresh, so this can be a different order from the one that
                // started the countdown.
                case 188:
                    String t2 = (String) msg.obj;
                    Log.i("zcxz", t2 + "188");
                    Map<String, Object> noAcceptMap2 = HttpUtil.getMapForJson(t2);
                    if (noAcceptMap2.get("Message").toString().equals("成功")) {
                        List<Map<String, Object>> noAcceptList2 = HttpUtil.getListForJson(noAcceptMap2.get("Data").toString());
                        for (int i = 0; i < noAcceptList2.size(); i++) {
                            if (!noAcceptList2.get(i).get("AllowRecipientID").toString().equals("0")) {
                                // The ID extra is the order map's ID value converted to a string.
                                Intent intent = new Intent(context, AlertDialogActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("ID", noAcceptList2.get(i).get("ID").toString());
                                context.startActivity(intent);
                                break;
                            }
                        }
                    }
                    break;

            }
        }

        ;
    };
    private String urlPath;
    /**
     * Handler for the GetNewUserGift reply from queryGetEvaluateAll. The field's name matches the
     * class name, so inside this class Handler.sendMessage refers to this instance.
     */
    private Handler Handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOAD_GET_RECOUT2:
                    HttpUtil.dismissProgress();
                    break;
                case 11:
                    final Map<String, Object> ma = HttpUtil.getMapForJson((String) msg.obj);
                    // Replaces the static coupon list with the Data array of the reply; the popup
                    // is considered only when the list parsed.
                    listAll = HttpUtil.getListForJson(ma.get("Data").toString());
                    if (listAll != null) {
                        // shareWindowCount starts at 1 and showShareWindow increments it, so
                        // within this class the coupon popup opens at most once per process.
                        if (shareWindowCount == 1) {
                            showShareWindow(parentView);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Handler for the GetShieldID reply (code 20) and the GetTime reply (code 222).
     */
    private Handler mHhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // On "成功", the Data object's ManageID and ManageCode are parsed as JSON arrays
                // before Code is saved as the session id. If either is not a valid array, the
                // JSONException skips saveSessionId.
                case 20:
                    String string2 = (String) msg.obj;
                    Map<String, Object> mapForJson = HttpUtil
                            .getMapForJson(string2);
                    if (mapForJson != null) {
                        if (mapForJson.get("Message").toString().equals("成功")) {
                            Map<String, Object> dataMap = HttpUtil
                                    .getMapForJson(mapForJson.get("Data")
                                            .toString());
                            try {
                                new JSONArray(dataMap.get("ManageID").toString());
                                new JSONArray(dataMap.get("ManageCode")
                                        .toString());
                                String string4 = dataMap.get("ID").toString();
                                String string3 = dataMap.get("Code").toString();
                                SP.saveSessionId(string3);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    break;
                // The reply's content is not used; it only has to parse as a JSON map for the
                // countdown to start.
                case 222:
                    // 拿到服务器时间后开始30秒倒计时
                    if (HttpUtil.getMapForJson((String) msg.obj) != null) {
                        time(30);
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Builds the screen, then starts the background work. Views and static fields are assigned
     * before any step that reads them, so the order of the calls below matters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        parentView = getLayoutInflater().inflate(R.layout.activity_main, null);
        //设置界面
        setContentView(parentView);
        // instance and context are set before the rest because the static helpers and the delayed
        // callbacks below read them.
        instance = this;
        context = this;
        //app登陆网易
        loginWyy();
        //6.0动态权限申请
        if (Build.VERSION.SDK_INT >= 23) {
            showContacts();
        }
        //获取屏蔽信息并保存会话ID
        GetOrderEvaluate();
        // initView must come before messageReadCount, which writes to the tv_wd badge assigned
        // there.
        initView();
        //保存头像
        getHeadImageSave();
        //获取通知
        getNoticfation();
        //查询银行
        queryGetBankAll();
        //查询未读消息数量
        messageReadCount(context);
        //振动
        mVibrator = (Vibrator) getApplication().getSystemService(
                Service.VIBRATOR_SERVICE);
        //检测本地版本更新
        new UpdateManager(context).checkUpdate();
        // The display height in pixels is stored through SP.savePhoneFbl.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        SP.savePhoneFbl(String.valueOf(metric.heightPixels));
        ScreenShotListenManager manager = ScreenShotListenManager.newInstance(this);
        //注册截屏
        manager.setListener(
                new ScreenShotListenManager.OnScreenShotListener() {
                    // The listener's imagePath is not read. Instead the screen is captured again
                    // through Tools.takeScreenShot and handed to handler as a JT_FX message, so
                    // the dialog is built on the main thread.
                    public void onShot(String imagePath) {
                        if (isJT) {
                            Bitmap bitmap = Tools.takeScreenShot(instance);
                            Message m = new Message();
                            m.obj = bitmap;
                            m.what = JT_FX;
                            handler.sendMessage(m);
                        }
                    }
                }
        );
        //开启截屏
        manager.startListen();
        //异地登陆被踢出时重新打开主界面
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(
                new Observer<StatusCode>() {

                    // On KICKOUT this restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, the flag
                    // that onNewIntent checks before logging out.
                    public void onEvent(StatusCode status) {
                        if (status == StatusCode.KICKOUT) {
                            Intent intent = new Intent();
                            intent.setClass(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }

                }, true);

        // Starts the getApply chain; see the LOAD_GET_RECOUT2 case of handler.
        getApply();
        // With a known location, its longitude and latitude go to UpdateUser as X and Y; without
        // one, both are sent as "0".
        Location location = GPSUtils.getInstance(this).showLocation();
        if (location != null) {
            String la = "纬度：" + location.getLatitude() + "经度：" + location.getLongitude();
            loadData(location.getLongitude() + "", location.getLatitude() + "");
        } else {
            loadData("0", "0");
        }
        // Shown last, over the screen built above; it returns at once if the agreement flag has
        // already been saved.
        showAgreenInfoProtectionDialog();
    }

    /**
     * Uses the reflective NotificationManager check on API 26 and up, and the AppOps check below
     * that.
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean isNotificationEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isNotificationEnabled = isEnableV26(context);
        } else {
            isNotificationEnabled = isEnableV19(context);
        }

        return isNotificationEnabled;
    }

    /**
     * Returns at once if the agreement was already accepted. Declining calls MyApplication.appOut
     * and ends the process with System.exit(0); accepting saves the flag, so later launches skip
     * the dialog.
     */
    private void showAgreenInfoProtectionDialog() {
        if (SP.getAgreenAgreement()) return;
        InformationProtectionDialog mDialog = new InformationProtectionDialog(this);
        mDialog.setmChooseListener(new InformationProtectionDialog.ChooseClickListener() {
            @Override
            public void click(boolean isSue) {
                if (!isSue) {
                    MyApplication.appOut();
                    System.exit(0);
                } else {
                    SP.saveAgreenAgreement(true);
                }
            }
        }).show();
    }

    /**
     * Uses reflection to get NotificationManager's service object through getService, then calls
     * its hidden areNotificationsEnabledForPackage(pkg, uid). Any exception along the way falls
     * back to the public areNotificationsEnabled.
     */
    public static boolean isEnableV26(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // getDeclaredMethod only finds methods declared by that exact class, so a method that
            // is absent there throws and the catch takes over.
            Method sService = mNotificationManager.getClass().getDeclaredMethod(
                    "getService");
            sService.setAccessible(true);
            Object sINotificationManager = sService.invoke(mNotificationManager);
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;
            Method method = sINotificationManager.getClass()
                    .getDeclaredMethod("areNotificationsEnabledForPackage",
                            String.class, Integer.TYPE);
            method.setAccessible(true);
            // The invoke result is unboxed to boolean; a null result would throw and also end up
            // in the fallback.
            return (boolean) method.invoke(sINotificationManager, pkg, uid);
        } catch (Exception e) {
            return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
        }
    }

    /**
     * Reads AppOpsManager's OP_POST_NOTIFICATION constant and calls checkOpNoThrow(op, uid, pkg)
     * by reflection. Only MODE_ALLOWED counts as enabled, and any of the listed reflection
     * failures returns false.
     */
    @SuppressLint("NewApi")
    public static boolean isEnableV19(Context context) {
        //Context.APP_OPS_MANAGER
        AppOpsManager mAppOps = (AppOpsManager) context
                .getSystemService("appops");
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW,
                    Integer.TYPE, Integer.TYPE, String.class);

            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so Field.get ignores its argument.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException | NoSuchMethodException |
                NoSuchFieldException | InvocationTargetException |
                IllegalAccessException e) {
            return false;
        }
    }

    /**
     * Member names looked up by reflection in isEnableV19; they must match AppOpsManager's names
     * exactly.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Opens this app's notification settings. Lollipop and up use the APP_NOTIFICATION_SETTINGS
     * action with several extras, and exactly KitKat uses the app details page. On any other API
     * level nothing opens.
     */
    private void gotoSet() {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();

            // The package and uid each go under several keys (the android.provider and
            // android.settings extra names plus app_package and app_uid); the uid is stored in the
            // CHANNEL_ID keys as an int.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

            intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
            intent.putExtra("android.provider.extra.CHANNEL_ID", uid);

            intent.putExtra("android.settings.EXTRA_APP_PACKAGE", pkg);
            intent.putExtra("android.settings.EXTRA_CHANNEL_ID", uid);

            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            startActivity(intent);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Intent localIntent = new Intent();
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.setData(Uri.parse("package:" + context.getPackageName()));
            startActivity(localIntent);
        }
    }

    /**
     * Fetches the user list from JsonUtil.getUserListInfo on a worker thread and posts it to
     * handler as LOAD_GET_RECOUT2, whether or not it is empty.
     */
    private void getApply() {
        new Thread() {
            public void run() {
                List<Map<String, Object>> listMapData = JsonUtil.getUserListInfo(SP.getUserId());
                Message m = new Message();
                m.obj = listMapData;
                m.what = LOAD_GET_RECOUT2;
                handler.sendMessage(m);
            }

            ;
        }.start();
    }

    /**
     * Posts the user's coordinates to UpdateUser on a worker thread. Only ID, X, Y and the signing
     * fields carry values; the other profile fields are sent as empty strings.
     */
    private void loadData(final String lon, final String lat) {
        long lTimeCuo = System.currentTimeMillis();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("ID", SP.getUserId());
        params.put("UserName", "");
        params.put("Sex", "");
        params.put("Birthday", "");
        params.put("City", "");
        params.put("Province", "");
        params.put("X", lon);
        params.put("Y", lat);
        params.put("Timestamp", lTimeCuo + "");
        // Unlike GetTime, Nonstr here is MD5(key + timestamp + user token), the same form used by
        // the per-user GET requests below.
        params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
        new Thread() {
            public void run() {
                // The reply is stored in strData before the empty message is sent, so the handler
                // reads this reply and not an earlier null.
                strData = JsonUtil.getPostData(MyApplication.IP_USER + "UpdateUser", params);
                handler.sendEmptyMessage(LOAD_POST_DATA_SUCCESS);
            }
        }.start();
    }

    /**
     * Builds three tap-to-advance guide overlays on rlout_jietu. Tapping the first hides it and
     * shows the second, tapping the second shows the third, and tapping the third just hides it.
     */
    private void setGuideView() {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.guilesous);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView2 = new ImageView(this);
        imageView2.setImageResource(R.drawable.guilechangpian);
        imageView2.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView3 = new ImageView(this);
        imageView3.setImageResource(R.drawable.guilexiadan);
        imageView3.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // guideView2 and guideView3 are assigned further down, but the callbacks read these fields
        // only when tapped, by which time all three have been built.
        guideView = GuideView.Builder.newInstance(MainActivity.this)
                .setTargetView(rlout_jietu)
                .setCustomGuideView(imageView)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        guideView2.show();
                    }
                }).build();
        guideView2 = GuideView.Builder.newInstance(MainActivity.this)
                .setTargetView(rlout_jietu)
                .setCustomGuideView(imageView2)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView2.hide();
                        guideView3.show();
                    }
                }).build();
        guideView3 = GuideView.Builder.newInstance(MainActivity.this)
                .setTargetView(rlout_jietu)
                .setCustomGuideView(imageView3)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView3.hide();
                    }
                }).build();
        // Only the first overlay is shown here; the others appear through the callbacks.
        guideView.show();
    }

    /**
     * Captures rlout_jietu to a PNG. The drawing cache is enabled and built now, then read 100 ms
     * later on the main thread and saved as jietu.png.
     */
    private void getImageView() {
        // 第一步：允许控件保存图片缓冲
        rlout_jietu.setDrawingCacheEnabled(true);
        // 第二步：通知控件重建缓冲区
        rlout_jietu.buildDrawingCache();
        // 第三步：主动获取缓冲区的图片对象
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cache is destroyed only after savePicture has written it, because the bitmap
                // returned by getDrawingCache belongs to that cache.
                Bitmap bitmap = rlout_jietu.getDrawingCache();
                savePicture(bitmap, "jietu.png");
                rlout_jietu.destroyDrawingCache();
            }
        }, 100);

    }

    /**
     * Writes bm as a PNG into MyApplication.SDCARD_IMAGE_URL, creating the directory and the file
     * if they are absent. An existing file of the same name is overwritten, and an IOException is
     * only printed.
     */
    private void savePicture(Bitmap bm, String picName) {
        File file = new File(MyApplication.SDCARD_IMAGE_URL);
        if (!file.exists()) {
            file.mkdirs();
        }

        File imageFile = new File(file, picName);

        try {
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(imageFile));
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();// 关闭流
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * An incoming intent with FLAG_ACTIVITY_CLEAR_TOP, such as the one sent by the kick-out
     * observer in onCreate, is treated as a forced sign-out: it logs out of NIM and calls
     * LoginOutUtil.isOut.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            NIMClient.getService(AuthService.class).logout();
            LoginOutUtil.isOut(context, 0);
        }
    }

    /**
     * Clearing isJT here stops screenshot sharing while another screen or app is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(context);
        isJT = false;
    }

    /**
     * Tracks first use in the "is" preferences. The very first resume writes isfer=1 and isfer2=1,
     * every later resume writes isfer2=2, and isFirst2 is read back after the writes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(context);
        isJT = true;
        SharedPreferences sharedPreferences = getSharedPreferences("is", Context.MODE_PRIVATE);
        int isFirst = sharedPreferences.getInt("isfer", 0);
        isFirst2 = sharedPreferences.getInt("isfer2", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Example: on a fresh install isFirst is 0, so isFirst2 ends as 1. On the next resume
        // isFirst is 1, so isfer2 becomes 2 and isFirst2 ends as 2.
        if (isFirst == 0) {
            editor.putInt("isfer", 1);
            editor.putInt("isfer2", 1);
            editor.commit();
        }
        if (isFirst != 0) {
            editor.putInt("isfer2", 2);
            editor.commit();
        }
        isFirst2 = sharedPreferences.getInt("isfer2", 0);

    }

    /**
     * Registers the five tabs, binds the bottom-bar views and listeners, and finally selects tab
     * "5" through handler, so the icons get the same setup as after a tap.
     */
    private void initView() {
        //初始化tabHost与tab
        tabHost = getTabHost();
        Intent intent = new Intent();
        intent.setClass(this, MessageActivity2.class);
        // Tab tags are the strings "1" to "5"; handler's setCurrentTabByTag calls depend on these
        // exact values.
        tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1")
                .setContent(intent));

        Intent intent2 = new Intent();
        intent2.setClass(this, MyActivity.class);
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator("2")
                .setContent(intent2));
        Intent intent4 = new Intent();
        intent4.setClass(this, HomeDynamicActivity.class);
        tabHost.addTab(tabHost.newTabSpec("3").setIndicator("3")
                .setContent(intent4));
        Intent intent6 = new Intent();
        intent6.setClass(this, QuickOrderActivity.class);
        tabHost.addTab(tabHost.newTabSpec("4").setIndicator("4")
                .setContent(intent6));
        Intent intent8 = new Intent();
        intent8.setClass(this, MainsActivity.class);
        tabHost.addTab(tabHost.newTabSpec("5").setIndicator("5")
                .setContent(intent8));
        // Through tabClickListener, frame_message, frame_my, frame_daiyu, frame_dongtai and fl_yt
        // map to tags "1" to "5" in that order.
        layout1 = (FrameLayout) findViewById(R.id.frame_message);
        layout2 = (FrameLayout) findViewById(R.id.frame_my);
        layout3 = (FrameLayout) findViewById(R.id.frame_daiyu);
        layout4 = (FrameLayout) findViewById(R.id.frame_dongtai);
        layout5 = (FrameLayout) findViewById(R.id.fl_yt);

        iv_zy = (ImageView) findViewById(R.id.iv_zy);


        tab_message_text = (TextView) findViewById(R.id.tab_message_text);
        tab_my_text = (TextView) findViewById(R.id.tab_my_text);
        tab_daiyu_text = (TextView) findViewById(R.id.tab_daiyu_text);
        tab_message_text2 = (TextView) findViewById(R.id.tab_message_text2);
        tv_wd = (TextView) findViewById(R.id.tv_wd);

        layout1.setOnClickListener(tabClickListener);
        layout2.setOnClickListener(tabClickListener);
        layout3.setOnClickListener(tabClickListener);
        layout4.setOnClickListener(tabClickListener);
        layout5.setOnClickListener(tabClickListener);

        tab_message = (ImageView) findViewById(R.id.tab_message_click);
        tab_message_click2 = (ImageView) findViewById(R.id.tab_message_click2);
        tab_my = (ImageView) findViewById(R.id.tab_my);
        iv_daiyu = (ImageView) findViewById(R.id.iv_daiyu);
        rlout_jietu = (RelativeLayout) findViewById(R.id.rlout_jietu);
        iv_jt_pic = (ImageView) findViewById(R.id.iv_jt_pic);

        //检测网络
        MyApplication.checkNetWork(context);
        // Sent as a message rather than applied directly, so the tab switch runs after the rest of
        // onCreate has returned.
        handler.sendEmptyMessage(LOAD_FIVE_PAGE);
    }

    /**
     * 保存头像
     */
    private void getHeadImageSave() {
        // Downloads the head image of every locally stored user row with a non-empty path, then
        // fetches the current user's own image with downImage.
        ArrayList<UserInfoModel> infos = SqliteUtils
                .queryAllForUserInfo(context);
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                String img = infos.get(i).getHeadImg();
                if (!img.equals("")) {
                    JsonUtil.downHeadImage(img);
                }

            }
        }
        downImage();
    }

    /**
     * Builds the URL of the current user's head image and saves the image as "headImg" under
     * SDCARD_IMAGE_URL on a worker thread.
     */
    private void downImage() {
        // A stored value containing "/" is appended to IP_IMAGE_URLs. A bare name such as "a.png"
        // becomes IP_IMAGE_URL + "HeadImg/a.png".
        if (SP.getUserHeadImg().contains("/")) {
            urlPath = MyApplication.IP_IMAGE_URLs + SP.getUserHeadImg();
        } else {
            urlPath = MyApplication.IP_IMAGE_URL + "HeadImg/"
                    + SP.getUserHeadImg();
        }
        // The thread reads the urlPath field when it runs, so another downImage call before that
        // would change which URL it fetches.
        Thread thread = new Thread() {
            public void run() {
                ImageTools.savePhotoToSDCard(ImageTools
                                .getImgBitmapFor(urlPath),
                        MyApplication.SDCARD_IMAGE_URL, "headImg");
            }
        };
        thread.start();
    }

    /**
     * Two-step version of the guide built by setGuideView. It reuses the guideView and guideView2
     * fields, so whichever method runs last owns them.
     */
    private void setGuideView2() {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.guileputong);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);

        ImageView imageView2 = new ImageView(this);
        imageView2.setImageResource(R.drawable.guilechaoji);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView2.setLayoutParams(layoutParams);

        guideView = GuideView.Builder.newInstance(MainActivity.this)
                .setTargetView(rlout_jietu)
                .setCustomGuideView(imageView)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        guideView2.show();
                    }
                }).build();
        guideView2 = GuideView.Builder.newInstance(MainActivity.this)
                .setTargetView(rlout_jietu)
                .setCustomGuideView(imageView2)
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView2.hide();
                    }
                }).build();
        guideView.show();
    }

    /*
     * 消息通知回调
     */
    private void getNoticfation() {
        // Registers for custom NIM notifications. Each new one is parsed, shown as a local and a
        // system notification, and counted and stored unless its mapped type is "4". Depending on
        // its text, it can also open an order dialog or start the coupon lookup.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(
                new Observer<CustomNotification>() {
                    public void onEvent(CustomNotification message) {
                        // 同一条通知重复到达时清空记录并忽略
                        SharedPreferences sp = context.getSharedPreferences("Contentmg", MODE_PRIVATE);
                        // Only the last content is kept, under "content" in "Contentmg". For
                        // example, the same text arriving three times in a row is handled on the
                        // first and third arrivals, because the second arrival clears the store.
                        SharedPreferences.Editor edit = sp.edit();
                        String time = "";
                        String cont = message.getContent();
                        String tprom = sp.getString("content", "");
                        if (cont.equals(tprom)) {
                            edit.clear();
                            edit.commit();
                        } else {
                            strs = message.getContent();
                            edit.putString("content", message.getContent());
                            edit.commit();
                            String typesd = null;
                            // The content is one JSON object, wrapped in brackets so
                            // getListForJson can parse it. If several elements come back, each
                            // loop pass overwrites the fields, so the last element wins.
                            List<Map<String, Object>> contentNotice = HttpUtil.getListForJson("[" + cont + "]");
                            String text = null;
                            String name = null;
                            String title = null;
                            String img = null;
                            for (int i = 0; i < contentNotice.size(); i++) {
                                orderId = contentNotice.get(i).get("ID").toString();
                                typesd = contentNotice.get(i).get("type").toString();
                                text = contentNotice.get(i).get("myattach").toString();
                                title = contentNotice.get(i).get("title").toString();
                                img = contentNotice.get(i).get("img").toString();
                                // androidUrl is looked for in the map's string form. A non-empty
                                // value is the target class name; otherwise type "3" falls back to
                                // GrabOrderCenterActivity and every other type to MainActivity.
                                // Without the key, name keeps its previous value, null for a
                                // single element.
                                if (contentNotice.get(i).toString().contains("androidUrl")) {
                                    if (contentNotice.get(i).get("androidUrl").toString() != null && !contentNotice.get(i).get("androidUrl").toString().equals("")) {
                                        name = contentNotice.get(i).get("androidUrl").toString();
                                    } else {
                                        if (typesd.equals("3")) {
                                            name = "com.sytalia.daiyu.message.activity.GrabOrderCenterActivity";
                                        } else {
                                            name = "com.sytalia.daiyu.MainActivity";
                                        }
                                    }

                                }
                                // Only type "1" reads isPublisher into time; every other type
                                // leaves time empty.
                                if (typesd.equals("1")) {
                                    if (contentNotice.get(i).get("isPublisher") != null) {
                                        time = contentNotice.get(i).get("isPublisher").toString();
                                    }
                                }

                            }
                            // An empty parsed list leaves typesd null, and the notification is
                            // dropped.
                            if (typesd == null) {
                                return;
                            }

                            String type = null;
                            String type2 = null;
                            // Maps the incoming type to a display label and a stored type. "5" is
                            // stored as "6", and any other unlisted value returns without
                            // notifying.
                            if (typesd.equals("0")) {
                                type = "活动通知";
                                type2 = "0";
                            } else if (typesd.equals("1")) {
                                type = "订单通知";
                                type2 = "1";
                            } else if (typesd.equals("2")) {
                                type = "系统消息";
                                type2 = "2";
                            } else if (typesd.equals("3")) {
                                type = "订单推送";
                                type2 = "3";
                            } else if (typesd.equals("4")) {
                                type = "推送通知";
                                type2 = "4";
                            } else if (typesd.equals("5")) {
                                type = "新用户推荐";
                                type2 = "6";
                            }
                            if (type2 == null) {
                                return;
                            }


                            // Example: isPublisher "False" gives time "2", while "True" or an
                            // absent value gives "0".
                            if (time.equals("")) {
                                time = "0";
                            } else if (time.equals("False")) {
                                time = "2";
                            } else {
                                time = "0";
                            }
                            // Local notification built by NotificationTool from the mapped type,
                            // text, title, timestamp, target class name and order id.
                            NotificationTool.getNotification(
                                    MainActivity.this, type2, text, title, text + "",
                                    message.getTime() + "", name + "", orderId + "");
                            // Type "4" notifications are shown but not counted or saved; the read
                            // count is updated before the content is saved.
                            if (!type2.equals("4")) {
                                //1.先把标记参数传进去
                                Utils.updateNotificationReadCount(
                                        MainActivity.this, typesd + "");
                                //2.保存通知内容
                                Utils.getNotificationForSave(MainActivity.this,
                                        typesd + "", text + "", message.getTime()
                                                + "", type2, orderId, type, time,
                                        img);
                            }

                            // Pattern in milliseconds: wait 500, vibrate 200, wait 500, vibrate
                            // 200. The -1 plays it once without repeating.
                            mVibrator.vibrate(new long[]{500, 200, 500, 200},
                                    -1);

                            // Also posts a system notification through initViews, which builds the
                            // tap intent from type2, name and the orderId field.
                            initViews(MainActivity.this, type2, text, title, text
                                    + "", message.getTime() + "", name);

                            // && binds tighter than ||, so type "1" is required only for "已准备好了".
                            // Texts containing "已开始服务", "陪玩服务结束" or "接手" open the dialog for any
                            // type.
                            if (typesd.equals("1") && text.contains("已准备好了") || text.contains("已开始服务") || text.contains("陪玩服务结束") || text.contains("接手")) {
                                showOrderDialog(text, orderId);
                            }
                            // This text starts queryGetEvaluateAll, whose reply can show the
                            // coupon popup through Handler case 11.
                            if (text.contains("新手礼包优惠券已到账")) {
                                queryGetEvaluateAll();
                            }
                        }
                    }

                }, true);

    }

    /**
     * Shows the order text in an overlay dialog. The confirm button opens an order screen chosen
     * by keywords in the text, and skips the launch if that screen is already on top.
     */
    private void showOrderDialog(final String text, String IdSu) {
        dialog = new Dialog(
                context, R.style.Dialog);
        // API 26 and up accept only TYPE_APPLICATION_OVERLAY for app overlay windows, and older
        // levels use TYPE_SYSTEM_ALERT; both need the overlay permission to be granted.
        if (Build.VERSION.SDK_INT >= 26) {
            dialog.getWindow().setType(
                    (WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.setContentView(R.layout.dialog_order_layout);

        final TextView dialog_order_layout_submit = (TextView) dialog
                .findViewById(R.id.dialog_order_layout_submit);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);

        tv.setText(text);

        dialog_order_layout_submit.setText("确定");
        dialog_order_layout_submit
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        orderDialogState = 0;
                        dialog.dismiss();
                        // Reads the top activity of the current task so a second copy of the
                        // target screen is not stacked on it; getRunningTasks is deprecated, hence
                        // the annotation.
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        ComponentName cn = am.getRunningTasks(1)
                                .get(0).topActivity;
                        // Keywords are tested in this order, so a text containing both "准备" and
                        // "取消" takes the first branch. The extra key is "orderID" for
                        // DaiyuOrderMessageActivity2 and "orderId" for the two notify screens.
                        if (text.contains("准备")) {
                            // 接单 跳转订单详情
                            if (cn.getClassName().equals(
                                    "com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2")) {

                            } else {
                                Intent intent = new Intent(
                                        context,
                                        DaiyuOrderMessageActivity2.class);
                                intent.putExtra("orderID", IdSu);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        } else if (text.contains("取消")) {
                            // A cancelled order only shows a toast and opens nothing.
                            ToastMessage.show(MainActivity.this, "此订单已取消");
                        } else if (text.contains("服务结束")) {
                            if (!cn.getClassName()
                                    .equals("com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity")) {
                                Intent intent = new Intent(
                                        context,
                                        MyOrderMessageNotifaActivity.class);
                                intent.putExtra("orderId", IdSu);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        } else if (text.contains("接手") || text.contains("沟通")) {
                            // "接手" or "沟通" opens MyOrderActivity without any order extra.
                            if (!cn.getClassName()
                                    .equals("com.sytalia.daiyu.my.activity.MyOrderActivity")) {
                                Intent intent = new Intent(
                                        context,
                                        MyOrderActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        } else if (text.contains("开始服务")) {
                            // Checked last, so a text that also contains "准备" or "服务结束" never
                            // reaches this branch.
                            if (!cn.getClassName()
                                    .equals("com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity2")) {
                                Intent intent = new Intent(
                                        context,
                                        MyOrderMessageNotifaActivity2.class);
                                intent.putExtra("orderId", IdSu);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }

                    }
                });
        dialog.show();
    }

    /**
     * Builds a system notification that opens a screen chosen from type and name. The id 1000 is
     * the same every time, so each new notification replaces the previous one.
     */
    private void initViews(Context context, String type, String text,
                           String title, String nm, String time, String name) {
        // 再创建一个Notification
        String s1 = Tools.stampToDateAll(Long.parseLong(time));
        String s2 = null;

        try {
            if (!Tools.IsYesterday(s1)) {
                if (Tools.IsToday(s1)) {
                    // today
                    s2 = "" + Tools.stampToDate(Long.parseLong(time));
                } else if (Tools.IsLoseDay(s1)) {
                    s2 = s1.substring(s1.length() - 5);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setSmallIcon(R.drawable.tubiao2);
        builder.setContentTitle(title);
        builder.setContentText(nm);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSound(RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Intent intent = new Intent();

        // Type "3" opens GrabOrderCenterActivity whatever name holds. Otherwise name is loaded
        // with Class.forName, and a ClassNotFoundException leaves the intent without a target
        // class.
        if (type.equals("3")) {
            intent.setClass(context, GrabOrderCenterActivity.class);
        } else {
            if (name != null) {
                try {
                    // Each known target reads the id under its own key: listID, TopicID, strID
                    // with a fixed title, or pjUserID. Every target gets the type as flag, and
                    // other classes get only flag.
                    if (name.equals("com.sytalia.daiyu.my.activity.DynamicDetailsActivity")) {
                        intent.setClass(context, Class.forName(name));
                        intent.putExtra("flag", type);
                        intent.putExtra("listID", orderId);
                    } else if (name.equals("com.sytalia.daiyu.HotTopicActivity")) {
                        intent.setClass(context, Class.forName(name));
                        intent.putExtra("flag", type);
                        intent.putExtra("TopicID", orderId);
                    } else if (name.equals("com.sytalia.daiyu.huodong.activity.ActivityCenterMessage")) {
                        intent.setClass(context, Class.forName(name));
                        intent.putExtra("flag", type);
                        intent.putExtra("strID", orderId);
                        intent.putExtra("strTitle", "活动详情");
                    } else if (name.equals("com.sytalia.daiyu.my.activity.DaiyuPjActivity2")) {
                        intent.setClass(context, Class.forName(name));
                        intent.putExtra("flag", type);
                        intent.putExtra("pjUserID", orderId);
                    } else {
                        intent.setClass(context, Class.forName(name));
                        intent.putExtra("flag", type);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an earlier notification's intent.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        Notification n = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        notificationManager.notify(1000, n);
    }

    /**
     * Prepares parameters for the floating view: a full-width window 200 pixels high at the top of
     * the screen that lets touches outside it pass through. The window type is the raw value 2010.
     */
    @SuppressWarnings("deprecation")
    private void initWindowManager() {
        wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        // ---设置好悬浮窗的参数
        params = new WindowManager.LayoutParams();
        // 系统提示
        params.type = 2010;
        // 设置背景图片格式
        params.format = PixelFormat.TRANSPARENT;
        // 全屏、布局在屏幕内、不拦截窗口外的触摸
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // 设置悬浮窗口长宽数据
        params.width = wm.getDefaultDisplay().getWidth();
        params.height = 200;

        params.gravity = Gravity.TOP;
    }

    /**
     * Needs initWindowManager to have set wm and params first. A fresh view is inflated on every
     * call, and a touch-down on it removes it.
     */
    private void createFloatView() {
        view = LayoutInflater.from(context).inflate(R.layout.activity_wechat,
                null);
        if (showWm == true) {
            wm.addView(view, params);
            showWm = false;
        } else {
            wm.updateViewLayout(view, params);
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // removeViewImmediate detaches the view synchronously, so view can be
                        // nulled straight after.
                        wm.removeViewImmediate(view);
                        view = null;
                        break;
                }
                return true;
            }

        });
    }


    /**
     * Assigned in onCreate; used by the notification observer and by onDestroy.
     */
    Vibrator mVibrator;

    /**
     * Cancels any vibration and clears the "Contentmg" store, so deduplication starts empty the
     * next time the observer runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mVibrator.cancel();
        SharedPreferences sp = context.getSharedPreferences("Contentmg", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Compares the package of the top activity in the current task with this app's package;
     * getRunningTasks is deprecated, hence the annotation.
     */
    @SuppressWarnings("deprecation")
    private boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(getPackageName())) {
            return true;
        }

        return false;
    }

    // 获取银行列表/GetBankAll
    private void queryGetBankAll() {
        // Fetches the bank list on a worker thread and stores the Data field through SP.saveBank
        // only when Message is "成功"; failures are only printed.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    // 用来拼接路径
                    StringBuilder sb = new StringBuilder(
                            MyApplication.IP_MONEY + "GetBankAll");
                    sb.append("?Timestamp=");
                    sb.append(lTimeCuo);
                    sb.append("&Nonstr=");
                    // Signed like GetTime, with no user token in the MD5 input.
                    sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
                    // 创建一个url对象，将请求路径传入进来，在从url里面拿出一个http连接对象
                    URL url = new URL(sb.toString());
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(
                                    httpUrlConnection.getInputStream(), "utf-8"));
                    Map<String, Object> map = HttpUtil
                            .getMapForJson(bufferedReader.readLine());
                    if (map.get("Message").toString().equals("成功")) {
                        SP.saveBank(context, map.get("Data").toString());
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Shows the unread badge only when Dao.getSum returns something other than null, "0" or
     * "null". For example, "3" makes it visible with the text 3.
     */
    public static void messageReadCount(Context context) {
        String sum = new Dao(context).getSum();
        if (sum == null) {
            tv_wd.setVisibility(View.GONE);
        } else if (sum.equals("0") || sum.equals("null")) {
            tv_wd.setVisibility(View.GONE);
        } else {
            tv_wd.setVisibility(View.VISIBLE);
        }
        // setText runs in every case, so a hidden badge still holds the last sum.
        tv_wd.setText(sum);
    }

    //app登陆网易
    private void loginWyy() {
        // The 200 ms delay moves the NIM login out of onCreate; the runnable only posts LOGIN_WYY
        // to handler, which performs the login.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(LOGIN_WYY);
            }
        }, 200);
    }

    /**
     * Shows the screenshot share dialog. The bitmap goes into both the dialog and iv_jt_pic, one
     * second later rlout_jietu is captured to jietu.png, and the buttons share the image file at
     * MyApplication.SDCARD_JT_FX.
     */
    private void dialogForJp(final Bitmap bp) {
        final Dialog dialog = new Dialog(context, R.style.shareDialogTheme);
        dialog.setContentView(R.layout.popupwindow_activity_main_ju);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Stretches the dialog to the full display width.
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        final ImageView iv_jt = (ImageView) dialog.findViewById(R.id.iv_jt);
        iv_jt.setImageBitmap(bp);
        iv_jt_pic.setImageBitmap(bp);

        // The one-second delay gives iv_jt_pic time to draw the new bitmap before getImageView
        // captures it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getImageView();
            }
        }, 1000);
        TextView tv_cancel_jt = (TextView) dialog.findViewById(R.id.tv_cancel_jt);
        tv_cancel_jt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clearing both views drops their references to the screenshot bitmap.
                iv_jt_pic.setImageDrawable(null);
                iv_jt.setImageDrawable(null);
            }
        });
        TextView tv_main_wx = (TextView) dialog.findViewById(R.id.tv_main_wx_);
        tv_main_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both WeChat buttons set the isWeixinFenxiang flag first; the second argument, 0
                // or 1, selects between shareImgToWechat's two targets.
                SP.isWeixinFenxiang(context, true);
                Tools.shareImgToWechat(context, 0, MyApplication.SDCARD_JT_FX);
            }
        });
        TextView tv_main_pyq = (TextView) dialog.findViewById(R.id.tv_main_pyq_);
        tv_main_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SP.isWeixinFenxiang(context, true);
                Tools.shareImgToWechat(context, 1, MyApplication.SDCARD_JT_FX);
            }
        });
        TextView tv_qq = (TextView) dialog.findViewById(R.id.tv_main_qq_);
        tv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QQ buttons pass 0 and 1 to sharePicToQQ in the same way, without setting the
                // flag.
                Tools.sharePicToQQ(context, 0, MyApplication.SDCARD_JT_FX);
            }
        });
        TextView tv_kj = (TextView) dialog.findViewById(R.id.tv_main_qqkj_);
        tv_kj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.sharePicToQQ(context, 1, MyApplication.SDCARD_JT_FX);
            }
        });
        dialog.show();

    }

    //	判断返回键点击事件，退出app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not just close this activity: it calls MyApplication.exit and consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.exit(context);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //6.0动态权限申请
    public void showContacts() {
        // If all nine listed permissions are granted it only shows a toast. If any one is missing,
        // the whole list is requested again in one call with code BAIDU_READ_PHONE_STATE.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "已有权限", Toast.LENGTH_SHORT).show();
        } else {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.INTERNET},
                    BAIDU_READ_PHONE_STATE);
        }
    }

    /**
     * Starts at 1 and only grows in showShareWindow; Handler case 11 opens the popup only while it
     * is 1.
     */
    private static int shareWindowCount = 1;

    /**
     * Shows the coupon popup from listAll, centred on v. Only lists of one or two coupons set the
     * text; other sizes keep the layout's own text.
     */
    public static void showShareWindow(View v) {
        shareWindowCount++;
        final BasePopupWindow popupW = new BasePopupWindow(context);
        popupW.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupW.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        View view1 = LayoutInflater
                .from(context).inflate(R.layout.dialog_order_layout3,
                        null);
        final TextView tv = (TextView) view1.findViewById(R.id.textView1);
        LinearLayout lls = (LinearLayout) view1.findViewById(R.id.lls);
        ImageView imgbtn = (ImageView) view1.findViewById(R.id.imgbtn);
        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });

        // Example: one coupon with SatisfyMoney 100, ReductionMoney 10 and GameNumber 2 gives
        // "满100减10劵     x2". With two coupons, both parts are joined by five spaces.
        if (listAll.size() == 1) {
            tv.setText("满" + listAll.get(0).get("SatisfyMoney").toString() + "减"
                    + listAll.get(0).get("ReductionMoney").toString() + "劵"
                    + "     x" + listAll.get(0).get("GameNumber").toString());
        }
        if (listAll.size() == 2) {
            tv.setText("满" + listAll.get(0).get("SatisfyMoney").toString() + "减"
                    + listAll.get(0).get("ReductionMoney").toString() + "劵"
                    + "     x" + listAll.get(0).get("GameNumber").toString()
                    + "     " + "满" + listAll.get(1).get("SatisfyMoney").toString()
                    + "减" + listAll.get(1).get("ReductionMoney").toString() + "劵"
                    + "     x" + listAll.get(1).get("GameNumber").toString());
        }

        popupW.setContentView(view1);
        // 000000 is an octal literal equal to 0, a fully transparent colour; a background drawable
        // is set so that outside touches can dismiss the popup.
        ColorDrawable dw = new ColorDrawable(000000);
        popupW.setBackgroundDrawable(dw);
        popupW.setOutsideTouchable(true);
        popupW.setFocusable(true);
        popupW.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Full-screen popup from dialog_order_layout6; tapping the lls_s area dismisses it.
     */
    public static void showShareWindow2(View v) {
        final BasePopupWindow popupW = new BasePopupWindow(context);
        popupW.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupW.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupW.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view1 = LayoutInflater
                .from(context).inflate(R.layout.dialog_order_layout6,
                        null);
        LinearLayout lls = (LinearLayout) view1.findViewById(R.id.lls_s);
        lls.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupW.dismiss();
            }
        });

        popupW.setContentView(view1);
        ColorDrawable dw = new ColorDrawable(000000);
        popupW.setBackgroundDrawable(dw);
        popupW.setOutsideTouchable(true);
        popupW.setFocusable(true);
        popupW.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Calls GetNewUserGift for the current user on a worker thread. A non-empty reply goes to
     * Handler as code 11; an empty one goes as LOAD_GET_RECOUT2, which only dismisses progress.
     */
    private void queryGetEvaluateAll() {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    // 用来拼接路径
                    StringBuilder sb = new StringBuilder(
                            MyApplication.IP_USER + "GetNewUserGift");
                    sb.append("?userID=");
                    sb.append(SP.getUserId());
                    sb.append("&Timestamp=");
                    sb.append(lTimeCuo);
                    sb.append("&Nonstr=");
                    sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo
                            + SP.getUserToken()));

                    // 创建一个url对象，将请求路径传入进来，在从url里面拿出一个http连接对象
                    URL url = new URL(sb.toString());
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(
                                    httpUrlConnection.getInputStream(), "utf-8"));
                    String s = bufferedReader.readLine();
                    Message msg = new Message();
                    if (s.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = LOAD_GET_RECOUT2;
                        Handler.sendMessage(msg);
                    } else {// 成功
                        msg.obj = s;
                        msg.what = 11;
                        Handler.sendMessage(msg);
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Calls GetShieldID for the current user on a worker thread and posts the reply to mHhandler
     * as code 20, where the session id is saved.
     */
    private void GetOrderEvaluate() {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    // 用来拼接路径
                    StringBuilder sb = new StringBuilder(
                            MyApplication.IP_USER + "GetShieldID");
                    sb.append("?userID=");
                    sb.append(SP.getUserId());
                    sb.append("&Timestamp=");
                    sb.append(lTimeCuo);
                    sb.append("&Nonstr=");
                    sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                    // 创建一个url对象，将请求路径传入进来，在从url里面拿出一个http连接对象
                    URL url = new URL(sb.toString());
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(
                                    httpUrlConnection.getInputStream(), "utf-8"));
                    String s = bufferedReader.readLine();
                    Message msg = new Message();
                    if (s.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = LOAD_GET_RECOUT2;
                        mHhandler.sendMessage(msg);
                    } else {// 成功
                        msg.obj = s;
                        msg.what = 20;
                        mHhandler.sendMessage(msg);
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 判断GPS是否开启
    public void GPSQunaxian() {
        // If GPS is on but fine location is not granted, it requests ACCESS_COARSE_LOCATION with
        // LOCATION_CODE. If GPS is off, it shows a toast and opens location settings with request
        // code 1315.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS是否开启，
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // 判断该应用是否有定位的权限
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("kly", "没有权限");
                // 请求定位权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            }

        } else {
            // GPS没有开启的话
            Log.d("kly", "d系统检测到未开启GPS定位服务");
            Toast.makeText(this, "系统检测到未开启GPS定位服务", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1315);
        }
    }

    // 获取未接订单的信息
    private void QueryNoAcceptOrder() {
        // First lookup of unaccepted orders; a non-empty reply goes to handler as code 18, which
        // decides whether to start GetTime and the countdown.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    // 用来拼接路径
                    StringBuilder sb = new StringBuilder(
                            MyApplication.IP_ORDER + "GetNoAcceptOrderList");
                    sb.append("?userID=");
                    sb.append(SP.getUserId());
                    sb.append("&Timestamp=");
                    sb.append(lTimeCuo);
                    sb.append("&Nonstr=");
                    sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    // 创建一个url对象，将请求路径传入进来，在从url里面拿出一个http连接对象
                    URL url = new URL(sb.toString());
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(
                                    httpUrlConnection.getInputStream(), "utf-8"));

                    String s = bufferedReader.readLine();

                    Message msg = new Message();
                    // An empty reply is sent to mHhandler, which has no case for code 10, so
                    // nothing follows it.
                    if (s.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = LOAD_GET_RECOUT2;
                        mHhandler.sendMessage(msg);
                    } else {// 成功
                        msg.obj = s;
                        msg.what = 18;
                        handler.sendMessage(msg);
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 获取未接订单的信息
    private void QueryNoAcceptOrder2() {
        // Same request as QueryNoAcceptOrder, run when the 30-second countdown ends. Its reply
        // goes to handler as code 188, so it opens AlertDialogActivity instead of starting another
        // countdown.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    // 用来拼接路径
                    StringBuilder sb = new StringBuilder(
                            MyApplication.IP_ORDER + "GetNoAcceptOrderList");
                    sb.append("?userID=");
                    sb.append(SP.getUserId());
                    sb.append("&Timestamp=");
                    sb.append(lTimeCuo);
                    sb.append("&Nonstr=");
                    sb.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    // 创建一个url对象，将请求路径传入进来，在从url里面拿出一个http连接对象
                    URL url = new URL(sb.toString());
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(
                                    httpUrlConnection.getInputStream(), "utf-8"));

                    String s = bufferedReader.readLine();
                    Message msg = new Message();
                    if (s.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = LOAD_GET_RECOUT2;
                        mHhandler.sendMessage(msg);
                    } else {// 成功
                        msg.obj = s;
                        msg.what = 188;
                        handler.sendMessage(msg);
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
