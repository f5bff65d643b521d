/*
 * Shows a paged coupon list fetched from the GetCouponAll endpoint with type 0, with
 * pull-to-refresh and load-more. Each request runs on a new background thread. The thread builds a
 * signed URL, reads the first line of the reply and posts it as a Message, and parsing and list
 * updates happen on the main thread. Startup posts code 0 to mHandler, which fetches page
 * pageIndex. Refresh and load-more each install a fresh handler in the shared handler field, which
 * drives its own fetch-then-finish pair of messages. The fields pageIndex, page and TotalPages
 * carry paging state between calls, and listAll holds every row shown.
 */
package com.sytalia.daiyu.huodong.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.YhqWsyAdapter;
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

public class YhqWsyActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Message code 0 means start a load, the parsed-reply code is LOAD_SUCCESS + 1, which is 1,
     * and 10 marks an empty reply. Codes 3 to 6 are used only by the refresh and load-more
     * handlers.
     */
    private final int LOAD_SUCCESS = 0;
    private final int SHUAXIN_NEW_DATE = 3;
    private final int SHUAXIN_OVER = 4;
    private final int LOAD_NEW_DATE = 5;
    private final int LOAD_OVER = 6;
    private Context context;
    private ListView lv_daiyu_order;
    /**
     * Every row currently bound to the list: the first-load or refresh reply replaces it, and each
     * load-more page is appended to it.
     */
    private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
    /**
     * Rows of the most recent load-more page only, parsed before being appended to listAll.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Replaced on every refresh or load-more, and the worker threads send their results through
     * whatever this field holds when they finish.
     */
    private Handler handler;
    // 当前索引
    private int pageIndex = 1;
    // 页面显示个数
    private int pageSize = 10;
    //加载刷新当前页面
    private int page = 9;
    /**
     * Page count from the last successful first-load or refresh reply, kept as text and parsed in
     * onLoadMore. While it is still "0", the first load-more moves to pageIndex 2, which exceeds
     * 0, so nothing is fetched.
     */
    private String TotalPages = "0";
    private LinearLayout ll_zwsj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_youhuiquan_activity);
        // context is the activity itself, and the handlers and adapters use it for toasts and
        // rows.
        context = this;
        init();
    }

    private void init() {
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) this.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
        lv_daiyu_order.setOnItemClickListener(YhqWsyActivity.this);
        ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
        // The first fetch starts 200 ms after setup by posting code 0 to mHandler, rather than by
        // calling loadOrderMessage directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(LOAD_SUCCESS);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the paging fields back to the values they start with.
        pageIndex = 1;
        pageSize = 10;
        page = 9;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the view with id image_left is handled here, and it closes the screen.
            case R.id.image_left:
                finish();
                break;
        }
    }

    //加载数据访问
    private void loadOrderMessage() {
        // The timestamp is taken once, so the Timestamp parameter and the MD5 Nonstr use the same
        // number. Nonstr is computed over MyApplication.key, this timestamp and the user token.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder(MyApplication.IP_USER + "GetCouponAll").append("?userID=").append(SP.getUserId())
                            .append("&type=").append(0)
                            .append("&pageIndex=").append(pageIndex)
                            .append("&pageSize=").append(pageSize)
                            .append("&Timestamp=").append(lTimeCuo)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    URL requestUrl = new URL(url.toString());
                    HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line of the body is read, so the whole JSON reply is expected
                    // on one line.
                    String read = reader.readLine();
                    Message msg = new Message();
                    // A non-empty line goes to case 1 for parsing, and a null or empty one goes to
                    // case 10, which shows the load-failure toast.
                    if (read != null && !read.equals("")) {
                        msg.obj = read;
                        msg.what = LOAD_SUCCESS + 1;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    }
                    reader.close();
                } catch (Exception e) {
                    // An exception is only printed and no message is sent, so no toast appears and
                    // the list stays as it was.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Built as a field initializer, so it is bound to the looper of the thread that creates the
     * activity, the main thread. All view updates reach it from the worker threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    HttpUtil.dismissProgress();
                    ToastMessage.show(context, "数据加载失败，请稍后再试！");
                    break;
                case LOAD_SUCCESS:
                    loadOrderMessage();
                    break;
                case LOAD_SUCCESS + 1:
                    HttpUtil.dismissProgress();
                    String data = (String) msg.obj;
                    Log.i("sadaaad", data);
                    Map<String, Object> map = HttpUtil.getMapForJson(data);
                    // An unparseable reply stops here once the progress indicator is dismissed,
                    // with no toast.
                    if (map == null) return;
                    // Only the Message value 成功 (success) counts as a good reply, and any other
                    // Message text is shown as a toast.
                    if (map.get("Message").toString().equals("成功")) {
                        Map<String, Object> maplist = HttpUtil.getMapForJson(map.get("Data").toString());
                        if (maplist != null) {
                            // TotalPages is stored for onLoadMore's bounds check. TotalCount is
                            // passed to YhqMenuActivity.getYhqWsy below when it is non-empty.
                            TotalPages = maplist.get("TotalPages").toString();
                            String s = maplist.get("TotalCount").toString();
                            // This replaces listAll rather than appending to it, so a refresh
                            // after several load-more pages shows only the new first page.
                            listAll = HttpUtil.getListForJson(maplist.get("ObjectList").toString());
                            if (listAll == null) listAll = new ArrayList<Map<String, Object>>();
                            // An empty or missing ObjectList shows the ll_zwsj view and leaves the
                            // current adapter in place.
                            if (listAll == null || listAll.size() <= 0) {
                                ll_zwsj.setVisibility(View.VISIBLE);
                            } else {
                                if (listAll.isEmpty()) return;
                                // A new adapter is built and set each time instead of updating the
                                // existing one.
                                YhqWsyAdapter daiyuOrderAdapter = new YhqWsyAdapter(context, listAll);
                                daiyuOrderAdapter.notifyDataSetChanged();
                                lv_daiyu_order.setAdapter(daiyuOrderAdapter);
                            }
                            if (!s.equals("")) {
                                YhqMenuActivity.getYhqWsy(s);
                            }
                        }
                    } else {
                        ToastMessage.show(context, map.get("Message").toString());
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Works in two steps. SHUAXIN_NEW_DATE fetches page 1 on a worker thread, then
        // SHUAXIN_OVER resets the paging fields and forwards the reply to mHandler, so parsing is
        // shared with the first load.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHUAXIN_NEW_DATE:
                        final long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Page 1 and size 10 are fixed here instead of read from
                                    // pageIndex and pageSize, because a refresh always starts
                                    // over.
                                    StringBuilder url = new StringBuilder(MyApplication.IP_USER + "GetCouponAll").append("?userID=").append(SP.getUserId())
                                            .append("&type=").append(0)
                                            .append("&pageIndex=").append(1)
                                            .append("&pageSize=").append(10)
                                            .append("&Timestamp=").append(lTimeCuo)
                                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                                    URL requestUrl = new URL(url.toString());
                                    HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String read = reader.readLine();
                                    Message msg = new Message();
                                    msg.obj = read;
                                    msg.what = SHUAXIN_OVER;
                                    handler.sendMessage(msg);
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On an exception an empty SHUAXIN_OVER still goes out with
                                    // msg.obj null. mHandler then gets code 10, and the refresh
                                    // indicator is still closed.
                                    handler.sendEmptyMessage(SHUAXIN_OVER);
                                }
                            }
                        }.start();
                        break;
                    case SHUAXIN_OVER:
                        // After this reset the next load-more asks for page 2 and scrolls to row
                        // 9.
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;
                        String data = (String) msg.obj;
                        Message mgg = new Message();
                        if (data != null && !data.equals("")) {
                            mgg.obj = data;
                            mgg.what = LOAD_SUCCESS + 1;
                            mHandler.sendMessage(mgg);
                        } else {
                            mgg.obj = "shibailo";
                            mgg.what = 10;
                            mHandler.sendMessage(mgg);
                        }
                        // The refresh indicator is closed with SUCCEED in both branches, and a
                        // failed reply shows only through mHandler's toast.
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:
                        // Worked case: after the first load pageIndex is 1, and with TotalPages
                        // "3" the next two calls request pages 2 and 3. The third call raises
                        // pageIndex to 4, which exceeds 3, so the toast 已加载完毕 (all loaded) is
                        // shown and no request is made.
                        pageIndex = pageIndex + 1;
                        if (pageIndex > Integer.parseInt(TotalPages)) {
                            ToastMessage.show(context, "已加载完毕！");
                            pullToRefreshLayout.loadmoreFinish(10);
                        } else {
                            final long lTimeCuo = System.currentTimeMillis();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // The worker reads pageIndex and pageSize from the fields,
                                        // which the main thread has already advanced before the
                                        // thread starts.
                                        StringBuilder url = new StringBuilder(MyApplication.IP_USER + "GetCouponAll").append("?userID=").append(SP.getUserId())
                                                .append("&type=").append(0)
                                                .append("&pageIndex=").append(pageIndex)
                                                .append("&pageSize=").append(pageSize)
                                                .append("&Timestamp=").append(lTimeCuo)
                                                .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                                        URL requestUrl = new URL(url.toString());
                                        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                        String read = reader.readLine();
                                        Message msg = new Message();
                                        msg.obj = read;
                                        msg.what = LOAD_OVER;
                                        handler.sendMessage(msg);
                                        reader.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On an exception an empty LOAD_OVER is still sent with
                                        // msg.obj null, so the LOAD_OVER case runs for every
                                        // request that was started.
                                        handler.sendEmptyMessage(LOAD_OVER);
                                    }
                                }
                            }.start();
                        }
                        break;
                    case LOAD_OVER:
                        // The response is parsed without the "Message" check that the first-load
                        // path uses. Only the Data.ObjectList field is read.
                        // An empty or unparseable reply, or one without a usable Data (a server
                        // error), ends the load and keeps the current page index.
                        Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
                        Map<String, Object> mapp = (map == null || map.get("Data") == null) ? null
                                : HttpUtil.getMapForJson(map.get("Data").toString());
                        if (mapp == null) {
                            // Stepping pageIndex back makes the next load-more request the same
                            // page again. A failure on page 3 returns it to 2, and the next call
                            // asks for 3.
                            pageIndex = pageIndex - 1;
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            break;
                        }
                        if (!list.isEmpty()) {
                            list.clear();
                        }
                        // list holds only this page's rows, and listAll keeps its own entries from
                        // earlier addAll calls.
                        list = HttpUtil.getListForJson(mapp.get("ObjectList").toString());
                        if (list == null) list = new ArrayList<Map<String, Object>>();
                        if (!list.isEmpty()) {
                            listAll.addAll(list);
                            YhqWsyAdapter daiyuOrderAdapter = new YhqWsyAdapter(context, listAll);
                            daiyuOrderAdapter.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(daiyuOrderAdapter);
                            // page is the row index to scroll to: 9 on the first load-more, which
                            // is the last row of the first page of 10, then 19, 29 and so on. This
                            // keeps the view where the new rows begin.
                            lv_daiyu_order.setSelection(page);
                        }
                        // page advances by 10 even when the page came back empty.
                        page = page + 10;
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fixed toast is shown each time the activity resumes.
        ToastMessage.show(context, "vsadad");
    }
}
