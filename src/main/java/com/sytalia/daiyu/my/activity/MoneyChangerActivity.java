/*
 * Runs a screen where the user trades charm points for cash red-packet rewards. On creation it
 * binds the views and queues LOAD_SUCCESS; the handler then starts a background GET whose reply
 * fills four reward rows. A separate background lookup of the user's info shows the current charm
 * value. Tapping a row opens a full-screen confirmation popup, and confirming POSTs the exchange
 * on a worker thread. Replies come back to the handlers as message codes: 10 and 11 for the list,
 * 77 for the exchange and 13 for user info. Views, context, the popup and the last reply sit in
 * static fields so the static handlers and methods can reach them, and each onCreate rebinds them.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.BasePopupWindow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类名 ：MoneyChangerActivity
 *
 */
public class MoneyChangerActivity extends Activity{
    /**
     * The message code that makes mHandler start the reward-list request; 0 here, so it must stay
     * distinct from 10, 11 and 77 in the same switch.
     */
    public static final int LOAD_SUCCESS = 0;
    /**
     * These views are static so that the static handlers and static methods can write to them;
     * init overwrites them each time the activity is created.
     */
    private static TextView My_ml;
    private static TextView textView1, textView2, textView3, textView4;
    private static TextView textView11, textView22, textView33, textView44;
    /**
     * Holds the reward entries from the last reply that had at least four items. It starts empty,
     * and the row listeners read it at click time rather than when they are bound.
     */
    private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
    private View parentView;
    private static RelativeLayout rl1, rl2, rl3, rl4;
    private static Context context;
    /**
     * Raw reply of the last exchange POST. The worker thread writes it before posting 77, and case
     * 77 parses it.
     */
    private static String strDatas;
    /**
     * Replaced on every showShareWindow call; case 77 and the cancel button dismiss whichever
     * popup was created last.
     */
    private static BasePopupWindow popupWindow;
    private Dialog dialog;
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = this.getLayoutInflater().inflate(R.layout.activity_moneychanger, null);
        setContentView(parentView);
        // Stored statically so static code can inflate views, show toasts and start activities; a
        // newer instance replaces it.
        context = this;
        init();
    }

    //初始化
    private void init() {
        ImageView ivLeft = (ImageView) findViewById(R.id.image_left);
        TextView tvTitle = (TextView) findViewById(R.id.my_title_text);
        TextView tvRight = (TextView) findViewById(R.id.my_title_right);
        My_ml = (TextView) findViewById(R.id.My_ml);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView11 = (TextView) findViewById(R.id.textView11);
        textView22 = (TextView) findViewById(R.id.textView22);
        textView33 = (TextView) findViewById(R.id.textView33);
        textView44 = (TextView) findViewById(R.id.textView44);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);

        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("兑换说明");
        tvTitle.setText("兑换中心");
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SetAboutDaiyuActivity.class);
                intent.putExtra("xyType", "30");
                startActivity(intent);
            }
        });
        // The reward-list request starts from the handler when this message is processed, not
        // directly from init.
        mHandler.sendEmptyMessage(LOAD_SUCCESS);
        // Runs alongside the list request; its result arrives on mHhandler as message 13.
        getUserInfos(SP.getUserId());

    }

    //获取兑换红包信息
    private static void queryGetEvaluateAll() {
        // One timestamp is used both as the Timestamp parameter and inside the MD5 signature, so
        // the two always match.
        final long lTimeCuo = System.currentTimeMillis();//获取时间戳
        new Thread() {
            public void run() {
                try {
                    StringBuilder httpUrl = new StringBuilder(MyApplication.IP_USER + "GetGlamourList");
                    httpUrl.append("?userID=").append(SP.getUserId());
                    httpUrl.append("&Timestamp=").append(lTimeCuo);
                    // Nonstr is the MD5 of MyApplication.key, the timestamp and the user token,
                    // concatenated in that order; loadOrderMessage builds it the same way.
                    httpUrl.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    URL url = new URL(httpUrl.toString());
                    //打开和url之间的连接
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    //得到url的返回字节的输入流
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
                    // Only the first line is read, so the whole JSON reply is expected on one
                    // line. An empty body gives null, equals then throws, and the catch only
                    // prints the trace, so no message is posted.
                    String listDatas = reader.readLine();
                    Message message = new Message();
                    // 为空表示操作失败
                    if (listDatas.equals("")) {
                        message.obj = "shibailo";
                        message.what = 10;
                        mHandler.sendMessage(message);
                    } else {
                        message.obj = listDatas;
                        message.what = 11;
                        mHandler.sendMessage(message);
                    }
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Dispatches by code: 0 starts the list request, 10 hides progress, 11 fills the rows and 77
     * handles the exchange reply. Codes 10, 11 and 77 are posted from worker threads.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS://查询兑换红包id信息
                    queryGetEvaluateAll();
                    break;
                case 10:
                    HttpUtil.dismissProgress();
                    break;
                // The four rows are filled from indexes 0 to 3 of listAll, so a reply without Data
                // or with fewer than four entries skips the block and keeps the previous listAll.
                case 11:
                    Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
                    // 把JSON数据转换成List
                    Object data = map == null ? null : map.get("Data");
                    List<Map<String, Object>> dataList = data == null ? null : HttpUtil.getListForJson(data.toString());
                    if (dataList != null && dataList.size() >= 4) {
                        listAll = dataList;
                        // For an entry with Money "5" and Glamour "100", the row reads "5元红包奖励"
                        // and the line below it "消耗100点魅力值".
                        textView1.setText(listAll.get(0).get("Money").toString() + "元红包奖励");
                        textView11.setText("消耗" + listAll.get(0).get("Glamour").toString() + "点魅力值");
                        textView2.setText(listAll.get(1).get("Money").toString() + "元红包奖励");
                        textView22.setText("消耗" + listAll.get(1).get("Glamour").toString() + "点魅力值");
                        textView3.setText(listAll.get(2).get("Money").toString() + "元红包奖励");
                        textView33.setText("消耗" + listAll.get(2).get("Glamour").toString() + "点魅力值");
                        textView4.setText(listAll.get(3).get("Money").toString() + "元红包奖励");
                        textView44.setText("消耗" + listAll.get(3).get("Glamour").toString() + "点魅力值");
                        // Each row passes its own entry's Money, which is only used in the prompt
                        // text, and its ID, which is sent as GlamourID when confirmed.
                        rl1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showShareWindow(v, listAll.get(0).get("Money").toString(), listAll.get(0).get("ID").toString());
                            }
                        });
                        rl2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showShareWindow(v, listAll.get(1).get("Money").toString(), listAll.get(1).get("ID").toString());
                            }
                        });
                        rl3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showShareWindow(v, listAll.get(2).get("Money").toString(), listAll.get(2).get("ID").toString());

                            }
                        });
                        rl4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showShareWindow(v, listAll.get(3).get("Money").toString(), listAll.get(3).get("ID").toString());
                            }
                        });
                    }
                    break;
                case 77:
                    HttpUtil.dismissProgress();
                    // strDatas was set by the worker thread just before code 77 was posted, so it
                    // holds this exchange's reply.
                    Map<String, Object> resultMap = HttpUtil.getMapForJson(strDatas);
                    // Success is recognised only by the exact Message text "成功". Any other text is
                    // shown as a toast, and the popup stays open for another try.
                    if (resultMap.get("Message").toString().equals("成功")) {
                        ToastMessage.show(context, "兑换成功");
                        // Fetching user info again refreshes the charm value shown in My_ml after
                        // points are spent.
                        getUserInfos(SP.getUserId());
                        popupWindow.dismiss();
                    } else {
                        ToastMessage.show(context, resultMap.get("Message").toString());
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };


    //显示popwindow
    public static void showShareWindow(View v, final String Money, final String ID) {
        // Builds a new popup on every call, inflated from the shared context, and centres it over
        // the tapped view.
        popupWindow = new BasePopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_layout2, null);
        TextView parent_jubao = (TextView) view.findViewById(R.id.dialog_order_layout_submit);
        TextView parent_cancel = (TextView) view.findViewById(R.id.dialog_order_layout_submit2);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setText("你确定要兑换" + Money + "元红包奖励");
        parent_jubao.setText("确定");

        parent_jubao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the POST and then shows the progress indicator; case 77 dismisses it
                // whatever the result is.
                loadOrderMessage(ID);
                HttpUtil.showProgress(context, "兑换中...");
            }
        });

        parent_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(view);
        // The literal 000000 is octal zero, so the background colour is 0, which is fully
        // transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(000000));
        // 设置点其他区域close
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 显示popwindow
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the same confirmation as showShareWindow, but in a Dialog whose window type is a
     * system alert. Android allows that type only when the app holds the overlay permission.
     */
    private void showOrderDialog(String Money, final String ID) {

        dialog = new Dialog(context, R.style.Dialog);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setContentView(R.layout.dialog_order_layout2);
        TextView parent_jubao = (TextView) dialog.findViewById(R.id.dialog_order_layout_submit);
        TextView parent_cancel = (TextView) dialog.findViewById(R.id.dialog_order_layout_submit2);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText("你确定要兑换" + Money + "元红包奖励");
        parent_jubao.setText("确定");

        parent_jubao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderMessage(ID);
                HttpUtil.showProgress(context, "兑换中...");
            }
        });

        parent_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    //兑换红包
    private static void loadOrderMessage(final String ID) {
        // Timestamp and Nonstr are computed the same way as in queryGetEvaluateAll.
        final long lTimeCuo = System.currentTimeMillis();//获取时间戳
        new Thread() {
            public void run() {
                try {
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("userID", SP.getUserId());
                    params.put("GlamourID", ID);
                    params.put("Timestamp", lTimeCuo + "");
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    // An outer thread builds the parameters and an inner thread sends them; the
                    // reply reaches the UI only through strDatas and code 77.
                    new Thread() {
                        public void run() {
                            // Posts the params to the UpdateGlamour endpoint and keeps the
                            // returned text for case 77.
                            strDatas = JsonUtil.getPostData(MyApplication.IP_USER + "UpdateGlamour", params);
                            mHandler.sendEmptyMessage(77);
                        }

                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A second handler used only for the user-info reply, code 13.
     */
    private static Handler mHhandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 13:
                    // 子线程获取我的信息
                    List list = (List) msg.obj;
                    Log.i("casdsd", list.toString());
                    // Only the first entry is used, so for a Glamour of 250 the label becomes
                    // "我的魅力值:250"; an empty list leaves the label unchanged.
                    if (!list.isEmpty() && list.size() > 0) {
                        My_ml.setText("我的魅力值:" + ((Map<String, Object>) list.get(0)).get("Glamour").toString());

                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    //获取用户信息
    private static void getUserInfos(final String strUserId) {
        new Thread() {
            public void run() {
                List list = JsonUtil.getUserListInfo(strUserId);
                Message m = new Message();
                m.obj = list;
                m.what = 13;
                mHhandler.sendMessage(m);
            }

            ;
        }.start();
    }

    /**
     * Adds the confirmation layout straight to the window manager as a non-focusable toast-type
     * window, stretched to full width and 300 pixels tall.
     */
    private void showOverlayView() {

        // With FLAG_NOT_FOCUSABLE the overlay takes no key input, so keys still go to the window
        // beneath it.
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowManagerParams.height = 300;

        View v = getLayoutInflater().inflate(R.layout.dialog_order_layout2, null);

        WindowManager manager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        manager.addView(v, windowManagerParams);
    }

}
