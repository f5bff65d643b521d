/*
 * Shows the comments on one dynamic in a list and lets the user delete a comment, reply to one, or
 * page in more of them. Each server call runs on a new thread, signs the request with a timestamp
 * and an MD5 digest of the app key, that timestamp and the user token, and hands the result back
 * to a Handler, which parses the JSON and rebuilds the adapter. Paging state lives in static
 * fields shared with later instances. Load-more fetches the next page and appends it, while a full
 * reload asks for every loaded row as one page, so the list keeps its length after a reply or
 * delete. onAttach must have run before a row is clicked or a reply completes, since both use the
 * host objects it casts.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.CommentExpandAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.broadcast.BroadCastManager;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DynamicDetailsActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.util.MyListView;
import com.sytalia.daiyu.util.ScrollBottomView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类：回复列表主页
 *
 */
public class ReplyFragment extends BasePageFragment {
    /**
     * 加载更多数据
     */
    public static final int LOAD_OVER = 6;          //代表加载更多，设置数据的标识
    /**
     * LOAD_NEW_DATE starts a load-more request and LOAD_OVER carries its reply; both are what
     * codes for the handler built in loadData, kept apart from mHandler's literal codes.
     */
    public static final int LOAD_NEW_DATE = 5;      //代表加载更多，获取新数据的标识

    /**
     * handler事件标识
     */
    public static final int SHUAXIN_OVER = 4;      //用户下拉刷新   设置数据的标识
    public static final int SHUAXIN_NEW_DATE = 3;  //用户下拉刷新   获取新数据的标识

    /**
     * Response body of the delete request, written by Del's inner thread before it sends 99 to
     * mHandler.
     */
    static String strDatass;
    /**
     * Static, so it is shared by every instance of this fragment and kept until onDestroy resets
     * it; full reloads multiply it by pageSize.
     */
    private static int pageIndex = 1;                       //传给服务器的一个参数
    private static int pageSize = 10;                       //传给服务器的一个参数
    /**
     * Rows bound to the adapter: replaced wholesale by a full reload, grown by load-more, and
     * indexed by position in the item click listener.
     */
    private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
    /**
     * Page count as text from the server, parsed with Integer.parseInt in load-more.
     */
    static String TotalPages = "0";
    /**
     * ID of the comment being answered: set by a row click, sent with a reply, and emptied after a
     * successful reply and in onDestroy.
     */
    static String CommentUserID;
    /**
     * Inflated once and returned again by later onCreateView calls.
     */
    private View view;
    private MyListView lv_daiyu_lv;
    private LinearLayout ll_zwsj;
    /**
     * List position selected after each load-more; starts at 9, the last row of the first 10-row
     * page, and grows by 10 per load.
     */
    private int page = 9;
    /**
     * Count of load-mores that appended rows, passed to ScrollBottomView.
     */
    private int i = 0;

    /**
     * strs is the dynamic's ID from the DATA argument; strDatao and strDatas hold the reply and
     * like responses, written by worker threads before they signal mHandler.
     */
    private String strs, strDatao, strDatas;
    private String strData;
    /**
     * Handler for load-more, built anew by each loadData call; the worker thread posts to
     * whichever handler this field holds at that moment.
     */
    private Handler handler;
    private DynamicDetailsActivity detailsActivity;
    private String dynamicID;
    private int scrolledX;
    private int scrolledY;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        private CommentExpandAdapter adapter;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 77:      //点赞  成功
                    HttpUtil.dismissProgress();
                    // Reads strDatas, which loadOrderMessage's inner thread assigns before sending
                    // 77.
                    Map<String, Object> mapDatas = HttpUtil.getMapForJson(strDatas);
                    Map<String, Object> datas = HttpUtil.getMapForJson(mapDatas.get(
                            "Data").toString());
                    if (mapDatas.get("Message").toString().equals("成功")) {
                        if (datas.get("Zan").toString().length() > 0) {
                        } else {
                        }
                    } else {
                    }
                    break;

