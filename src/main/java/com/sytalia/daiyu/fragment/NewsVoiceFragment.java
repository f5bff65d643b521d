/*
 * Shows a pull-to-refresh list of dynamic posts from the GetDynamicList endpoint, requested with
 * isVoide=1, above a horizontal grid of hot topics from GetTopicList. Row callbacks from the
 * adapter drive voice playback, likes, follows, comments, reports, deletion and profile
 * navigation. Background threads do the HTTP work and hand results back in one of two ways: a
 * message code whose obj carries the reply line, or a String field written before an empty message
 * whose handler case reads it. Paging state sits in static fields, so it outlives a single
 * instance: a full reload asks for page 1 sized pageIndex*pageSize, while load-more appends one
 * page at a time. fetchData starts the first load, onResume reloads again, and onRefresh and
 * onLoadMore each install their own Handler in the shared handler field.
 */
package com.sytalia.daiyu.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.HotTopicActivity;
import com.sytalia.daiyu.MoreTopicsActivity;
import com.sytalia.daiyu.PublishingDynamicsActivity;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.GridAdapter2;
import com.sytalia.daiyu.adapter.NewsAdapter2;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.DynamicDetailsActivity;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.tool.ImageTools;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.GuideView;
import com.sytalia.daiyu.ui.PullToRefreshLayout;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.XCRoundRectImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint warning for the anonymous Handler subclasses below, which hold a reference
 * to this fragment. The class is its own list-item listener, pull-to-refresh listener and click
 * listener, and its onClick switch has no cases.
 */
