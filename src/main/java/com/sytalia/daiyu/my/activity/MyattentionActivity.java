/*
 * Loads the follow list for the user ID given by SP.getUserId() from the GetFollowList endpoint
 * and shows it in a ListView inside a PullToRefreshLayout. Network work runs on plain threads that
 * read only the first line of the reply and hand it to Handlers on the main thread. In mHandler,
 * code 11 parses that JSON and rebinds a new adapter over listAll. A pull-down refetches the first
 * 10 rows through code 11, while a pull-up fetches the next page and appends it to listAll. A
 * row's delete callback posts to the Follow endpoint and then reloads, and the fields pageIndex,
 * pageSize, page and TotalPages hold the paging state that all these paths read and reset.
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
import com.sytalia.daiyu.adapter.FansAdapter;
import com.sytalia.daiyu.adapter.MyattenAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request built here carries a Timestamp and a Nonstr, which is the MD5 of
 * MyApplication.key, that same timestamp and SP.getUserToken(). The activity serves as its own
 * refresh, item-click and click listener.
 */
public class MyattentionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

    private ListView lv_daiyu_order;
    private MyattenAdapter adapter;
    /**
     * Rows are kept in the order the ListView shows them, so onItemClick can index this list by
     * position. Code 11 replaces it whole, and load-more appends to it.
     */
    private List<Map<String, Object>> listAll = new ArrayList<>();//关注列表数据
    /**
     * Holds only the rows of the most recent load-more page until they are appended to listAll.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private Context context;
    private LinearLayout ll_zwsj;
    /**
     * Holds the reply of the Follow POST: a worker thread writes it just before it sends code 12,
     * and case 12 reads it on the main thread.
     */
    private String strData;
    /**
     * A new Handler is stored here on each refresh or load gesture; its worker thread sends its
     * reply through this field.
     */
    private Handler handler;
    private final int LOAD_SUCCESS = 0;
    /**
     * Codes 3 and 4 drive the refresh handler and 5 and 6 the load handler, while mHandler uses 0,
     * 10, 11 and 12.
     */
    private final int SHUAXIN_NEW_DATE = 3;
    private final int SHUAXIN_OVER = 4;
    private final int LOAD_NEW_DATE = 5;
    private final int LOAD_OVER = 6;


    private TextView tView;
    /**
     * loadOrderMessage also multiplies this by pageSize so that a full reload covers every page
     * shown; for example, after two load-mores it asks for 3 × 10 = 30 rows.
     */
    private int pageIndex = 1;//第几页
    private int pageSize = 10;//一页页面个数


    /**
     * Index 9 is the last row of the first 10. It grows by 10 after each load-more, so the next
     * selections are 19, 29 and so on.
     */
    private int page = 9;//加载更多的时候保持当前位置

    /**
     * Kept as a String and parsed in onLoadMore. It is set only when code 11 runs while pageIndex
     * is 1, so if it stays at "0" the first load-more stops at once, since 2 > 0.
     */
    private String TotalPages = "0";//总页数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fans);
        context = this;
        //防止网络不好的时候跳转此界面
        //首先判断网络的连接情况
        String netWork = MyApplication.checkNetWork(context);
        // When checkNetWork returns "0" the method returns before init(), so the layout shows but
        // no listener is set, nothing loads and the texts below stay as the layout has them.
        if (netWork.equals("0")) {
            return;
        }
        init();

        // Reuses the activity_fans layout and sets the title and empty-list text for this screen.
        ImageView image_left = (ImageView) findViewById(R.id.image_left);
        TextView my_title_text = (TextView) findViewById(R.id.my_title_text);
        TextView myattention_tv = (TextView)findViewById(R.id.myattention_tv);
        my_title_text.setText("我关注的");
        myattention_tv.setText("空空如也~快去关注别人吧");
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyattentionActivity.this.finish();
            }
        });
    }

    private void init() {
        PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
        lv_daiyu_order = (ListView) findViewById(R.id.lv_daiyu_order);
        ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
        lv_daiyu_order.setOnItemClickListener(this);
        // The 200 ms delay lets onCreate return before code 0 reaches mHandler and case 0 starts
        // the first request thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);//执行耗时的方法
            }

        }, 200);

    }


    /**
     * Created in a field initializer on the main thread, so this no-argument Handler binds to the
     * main Looper and every case below runs where views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    loadOrderMessage();
                    break;
                case 11:
                    //先释放滚轮再进去后续
                    HttpUtil.dismissProgress();
                    // The object is the first reply line, sent by loadOrderMessage or passed on by
                    // the refresh handler.
                    String string = (String) msg.obj;
                    //拿到数据

                    Map mapSmall = HttpUtil.getMapForJson(string);
                    if (mapSmall == null) {
                        return;
                    }
                    // Only the success value of Message leads on to the Data field; any other
                    // Message text is shown as a toast in the else branch.
                    String messageData = mapSmall.get("Message").toString();

                    if (messageData.equals("成功")) {
                        //拿到数据
                        String dataStr = mapSmall.get("Data").toString();
                        Map mapAll = HttpUtil.getMapForJson(dataStr);
                        if (mapAll != null) {
                            // TotalPages is taken only from a first-page reply, so a full reload
                            // made while pageIndex is above 1 leaves it unchanged.
                            if (pageIndex == 1) {
                                TotalPages = mapAll.get("TotalPages").toString();
                            }

                            String TotalCount = mapAll.get("TotalCount").toString();
                            String ObjectList = mapAll.get("ObjectList").toString();
                            // This replaces listAll with every loaded page (page 1 of pageIndex ×
                            // pageSize rows). After a refresh that is the first page only.
                            listAll = HttpUtil.getListForJson(ObjectList);

                            // A non-empty list gets a fresh adapter with its delete callback
                            // wired. An empty one shows ll_zwsj and binds an adapter over the
                            // empty list without a callback.
                            if (listAll != null && listAll.size() > 0) {
                                if (!listAll.isEmpty()) {
                                    adapter = new MyattenAdapter(context, listAll);
                                    adapter.notifyDataSetChanged();
                                    lv_daiyu_order.setAdapter(adapter);
                                    //设置点击事件
                                    adapter.setOnItemDeleteClickListener(new FansAdapter.onItemDeleteListener() {
                                        @Override
                                        public void onDeleteClick(String i) {
                                            //点击后请求接口，我的列表中删除数据
                                            loadOrderMessageo(i);
                                        }
                                    });
                                }
                            } else {
                                ll_zwsj.setVisibility(View.VISIBLE);
                                adapter = new MyattenAdapter(context, listAll);
                                adapter.notifyDataSetChanged();
                                lv_daiyu_order.setAdapter(adapter);
                            }
                        }
                    } else {
                        ToastMessage.show(context, mapSmall.get("Message").toString());
                    }

                    break;
                case 10://加载失败
                    //先释放滚轮
                    HttpUtil.dismissProgress();
                    ToastMessage.show(context, "数据加载失败，请稍后再试！");
                    break;
                case 12:
                    // Parses the Follow reply from strData and logs the parsed map.
                    Map mapOrder = HttpUtil.getMapForJson(strData);
                    Log.i("66666666666666", String.valueOf(mapOrder));
                    if (mapOrder == null) {
                        return;
                    }
                    String MessageTo1 = mapOrder.get("Message").toString();
                    if (mapOrder != null && MessageTo1.equals("成功")) {
                        adapter.notifyDataSetChanged();
                        // After a successful follow request every loaded page is fetched again,
                        // and the list is rebuilt through code 11.
                        loadOrderMessage();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * item的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row's ID as "pjUserID". The position indexes listAll directly, which matches
        // the list on screen because every adapter here is built over listAll.
        Intent intent = new Intent(context, DaiyuPjActivity2.class);
        intent.putExtra("pjUserID", listAll.get(position).get("ID").toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageIndex = 1;
        pageSize = 10;
        page = 9;
    }

    /**
     * Called from the adapter's delete callback with the row's ID. The outer thread only builds
     * userID, followID, Timestamp and Nonstr, then starts an inner thread that posts them to
     * IP_USER + "Follow" and sends code 12.
     */
    private void loadOrderMessageo(final String i) {
        //初始化时间戳
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    //创建map集合

                    Map<String, String> params = new HashMap<>();
                    params.put("userID", SP.getUserId());
                    params.put("followID", i);
                    params.put("Timestamp", lTimeCuo + "");
                    // The same lTimeCuo goes into both Timestamp and the Nonstr hash input, so the
                    // two always match.
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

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

    /**
     * Reloads everything shown so far as a single request for page 1 holding pageIndex × pageSize
     * rows; after one load-more that is 2 × 10 = 20. An exception is only printed, and no message
     * reaches mHandler.
     */
    private void loadOrderMessage() {
        //初始化时间戳
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    //创建StringBuilder对象.
                    StringBuilder builder = new StringBuilder(MyApplication.IP_USER + "GetFollowList");
                    builder.append("?userID=");
                    builder.append(SP.getUserId());
                    builder.append("&pageIndex=");
                    builder.append(1);
                    builder.append("&pageSize=");
                    builder.append(pageIndex * pageSize);
                    builder.append("&Timestamp=");
                    builder.append(lTimeCuo);
                    builder.append("&Nonstr=");
                    builder.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                    URL url = new URL(builder.toString());
                    // getInputStream sends the request as a GET, since no method is set, and
                    // returns the reply body.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 获取服务器响应流.并且是没有乱码的
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    //解析流信息
                    String line = br.readLine();
                    Message message = new Message();
                    // A null or empty first line goes to code 10, which shows the failure toast.
                    // Any other line goes to code 11 for parsing.
                    if (line == null || line.equals("")) {
                        message.obj = "shibailo";
                        message.what = 10;
                        mHandler.sendMessage(message);
                    } else {
                        message.obj = line;
                        message.what = 11;
                        mHandler.sendMessage(message);
                    }
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    //下拉
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHUAXIN_NEW_DATE:
                        //初始化时间戳
                        final long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    //创建StringBuilder对象.
                                    StringBuilder builder = new StringBuilder(MyApplication.IP_USER + "GetFollowList");
                                    builder.append("?userID=");
                                    builder.append(SP.getUserId());
                                    builder.append("&pageIndex=");
                                    builder.append(1);
                                    builder.append("&pageSize=");
                                    builder.append(10);
                                    builder.append("&Timestamp=");
                                    builder.append(lTimeCuo);
                                    builder.append("&Nonstr=");
                                    builder.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                                    URL url = new URL(builder.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    // 获取服务器响应流.并且是没有乱码的
                                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    //解析流信息
                                    String line = br.readLine();
                                    Message message = new Message();
                                    message.obj = line;
                                    message.what = SHUAXIN_OVER;
                                    // Sending through the handler moves the reply from the worker
                                    // thread to the main thread.
                                    handler.sendMessage(message);
                                    br.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // refreshFinish is posted through mHandler so the view call
                                    // runs on the main thread. No code 11 follows, so the list
                                    // keeps its rows.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                                        }
                                    });
                                }
                            }
                        }.start();
                        break;
                    case SHUAXIN_OVER:
                        //重新赋值
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;//加载更多的时候保持当前位置
                        String string = (String) msg.obj;
                        Message messageto = new Message();
                        if (string == null || string.equals("")) {
                            messageto.obj = "shibailo";
                            messageto.what = 10;
                            mHandler.sendMessage(messageto);
                        } else {
                            messageto.obj = string;
                            messageto.what = 11;
                            mHandler.sendMessage(messageto);
                        }
                        // Reports SUCCEED as soon as the reply is queued, before case 11 has
                        // parsed it or found it empty.
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);

    }

    //上拉
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:
                        // pageIndex is raised before the check, and the worker reads it when it
                        // builds the URL. With TotalPages "3", the third load-more makes it 4 > 3,
                        // so the toast shows and the method returns without a request.
                        pageIndex++;

                        if (pageIndex > Integer.parseInt(TotalPages)) {
                            ToastMessage.show(context, "已加载完毕！");
                            pullToRefreshLayout.loadmoreFinish(10);
                            return;
                        }
                        //初始化时间戳
                        final long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    //创建StringBuilder对象.
                                    StringBuilder builder = new StringBuilder(MyApplication.IP_USER + "GetFollowList");
                                    builder.append("?userID=");
                                    builder.append(SP.getUserId());
                                    builder.append("&pageIndex=");
                                    // Asks only for the new page, with pageSize rows at pageIndex,
                                    // unlike loadOrderMessage, which refetches everything from
                                    // page 1.
                                    builder.append((pageIndex));
                                    builder.append("&pageSize=");
                                    builder.append(pageSize);
                                    builder.append("&Timestamp=");
                                    builder.append(lTimeCuo);
                                    builder.append("&Nonstr=");
                                    builder.append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                                    URL url = new URL(builder.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    // 获取服务器响应流.并且是没有乱码的
                                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    //解析流信息
                                    String line = br.readLine();
                                    Message message = new Message();
                                    message.obj = line;
                                    message.what = LOAD_OVER;
                                    handler.sendMessage(message);
                                    br.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The increment is undone on the main thread so that
                                            // the next pull asks for the same page again.
                                            pageIndex--;
                                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                                        }
                                    });
                                }
                            }
                        }.start();
                        break;
                    case LOAD_OVER:
                        String string = (String) msg.obj;

                        Map mapSmall1 = HttpUtil.getMapForJson(string);
                        // As in case 11, a reply with no outer map is not used.
                        if (mapSmall1 == null) {
                            // Undoes the increment from LOAD_NEW_DATE for the same reason as the
                            // exception path.
                            pageIndex--;
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            return;
                        }
                        String dataStr = mapSmall1.get("Data").toString();
                        Map mapOne = HttpUtil.getMapForJson(dataStr);
                        if (mapOne == null) {
                            return;
                        }

                        if (!list.isEmpty()) {
                            list.clear();
                        }

                        String ObjectList = mapOne.get("ObjectList").toString();

                        list = HttpUtil.getListForJson(ObjectList);
                        if (list == null) {
                            return;
                        }
                        if (!list.isEmpty()) {
                            // 刷新列表数据
                            listAll.addAll(list);
                            adapter = new MyattenAdapter(context, listAll);
                            adapter.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(adapter);
                            //设置点击事件
                            adapter.setOnItemDeleteClickListener(new FansAdapter.onItemDeleteListener() {
                                @Override
                                public void onDeleteClick(String i) {
                                    //点击后请求接口，我的列表中删除数据
                                    loadOrderMessageo(i);
                                }
                            });
                            lv_daiyu_order.setSelection(page);

                        }

                        // page grows by 10 even when the reply held no rows.
                        page = page + 10;

                        // 千万别忘了告诉控件刷新完毕了哦！
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                    default:
                        break;
                }
            }
        };
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }
}
