/*
 * Shows a grid of recommended users and plays a row's voice clip when it is tapped. Loading runs
 * as a chain of worker threads and handlers. fetchData starts loadGame, whose reply reaches
 * handlery and fills listAllMup. It also starts loadRecommentAllAudioID, whose ID list reaches
 * handlers as what 22 and is kept in jsonArray; the first ten IDs go to loadRecommentAudio, and
 * its rows return as what 12 and are bound to a new RecommenAdapter2. onRefresh reruns the ID
 * chain, and onLoadMore appends rows for the next ten unrequested IDs. Every adapter shares one
 * MediaPlayer, the last clip path in audio and the spinning icon in iv.
 */
package com.sytalia.daiyu.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.RecommenAdapter2;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.viewpager.ADInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rows are not handled through onItemClick; each adapter built here gets its own avatar and audio
 * callbacks once it is created.
 */
public class StimulateFragment extends BasePageFragment implements AdapterView.OnItemClickListener {

    static String TotalPages = "0";
    /**
     * Static, so it is shared by every instance of this fragment and holds whichever grid init
     * found last.
     */
    private static SDGridView lv_daiyu_order;
    /**
     * Static paging values that outlive a single fragment; onDestroy and the SHUAXIN_OVER path set
     * them back to 1 and 10.
     */
    private static int pageIndex = 1;
    private static int pageSize = 10;
    /**
     * Message codes for the handler field: 3 and 4 are handled by the handler that onRefresh
     * installs, and 5 and 6 by the one that onLoadMore installs.
     */
    public static final int SHUAXIN_NEW_DATE = 3;
    public static final int SHUAXIN_OVER = 4;
    public static final int LOAD_NEW_DATE = 5;
    public static final int LOAD_OVER = 6;
    private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
    /**
     * Rows currently shown in the grid; replaced whole by handlers case 12 and appended to by
     * LOAD_OVER.
     */
    private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
    /**
     * Filled by handlery from the loadGame reply. The field is reassigned to a new list there, so
     * an adapter built before that reply arrives keeps the earlier, empty list.
     */
    private List<Map<String, Object>> listAllMup = new ArrayList<Map<String, Object>>();

    /**
     * Reassigned by each call to onRefresh or onLoadMore, so only the most recently installed
     * switch receives messages sent to it.
     */
    private Handler handler;
    private List<com.sytalia.daiyu.viewpager.ADInfo> infos = new ArrayList<com.sytalia.daiyu.viewpager.ADInfo>();
    private List<ImageView> views = new ArrayList<ImageView>();
    private LinearLayout ll_zwsj;

    private int page = 9;

    private int scrollOffset = 0;
    /**
     * These ten lists are handed to each RecommenAdapter2 as it is built; this class only passes
     * them along.
     */
    private List<String> listyxlm = new ArrayList<String>();
    private List<String> listwzry = new ArrayList<String>();
    private List<String> listjdqs = new ArrayList<String>();
    private List<String> listcjzc = new ArrayList<String>();
    private List<String> listqjcj = new ArrayList<String>();
    private List<String> listyxlmtime = new ArrayList<String>();
    private List<String> listwzrytime = new ArrayList<String>();
    private List<String> listjdqstime = new ArrayList<String>();
    private List<String> listcjzctime = new ArrayList<String>();
    private List<String> listqjcjtime = new ArrayList<String>();


    /**
     * RecommendID of every row in listAlls, rebuilt in the same order whenever handlers case 12
     * succeeds.
     */
    private List<String> listID = new ArrayList<String>();
    private String pendingId = null;
    /**
     * One player for all rows. It is released and recreated for each new clip, so at most one clip
     * streams at a time.
     */
    private MediaPlayer mediaPlayer;
    private Uri uri;
    private ImageView iv;
    private ImageView iv1;
    private Animation circle_anim;
    /**
     * Path of the clip last handed to the player. The initial "111" makes the first tap take the
     * new-clip branch, unless a row's path is exactly that string.
     */
    private String audio = "111";
    private TextView comm_time;
    private GifDecoder.GifFrame[] frameList;
    private int index;
    private int num;
    private int frameInterval;
    private String times;