@SuppressLint("HandlerLeak")
public class NewsVoiceFragment extends BasePageFragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Message codes. LOAD_SUCCESS goes to mHandler and starts a full reload. SHUAXIN_NEW_DATE and
     * SHUAXIN_OVER are the two steps of the onRefresh handler, and LOAD_NEW_DATE and LOAD_OVER the
     * two steps of the onLoadMore handler. The other codes handled by mHandler (10, 11, 12, 20,
     * 21, 22, 55, 66, 77, 88, 99) are bare literals, so a new code must avoid those values as well
     * as these constants.
     */
    public static final int LOAD_SUCCESS = 0;
    public static final int SHUAXIN_NEW_DATE = 3;
    public static final int SHUAXIN_OVER = 4;
    public static final int LOAD_NEW_DATE = 5;
    public static final int LOAD_OVER = 6;
    /**
     * Request code passed to startActivityForResult in loadPic and matched in onActivityResult.
     */
    private final int TAKE_PICTURE = 2;
    /**
     * Rows shown in the list. Because it is static, it survives the fragment instance. Full
     * reloads replace the reference with a freshly parsed list, load-more appends to it, and
     * onItemClick indexes into it by list position.
     */
    private static List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
    private NewsAdapter2 adapter;
    private ListView lv_daiyu_lv;
    /**
     * Assigned anew by onRefresh and onLoadMore. Their worker threads read this field at send
     * time, so a reply reaches whichever of the two handlers the field holds at that moment.
     */
    private Handler handler;
    private ImageView iv_s;
    /**
     * One-based count of pages loaded so far. Load-more raises it before requesting and lowers it
     * again when the reply has no Data; refresh and onDestroy put it back to 1.
     * queryGetEvaluateAll multiplies it by pageSize to refetch everything shown, so pageIndex 3
     * with pageSize 10 requests 30 rows.
     */
    private static int pageIndex = 1;
    /**
     * Server page count kept as text and read with Integer.parseInt in load-more, so it must hold
     * a decimal number. Code 11 updates it while pageIndex is 1, and code 12 updates it
     * unconditionally.
     */
    static String TotalPages = "0";
    private static int pageSize = 10;
    /**
     * Starts at 9 and grows by 10 after a load-more that gets past parsing, giving 9, 19, 29.
     * Refresh and onDestroy put it back to 9.
     */
    private int page = 9;
    private View view;
    private Context context;
    /**
     * strData, strDatao, strDatas and strDatass carry POST replies from worker threads to
     * mHandler. The worker writes the field, then posts an empty message whose case reads it.
     * strData serves codes 20 and 88, strDatao serves 55 and 66, strDatas serves 77, and strDatass
     * serves 99. When two requests writing the same field overlap, the case reads whatever the
     * field holds when it runs.
     */
    private String strData;
    /**
     * Together with top, records the first visible row and its pixel offset once scrolling stops.
     * After an adapter swap, setSelectionFromTop(firstPosition, top) returns the list to where the
     * user left it.
     */
    private int firstPosition;
    private byte[] img;
    private View headerView;
    private XCRoundRectImageView xcRoundRectImageView;
    private ImageView iv, iv2;
    private TextView comm_time, head_tv;
    /**
     * Hot topics behind the header grid, replaced by code 22. The grid click listener reads an
     * entry's ID by position, and horizontal_layout sizes the grid from the list's length.
     */
    private static List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
    private GuideView guideView, guideView2;
    private BasePopupWindow popupWindow, popupWindow2;
    private int height, width;
    private TextView fabiao;
    /**
     * Built in the instance initializer further down, which Java runs before the constructor body,
     * so it exists before fetchData or onResume send to it.
     */
    private Handler mHandler;
    private String strDatao;
    private String strDatas;
    private String strDatass;
    /**
     * One player shared by the voice callbacks. A tap stops it if it is playing; otherwise the tap
     * releases it and builds a new one for the tapped clip. onPause stops and rewinds it, and
     * onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Divisor applied to both sides of a picked image in onActivityResult; 2 halves the width and
     * the height.
     */
    private static final int SCALE = 2;
    private String TopicTitle;
    private GridView gv;
    /**
     * num, index and frameDelay are set from the clip length in the voice callbacks; the worked
     * numbers are given there.
     */
    private int num, index;
    private GifDecoder.GifFrame[] frameList;
    private int frameDelay;
    CountDownTimer timer;
    private int scrolledX;
    private int scrolledY;
    private int top;
    /**
     * Counters zeroed in the constructor. imageCount rises per accepted picked image.
     * pendingPosition is set to 1 when load-more starts and to the liked row's position after a
     * like request. publishClickCount rises on taps of the header topic image. selectedPosition
     * keeps the last tapped list position.
     */
    private int imageCount,pendingPosition,pendingCount,publishClickCount,selectedPosition;
    private int lastPosition;
    /**
     * Stays zero until the first onPause or row tap. While it is zero, onResume routes its reload
     * through mHandler; afterwards it calls queryGetEvaluateAll directly. Both paths issue the
     * same request.
     */
    private int detailOpenCount=0;
    /**
     * Raised when a like request returns the success Message text, just before the list is
     * reloaded.
     */
    private int likeCount ;
    private String word;
    private int numsc;

    /**
     * Sets the counters to their starting values. mHandler is already built here, because the
     * instance initializer runs before this body.
     */
    public NewsVoiceFragment() {
        imageCount = 0;
        pendingPosition = 0;
        pendingCount = 0;
        publishClickCount = 0;
        selectedPosition = 0;
        detailOpenCount = 0;
        lastPosition = 0;
        likeCount = 0;
        word = null;
        numsc = 0;
    }

    /**
     * Inflates the page and wires listeners without fetching anything: the list reports row taps
     * to this fragment, the scroll listener records the resting position, and the header grid and
     * header title open topic screens. Data arrives later through fetchData and onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activty_news2, container, false);
        // Kept for the analytics calls in onItemClick and onPause.
        context = getActivity();
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        lv_daiyu_lv = (ListView) view.findViewById(R.id.lv_daiyu_lv);
        // headerView is inflated twice. The first layout only supplies the rounded image that code
        // 21 fills in. The field is then overwritten with head_view, from which the grid, the
        // scroll strip and the title text are taken.
        headerView = View.inflate(getActivity(), R.layout.dynamic_headview, null);
        xcRoundRectImageView = (XCRoundRectImageView) headerView.findViewById(R.id.dy_iv);
        headerView = View.inflate(getActivity(), R.layout.head_view, null);
        gv = (GridView) headerView.findViewById(R.id.gv);
        HorizontalScrollView hsc = (HorizontalScrollView) headerView.findViewById(R.id.hsc);
        // While the horizontal strip is touched, this lets the list's parent intercept touches
        // again. Returning false leaves the event to the scroll view's own handling.
        hsc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lv_daiyu_lv.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Non-focusable with a transparent selector, so the grid inside the header neither takes
        // focus from the list nor draws a press highlight.
        gv.setFocusable(false);
        head_tv = (TextView) headerView.findViewById(R.id.head_tv);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lv_daiyu_lv.setOnItemClickListener(this);
        lv_daiyu_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saves the position only when scrolling has come to rest, so a fling does not
                // leave half-way values. top is the first child's top edge: negative when that row
                // is partly scrolled off, and 0 when the list has no children yet.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        firstPosition = lv_daiyu_lv.getFirstVisiblePosition();
                    scrolledX = lv_daiyu_lv.getScrollX();
                    scrolledY = lv_daiyu_lv.getScrollY();
                    View cellView = lv_daiyu_lv.getChildAt(0);
                    top = (cellView == null) ? 0 : cellView.getTop();
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        head_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full topic list with the Type extra set to "1".
                Intent intent = new Intent(getActivity(), MoreTopicsActivity.class);
                intent.putExtra("Type", "1");
                startActivity(intent);

            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the tapped grid position as an index into listAlls, so the grid adapter
                // must be built from that same list, as code 22 does.
                Intent intent = new Intent(getActivity(),
                        HotTopicActivity.class);
                intent.putExtra("TopicID", listAlls.get(position).get("ID").toString());
                startActivity(intent);
            }
        });
        // The click listener for this button is attached later in init, which fetchData calls.
        iv_s = (ImageView) view.findViewById(R.id.iv_s);

        return view;
    }

    /**
     * Sizes the GridView so the topics sit in a single row inside the horizontal scroll view: 97
     * dp of width per topic, 95 dp columns, no stretching, and as many columns as topics. With 9
     * topics at density 2.0 the grid is 97*9*2 = 1746 px wide with 190 px columns, leaving 4 px
     * spare per column. It must run after listAlls is replaced, which is why code 22 calls it
     * after the assignment.
     */
    public void horizontal_layout() {
        int size = listAlls.size();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // The product is truncated to int. With zero topics the grid gets width 0 and zero
        // columns.
        int gridWidth = (int) (97 * size * density);
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.FILL_PARENT);
        gv.setLayoutParams(params);
        int columnWidth = (int) (95 * density);
        gv.setColumnWidth(columnWidth);
        gv.setHorizontalSpacing(0);
        gv.setStretchMode(GridView.NO_STRETCH);
        gv.setNumColumns(size);
    }

    /**
     * Fetches the first nine hot topics on a background thread. The reply's first line goes to
     * mHandler as code 22 to fill the grid, or as code 10 when that line is empty. An exception
     * prints its stack trace and posts no message.
     */
    private void queryHotList() {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    // Nonstr is the MD5 of the app key, this timestamp and the user token joined
                    // together, so Timestamp and Nonstr must both come from the same lTimeCuo
                    // value. The other requests in this class sign the same way.
                    StringBuilder sb = new StringBuilder(MyApplication.IP_SUGGEST + "GetTopicList").append("?userID=" + SP.getUserId()).
                            append("&word=" + "0").
                            append("&pageIndex=" + 1)
                            .append("&pageSize=" + 9).
                                    append("&Timestamp=" + lTimeCuo).
                                    append("&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    URL url = new URL(sb.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    // Only the first line of the body is read, so the reply must be single-line
                    // JSON. readLine returns null at end of stream, and equals on null throws,
                    // which lands in the catch below.
                    String json_data = reader.readLine();
                    Message msg = new Message();
                    if (json_data.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = json_data;
                        msg.what = 22;
                        mHandler.sendMessage(msg);
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * 异步发送handler消息
     */
    private void init() {
        // The floating button opens the publish screen with no topic extras.
        iv_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PublishingDynamicsActivity.class);
                startActivity(intent);
            }
        });
        // The dialog shown here is closed by mHandler case 10 or 11, which queryGetEvaluateAll
        // produces on failure and on success.
        HttpUtil.showProgress(getActivity(), "数据加载中...");
        mHandler.sendEmptyMessage(LOAD_SUCCESS);
    }


    //事件监听器
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }


    /**
     * Resets the static paging values, which would otherwise carry over into the next instance,
     * and frees the player.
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

    /**
     * Picks a gallery image. Below API 19 it uses a GET_CONTENT chooser filtered to image types;
     * from API 19 on it uses PICK on the external images provider. The result comes back in
     * onActivityResult under TAKE_PICTURE.
     */
    private void loadPic() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        handler = new Handler() {
            // Two-step refresh. SHUAXIN_NEW_DATE starts the request on a worker thread, and
            // SHUAXIN_OVER runs back on this handler's thread with the reply line in obj.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Requests page 1 with ten rows rather than pageIndex*pageSize, because a
                    // refresh discards the extra pages that load-more added.
                    case SHUAXIN_NEW_DATE:
                        final long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            public void run() {
                                try {
                                    StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetDynamicList").append("?userID=" + SP.getUserId()).
                                            append("&dynamicUserID=" + "0").
                                            append("&topicID=" + "")
                                            .append("&hotTopic=" + "").
                                                    append("&IsRecommend=" + "0").
                                                    append("&isVoide=" + "1").
                                                    append("&pageIndex=" + 1).
                                                    append("&pageSize=" + 10).
                                                    append("&Timestamp=" + lTimeCuo).
                                                    append("&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                                    URL url = new URL(sb.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String json_data = reader.readLine();
                                    Message msg = new Message();
                                    msg.obj = json_data;
                                    msg.what = SHUAXIN_OVER;
                                    handler.sendMessage(msg);
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed request posts SHUAXIN_OVER with no obj. That case
                                    // then sees null and forwards code 10, which closes the
                                    // progress dialog.
                                    handler.sendEmptyMessage(SHUAXIN_OVER);
                                }
                            }

                        }.start();
                        break;
                    case SHUAXIN_OVER:
                        // Paging is reset before the reply is checked, so even a failed refresh
                        // sends the next load-more back to page 2.
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;
                        String json_data = (String) msg.obj;
                        Message msg1 = new Message();
                        // A null or empty reply sends code 10. Otherwise code 11 replaces the
                        // list, and because pageIndex is now 1, it also takes TotalPages from the
                        // reply.
                        if (json_data == null || json_data.equals("")) {
                            msg1.obj = "shibailo";
                            msg1.what = 10;
                            mHandler.sendMessage(msg1);
                        } else {
                            msg1.obj = json_data;
                            msg1.what = 11;
                            mHandler.sendMessage(msg1);
                        }
                        // The pull layout is finished with SUCCEED in both branches.
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        // Starts the first step. The handler field was assigned just above, so the worker finds it
        // set when it replies.
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }

    /**
     * 加载
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        handler = new Handler() {
            // Two-step load-more. LOAD_NEW_DATE advances the page counter and requests that page;
            // LOAD_OVER parses the reply and appends its rows.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:
                        pendingPosition = 1;
                        pageIndex++;
                        // Worked case: with TotalPages "3" and pageIndex 3, the increment gives 4,
                        // which exceeds 3. The user is told loading is finished, no request is
                        // made, and pageIndex keeps the value 4. A TotalPages that is not a
                        // decimal number makes parseInt throw.
                        if (pageIndex > Integer.parseInt(TotalPages)) {
                            ToastMessage.show(getActivity(), "已加载完毕！");
                            // Passes the literal 10 to loadmoreFinish instead of one of the named
                            // SUCCEED or FAIL results.
                            pullToRefreshLayout.loadmoreFinish(10);
                            return;
                        }
                        final long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            public void run() {
                                try {
                                    // Asks for exactly one page at pageIndex, so the reply holds
                                    // only rows not yet shown, and they are appended below the
                                    // current ones.
                                    StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetDynamicList").append("?userID=" + SP.getUserId()).
                                            append("&dynamicUserID=" + "0").
                                            append("&topicID=" + "")
                                            .append("&hotTopic=" + "").
                                                    append("&IsRecommend=" + "0").
                                                    append("&isVoide=" + "1").
                                                    append("&pageIndex=" + pageIndex).
                                                    append("&pageSize=" + pageSize).
                                                    append("&Timestamp=" + lTimeCuo).
                                                    append("&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                                    URL url = new URL(sb.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String json_data = reader.readLine();
                                    Message msg = new Message();
                                    msg.obj = json_data;
                                    msg.what = LOAD_OVER;
                                    handler.sendMessage(msg);
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed request still posts LOAD_OVER, without a reply, so
                                    // the LOAD_OVER case runs for it too.
                                    handler.sendEmptyMessage(LOAD_OVER);
                                }
                            }

                        }.start();
                        break;
                    case LOAD_OVER:

                        // The reply is nested JSON: the outer object's Data field is parsed again,
                        // and its ObjectList field becomes the row list.
                        Map map = HttpUtil.getMapForJson((String) msg.obj);
                        if (map == null || map.get("Data") == null) {
                            // Undoes the increment from LOAD_NEW_DATE so the same page is asked
                            // for next time, then reports FAIL to the pull layout.
                            pageIndex--;
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            return;
                        }
                        Map map2 = HttpUtil.getMapForJson(map.get("Data").toString());
                        if (map2 == null)    {
                            ToastMessage.show(getActivity(),"暂无数据");
                            return;
                        }
                        List<Map<String, Object>> map3 = HttpUtil.getListForJson(map2.get("ObjectList").toString());
                        if (map3 == null) return;
                        // An empty page leaves the list as it is but still advances page and
                        // reports SUCCEED below.
                        if (!map3.isEmpty()) {
                            // Appends to the shared list and rebuilds the adapter from it. It then
                            // restores the saved first row and offset, so the user stays on the
                            // rows they were reading instead of jumping to the top.
                            listAll.addAll(map3);
                            NewsAdapter2 adapter = new NewsAdapter2(getActivity(), listAll);
                            adapter.notifyDataSetChanged();
                            lv_daiyu_lv.setAdapter(adapter);
                            lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
                            // The row callbacks must be attached again to this new adapter. They
                            // repeat the ones set in mHandler cases 11 and 12, so a change to one
                            // copy needs the same change in the others.
                            adapter.setOnItemDeleteClickListener4(new NewsAdapter2.onItemDeleteListeners() {
                                @Override
                                public void onDeleteClick2(String myColl,int position,Button attention_tv,String isGz,TextView selfPersonnel_attention) {
                                    // Switches the button and label look before the server
                                    // answers. A current value of "false" gets the d_zh background
                                    // and red text; any other value gets d_zq and grey. The AddZan
                                    // request is then posted for this item and row position.
                                    lastPosition = position;
                                    if(isGz.equals("false"))
                                    {
                                        attention_tv.setBackgroundResource(R.drawable.d_zh);
                                        selfPersonnel_attention.setTextColor(Color.parseColor("#e94d4e"));
                                    }
                                    else {
                                        attention_tv.setBackgroundResource(R.drawable.d_zq);
                                        selfPersonnel_attention.setTextColor(Color.parseColor("#999999"));
                                    }
                                    loadOrderMessage(myColl,position);
                                }
                            });
                            adapter.setOnItemDeleteClickListener5(new NewsAdapter2.onItemDeleteListenerSC() {
                                @Override
                                public void onDeleteClick3(String myColl) {
                                    // Posts DelDynamic for this item. A success reply shows a
                                    // toast and reloads the list through code 99.
                                    Del(myColl);
                                }
                            });
                            adapter.setOnItemDeleteClickListener6(new NewsAdapter2.onItemDeleteListenerJB() {
                                @Override
                                public void onDeleteClick4(String ID) {
                                    // Opens the report popup anchored to the fragment's root view,
                                    // carrying the item ID for the AddReport request.
                                    showShareWindow(view, ID);
                                }
                            });
                            adapter.setOnItemDeleteClickListener7(new NewsAdapter2.onItemDeleteListenerPl() {
                                @Override
                                public void onDeleteClick5(String ID,String content) {
                                    // A null content is ignored. Otherwise the text goes to
                                    // AddDynamicComment, and code 55 closes the dialog and logs
                                    // the reply without a toast or a reload.
                                    if (content != null)
                                        loadOrderMessagePL(ID, content);
                                }
                            });
                            adapter.setOnItemDeleteClickListener8(new NewsAdapter2.onItemDeleteListenerTX() {
                                @Override
                                public void onDeleteClick5(String ID) {
                                    // An ID equal to the stored user ID opens the user's own
                                    // profile screen. Other IDs open DaiyuPjActivity2 with
                                    // pjUserID and record an analytics event.
                                    if (SP.getUserId().equals(ID)) {
                                        Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                        intent.putExtra("pjUserID", ID);
                                        startActivity(intent);
                                        MobclickAgent.onEvent(getActivity(), "homePageDynamic_HeadTap");
                                    }
                                }
                            });
                            adapter.setOnItemDeleteClickListener10(new NewsAdapter2.onItemDeleteListenerGZ() {
                                @Override
                                public void onGz(String ID) {
                                    // Posts Follow for this user ID. A success reply reloads the
                                    // list through code 20.
                                    loadOrderMessageGZ(ID);
                                }
                            });
                            adapter.setOnItemDeleteClickListener9(new NewsAdapter2.onItemDeleteListenerYY() {
                                @Override
                                public void onDeleteClick6(String mp3String, View view, String second ) {
                                    // Voice toggle. If the shared player is playing, this tap
                                    // stops it and resets the icons of the row that started it,
                                    // whichever row was tapped now. If it is not playing, a new
                                    // player is built for this row's clip.
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    if (mediaPlayer.isPlaying()) {
                                        try {
                                            mediaPlayer.stop();
                                            // After stop, the player must be prepared again before
                                            // it can seek or start. prepare here blocks the UI
                                            // thread until that is done.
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
                                        // Releasing before recreating frees the previous player.
                                        // The row's play icon and wave icon are kept in iv and iv2
                                        // so the completion listener, the stop branch and onPause
                                        // can reset them later.
                                        mediaPlayer.release();
                                        mediaPlayer = new MediaPlayer();
                                        iv = (ImageView) view.findViewById(R.id.imageView1);
                                        iv2 = (ImageView) view.findViewById(R.id.imageView2);
                                        // The clip address is the media base address followed by
                                        // the file name from the server.
                                        Uri myUri = Uri.parse(MyApplication.IP_IMAGE_URLDT+ mp3String);
                                        try {
                                            mediaPlayer.setDataSource(getActivity(), myUri);
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    // Removes itself, so a later prepare call, as in the
                                                    // stop branch or onPause, does not start playback
                                                    // again.
                                                    mp.setOnPreparedListener(null);
                                                    int audioLength = mp.getDuration() / 1000;
                                                    mp.start();
                                                }
                                            });
                                            // prepareAsync returns at once, and onPrepared starts
                                            // playback when the player is ready. Meanwhile the
                                            // icons below switch to the playing look.
                                            mediaPlayer.prepareAsync();
                                            // second is the clip length in seconds as text, and
                                            // Math.max keeps both divisions away from zero. "15"
                                            // gives num = 450/15 = 30 and frameDelay = 1000/30 =
                                            // 33. "600" gives num = 0, so frameDelay becomes 1000.
                                            // Non-numeric text throws NumberFormatException, a
                                            // subclass of IllegalArgumentException, which the
                                            // first catch handles after the icon changes are
                                            // skipped.
                                            num = 450/Math.max(1, Integer.parseInt(second));
                                            index = 0;
                                            frameDelay = 1000/Math.max(1, num);
                                            iv.setBackgroundResource(R.drawable.stops);
                                            // Plays the wave icon as an animated GIF through
                                            // Glide, with the source bytes cached on disk.
                                            Glide.with(getActivity()).load(R.drawable.yinglang)
                                                    .asGif()
                                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                    .into(iv2);
                                            MobclickAgent.onEvent(getActivity(), "homeDynamic_playVoice");
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Attached outside the try, so it is set even when setting
                                        // up the data source threw. When playback ends, the row's
                                        // icons return to the idle look.
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            public void onCompletion(MediaPlayer mp) {
                                                iv2.setImageResource(R.drawable.yinglang);
                                                iv.setBackgroundResource(R.drawable.bofango);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        // page moves by one page of ten rows, 9 to 19 for example.
                        page = page + 10;
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }

    /**
     * Starts page analytics and reloads with pageIndex*pageSize rows, so pages added by load-more
     * survive a return from another screen. On the first resume detailOpenCount is 0, and the
     * reload goes through LOAD_SUCCESS on mHandler. After a pause or a row tap the count is
     * positive, and queryGetEvaluateAll is called directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewsFragment");
        MobclickAgent.onResume(getActivity());
        if(detailOpenCount == 0)   {
            mHandler.sendEmptyMessage(LOAD_SUCCESS);
        }
        else {
            queryGetEvaluateAll();
        }
    }

    /**
     * Handles the gallery result. A null Intent or a null Uri returns without doing anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case TAKE_PICTURE:
                Uri uri;
                ContentResolver cr = getActivity().getContentResolver();
                uri = data.getData();
                if (uri == null) {
                    return;
                }
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
                    if (bitmap != null) {
                        // Halves both sides, so a 1080x1920 pick becomes 540x960. The original
                        // bitmap is recycled right after scaling and must not be used past this
                        // line.
                        Bitmap btp = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
                        bitmap.recycle();
                        long bitmapSize = ImageTools.getBitmapsize(btp);
                        String bitmapM = ImageTools.getImageSize(bitmapSize);
                        Log.i("0000000000000", bitmapM);
                        // ImageTools turns the scaled bitmap's byte count into a size text. When
                        // that text equals "GB", the image is refused with a toast.
                        if (bitmapM.equals("GB")) {
                            ToastMessage.show(getActivity(), "此图大于2MB，请更换！");
                        } else {
                            // Keeps the scaled dimensions and encoded bytes in fields, counts the
                            // image and closes the picker popup.
                            height = btp.getHeight();
                            width = btp.getWidth();
                            img = ImageTools.bitmapToBytes(btp);
                            imageCount++;
                            popupWindow2.dismiss();
                        }

                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*****
     * 处理工作线程发回的消息
     *****/
    {
        // Instance initializer, run during construction, so mHandler binds to the Looper of the
        // thread that creates the fragment. Its cases run on that thread, which is where they
        // update the list, the grid, the popups and the dialogs.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Full reload of everything loaded so far.
                    case LOAD_SUCCESS://加载数据
                        queryGetEvaluateAll();
                        break;
                    // Failure path for list and topic requests: it only closes the progress
                    // dialog.
                    case 10:
                        HttpUtil.dismissProgress();
                        break;
                    case 11:
                        // Parses the reply, then its Data field as a second JSON object.
                        // TotalPages is updated only while pageIndex is 1.
                        Map map3 = HttpUtil.getMapForJson((String) msg.obj);
                        Map map = HttpUtil.getMapForJson(map3.get("Data").toString());
                        if (map == null) return;
                        if (pageIndex == 1) TotalPages = map.get("TotalPages").toString();
                        // The old list is cleared and then replaced by a newly parsed one.
                        // Load-more and onItemClick read the field, so they see the new rows.
                        if (!listAll.isEmpty() || listAll != null) {
                            listAll.clear();
                        }
                        listAll = HttpUtil.getListForJson(map.get("ObjectList").toString());
                        Log.i("petrwewrew", listAll.toString());
                        // A new adapter replaces the old one. The saved first row and offset are
                        // applied so the view does not jump after a like, follow or delete.
                        adapter = new NewsAdapter2(getActivity(), listAll);
                        adapter.notifyDataSetChanged();
                        lv_daiyu_lv.setAdapter(adapter);
                        lv_daiyu_lv.setSelection(firstPosition);
                        lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
                        HttpUtil.dismissProgress();
                        // Attaches the same row callbacks as the load-more and code 12 paths:
                        // delete, like toggle, report, comment, profile, follow and voice.
                        adapter.setOnItemDeleteClickListener5(new NewsAdapter2.onItemDeleteListenerSC() {
                            @Override
                            public void onDeleteClick3(String myColl) {
                                Del(myColl);
                            }
                        });
                        adapter.setOnItemDeleteClickListener4(new NewsAdapter2.onItemDeleteListeners() {
                            @Override
                            public void onDeleteClick2(String myColl,int position,Button attention_tv,String isGz,TextView selfPersonnel_attention) {
                                lastPosition = position;
                                if(isGz.equals("false"))
                                {
                                    attention_tv.setBackgroundResource(R.drawable.d_zh);
                                    selfPersonnel_attention.setTextColor(Color.parseColor("#e94d4e"));
                                }
                                else {
                                    attention_tv.setBackgroundResource(R.drawable.d_zq);
                                    selfPersonnel_attention.setTextColor(Color.parseColor("#999999"));
                                }
                                loadOrderMessage(myColl, position);
                            }
                        });
                        adapter.setOnItemDeleteClickListener6(new NewsAdapter2.onItemDeleteListenerJB() {
                            @Override
                            public void onDeleteClick4(String ID) {
                                showShareWindow(view, ID);
                            }
                        });
                        adapter.setOnItemDeleteClickListener7(new NewsAdapter2.onItemDeleteListenerPl() {
                            @Override
                            public void onDeleteClick5(String ID,String content) {
                                if (content != null)
                                    loadOrderMessagePL(ID, content);
                            }
                        });
                        adapter.setOnItemDeleteClickListener8(new NewsAdapter2.onItemDeleteListenerTX() {
                            @Override
                            public void onDeleteClick5(String ID) {
                                if (SP.getUserId().equals(ID)) {
                                    Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                    intent.putExtra("pjUserID", ID);
                                    startActivity(intent);
                                    MobclickAgent.onEvent(getActivity(), "homePageDynamic_HeadTap");
                                }
                            }
                        });
                        adapter.setOnItemDeleteClickListener10(new NewsAdapter2.onItemDeleteListenerGZ() {
                            @Override
                            public void onGz(String ID) {
                                loadOrderMessageGZ(ID);
                            }
                        });
                        // The voice callback repeats the load-more version; see the comments there
                        // for the toggle and the frame numbers.
                        adapter.setOnItemDeleteClickListener9(new NewsAdapter2.onItemDeleteListenerYY() {
                            @Override
                            public void onDeleteClick6(String mp3String, View view, String second) {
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
                                    Uri myUri = Uri.parse(MyApplication.IP_IMAGE_URLDT + mp3String);
                                    try {
                                        mediaPlayer.setDataSource(getActivity(), myUri);
                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.setOnPreparedListener(null);
                                                int audioLength = mp.getDuration() / 1000;
                                                mp.start();
                                            }
                                        });
                                        mediaPlayer.prepareAsync();
                                        // Another example: "5" gives num = 450/5 = 90 and
                                        // frameDelay = 1000/90 = 11.
                                        num = 450 / Math.max(1, Integer.parseInt(second));
                                        index = 0;
                                        frameDelay = 1000 / Math.max(1, num);
                                        iv.setBackgroundResource(R.drawable.stops);
                                        Glide.with(getActivity()).load(R.drawable.yinglang)
                                                .asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(iv2);
                                        MobclickAgent.onEvent(getActivity(), "homeDynamic_playVoice");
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
                                        public void onCompletion(MediaPlayer mp) {
                                            iv2.setImageResource(R.drawable.yinglang);
                                            iv.setBackgroundResource(R.drawable.bofango);
                                        }
                                    });
                                }
                            }
                        });
                        break;
                    // Same as code 11, except that TotalPages is taken whatever pageIndex is and
                    // the progress dialog is not closed.
                    case 12:
                        Map map4 = HttpUtil.getMapForJson((String) msg.obj);
                        Map map5 = HttpUtil.getMapForJson(map4.get("Data").toString());
                        if (map5 == null) return;
                        TotalPages = map5.get("TotalPages").toString();
                        if (!listAll.isEmpty() || listAll != null) {
                            listAll.clear();
                        }
                        listAll = HttpUtil.getListForJson(map5.get("ObjectList").toString());
                        adapter = new NewsAdapter2(getActivity(), listAll);
                        adapter.notifyDataSetChanged();
                        lv_daiyu_lv.setAdapter(adapter);
                        lv_daiyu_lv.setSelection(firstPosition);
                        lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
                        adapter.setOnItemDeleteClickListener5(new NewsAdapter2.onItemDeleteListenerSC() {
                            @Override
                            public void onDeleteClick3(String myColl) {
                                Del(myColl);
                            }
                        });
                        adapter.setOnItemDeleteClickListener4(new NewsAdapter2.onItemDeleteListeners() {
                            @Override
                            public void onDeleteClick2(String myColl,int position,Button attention_tv,String isGz,TextView selfPersonnel_attention) {
                                lastPosition = position;
                              if(isGz.equals("false"))
                                {
                                    attention_tv.setBackgroundResource(R.drawable.d_zh);
                                    selfPersonnel_attention.setTextColor(Color.parseColor("#e94d4e"));
                                }
                             else {
                                attention_tv.setBackgroundResource(R.drawable.d_zq);
                                selfPersonnel_attention.setTextColor(Color.parseColor("#999999"));
                            }
                                loadOrderMessage(myColl,position);
                            }
                        });
                        adapter.setOnItemDeleteClickListener6(new NewsAdapter2.onItemDeleteListenerJB() {
                            @Override
                            public void onDeleteClick4(String ID) {
                                showShareWindow(view, ID);
                            }
                        });
                        adapter.setOnItemDeleteClickListener7(new NewsAdapter2.onItemDeleteListenerPl() {
                            @Override
                            public void onDeleteClick5(String ID, String content) {
                                if (content != null)
                                    loadOrderMessagePL(ID, content);
                            }
                        });
                        adapter.setOnItemDeleteClickListener8(new NewsAdapter2.onItemDeleteListenerTX() {
                            @Override
                            public void onDeleteClick5(String ID) {
                                if (SP.getUserId().equals(ID)) {
                                    Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                    intent.putExtra("pjUserID", ID);
                                    startActivity(intent);
                                    MobclickAgent.onEvent(getActivity(), "homePageDynamic_HeadTap");
                                }
                            }
                        });
                        adapter.setOnItemDeleteClickListener10(new NewsAdapter2.onItemDeleteListenerGZ() {
                            @Override
                            public void onGz(String ID) {
                                loadOrderMessageGZ(ID);
                            }
                        });
                        adapter.setOnItemDeleteClickListener9(new NewsAdapter2.onItemDeleteListenerYY() {
                            @Override
                            public void onDeleteClick6(String mp3String, View view, String second) {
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
                                    // In this copy the icons are looked up from the fragment's
                                    // root view. findViewById returns the first matching view in
                                    // that hierarchy, which need not be the tapped row.
                                    iv = (ImageView) NewsVoiceFragment.this.view.findViewById(R.id.imageView1);
                                    iv2 = (ImageView) NewsVoiceFragment.this.view.findViewById(R.id.imageView2);
                                    Uri myUri = Uri.parse(MyApplication.IP_IMAGE_URLDT + mp3String);
                                    try {
                                        mediaPlayer.setDataSource(getActivity(), myUri);
                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.setOnPreparedListener(null);
                                                int audioLength = mp.getDuration() / 1000;
                                                mp.start();
                                            }
                                        });
                                        mediaPlayer.prepareAsync();
                                        num = 450 / Math.max(1, Integer.parseInt(second));
                                        index = 0;
                                        frameDelay = 1000 / Math.max(1, num);
                                        iv.setBackgroundResource(R.drawable.stops);
                                        Glide.with(getActivity()).load(R.drawable.yinglang)
                                                .asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(iv2);
                                        MobclickAgent.onEvent(getActivity(), "homeDynamic_playVoice");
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
                                        public void onCompletion(MediaPlayer mp) {
                                            iv2.setImageResource(R.drawable.yinglang);
                                            iv.setBackgroundResource(R.drawable.bofango);
                                        }
                                    });
                                }
                            }
                        });
                        break;
                    // Follow reply, read from strData. The list reloads when the Message field
                    // equals the success text, and is left alone otherwise.
                    case 20:
                        HttpUtil.dismissProgress();
                        Map map7 = HttpUtil.getMapForJson(strData);
                        if (map7 == null) return;
                        if (map7 != null) {
                            if (map7.get("Message").toString().equals("成功")) {
                                queryGetEvaluateAll();
                            }
                        }
                        break;
                    case 21:
                        // Fills the rounded topic image and stores the topic title. A tap on the
                        // image opens the publish screen with that title and ID, and counts the
                        // tap.
                        Map map8 = HttpUtil.getMapForJson((String) msg.obj);
                        Map map9 = HttpUtil.getMapForJson(map8.get("Data").toString());
                        if (map9 == null) return;
                        Glide.with(getActivity()).load(MyApplication.imgActivity + map9.get("Img").toString()).into(xcRoundRectImageView);
                        TopicTitle = map9.get("TopicTitle").toString();
                        final String ID = map9.get("ID").toString();
                        xcRoundRectImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), PublishingDynamicsActivity.class);
                                intent.putExtra("TopicTitle", TopicTitle);
                                intent.putExtra("ID", ID);
                                startActivity(intent);
                                publishClickCount++;
                            }
                        });
                        break;
                    // Hot topic reply: replaces listAlls, resizes the grid and sets a new grid
                    // adapter.
                    case 22:
                        Map map12 = HttpUtil.getMapForJson((String) msg.obj);
                        Map map11 = HttpUtil.getMapForJson(map12.get("Data").toString());
                        if (map11 == null) return;
                        listAlls = HttpUtil.getListForJson(map11.get("ObjectList").toString());
                        GridAdapter2 adapter = new GridAdapter2(getActivity(), listAlls);
                        // Reads listAlls.size(), so it must stay after the assignment above.
                        horizontal_layout();
                        adapter.notifyDataSetChanged();
                        gv.setAdapter(adapter);
                        break;
                    // Report reply in strDatao. It shows a success toast or the server's Message,
                    // and dismisses the report popup in both cases.
                    case 66:
                        HttpUtil.dismissProgress();
                        map3 = HttpUtil.getMapForJson(strDatao);
                        Log.i("...........", map3.toString());

                        if (map3.get("Message").toString().equals("成功")) {
                            ToastMessage.show(getActivity(), "举报成功");
                            popupWindow.dismiss();
                        } else {
                            ToastMessage.show(getActivity(), map3.get("Message").toString());
                            popupWindow.dismiss();
                        }
                        break;
                    // Comment reply in strDatao: it closes the dialog and logs the parsed reply.
                    case 55:
                        HttpUtil.dismissProgress();
                        Log.i("...........", HttpUtil.getMapForJson(strDatao).toString());
                        break;
                    // Like reply in strDatas. On the success text it counts the like and reloads
                    // the list so the new count shows.
                    case 77:
                        HttpUtil.dismissProgress();
                        map3 = HttpUtil.getMapForJson(strDatas);
                        if (map3.get("Message").toString().equals("成功")) {
                            likeCount++;
                            queryGetEvaluateAll();
                        }
                        break;
                    // Publish reply in strData. On the success text it shows a toast and reloads
                    // the list.
                    case 88:
                        HttpUtil.dismissProgress();
                        map3 = HttpUtil.getMapForJson(strData);
                        if (map3.get("Message").toString().equals("成功")) {
                            ToastMessage.show(getActivity(), "发表成功");
                            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
                            queryGetEvaluateAll();
                        }
                        break;
                    // Delete reply in strDatass. On the success text it shows a toast and reloads
                    // the list so the removed row disappears.
                    case 99:
                        HttpUtil.dismissProgress();
                        map3 = HttpUtil.getMapForJson(strDatass);
                        if (map3.get("Message").toString().equals("成功")) {
                            ToastMessage.show(getActivity(), "删除成功");
                            queryGetEvaluateAll();
                        }
                        break;
                }

            }
        };
    }

    /**
     * Refetches from page 1, sized to cover every page loaded so far: pageIndex 2 with pageSize 10
     * asks for 20 rows. The first reply line goes to code 11, and an empty line or an exception
     * goes to code 10, so the progress dialog is closed either way.
     */
    private void queryGetEvaluateAll() {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder(MyApplication.IP_USER + "GetDynamicList").append("?userID=" + SP.getUserId()).
                            append("&dynamicUserID=" + "0").
                            append("&topicID=" + "")
                            .append("&hotTopic=" + "").
                                    append("&IsRecommend=" + "0").
                                     append("&isVoide=" + "1").
                                     append("&pageIndex=" + 1).
                                    append("&pageSize=" + pageIndex * pageSize).
                                    append("&Timestamp=" + lTimeCuo).
                                    append("&Nonstr=" + JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));

                    URL url = new URL(sb.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String json_data = reader.readLine();
                    Message msg = new Message();
                    if (json_data.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = json_data;
                        msg.what = 11;
                        mHandler.sendMessage(msg);
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(10);
                }
            }

        }.start();
    }

    /**
     * Opens the detail screen for the tapped row. The list position is used directly as an index
     * into listAll, so it matches the data only when no header rows precede it. Raising
     * detailOpenCount makes the next onResume reload directly.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedPosition = i;
        final Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
        intent.putExtra("listID", listAll.get(i).get("ID").toString());
        startActivity(intent);
        detailOpenCount++;
        lastPosition = i;
        MobclickAgent.onEvent(context, "homePageDynamic_Detail");
    }

    /**
     * Ends page analytics and raises detailOpenCount, so later resumes reload directly. If a
     * player exists, it is stopped and rewound, and the last playing row's icons return to the
     * idle look.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsFragment");
        MobclickAgent.onPause(context);
        detailOpenCount++;
        if (mediaPlayer != null) {
            try {
                // The prepared listener is cleared before prepare, so rewinding here does not
                // start the clip again.
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.stop();
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            iv.setBackgroundResource(R.drawable.bofango);
            iv2.setImageResource(R.drawable.yinglang);
        }
    }

    /**
     * Sends a report for an item with its comma-joined reasons to AddReport. The outer thread
     * builds the parameters and signature, the inner thread runs the POST, and the reply is left
     * in strDatao for code 66.
     */
    private void loadOrderMessageJB(final String ID, final String content) {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userID", SP.getUserId());
                    params.put("DynamicID", ID);
                    params.put("Content", content);
                    params.put("Timestamp", "" + lTimeCuo);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    new Thread() {
                        @Override
                        public void run() {
                            strDatao = JsonUtil.getPostData(MyApplication.IP_USER + "AddReport", params);
                            mHandler.sendEmptyMessage(66);

                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * Posts a comment to AddDynamicComment with an empty CommentUserID. The reply goes to strDatao
     * and code 55, the same field the report request uses.
     */
    private void loadOrderMessagePL(final String ID, final String content) {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserID", SP.getUserId());
                    params.put("DynamicID", ID);
                    params.put("Comment", content);
                    params.put("CommentUserID", "");
                    params.put("Timestamp", "" + lTimeCuo);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    new Thread() {
                        @Override
                        public void run() {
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
     * Posts AddZan for an item. When the POST returns, the row position is recorded in
     * pendingPosition and code 77 reads the reply from strDatas.
     */
    private void loadOrderMessage(final String ID,final int position) {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userID", SP.getUserId());
                    params.put("ID", ID);
                    params.put("Timestamp", "" + lTimeCuo);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    new Thread() {
                        @Override
                        public void run() {
                            strDatas = JsonUtil.getPostData(MyApplication.IP_USER + "AddZan", params);
                            pendingPosition = position;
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
     * Posts DelDynamic for an item. The reply goes to strDatass, which code 99 reads.
     */
    private void Del(final String ID) {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userID", SP.getUserId());
                    params.put("ID", ID);
                    params.put("Timestamp", "" + lTimeCuo);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    new Thread() {
                        @Override
                        public void run() {
                            strDatass = JsonUtil.getPostData(MyApplication.IP_USER + "DelDynamic", params);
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
     * Full-screen report popup with six reason checkboxes. A tap on the ll area closes it, and the
     * jb button sends the checked reasons for the given item ID.
     */
    public void showShareWindow(View v, final String id) {
        final List<CheckBox> checkBoxList = new ArrayList<>();
        popupWindow = new BasePopupWindow(getActivity());
        popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);

        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_order_layout4, null);
        final CheckBox spam = (CheckBox) view2.findViewById(R.id.checkbox6);
        final CheckBox flame = (CheckBox) view2.findViewById(R.id.checkbox1);
        final CheckBox Inciting = (CheckBox) view2.findViewById(R.id.checkbox2);
        final CheckBox harm = (CheckBox) view2.findViewById(R.id.checkbox3);
        final CheckBox pornographic = (CheckBox) view2.findViewById(R.id.checkbox4);
        final CheckBox sensitive = (CheckBox) view2.findViewById(R.id.checkbox5);

        // The list order sets the order of reasons in the sent text: checkbox1 to checkbox5 first,
        // then checkbox6.
        checkBoxList.add(flame);
        checkBoxList.add(Inciting);
        checkBoxList.add(harm);
        checkBoxList.add(pornographic);
        checkBoxList.add(sensitive);
        checkBoxList.add(spam);

        Button jb = (Button) view2.findViewById(R.id.jb);
        LinearLayout ll = (LinearLayout) view2.findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        jb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer sb = new StringBuffer();
                for (CheckBox cBox : checkBoxList) {
                    if (cBox.isChecked()) {
                        sb.append(cBox.getText().toString() + ",");
                    }
                }
                // With nothing checked, a toast asks the user to pick at least one reason and
                // nothing is sent.
                if ("".equals(sb.toString())) {
                    Toast.makeText(getActivity(), "请至少选择一个", Toast.LENGTH_SHORT).show();
                } else {
                    // Drops the trailing comma. Checking boxes labelled A and B builds "A,B," and
                    // sends "A,B".
                    String content = sb.toString().substring(0, sb.toString().length() - 1);
                    loadOrderMessageJB(id, content);
                    // This dialog is closed by code 66, which also dismisses the popup.
                    HttpUtil.showProgress(getActivity(), "举报中...");
                }

            }
        });
        popupWindow.setContentView(view2);
        // A background drawable, outside touches and focus together let the popup close on a touch
        // outside it and receive key events.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Returns true when both bitmaps have the same size and every pixel matches, comparing column
     * by column and returning at the first difference. Two 100x100 bitmaps cost up to 10,000
     * getPixel pairs on the calling thread. A null argument throws.
     */
    public boolean isEquals(Bitmap bm1, Bitmap bm2) {
        if (bm1.getWidth() == bm2.getWidth() && bm1.getHeight() == bm2.getHeight()) {
            int w = bm1.getWidth();
            int h = bm1.getHeight();
            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    if (bm1.getPixel(i, j) != bm2.getPixel(i, j)) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Posts Follow with followID. The reply goes to strData, which code 20 reads; the publish
     * reply in code 88 uses the same field.
     */
    private void loadOrderMessageGZ(final String ID) {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userID", SP.getUserId());
                    params.put("followID", ID);
                    params.put("Timestamp", "" + lTimeCuo);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    new Thread() {
                        @Override
                        public void run() {
                            strData = JsonUtil.getPostData(MyApplication.IP_USER + "Follow", params);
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
     * Starts the first load. init shows the progress dialog and asks mHandler for the dynamic
     * list, then queryHotList fetches the topic grid on a separate thread, so the two requests run
     * at the same time.
     */
    @Override
    public void fetchData() {
        init();
        queryHotList();
    }
}
