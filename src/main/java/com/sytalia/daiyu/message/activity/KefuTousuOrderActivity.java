/*
 * Shows the user's completed orders in a pull-to-refresh list, fetched page by page from the order
 * service's GetCompleteOrder endpoint. Each network call runs on a new background thread that
 * posts the first line of the reply back to a main-thread Handler. mHandler handles the first load
 * and refreshes, replacing listAll, while the handler built in onLoadMore appends pages to it. The
 * shared fields pageIndex, pageSize, page and TotalPages link these paths: refresh resets them and
 * load-more advances them. A NIM custom-notification observer, registered in onCreate and removed
 * in onDestroy, triggers a reload when a matching notification arrives.
 */
package com.sytalia.daiyu.message.activity;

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

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.KefuTousuOrderAdapter;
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
 * Function:加载已完成 全部订单
 */
public class KefuTousuOrderActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Holds the most recently created instance; it is set in onCreate and, being public and
     * static, can be read from outside this class.
     */
    public static Activity instance;
    private final int LOAD_SUCCESS = 0;
    private View parentView;
    /*----------------下拉刷新上拉加载------------------*/
    public static final int SHUAXIN_NEW_DATE = 3;//下拉刷新
    public static final int SHUAXIN_OVER = 4;//刷新结束

    public static final int LOAD_NEW_DATE = 5;//加载更多
    public static final int LOAD_OVER = 6;//加载结束
    /**
     * Rows behind the list adapter: a successful first load or refresh replaces them, and each
     * successful load-more page is appended.
     */
    private List<Map<String, Object>> listAll = new ArrayList<>();//刷新后的总体数据
    /**
     * One-based page number sent as pageIndex; refresh resets it to 1, load-more increments it,
     * and a page that fails to parse decrements it again.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private ListView lv_daiyu_order;//订单的listview
    /**
     * List position to scroll to after the next load-more. With 10 rows per page, 9 is the last
     * row of page one; it grows by 10 after each load-more, so the second load-more scrolls to 19.
     */
    private int page = 9;//加载更多后定位的位置
    private Handler handler;
    /**
     * Page count from the last successful reply, kept as text and parsed in onLoadMore. While it
     * is still "0", the first load-more makes pageIndex 2, which exceeds 0, so it reports that
     * everything is loaded and sends no request.
     */
    private String TotalPages = "0";
    private Context context;
    /**
     * Kept so onDestroy can unregister the same observer instance; it stays null when onCreate
     * returns early.
     */
    private Observer<CustomNotification> notificationObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        parentView = getLayoutInflater().inflate(R.layout.kefu_tousu_order_activity, null);
        setContentView(parentView);
        instance = this;
        context = this;
        // With no network the method returns here, so neither the first load nor the notification
        // observer is set up.
        if (MyApplication.checkNetWork(context).equals("0")) {//检查网络链接
            return;
        }
        init();
        notificationObserver = new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification message) {
                // The content is wrapped in brackets so it parses as a JSON array and the loop
                // below can scan its entries.
                List<Map<String, Object>> list = HttpUtil.getListForJson("[" + message.getContent() + "]");
                boolean flag = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get("type").toString().equals("1")) {//消息与本业务有关
                        flag = true;
                        break;
                    }
                }
                // Posting what 0 hands the reload to mHandler, which calls loadOrderMessage.
                if (flag) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        };
        // Passing true registers the observer; onDestroy passes false with the same instance to
        // unregister it.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paging fields go back to their initial values.
        pageIndex = 1;
        pageSize = 10;
        page = 9;
        //解除组件监听
        if (notificationObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        }

    }

    /**
     * Sets up the title, back button and pull-to-refresh listener, then posts what 0 so the first
     * page is fetched through mHandler.
     */
    private void init() {
        TextView text1 = (TextView) findViewById(R.id.my_title_text);
        text1.setText("选择订单");
        ImageView image_left = (ImageView) findViewById(R.id.image_left);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
        // mHandler is a field initializer, so it already exists when onCreate calls init.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载完成订单数据
     */
    private void loadOrderMessage() {
        // Captured before the thread starts; the same value is sent as Timestamp and mixed into
        // the Nonstr hash, so both parameters of one request match.
        long lTimeCuo = System.currentTimeMillis();//时间戳
        new Thread() {
            public void run() {
                try {
                    StringBuilder path = new StringBuilder(MyApplication.IP_ORDER + "GetCompleteOrder").append("?");
                    path.append("userID").append("=").append(SP.getUserId()).append("&");
                    path.append("pageIndex").append("=").append(pageIndex).append("&");
                    path.append("pageSize").append("=").append(pageSize).append("&");
                    path.append("Timestamp").append("=").append(lTimeCuo).append("&");
                    // Nonstr is the MD5 of MyApplication.key, the timestamp and the user token,
                    // concatenated in that order.
                    path.append("Nonstr").append("=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    URL url = new URL(path.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader read = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line of the body is read and passed on as the whole reply.
                    String html = read.readLine();
                    Message message = new Message();
                    // A non-empty line goes to mHandler as what 11 for parsing. A null or empty
                    // line, or any exception below, goes as what 10, which shows the failure
                    // toast.
                    if (html != null && !html.equals("")) {
                        message.obj = html;
                        message.what = 11;
                        mHandler.sendMessage(message);
                    } else {
                        message.obj = "shibailo";
                        message.what = 10;
                        mHandler.sendMessage(message);
                    }
                    read.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(10);
                }
            }
        }.start();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. Code 0 starts a fetch, 10 reports failure and 11 parses a reply.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10://加载数据失败
                    HttpUtil.dismissProgress();
                    ToastMessage.show(context, "数据加载失败，请稍后再试！");
                    break;
                case 0://加载订单数据
                    loadOrderMessage();
                    break;
                case 11:
                    HttpUtil.dismissProgress();
                    Map<String, Object> mMap = HttpUtil.getMapForJson((String) msg.obj);
                    if (mMap == null) {
                        ToastMessage.show(context, "数据加载失败，请稍后再试！");
                        break;
                    }
                    // Data holds a nested JSON string that is parsed a second time into its own
                    // map.
                    Map<String, Object> mMapData = mMap.get("Data") == null ? null : HttpUtil.getMapForJson(mMap.get("Data").toString());
                    // A success message without Data ends handling silently, with no toast and no
                    // change to the list.
                    if (mMapData == null && mMap.get("Message").toString().equals("成功")) return;
                    if (mMap.get("Message").toString().equals("成功")) {
                        TotalPages = mMapData.get("TotalPages").toString();
                        // Replaces listAll, so rows added by earlier load-more calls are dropped.
                        listAll = HttpUtil.getListForJson(mMapData.get("ObjectList").toString());
                        if (listAll == null) return;
                        // An empty list leaves whatever adapter is already set on the list view.
                        if (!listAll.isEmpty()) {
                            KefuTousuOrderAdapter orderAdapter = new KefuTousuOrderAdapter(context, listAll);
                            orderAdapter.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(orderAdapter);
                        }
                    } else {
                        // Any other Message value is shown to the user verbatim.
                        ToastMessage.show(context, mMap.get("Message").toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Each refresh builds a new main-thread handler in the shared field; SHUAXIN_NEW_DATE
        // starts the request and SHUAXIN_OVER finishes it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //下拉刷新操作
                switch (msg.what) {
                    case SHUAXIN_NEW_DATE:
                        long lTimeCuo = System.currentTimeMillis();//时间戳
                        new Thread() {
                            public void run() {
                                try {
                                    StringBuilder path = new StringBuilder(MyApplication.IP_ORDER + "GetCompleteOrder").append("?");
                                    path.append("userID").append("=").append(SP.getUserId()).append("&");
                                    // Refresh always asks for page 1 with size 10 as literals,
                                    // whatever pageIndex currently holds.
                                    path.append("pageIndex").append("=").append(1).append("&");
                                    path.append("pageSize").append("=").append(10).append("&");
                                    path.append("Timestamp").append("=").append(lTimeCuo).append("&");
                                    path.append("Nonstr").append("=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                                    URL url = new URL(path.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader read = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String html = read.readLine();
                                    Message message = new Message();
                                    message.obj = html;
                                    message.what = SHUAXIN_OVER;
                                    // The raw line is passed on unchecked; the null or empty test
                                    // happens in SHUAXIN_OVER on the main thread.
                                    handler.sendMessage(message);
                                    read.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(SHUAXIN_OVER);
                                }
                            }
                        }.start();
                        break;

                    case SHUAXIN_OVER: {
                        // Resetting paging state means a later load-more starts from page 2 and
                        // scrolls to row 9.
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;
                        String html = (String) msg.obj;
                        Message message = new Message();
                        if (html != null && !html.equals("")) {
                            message.obj = html;
                            message.what = 11;
                            // Forwarding to mHandler reuses the first-load parsing, so a refresh
                            // replaces listAll just as the initial load does.
                            mHandler.sendMessage(message);
                        } else {
                            message.obj = "shibailo";
                            message.what = 10;
                            mHandler.sendMessage(message);
                        }
                        // 千万别忘了告诉控件刷新完毕了哦！
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        break;
                    }
                }
            }
        };
        // Starts the refresh sequence on the handler just built.
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //加载更多操作
                switch (msg.what) {

                    case LOAD_NEW_DATE://加载更多数据
                        // With TotalPages "3", successive load-mores request pages 2 and 3. The
                        // next one makes pageIndex 4, which is over 3, so it stops with the done
                        // toast and sends no request.
                        pageIndex++;
                        if (pageIndex > Integer.parseInt(TotalPages)) {
                            ToastMessage.show(context, "已加载完毕！");
                            // 千万别忘了告诉控件加载完毕了哦！
                            pullToRefreshLayout.loadmoreFinish(10);
                            return;
                        }
                        long lTimeCuo = System.currentTimeMillis();//时间戳
                        new Thread() {
                            public void run() {
                                try {
                                    StringBuilder path = new StringBuilder(MyApplication.IP_ORDER + "GetCompleteOrder").append("?");
                                    path.append("userID").append("=").append(SP.getUserId()).append("&");
                                    // pageIndex and pageSize are read when the thread builds the
                                    // URL, after the increment above.
                                    path.append("pageIndex").append("=").append(pageIndex).append("&");
                                    path.append("pageSize").append("=").append(pageSize).append("&");
                                    path.append("Timestamp").append("=").append(lTimeCuo).append("&");
                                    path.append("Nonstr").append("=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                                    URL url = new URL(path.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader read = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String html = read.readLine();
                                    Message message = new Message();
                                    message.obj = html;
                                    message.what = LOAD_OVER;
                                    handler.sendMessage(message);
                                    read.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(LOAD_OVER);
                                }
                            }
                        }.start();

                        break;

                    case LOAD_OVER: {
                        // Load-more replies are parsed here directly and do not pass through
                        // mHandler, so the failure toast for an empty body is shown here.
                        Map<String, Object> mMap = HttpUtil.getMapForJson((String) msg.obj);
                        // A missing top-level map or a missing Data field yields null here, and
                        // the next test treats that as failure.
                        Map<String, Object> Data = mMap == null || mMap.get("Data") == null ? null : HttpUtil.getMapForJson(mMap.get("Data").toString());
                        if (Data == null || Data.get("ObjectList") == null) {
                            // Undoing the increment lets the next load-more request the same page
                            // again.
                            pageIndex--;
                            ToastMessage.show(context, "数据加载失败，请稍后再试！");
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            return;
                        }
                        List<Map<String, Object>> mList = HttpUtil.getListForJson(Data.get("ObjectList").toString());
                        if (!mList.isEmpty()) {
                            // New rows are appended and a fresh adapter over the whole combined
                            // list is set before scrolling to page.
                            listAll.addAll(mList);
                            KefuTousuOrderAdapter orderAdapter = new KefuTousuOrderAdapter(context, listAll);
                            orderAdapter.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(orderAdapter);
                            lv_daiyu_order.setSelection(page);
                        }
                        // page advances by one page size even when the returned page was empty.
                        page = page + 10;
                        // 千万别忘了告诉控件加载完毕了哦！
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                    }
                }
            }
        };
        // Starts the sequence: LOAD_NEW_DATE checks the page limit and fetches, and LOAD_OVER
        // appends the result.
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }
}