    /**
     * IDs already requested. Its size is the index in jsonArray where the next load-more batch
     * starts.
     */
    private List<String> listIDS = new ArrayList<String>();
    /**
     * The batch for the current load-more request, at most ten IDs; it is cleared at the start of
     * each LOAD_NEW_DATE.
     */
    private List<String> listIDSS = new ArrayList<String>();
    /**
     * Full ID list from the last successful what-22 reply; onLoadMore pages through it.
     */
    private JSONArray jsonArray;
    /**
     * Created when the fragment is constructed and bound to that thread's looper. Worker threads
     * post replies here, and handleMessage runs on that looper, not on the worker.
     */
    private Handler handlers = new Handler() {

        // Replaced each time case 12 succeeds; earlier adapters stay referenced only through the
        // listeners they installed.
        private RecommenAdapter2 adapter1;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    HttpUtil.dismissProgress();
                    String json1 = (String) msg.obj;
                    //把数据存到本地
                    SP.saveHome(json1);
                    Map<String, Object> homeMap = HttpUtil.getMapForJson(json1);

                    if (homeMap == null) {
                        return;
                    }
                    // Only a Message field equal to the literal 成功 counts as success; any other
                    // value leaves listAll unchanged.
                    if (homeMap.get("Message").toString().equals("成功")) {
                        String GameList = homeMap.get("Data").toString();
                        listAll = HttpUtil.getListForJson(GameList);
                    }
                    break;
                // Row data from loadRecommentAudio, or forwarded by SHUAXIN_OVER. A success
                // replaces the whole grid; it does not append.
                case 12:
                    HttpUtil.dismissProgress();
                    String userJson = (String) msg.obj;
                    Log.i("lllllllllllll", userJson);
                    Map<String, Object> userMap = HttpUtil.getMapForJson(userJson);
                    if (userMap == null) {
                        return;
                    }

                    if (userMap.get("Message").toString().equals("成功")) {
                        if (listAlls != null) {
                            listAlls.clear();
                        }
                        // For any non-null listID this condition is true, so listID is always
                        // emptied before being rebuilt below.
                        if (listID.isEmpty() || listID != null) {
                            listID.clear();
                        }
                        // The cleared list object is dropped and replaced by a freshly parsed one.
                        listAlls = HttpUtil.getListForJson(userMap.get("Data").toString());
                        if (listAlls != null && listAlls.size() > 0) {
                            for (int i = 0; i < listAlls.size(); i++) {
                                listID.add(listAlls.get(i).get("RecommendID").toString());
                            }

                            // A new adapter is built over the current lists and set on the grid,
                            // so the scroll position starts from the top again.
                            adapter1 = new RecommenAdapter2(getActivity(), listAlls, listyxlmtime, listwzrytime, listjdqstime, listcjzctime, listqjcjtime, listyxlm, listwzry, listjdqs, listcjzc, listqjcj, listAllMup);
                            adapter1.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(adapter1);
                            adapter1.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {
                                @Override
                                public void onDeleteClick1(String i) {
                                    // The callback passes a user ID. The current user's own ID
                                    // opens PersonDataActivity; any other ID opens
                                    // DaiyuPjActivity2 with that ID as the pjUserID extra.
                                    if (i.equals(SP.getUserId())) {
                                        Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                        intent.putExtra("pjUserID", i);
                                        startActivity(intent);
                                    }
                                }
                            });
                            // Called with the clip path, the row view, the clip length as text and
                            // a types flag. It toggles playback: tapping the clip that is playing
                            // stops it, and tapping any other clip streams that one.
                            adapter1.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {
                                @Override
                                public void onDeleteClick6(String strPath, View v, String time, String types) {
                                    times = time;
                                    // Created lazily on the first tap so that isPlaying and
                                    // release below have an object to act on.
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    // Same clip as the last one handed to the player.
                                    if (strPath.equals(audio)) {
                                        if (mediaPlayer == null) {
                                            mediaPlayer = new MediaPlayer();
                                        }
                                        // Playing: stop, then prepare synchronously and seek to 0.
                                        // This leaves the player prepared at the start but silent,
                                        // and the row stops spinning.
                                        if (mediaPlayer.isPlaying()) {
                                            try {
                                                mediaPlayer.stop();
                                                mediaPlayer.prepare();
                                                mediaPlayer.seekTo(0);
                                                iv.clearAnimation();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // Same clip but not playing, for example after it
                                            // finished: the old player is discarded and the clip
                                            // is streamed again from scratch.
                                            mediaPlayer.release();
                                            mediaPlayer = new MediaPlayer();
                                            // A types value of "1" selects the IP_IMAGE_URLDT
                                            // base; any other value, including an empty one,
                                            // selects IP_IMAGE_URLs.
                                            if (types.equals("1")) {
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
                                            } else {
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
                                            }
                                            try {
                                                //设置播放资源
                                                iv = (ImageView) v.findViewById(R.id.chang);
                                                circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                                LinearInterpolator interpolator = new LinearInterpolator();
                                                circle_anim.setInterpolator(interpolator);
                                                if (circle_anim != null) {
                                                    iv.startAnimation(circle_anim);
                                                }
                                                mediaPlayer.setDataSource(getActivity(), uri);
                                                //准备播放
                                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer mp) {
                                                        mp.setOnPreparedListener(null);
                                                        mp.start();
                                                    }
                                                });
                                                // Returns at once. Playback begins in onPrepared,
                                                // and the icon already spins while the clip buffers.
                                                mediaPlayer.prepareAsync();
                                                // time must be a decimal integer string;
                                                // NumberFormatException is not among the caught
                                                // types, and prepareAsync has already been called by
                                                // then.
                                                int count = Integer.parseInt(time);
                                                // A length outside 1..225 leaves num and
                                                // frameInterval at 0. For example, a
                                                // length of 15 gives num 225 / 15 = 15 and
                                                // frameInterval 1000 / 15 = 66. A length of 5 gives
                                                // num 45 and frameInterval 22.
                                                num = count > 0 ? 225 / count : 0;
                                                index = 0;
                                                frameInterval = num > 0 ? 1000 / num : 0;
                                                // The id is recorded once the clip is handed to the
                                                // player. If setting the source throws, audio
                                                // keeps the previous id.
                                                audio = strPath;
                                                MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            } catch (SecurityException e) {
                                                e.printStackTrace();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // A different clip: whatever is playing is stopped first,
                                        // and its row's icon stops spinning before iv is moved to
                                        // the new row.
                                        if (mediaPlayer.isPlaying()) {
                                            try {
                                                mediaPlayer.stop();
                                                mediaPlayer.prepare();
                                                mediaPlayer.seekTo(0);
                                                iv.clearAnimation();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Released and replaced even when nothing was playing, so
                                        // no state carries over from the previous clip.
                                        mediaPlayer.release();
                                        mediaPlayer = new MediaPlayer();
                                        if (types.equals("1")) {
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
                                        } else {
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
                                        }
                                        try {
                                            //设置播放资源
                                            iv = (ImageView) v.findViewById(R.id.chang);
                                            circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                            LinearInterpolator interpolator = new LinearInterpolator();
                                            circle_anim.setInterpolator(interpolator);
                                            if (circle_anim != null) {
                                                iv.startAnimation(circle_anim);
                                            }
                                            mediaPlayer.setDataSource(getActivity(), uri);
                                            //准备播放
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    mp.setOnPreparedListener(null);
                                                    mp.start();
                                                }
                                            });
                                            mediaPlayer.prepareAsync();
                                            int count = Integer.parseInt(time);
                                            // Same derivation as the first playback branch. A
                                            // length of 15 gives num 15 and frameInterval 66. Any
                                            // length above 225 makes num 0, and frameInterval is
                                            // then left at 0 rather than divided.
                                            num = count > 0 ? 225 / count : 0;
                                            index = 0;
                                            frameInterval = num > 0 ? 1000 / num : 0;
                                            audio = strPath;
                                            MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Attached to whichever player is current after the branches
                                    // above. When playback ends, the icon in the most recently
                                    // tapped row stops spinning.
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            iv.clearAnimation();
                                        }
                                    });
                                }
                            });
                        } else {
                            // Success with an empty or unparsable Data list: ll_zwsj is shown and
                            // the existing adapter stays in place.
                            ll_zwsj.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-success reply shows the server's Message text as a toast and makes
                        // ll_zwsj visible.
                        ToastMessage.show(getActivity(),
                                userMap.get("Message").toString());
                        ll_zwsj.setVisibility(View.VISIBLE);
                    }
                    break;
                // The ID list from loadRecommentAllAudioID. Its first ten entries become the first
                // page.
                case 22:
                    HttpUtil.dismissProgress();
                    String idJson = (String) msg.obj;
                    Map<String, Object> idMap = HttpUtil.getMapForJson(idJson);
                    if (idMap == null) {
                        return;
                    }
                    // Cleared before the success check, so a non-success reply leaves listIDS
                    // empty and no rows are requested.
                    listIDS.clear();
                    if (idMap.get("Message").toString().equals("成功")) {
                        try {
                            // Kept as a field so that onLoadMore can page through the same IDs
                            // later. If parsing throws, the previous array stays in place.
                            jsonArray = new JSONArray(idMap.get("Data").toString());
                            // With fewer than ten IDs, JSONArray.get throws JSONException at the
                            // first missing index. It is caught, and the IDs read so far are still
                            // sent. For example, an array of 4 sends 4 IDs.
                            for (int i = 0; i < 10; i++) {
                                listIDS.add(jsonArray.get(i).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Turns the list into a comma-separated value. For IDs 7, 12 and 30,
                        // toString gives "[7, 12, 30]", the substring drops the brackets and the
                        // spaces are removed, giving "7,12,30". An empty list gives "".
                        loadRecommentAudio(listIDS.toString().substring(1, listIDS.toString().length() - 1).replaceAll(" ", ""));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Uri url;
    /**
     * Separate handler for the loadGame reply, so its what 12 does not collide with the row reply
     * that handlers handles as 12.
     */
    private Handler handlery = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    HttpUtil.dismissProgress();
                    String json = (String) msg.obj;
                    SP.saveItemID(json);
                    Map<String, Object> gameMap = HttpUtil.getMapForJson(json);
                    if (gameMap == null) {
                        return;
                    }

                    if (gameMap.get("Message").toString().equals("成功")) {
                        // Takes effect only for adapters built after this point, because they
                        // receive the new list object.
                        listAllMup = HttpUtil.getListForJson(gameMap.get("Data").toString());

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stimulate_view, container,
                false);
        init(view);
        return view;
    }

    private void init(View view) {
        lv_daiyu_order = (SDGridView) view.findViewById(R.id.gridview);
        // A transparent selector stops the grid from drawing its default highlight on pressed
        // cells.
        lv_daiyu_order.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);
    }

    /**
     * Intentionally empty; row taps are routed through RecommenAdapter2's callbacks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadRecommentAllAudioID() {
        // Read once so that Timestamp and the value signed into Nonstr agree.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {

                try {

                    // gameID is fixed to "4". Nonstr is JsonUtil.MD5 applied to the key, the
                    // timestamp and the user token joined in that order.
                    StringBuilder url = new StringBuilder(MyApplication.IP_USER
                            + "GetRecommendUserID").append("?userID=")
                            .append(SP.getUserId())
                            .append("&gameID=")
                            .append("4")
                            .append("&Timestamp=")
                            .append(lTimeCuo)
                            .append("&Nonstr=")
                            .append(JsonUtil.MD5(MyApplication.key + lTimeCuo
                                    + SP.getUserToken()));
                    URL reqURL = new URL(url.toString());
                    HttpURLConnection con = (HttpURLConnection) reqURL
                            .openConnection();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "utf-8"));

                    // Only the first line of the body is read, so the reply must be a single-line
                    // JSON document.
                    String line = in.readLine();
                    Message message = new Message();
                    // A non-empty line is posted as what 22. An empty one is posted as what 10,
                    // for which handlers has no case. A null line makes the equals call throw,
                    // which lands in the catch below.
                    if (!line.equals("") && line != null) {
                        message.obj = line;
                        message.what = 22;
                        handlers.sendMessage(message);
                    } else {
                        message.obj = "shibailo";
                        message.what = 10;
                        handlers.sendMessage(message);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * ID is the comma-joined RecommendID list built in case 22. The reply goes to handlers as what
     * 12, which replaces the grid.
     */
    private void loadRecommentAudio(final String ID) {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {

                try {

                    StringBuilder url = new StringBuilder(MyApplication.IP_USER
                            + "GetRecommendUser").append("?userID=")
                            .append(SP.getUserId())
                            .append("&gameID=")
                            .append("4")
                            .append("&RecommendID=")
                            .append(ID)
                            .append("&Timestamp=")
                            .append(lTimeCuo)
                            .append("&Nonstr=")
                            .append(JsonUtil.MD5(MyApplication.key + lTimeCuo
                                    + SP.getUserToken()));
                    URL reqURL = new URL(url.toString());
                    HttpURLConnection con = (HttpURLConnection) reqURL
                            .openConnection();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "utf-8"));

                    String line = in.readLine();
                    Message message = new Message();
                    // Empty replies go out as what 10, which falls to default in handlers.
                    if (!line.equals("") && line != null) {
                        message.obj = line;
                        message.what = 12;
                        handlers.sendMessage(message);
                    } else {
                        message.obj = "shibailo";
                        message.what = 10;
                        handlers.sendMessage(message);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
        // Pull-to-refresh replaces the load-more handler. A load-more reply that arrives
        // afterwards reaches this switch, which has no LOAD_OVER case.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHUAXIN_NEW_DATE:
                        // Refetches the ID list. The chain through case 22 and case 12 then
                        // rebuilds listAlls from scratch and resets listIDS to the first ten IDs.
                        loadRecommentAllAudioID();
                        break;
                    // Restores the paging defaults: page goes back to 9, so the next load more
                    // scrolls to the tenth row again. The reply is forwarded to handlers as a row
                    // reply.
                    case SHUAXIN_OVER:
                        pageIndex = 1;
                        pageSize = 10;
                        page = 9;
                        String json = (String) msg.obj;
                        Message messagess = new Message();
                        if (!json.equals("") && json != null) {
                            messagess.obj = json;
                            messagess.what = 12;
                            handlers.sendMessage(messagess);
                        } else {
                            messagess.obj = "shibailo";
                            messagess.what = 10;
                            handlers.sendMessage(messagess);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Queued rather than run inline, so the fetch starts on the next turn of this thread's
        // looper.
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }


    /**
     * 加载更多
     */
    public void onLoadMore() {

        // Installs the load-more switch. LOAD_NEW_DATE sends a request for the next batch, and its
        // reply comes back here as LOAD_OVER.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:
                        listIDSS.clear();
                        // No ID list has arrived yet, so there is nothing to page through.
                        if (jsonArray == null) {
                            break;
                        }
                        // Starts right after the IDs already requested and takes at most ten. With
                        // 25 IDs and listIDS at 10, it adds indexes 10 to 19; the next call adds
                        // 20 to 24. After that the loop adds nothing and an empty RecommendID is
                        // sent.
                        for(int i = listIDS.size(); i < jsonArray.length(); i++){
                            if(listIDSS.size() < 10){
                                try {
                                    listIDSS.add(jsonArray.get(i).toString());
                                    listIDS.add(jsonArray.get(i).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        final long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            public void run() {

                                try {

                                    // listIDSS is read when the thread builds the URL, after this
                                    // handler has returned. It must not be cleared again before
                                    // then.
                                    StringBuilder url = new StringBuilder(MyApplication.IP_USER
                                            + "GetRecommendUser").append("?userID=")
                                            .append(SP.getUserId())
                                            .append("&gameID=")
                                            .append("4")
                                            .append("&RecommendID=")
                                            .append(listIDSS.toString().substring(1, listIDSS.toString().length() - 1).replaceAll(" ", ""))
                                            .append("&Timestamp=")
                                            .append(lTimeCuo)
                                            .append("&Nonstr=")
                                            .append(JsonUtil.MD5(MyApplication.key + lTimeCuo
                                                    + SP.getUserToken()));
                                    URL reqURL = new URL(url.toString());
                                    HttpURLConnection con = (HttpURLConnection) reqURL
                                            .openConnection();
                                    BufferedReader in = new BufferedReader(
                                            new InputStreamReader(con.getInputStream(), "utf-8"));

                                    String line = in.readLine();
                                    Message message = new Message();
                                    // No empty-line check on this path; any line, including null,
                                    // is posted as LOAD_OVER.
                                    message.obj = line;
                                    message.what = LOAD_OVER;
                                    // Reads the handler field at send time, so the reply reaches
                                    // whichever switch is installed at that moment.
                                    handler.sendMessage(message);
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case LOAD_OVER:
                        // A parse failure returns early and leaves the grid as it is.
                        String json = (String) msg.obj;

                        Map<String, Object> userMap = HttpUtil.getMapForJson(json);
                        if (userMap == null) {
                            return;
                        }

                        if (userMap.get("Message").toString().equals("成功")) {
                            List<Map<String, Object>> lists = HttpUtil.getListForJson(userMap.get("Data").toString());

                            if (listAlls == null) {
                                listAlls = new ArrayList<Map<String, Object>>();
                            }
                            // Appends the new rows rather than replacing, so the grid grows by one
                            // batch per load more.
                            listAlls.addAll(lists);
                            // A fresh adapter over the whole list replaces the old one, so
                            // listeners are installed again below.
                            RecommenAdapter2 adapter1 = new RecommenAdapter2(getActivity(), listAlls, listyxlmtime, listwzrytime, listjdqstime, listcjzctime, listqjcjtime, listyxlm, listwzry, listjdqs, listcjzc, listqjcj, listAllMup);
                            adapter1.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(adapter1);
                            // Scrolls to the previous batch's last row. It starts at 9: the first
                            // load more selects position 9 and the second selects position 19.
                            lv_daiyu_order.setSelection(page);
                            page = page + 10;
                            adapter1.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {
                                @Override
                                public void onDeleteClick1(String i) {
                                    if (i.equals(SP.getUserId())) {
                                        Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                        intent.putExtra("pjUserID", i);
                                        startActivity(intent);
                                    }
                                }
                            });
                            // The same playback toggle as the listener that handlers case 12
                            // installs. Both share mediaPlayer, audio and iv, so a clip started
                            // from either adapter is stopped by the other.
                            adapter1.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {
                                @Override
                                public void onDeleteClick6(String strPath, View v, String time, String types) {
                                    times = time;
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    if (strPath.equals(audio)) {
                                        if (mediaPlayer == null) {
                                            mediaPlayer = new MediaPlayer();
                                        }
                                        if (mediaPlayer.isPlaying()) {
                                            try {
                                                mediaPlayer.stop();
                                                mediaPlayer.prepare();
                                                mediaPlayer.seekTo(0);
                                                iv.clearAnimation();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            mediaPlayer.release();
                                            mediaPlayer = new MediaPlayer();
                                            if (types.equals("1")) {
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
                                            } else {
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
                                            }
                                            try {
                                                //设置播放资源
                                                iv = (ImageView) v.findViewById(R.id.chang);
                                                circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                                LinearInterpolator interpolator = new LinearInterpolator();
                                                circle_anim.setInterpolator(interpolator);
                                                if (circle_anim != null) {
                                                    iv.startAnimation(circle_anim);
                                                }
                                                mediaPlayer.setDataSource(getActivity(), uri);
                                                //准备播放
                                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer mp) {
                                                        mp.setOnPreparedListener(null);
                                                        mp.start();
                                                    }
                                                });
                                                mediaPlayer.prepareAsync();
                                                // The same integer-string requirement on time as in
                                                // the other listener.
                                                int count = Integer.parseInt(time);
                                                // A length of 30, for example, gives num 225 / 30 =
                                                // 7 and frameInterval 1000 / 7 = 142.
                                                num = count > 0 ? 225 / count : 0;
                                                index = 0;
                                                frameInterval = num > 0 ? 1000 / num : 0;
                                                audio = strPath;
                                                MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            } catch (SecurityException e) {
                                                e.printStackTrace();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (mediaPlayer.isPlaying()) {
                                            try {
                                                mediaPlayer.stop();
                                                mediaPlayer.prepare();
                                                mediaPlayer.seekTo(0);
                                                iv.clearAnimation();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        mediaPlayer.release();
                                        mediaPlayer = new MediaPlayer();
                                        if (types.equals("1")) {
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
                                        } else {
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
                                        }
                                        try {
                                            //设置播放资源
                                            iv = (ImageView) v.findViewById(R.id.chang);
                                            circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                            LinearInterpolator interpolator = new LinearInterpolator();
                                            circle_anim.setInterpolator(interpolator);
                                            if (circle_anim != null) {
                                                iv.startAnimation(circle_anim);
                                            }
                                            mediaPlayer.setDataSource(getActivity(), uri);
                                            //准备播放
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    mp.setOnPreparedListener(null);
                                                    mp.start();
                                                }
                                            });
                                            mediaPlayer.prepareAsync();
                                            int count = Integer.parseInt(time);
                                            // Same derivation again. A length outside 1..225
                                            // leaves num and frameInterval at 0.
                                            num = count > 0 ? 225 / count : 0;
                                            index = 0;
                                            frameInterval = num > 0 ? 1000 / num : 0;
                                            audio = strPath;
                                            MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            iv.clearAnimation();
                                        }
                                    });
                                }
                            });
                        }

                        break;

                    default:
                        break;
                }

            }

        };

        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }

    /**
     * Static paging values outlive the instance, so they are reset here, and the shared player is
     * released so that a new instance starts without one.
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

    //获取游戏ID
    private void loadGame() {
        // Signs with only the key and the timestamp; this request carries no userID or user token.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {

                try {

                    StringBuilder url = new StringBuilder(MyApplication.IP_GAME + "GetGame")
                            .append("?Timestamp=")
                            .append(lTimeCuo)
                            .append("&Nonstr=")
                            .append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
                    URL reqURL = new URL(url.toString());
                    HttpURLConnection con = (HttpURLConnection) reqURL
                            .openConnection();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream(), "utf-8"));

                    String line = in.readLine();
                    Message message = new Message();
                    if (!line.equals("") && line != null) {
                        message.obj = line;
                        message.what = 12;
                        // Posted to handlery, not handlers, so the game reply fills listAllMup and
                        // leaves the grid alone.
                        handlery.sendMessage(message);
                    } else {
                        message.obj = "shibailo";
                        message.what = 10;
                        handlery.sendMessage(message);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only when a player exists. In each listener iv is set before the player can be started,
        // so a clip that was started always has a view to clear.
        if (mediaPlayer != null) {
            try {
                // Removing the prepared listener first means an async prepare still in flight
                // cannot start playback after the pause.
                mediaPlayer.setOnPreparedListener(null);
                // Brings the player back to a prepared state at position 0; a state that rejects
                // stop throws IllegalStateException, which is caught.
                mediaPlayer.stop();
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The icon stops spinning even if stopping the player failed.
            iv.clearAnimation();
        }
    }

    CountDownTimer timer;

    @Override
    public void fetchData() {
        // Both requests run on separate threads and may return in either order. The row adapter
        // uses whatever listAllMup holds when case 12 runs.
        loadGame();
        loadRecommentAllAudioID();
    }
}
