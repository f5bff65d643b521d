/*
 * Shows the signed-in user's feed of posts from followed users, loaded page by page from
 * GetFollowDynamicList, with pull-to-refresh, load-more, likes, follows, deletes, reports,
 * comments and voice playback. Each network call runs on a new Thread, signs its request with a
 * Timestamp and an MD5 Nonstr, and then posts a numbered message to mHandler, which is built in
 * the constructor. mHandler case 11 replaces the whole list, case 12 replaces it and keeps the
 * scroll position, and cases 20, 77, 99, 66 and 21 handle the replies of follow, like, delete,
 * report and hot topic. Pull and load-more gestures each install a fresh handler whose cases 3 to
 * 6 drive a small request-then-apply cycle. The static listAll, the paging fields and the
 * strData-style reply fields are shared between worker threads and handlers, so a POST reply must
 * be stored in its field before the matching message is sent.
 */
package com.sytalia.daiyu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.PublishingDynamicsActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.NewsAdapter3;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.DynamicDetailsActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.XCRoundRectImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注页面
 *
 */
public class ConcernedFragment extends BasePageFragment implements
        PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {
    /**
     * Built in the constructor, so it already exists when onCreateView posts LOAD_SUCCESS. It
     * receives the first load, the full reloads (11, 12), failures (10) and every POST result (20,
     * 21, 66, 77, 99).
     */
    private Handler mHandler;
    /**
     * Replaced by a new NewsAdapter3 on each full reload in cases 11 and 12. Load-more builds its
     * own local adapter instead, so this field can point at an adapter the list no longer shows.
     */
    private NewsAdapter3 adapter;
    /**
     * Static, so it outlives any single fragment instance. Cases 11 and 12 swap in a freshly
     * parsed list, load-more appends to it, and onItemClick indexes it by row position, so it must
     * match the adapter's order.
     */
    private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
    private ListView lv_daiyu_lv; // 动态列表
    /**
     * What codes 0, 3, 4, 5 and 6 are named here. Code 0 goes to mHandler, while 3 to 6 only
     * travel on the per-gesture handler. The unnamed codes 10, 11, 12, 20, 21, 66, 77 and 99 all
     * go to mHandler.
     */
    public static final int LOAD_SUCCESS = 0; // 首次加载
    public static final int SHUAXIN_NEW_DATE = 3; // 刷新数据
    public static final int SHUAXIN_OVER = 4; // 刷新数据结束
    public static final int LOAD_NEW_DATE = 5; // 加载更多
    /**加载完毕.*/
    private final int LOAD_OVER=6;
    private Context context;
    private LinearLayout ll_zwsj;//无数据布局
    /**
     * A 1-based page number, raised by load-more before it checks TotalPages and reset to 1 by a
     * refresh and by onDestroy. queryGetEvaluateAll2 multiplies it by pageSize to refetch
     * everything loaded so far in one request.
     */
    private int pageIndex = 1;//分页数
    private int pageSize = 10;//每页条数
    /**
     * Reset to 9 together with the paging fields, and raised by 10 after each load-more that
     * returns data.
     */
    private int page = 9;//记录全局分页下数据条数
    /**
     * Kept as the server's string and parsed with Integer.parseInt during load-more. While it is
     * still "0", the first load-more makes pageIndex 2, which exceeds 0, so the list is reported
     * as fully loaded without any request.
     */
    private String TotalPages="0";
    private View headerView;
    /**
     * Body of the Follow POST reply, written by the worker thread just before it sends what 20;
     * case 20 parses it.
     */
    private String strData;
    /**
     * The report window; case 66 dismisses it, so it must have been created by showShareWindow
     * before any report reply arrives.
     */
    private BasePopupWindow popupWindow;//举报
    private View view;
    private final int TAKE_PICTURE = 2;
    /**
     * Receives the clicked count passed to loadOrderMessage.
     */
    private int k=0;
    /**
     * Counts taps on the hot-topic image.
     */
    private int s=0;
    /**
     * Counts taps on list rows. onResume reloads the first page only while this is 0, so once a
     * row has been opened, returning to the fragment no longer triggers a reload.
     */
    private int m=0;
    /**
     * Saved when scrolling goes idle and passed to setSelectionFromTop after the list is rebuilt,
     * so a reload or load-more keeps the user's place.
     */
    private int firstPosition;
    private int top;
    private String TopicTitle;
    private String ID;
    private EditText editText1;
    private RelativeLayout rl;
    private TextView fabiao;
    private XCRoundRectImageView xcRoundRectImageView;
    /**
     * A single player shared by every voice row; a new one replaces the old on each start, and
     * onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;
    private ImageView photos;
    /**
     * The play-button and wave images of the row that last started playback. They are taken from
     * that row's view, so stopping or finishing playback resets that row's icons, whichever row
     * was tapped.
     */
    private ImageView iv;
    private ImageView iv2;
    private TextView comm_time;
    /**
     * Replaced on every onRefresh and onLoadMore. Worker threads read this field at the moment
     * they send, so a reply from an older gesture is delivered to whichever handler is current.
     */
    private Handler handler;
    /**
     * Derived from a row's voice-length string: num = 450 / max(1, bf) and n = 1000 / max(1, num).
     * For example, bf "30" gives num 15 and n 66, bf "0" gives num 450 and n 2, and bf "600" gives
     * num 0, which the max turns into n 1000.
     */
    private  int num;
    private int index;
    private GifDecoder.GifFrame[]  frameList;
    private static final int SCALE = 6;
    private float dp;
    private int height;
    private int width;
    private byte[] img;
    private int n;
    CountDownTimer timer;
    /**
     * Inflates the layout and wires pull-to-refresh, row clicks and the scroll listener. It also
     * takes the hot-topic image from a separately inflated header view, which case 21 later fills
     * in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_concerned, container, false);
        PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);

        lv_daiyu_lv = (ListView) view.findViewById(R.id.lv_daiyu_lv);
        ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);
        headerView = View.inflate(getActivity(), R.layout.dynamic_headview, null);
        xcRoundRectImageView = (XCRoundRectImageView)headerView.findViewById(R.id.dy_iv);

        //跳转详情页面
        lv_daiyu_lv.setOnItemClickListener(this);
        // Posted rather than called directly, so the load starts from mHandler's case
        // LOAD_SUCCESS. Since onResume also posts LOAD_SUCCESS while m is 0, a first showing
        // queues two first-page requests.
        mHandler.sendEmptyMessage(LOAD_SUCCESS);
            // Only the idle state is handled: it records where the list rests so that the rebuilds
            // in case 12 and in load-more can restore it.
            lv_daiyu_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == 0) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            //滚动停留
                            // 记录第一个可见项的位置
                            firstPosition = lv_daiyu_lv.getFirstVisiblePosition();
                            // 获取ListView可视区域的第一个子View
                            View firstView = lv_daiyu_lv.getChildAt(0);
                            //获取ListView可视区域的第一个子View的Top坐标
                            top = (firstView == null) ? 0 : firstView.getTop();
                        }
                }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        return view;
    }

    /**
     *获取热门话题
     */
    private void queryHot(){
        // The timestamp is taken once and used both as the Timestamp parameter and inside the
        // hash, so both values always match.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    StringBuilder sBuilder = new StringBuilder(MyApplication.IP_SUGGEST
                            + "GetTopic");
                    sBuilder.append("?Timestamp=").append(lTimeCuo);
                    // This endpoint signs key + timestamp only, while the user endpoints below
                    // also append the user token.
                    sBuilder.append("&Nonstr=").append(
                            JsonUtil.MD5(MyApplication.key + lTimeCuo));
                    URL url = new URL(sBuilder.toString());
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line of the reply is read, so the whole JSON body must arrive
                    // on a single line.
                    String data = in.readLine();
                    Message msg = new Message();
                    // An empty line maps to failure code 10, which only dismisses the progress
                    // dialog. A null line (empty stream) throws inside equals and lands in the
                    // catch, so nothing is posted at all.
                    if (data.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = data;
                        msg.what = 21;
                        mHandler.sendMessage(msg);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     *加载关注的动态列表
     */
    private void queryGetEvaluateAll(){
        // Fetches page pageIndex of size pageSize and posts what 11. Case 11 replaces the whole
        // list with just that page, whatever value pageIndex holds; this is also the reload used
        // after a delete.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread(){
            public void run(){
                try{
                    StringBuilder sBuilder = new StringBuilder(MyApplication.IP_USER+ "GetFollowDynamicList");
                    sBuilder.append("?userID=").append(SP.getUserId());
                    sBuilder.append("&pageIndex=").append(pageIndex);
                    sBuilder.append("&pageSize=").append(pageSize);
                    sBuilder.append("&Timestamp=").append(lTimeCuo);
                    // The nonce hashes key + timestamp + user token, the same pattern used by
                    // every user endpoint here.
                    sBuilder.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
                    URL url = new URL(sBuilder.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
                    String data = in.readLine();
                    Message msg = new Message();
                    if (data.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = data;
                        msg.what = 11;
                        mHandler.sendMessage(msg);
                    }
                    in.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     *刷新
     */
    private void queryGetEvaluateAll2(){
        // Refetches every page loaded so far as one page starting at 1. For example, pageIndex 3
        // with pageSize 10 requests pageIndex 1 with pageSize 30, so after a like or follow the
        // list keeps its length and case 12 can restore the scroll position.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread(){
            public void run(){
                try {
                    StringBuilder sBuilder = new StringBuilder(MyApplication.IP_USER+ "GetFollowDynamicList");
                    sBuilder.append("?userID=").append(SP.getUserId());
                    sBuilder.append("&pageIndex=").append(1);
                    sBuilder.append("&pageSize=").append(pageIndex * pageSize);
                    sBuilder.append("&Timestamp=").append(lTimeCuo);
                    sBuilder.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo+SP.getUserToken()));
                    URL url = new URL(sBuilder.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
                    String data = in.readLine();
                    Message msg = new Message();
                    if (data.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = data;
                        // Code 12 rather than 11, so the handler keeps TotalPages when pageIndex >
                        // 1 and restores the scroll position.
                        msg.what = 12;
                        mHandler.sendMessage(msg);
                    }

                    in.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Each pull creates its own handler and sends itself SHUAXIN_NEW_DATE. That case fetches page
     * 1 (size 10) on a worker, which answers with SHUAXIN_OVER, and that case forwards the body to
     * mHandler as a normal first load.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        handler = new Handler(){
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    // 刷新结束
                    case SHUAXIN_OVER:
                        // 分页
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;
                        final String strData = (String) msg.obj;
                        Message message1 = new Message();
                        // The catch path sends an empty SHUAXIN_OVER whose obj is null, so both
                        // null and an empty body are routed to failure code 10.
                        if (strData == null || strData.equals("")) {
                            message1.obj = "shibailo";
                            message1.what = 10;
                            mHandler.sendMessage(message1);
                        } else {
                            message1.obj = strData;
                            message1.what = 11;
                            mHandler.sendMessage(message1);
                        }

                        // The refresh indicator is closed as succeeded in every branch, including
                        // failure; list updates happen later in mHandler case 11.
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        break;
                    case SHUAXIN_NEW_DATE://刷新数据
                        final long lTimeCuo5 = System.currentTimeMillis();
                        new Thread(){
                            public void run(){
                                try {
                                    StringBuilder sBuilder = new StringBuilder(MyApplication.IP_USER+ "GetFollowDynamicList");
                                    sBuilder.append("?userID=").append(SP.getUserId());
                                    sBuilder.append("&pageIndex=").append(1);
                                    sBuilder.append("&pageSize=").append(10);
                                    sBuilder.append("&Timestamp=").append(lTimeCuo5);
                                    sBuilder.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo5+SP.getUserToken()));
                                    URL url = new URL(sBuilder.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
                                    String data = in.readLine();
                                    Message msg2 = new Message();
                                    msg2.obj = data;
                                    msg2.what = SHUAXIN_OVER;
                                    // Sent through the handler field, which may already belong to
                                    // a newer gesture by the time the reply arrives.
                                    handler.sendMessage(msg2);
                                    in.close();
                                }catch(Exception e){
                                    e.printStackTrace();
                                    // Sending SHUAXIN_OVER even on error makes sure the pull
                                    // indicator is still closed.
                                    handler.sendEmptyMessage(SHUAXIN_OVER);
                                }
                            }
                        }.start();
                        break;
                }
            }
        };
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);

    }

    /**
     * Each pull builds its own handler: LOAD_NEW_DATE checks the page limit and fetches, then
     * LOAD_OVER appends the rows and rebuilds the adapter over the whole list.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        handler = new Handler(){
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:
                       // The page number is raised before the limit check. For example, with
                       // TotalPages "3" and pageIndex 3, it becomes 4, which is greater than 3, so
                       // a toast is shown and the method returns with pageIndex left at 4; later
                       // pulls keep hitting this branch until a refresh resets it.
                       pageIndex=pageIndex+1;
                       // Throws NumberFormatException if the server's TotalPages is not a plain
                       // integer.
                       int pageCount= Integer.parseInt(TotalPages);
                       if(pageIndex>pageCount) {
                           ToastMessage.show(getActivity(),"已加载完毕！");
                           pullToRefreshLayout.loadmoreFinish(10);
                           return;
                       }
                        final long lTimeCuo2 = System.currentTimeMillis();
                                new Thread(){
                                    public void run(){
                                        try{
                                            StringBuilder sBuilder = new StringBuilder(MyApplication.IP_USER+ "GetFollowDynamicList");
                                            sBuilder.append("?userID=").append(SP.getUserId());
                                            // The worker reads pageIndex and pageSize when it
                                            // runs, after the increment above.
                                            sBuilder.append("&pageIndex=").append(pageIndex);
                                            sBuilder.append("&pageSize=").append(pageSize);
                                            sBuilder.append("&Timestamp=").append(lTimeCuo2);
                                            sBuilder.append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key+lTimeCuo2+SP.getUserToken()));
                                            URL url = new URL(sBuilder.toString());
                                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
                                            String data = in.readLine();
                                            Message msg2 = new Message();
                                            msg2.obj = data;
                                            msg2.what =LOAD_OVER;
                                            handler.sendMessage(msg2);
                                           in.close();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            break;
                    //刷新加载下一页
                    case LOAD_OVER:
                        // Both levels are parsed: the outer reply, then its Data field. A null
                        // outer map skips the inner parse, and a null inner map shows the no-data
                        // toast.
                        Map mapDate=HttpUtil.getMapForJson((String) msg.obj);
                        Map mapData=mapDate==null ? null : HttpUtil.getMapForJson(mapDate.get("Data").toString());
                        if(mapData==null){
                            ToastMessage.show(getActivity(),"暂无数据");
                            return;
                        }
                        List<Map<String, Object>> listData=HttpUtil.getListForJson(mapData.get("ObjectList").toString());
                        if(listData==null){
                            return;
                        }
                        // An empty page changes nothing in the list, but page is still raised and
                        // the load indicator is still closed below.
                        if (!listData.isEmpty()) {
                            listAll.addAll(listData);
                            // A local adapter built over the whole static list, not only the new
                            // page. It is set up with the same listener wiring as mHandler cases
                            // 11 and 12, so a change to one copy should be mirrored in the other
                            // two.
                            final NewsAdapter3 adapter = new NewsAdapter3(getActivity(),
                                    listAll);
                            adapter.notifyDataSetChanged();
                            lv_daiyu_lv.setAdapter(adapter);
                            // Puts the first visible row back at its saved offset, because
                            // setAdapter would otherwise jump to the top.
                            lv_daiyu_lv.setSelectionFromTop(firstPosition,top);
                            adapter.setOnItemDeleteClickListener5(new NewsAdapter3.onItemDeleteListenerSC() {
                                @Override
                                public void onDeleteClick3(String ID) {
                                   Del(ID);
                                }
                            });

                            adapter.setOnItemDeleteClickListener4(new NewsAdapter3.onItemDeleteListeners() {
                                @Override
                                public void onDeleteClick2(String ID, int num, Button button, String bs, TextView tv_zan) {
                                    // The look changes immediately: bs equal to "false" switches
                                    // to the d_zh background with the red count, and any other
                                    // value switches to d_zq with grey. The server call follows,
                                    // and its reply (case 77) triggers a reload.
                                    if (bs.equals("false")) {
                                        button.setBackgroundResource(R.drawable.d_zh);
                                        tv_zan.setTextColor(Color.parseColor("#e94d4e"));
                                    } else {
                                        button.setBackgroundResource(R.drawable.d_zq);
                                        tv_zan.setTextColor(Color.parseColor("#999999"));
                                    }
                                    loadOrderMessage(ID, num);
                                }
                            });

                            adapter.setOnItemDeleteClickListener10(new NewsAdapter3.onItemDeleteListenerGZ() {
                                @Override
                                public void onGz(String ID) {
                                    loadOrderMessageGZ(ID);
                                }
                            });

                            //举报
                            adapter.setOnItemDeleteClickListener6(new NewsAdapter3.onItemDeleteListenerJB() {
                                @Override
                                public void onDeleteClick4(String ID) {
                                    // Anchors the report window to the fragment's root view, not
                                    // to the tapped row.
                                    showShareWindow(view,ID);
                                }
                            });
                            // The shared onComment listener posts the comment without reloading
                            // the list.
                            adapter.setOnItemDeleteClickListener7(onComment);
                            //跳转 他的评论页
                            adapter.setOnItemDeleteClickListener8(new NewsAdapter3.onItemDeleteListenerTX() {
                                @Override
                                public void onDeleteClick5(String p) {
                                    Intent intent=new Intent(getActivity(), DaiyuPjActivity2.class);
                                    intent.putExtra("pjUserID",p);
                                    startActivity(intent);
                                }
                            });

                            //播放语音
                            adapter.setOnItemDeleteClickListener9(new NewsAdapter3.onItemDeleteListenerYY() {
                                @Override
                                public void onDeleteClick6(String u, View view, String bf) {
                                    // With one player for all rows, a tap while audio plays only
                                    // stops it and resets the icons of the row that started it. It
                                    // does not start the tapped row, so switching rows takes a
                                    // second tap.
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    if (mediaPlayer.isPlaying()) {
                                        try {
                                            mediaPlayer.stop();
                                            // A stopped MediaPlayer has to be prepared again
                                            // before it can restart. This synchronous prepare may
                                            // throw IOException, which is caught below.
                                            mediaPlayer.prepare();
                                            mediaPlayer.seekTo(0);
                                            iv2.setImageResource(R.drawable.yinglang);
                                            iv.setBackgroundResource(R.drawable.bofango);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The old player is released and replaced, so no earlier
                                        // listeners or data source carry over to the new clip.
                                        mediaPlayer.release();
                                        mediaPlayer = new MediaPlayer();
                                        iv = (ImageView) view.findViewById(R.id.imageView1);
                                        iv2 = (ImageView) view.findViewById(R.id.imageView2);
                                        // The clip URL is the IP_IMAGE_URLDT prefix followed by
                                        // the path the adapter passed in u.
                                        final Uri uri = Uri.parse( MyApplication.IP_IMAGE_URLDT +u);
                                        try {
                                            mediaPlayer.setDataSource(getActivity(), uri);
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    // The prepared listener clears itself so it fires
                                                    // only once before playback starts.
                                                    mp.setOnPreparedListener(null);
                                                    int duration1 = mp.getDuration() / 1000;
                                                    mp.start();
                                                }
                                            });
                                            // Preparation is asynchronous, so playback starts
                                            // later in onPrepared while the icon updates below
                                            // happen at once.
                                            mediaPlayer.prepareAsync();
                                            // Integer.parseInt throws NumberFormatException, a
                                            // subclass of IllegalArgumentException, so a
                                            // non-numeric length is caught below. In that case
                                            // prepareAsync has already run, so the clip still
                                            // plays, but the stop icon and the animated wave are
                                            // not shown.
                                            num=450/Math.max(1, Integer.parseInt(bf));
                                            index=0;
                                          n=1000/Math.max(1, num);
                                            iv.setBackgroundResource(R.drawable.stops);
                                            // Loads the wave drawable as an animated GIF while the
                                            // clip plays; onCompletion sets the static image back.
                                            Glide.with(getActivity()).load(R.drawable.yinglang).asGif()
                                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Set after the try block, so it is attached even when
                                        // setup failed part way.
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                iv2.setImageResource(R.drawable.yinglang);
                                                iv.setBackgroundResource(R.drawable.bofango);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        // Counts loaded rows in steps of 10 after each load-more that received
                        // data.
                        page=page+10;
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }

    private String strDatas;
    /**
     * 点赞
     */
    private void loadOrderMessage(final String s, final int num) {
        // The outer thread only builds the signed parameters, and a nested thread performs the
        // AddZan POST. The reply is stored in strDatas before what 77 is sent, so case 77 always
        // reads this request's reply.
        final long lTimeCuo3 = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    final Map params = new HashMap();
                    params.put("userID", SP.getUserId());
                    params.put("ID", s);
                    params.put("Timestamp", lTimeCuo3 + "");
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo3
                            + SP.getUserToken()));
                    new Thread() {
                        public void run() {

                            strDatas = JsonUtil.getPostData(
                                    MyApplication.IP_USER + "AddZan", params);
                            // Stored before the message is sent.
                            k=num;
                            mHandler.sendEmptyMessage(77);

                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    private String strDatass;
    /**
     *删除动态
     */
    private void Del(String id){
        // Same two-thread pattern as a like: the DelDynamic reply goes into strDatass, and then
        // case 99 shows a toast and reloads page pageIndex through queryGetEvaluateAll.
        final long lTimeCuo3 = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    final Map params = new HashMap();
                    params.put("userID",SP.getUserId());
                    params.put("ID",id);
                    params.put("Timestamp",lTimeCuo3+"");
                    params.put("Nonstr",JsonUtil.MD5(MyApplication.key+lTimeCuo3+SP.getUserToken()));
                    new Thread() {
                        public void run() {
                            strDatass = JsonUtil.getPostData(
                                    MyApplication.IP_USER + "DelDynamic", params);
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
     * 举报popupWindow
     */
    public void showShareWindow(View view,final String ID){
        // Builds a full-screen popup of six reason checkboxes. On confirm, the checked labels are
        // joined with commas and sent to loadOrderMessageJB.
        final List<CheckBox> checkBoxList=new ArrayList<>();
        popupWindow = new BasePopupWindow(getActivity());
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_order_layout4,null);
        CheckBox checkbox1= (CheckBox)v.findViewById(R.id.checkbox6);
        CheckBox checkbox2= (CheckBox)v.findViewById(R.id.checkbox1);
        CheckBox checkbox3= (CheckBox)v.findViewById(R.id.checkbox2);
        CheckBox checkbox4= (CheckBox)v.findViewById(R.id.checkbox3);
        CheckBox checkbox5= (CheckBox)v.findViewById(R.id.checkbox4);
        CheckBox checkbox6= (CheckBox)v.findViewById(R.id.checkbox5);
        // The local variable numbers are shifted against the view ids, but the list is filled in
        // id order checkbox1 to checkbox6, which sets the order of reasons in the report text.
        checkBoxList.add(checkbox2);
        checkBoxList.add(checkbox3);
        checkBoxList.add(checkbox4);
        checkBoxList.add(checkbox5);
        checkBoxList.add(checkbox6);
        checkBoxList.add(checkbox1);
        Button jb= (Button) v.findViewById(R.id.jb);

        LinearLayout ll= (LinearLayout) v.findViewById(R.id.ll);
        // Tapping the surrounding layout closes the popup without sending anything.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //确定
        jb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checked label is added with a trailing comma. For example, two checked
                // labels "A" and "B" give "A,B,", which is cut to "A,B" below.
                StringBuffer sb = new StringBuffer();
                for (CheckBox box:checkBoxList){
                    if (box.isChecked()){
                        sb.append(box.getText().toString()+",");
                    }
                }
                // With nothing checked, a short toast (duration 0 is LENGTH_SHORT) appears and the
                // popup stays open.
                if("".equals(sb.toString())){
                    Toast.makeText(getActivity(), "请至少选择一个",  0).show();
                }else{
                    String str=sb.toString().substring(0, sb.toString().length() - 1);
                    loadOrderMessageJB(ID,str);
                    // The progress dialog is shown after the request thread has started; case 66
                    // dismisses it together with the popup.
                    HttpUtil.showProgress(getActivity(), "举报中...");
                }
            }
        });
        popupWindow.setContentView(v);
        // A transparent background drawable lets outside touches dismiss the popup, which together
        // with setFocusable also makes the back key close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Anchored to the bottom of the window that contains the given view, with no offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    /**
     * Resets paging to the first page and releases the shared player. The static listAll is kept,
     * so a new instance starts with the old rows until its first load replaces them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageIndex = 1;
        pageSize = 10;
        page = 9;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private String strDatao;
    /**
     * 举报
     */
    private void loadOrderMessageJB(final String id, final String str) {
        // Sends the AddReport POST with the dynamic id and the comma-joined reasons. The reply
        // goes to strDatao, then what 66 dismisses the progress dialog and the popup in every
        // outcome.
        final long lTimeCuo3 = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    final Map params = new HashMap();
                    params.put("userID",SP.getUserId());
                    params.put("DynamicID",id);
                    params.put("Content", str);
                    params.put("Timestamp", lTimeCuo3 + "");
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo3
                            + SP.getUserToken()));
                    new Thread() {
                        public void run() {
                            strDatao = JsonUtil.getPostData(
                                    MyApplication.IP_USER + "AddReport", params);
                            mHandler.sendEmptyMessage(66);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent=new Intent(getActivity(),DynamicDetailsActivity.class);
         intent.putExtra("listID",listAll.get(i).get("ID").toString());
        startActivity(intent);
        m++;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(m==0){
            mHandler.sendEmptyMessage(LOAD_SUCCESS);
        }
    }

    //评论: every list built here hands on this one listener
    private NewsAdapter3.onItemDeleteListenerPl onComment = new NewsAdapter3.onItemDeleteListenerPl() {
        @Override
        public void onDeleteClick5(String ID, String content) {
            if (content != null) {
                loadOrderMessagePL(ID, content);
            }
        }
    };

    /**
     * 评论: posts the comment to AddDynamicComment; the reply is only logged.
     */
    private void loadOrderMessagePL(final String id, final String content) {
        // Unlike the other actions, there is no reply message and no reload: the POST result only
        // goes to the log, so the list does not show the new comment until it is next reloaded.
        // The keys here are "UserID" and "CommentUserID" rather than the lowercase "userID" used
        // elsewhere, and CommentUserID is sent empty.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserID", SP.getUserId());
                params.put("DynamicID", id);
                params.put("Comment", content);
                params.put("CommentUserID", "");
                params.put("Timestamp", "" + lTimeCuo);
                params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                Log.i("...........", "" + JsonUtil.getPostData(MyApplication.IP_USER + "AddDynamicComment", params));
            }
        }.start();
    }

    /**
     * 关注
     */
    private void loadOrderMessageGZ(final String id) {
        // Sends the Follow POST with the target user as followID. The reply goes into the shared
        // strData field, and what 20 reloads all loaded pages through queryGetEvaluateAll2 when
        // Message is "成功".
        final long lTimeCuo3 = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    final Map params = new HashMap();
                    params.put("userID", SP.getUserId());
                    params.put("followID", id);
                    params.put("Timestamp", lTimeCuo3 + "");
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo3
                            + SP.getUserToken()));
                    new Thread() {
                        public void run() {
                            strData = JsonUtil.getPostData(
                                    MyApplication.IP_USER + "Follow", params);
                            mHandler.sendEmptyMessage(20);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * 处理显示
     */
    public ConcernedFragment() {
        // Created in the constructor, so it exists before onCreateView sends its first message; a
        // no-argument Handler binds to the looper of the thread that constructs the fragment. All
        // results from worker threads come back here by their what code.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_SUCCESS://第一次加载
                        // The first load fetches page pageIndex, and its reply comes back as code
                        // 11.
                        queryGetEvaluateAll();
                        break;

                    case 10://失败
                        // Only the progress dialog is closed; the list and the empty view stay as
                        // they are.
                        HttpUtil.dismissProgress();
                        break;
                    case 11://数据
                        // A full reload: the reply's Data map supplies TotalPages and ObjectList,
                        // and the list is replaced, not appended to.
                        String object = (String) msg.obj;
                        Log.i("99999999999999",object);
                        Map  mapDate=HttpUtil.getMapForJson(object);
                        Map<String, Object> objectMap = HttpUtil.getMapForJson(mapDate.get("Data").toString());
                        if(objectMap==null){
                            return;
                        }
                         TotalPages=objectMap.get("TotalPages").toString();
                        // The old list object is cleared before the reference is replaced, so the
                        // previous adapter, which still holds that object, sees it as empty.
                        if (listAll != null && !listAll.isEmpty()) {
                            listAll.clear();
                        }
                        // A null parse result leaves listAll null and returns early, so the empty
                        // view is not toggled and a later load-more would fail on addAll.
                        listAll = HttpUtil.getListForJson(objectMap.get("ObjectList").toString());
                        if(listAll==null){
                            return;
                        }

                        if (listAll != null && listAll.size() > 0) {
                            if(!listAll.isEmpty()){
                                // A new adapter with every row listener wired again, the same
                                // wiring as in load-more and case 12.
                                adapter = new NewsAdapter3(getActivity(), listAll);
                                adapter.notifyDataSetChanged();
                                lv_daiyu_lv.setAdapter(adapter);
                                adapter.setOnItemDeleteClickListener5(new NewsAdapter3.onItemDeleteListenerSC() {
                                    @Override
                                    public void onDeleteClick3(String ID) {
                                        Del(ID);
                                    }
                                });
                                adapter.setOnItemDeleteClickListener4(new NewsAdapter3.onItemDeleteListeners() {
                                    @Override
                                    public void onDeleteClick2(String ID, int num, Button button, String bs, TextView tv_zan) {
                                        if (bs.equals("false")) {
                                            button.setBackgroundResource(R.drawable.d_zh);
                                            tv_zan.setTextColor(Color.parseColor("#e94d4e"));
                                        } else {
                                            button.setBackgroundResource(R.drawable.d_zq);
                                            tv_zan.setTextColor(Color.parseColor("#999999"));
                                        }
                                        loadOrderMessage(ID, num);
                                    }
                                });
                                adapter.setOnItemDeleteClickListener10(new NewsAdapter3.onItemDeleteListenerGZ() {
                                    @Override
                                    public void onGz(String ID) {
                                        loadOrderMessageGZ(ID);
                                    }
                                });
                                adapter.setOnItemDeleteClickListener6(new NewsAdapter3.onItemDeleteListenerJB() {
                                    @Override
                                    public void onDeleteClick4(String ID) {
                                        showShareWindow(view,ID);
                                    }
                                });
                                adapter.setOnItemDeleteClickListener7(onComment);
                                //跳转 他的评论页
                                adapter.setOnItemDeleteClickListener8(new NewsAdapter3.onItemDeleteListenerTX() {
                                    @Override
                                    public void onDeleteClick5(String p) {
                                        Intent intent=new Intent(getActivity(), DaiyuPjActivity2.class);
                                        intent.putExtra("pjUserID",p);
                                        startActivity(intent);
                                    }
                                });
                                //播放语音
                                adapter.setOnItemDeleteClickListener9(new NewsAdapter3.onItemDeleteListenerYY() {
                                    @Override
                                    public void onDeleteClick6(String u, View view, final String s) {
                                        if (mediaPlayer == null) {
                                            mediaPlayer = new MediaPlayer();
                                        }
                                        if (mediaPlayer.isPlaying()) {
                                            try {
                                                mediaPlayer.stop();
                                                mediaPlayer.prepare();
                                                mediaPlayer.seekTo(0);
                                                iv2.setImageResource(R.drawable.yinglang);
                                                iv.setBackgroundResource(R.drawable.bofango);
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            mediaPlayer.release();
                                            mediaPlayer = new MediaPlayer();
                                            iv = (ImageView) view.findViewById(R.id.imageView1);
                                            iv2 = (ImageView) view.findViewById(R.id.imageView2);
                                            final Uri uri = Uri.parse( MyApplication.IP_IMAGE_URLDT +u);
                                            try {
                                                mediaPlayer.setDataSource(getActivity(), uri);
                                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer mp) {
                                                        mp.setOnPreparedListener(null);
                                                        int duration = mp.getDuration() / 1000;
                                                        mp.start();
                                                    }
                                                });
                                                mediaPlayer.prepareAsync();
                                                num=450/Math.max(1, Integer.parseInt(s));
                                                index=0;
                                              n=1000/Math.max(1, num);
                                                iv.setBackgroundResource(R.drawable.stops);
                                                Glide.with(getActivity()).load(R.drawable.yinglang).asGif()
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            } catch (SecurityException e) {
                                                e.printStackTrace();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    iv2.setImageResource(R.drawable.yinglang);
                                                    iv.setBackgroundResource(R.drawable.bofango);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            // The "no data" layout is hidden only when rows exist and shown only
                            // for an empty parsed list.
                            ll_zwsj.setVisibility(View.GONE);
                        } else {
                            ll_zwsj.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Same as case 11 but for the combined refetch from queryGetEvaluateAll2.
                    // TotalPages is updated only while pageIndex is 1, because for later pages the
                    // merged size would report a different page count. The scroll position is
                    // restored, and the empty view is not touched.
                    case 12://刷新
                        {
                                String objectS = (String) msg.obj;
                                    Map  mD=HttpUtil.getMapForJson(objectS);
                                    Map<String, Object> objectMapD = HttpUtil.getMapForJson(mD.get("Data").toString());
                            if(objectMapD==null){
                                return;
                            }
                                if (pageIndex == 1) {
                                    TotalPages=objectMapD.get("TotalPages").toString();
                                }
                                if (listAll != null && !listAll.isEmpty()) {
                                    listAll.clear();
                                }
                                listAll = HttpUtil.getListForJson(objectMapD.get("ObjectList").toString());
                                if(listAll==null){
                                    return;
                                }
                                if (!listAll.isEmpty()) {
                                    adapter = new NewsAdapter3(getActivity(), listAll);
                                    adapter.notifyDataSetChanged();
                                    lv_daiyu_lv.setAdapter(adapter);
                                    // Restores the saved first row and offset, so a like or follow
                                    // does not move the list.
                                    lv_daiyu_lv.setSelectionFromTop(firstPosition,top);
                                    adapter.setOnItemDeleteClickListener5(new NewsAdapter3.onItemDeleteListenerSC() {
                                        @Override
                                        public void onDeleteClick3(String ID) {
                                          Del(ID);
                                        }
                                    });

                                    adapter.setOnItemDeleteClickListener4(new NewsAdapter3.onItemDeleteListeners() {
                                        @Override
                                        public void onDeleteClick2(String ID, int num, Button button, String bs, TextView tv_zan) {
                                            if (bs.equals("false")) {
                                                button.setBackgroundResource(R.drawable.d_zh);
                                                tv_zan.setTextColor(Color.parseColor("#e94d4e"));
                                            } else {
                                                button.setBackgroundResource(R.drawable.d_zq);
                                                tv_zan.setTextColor(Color.parseColor("#999999"));
                                            }
                                            loadOrderMessage(ID, num);

                                        }
                                    });
                                    adapter.setOnItemDeleteClickListener10(new NewsAdapter3.onItemDeleteListenerGZ() {
                                        @Override
                                        public void onGz(String ID) {
                                            loadOrderMessageGZ(ID);
                                        }
                                    });
                                    adapter.setOnItemDeleteClickListener6(new NewsAdapter3.onItemDeleteListenerJB() {
                                        @Override
                                        public void onDeleteClick4(String ID) {
                                            showShareWindow(view,ID);
                                        }
                                    });
                                    adapter.setOnItemDeleteClickListener7(onComment);
                                    //跳转 他的评论页
                                    adapter.setOnItemDeleteClickListener8(new NewsAdapter3.onItemDeleteListenerTX() {
                                        @Override
                                        public void onDeleteClick5(String p) {
                                            Intent intent=new Intent(getActivity(), DaiyuPjActivity2.class);
                                            intent.putExtra("pjUserID",p);
                                            startActivity(intent);
                                        }
                                    });
                                    //播放语音
                                    adapter.setOnItemDeleteClickListener9(new NewsAdapter3.onItemDeleteListenerYY() {
                                        @Override
                                        public void onDeleteClick6(String u, View view, final String s) {
                                            if (mediaPlayer == null) {
                                                mediaPlayer = new MediaPlayer();
                                            }
                                            if (mediaPlayer.isPlaying()) {
                                                try {
                                                    mediaPlayer.stop();
                                                    mediaPlayer.prepare();
                                                    mediaPlayer.seekTo(0);
                                                    iv2.setImageResource(R.drawable.yinglang);
                                                    iv.setBackgroundResource(R.drawable.bofango);
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                mediaPlayer.release();
                                                mediaPlayer = new MediaPlayer();
                                                iv = (ImageView) view.findViewById(R.id.imageView1);
                                                iv2 = (ImageView) view.findViewById(R.id.imageView2);
                                                final Uri uri = Uri.parse( MyApplication.IP_IMAGE_URLDT +u);
                                                try {
                                                    mediaPlayer.setDataSource(getActivity(), uri);
                                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                        @Override
                                                        public void onPrepared(MediaPlayer mp) {
                                                            mp.setOnPreparedListener(null);
                                                            int duration = mp.getDuration() / 1000;
                                                            mp.start();
                                                        }
                                                    });
                                                    mediaPlayer.prepareAsync();
                                                    num=450/Math.max(1, Integer.parseInt(s));
                                                    index=0;
                                                    n=1000/Math.max(1, num);
                                                    iv.setBackgroundResource(R.drawable.stops);
                                                    Glide.with(getActivity()).load(R.drawable.yinglang).asGif()
                                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
                                                } catch (IllegalArgumentException e) {
                                                    e.printStackTrace();
                                                } catch (SecurityException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mp) {
                                                        iv2.setImageResource(R.drawable.yinglang);
                                                        iv.setBackgroundResource(R.drawable.bofango);
                                                    }
                                                });
                                            }
                                        }
                                    });
                            }
                        }
                        break;
                    //关注
                    case 20:
                        HttpUtil.dismissProgress();
                        Map mapG = HttpUtil.getMapForJson(strData);
                        if(mapG==null){
                            return;
                        }
                        if (mapG != null && mapG.get("Message").toString().equals("成功")) {
                            queryGetEvaluateAll2();
                        }
                        break;

                    //删除
                    case 99:
                        HttpUtil.dismissProgress();
                        Map mapD = HttpUtil.getMapForJson(strDatass);
                        if (mapD != null && mapD.get("Message").toString().equals("成功")) {
                            ToastMessage.show(getActivity(), "删除成功");
                            queryGetEvaluateAll();
                        }
                        break;

                    //点赞
                    case 77:
                        HttpUtil.dismissProgress();
                        Map mapZ = HttpUtil.getMapForJson(strDatas);
                        if (mapZ.get("Message").toString().equals("成功")) {
                            queryGetEvaluateAll2();
                        }
                        break;
                    //举报
                    case 66:
                        HttpUtil.dismissProgress();
                        Map mapJp = HttpUtil.getMapForJson(strDatao);
                        if (mapJp == null) {
                            popupWindow.dismiss();
                        } else if (mapJp.get("Message").toString().equals("成功")) {
                            ToastMessage.show(getActivity(), "举报成功");
                            popupWindow.dismiss();
                        } else {
                            ToastMessage.show(getActivity(), mapJp.get("Message").toString());
                            popupWindow.dismiss();
                        }
                        break;
                    //获取热门话题
                    case 21:
                        String objectT = (String) msg.obj;
                         Map  mapDat=HttpUtil.getMapForJson(objectT);
                        // Guards both a missing reply and a missing Data field before the inner
                        // parse.
                        Map map1 = mapDat == null || mapDat.get("Data") == null ? null : HttpUtil.getMapForJson(mapDat.get("Data").toString());
                        if(map1==null){
                            return;
                        }
                        Glide.with(getActivity()).load(MyApplication.imgActivity+map1.get("Img").toString()).into(xcRoundRectImageView);
                        TopicTitle=map1.get("TopicTitle").toString();
                        ID=map1.get("ID").toString();
                        xcRoundRectImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              Intent intent=new Intent(getActivity(), PublishingDynamicsActivity.class);
                                intent.putExtra("TopicTitle",TopicTitle);
                                intent.putExtra("ID",ID);
                                startActivity(intent);
                                s++;
                            }
                        });
                        break;


                }

            }
        };
    }

    /**
     * Only starts the hot-topic request; its reply fills the header image in case 21, while the
     * list itself is loaded from onCreateView and onResume.
     */
    @Override
    public void fetchData() {
        //获取热门话题
        queryHot();
    }
}