                case 11:          //查询所有的点赞评论   成功
                    Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
                    // A null map or a missing Data entry returns early, leaving the current list
                    // and the empty view as they were.
                    if (map == null || map.get("Data") == null) {
                        return;
                    }
                    Map<String, Object> mapAll = HttpUtil.getMapForJson(map.get("Data").toString());
                    if (mapAll == null) {
                        return;
                    }
                    // Taken only while pageIndex is 1, before any load-more, so the count stays in
                    // pages of pageSize rows, the unit load-more compares pageIndex against; later
                    // reloads send a larger pageSize.
                    if (pageIndex == 1) {
                        TotalPages = mapAll.get("TotalPages").toString();
                    }
                    if (listAll != null && !listAll.isEmpty()) {
                        listAll.clear();
                    }
                    // The reply replaces the whole list, since the request asked for every loaded
                    // row as a single page.
                    listAll = HttpUtil.getListForJson(mapAll.get("ObjectList").toString());
                    if (listAll != null && listAll.size() > 0) {
                        // A fresh adapter is built on every reload, so its delete listener has to
                        // be set again each time.
                        adapter = new CommentExpandAdapter(getActivity(), listAll);
                        adapter.notifyDataSetChanged();

                        lv_daiyu_lv.setAdapter(adapter);
                        adapter.setOnItemDeleteClickListener5(new CommentExpandAdapter.onItemDeleteListenerSCPL() {
                            @Override
                            public void onDeleteClick3(String i) {
                                dialogs(i);
                            }
                        });
                        // ll_zwsj is shown only when the reload returns no rows.
                        ll_zwsj.setVisibility(View.GONE);
                    } else {
                        ll_zwsj.setVisibility(View.VISIBLE);
                    }
                    break;
                case 10:

                    break;
                // On success this reloads the list, empties the reply target so the next reply is
                // sent without it, and tells the host through the interface cast in onAttach.
                case 55:      //回复  成功
                    HttpUtil.dismissProgress();
                    Map<String, Object> mapDatao = HttpUtil.getMapForJson(strDatao);
                    if (mapDatao.get("Message").toString().equals("成功")) {
                        queryGetEvaluateAll();//刷新页面的
                        CommentUserID = "";
                        mySendDataToActivity.send("成功");
                    }
                    break;
                case 99:      //删除  成功
                    HttpUtil.dismissProgress();
                    Map<String, Object> mapDatass = HttpUtil.getMapForJson(strDatass);
                    // Only a Message of 成功 counts as success; otherwise the dialog is already gone
                    // and the list stays as it is.
                    if (mapDatass.get("Message").toString().equals("成功")) {
                        ToastMessage.show(getActivity(), "删除成功");
                        queryGetEvaluateAll();//刷新页面的
                    }
                    break;
            }
        }
    };

    public sendDataToActivity mySendDataToActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pans the host window rather than resizing it when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned; init runs only on the first inflate.
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.activity_reply, container, false);
        lv_daiyu_lv = (MyListView) view.findViewById(R.id.lv_daiyu_lv_reply);
        ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);
        lv_daiyu_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is SCROLL_STATE_IDLE, so the offsets are saved once the list comes to rest.
                if (scrollState == 0 && view != null) {
                    // 停止滚动时保存当前的x,y
                    scrolledX = lv_daiyu_lv.getScrollX();
                    scrolledY = lv_daiyu_lv.getScrollY();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        init();
        return view;
    }

    /**
     * 接口：获取向activity传值的接口
     */
    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement sendDataToActivity or this cast throws
        // ClassCastException; the reply-success path calls it.
        mySendDataToActivity = (sendDataToActivity) activity;
        super.onAttach(activity);
    }

    public void changePL() {
        // Public hook that lets the host reload the comment list.
        queryGetEvaluateAll();
    }

    private void init() {
        // Needs an arguments bundle; DATA is the dynamic's ID, sent with the requests as ID,
        // DynamicID or dynamicID.
        strs = (String) getArguments().get("DATA");
        dynamicID = (String) getArguments().get("dynamicID");
        ((String) getArguments().get("Zan")).equals("false");
        lv_daiyu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's ID becomes the reply target, and the host is told to show 回复
                // plus that commenter's name.
                CommentUserID = listAll.get(position).get("ID").toString();
                detailsActivity.change("回复" + listAll.get(position).get("CommentUserName"), CommentUserID);
            }
        });
    }

    /**
     * 获取所在的动态详情activity
     */
    @Override
    public void onAttach(Context context) {
        // The host must be a DynamicDetailsActivity; the item click listener calls its change
        // method.
        detailsActivity = (DynamicDetailsActivity) context;
        super.onAttach(context);
    }

    /**
     * 广播
     */
    public void intent() {
        // Sends a broadcast with action fragment_home_left and order 点击 through BroadCastManager.
        final Intent intent = new Intent();
        intent.putExtra("order", "点击");
        intent.setAction("fragment_home_left");
        BroadCastManager.getInstance().sendBroadCast(getActivity(), intent);
    }

    /**
     * 点赞访问服务器
     */
    private void loadOrderMessage() {
        // One timestamp feeds both Timestamp and the MD5 Nonstr, so the two always match within a
        // request.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userID", SP.getUserId());
                    params.put("ID", strs);
                    params.put("Timestamp", lTimeCuo + "");
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    // The outer thread only builds params; the inner one makes the POST and stores
                    // the body in strDatas before sending 77, so the handler reads a value already
                    // written.
                    new Thread() {
                        @Override
                        public void run() {
                            strDatas = JsonUtil.getPostData(MyApplication.IP_USER + "AddZan", params);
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
     * 回复访问服务器
     */
    private void loadOrderMessagePL(final String str) {
        // Signed the same way as the like request; CommentUserID carries whatever the last row
        // click or reset left in it.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("UserID", SP.getUserId());
                    params.put("DynamicID", strs);
                    params.put("Comment", str);
                    params.put("CommentUserID", CommentUserID);
                    params.put("Timestamp", lTimeCuo + "");
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    new Thread() {
                        @Override
                        public void run() {
                            // The body lands in strDatao, then 55 makes mHandler reload and notify
                            // the host.
                            strDatao = JsonUtil.getPostData(MyApplication.IP_USER + "AddDynamicComment", params);
                            mHandler.sendEmptyMessage(55);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 用户删除此评论
     */
    private void dialogs(final String i) {
        // Confirmation dialog for deleting the comment whose ID is i.
        final Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        dialog.setContentView(R.layout.dialog_del);
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_login_out_caln);
        TextView submit = (TextView) dialog.findViewById(R.id.dialog_login_out_submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Del runs the request on its own threads, so the dialog closes at once.
                Del(i);
                dialog.dismiss();
            }
        });
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 查询所有得 点赞评论 列表: every loaded page again, as page 1 of pageIndex × pageSize rows
     */
    private void queryGetEvaluateAll() {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Example: after two load-mores pageIndex is 3, so this asks for page 1 with
                    // pageSize 30 and gets back all 30 rows shown.
                    StringBuilder str = new StringBuilder(MyApplication.IP_USER
                            + "GetDynamicComment")
                            .append("?userID=")
                            .append(SP.getUserId())
                            .append("&dynamicID=")           //动态详情ID
                            .append(strs)
                            .append("&pageIndex=")           //页码
                            .append(1)
                            .append("&pageSize=")
                            .append(pageIndex * pageSize)
                            .append("&Timestamp=")           //毫秒
                            .append(lTimeCuo)
                            .append("&Nonstr=")
                            .append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                    URL url = new URL(str.toString());
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line of the body is read, so the JSON must arrive on one
                    // line; a body with no line gives null, equals then throws, and the catch
                    // sends nothing, leaving the list as it was.
                    String jsonStr = bufferedReader.readLine();
                    Message message = new Message();
                    // An empty first line goes to case 10, which does nothing.
                    if (jsonStr.equals("")) {
                        message.obj = "shibailo";
                        message.what = 10;
                        mHandler.sendMessage(message);
                    } else {
                        message.obj = jsonStr;
                        message.what = 11;
                        mHandler.sendMessage(message);
                    }
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 重置分页状态
     */
    @Override
    public void onDestroy() {
        // The paging fields are static, so without these resets the next instance of the fragment
        // would start from this one's page count.
        super.onDestroy();
        pageIndex = 1;
        pageSize = 10;
        page = 9;
        CommentUserID = "";
    }

    public void loadData() {
        // This progress is dismissed by the end-of-list branch or by LOAD_OVER, which the worker
        // sends on success and on failure alike.
        HttpUtil.showProgress(getActivity(), "上拉加载中...");
        final ScrollBottomView scrollBottomView = new ScrollBottomView(getActivity());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case LOAD_NEW_DATE:             //加载更多数据（获取新数据）
                        pageIndex++;
                        // pageIndex is bumped before the bounds check and stepped back when the
                        // end is reached or the page fails to load, so it names the last page
                        // shown; TotalPages comes from the last full query (case 11) and stays
                        // "0" until one arrives, making every load-more report the end.
                        if (pageIndex <= Integer.parseInt(TotalPages)) {
                        } else {      //已经到底，无需加载
                            // Example: with TotalPages 3 and pageIndex 3 the bump gives 4, which
                            // fails the check, so it returns to 3 and the toast reports that
                            // everything is loaded.
                            pageIndex--;
                            HttpUtil.dismissProgress();
                            ToastMessage.show(getActivity(), "已加载完毕！");
                            return;
                        }
                        final long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Unlike a full reload, this asks for just page pageIndex of
                                    // pageSize rows, for example page 2 of 10 rows.
                                    StringBuilder str = new StringBuilder(MyApplication.IP_USER + "GetDynamicComment")
                                            .append("?userID=")
                                            .append(SP.getUserId())
                                            .append("&dynamicID=")           //动态详情ID
                                            .append(strs)
                                            .append("&pageIndex=")           //页码
                                            .append(pageIndex)
                                            .append("&pageSize=")
                                            .append(pageSize)
                                            .append("&Timestamp=")           //毫秒
                                            .append(lTimeCuo)
                                            .append("&Nonstr=")
                                            .append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                                    URL url = new URL(str.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader bufferedReader = new BufferedReader(
                                            new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String jsonStr = bufferedReader.readLine();
                                    Message message = new Message();
                                    message.obj = jsonStr;
                                    message.what = LOAD_OVER;
                                    handler.sendMessage(message);
                                    bufferedReader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Sending LOAD_OVER with no obj on error makes the LOAD_OVER
                                    // branch treat it as a failure, step pageIndex back and
                                    // dismiss the progress.
                                    handler.sendEmptyMessage(LOAD_OVER);
                                }
                            }
                        }.start();
                        break;
                    case LOAD_OVER:                 //加载更多数据（设置数据）
                        HttpUtil.dismissProgress();
                        // A null obj comes from the error path of the worker thread.
                        Map<String, Object> map = msg.obj == null ? null : HttpUtil.getMapForJson((String) msg.obj);
                        if (map == null || map.get("Data") == null) {
                            pageIndex--;
                            ToastMessage.show(getActivity(), "加载失败");
                            return;
                        }
                        Map<String, Object> mapAll = HttpUtil.getMapForJson(map.get("Data").toString());
                        if (mapAll == null) {
                            pageIndex--;
                            ToastMessage.show(getActivity(), "暂无数据");
                            return;
                        }
                        // An empty page appends nothing, yet page still moves on by 10 below.
                        List<Map<String, Object>> datasList = HttpUtil.getListForJson(mapAll.get("ObjectList").toString());
                        if (datasList == null) {
                            return;
                        }
                        if (!datasList.isEmpty()) {
                            //追加到原来的list中
                            listAll.addAll(datasList);
                            // setAdapter puts the list back at the top, so setSelection(page)
                            // moves it to the last old row: row 9 after the first load-more, row
                            // 19 after the second.
                            CommentExpandAdapter adapter = new CommentExpandAdapter(getActivity(), listAll);
                            adapter.notifyDataSetChanged();
                            lv_daiyu_lv.setAdapter(adapter);
                            lv_daiyu_lv.setSelection(page);
                            i++;
                            scrollBottomView.setI(i);
                            adapter.setOnItemDeleteClickListener5(new CommentExpandAdapter.onItemDeleteListenerSCPL() {
                                @Override
                                public void onDeleteClick3(String i) {
                                    // Deleting from a loaded-more page asks first, as case 11
                                    // does through dialogs.
                                    dialogs(i);
                                }
                            });
                        }
                        page = page + 10;
                        break;
                }
            }
        };
        // Starts the chain: LOAD_NEW_DATE checks the bounds and fetches, and its thread answers
        // with LOAD_OVER.
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 用户删除此评论
     */
    private void Del(final String id) {
        // Signed with the same timestamp and digest as the other requests; id is the comment ID
        // from the adapter's delete callback.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userID", SP.getUserId());
                    params.put("ID", id);
                    params.put("Timestamp", lTimeCuo + "");
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    new Thread() {
                        @Override
                        public void run() {
                            // The body goes to the static strDatass, then 99 makes mHandler show a
                            // toast and reload.
                            strDatass = JsonUtil.getPostData(MyApplication.IP_USER + "DelDynamicComment", params);
                            mHandler.sendEmptyMessage(99);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 自定义接口
     */
    public interface sendDataToActivity {
        /**
         * Called with 成功 once a reply has been posted.
         */
        void send(String str);
    }

    /**
     * 加载评论列表
     */
    @Override
    public void fetchData() {
        // Full reload; on a fresh instance pageIndex is 1, so this also sets TotalPages.
        queryGetEvaluateAll();
    }
}
