/*
 * Shows the signed-in user's visitors in a pull-to-refresh ListView, where tapping a row opens a
 * chat and a row's adapter button follows that visitor. Network work runs on plain background
 * threads that read one response line and post it back as a message. mHandler, on the main thread,
 * parses the JSON, rebuilds a VisitorAdapter over listAll and turns failures into toasts. The
 * paging fields pageIndex, pageSize, page and TotalPages are shared by the first load, refresh,
 * load-more and the reload after a follow. Each request carries a timestamp and an MD5 digest of
 * the app key, that same timestamp and the user token.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.VisitorAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for row taps and for the pull-to-refresh and load-more gestures;
 * onClick has an empty body.
 */
public class MyVisitorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener{
    private Context context;
    private ListView lv_daiyu_order;
    private VisitorAdapter adapter;
    /**
     * Rows the current adapter shows; onItemClick indexes it by position, so it must be the same
     * list the adapter was built over.
     */
    private List<Map<String, Object>> listAll = new ArrayList<>();
    /**
     * Rows of the latest load-more page only, which are then appended to listAll.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Replaced by a new Handler on each refresh or load-more gesture; a background thread replies
     * through whatever handler this field holds when its request ends.
     */
    private Handler handler;
    /**
     * What code that makes mHandler start the first load; the next four codes belong to the
     * refresh and load-more handlers, while plain 10, 11 and 12 on mHandler mean failure, a
     * visitor-list reply and a follow reply.
     */
    private final int LOAD_SUCCESS = 0;
    private final int SHUAXIN_NEW_DATE = 3;
    private final int SHUAXIN_OVER = 4;
    private final int LOAD_NEW_DATE = 5;
    private final int LOAD_OVER = 6;
    private int pageIndex = 1;      // 当前第几页
    private int pageSize = 10;   // 每页数据
    /**
     * Row selected after a load-more: it starts at 9, the last row of the first ten, and grows by
     * 10 per load-more, so the second load-more selects row 19.
     */
    private int page = 9;
    /**
     * Set only from a page-1 reply; while it is still "0", a load-more ends at once because
     * pageIndex 2 is greater than 0.
     */
    private String TotalPages ="0";
    private LinearLayout ll_zwsj;
    /**
     * Follow reply, written by the follow thread and read in case 12, because that message is sent
     * with no obj.
     */
    private String strData;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fans);
        context = this;
        // Without a network the method returns before init, so nothing loads and the back arrow
        // gets no click listener.
        if(MyApplication.checkNetWork(context).equals("0")){
            return;
        }
        init();
        final ImageView imageView = (ImageView) findViewById(R.id.image_left);
        final TextView textView = (TextView) findViewById(R.id.my_title_text);
        textView.setText("我的访客");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 关注访客
     */
    private void loadOrderMessage(final String id) {
        // The timestamp is read once so that the Timestamp parameter and the digest use the same
        // value.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    final Map<String, String> params = new HashMap<>();
                    params.put("userID", SP.getUserId());
                    params.put("followID", id);
                    params.put("Timestamp", lTimeCuo+"");

                    // Nonstr is the MD5 of app key, timestamp and user token, the same scheme
                    // every request in this class uses.
                    String str = MyApplication.key+lTimeCuo+SP.getUserToken();;
                    params.put("Nonstr", JsonUtil.MD5(str));

                    // The POST runs on a second thread started from the first one, and its reply
                    // reaches the main thread through strData and code 12; exceptions in the outer
                    // thread are only printed.
                    new Thread() {
                        @Override
                        public void run() {
                            strData = JsonUtil.getPostData(MyApplication.IP_USER + "Follow", params);
                            mHandler.sendEmptyMessage(12);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private void init() {
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
        lv_daiyu_order.setOnItemClickListener(this);
        ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
        // The first load starts 200 ms after init, by sending LOAD_SUCCESS to mHandler, which
        // calls the no-argument loadOrderMessage.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(LOAD_SUCCESS);
            }
        }, 200);

    }
    /**
     * Created during activity construction on the main thread, so each case runs on the UI thread
     * and may touch views and the paging fields.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    loadOrderMessage();
                    break;
                case 10:
                    // Failure path shared by the first load, refresh and load-more: it closes the
                    // HttpUtil progress and shows a fixed toast.
                    HttpUtil.dismissProgress();
                    ToastMessage.show(context, "数据加载失败，请稍后再试！");
                    break;
                case 11:
                    HttpUtil.dismissProgress();
                    Map<String, Object> mapObject = HttpUtil.getMapForJson((String) msg.obj);
                    if (mapObject == null) return;

                    // Only the exact text "成功" counts as success; any other Message is shown as a
                    // toast and the list stays as it was.
                    if (mapObject.get("Message").toString().equals("成功")) {
                        Map<String, Object> map = HttpUtil.getMapForJson(mapObject.get("Data").toString());
                        if (map == null) return;
                        // A refresh sets pageIndex to 1 before forwarding its reply here, so it
                        // also renews TotalPages; the reload after a follow keeps a higher
                        // pageIndex and keeps the old total.
                        if (pageIndex == 1) {
                            TotalPages = map.get("TotalPages").toString();
                        }
                        // Data must contain TotalCount and ObjectList, since toString on a missing
                        // key throws; TotalCount is only read here, not used for paging.
                        String TotalCount = map.get("TotalCount").toString();
                        Log.i("czxz",map.toString());
                        // This replaces listAll with every loaded page (page 1 of pageIndex ×
                        // pageSize rows); after a refresh that is the first page only.
                        List<Map<String, Object>> pageList = HttpUtil.getListForJson(map.get("ObjectList").toString());
                        // An empty or unparsable page shows the "no data" layout and clears the
                        // displayed list.
                        if (pageList==null||pageList.size()<=0){
                            listAll = new ArrayList<>();
                            lv_daiyu_order.setAdapter(null);
                            ll_zwsj.setVisibility(View.VISIBLE);
                            return;
                        }
                        listAll = pageList;
                        if (!listAll.isEmpty()) {
                            // A new VisitorAdapter is built over listAll on each reply rather than
                            // updating the old one, and its delete button is wired to the follow
                            // request with that row's id.
                            adapter = new VisitorAdapter(context, listAll);
                            adapter.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(adapter);

                            adapter.setOnItemDeleteClickListener(new VisitorAdapter.onItemDeleteListener() {
                                @Override
                                public void onDeleteClick(String id) {
                                    loadOrderMessage(id);
                                }
                            });
                        }


                    } else {
                        ToastMessage.show(context, mapObject.get("Message").toString());
                    }

                    break;
                case 12:
                    HttpUtil.dismissProgress();
                    // strData is null until a follow thread has stored a reply; a null or
                    // unparsable reply leaves the list unchanged.
                    Map<String, Object> map = HttpUtil.getMapForJson(strData);
                    Log.i("casfas",map+"----");
                    if (map == null) return;
                    // After a successful follow every loaded page is fetched again.
                    if (map != null && map.get("Message").toString().equals("成功")) {
                        loadOrderMessage();
                    }
                    break;
            }
        };
    };
    @Override
    public void onClick(View arg0) {

    }
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // The row's ID goes to the chat screen as publisherID, with type fixed to "1"; position
        // maps straight into listAll.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("publisherID", listAll.get(position).get("ID").toString());
        intent.putExtra("type","1");
        context.startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the paging fields back to the same starting values a refresh uses.
        pageIndex = 1;
        pageSize = 10;
        page = 9;
    }

    /**
     * 访客记录
     */
    private void loadOrderMessage() {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Worked example: after two load-mores pageIndex is 3, so this asks for page 1
                    // with 30 rows and restores everything shown so far in one reply.
                    StringBuilder   builderStr = new StringBuilder();
                    // The query asks for every loaded page at once: page 1 of pageIndex ×
                    // pageSize rows.
                    builderStr.append(MyApplication.IP_USER + "GetVisitorRecord").append("?userID=").append(SP.getUserId()).append("&pageIndex=").append(1)
                            .append("&pageSize=").append(pageIndex * pageSize).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=");

                    String str = MyApplication.key+lTimeCuo+SP.getUserToken();;
                    builderStr.append(JsonUtil.MD5(str));

                    URL url = new URL(builderStr.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line of the body is read, so the whole JSON is expected on
                    // one line; null or empty gives code 10, while an exception is only printed
                    // and sends nothing to mHandler.
                    String result = reader.readLine();
                    Message message = new Message();
                    if (result != null && !result.equals("")) {
                        message.obj = result;
                        message.what = 11;
                        mHandler.sendMessage(message);
                    } else {
                        message.obj = "shibailo";
                        message.what = 10;
                        mHandler.sendMessage(message);
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    @Override
    public void onRefresh(final PullToRefreshLayout view) {
        // Each refresh gesture builds its own handler and stores it in the shared field, so the
        // request thread replies to it through that field.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHUAXIN_NEW_DATE:// 刷新
                        final long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    StringBuilder builder = new StringBuilder();
                                    // A refresh always asks for page 1 with 10 rows, however many
                                    // pages were loaded before.
                                    builder.append(MyApplication.IP_USER + "GetVisitorRecord").append("?userID=").append(SP.getUserId()).append("&pageIndex=")
                                            .append(1).append("&pageSize=").append(10).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=");

                                    String str = MyApplication.key+lTimeCuo+SP.getUserToken();;
                                    builder.append(JsonUtil.MD5(str));

                                    URL url = new URL(builder.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String result = reader.readLine();
                                    Message message = new Message();
                                    message.obj = result;
                                    message.what = SHUAXIN_OVER;
                                    handler.sendMessage(message);
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // On failure the toast comes from mHandler, and refreshFinish
                                    // is posted to it so the view is changed on the main thread.
                                    mHandler.sendEmptyMessage(10);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.refreshFinish(PullToRefreshLayout.FAIL);
                                        }
                                    });
                                }
                            }
                        }.start();
                        break;
                    case SHUAXIN_OVER:
                        // The reset happens on the main thread before code 11 is queued, so case
                        // 11 then sees pageIndex 1, stores a new TotalPages and load-more starts
                        // again from page 2.
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;
                        String result = (String) msg.obj;
                        Message message = new Message();
                        // refreshFinish reports SUCCEED in both branches, even when an empty reply
                        // is turned into code 10.
                        if (result != null && !result.equals("")) {
                            message.obj = result;
                            message.what = 11;
                            mHandler.sendMessage(message);
                        } else {
                            message.obj = "shibailo";
                            message.what = 10;
                            mHandler.sendMessage(message);
                        }
                        // 千万别忘了告诉控件刷新完毕了哦！
                        view.refreshFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        // The request begins from this handler's own handleMessage, that is, on the main thread,
        // which then starts the network thread.
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }
    @Override
    public void onLoadMore(final PullToRefreshLayout view) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:// 加载更多
                        ++pageIndex;
                        // Worked example: with TotalPages "3" and pageIndex 3, the increment gives
                        // 4, which is greater than 3, so the toast says loading is finished and no
                        // request is made.
                        if (pageIndex>Integer.parseInt(TotalPages)) {
                            ToastMessage.show(context,"已加载完毕！");
                            view.loadmoreFinish(10);
                            return;
                        } else {
                            final long lTimeCuo = System.currentTimeMillis();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        StringBuilder builder = new StringBuilder();
                                        // Unlike the refresh and the full reload, load-more asks
                                        // only for the new page, numbered pageIndex, with pageSize
                                        // rows.
                                        builder.append(MyApplication.IP_USER + "GetVisitorRecord").append("?userID=").append(SP.getUserId()).append("&pageIndex=")
                                                .append(pageIndex).append("&pageSize=").append(pageSize).append("&Timestamp=").append(lTimeCuo).append("&Nonstr=");

                                        String str = MyApplication.key+lTimeCuo+SP.getUserToken();;
                                        builder.append(JsonUtil.MD5(str));

                                        URL url = new URL(builder.toString());
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                        String result = reader.readLine();
                                        Message message = new Message();
                                        message.obj = result;
                                        message.what = LOAD_OVER;
                                        handler.sendMessage(message);
                                        reader.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mHandler.sendEmptyMessage(10);
                                        // pageIndex is decremented on the main thread, so the next
                                        // pull asks for the same page again.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                --pageIndex;
                                                view.loadmoreFinish(PullToRefreshLayout.FAIL);
                                            }
                                        });
                                    }
                                }
                            }.start();
                        }
                        break;
                    case LOAD_OVER:
                        // An unparsable reply gives a null mapV, and a missing Data gives a null
                        // mapObject; both end as a failed load.
                        Map<String, Object> mapV = HttpUtil.getMapForJson((String) msg.obj);
                        // Unlike case 11, this path does not check Message before reading Data; a
                        // failure reply carries an empty Data and ends the load like an error.
                        Map<String, Object> mapObject = mapV == null || mapV.get("Data") == null ? null
                                : HttpUtil.getMapForJson(mapV.get("Data").toString());
                        if (mapObject == null) {
                            mHandler.sendEmptyMessage(10);
                            // Undoing the increment makes a later load-more retry the same page
                            // number.
                            --pageIndex;
                            view.loadmoreFinish(PullToRefreshLayout.FAIL);
                            return;
                        }
                        if (!list.isEmpty()) {
                            list.clear();
                        }
                        list = HttpUtil.getListForJson(mapObject.get("ObjectList").toString());
                        if (list == null) return;
                        if (!list.isEmpty()) {
                            // New rows are appended after the earlier pages, so listAll keeps all
                            // loaded pages in order and tap positions still match rows.
                            listAll.addAll(list);
                            adapter = new VisitorAdapter(context, listAll);
                            adapter.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(adapter);
                            // With page at 9 on the first load-more, the list jumps to row 9, the
                            // last row of page one, with the new rows just below it.
                            lv_daiyu_order.setSelection(page);
                            adapter.setOnItemDeleteClickListener(new VisitorAdapter.onItemDeleteListener() {
                                @Override
                                public void onDeleteClick(String id) {
                                    loadOrderMessage(""+id);
                                }
                            });
                        }
                        // page advances by 10 even when the returned page had no rows.
                        page+=10;
                        // 千万别忘了告诉控件加载完毕了哦！
                        view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        // As with refresh, the request begins from this new handler's handleMessage on the main
        // thread.
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }
}
