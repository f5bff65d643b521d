/*
 * Shows the posts of one topic, whose id comes from the "DATA" argument, and handles likes,
 * follows, comments, deletes, reports and voice playback for its rows. Each network call runs on a
 * new thread that builds a signed GetDynamicList URL or POST form and passes the reply to a
 * Handler on the main thread, where a message code decides how the reply is applied. Replies to
 * code 11 replace the list and adapter, code 12 does the same and restores the saved scroll
 * position, and load-more appends through a handler of its own. Paging state lives in static
 * fields, so onDestroy resets it, and several String fields carry POST replies from worker threads
 * to the handler case that reads them.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.PublishingDynamicsActivity;
import com.sytalia.daiyu.R;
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
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.XCRoundRectImageView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本版块
 */
@SuppressLint("HandlerLeak")
public class HotFragment2 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Root view of the fragment. The row report listeners also pass it to showShareWindow as the
     * popup's anchor.
     */
    private View view;
    private View headerView;
    /**
     * Static, so the rows outlive one fragment instance within the same process. Each case 11 or
     * 12 reply points it at a newly parsed list, and load-more appends to whichever list object is
     * current. Every adapter is built on that same object.
     */
    private static List<Map<String, Object>> listAll = new ArrayList<>();
    public static final int LOAD_SUCCESS = 0;
    private static final int SCALE = 2;//照片的缩小放大系数
    /**
     * The LOAD_* and SHUAXIN_* codes are read only by the handler that onLoadMore or onRefresh
     * builds. mHandler switches on its own literal codes.
     */
    public static final int LOAD_OVER = 6;
    public static final int LOAD_NEW_DATE = 5;
    public static final int SHUAXIN_OVER = 4;
    public static final int SHUAXIN_NEW_DATE = 3;
    /**
     * Last page fetched. A reload sets it to 1 and each load-more request raises it by one. A full
     * reload asks for pageIndex × pageSize rows as a single page, so it brings back everything
     * loaded so far: with pageIndex 3 and pageSize 10 it requests 30 rows.
     */
    private static int pageIndex = 1;
    private static int pageSize = 10;
    /**
     * Page count from the server, kept as the raw string and parsed with Integer.parseInt in
     * load-more. While it still holds "0", the first load-more stops at once because 2 > 0.
     */
    static String TotalPages = "0";
    /**
     * Request code for the image picker. loadPic sends it and the switch in onActivityResult
     * matches on it.
     */
    private final int TAKE_PICTURE = 2;
    private ListView lv_daiyu_lv;
    private Context context;
    /**
     * Reply buffers that worker threads write and mHandler reads after the matching empty message.
     * strData is filled by AddDt (88) and follow (20), strDatao by report (66) and comment (55),
     * strDatas by like (77), and strDatass by delete (99).
     */
    private String strData, strDatao, strDatas, strDatass;
    private NewsAdapter2 adapter;
    private ImageView iv_s;
    /**
     * page is the row load-more scrolls to. firstPosition and top are saved by the scroll listener
     * for case 12. k takes the row index passed to a like, s counts taps on the publish entry
     * points, and n is the frame delay in ms for runnable. m counts pauses and item clicks, and 0
     * means the fragment has not been paused yet.
     */
    private int page = 9, firstPosition, top, scrolledX, scrolledY, k = 0, s = 0, n, m = 0;
    private Handler handler;
    /**
     * popupWindow is the report popup built by showShareWindow and closed by case 66. popupWindow2
     * is closed once a picked photo is accepted.
     */
    private BasePopupWindow popupWindow, popupWindow2;
    private TextView fabiao;
    private XCRoundRectImageView xcRoundRectImageView;
    /**
     * ID starts as the topic id from the arguments and is put into every list query. Case 21 of
     * mHhandler overwrites it.
     */
    private String TopicTitle, ID;
    /**
     * Created in the instance initializer at the end of the class. It steps through frameList on
     * iv.
     */
    private Runnable runnable;
    private MediaPlayer mediaPlayer;
    /**
     * Frames decoded by gif(). runnable indexes them with index.
     */
    private GifDecoder.GifFrame[] frameList;
    /**
     * Empty-state view. Case 11 shows it when the reply holds no rows and hides it otherwise.
     */
    private LinearLayout ll_zwsj;
    /**
     * Bytes of the scaled photo accepted in onActivityResult.
     */
    private byte[] img;

    /**
     * Inflates the list screen, takes the topic id, wires row clicks and scroll tracking, then
     * starts the first full load through mHandler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_news, container, false);
        iv_s = (ImageView) view.findViewById(R.id.iv_s);
        // getArguments() must be non-null and must carry a "DATA" string. That string becomes ID,
        // the topicID of every list request.
        ID = getArguments().getString("DATA");
        lv_daiyu_lv = (ListView) view.findViewById(R.id.lv_daiyu_lv);
        ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);
        headerView = View.inflate(getActivity(), R.layout.dynamic_headview, null);
        xcRoundRectImageView = (XCRoundRectImageView) headerView.findViewById(R.id.dy_iv);
        lv_daiyu_lv.setOnItemClickListener(this);
        // Only records where the list came to rest. Case 12 passes firstPosition and top back to
        // setSelectionFromTop, so a background reload keeps the user's place.
        lv_daiyu_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        firstPosition = lv_daiyu_lv.getFirstVisiblePosition();
                    }
                    scrolledX = lv_daiyu_lv.getScrollX();
                    scrolledY = lv_daiyu_lv.getScrollY();
                    View v = lv_daiyu_lv.getChildAt(0);
                    // Pixel offset of the first visible row from the list's top. It is negative
                    // when that row is partly scrolled off, for example -40 when 40 px of it are
                    // hidden. An empty list has no child, which gives 0.
                    top = (v == null) ? 0 : v.getTop();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        iv_s = (ImageView) view.findViewById(R.id.iv_s);
        // init posts message 0, and mHandler answers it by starting queryGetEvaluateAll. The reply
        // arrives as case 11, or as case 10 when it is empty.
        init();
        return view;
    }

    private void init() {
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so every click falls through to default and does nothing.
        switch (view.getId()) {

            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // These fields are static and outlive this instance. They are set back to their start
        // values here so the next instance pages from page 1 and scrolls to row 9 again.
        pageIndex = 1;
        pageSize = 10;
        page = 9;
        // Releasing frees the player's resources. Setting the field to null makes the voice
        // listener create a new player on its next tap.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Counts photos accepted in onActivityResult.
     */
    private int i = 0;

    /**
     * 打开相加，请求系统图片程序
     */
    private void loadPic() {
        Intent i;
        if (Build.VERSION.SDK_INT < 19) {
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
        } else {
            i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(i, TAKE_PICTURE);
    }

    private int num;
    /**
     * Countdown started by time().
     */
    CountDownTimer timer;
    /**
     * Next frame for runnable. Each voice play resets it to 0, and runnable stops once it reaches
     * 450.
     */
    private int index;
    /**
     * Size of the scaled photo. AddDt sends these values as the Width and Height form fields.
     */
    private int height, width;
    private TextView comm_time;
    /**
     * Views of the row whose voice clip was last started: iv takes the play/stop backgrounds and
     * the frames, iv2 the wave GIF. The stop branch and the completion listener reset these same
     * views, even when a different row was tapped.
     */
    private ImageView iv, iv2;

    /**
     * Pull-to-refresh. Each call builds a new handler and drives two steps through it.
     * SHUAXIN_NEW_DATE fetches page 1 of 10 rows off the main thread. SHUAXIN_OVER resets paging
     * and forwards the raw reply to mHandler, where case 11 rebuilds the list or case 10 clears
     * the progress indicator.
     */
    public void onRefresh() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHUAXIN_NEW_DATE:
                        // One timestamp feeds both the Timestamp field and the Nonstr MD5 of key +
                        // timestamp + user token, so both are taken from this single value.
                        final long lTimeCud = System.currentTimeMillis();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Always requests page 1 with 10 rows, whatever pageIndex
                                    // holds, because a refresh starts paging over.
                                    StringBuilder builder = new StringBuilder(MyApplication.IP_USER + "GetDynamicList").append(
                                            "?userID=").append(SP.getUserId())
                                            .append("&dynamicUserID=").append("0")
                                            .append("&topicID=").append(ID)
                                            .append("&hotTopic=").append("true")
                                            .append("&pageIndex=").append(1)
                                            .append("&pageSize=").append(10)
                                            .append("&Timestamp=").append(lTimeCud)
                                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCud + SP.getUserToken()));
                                    URL url = new URL(builder.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    // Only the first line of the body is kept, so the JSON reply
                                    // has to arrive on a single line.
                                    String lineTxt = rd.readLine();
                                    Message msg = new Message();
                                    msg.obj = lineTxt;
                                    msg.what = SHUAXIN_OVER;
                                    // The reply goes back to the same handler as SHUAXIN_OVER, so
                                    // it is parsed on the main thread.
                                    handler.sendMessage(msg);
                                    rd.close();
                                } catch (Exception e) {
                                    // A failed request is only printed. No message is posted, so
                                    // the list and any progress indicator stay as they were.
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case SHUAXIN_OVER:
                        // Reset before forwarding, so the next load-more asks for page 2 and case
                        // 11 sees pageIndex 1 and takes TotalPages from this reply.
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;
                        String str5 = (String) msg.obj;
                        Message message = new Message();
                        // A null or empty line goes to case 10, which only dismisses the progress
                        // indicator.
                        if (str5 == null || str5.equals("")) {
                            message.obj = "shibailo";
                            message.what = 10;
                            mHandler.sendMessage(message);
                        } else {
                            message.obj = str5;
                            message.what = 11;
                            mHandler.sendMessage(message);
                        }
                        break;
                }
            }
        };
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }

    /**
     * Next-page load. LOAD_NEW_DATE raises pageIndex and, while it stays within TotalPages,
     * fetches that page off the main thread. LOAD_OVER appends the rows, rebuilds the adapter on
     * the grown list and scrolls to page.
     */
    public void onLoadMore() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:
                        // The increment happens before the check. For example, with TotalPages "3"
                        // and pageIndex 3, it becomes 4 > 3, the finished toast shows and
                        // pageIndex stays at 4.
                        pageIndex++;
                        if (pageIndex > Integer.parseInt(TotalPages)) {
                            ToastMessage.show(getActivity(), "已加载完毕！");
                            return;
                        }
                        // Read by the worker thread for both the Timestamp field and the Nonstr
                        // hash.
                        final long stamps = System.currentTimeMillis();
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    //"?userID="用户id"&dynamicUserID=动态所属用户id&pageIndex="当前页码"&pageSize="每页显示条数"&Timestamp="时间戳"&Nonstr="验证"
                                    StringBuilder builder = new StringBuilder(MyApplication.IP_USER + "GetDynamicList").append(
                                            "?userID=").append(SP.getUserId())
                                            .append("&dynamicUserID=").append("0")
                                            .append("&topicID=").append(ID)
                                            .append("&hotTopic=").append("true")
                                            .append("&pageIndex=").append(pageIndex)
                                            .append("&pageSize=").append(pageSize)
                                            .append("&Timestamp=").append(stamps)
                                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + stamps + SP.getUserToken()));
                                    // pageIndex and pageSize are read by the worker thread when it
                                    // builds the URL above, after the increment.
                                    URL url = new URL(builder.toString());
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                                    String lineTxt = rd.readLine();
                                    Message msg = new Message();
                                    msg.obj = lineTxt;
                                    msg.what = LOAD_OVER;
                                    handler.sendMessage(msg);
                                    rd.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case LOAD_OVER:
                        String str6 = (String) msg.obj;
                        // Data holds a second JSON document that is parsed again. The ObjectList
                        // inside it is the array of rows.
                        Map<String, Object> map6 = HttpUtil.getMapForJson(str6);
                        Map<String, Object> map7 = HttpUtil.getMapForJson(map6.get("Data").toString());
                        // No Data object means a toast and return. page is not advanced in that
                        // case.
                        if (map7 == null) {
                            ToastMessage.show(getActivity(), "暂无数据");
                            return;
                        }
                        // A null row list returns before page is advanced. An empty list still
                        // reaches the page step below.
                        List<Map<String, Object>> listAll2 = HttpUtil.getListForJson(map7.get("ObjectList").toString());
                        if (listAll2 == null) {
                            return;
                        }
                        // New rows are appended to listAll, and a new adapter is built on the
                        // whole list rather than notifying the current one.
                        if (!listAll2.isEmpty()) {
                            listAll.addAll(listAll2);
                            NewsAdapter2 adapter = new NewsAdapter2(getActivity(), listAll);
                            adapter.notifyDataSetChanged();
                            lv_daiyu_lv.setAdapter(adapter);
                            // page starts at 9, so after the first extra page of 10 the list opens
                            // at row 9, the last row of page 1. Later loads land on rows 19, 29
                            // and so on.
                            lv_daiyu_lv.setSelection(page);
                            adapter.setOnItemDeleteClickListener4(new NewsAdapter2.onItemDeleteListeners() {


                                // When boal is "false" the button takes the d_zh background and
                                // the text turns red, otherwise it takes d_zq and grey. The look
                                // changes before the request is sent, and case 77 reloads the rows
                                // only when the server reports success.
                                @Override
                                public void onDeleteClick2(String i, int pid, Button bt_bt, String boal, TextView tv) {

                                    if (boal.equals("false")) {

                                        bt_bt.setBackgroundResource(R.drawable.d_zh);
                                        tv.setTextColor(Color.parseColor("#e94d4e"));
                                    } else {
                                        bt_bt.setBackgroundResource(R.drawable.d_zq);
                                        tv.setTextColor(Color.parseColor("#999999"));
                                    }
                                    loadOrderMessage(i, pid);
                                }
                            });
                            // Follows the user id passed by the row. Case 20 reloads with the
                            // scroll position kept.
                            adapter.setOnItemDeleteClickListener10(new NewsAdapter2.onItemDeleteListenerGZ() {
                                @Override
                                public void onGz(String i) {
                                    loadOrderMessageGZ(i);

                                }
                            });
                            // Deletes the post id. Case 99 reloads the whole list on success.
                            adapter.setOnItemDeleteClickListener5(new NewsAdapter2.onItemDeleteListenerSC() {
                                @Override
                                public void onDeleteClick3(String i) {
                                    Del(i);
                                }
                            });
                            // Opens the report popup for the post id, anchored to the fragment's
                            // root view.
                            adapter.setOnItemDeleteClickListener6(new NewsAdapter2.onItemDeleteListenerJB() {
                                @Override
                                public void onDeleteClick4(String i) {
                                    showShareWindow(view, i);
                                }
                            });
                            // Sends the comment only when text is present. Case 55 just logs the
                            // reply.
                            adapter.setOnItemDeleteClickListener7(new NewsAdapter2.onItemDeleteListenerPl() {
                                @Override
                                public void onDeleteClick5(String i, String s) {
                                    if (s != null) {
                                        loadOrderMessagePL(i, s);
                                    }
                                }
                            });
                            // A tap on the user's own avatar opens the personal data screen. Any
                            // other id opens DaiyuPjActivity2 with that id as pjUserID.
                            adapter.setOnItemDeleteClickListener8(new NewsAdapter2.onItemDeleteListenerTX() {
                                @Override
                                public void onDeleteClick5(String i) {
                                    if (SP.getUserId().equals(i)) {
                                        Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                        intent.putExtra("pjUserID", i);
                                        startActivity(intent);
                                    }
                                }
                            });
                            adapter.setOnItemDeleteClickListener9(new NewsAdapter2.onItemDeleteListenerYY() {
                                // Toggles one shared MediaPlayer. A tap while anything is playing
                                // stops it and resets iv/iv2. Otherwise a new player streams
                                // IP_IMAGE_URLDT + i, and the tapped row's views become iv/iv2.
                                @Override
                                public void onDeleteClick6(String i, View convertView, String time) {
                                    // The first tap after creation or onDestroy has no player yet.
                                    // A new player is not playing, so the play branch runs.
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    if (mediaPlayer.isPlaying()) {
                                        try {
                                            // stop() leaves the player stopped. prepare() moves it
                                            // back to prepared, which seekTo(0) needs, so a later
                                            // start plays from the beginning.
                                            mediaPlayer.stop();
                                            mediaPlayer.prepare();
                                            mediaPlayer.seekTo(0);
                                            iv2.setImageResource(R.drawable.yinglang);
                                            iv.setBackgroundResource(R.drawable.bofango);
                                            // Cancels any pending frame callbacks of runnable, so
                                            // the frame animation halts with the sound.
                                            mHandler.removeCallbacks(runnable);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // The previous player is released before a new one is
                                        // made, so only one player holds resources.
                                        mediaPlayer.release();
                                        mediaPlayer = new MediaPlayer();
                                        // Looks up the two icon views inside the tapped row's
                                        // view. Later stop and completion callbacks act on these.
                                        iv = (ImageView) convertView.findViewById(R.id.imageView1);
                                        iv2 = (ImageView) convertView.findViewById(R.id.imageView2);
                                        Uri uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + i);
                                        try {
                                            mediaPlayer.setDataSource(getActivity(), uri);
                                            // prepareAsync returns at once, and playback starts
                                            // only when this fires. The listener removes itself
                                            // before starting.
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    mp.setOnPreparedListener(null);
                                                    int time2 = mp.getDuration() / 1000; // 获得时间
                                                    mp.start();
                                                }
                                            });
                                            mediaPlayer.prepareAsync();
                                            // num = 450 / seconds and n = 1000 / num ms. For
                                            // example, time "15" gives num 30 and n 33, and "0"
                                            // gives 450 and 2. Above 450 s num becomes 0, and the
                                            // max makes n 1000. A non-numeric time throws
                                            // NumberFormatException, which the
                                            // IllegalArgumentException catch handles, so the icon
                                            // and GIF lines are skipped while the clip still
                                            // starts.
                                            num = 450 / Math.max(1, Integer.parseInt(time));
                                            index = 0;
                                            n = 1000 / Math.max(1, num);
                                            iv.setBackgroundResource(R.drawable.stops);
                                            // Shows the animated wave on iv2 through Glide,
                                            // caching the source resource on disk.
                                            Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // Registered after the try, so it is attached even when a
                                        // step inside the try threw. At the end of the clip it
                                        // puts both icons back to their idle images.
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
                        // Runs even when the page came back empty. onRefresh, onDestroy and case
                        // SHUAXIN_OVER set it back to 9.
                        page = page + 10;
                        break;

                    default:
                        break;
                }
            }
        };
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // m stays 0 only until the first pause or item click. After that a resume goes through
        // queryGetEvaluateAll2 and case 12, which keep the scroll position instead of rebuilding
        // from the top.
        if (m == 0) {
            mHandler.sendEmptyMessage(0);
        } else {
            queryGetEvaluateAll2();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result Intent, for example after a cancelled pick, there is nothing to read.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case TAKE_PICTURE:
                ContentResolver resolver = getActivity().getContentResolver();
                Uri originalUri = data.getData(); // 获得图片的uri
                if (originalUri == null) {
                    return;
                }
                Bitmap bm = null;
                try {
                    // getBitmap decodes the full-size image. Read failures reach the
                    // FileNotFoundException and IOException catches below, which only print them.
                    bm = MediaStore.Images.Media.getBitmap(resolver, originalUri); // 显得到bitmap图片
                    if (bm != null) {
                        /*把原图压缩后得到BM对象*/
                        Bitmap bM = ImageTools.zoomBitmap(bm, bm.getWidth() / SCALE, bm.getHeight() / SCALE);
                        bm.recycle();
                        // ImageTools turns the byte count of the scaled bitmap into a unit label.
                        // Only a "GB" label rejects the photo with a toast, and any other label is
                        // accepted.
                        int bitmapsize = ImageTools.getBitmapsize(bM);
                        String imageSize = ImageTools.getImageSize(bitmapsize);

                        Log.i("0000000000000", imageSize);
                        if (imageSize.equals("GB")) {
                            ToastMessage.show(getActivity(),"此图大于2MB，请更换！");
                        } else {
                            // Saved for AddDt, which sends the size as form fields and the bytes
                            // as the image.
                            height = bM.getHeight();
                            width = bM.getWidth();
                            img = ImageTools.bitmapToBytes(bM);
                            i++;
                            // Requires popupWindow2 to have been built and shown before the pick;
                            // it is closed once the photo is accepted.
                            popupWindow2.dismiss();
                        }
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Full reload for the current topic: every loaded page, as page 1 of pageIndex × pageSize
     * rows. A reply goes to message 11, which replaces the list and shows the empty view when it
     * has no items.
     */
    private void queryGetEvaluateAll() {

        final long stampd = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    //"?userID="用户id"&dynamicUserID=动态所属用户id&pageIndex="当前页码"&pageSize="每页显示条数"&Timestamp="时间戳"&Nonstr="验证"
                    StringBuilder builder = new StringBuilder(MyApplication.IP_USER + "GetDynamicList").append(
                            "?userID=").append(SP.getUserId())
                            .append("&dynamicUserID=").append("0")
                            .append("&topicID=").append(ID)
                            .append("&hotTopic=").append("true")
                            .append("&pageIndex=").append(1)
                            .append("&pageSize=").append(pageIndex * pageSize)
                            .append("&Timestamp=").append(stampd)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + stampd + SP.getUserToken()));
                    URL url = new URL(builder.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String lineTxt = rd.readLine();
                    Message msg = new Message();
                    // An empty first line goes to case 10, which only clears the progress
                    // indicator and leaves the rows untouched.
                    if (lineTxt.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = lineTxt;
                        msg.what = 11;
                        mHandler.sendMessage(msg);
                    }
                    rd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same request as queryGetEvaluateAll, with every loaded page as one page, but the reply goes
     * to case 12. That case rebuilds the adapter and restores firstPosition and top, so reloads
     * after likes, follows or a return from another screen do not jump the list to the top.
     */
    private void queryGetEvaluateAll2() {

        final long stampd = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    //"?userID="用户id"&dynamicUserID=动态所属用户id&pageIndex="当前页码"&pageSize="每页显示条数"&Timestamp="时间戳"&Nonstr="验证"
                    StringBuilder builder = new StringBuilder(MyApplication.IP_USER + "GetDynamicList").append(
                            "?userID=").append(SP.getUserId())
                            .append("&dynamicUserID=").append("0")
                            .append("&topicID=").append(ID)
                            .append("&hotTopic=").append("true")
                            .append("&pageIndex=").append(1)
                            .append("&pageSize=").append(pageIndex * pageSize)
                            .append("&Timestamp=").append(stampd)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + stampd + SP.getUserToken()));
                    URL url = new URL(builder.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String lineTxt = rd.readLine();
                    Message msg = new Message();
                    if (lineTxt.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.obj = lineTxt;
                        msg.what = 12;
                        mHandler.sendMessage(msg);
                    }
                    rd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    //Handler
    private Handler mHandler = new Handler() {

        // Uses the looper of the thread that constructs the fragment, and its cases touch views.
        // Code 0 starts a full reload and 10 clears progress. Codes 11 and 12 apply list replies
        // carried in msg.obj, and the remaining codes read the reply buffer field filled by their
        // POST thread.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    queryGetEvaluateAll();
                    break;
                case 10: //失败
                    HttpUtil.dismissProgress();
                    break;
                case 11: //搜索
                    String str = (String) msg.obj;
                    Map<String, Object> map = HttpUtil.getMapForJson(str);
                    // Data is a JSON string nested inside the reply, so it is parsed a second
                    // time. Its TotalPages and ObjectList are read below.
                    Map<String, Object> map2 = HttpUtil.getMapForJson(map.get("Data").toString());
                    if (map2 == null) {
                        return;
                    }
                    // TotalPages is taken from every page-1-sized reload, so load-more checks
                    // against the latest count.
                    if (pageIndex == 1) TotalPages = map2.get("TotalPages").toString();
                    // Clearing first empties the list object that an earlier adapter still holds.
                    // listAll is then pointed at the newly parsed list.
                    if (listAll != null && !listAll.isEmpty()) {
                        listAll.clear();
                    }
                    listAll = HttpUtil.getListForJson(map2.get("ObjectList").toString());
                    // Shows the empty view and leaves the ListView on its previous adapter, whose
                    // list was just cleared.
                    if (listAll == null || listAll.size() <= 0) {

                        ll_zwsj.setVisibility(View.VISIBLE);
                    } else {
                        // Each reply gets a fresh adapter, so every row listener below is
                        // registered again. The set mirrors the one in onLoadMore.
                        adapter = new NewsAdapter2(getActivity(), listAll);
                        adapter.notifyDataSetChanged();
                        lv_daiyu_lv.setAdapter(adapter);
                        adapter.setOnItemDeleteClickListener5(new NewsAdapter2.onItemDeleteListenerSC() {
                            @Override
                            public void onDeleteClick3(String i) {
                                Del(i);
                            }
                        });
                        adapter.setOnItemDeleteClickListener4(new NewsAdapter2.onItemDeleteListeners() {
                            @Override
                            public void onDeleteClick2(String i, int b, Button bt_bt, String boal, TextView tv) {
                                if (boal.equals("false")) {
                                    bt_bt.setBackgroundResource(R.drawable.d_zh);
                                    tv.setTextColor(Color.parseColor("#e94d4e"));
                                } else {
                                    bt_bt.setBackgroundResource(R.drawable.d_zq);
                                    tv.setTextColor(Color.parseColor("#999999"));
                                }
                                loadOrderMessage(i, b);
                            }
                        });
                        adapter.setOnItemDeleteClickListener10(new NewsAdapter2.onItemDeleteListenerGZ() {
                            @Override
                            public void onGz(String i) {

                                loadOrderMessageGZ(i);
                            }
                        });
                        adapter.setOnItemDeleteClickListener6(new NewsAdapter2.onItemDeleteListenerJB() {
                            @Override
                            public void onDeleteClick4(String i) {
                                showShareWindow(view, i);
                            }
                        });
                        adapter.setOnItemDeleteClickListener7(new NewsAdapter2.onItemDeleteListenerPl() {
                            @Override
                            public void onDeleteClick5(String i, String s) {
                                if (s != null) {
                                    loadOrderMessagePL(i, s);
                                }
                            }
                        });
                        adapter.setOnItemDeleteClickListener8(new NewsAdapter2.onItemDeleteListenerTX() {
                            @Override
                            public void onDeleteClick5(String i) {
                                if (SP.getUserId().equals(i)) {
                                    Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                    intent.putExtra("pjUserID", i);
                                    startActivity(intent);
                                }
                            }
                        });
                        adapter.setOnItemDeleteClickListener9(new NewsAdapter2.onItemDeleteListenerYY() {
                            @Override
                            public void onDeleteClick6(String i, View convertView, String time) {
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
                                        mHandler.removeCallbacks(runnable);
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    mediaPlayer.release();
                                    mediaPlayer = new MediaPlayer();
                                    iv = (ImageView) convertView.findViewById(R.id.imageView1);
                                    iv2 = (ImageView) convertView.findViewById(R.id.imageView2);
                                    Uri uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + i);
                                    try {
                                        mediaPlayer.setDataSource(getActivity(), uri);
                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.setOnPreparedListener(null);
                                                int time2 = mp.getDuration() / 1000; // 获得时间
                                                mp.start();
                                            }
                                        });
                                        mediaPlayer.prepareAsync();
                                        num = 450 / Math.max(1, Integer.parseInt(time));
                                        index = 0;
                                        n = 1000 / Math.max(1, num);
                                        iv.setBackgroundResource(R.drawable.stops);
                                        Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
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
                        // Rows are present, so the empty view is hidden.
                        ll_zwsj.setVisibility(View.GONE);

                    }
                    break;
                case 12: //搜索
                    String str2 = (String) msg.obj;
                    Map<String, Object> map22 = HttpUtil.getMapForJson(str2);
                    Map<String, Object> map23 = HttpUtil.getMapForJson(map22.get("Data").toString());
                    if (map23 == null) {
                        return;
                    }
                    // Same rule as case 11: the page count is taken only while pageIndex is 1.
                    if (pageIndex == 1) TotalPages = map23.get("TotalPages").toString();
                    if (listAll != null && !listAll.isEmpty()) {
                        listAll.clear();
                    }
                    listAll = HttpUtil.getListForJson(map23.get("ObjectList").toString());
                    // Unlike case 11, this case has no empty check and does not show or hide
                    // ll_zwsj.
                    adapter = new NewsAdapter2(getActivity(), listAll);
                    adapter.notifyDataSetChanged();
                    lv_daiyu_lv.setAdapter(adapter);
                    // Restores the row and pixel offset saved by the scroll listener, so the
                    // rebuilt list opens where the user left it.
                    lv_daiyu_lv.setSelectionFromTop(firstPosition, top);
                    adapter.setOnItemDeleteClickListener5(new NewsAdapter2.onItemDeleteListenerSC() {
                        @Override
                        public void onDeleteClick3(String i) {
                            Del(i);
                        }
                    });
                    adapter.setOnItemDeleteClickListener4(new NewsAdapter2.onItemDeleteListeners() {
                        @Override
                        public void onDeleteClick2(String i, int b, Button bt_bt, String boal, TextView tv) {
                            if (boal.equals("false")) {
                                bt_bt.setBackgroundResource(R.drawable.d_zh);
                                tv.setTextColor(Color.parseColor("#e94d4e"));
                            } else {
                                bt_bt.setBackgroundResource(R.drawable.d_zq);
                                tv.setTextColor(Color.parseColor("#999999"));
                            }
                            loadOrderMessage(i, b);
                        }
                    });
                    adapter.setOnItemDeleteClickListener10(new NewsAdapter2.onItemDeleteListenerGZ() {
                        @Override
                        public void onGz(String i) {

                            loadOrderMessageGZ(i);
                        }
                    });
                    adapter.setOnItemDeleteClickListener6(new NewsAdapter2.onItemDeleteListenerJB() {
                        @Override
                        public void onDeleteClick4(String i) {
                            showShareWindow(view, i);
                        }
                    });
                    adapter.setOnItemDeleteClickListener7(new NewsAdapter2.onItemDeleteListenerPl() {
                        @Override
                        public void onDeleteClick5(String i, String s) {
                            if (s != null) {
                                loadOrderMessagePL(i, s);
                            }
                        }
                    });
                    adapter.setOnItemDeleteClickListener8(new NewsAdapter2.onItemDeleteListenerTX() {
                        @Override
                        public void onDeleteClick5(String i) {
                            if (SP.getUserId().equals(i)) {
                                Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                intent.putExtra("pjUserID", i);
                                startActivity(intent);
                            }
                        }
                    });
                    adapter.setOnItemDeleteClickListener9(new NewsAdapter2.onItemDeleteListenerYY() {
                        @Override
                        public void onDeleteClick6(String i, View convertView, String time) {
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
                                    mHandler.removeCallbacks(runnable);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                mediaPlayer.release();
                                mediaPlayer = new MediaPlayer();
                                iv = (ImageView) convertView.findViewById(R.id.imageView1);
                                iv2 = (ImageView) convertView.findViewById(R.id.imageView2);
                                Uri uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + i);
                                try {
                                    mediaPlayer.setDataSource(getActivity(), uri);
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mp.setOnPreparedListener(null);
                                            int time2 = mp.getDuration() / 1000; // 获得时间
                                            mp.start();
                                        }
                                    });
                                    mediaPlayer.prepareAsync();
                                    num = 450 / Math.max(1, Integer.parseInt(time));
                                    index = 0;
                                    n = 1000 / Math.max(1, num);
                                    iv.setBackgroundResource(R.drawable.stops);
                                    Glide.with(getActivity()).load(R.drawable.yinglang).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv2);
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

                    break;
                // Report reply from strDatao. The popup closes for any parsed reply, with a
                // success toast when Message matches the success text and the server's Message
                // otherwise.
                case 66:
                    HttpUtil.dismissProgress();
                    // strDatao is also written by the comment request, so a comment reply arriving
                    // at the same time can take its place. A null parse returns with the popup
                    // still open.
                    Map<String, Object> map5 = HttpUtil.getMapForJson(strDatao);
                    if (map5 == null) {
                        return;
                    }
                    Log.i("...........", map5.toString());
                    if (map5.get("Message").toString().equals("成功")) {
                        ToastMessage.show(getActivity(), "举报成功");
                        popupWindow.dismiss();
                    } else {
                        ToastMessage.show(getActivity(), map5.get("Message").toString());
                        popupWindow.dismiss();
                    }
                    break;

                // Publish reply from strData. On success a toast shows and the full list reloads
                // through case 11.
                case 88:
                    HttpUtil.dismissProgress();
                    Map<String, Object> map3 = HttpUtil.getMapForJson(strData);
                    if (map3 == null) {
                        return;
                    }
                    if (map3.get("Message").toString().equals("成功")) {
                        ToastMessage.show(getActivity(), "发表成功");
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.photo);
                        queryGetEvaluateAll();
                    }
                    break;

                // Delete reply. On success a toast shows and the list is rebuilt through case 11,
                // which starts again at the top.
                case 99:
                    HttpUtil.dismissProgress();
                    Map<String, Object> map4 = HttpUtil.getMapForJson(strDatass);
                    if (map4 == null) {
                        return;
                    }
                    if (map4.get("Message").toString().equals("成功")) {
                        ToastMessage.show(getActivity(), "删除成功");
                        queryGetEvaluateAll();
                    }
                    break;
                // Follow reply from strData, the same field AddDt writes. On success the list
                // reloads and keeps its scroll position.
                case 20:
                    HttpUtil.dismissProgress();
                    Map<String, Object> followMap = HttpUtil.getMapForJson(strData);
                    if (followMap == null) {
                        return;
                    }
                    if (followMap != null && followMap.get("Message").toString().equals("成功")) {

                        queryGetEvaluateAll2();
                    }
                    break;

                // Comment reply. It is only parsed and logged, and the list is not reloaded.
                case 55:
                    HttpUtil.dismissProgress();
                    Map<String, Object> map14 = HttpUtil.getMapForJson(strDatao);
                    if (map14 == null) {
                        return;
                    }
                    Log.i("...........", map14.toString());
                    break;
                // Like reply from strDatas. On success the rows reload with the scroll position
                // kept, so the count the server returns replaces the look set at tap time.
                case 77: //点赞
                    HttpUtil.dismissProgress();
                    Map<String, Object> map28 = HttpUtil.getMapForJson(strDatas);
                    if (map28 == null) {
                        return;
                    }
                    if (map28.get("Message").toString().equals("成功")) {
                        queryGetEvaluateAll2();
                    }
                    break;
            }

        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes listAll directly, and the row's ID is sent as a string in listID.
        Intent intent = new Intent(getActivity(), DynamicDetailsActivity.class);
        intent.putExtra("listID", (Serializable) listAll.get(position).get("ID").toString());
        startActivity(intent);
        // Makes the next onResume take the case 12 path, so returning from the details screen
        // keeps the list in place.
        m++;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause marks the fragment as shown before, so later resumes reload through
        // queryGetEvaluateAll2.
        m++;
    }

    /**
     * 圈子动态详情 -- 举报
     */
    private void loadOrderMessageJB(final String i, final String content) {
        final long stamps = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Form fields for AddReport: the user id, the post id i and the comma-joined
                    // reasons from showShareWindow. They are signed like the GET calls.
                    Map<String, String> params = new HashMap<>();
                    params.put("userID", SP.getUserId());
                    params.put("DynamicID", i);
                    params.put("Content", content);
                    params.put("Timestamp", "" + stamps);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + stamps + SP.getUserToken()));
                    // The POST runs on a second thread started from the first. Its reply is stored
                    // in strDatao before message 66 is sent, so the field is filled when case 66
                    // reads it.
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
     * 圈子动态详情 -- 评论动态
     */
    private void loadOrderMessagePL(final String DynamicID, final String Comment) {
        // Posts a comment to AddDynamicComment with CommentUserID left empty. The reply goes to
        // strDatao and message 55.
        final long stamps = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("UserID", SP.getUserId());
                    params.put("DynamicID", DynamicID);
                    params.put("Comment", Comment);
                    params.put("CommentUserID", "");
                    params.put("Timestamp", "" + stamps);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + stamps + SP.getUserToken()));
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

    //点赞 "userID":"用户ID","ID":"动态ID","Timestamp":"时间戳","Nonstr":"验证"
    private void loadOrderMessage(final String ID, final int i) {
        // Likes post ID through AddZan. The reply goes to strDatas, and case 77 reloads with
        // position kept on success.
        final long stamps = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("userID", SP.getUserId());
                    params.put("ID", ID);
                    params.put("Timestamp", "" + stamps);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + stamps + SP.getUserToken()));
                    new Thread() {
                        @Override
                        public void run() {
                            strDatas = JsonUtil.getPostData(MyApplication.IP_USER + "AddZan", params);
                            // k takes the row index passed by the like listener. It is set on the
                            // POST thread just before message 77 is sent.
                            k = i;
                            mHandler.sendEmptyMessage(77);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //删除动态
    private void Del(final String ID) {
        // Deletes post ID through DelDynamic. The reply goes to strDatass, and case 99 reloads on
        // success.
        final long stamps = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("userID", SP.getUserId());
                    params.put("ID", ID);
                    params.put("Timestamp", "" + stamps);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + stamps + SP.getUserToken()));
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
     * Publishes a picture post. width and height must already hold the scaled photo's size from
     * onActivityResult. The bytes go through JsonUtil.subPostImageDt with the signed fields, and
     * the reply goes to strData and case 88.
     */
    private void AddDt(final byte[] img) {
        final long stamps = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("userID", SP.getUserId());
                    params.put("Width", "" + width);
                    params.put("Height", "" + height);
                    params.put("Timestamp", "" + stamps);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + stamps + SP.getUserToken()));
                    new Thread() {
                        @Override
                        public void run() {
                            strData = JsonUtil.subPostImageDt(MyApplication.IP_USER + "AddDynamic", params, img);
                            mHandler.sendEmptyMessage(88);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the report popup for post ID. Six reason check boxes, a report button and a backdrop
     * tap that closes it are wired, then the popup is shown at the bottom of the anchor's window.
     */
    public void showShareWindow(View view, final String ID) {

        final List<CheckBox> list_cb = new ArrayList<>();
        /**
         * 必须的参数
         */
        popupWindow = new BasePopupWindow(getActivity());
        // Both dimensions are MATCH_PARENT, so the popup covers the window, and the ll backdrop
        // handles taps around the content.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置布局的响应事件
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_order_layout4, null);
        //标记
        CheckBox checkbox6 = (CheckBox) contentView.findViewById(R.id.checkbox6);
        CheckBox checkbox1 = (CheckBox) contentView.findViewById(R.id.checkbox1);
        CheckBox checkbox2 = (CheckBox) contentView.findViewById(R.id.checkbox2);
        CheckBox checkbox3 = (CheckBox) contentView.findViewById(R.id.checkbox3);
        CheckBox checkbox4 = (CheckBox) contentView.findViewById(R.id.checkbox4);
        CheckBox checkbox5 = (CheckBox) contentView.findViewById(R.id.checkbox5);
        list_cb.add(checkbox1);
        list_cb.add(checkbox2);
        list_cb.add(checkbox3);
        list_cb.add(checkbox4);
        list_cb.add(checkbox5);
        // checkbox6 is added last, so its text always comes last in the joined reasons.
        list_cb.add(checkbox6);
        //举报
        final Button jb = (Button) contentView.findViewById(R.id.jb);
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.ll);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        jb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the texts of checked boxes in list order, each followed by a comma. With
                // reasons A and C checked this gives "A,C,".
                StringBuffer stringBuffer = new StringBuffer();
                for (CheckBox cb : list_cb) {
                    if (cb.isChecked()) {
                        stringBuffer.append(cb.getText().toString() + ",");
                    }
                }
                // With no box checked, a toast asks for at least one reason and nothing is sent.
                if ("".equals(stringBuffer.toString())) {
                    Toast.makeText(getActivity(), "请至少选择一个", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Drops the trailing comma, so "A,C," becomes "A,C".
                    String str = stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1);
                    loadOrderMessageJB(ID, str);
                    // The progress indicator appears after the request starts, and case 66
                    // dismisses it together with the popup.
                    HttpUtil.showProgress(getActivity(),"举报中...");
                }
            }
        });
        popupWindow.setContentView(contentView);
        // A ColorDrawable of 0 has zero alpha, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fetches the current topic from GetTopic. Here Nonstr is the MD5 of key + timestamp only,
     * with no user token. The reply goes to mHhandler as code 21, and an empty reply's code 10
     * matches no case there.
     */
    private void queryHot() {
        final long stamps = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder builder = new StringBuilder(MyApplication.IP_SUGGEST + "GetTopic").append(
                            "?Timestamp=").append(stamps)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + stamps));
                    URL url = new URL(builder.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String lineTxt = rd.readLine();
                    Message msg = new Message();
                    if (lineTxt.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        mHhandler.sendMessage(msg);
                    } else {
                        msg.obj = lineTxt;
                        msg.what = 21;
                        mHhandler.sendMessage(msg);
                    }
                    rd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Handler for the topic reply only. Case 21 fills the header image, stores the title and id,
     * and wires the two publish entry points.
     */
    private Handler mHhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 21: //搜索
                    String str2 = (String) msg.obj;
                    Map<String, Object> map22 = HttpUtil.getMapForJson(str2);
                    Map<String, Object> map23 = HttpUtil.getMapForJson(map22.get("Data").toString());
                    if (map23 == null) {
                        return;
                    }
                    // The image URL is imgActivity followed by the Img value from the reply.
                    Glide.with(getActivity()).load(MyApplication.imgActivity + map23.get("Img").toString()).into(xcRoundRectImageView);
                    TopicTitle = map23.get("TopicTitle").toString();
                    // Overwrites ID, the topicID sent by every later list query, with the id from
                    // this reply.
                    ID = map23.get("ID").toString();
                    // The header image and iv_s both open PublishingDynamicsActivity with the
                    // stored title and id, and each tap adds one to s.
                    xcRoundRectImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), PublishingDynamicsActivity.class);
                            intent.putExtra("TopicTitle", TopicTitle);
                            intent.putExtra("ID", ID);
                            startActivity(intent);
                            s++;
                        }
                    });
                    iv_s.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), PublishingDynamicsActivity.class);
                            intent.putExtra("TopicTitle", TopicTitle);
                            intent.putExtra("ID", ID);
                            startActivity(intent);
                            s++;
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Decodes the bofangt GIF resource into frameList through an android.resource URI, then posts
     * runnable to play the frames on iv.
     */
    private void gif() {
        //通过URI的方式读取drawable目录下的gif文件，得到它的inputstream流
        Uri uri = Uri.parse("android.resource://" +
                getActivity().getResources().getResourcePackageName(R.drawable.bofangt) + "/" +
                getActivity().getResources().getResourceTypeName(R.drawable.bofangt) + "/" +
                getActivity().getResources().getResourceEntryName(R.drawable.bofangt));
        try {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
            GifDecoder d = new GifDecoder();
            int readResult = d.read(inputStream);
            // A read result of 0 is treated as success. Any other result leaves frameList
            // unchanged and posts nothing.
            if (readResult == 0) {
                //解析成功，得到Frame对象数组
                frameList = d.getFrames();
                Bitmap currentImage = frameList[0].image;
                mHandler.post(runnable); //启动个handler来播放

            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    {
        // Shows frameList[index] on iv and reposts itself every n ms until index reaches 450. The
        // play branch resets index, and the stop branch removes the callback from mHandler.
        runnable = new Runnable() {
            //把每一张图片显示到图片视图上
            @Override
            public void run() {
                // 450 matches the budget in the num/n formula. Because num × seconds ≈ 450 and n =
                // 1000 / num, the full run lasts about the clip's length: 15 s gives n 33 and 450
                // × 33 ms ≈ 14.9 s.
                if (index < 450) {
                    iv.setImageBitmap(frameList[index].image);
                    index++;
                    mHandler.postDelayed(runnable, n);   // n为帧与帧之间的时间间隔
                }
            }

        };

    }

    /**
     * Counts down time seconds on comm_time with one tick per second. The timer is kept in the
     * timer field.
     */
    private void time(final TextView comm_time, final int time) {
        timer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left followed by a double-quote mark as the seconds sign.
                // For example, 14 800 ms left shows as 14".
                comm_time.setText(millisUntilFinished / 1000 + "\"");
            }

            @Override
            public void onFinish() {
                // time is in seconds here, so time / 1000 is integer division: 15 becomes "0".
                // Splitting on a literal dot then returns that whole string as split[0].
                String str = time / 1000 + "";
                str.indexOf(".");
                String[] split = str.split("\\.");
                comm_time.setText(split[0] + "\"");
            }
        }.start();
    }
    /**
     * 关注
     */
    private void loadOrderMessageGZ(final String followID) {
        // Follows followID through Follow. The reply goes to strData and case 20, which reloads
        // with position kept on success.
        final long stamps = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("userID", SP.getUserId());
                    params.put("followID", followID);
                    params.put("Timestamp", "" + stamps);
                    params.put("Nonstr", JsonUtil.MD5(MyApplication.key + stamps + SP.getUserToken()));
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
}
