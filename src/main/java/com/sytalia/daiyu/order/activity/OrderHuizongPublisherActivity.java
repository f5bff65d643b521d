/*
 * Shows the publisher's order summary: a money and order-count line plus a paged order list, all
 * fetched from GetPublisherOrderSummary. The first page loads when init posts LOAD_SUCCESS to
 * mHandler. Pull-to-refresh and load-more each install a fresh Handler in the handler field and
 * post a start code to it; that handler fetches on a worker thread and receives the reply. Refresh
 * forwards its reply to mHandler as code 11 (or 10), so it shares the first load's rendering,
 * which replaces the list, while load-more appends to listAll. pageIndex and TotalPages, written
 * by these paths, decide which page load-more requests and when it stops.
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

public class OrderHuizongPublisherActivity extends Activity implements
        PullToRefreshLayout.OnRefreshListener {

    /**
     * Starts the first load on mHandler; mHandler also handles the literal codes 10 (failure
     * toast) and 11 (reply line to render).
     */
    private final int LOAD_SUCCESS = 0;
    /**
     * Codes used only by the handlers that onRefresh and onLoadMore install.
     */
    private final int SHUAXIN_NEW_DATE = 3;
    private final int SHUAXIN_OVER = 4;
    private final int LOAD_NEW_DATE = 5;
    private final int LOAD_OVER = 6;

    private ListView lv_history_order;
    private TextView tv_history_huizong_price;

    /**
     * Static reference set in each onCreate, so it points at the most recently created instance.
     */
    public static Activity instance;
    private Context context;
    /**
     * Replaced on every refresh or load-more; a worker thread sends to whatever this field holds
     * when it finishes.
     */
    private Handler handler;

    private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();

    /**
     * One-based page requested by the first load and by load-more; worker threads read it when the
     * request is built.
     */
    private int pageIndex = 1;        //当前页数
    private int pageSize = 10;        //每页数据个数
    private int page = 9;
    /**
     * Kept as the string from the last rendered summary; while it is "0", the first load-more
     * moves pageIndex to 2, and since 2 > 0 it stops without a request.
     */
    private String TotalPages = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_huizong);
        instance = this;
        context = OrderHuizongPublisherActivity.this;
        init();
    }

    private void init() {
        //标题与返回按钮
        TextView my_title_text = (TextView) this.findViewById(R.id.my_title_text);
        my_title_text.setText("汇总");
        ImageView left_btn = (ImageView) findViewById(R.id.image_left);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((PullToRefreshLayout) findViewById(R.id.refresh_view))
                .setOnRefreshListener(this);

        lv_history_order = (ListView) findViewById(R.id.lv_history_order);
        tv_history_huizong_price = (TextView) findViewById(R.id.tv_history_huizong_price);
        // Posting the code instead of calling directly runs the progress dialog and the request
        // after onCreate has returned.
        mHandler.sendEmptyMessage(LOAD_SUCCESS);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    // The progress dialog is dismissed by case 10 or 11, whichever the worker
                    // thread sends.
                    HttpUtil.showProgress(context, "加载中...");
                    loadPublisherOrderSummary();
                    break;
                case 10:
                    HttpUtil.dismissProgress();
                    ToastMessage.show(context, "数据加载失败，请稍后再试！");
                    break;
                case 11:
                    HttpUtil.dismissProgress();
                    // A non-JSON body, or a missing Data key, is shown as a load failure.
                    Map dataMap = HttpUtil.getMapForJson((String) msg.obj);
                    if (dataMap == null || dataMap.get("Data") == null) {
                        ToastMessage.show(context, "数据加载失败，请稍后再试！");
                        break;
                    }

                    // Data holds a JSON object string that is parsed a second time, giving the
                    // paging fields, the totals and ObjectList.
                    Map publisherOrderSummary = HttpUtil.getMapForJson(dataMap.get("Data").toString());

                    if (publisherOrderSummary != null) {
                        // Stored for onLoadMore, which stops once pageIndex passes it.
                        TotalPages = publisherOrderSummary.get("TotalPages").toString();
                        String pageIndex = publisherOrderSummary.get("PageIndex").toString();
                        String totalCount = publisherOrderSummary.get("TotalCount").toString();
                        String totalOrder = publisherOrderSummary.get("TotalOrder").toString();
                        String totalMoney = publisherOrderSummary.get("TotalMoney").toString();

                        // Example: TotalMoney "12" and TotalOrder "3" give "¥ 12.0 | 3单", because
                        // the parsed double is concatenated in its double form.
                        tv_history_huizong_price.setText("¥ " +
                                Double.parseDouble(totalMoney) + " | " + totalOrder + "单");

                        // Empties the list object the current adapter was built on before listAll
                        // is pointed at the newly parsed list.
                        if (listAll != null && !listAll.isEmpty()){
                            listAll.clear();
                        }
                        listAll = HttpUtil.getListForJson(publisherOrderSummary.get("ObjectList").toString()) ;

                        // Returns from handleMessage without touching the ListView.
                        if (listAll == null){
                            return;
                        }
                        // On an empty page an adapter over the empty list replaces the previous
                        // one.
                        if (!listAll.isEmpty()){
                            // A new adapter is built over the list each time instead of updating
                            // the previous one.
                            HistoryOrderAdapter mHistoryOrderAdapter = new HistoryOrderAdapter(context , listAll);
                            mHistoryOrderAdapter.notifyDataSetChanged();
                            lv_history_order.setAdapter(mHistoryOrderAdapter);
                        } else {
                            lv_history_order.setAdapter(new HistoryOrderAdapter(context , listAll));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Puts the paging fields back to their starting values.
        pageIndex = 1;        //当前页数
        pageSize = 10;        //每页数据个数
        page = 9;
    }

    //获取订单汇总
    private void loadPublisherOrderSummary() {
        //访问的时间戳
        long lTimeCuo = System.currentTimeMillis();
        // The thread captures lTimeCuo but reads pageIndex and pageSize when it runs.
        new Thread() {
            public void run() {
                try {
                    // 定义即将访问的链接  得到订单汇总
                    StringBuilder stringBuilder = new StringBuilder(MyApplication.IP_ORDER + "GetPublisherOrderSummary").append("?userID=")
                            .append(SP.getUserId()).append("&pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize)
                            .append("&Timestamp=").append(lTimeCuo).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    URL url = new URL(stringBuilder.toString());
                    // 获取URL连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String line = rd.readLine();
                    Message msg = new Message();
                    // A null line (empty body) or an empty line is reported as 10; otherwise the
                    // raw line goes to case 11.
                    if (line != null && !line.equals("")) {
                        msg.obj = line;
                        msg.what = 11;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    }
                    rd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a network or stream error, also sends 10, so the
                    // progress dialog is dismissed and the failure toast shown.
                    mHandler.sendEmptyMessage(10);
                }
            }
        }.start();
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // When checkNetWork returns "0", no request is made and refreshFinish is not called.
        if (MyApplication.checkNetWork(context).equals("0")) {
            return;
        }
        // 下拉刷新操作
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case SHUAXIN_NEW_DATE:
                        /**
                         *  刷新获取首页订单汇总
                         * **/
                        //访问的时间戳
                        long lTimeCuo4 = System.currentTimeMillis();
                        new Thread() {
                            public void run() {
                                try {
                                    // 定义即将访问的链接  得到订单汇总
                                    StringBuilder stringBuilder = new StringBuilder(MyApplication.IP_ORDER + "GetPublisherOrderSummary").append("?userID=")
                                            .append(SP.getUserId()).append("&pageIndex=").append(1).append("&pageSize=").append(10)
                                            .append("&Timestamp=").append(lTimeCuo4).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo4 + SP.getUserToken()));
                                    URL url = new URL(stringBuilder.toString());
                                    // 获取URL连接
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String line = rd.readLine();
                                    Message msg = new Message();
                                    msg.obj = line;
                                    msg.what = SHUAXIN_OVER;
                                    handler.sendMessage(msg);
                                    rd.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed fetch sends SHUAXIN_OVER with no obj, which is then
                                    // forwarded to mHandler as code 10.
                                    handler.sendEmptyMessage(SHUAXIN_OVER);
                                }
                            }
                        }.start();
                        break;
                    case SHUAXIN_OVER:
                        // Reset before rendering, so the next load-more requests page 2.
                        pageIndex = 1;        //当前页数
                        pageSize = 10;        //每页数据个数
                        page = 9;
                        String message1 = (String) msg.obj;
                        Message msg2 = new Message();
                        if (message1 != null && !message1.equals("")) {
                            msg2.obj = message1;
                            msg2.what = 11;
                            mHandler.sendMessage(msg2);
                        } else {
                            msg2.obj = "shibailo";
                            msg2.what = 10;
                            mHandler.sendMessage(msg2);
                        }
                        // Called with SUCCEED whatever the reply was; the list is redrawn later,
                        // when mHandler handles the forwarded message.
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // As with refresh, no network means no request and no loadmoreFinish call.
        if (MyApplication.checkNetWork(context).equals("0")) {
            return;
        }
        // 加载操作
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case LOAD_NEW_DATE:
                        /**
                         * 加载数据
                         */
                        pageIndex++;
                        if (pageIndex > Integer.parseInt(TotalPages)){
                            ToastMessage.show(context, "已加载完毕！");
                            pullToRefreshLayout.loadmoreFinish(10);
                            // Returns from handleMessage, so the fetch thread below is never
                            // started.
                            return;
                        }
                        //访问的时间戳
                        long lTimeCuo5 = System.currentTimeMillis();
                        // The thread reads pageIndex after the increment above, so it asks for the
                        // next page.
                        new Thread() {
                            public void run() {
                                try {
                                    // 定义即将访问的链接  得到订单汇总
                                    StringBuilder stringBuilder = new StringBuilder(MyApplication.IP_ORDER + "GetPublisherOrderSummary").append("?userID=")
                                            .append(SP.getUserId()).append("&pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize)
                                            .append("&Timestamp=").append(lTimeCuo5).append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo5 + SP.getUserToken()));
                                    URL url = new URL(stringBuilder.toString());
                                    // 获取URL连接
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String line = rd.readLine();
                                    Message msg = new Message();
                                    msg.obj = line;
                                    msg.what = LOAD_OVER;
                                    handler.sendMessage(msg);
                                    rd.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(LOAD_OVER);
                                }
                            }
                        }.start();
                        break;
                    case LOAD_OVER:
                        String message3 = (String) msg.obj;

                        // msg.obj is null when the worker thread failed and sent only the code.
                        Map map = message3 == null ? null : HttpUtil.getMapForJson(message3);
                        // A null or non-JSON line gives the page back and finishes the load-more.
                        if (map == null || map.get("Data") == null) {
                            // Gives the page back so the next load-more asks for it again; for
                            // example, 2 goes to 3, the request fails, and pageIndex returns to 2.
                            pageIndex--;
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            return;
                        }
                        Map map1 = HttpUtil.getMapForJson(map.get("Data").toString());
                        if (map1 == null) {
                            return;
                        }
                        //加载更多的数据
                        List<Map<String, Object>> listAllLoadMore = HttpUtil.getListForJson(map1.get("ObjectList").toString());
                        if (listAllLoadMore == null){
                            return;
                        }else if (listAllLoadMore.isEmpty()){
                            return;
                        }

                        if (!listAllLoadMore.isEmpty()){
                            // New orders go after the ones already shown, and a fresh adapter is
                            // built over the merged list.
                            listAll.addAll(listAllLoadMore);
                            HistoryOrderAdapter mHistoryOrderAdapter = new HistoryOrderAdapter(context , listAll);
                            mHistoryOrderAdapter.notifyDataSetChanged();
                            lv_history_order.setAdapter(mHistoryOrderAdapter);
                        }
                        page += 10;
                        // Reached only after a non-empty page has been appended.
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }

}
