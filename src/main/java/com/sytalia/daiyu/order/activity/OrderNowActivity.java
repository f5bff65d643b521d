/*
 * Shows the screen a user sees while a placed order is being assigned. It loads the order's
 * details over HTTP and fills in a game-specific GIF and caption, a summary line and the pay time.
 * It closes itself when a matching custom notification arrives from the NIM message service. init
 * reads the order ID from the launching intent and posts LOAD_SUCCESS to mHandler, which shows a
 * progress dialog and starts queryGetOrderDetails on a background thread. That thread posts what
 * 11 or 10 back to mHandler, so every view update runs on the main thread; getTimeC seeds four
 * digit counters from an elapsed time and starts TimeThread, whose once-a-second MSGKEY messages
 * advance them through the same handler.
 */
package com.sytalia.daiyu.order.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.tool.ToastMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class OrderNowActivity extends Activity {

    private Context         context;

    private ImageView       gif_iv;

    private TextView        gif_tv;

    private TextView        tv_day_hour, tv_order_yxqf, tv_order_time;

    /**
     * Message code posted once by init to start the order-details request; the handler also takes
     * the literal codes 11 and 10 that the request thread posts.
     */
    private final int       LOAD_SUCCESS = 0x000;

    /**
     * Message code posted by TimeThread after each one-second sleep to advance the digit counters
     * by one second.
     */
    private final int       MSGKEY       = 0x002;

    private Button          btn_ck_order;

    /**
     * Four digit counters advanced by MSGKEY: miao runs 0 to 9 and carries into fen_miao, which
     * runs 0 to 5 and carries into fen, which runs 0 to 9 and carries into shi_fen.
     */
    private int             miao         = 0, fen_miao = 0, fen = 0, shi_fen = 0;

    /**
     * Stays empty unless init passes its network check; the LOAD_SUCCESS branch starts the request
     * only when it is non-empty and otherwise shows a toast.
     */
    private String          orderID      = "";

    private int[]           imageViews   = new int[] { R.drawable.chiji, R.drawable.chiji1 };

    private String[]        stringlol    = new String[] { "大神正在抵达战场...", "大神正在购买装备..." };

    /**
     * Incremented each time a matching notification finishes the activity.
     */
    private int             i            = 0;

    /**
     * Kept in a field so onDestroy can unregister the very instance that getNoticfation
     * registered.
     */
    private Observer<CustomNotification> notificationObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_now);
        context = this;
        init();
        // The observer is registered even when init returned early for lack of network, so a
        // notification can still close the screen.
        getNoticfation();
    }

    private void init() {
        TextView titleTv = (TextView) findViewById(R.id.my_title_text);
        btn_ck_order = (Button) findViewById(R.id.btn_ck_order);
        titleTv.setText("下单分配中");
        ImageView back_iv = (ImageView) findViewById(R.id.image_left);
        gif_iv = (ImageView) findViewById(R.id.gif_iv);
        gif_tv = (TextView) findViewById(R.id.gif_tv);
        back_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no network the method stops here: orderID stays empty, no request is made and the
        // order button gets no click listener, while the back button above is already wired.
        if (MyApplication.checkNetWork(context).equals("0")) {
            return;
        }

        orderID = this.getIntent().getStringExtra("orderID");

        tv_order_yxqf = (TextView) findViewById(R.id.tv_order_yxqf);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        // Queued rather than called directly, so the progress dialog and the request start from
        // the main thread's message queue after onCreate returns.
        mHandler.sendEmptyMessage(LOAD_SUCCESS);

        btn_ck_order.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces this screen with the order list; finish keeps it out of the back stack.
                Intent intent = new Intent(OrderNowActivity.this, MyOrderActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Created as an activity field with the no-argument constructor, so it is bound to the main
     * thread's looper; background threads post here to reach the views.
     */
    private Handler mHandler = new Handler() {
                                 public void handleMessage(android.os.Message msg) {
                                     super.handleMessage(msg);
                                     switch (msg.what) {
                                     case LOAD_SUCCESS:
                                         if (!orderID.equals("")) {
                                             HttpUtil.showProgress(context, "加载中...");
                                             queryGetOrderDetails(orderID, "GetPublisherOrderDetails");

                                         } else {
                                             ToastMessage.show(context, "网络不稳，请稍后再试");
                                         }
                                         break;
                                     case MSGKEY:
                                         // Ripple carry: each digit that would overflow is set to
                                         // -1 so the shared +1 that follows brings it to 0. For
                                         // example miao 9, fen_miao 5, fen 9, shi_fen 0 become 0,
                                         // 0, 0, 1, so 09:59 rolls to 10:00; shi_fen has no upper
                                         // limit.
                                         if (miao == 9) {
                                             miao = -1;
                                             if (fen_miao == 5) {
                                                 fen_miao = -1;
                                                 if (fen == 9) {
                                                     fen = -1;
                                                     shi_fen = shi_fen + 1;
                                                 }
                                                 fen = fen + 1;
                                             }
                                             fen_miao = fen_miao + 1;
                                         }

                                         miao = miao + 1;
                                         break;
                                     // What 11 carries a non-empty first line of the order-details
                                     // response as msg.obj; what 10 means the line was empty or the
                                     // request failed, so the progress dialog is closed and a toast
                                     // is shown.
                                     case 11:
                                         HttpUtil.dismissProgress();
                                         String str = (String) msg.obj;
                                         // The Message key must be present; the value 成功 selects
                                         // the success path and any other value is shown to the
                                         // user as it stands.
                                         Map<String, Object> map = HttpUtil.getMapForJson(str);
                                         String messge = map.get("Message").toString();
                                         if (messge.equals("成功")) {

                                             // Data is itself JSON text, so it is parsed a second
                                             // time into its own map.
                                             Map<String, Object> map_data = HttpUtil.getMapForJson(map.get("Data").toString());

                                             if (map_data != null) {
                                                 // The Order text is wrapped in brackets so
                                                 // getListForJson parses it as a list; a single
                                                 // object yields a one-element list.
                                                 List<Map<String, Object>> mList = HttpUtil.getListForJson('[' + map_data.get("Order").toString() + ']');
                                                 if (!mList.isEmpty()) {
                                                     for (Map<String, Object> map1 : mList) {
                                                         // Runs once per order when the response map has at least one key
                                                         Iterator<String> iterator = map.keySet().iterator();
                                                         if (iterator.hasNext()) {
                                                             iterator.next();
                                                             GameLevel gameLevel = new GameLevel();
                                                             // GameLevel serves here as a local holder for the
                                                             // game ID, area name and task text used in the
                                                             // summary line.
                                                             gameLevel.setGameID(Integer.parseInt(map1.get("GameID").toString()));

                                                             JsonUtil.getAreaName(context, map1.get("GameID").toString(), map1.get("AreaID")
                                                            .toString());
                                                             gameLevel.setAreaName(JsonUtil.getAreaName(context, map1.get("GameID").toString(),
                                                            map1.get("AreaID").toString()));

                                                             gameLevel.setLevelName(map1.get("Task").toString());
                                                             int type = Integer.parseInt(map1.get("Type").toString());
                                                             // Type 3 takes priority over the game ID; otherwise
                                                             // game IDs 1 to 5 each pick a GIF and caption, with
                                                             // IDs 3, 4 and 5 sharing one image. Any other ID
                                                             // leaves the image and caption as they were.
                                                             if (type == 3) {
                                                                 // SOURCE disk caching makes Glide keep the original
                                                                 // GIF data on disk.
                                                                 Glide.with(context).load(R.drawable.girl).asGif()
                                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gif_iv);
                                                                 gif_tv.setText("妹子来咯~稍等一下下~");
                                                             } else if (gameLevel.getGameID() == 1 && type != 3) {
                                                                 Glide.with(context).load(R.drawable.lol).asGif()
                                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gif_iv);
                                                                 gif_tv.setText("大神正在抵达战场...");
                                                             } else if (gameLevel.getGameID() == 2 && type != 3) {
                                                                 Glide.with(context).load(R.drawable.wzry).asGif()
                                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gif_iv);
                                                                 gif_tv.setText("正在火速寻找大神...");
                                                             } else if (gameLevel.getGameID() == 3 && type != 3) {
                                                                 Glide.with(context).load(R.drawable.chiji).asGif()
                                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gif_iv);
                                                                 gif_tv.setText("战术大师正在登机...");
                                                             } else if (gameLevel.getGameID() == 4 && type != 3) {
                                                                 Glide.with(context).load(R.drawable.chiji).asGif()
                                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gif_iv);
                                                                 gif_tv.setText("狙击手正在和你汇合...");
                                                             } else if (gameLevel.getGameID() == 5 && type != 3) {
                                                                 Glide.with(context).load(R.drawable.chiji).asGif()
                                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gif_iv);
                                                                 gif_tv.setText("战术大师正在登机...");
                                                             }

                                                             // The summary reads game name, area name and task
                                                             // text, joined by " | ", with the game name looked
                                                             // up from the numeric game ID.
                                                             tv_order_yxqf.setText(JsonUtil.getGameName(context, gameLevel.getGameID()) + " | "
                                                                                   + gameLevel.getAreaName() + " | " + gameLevel.getLevelName());
                                                             // PayTime is optional; when present, the 13
                                                             // characters from index 6 onward are passed to
                                                             // stampToDate as the timestamp, so the value must be
                                                             // at least 19 characters long.
                                                             if (map1.get("PayTime") != null) {
                                                                 tv_order_time.setText(JsonUtil.stampToDate(map1.get("PayTime").toString()
                                                                .substring(6, 19)));
                                                             }
                                                         }
                                                        
                                                     }
                                                 } else {
                                                     ToastMessage.show(context, "网络不稳，请稍后再试");
                                                 }
                                             } else {
                                                 ToastMessage.show(context, "网络不稳，请稍后再试");
                                             }
                                         } else {
                                             // Any message other than 成功 is shown as a toast.
                                             ToastMessage.show(context, map.get("Message").toString());
                                         }
                                         break;
                                     case 10:

                                         HttpUtil.dismissProgress();
                                         ToastMessage.show(context, "网络不稳，请稍后再试");
                                         break;

                                     default:
                                         break;
                                     }
                                 };
                             };

    /**
     * Loops for as long as the process runs, posting MSGKEY after each one-second sleep; an
     * interrupt is only printed and the loop goes on.
     */
    public class TimeThread extends Thread {
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = MSGKEY;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (true);
        }
    }

    /**
     * Turns a start timestamp in milliseconds into the time elapsed since then, shows whole days
     * and hours in tv_day_hour, seeds the digit counters and starts TimeThread. Example: a start
     * 3,725,000 ms ago gives sec 3725, day 0, hour 1, min 2 and m 5, so the text is 1小时, fen is 2
     * and miao is 5.
     */
    private void getTimeC(String timeString) {

        long time = System.currentTimeMillis();
        long time2 = time - Long.valueOf(timeString);
        // Integer division truncates, so leftover milliseconds are dropped.
        long sec = time2 / 1 / 1000;
        // 天
        long day = sec / (24 * 60 * 60);
        // 时
        long hour = (sec - (day * (24 * 60 * 60))) / (60 * 60);
        // 分
        long min = (sec - (day * (24 * 60 * 60)) - (hour * (60 * 60))) / (60);
        // 秒
        long m = sec - (day * (24 * 60 * 60)) - (hour * (60 * 60)) - (min * 60);
        String day_string = String.valueOf(day);
        String hour_string = String.valueOf(hour);
        int day_ = Integer.parseInt(day_string);
        int hour_ = Integer.parseInt(hour_string);
        // When both day and hour are 0 the text view is left unchanged.
        if (day_ > 0) {
            tv_day_hour.setText(day + "天  " + hour_ + "小时");
        } else if (hour_ > 0) {
            tv_day_hour.setText(hour_ + "小时");
        }
        int min_ = Integer.parseInt(String.valueOf(min));
        // Two-digit minutes are split by character: for min 37 the first character 3 goes to
        // shi_fen and the rest, 7, to fen. With a single digit only fen is set and shi_fen keeps
        // its previous value.
        if (min_ > 9) {
            String data2 = String.valueOf(min);
            String data3 = data2.substring(1);
            String data4 = data2.substring(0, 1);
            if (Integer.parseInt(data4) > 5) { // 大于5 为0
                shi_fen = 0;
            } else {
                shi_fen = Integer.parseInt(data4);
            }
            fen = Integer.parseInt(data3);
        } else {
            fen = min_;
        }
        int sec_ = Integer.parseInt(String.valueOf(m));
        // Seconds are split the same way: m 45 gives fen_miao 4 and miao 5, and for m below 10
        // fen_miao keeps its previous value.
        if (sec_ > 9) {
            String data2 = String.valueOf(m);
            String data3 = data2.substring(1);
            String data4 = data2.substring(0, 1);

            if (Integer.parseInt(data4) > 5) { // 大于5 为0
                fen_miao = 0;
            } else {
                fen_miao = Integer.parseInt(data4);
            }

            miao = Integer.parseInt(data3);
        } else {
            miao = sec_;
        }

        // Started only after the counters are seeded, so its first tick adds one second to the
        // elapsed value.
        TimeThread thread = new TimeThread();
        thread.start();
    }

    /**
     * Reads the current time in the GMT+8 zone and returns one piece chosen by type: -3 hour, -2
     * minute, -1 second, 0 weekday plus HH:mm:ss, 1 month and day, 2 HH:mm:ss, and any other value
     * the year followed by 年. Example: type 1 on the fifth of March returns 3月5日.
     */
    public String getTime(String type) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        // Calendar.MONTH is zero-based, hence the +1.
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        // Hour, minute and second are padded to two digits, so 7 becomes 07; month and day are not
        // padded.
        String mHour = String.valueOf((c.get(Calendar.HOUR_OF_DAY) < 10) ? "0" + c.get(Calendar.HOUR_OF_DAY) : c.get(Calendar.HOUR_OF_DAY));
        String mMinute = String.valueOf((c.get(Calendar.MINUTE) < 10) ? "0" + c.get(Calendar.MINUTE) : c.get(Calendar.MINUTE));
        String mSecond = String.valueOf((c.get(Calendar.SECOND) < 10) ? "0" + c.get(Calendar.SECOND) : c.get(Calendar.SECOND));
        // DAY_OF_WEEK counts from 1 for Sunday, so 1 maps to 天 and 7 to 六, giving 星期天 through 星期六
        // in the type 0 result.
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }
        if (type.equals("-3")) {
            return mHour;
        } else if (type.equals("-2")) {
            return mMinute;
        } else if (type.equals("-1")) {
            return mSecond;
        } else if (type.equals("0")) {
            return "星期" + mWay + " " + mHour + ":" + mMinute + ":" + mSecond;
        } else if (type.equals("1")) {
            return mMonth + "月" + mDay + "日";
        } else if (type.equals("2")) {
            return mHour + ":" + mMinute + ":" + mSecond;
        } else {
            return mYear + "年";
        }

    }

    /**
     * The observer is registered on every onCreate and unregistered in onDestroy.
     */
    private void getNoticfation() {
        // Passing true registers the observer; onDestroy calls the same method with false to
        // remove it.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver = new Observer<CustomNotification>() {

            @Override
            public void onEvent(CustomNotification message) {
                // Content is wrapped in brackets for the list parser. If nothing parses, type
                // stays null and the check below is false.
                List<Map<String, Object>> list = HttpUtil.getListForJson('[' + message.getContent() + ']');
                int size = list.size();
                String type = null, myAttach = null;
                if (size > 0) {
                    // Both the type and myattach keys must be present on the first parsed object.
                    type = list.get(0).get("type").toString();
                    myAttach = list.get(0).get("myattach").toString();
                }
                Log.i("szad", type + "--" + myAttach);
                // Only type 1 notifications whose myattach text contains 接手 or 沟通 close the
                // screen; all others are only logged.
                if ("1".equals(type)) {
                    if (myAttach.contains("接手") || myAttach.contains("沟通")) {
                        finish();
                        i = i + 1;
                    }
                }
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the instance kept in notificationObserver before the activity is torn down
        // by super.onDestroy.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        super.onDestroy();
    }

    /**
     * Builds a dialog whose single button, labelled 确定, opens the order list, then dismisses the
     * dialog and finishes this activity.
     */
    private void showOrderDialog() {
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        // Sets the system-alert window type, which on Android needs the overlay permission before
        // the dialog can be shown.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setContentView(R.layout.dialog_order_layout);
        TextView dialog_submit = (TextView) dialog.findViewById(R.id.dialog_order_layout_submit);
        dialog_submit.setText("确定");

        dialog_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyOrderActivity.class);
                startActivity(intent);
                // Dismissed before finish so the dialog does not outlive the activity.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();

    }

    /**
     * Runs the HTTP GET on a new thread, since Android does not allow network access on the main
     * thread, and reports back only through mHandler with what 11 or 10.
     */
    private void queryGetOrderDetails(final String orderID, final String path) {
        // Read once on the calling thread so the same value goes into both the Timestamp parameter
        // and the hashed Nonstr.
        final long lTimeCuo = System.currentTimeMillis();

        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder stringBuilder = null;
                    stringBuilder = new StringBuilder(MyApplication.IP_ORDER + path);
                    // Nonstr is the MD5 of MyApplication.key, the timestamp and the user token
                    // joined in that order; the user ID and token are read from SP.
                    stringBuilder.append("?userID=").append(SP.getUserId()).append("&orderID=").append(orderID).append("&Timestamp=").append(lTimeCuo)
                    .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                    URL url = new URL(stringBuilder.toString());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Only the first line of the body is read. A null or empty result, or any
                    // exception, posts what 10 so the progress dialog is closed.
                    BufferedReader read = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                    String result = read.readLine();
                    Message msg = new Message();
                    if (result == null || result.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);

                    } else {
                        msg.obj = result;
                        msg.what = 11;
                        mHandler.sendMessage(msg);
                    }
                    read.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, from building the URL to reading the body, ends here and posts
                    // what 10 with no obj.
                    mHandler.sendEmptyMessage(10);
                }
            }
        }.start();
    }
}
