/*
 * Shows a paged list of recommended users fetched as JSON from the GetNewUserRecommendList
 * endpoint. Each request runs on a plain background thread that reads one response line and hands
 * it to a main-thread Handler. mHandler replaces the whole list with the returned page (what 11)
 * or shows a failure toast (what 10). onRefresh and onLoadMore each install their own Handler in
 * the shared handler field, which runs the fetch and then forwards or appends the result. The
 * paging fields pageIndex, pageSize, page and TotalPages are read and reset by all three paths,
 * and listAll backs both the adapter and item clicks.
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
import com.sytalia.daiyu.adapter.UserRecommendAdapter;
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
import java.util.List;
import java.util.Map;

/**
 * 用户推荐
 */
public class MyUserRecommendationActivity extends Activity implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener{
    private Context context;   //上下文对象
    /**
     * Every row currently shown; the adapter and onItemClick both index into it, so a list
     * position maps straight to an entry here.
     */
    private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
    /**
     * Holds only the most recent page returned by load-more before it is appended to listAll.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private LinearLayout ll_zwsj;
    private ListView lv_daiyu_order;  //列表
    private UserRecommendAdapter adapter; //适配器
    
    /**
     * Read only by what 12 in mHandler, which parses it and reloads the list when its Message is
     * 成功.
     */
    private String strData; //返回数据字符串

    /**
     * Besides these named codes, mHandler also switches on the literal codes 10 (failure), 11
     * (page received) and 12.
     */
    final private int LOAD_SUCCESS = 0; // 启动加载数据
    final private int SHUAXIN_NEW_DATE = 3; // 刷新最新数据
    final private int SHUAXIN_OVER = 4; // 刷新完毕
    final private int LOAD_NEW_DATE = 5; // 上拉加载下一页数据
    final private int LOAD_OVER = 6; // 上拉加载完毕
    /**
     * The 1-based page requested next. Load-more raises it before fetching and lowers it again
     * when that fetch fails.
     */
    private int pageIndex = 1; //页码
    private int pageSize = 10;  //每页的条数
    /**
     * List position to scroll to after the next load-more. It starts at 9, the last index of a
     * first page of 10, and grows by 10 per successful load.
     */
    private int page = 9;
    
