/*
 * Shows the signed-in recipient's order summary: a total amount, an order count and a paged list
 * of orders fetched from the GetRecipientOrderSummary endpoint, with pull-to-refresh and
 * load-more. Network reads run on plain background threads that read one reply line and post it to
 * main-thread Handlers, which parse the JSON and update the views. The first load and each refresh
 * go through the code 11 branch of mHandler, which rebuilds listAll and the summary text.
 * Load-more appends pages to listAll while pageIndex stays within the TotalPages value saved from
 * the last first-load or refresh reply. The paging fields, listAll and the handler field are
 * shared by all three paths.
 */
package com.sytalia.daiyu.order.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.HistoryOrderAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 历史订单显示
 */
public class OrderHuizongRecipientActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Kept as a field so the anonymous Handlers and threads can pass the activity to toasts, the
     * progress dialog and adapters.
     */
    private Context context;

    private ListView lv_history_order;

    private TextView tv_history_huizong_price;

    /**
     * Message code 0 on mHandler starts the first load; it does not report one. Codes 10 (failure)
     * and 11 (reply text) are used as bare literals on the same Handler.
     */
    private final int LOAD_SUCCESS = 0;

    /**
     * Codes 3 and 4 are used only by the Handler built in onRefresh.
     */
    private final int SHUAXIN_NEW_DATE = 3;// 获取历史订单

    private final int SHUAXIN_OVER = 4;

    /**
     * Codes 5 and 6 are used only by the Handler built in onLoadMore.
     */
    private final int LOAD_NEW_DATE = 5;// 加载更多

    private final int LOAD_OVER = 6;

    /**
     * Rows shown in the list: replaced by the first-load or refresh reply, and extended by each
     * load-more page.
     */
    private List<Map<String, Object>> listAll = new ArrayList<>();

    /**
     * One-based page number. The background threads in loadRecipientOrderSummary and load-more
     * read it when they build the URL.
     */
    private int pageIndex = 1;

    private int pageSize = 10;

    private int page = 9;

    /**
     * Page count from the last reply handled by mHandler, kept as text and parsed in load-more.
     * While it is still "0", the first load-more raises pageIndex to 2, and since 2 > 0 it reports
     * that everything is loaded.
     */
    private String TotalPages = "0";

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_huizong);
        context = this;
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.my_title_text)).setText("汇总");
        ((ImageView) findViewById(R.id.image_left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 刷新监听
        PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // This activity implements the listener, so pull and push gestures call onRefresh and
        // onLoadMore below.
        ptrl.setOnRefreshListener(this);
        lv_history_order = (ListView) findViewById(R.id.lv_history_order);
        tv_history_huizong_price = (TextView) findViewById(R.id.tv_history_huizong_price);

        // Built on the main thread, so it runs on the main looper, and the background threads'
        // replies update the views there.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case LOAD_SUCCESS:// 初始加载
                        // The progress dialog opened here is closed by the code 10 or code 11
                        // branch, whichever the load thread posts.
                        HttpUtil.showProgress(context, "加载中...");
                        loadRecipientOrderSummary();
                        break;
                    case 10:// 加载失败
                        HttpUtil.dismissProgress();
                        ToastMessage.show(context, "数据加载失败，请稍后再试！");
                        break;
                    case 11:// 加载成功
                        HttpUtil.dismissProgress();
                        // obj holds the first line of the HTTP reply, either from
                        // loadRecipientOrderSummary or forwarded from the refresh Handler.
                        Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
                        if (map == null || map.get("Data") == null) {
                            ToastMessage.show(context, "数据加载失败，请稍后再试！");
                            break;
                        }
                        // "Data" holds a nested object that is turned back into text and parsed a
                        // second time.
                        Map<String, Object> mapData = HttpUtil.getMapForJson(map.get("Data").toString());
                        if (null == mapData) {
                            // If that parse fails, the method returns with no toast. The dialog is
                            // already dismissed, and the list and summary keep their old contents.
                            return;
                        }
                        String
                                TotalPages1,
                                PageIndex,
                                TotalCount,
                                TotalOrder,
                                TotalMoney;
                        TotalPages1 = mapData.get("TotalPages").toString();
                        // Saved for onLoadMore's end-of-pages check. Load-more replies never
                        // update it.
                        TotalPages = TotalPages1;
                        PageIndex = mapData.get("PageIndex").toString();
                        TotalCount = mapData.get("TotalCount").toString();
                        TotalOrder = mapData.get("TotalOrder").toString();
                        TotalMoney = mapData.get("TotalMoney").toString();
                        // The amount goes through Double.toString, so "12" is shown as "¥ 12.0 |
                        // 3单" when TotalOrder is 3, and "12.5" is shown as "¥ 12.5 | 3单".
                        double dPrice = Double.parseDouble(TotalMoney);
                        tv_history_huizong_price.setText("¥ " + dPrice + " | " + TotalOrder + "单");// 历史订单汇总
                        // 判断，listAll，清空
                        if (listAll != null && !listAll.isEmpty()) {
                            listAll.clear();
                        }

                        // The reply's rows replace listAll outright, so a refresh drops every page
                        // that load-more added.
                        listAll = HttpUtil.getListForJson(mapData.get("ObjectList").toString());
                        if (null == listAll) {
                            // A null parse returns before any adapter is set, so the previously
                            // shown adapter stays in place.
                            return;
                        }
                        // When the list comes back empty, an adapter over the empty list replaces
                        // the previous one.
                        if (!listAll.isEmpty()) {
                            // A new adapter is built each time over the current listAll, so the
                            // view always matches the list object held at this point.
                            HistoryOrderAdapter adapter = new HistoryOrderAdapter(context, listAll);
                            adapter.notifyDataSetChanged();
                            lv_history_order.setAdapter(adapter);
                        } else {
                            lv_history_order.setAdapter(new HistoryOrderAdapter(context, listAll));
                        }
                        break;
                }
            }
        };
        // The first load is posted rather than called directly, so the progress dialog and the
        // thread start from the Handler's code 0 branch.
        mHandler.sendEmptyMessage(LOAD_SUCCESS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageIndex = 1;
        pageSize = 10;
        page = 9;
    }

    /**
     * 历史订单接口
     */
    private void loadRecipientOrderSummary() {
        // The timestamp is captured once, so the same value is sent as Timestamp and hashed into
        // Nonstr. Nonstr is the MD5 of MyApplication.key, the timestamp and the user token joined
        // as text in that order.
        long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder builder = new StringBuilder(MyApplication.IP_ORDER + "GetRecipientOrderSummary");
                    builder.append("?userID=").append(SP.getUserId())
                            .append("&pageIndex=").append(pageIndex)
                            .append("&pageSize=").append(pageSize)
                            .append("&Timestamp=").append(lTimeCuo)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                    URL url = new URL(builder.toString());
                    // The request is a plain GET, and only the first line of the body is read, so
                    // the whole JSON reply is expected on one line.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // 获取网页返回值
                    String line = reader.readLine();
                    Message msg = new Message();
                    // A null or empty reply is reported as failure code 10, and any text is passed
                    // on as code 11. If an exception is thrown, code 10 is sent as well.
                    if (line != null && !line.equals("")) {
                        // Non-empty text goes to code 11 for parsing. A null or empty line falls
                        // to the else branch as code 10, which only closes the dialog and shows a
                        // toast.
                        msg.obj = line;
                        msg.what = 11;
                        mHandler.sendMessage(msg);
                    }
                    else {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a connection or read failure, ends in the same code
                    // 10 toast.
                    mHandler.sendEmptyMessage(10);
                }
            }
        }.start();
    }

    /**
     * Shared by onRefresh and onLoadMore, and each call replaces it. Threads read this field when
     * they post their result, so a reply goes to whichever Handler was assigned last.
     */
    private Handler handler;

    /**
     * 刷新
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A refresh always asks for page 1 with 10 rows, taken as literals and not
                    // from pageIndex or pageSize.
                    case SHUAXIN_NEW_DATE:// 刷新
                        long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    StringBuilder builder =
                                            new StringBuilder(MyApplication.IP_ORDER + "GetRecipientOrderSummary");
                                    builder.append("?userID=").append(SP.getUserId())
                                            .append("&pageIndex=").append(1)
                                            .append("&pageSize=").append(10)
                                            .append("&Timestamp=").append(lTimeCuo)
                                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                                    URL url = new URL(builder.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader reader =
                                            new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    // 获取网页返回值
                                    String line = reader.readLine();
                                    Message msg = new Message();
                                    // The raw line is passed on unchecked. The SHUAXIN_OVER branch
                                    // decides between success and failure.
                                    msg.obj = line;
                                    msg.what = SHUAXIN_OVER;
                                    handler.sendMessage(msg);
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // This empty message carries a null obj, which SHUAXIN_OVER
                                    // treats the same as an empty reply and turns into code 10.
                                    handler.sendEmptyMessage(SHUAXIN_OVER);
                                }
                            }
                        }.start();
                        break;
                    case SHUAXIN_OVER:
                        // Paging is reset so that the next load-more asks for page 2, matching the
                        // fresh first page.
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;
                        String lineNow = (String) msg.obj;
                        Message msgnew = new Message();
                        if (lineNow != null && !lineNow.equals("")) {
                            msgnew.obj = lineNow;
                            msgnew.what = 11;
                            // Forwarding to mHandler's code 11 lets a refresh reuse the same
                            // parsing, summary update and list replacement as the first load.
                            mHandler.sendMessage(msgnew);
                        }
                        else {
                            msgnew.obj = "shibailo";
                            msgnew.what = 10;
                            mHandler.sendMessage(msgnew);
                        }
                        // 千万别忘了告诉控件刷新完毕了哦！
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }

    /**
     * 加载
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:// 加载更多
                        // The page number is raised before the check. With TotalPages "3" and
                        // pageIndex 3, it becomes 4, 4 > 3, and the finished toast is shown with
                        // no request sent.
                        pageIndex++;
                        if (pageIndex > Integer.parseInt(TotalPages)) {
                            ToastMessage.show(context, "已加载完毕！");
                            // 千万别忘了告诉控件加载完毕了哦！
                            pullToRefreshLayout.loadmoreFinish(10);
                        }
                        else {
                            long lTimeCuo = System.currentTimeMillis();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        StringBuilder builder =
                                                new StringBuilder(MyApplication.IP_ORDER + "GetRecipientOrderSummary");
                                        builder.append("?userID=").append(SP.getUserId())
                                                .append("&pageIndex=").append(pageIndex)
                                                .append("&pageSize=").append(pageSize)
                                                .append("&Timestamp=").append(lTimeCuo)
                                                .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                                        URL url = new URL(builder.toString());
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        BufferedReader reader =
                                                new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                        // 获取网页返回值
                                        String line = reader.readLine();
                                        Message msg = new Message();
                                        msg.obj = line;
                                        msg.what = LOAD_OVER;
                                        // The raw line goes to LOAD_OVER, which parses it. After
                                        // an exception, the empty message below carries a null
                                        // obj.
                                        handler.sendMessage(msg);
                                        reader.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(LOAD_OVER);
                                    }
                                }
                            }.start();
                        }
                        break;
                    case LOAD_OVER:
                        Map<String, Object> mapLoadNew = HttpUtil.getMapForJson((String) msg.obj);
                        if (mapLoadNew == null || mapLoadNew.get("Data") == null) {
                            // The increment is undone, so the next load-more asks for the same
                            // page again, and the control is told the load failed.
                            pageIndex--;
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            return;
                        }
                        Map<String, Object>
                                mapDataNew = HttpUtil.getMapForJson(mapLoadNew.get("Data").toString());
                        if (null == mapDataNew) {
                            return;
                        }
                        String
                                TotalPages2,
                                PageIndex2,
                                TotalCount2;
                        // These page figures are read from the reply but not stored, so the
                        // TotalPages field from the first load or refresh still bounds load-more.
                        TotalPages2 = mapDataNew.get("TotalPages").toString();
                        PageIndex2 = mapDataNew.get("PageIndex").toString();
                        TotalCount2 = mapDataNew.get("TotalCount").toString();
                        List<Map<String, Object>> listOrderNew =
                                HttpUtil.getListForJson(mapDataNew.get("ObjectList").toString());
                        if (null == listOrderNew) {
                            return;
                        }
                        if (listOrderNew.isEmpty()) {
                            return;
                        }
                        else {
                            // 进行添加
                            listAll.addAll(listOrderNew);
                            // New rows are appended to the shared listAll, and a new adapter over
                            // the whole list replaces the old one.
                            HistoryOrderAdapter adapter = new HistoryOrderAdapter(context, listAll);
                            adapter.notifyDataSetChanged();
                            lv_history_order.setAdapter(adapter);
                        }
                        page = page + 10;
                        // 千万别忘了告诉控件加载完毕了哦！
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        // Each push gesture starts with LOAD_NEW_DATE, which does the page check and then starts
        // the request thread.
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }
}