    /**
     * Kept as the server's string and parsed only in load-more. Before any page arrives it is "0",
     * so a first load-more gets pageIndex 2 > 0 and stops at once.
     */
    private String TotalPages = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fans);
        this.context = this;
        
        // Without a network the method returns before init and before the title is set, so no
        // listeners are attached and nothing is loaded.
        if(MyApplication.checkNetWork(context).equals("0")){ return; }
        
        init();
        ImageView image_left = (ImageView) findViewById(R.id.image_left);
        TextView my_title_text = (TextView) findViewById(R.id.my_title_text);
        my_title_text.setText("用户推荐");
        image_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Wires pull-to-refresh and item clicks, then schedules the first load through mHandler rather
     * than fetching directly.
     */
    private void init() {
        ((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(this);

        lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
        lv_daiyu_order.setOnItemClickListener(this);
        
        ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);

        // This Handler is created on the main thread, so the delayed Runnable also runs there.
        // After 200 ms it sends LOAD_SUCCESS, and mHandler starts the first fetch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(LOAD_SUCCESS);
            }
        }, 200);
    }


    // 跳转到详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, DaiyuPjActivity2.class);
        // Passes the row's "ID" value as pjUserID; toString throws if a row has no ID.
        intent.putExtra("pjUserID", listAll.get(position).get("ID").toString());
        startActivity(intent);
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // Resets the paging fields to their starting values (page 1, size 10, scroll target 9).
        pageIndex = 1;
        pageSize = 10;
        page = 9;
        
    };
    
    // 处理推荐用户列表的加载结果
    private Handler mHandler = new Handler() {
        // Runs on the main thread and is the only place the first-page result is turned into
        // adapter contents.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS: //启动加载数据
                    loadOrderMessage();
                    break;
                // The message's obj text is not shown to the user; only a fixed toast is.
                case 10: //加载失败
                    HttpUtil.dismissProgress();
                    ToastMessage.show(context, "数据加载失败，请稍后再试！");
                    break;
                case 11: //加载成功
                    {
                        HttpUtil.dismissProgress();
                        // The body is expected to be a JSON object with Message and Data fields;
                        // Data is itself parsed again as JSON.
                        Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
                        
                        if (map == null) {  return;  }
                        // Only the exact Message text 成功 counts as success; any other text is
                        // shown as a toast.
                        if (map.get("Message").toString().equals("成功")) {
                            Map<String, Object> map1 = HttpUtil.getMapForJson(map.get("Data").toString());
                            if (map1 != null) {
                                // Stored so load-more can later stop once pageIndex passes this
                                // count.
                                TotalPages = map1.get("TotalPages").toString();
                                map1.get("TotalCount").toString();
                                Log.i("czxz", map1.toString());
                                // Replaces listAll outright, so a refresh or first load discards
                                // every page appended earlier.
                                listAll = HttpUtil.getListForJson(map1.get("ObjectList").toString());
                                if (listAll != null && listAll.size() > 0) {
                                } else {
                                    // For an empty result this shows the "no data" view and stops.
                                    // Any adapter already set is removed from the list.
                                    ll_zwsj.setVisibility(View.VISIBLE);
                                    lv_daiyu_order.setAdapter(null);
                                    break;
                                }

                                // A new adapter over listAll is set each time, which puts the view
                                // back at the top of the list.
                                if (!listAll.isEmpty()) {
                                    adapter = new UserRecommendAdapter(context, listAll);
                                    adapter.notifyDataSetChanged();
                                    lv_daiyu_order.setAdapter(adapter);
                                    
                                    // The adapter's onDeleteClick callback opens ChatActivity for
                                    // the given publisherID with type "1".
                                    adapter.setOnItemDeleteClickListener(new UserRecommendAdapter.onItemDeleteListener() {
                                        @Override
                                        public void onDeleteClick(String publisherID) {
                                            Intent intentPlay = new Intent(context, ChatActivity.class);
                                            intentPlay.putExtra("publisherID", publisherID);
                                            intentPlay.putExtra("type", "1");
                                            context.startActivity(intentPlay);
                                        }
                                    });
                                }
                            }
                        } else {
                            ToastMessage.show(context, map.get("Message").toString());
                        }
                    }
                    break;
                case 12:
                    {
                        HttpUtil.dismissProgress();
                        // Re-parses strData rather than msg.obj. On a 成功 Message it refetches with
                        // the current pageIndex and pageSize.
                        Map<String, Object> mapPostOrder = HttpUtil.getMapForJson(strData);
                        Log.i("casfas", mapPostOrder.toString() + "----");
                        if (mapPostOrder == null) {  return;  }
                        if (mapPostOrder != null && mapPostOrder.get("Message").toString().equals("成功")) {
                             loadOrderMessage();
                        }
                    }
                    break;
            }
        }
    };

    // 获取推荐用户列表
    private void loadOrderMessage() {
        // The same timestamp goes into both the Timestamp parameter and the hashed Nonstr, so the
        // two values stay consistent.
        final long lTimeCuo = System.currentTimeMillis();
        Thread thread = new Thread() {
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetNewUserRecommendList");
                    sb.append("?userID=").append(SP.getUserId());   //用户ID
                    sb.append("&pageIndex=").append(pageIndex);
                    sb.append("&pageSize=").append(pageSize);
                    sb.append("&Timestamp=").append(lTimeCuo);   //时间戳
                    // Nonstr is the MD5 of key, timestamp and user token concatenated in that
                    // order.
                    sb.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));   //加密字符串

                    URL url = new URL(sb.toString());

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line is read, so the whole JSON body must arrive on one line.
                    String line = in.readLine();

                    Message msg = new Message();
                    // A null or empty line is sent as code 10 so the progress is dismissed and a
                    // failure toast is shown.
                    if (line != null && !line.equals("")) {
                        msg.obj = line;
                        msg.what = 11; //加载成功
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = "shibailo";
                        msg.what = 10; //加载失败
                        mHandler.sendMessage(msg);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /*---------------------------------下拉刷新--------------------------------------------*/
    private Handler handler;

    /**
     * Called by the pull layout. It replaces the shared handler, so messages sent later by an
     * earlier load-more go to this one instead.
     */
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHUAXIN_NEW_DATE:  // 刷新数据
                    {
                        final long lTimeCuo = System.currentTimeMillis();
                        Thread thread = new Thread() {
                            public void run() {
                                try {
                                    StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetNewUserRecommendList");
                                    sb.append("?userID=").append(SP.getUserId());   //用户ID
                                    // Always asks for page 1 of size 10, whatever pageIndex and
                                    // pageSize hold.
                                    sb.append("&pageIndex=").append(1);
                                    sb.append("&pageSize=").append(10);
                                    sb.append("&Timestamp=").append(lTimeCuo);   //时间戳
                                    sb.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));   //加密字符串

                                    URL url = new URL(sb.toString());

                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String line = in.readLine();

                                    Message msg = new Message();
                                    // The raw line, even null, is passed on; SHUAXIN_OVER decides
                                    // whether it counts as data.
                                    msg.obj = line;
                                    msg.what = SHUAXIN_OVER;
                                    handler.sendMessage(msg);
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The failure is posted through mHandler because the toast and
                                    // refreshFinish must run on the main thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastMessage.show(context, "数据加载失败，请稍后再试！");
                                            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                                        }
                                    });
                                }
                            }
                        };
                        thread.start();
                    }
                    break;
                    
                    case SHUAXIN_OVER:  // 刷新完毕
                    {
                        // Paging returns to its starting state, because the forwarded code 11
                        // replaces listAll with page 1.
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;
                        
                        String line = (String) msg.obj;
                        Message message = new Message();
                        // Reuses mHandler's codes: text goes on as 11 to replace the list, and
                        // null or empty goes on as 10.
                        if(line != null && !line.equals("")){
                            message.obj = line;
                            message.what = 11; //加载成功
                            mHandler.sendMessage(message);
                        }else{
                            message.obj = "shibailo";
                            message.what = 10; //加载失败
                            mHandler.sendMessage(message);
                        }
                        
                        // The layout is told SUCCEED whichever code was forwarded.
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                    break;
                }
            }
        };
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }

    /**
     * The pattern matches onRefresh, but the page is appended to listAll instead of replacing it.
     */
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:  // 加载下一页数据
                    {
                        // For example, with TotalPages "3" and pageIndex 3, this makes pageIndex
                        // 4. Since 4 > 3, the user sees the done toast and no request is made, and
                        // pageIndex stays at 4.
                        pageIndex = pageIndex + 1;
                        if(pageIndex > Integer.parseInt(TotalPages)){
                            ToastMessage.show(context, "已加载完毕！");
                            pullToRefreshLayout.loadmoreFinish(10);
                            return;
                        }
                        final long lTimeCuo = System.currentTimeMillis();
                        Thread thread = new Thread() {
                            public void run() {
                                try {
                                    StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetNewUserRecommendList");
                                    sb.append("?userID=").append(SP.getUserId());   //用户ID
                                    // Reads the field from the background thread, after the
                                    // increment above has already been applied.
                                    sb.append("&pageIndex=").append(pageIndex);   //pageIndex
                                    sb.append("&pageSize=").append(pageSize);   //pageSize
                                    sb.append("&Timestamp=").append(lTimeCuo);   //时间戳
                                    sb.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));   //加密字符串

                                    URL url = new URL(sb.toString());

                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String line = in.readLine();

                                    Message msg = new Message();
                                    msg.obj = line;
                                    msg.what = LOAD_OVER;
                                    handler.sendMessage(msg);
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Undoes the increment so the same page is requested
                                            // on the next pull.
                                            pageIndex = pageIndex - 1;
                                            ToastMessage.show(context, "数据加载失败，请稍后再试！");
                                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                                        }
                                    });
                                }
                            }
                        };
                        thread.start();
                    }
                    break;

                    case LOAD_OVER:  // 加载完毕
                    {
                        // An unparsable body rolls the page back and reports FAIL, the same as a
                        // network error.
                        Map<String, Object> mapALL = HttpUtil.getMapForJson((String) msg.obj);
                        if (mapALL == null) {
                            pageIndex = pageIndex - 1;
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            return;
                        }
                        Map<String, Object> map = HttpUtil.getMapForJson(mapALL.get("Data").toString());
                        if (map == null) {  return;  }
                        // list is reassigned on the next line either way, so this only empties the
                        // previous page object.
                        if(!list.isEmpty()){ list.clear(); }
                        list = HttpUtil.getListForJson(map.get("ObjectList").toString());
                        if (list == null) {  return;  }
                        
                        if (!list.isEmpty()) {
                            // New rows are appended after the existing ones, so earlier positions
                            // in listAll stay unchanged for onItemClick.
                            listAll.addAll(list);
                            // Setting a fresh adapter resets the scroll, which is why setSelection
                            // follows.
                            adapter = new UserRecommendAdapter(context, listAll);
                            adapter.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(adapter);
                            // With page at 9 after the first page of 10, this scrolls to index 9,
                            // the last old row, so the new rows appear just below it.
                            lv_daiyu_order.setSelection(page);//定位到新加载的item
                            
                            adapter.setOnItemDeleteClickListener(new UserRecommendAdapter.onItemDeleteListener() {
                                @Override
                                public void onDeleteClick(String publisherID) {
                                    Intent intentPlay = new Intent(context, ChatActivity.class);
                                    intentPlay.putExtra("publisherID", publisherID);
                                    intentPlay.putExtra("type", "1");
                                    context.startActivity(intentPlay);
                                }
                            });
                        }
                        // This runs even when the page came back empty, so the scroll target keeps
                        // moving ahead 10 rows per successful response: 9, then 19, then 29.
                        page = page + 10;
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    break;
                }
            }
        };
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }
}
