/*
 * Shows a paged grid of user entries whose voice clips play when a row's audio control is tapped.
 * fetchData and onRefresh call loadGame, which fetches a game list on a worker thread and passes
 * the reply to handlery. On success, handlery stores that list in listAllMup and calls
 * GetNewbornZoneAll for page 1, whose reply handlers turns into a new NewbornZoneAdapter over
 * listAll. onLoadMore requests later pages through the shared handler field and appends them to
 * listAll, using the static pageIndex and TotalPages that a first page resets. Both adapter builds
 * attach a profile listener and an audio listener; the audio listener drives the single
 * mediaPlayer field and records the last started path in audio, and onPause and onDestroy stop or
 * release that player.
 */
package com.sytalia.daiyu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.adapter.NewbornZoneAdapter;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.holder.HolderCreator;
import com.sytalia.daiyu.holder.ViewHolder;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.ui.CircleViewPager;
import com.sytalia.daiyu.my.activity.SDGridView;
import com.sytalia.daiyu.util.DataBean;
import com.sytalia.daiyu.util.GifDecoder;
import com.sytalia.daiyu.util.MyViewHolder;
import com.sytalia.daiyu.util.XCRoundRectImageView;
import com.sytalia.daiyu.viewpager.ADInfo;
import com.sytalia.daiyu.viewpager.CycleViewPager;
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

/**
 * Implements AdapterView.OnItemClickListener, but onItemClick has no body; the taps this fragment
 * acts on arrive through the two NewbornZoneAdapter listeners set in handlers and in onLoadMore.
 */
public class NewbornZoneFragment extends BasePageFragment implements AdapterView.OnItemClickListener {
    /**
     * Total page count from the last successful first-page reply, kept as text. It is static, so
     * every instance shares it. onLoadMore parses it, and until a first page succeeds the value
     * "0" makes any load-more stop at once.
     */
    static String TotalPages = "0";
    CountDownTimer timer;
    /**
     * Replaced by each call to onRefresh or onLoadMore. The handler built by onRefresh has only a
     * SHUAXIN_NEW_DATE case, so a LOAD_OVER reply that reaches it is dropped.
     */
    private Handler handler;
    private CycleViewPager cycleViewPager;
    private SDGridView gv;
    private TextView comm_time;
    private Context context;
    private ImageView iv;
    private ImageView imageView12;
    private ImageView img_bf;
    private LinearLayout ll_zwsj;//暂无数据
    private String strData;
    private String secondStr;
    private int num;
    /**
     * Rows of the grid. Each first page replaces it and each load-more page appends to it; every
     * adapter is built over this list.
     */
    private List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> listAlls = new ArrayList<Map<String, Object>>();
    /**
     * Game list parsed from the GetGame reply and passed to every NewbornZoneAdapter. handlery
     * replaces it before page 1 is requested, so a first page is built with the list from the
     * reply that triggered it.
     */
    private List<Map<String, Object>> listAllMup = new ArrayList<Map<String, Object>>();
    private List<String> listIDS = new ArrayList<>();
    private List<String> listIDSS = new ArrayList<>();
    private CircleViewPager mViewPager2;

    private List<ADInfo> infos = new ArrayList<>();
    private List<XCRoundRectImageView> views = new ArrayList<>();

    private View headerView;
    /**
     * Page number for the next load-more request. It is static, so it outlives this instance; it
     * goes back to 1 when a first page is shown and in onDestroy.
     */
    private static int pageIndex = 1;
    /**
     * Page size for load-more requests; the first-page request in GetNewbornZoneAll sends its own
     * 10.
     */
    private static int pageSize = 10;
    /**
     * Message codes for the handler field: SHUAXIN_NEW_DATE makes onRefresh call loadGame,
     * LOAD_NEW_DATE starts a load-more request, and LOAD_OVER carries that request's reply.
     */
    public static final int SHUAXIN_NEW_DATE = 3;
    public static final int SHUAXIN_OVER = 4;
    public static final int LOAD_NEW_DATE = 5;
    public static final int LOAD_OVER = 6;
    /**
     * Grid index selected after a load-more. It starts at 9, the last index of a ten-row first
     * page, and grows by 10 for each appended page.
     */
    private int page = 9;
    private int offset = 0;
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

    private List<String> listID = new ArrayList<String>();

    /**
     * The one player for every clip. The audio listeners release and replace it each time they
     * start a clip, so a new clip ends the previous one.
     */
    private MediaPlayer mediaPlayer;
    private String audioSource = null;

    private List<DataBean> mList = new ArrayList<DataBean>();
    private List<Integer> mListInt = new ArrayList<>();

    private GifDecoder.GifFrame[] frameList;
    private Animation circle_anim;
    private int frameDelay;
    private int index;
    private JSONArray jsonArray;
    /**
     * Path of the last clip handed to the player. A tapped path is compared with it to choose
     * between the same-row and the other-row branch. It starts as "111", so until a clip starts,
     * only a path with exactly that text takes the same-row branch.
     */
    private String audio = "111";
    private Map<String, Object> secondList;
    private Uri uri;
    private Uri url;
    /**
     * Length text of the most recently tapped clip, stored before the branch is chosen.
     */
    private String times;
    private int u = 0;

    /**
     * Inflates the fragment layout and, separately, a header layout from which the carousel
     * mViewPager2 is taken. onDestroy calls stopLoop on that carousel, so the lookup must run
     * before the fragment can be destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recommen_view, container, false);
        headerView = View.inflate(getActivity(), R.layout.list_mine_header, null);
        mViewPager2 = (CircleViewPager) headerView.findViewById(R.id.viewpager2);

        /**
         * 把顶部广告栏作为Fragment嵌入
         */
        cycleViewPager = (CycleViewPager) getChildFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        context = getActivity();
        // init must run here because the response handlers write to gv and ll_zwsj.
        init(view);

        return view;
    }

    /**
     * Binds the grid and the empty-state layout. The ColorDrawable(0) selector is transparent, so
     * the grid draws no highlight on a pressed cell.
     */
    private void init(final View view) {
        gv = (SDGridView) view.findViewById(R.id.gridview);
        gv.setSelector(new ColorDrawable(0));
        ll_zwsj = (LinearLayout) view.findViewById(R.id.ll_zwsj);

    }

    /**
     * Starts analytics page and session timing. onPause ends both under the same page name, so the
     * two strings must stay equal.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RecommenFragment"); //统计页面
        MobclickAgent.onResume(getActivity());  //统计时长
    }

    /*新生专区页面信息*/
    private void GetNewbornZoneAll() {
        // Requests page 1 with 10 rows. The timestamp is taken once, so the same value is sent as
        // Timestamp and hashed into Nonstr together with the key and the user token.
        final long lTimeCuo = System.currentTimeMillis();
        // The request runs on a new thread because Android does not allow network access on the
        // main thread. The reply is passed back through handlers, which runs on the looper of the
        // thread that created the fragment.
        new Thread() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    StringBuilder url = new StringBuilder(MyApplication.IP_USER + "GetNewbornZone")
                            .append("?userID=").append(SP.getUserId())
                            .append("&gameID=").append("0")
                            .append("&pageIndex=").append(1)
                            .append("&pageSize=").append(10)
                            .append("&Timestamp=").append(lTimeCuo)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                    URL url2 = new URL(url.toString());
                    HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
                    reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "utf-8"));
                    // Only the first line of the body is read, so the whole JSON reply must arrive
                    // on one line.
                    String itemIds = reader.readLine();
                    Message msg = new Message();
                    // An empty or missing body is sent as code 10. handlers acts only on code 12,
                    // so no failure is shown for it.
                    if (itemIds == null || itemIds.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        handlers.sendMessage(msg);
                    } else {
                        msg.obj = itemIds;
                        msg.what = 12;
                        handlers.sendMessage(msg);
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    /**
     * Handles the first-page reply on the main looper. Code 12 carries the body, and any other
     * code, including 10, is ignored.
     */
    private Handler handlers = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 12) {
                HttpUtil.dismissProgress();
                String cz2 = (String) msg.obj;
                Map<String, Object> jsonToMap = HttpUtil.getMapForJson(cz2);
                // Data is read as text and parsed again as its own object. A reply without Data,
                // or a body that parses to null, throws NullPointerException here, before the
                // dataMap check below.
                String dataJson = jsonToMap.get("Data").toString();
                Map<String, Object> dataMap = HttpUtil.getMapForJson(dataJson);
                if (dataMap == null) {
                    return;
                }
                // Only the exact Message text "成功" counts as success. Any other text is shown as a
                // toast, and the empty-state layout is made visible.
                if (jsonToMap.get("Message").toString().equals("成功")) {
                    // Stored for onLoadMore, which compares each incremented pageIndex with it.
                    TotalPages = dataMap.get("TotalPages").toString();
                    // The first page is shown again, so the next load-more asks for page 2.
                    pageIndex = 1;
                    // page is reset together with pageIndex, so the first load-more after this
                    // reply selects index 9 again.
                    page = 9;
                    if (!(listAll == null) && !listAll.isEmpty()) {
                        // 集合不为空
                        listAll.clear();
                    }
                    listAll = HttpUtil.getListForJson(dataMap.get("ObjectList").toString());
                    // A null or empty ObjectList shows the empty-state layout and leaves the
                    // adapter that the grid already has in place.
                    if (listAll == null || listAll.size() <= 0) {
                        ll_zwsj.setVisibility(View.VISIBLE);
                    } else {

                        // A new adapter is built for every first page, so both listeners below
                        // must be attached again each time; onLoadMore attaches the same two
                        // listeners to the adapter it builds.
                        NewbornZoneAdapter adapter = new NewbornZoneAdapter(getActivity(), listAll, listAllMup);
                        adapter.notifyDataSetChanged();
                        gv.setAdapter(adapter);
                        // Profile tap: the signed-in user's own id opens PersonDataActivity. Any
                        // other id opens DaiyuPjActivity2 with pjUserID as an extra and records an
                        // analytics event.
                        adapter.setOnItemDeleteClickListener1(new NewbornZoneAdapter.onItemDeleteListenerPer() {
                            @Override
                            public void onDeleteClick1(String pjUserID) {//达人Id
                                if (pjUserID.equals(SP.getUserId())) {
                                    Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                    intent.putExtra("pjUserID", pjUserID);
                                    startActivity(intent);
                                    MobclickAgent.onEvent(getActivity(), "homePagePond_DetailTap");//新生专区点击达人(新生专区)
                                }
                            }
                        });
                        // Audio tap. If strPath matches audio and the clip is playing, it is
                        // stopped; if it matches but nothing is playing, the clip restarts on a
                        // new player. Any other path stops a playing clip and starts the new one.
                        // strType "1" selects IP_IMAGE_URLDT as the base URL, and any other value
                        // selects IP_IMAGE_URLs.
                        adapter.setOnItemDeleteClickListener9(new NewbornZoneAdapter.onItemDeleteListenerAudio() {
                            @Override
                            public void onDeleteClick6(String strPath,View view,String strTime,String strType) {//语音URL
                                times = strTime;
                                // Makes sure a player exists on the first tap, so that isPlaying
                                // and release below have an object to act on.
                                if (mediaPlayer == null) {
                                    mediaPlayer = new MediaPlayer();
                                }
                                if (strPath.equals(audio)) {
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    // stop is followed by the blocking prepare and seekTo(0),
                                    // which leaves the player prepared at the start instead of
                                    // stopped. imageView12 and img_bf still point at the row that
                                    // started this clip, so that row's icons are reset.
                                    if (mediaPlayer.isPlaying()) {
                                        try {
                                            mediaPlayer.stop();
                                            mediaPlayer.prepare();
                                            mediaPlayer.seekTo(0);
                                            imageView12.setBackgroundResource(R.drawable.yinglangjt);
                                            img_bf.setBackgroundResource(R.drawable.bofangstart);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else
                                    {
                                        // A fresh player is made each time a clip starts, because
                                        // setDataSource may be called only once per MediaPlayer.
                                        // The previous instance is released and replaced here.
                                        mediaPlayer.release();
                                        mediaPlayer = new MediaPlayer();
                                        if (strType.equals("1")){
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
                                        }else {
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
                                        }
                                        try {
                                            // The views are looked up inside the tapped row's
                                            // view. From here on imageView12 and img_bf belong to
                                            // this row, so later stop and completion calls update
                                            // this row's icons.
                                            iv = (ImageView) view.findViewById(R.id.chang);
                                            img_bf = (ImageView) view.findViewById(R.id.img_bf);
                                            imageView12 = (ImageView) view.findViewById(R.id.imageView12);
                                            // Clears the static background that the stop and
                                            // completion paths set; the animated drawable is
                                            // loaded into this same view further down.
                                            imageView12.setBackgroundDrawable(null);
                                            circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                            LinearInterpolator interpolator = new LinearInterpolator();
                                            circle_anim.setInterpolator(interpolator);
                                            Animation anim = circle_anim;
                                            mediaPlayer.setDataSource(getActivity(), uri);
                                            // The remote stream is prepared off the main thread,
                                            // and playback starts once it is ready.
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    // Because the listener removes itself on its first
                                                    // call, later prepare calls on this player, such as
                                                    // those in the stop sequences, find no listener to
                                                    // start playback again.
                                                    mp.setOnPreparedListener(null);
                                                    mp.start();
                                                }
                                            });
                                            mediaPlayer.prepareAsync();
                                            // strTime must be whole-number text. Otherwise
                                            // parseInt throws NumberFormatException, which the
                                            // IllegalArgumentException catch takes. prepareAsync
                                            // has already run by then, so the clip can still
                                            // start, but the GIF, the stop icon and audio are not
                                            // updated.
                                            int seconds = Integer.parseInt(strTime);
                                            //切分数
                                            num = seconds > 0 ? 225 / seconds : 0;
                                            index = 0;
                                            // The delay is derived from the duration. For strTime
                                            // "15": num = 225 / 15 = 15 and frameDelay = 1000 / 15
                                            // = 66. For "45": num = 5 and frameDelay = 200. A
                                            // strTime outside 1..225 leaves num and frameDelay
                                            // at 0.
                                            frameDelay = (num > 0 ? 1000 / num : 0);
                                            // Loads the animated drawable into the tapped row's
                                            // imageView12 and caches the source data on disk.
                                            Glide.with(getActivity()).load(R.drawable.yinglangdh).asGif().fitCenter()
                                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView12);
                                            // audio is updated once the clip is handed to the
                                            // player. If any step above throws, the next tap on the
                                            // same path is treated as a new clip.
                                            audio = strPath;
                                            MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");//新生专区播放音频
                                            // img_bf shows the stop icon while the clip plays. The
                                            // stop paths and the completion listener set it back
                                            // to bofangstart.
                                            img_bf.setBackgroundResource(R.drawable.stopjt);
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
                                    // Other-row branch: a clip that is still playing is stopped
                                    // first, and the previous row's icons are reset before its
                                    // player is released.
                                    if (mediaPlayer.isPlaying()) {
                                        try {
                                            mediaPlayer.stop();
                                            mediaPlayer.prepare();
                                            mediaPlayer.seekTo(0);
                                            imageView12.setBackgroundResource(R.drawable.yinglangjt);
                                            img_bf.setBackgroundResource(R.drawable.bofangstart);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Unlike the same-row branch, this release also follows the
                                    // stop sequence, so a playing clip is stopped, its row reset,
                                    // and then its player freed before the new clip is set up.
                                    mediaPlayer.release();
                                    mediaPlayer = new MediaPlayer();
                                    if (strType.equals("1")){
                                        uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
                                    }else{
                                        uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
                                    }
                                    try {
                                        iv = (ImageView) view.findViewById(R.id.chang);
                                        imageView12 = (ImageView) view.findViewById(R.id.imageView12);
                                        imageView12.setBackgroundDrawable(null);
                                        img_bf = (ImageView) view.findViewById(R.id.img_bf);
                                        circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                        LinearInterpolator interpolator = new LinearInterpolator();
                                        circle_anim.setInterpolator(interpolator);
                                        Animation anim = circle_anim;
                                        mediaPlayer.setDataSource(getActivity(), uri);
                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                mp.setOnPreparedListener(null);
                                                mp.start();
                                            }
                                        });
                                        mediaPlayer.prepareAsync();
                                        int seconds = Integer.parseInt(strTime);
                                        //切分数
                                        num = seconds > 0 ? 225 / seconds : 0;
                                        index = 0;
                                        // For strTime "7": num = 225 / 7 = 32 and frameDelay =
                                        // 1000 / 32 = 31, both truncated by integer division.
                                        frameDelay = (num > 0 ? 1000 / num : 0);
                                        Glide.with(getActivity()).load(R.drawable.yinglangdh).asGif().fitCenter()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView12);
                                        audio = strPath;
                                        MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");//新生专区播放音频
                                        img_bf.setBackgroundResource(R.drawable.stopjt);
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
                                // Set after either branch on whichever player is current,
                                // including one left prepared by a same-row stop. When the clip
                                // ends, it restores the play icons of the row that started the
                                // clip.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp) {
                                        imageView12.setBackgroundResource(R.drawable.yinglangjt);
                                        img_bf.setBackgroundResource(R.drawable.bofangstart);
                                    }
                                });

                            }
                        });
                    }
                } else {
                    ToastMessage.show(getActivity(), jsonToMap.get("Message").toString());
                    ll_zwsj.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    /**
     * Handles the GetGame reply. The raw body is stored with SP.saveItemID before it is parsed,
     * whether or not it turns out to be a success.
     */
    private Handler handlery = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 12) {
                HttpUtil.dismissProgress();
                String cz2 = (String) msg.obj;
                SP.saveItemID(cz2);
                Map<String, Object> jsonToMap = HttpUtil.getMapForJson(cz2);
                // If parsing yields null, the chain stops here and the zone page is not requested.
                if (jsonToMap == null){ return; }
                if (jsonToMap.get("Message").toString().equals("成功")) {
                    String a = jsonToMap.get("Data").toString();
                    // The game list replaces listAllMup before page 1 is requested, so the
                    // requests always run in the order GetGame, then GetNewbornZone.
                    listAllMup = HttpUtil.getListForJson(a);
                    GetNewbornZoneAll();
                }

            }
        }
    };

    /**
     * Overrides the BasePageFragment hook and starts the same GetGame-then-first-page chain that
     * onRefresh starts.
     */
    @Override
    public void fetchData() {
        loadGame();
    }

    /**
     * Has no body; clicks are handled only through the adapter listeners.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    /**
     * Builds a Handler on the calling thread, which therefore needs a Looper, and stores it in the
     * shared handler field. The refresh itself runs on a later pass of that looper, not inside
     * this call.
     */
    public void onRefresh() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHUAXIN_NEW_DATE:
                        loadGame();
                        break;
                }
            }

            ;
        };
        // A refresh calls loadGame, which requests the first page again. pageIndex is reset when
        // that page is shown.
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);
    }

    /**
     * Each call builds a new handler and sends it LOAD_NEW_DATE. That case increments pageIndex
     * and requests the page on a worker thread; the reply comes back as LOAD_OVER and is appended
     * to listAll.
     */
    public void onLoadMore() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_NEW_DATE:
                        // pageIndex is static and is incremented before the check. Once past
                        // TotalPages, each further call keeps it above that value, and it returns
                        // to 1 when a first page is shown or in onDestroy. For TotalPages "3", the
                        // third call moves it to 4 and shows "已加载完毕！".
                        pageIndex = pageIndex + 1;
                        // TotalPages stays "0" until a first page succeeds, so a load-more before
                        // that stops here with the toast, although pageIndex has already been
                        // incremented.
                        if (pageIndex > Integer.parseInt(TotalPages)) {
                            ToastMessage.show(getActivity(), "已加载完毕！");
                            return;
                        }
                        final long lTimeCuo = System.currentTimeMillis();
                        new Thread() {
                            @Override
                            public void run() {
                                BufferedReader reader = null;
                                try {
                                    // pageIndex and pageSize are static and are read here on the
                                    // worker thread when the URL is built, after the increment
                                    // above.
                                    StringBuilder url = new StringBuilder(MyApplication.IP_USER + "GetNewbornZone")
                                            .append("?userID=").append(SP.getUserId())
                                            .append("&gameID=").append("0")
                                            .append("&pageIndex=").append(pageIndex)
                                            .append("&pageSize=").append(pageSize)
                                            .append("&Timestamp=").append(lTimeCuo)
                                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo + SP.getUserToken()));
                                    URL url2 = new URL(url.toString());
                                    HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
                                    reader = new BufferedReader(
                                            new InputStreamReader(connection.getInputStream(), "utf-8"));
                                    String itemIds = reader.readLine();
                                    Message msg = new Message();
                                    // Unlike the first-page request, an empty or missing body is
                                    // not filtered out, so LOAD_OVER can receive a null obj.
                                    msg.obj = itemIds;
                                    msg.what = LOAD_OVER;
                                    // Sent through the handler field as it stands at this moment.
                                    // If onRefresh or onLoadMore runs in between, the newer
                                    // handler receives the reply.
                                    handler.sendMessage(msg);
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ;
                        }.start();
                        break;
                    case LOAD_OVER:
                        Map<String, Object> cz9 = HttpUtil.getMapForJson((String) msg.obj);
                        // A missing "Data" key throws NullPointerException at this line, before
                        // the dataMap null check.
                        String dataJson = cz9.get("Data").toString();
                        Map<String, Object> dataMap = HttpUtil.getMapForJson(dataJson);
                        // A null Data object shows "暂无数据" but, unlike the first-page path, does
                        // not make the empty-state layout visible.
                        if (dataMap == null) {
                            ToastMessage.show(getActivity(), "暂无数据");
                            return;
                        }
                        List<Map<String, Object>> list = HttpUtil.getListForJson(dataMap.get("ObjectList").toString());
                        if (list == null) {
                            return;
                        }

                        // An empty page changes nothing: listAll, the adapter and page all stay as
                        // they were.
                        if (!list.isEmpty()) {
                            // New rows are appended to the same listAll, and a new adapter is
                            // built over the whole list, with its listeners attached again below.
                            listAll.addAll(list);

                            NewbornZoneAdapter adapter = new NewbornZoneAdapter(getActivity(), listAll, listAllMup);
                            adapter.notifyDataSetChanged();
                            gv.setAdapter(adapter);
                            // After the first load-more, setSelection(9) selects the last row of
                            // page 1 and page becomes 19; the next load-more selects index 19.
                            gv.setSelection(page);
                            adapter.setOnItemDeleteClickListener1(new NewbornZoneAdapter.onItemDeleteListenerPer() {
                                @Override
                                public void onDeleteClick1(String pjUserID) {//达人Id
                                    if (pjUserID.equals(SP.getUserId())) {
                                        Intent intent = new Intent(getActivity(), PersonDataActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), DaiyuPjActivity2.class);
                                        intent.putExtra("pjUserID", pjUserID);
                                        startActivity(intent);
                                        MobclickAgent.onEvent(getActivity(), "homePagePond_DetailTap");//新生专区点击达人(新生专区)
                                    }
                                }
                            });
                            // Follows the same tap rules as the listener set in handlers. Both
                            // copies write the same player, audio and view fields, so their
                            // behaviour must stay alike.
                            adapter.setOnItemDeleteClickListener9(new NewbornZoneAdapter.onItemDeleteListenerAudio() {
                                @Override
                                public void onDeleteClick6(String strPath, View view,String strTime,String strType) {//语音URL
                                    times = strTime;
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
                                                imageView12.setBackgroundResource(R.drawable.yinglangjt);
                                                img_bf.setBackgroundResource(R.drawable.bofangstart);
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } else
                                        {
                                            // As in the first-page listener, a matching path that
                                            // is not playing gets a new player, so a clip that
                                            // finished or was stopped plays again from its source.
                                            mediaPlayer.release();
                                            mediaPlayer = new MediaPlayer();
                                            if (strType.equals("1")){
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
                                            }else {
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
                                            }
                                            try {
                                                iv = (ImageView) view.findViewById(R.id.chang);
                                                img_bf = (ImageView) view.findViewById(R.id.img_bf);
                                                imageView12 = (ImageView) view.findViewById(R.id.imageView12);
                                                imageView12.setBackgroundDrawable(null);
                                                circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                                LinearInterpolator interpolator = new LinearInterpolator();
                                                circle_anim.setInterpolator(interpolator);
                                                Animation anim = circle_anim;
                                                mediaPlayer.setDataSource(getActivity(), uri);
                                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer mp) {
                                                        mp.setOnPreparedListener(null);
                                                        mp.start();
                                                    }
                                                });
                                                mediaPlayer.prepareAsync();
                                                // A strTime of "0" gives num = 0 and frameDelay = 0
                                                // through the two guards instead of a division by
                                                // zero.
                                                int seconds = Integer.parseInt(strTime);
                                                //切分数
                                                num = seconds > 0 ? 225 / seconds : 0;
                                                index = 0;
                                                frameDelay = (num > 0 ? 1000 / num : 0);
                                                Glide.with(getActivity()).load(R.drawable.yinglangdh).asGif().fitCenter()
                                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView12);
                                                audio = strPath;
                                                MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");//新生专区播放音频
                                                img_bf.setBackgroundResource(R.drawable.stopjt);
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
                                                imageView12.setBackgroundResource(R.drawable.yinglangjt);
                                                img_bf.setBackgroundResource(R.drawable.bofangstart);
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        mediaPlayer.release();
                                        mediaPlayer = new MediaPlayer();
                                        if (strType.equals("1")){
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + strPath);
                                        }else{
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLs + strPath);
                                        }
                                        try {
                                            iv = (ImageView) view.findViewById(R.id.chang);
                                            img_bf = (ImageView) view.findViewById(R.id.img_bf);
                                            imageView12 = (ImageView) view.findViewById(R.id.imageView12);
                                            imageView12.setBackgroundDrawable(null);
                                            circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                            LinearInterpolator interpolator = new LinearInterpolator();
                                            circle_anim.setInterpolator(interpolator);
                                            Animation anim = circle_anim;
                                            mediaPlayer.setDataSource(getActivity(), uri);
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    mp.setOnPreparedListener(null);
                                                    mp.start();
                                                }
                                            });
                                            mediaPlayer.prepareAsync();
                                            int seconds = Integer.parseInt(strTime);
                                            //切分数
                                            num = seconds > 0 ? 225 / seconds : 0;
                                            index = 0;
                                            frameDelay = (num > 0 ? 1000 / num : 0);
                                            Glide.with(getActivity()).load(R.drawable.yinglangdh).asGif().fitCenter()
                                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView12);
                                            audio = strPath;
                                            MobclickAgent.onEvent(getActivity(), "homePagePond_playVoice");//新生专区播放音频
                                            img_bf.setBackgroundResource(R.drawable.stopjt);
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
                                    // When a clip ends, isPlaying is false, so the next tap on the
                                    // same row takes the restart path and builds a new player.
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mp) {
                                            imageView12.setBackgroundResource(R.drawable.yinglangjt);
                                            img_bf.setBackgroundResource(R.drawable.bofangstart);
                                        }
                                    });

                                }
                            });
                            // This keeps the selection at the last row of the previous pages. It
                            // is reset to 9 when a first page is shown and in onDestroy.
                            page = page + 10;
                            break;
                        }
                }
            }
        };
        // The message's target is fixed to the handler built just above, even if another
        // onLoadMore or onRefresh replaces the field before the message is processed.
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }

    /**
     * pageIndex and pageSize are static and would otherwise carry over into the next instance of
     * this fragment; page is reset along with them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageIndex = 1;
        pageSize = 10;
        page = 9;
        // The player is released and set to null, so a later audio tap creates a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Ends the carousel's looping, which setViewPager turns on with setCanLoop and
        // setAutoPlay.
        mViewPager2.stopLoop();
    }

    /**
     * Fetches the game list. Unlike the zone requests, Nonstr here hashes only the key and the
     * timestamp, with no user id or token. Replies go to handlery, which ignores code 10, the code
     * used for an empty body.
     */
    private void loadGame() {
        long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    StringBuilder url = new StringBuilder(MyApplication.IP_GAME + "GetGame")
                            .append("?Timestamp=").append(lTimeCuo)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + lTimeCuo));
                    URL url2 = new URL(url.toString());
                    HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
                    reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream(), "utf-8"));
                    String itemIds = reader.readLine();
                    Message msg = new Message();
                    if (itemIds == null || itemIds.equals("")) {
                        msg.obj = "shibailo";
                        msg.what = 10;
                        handlery.sendMessage(msg);
                    } else {
                        msg.obj = itemIds;
                        msg.what = 12;
                        handlery.sendMessage(msg);
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }

    /**
     * Ends the analytics page and session begun in onResume, then stops any clip.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecommenFragment"); //统计页面
        MobclickAgent.onPause(getActivity());  //统计时长
        if (mediaPlayer != null) {
            try {
                // Clearing the prepared listener first means that a prepareAsync still in progress
                // will not start the clip through it after the fragment is paused.
                mediaPlayer.setOnPreparedListener(null);
                // stop, prepare and seekTo(0) leave the player prepared at the start. An
                // IllegalStateException or IOException from this sequence is only printed, and the
                // icon is reset in either case.
                mediaPlayer.stop();
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // img_bf is the play button of the row that last started a clip.
            img_bf.setBackgroundResource(R.drawable.bofangstart);
        }
    }

    /**
     * Builds one carousel entry per listAll row from its Img, ID and Title, with imgActivity
     * prefixed to Img. Entries are appended without clearing mList, so a second call adds
     * duplicates, and a row missing any of the three keys throws NullPointerException.
     */
    private void initData() {
        for (int i = 0; i < listAll.size(); i++) {
            DataBean images = new DataBean(MyApplication.imgActivity + listAll.get(i).get("Img").toString(), "", listAll.get(i).get("ID").toString(), listAll.get(i).get("Title").toString());
            mList.add(images);
        }
    }

    /**
     * Sets the carousel to show indicators of radius 3.0, loop, and auto-advance every 5000 ms. It
     * then hands over mList, with MyViewHolder as the holder for each page.
     */
    private void setViewPager() {
        // 设置是否显示指示器
        mViewPager2.isShowIndicator(true);
        // 设置轮播的间隔时间
        mViewPager2.setInterval(5000);
        // 设置是否循环播放
        mViewPager2.setCanLoop(true);
        // 开始轮播
        mViewPager2.setAutoPlay(true);
        // 设置指示器半径
        mViewPager2.setIndicatorRadius(3.0F);

        // The clicked position indexes listAll, not mList. The two line up only when mList was
        // filled by initData from the current listAll, in the same order.
        mViewPager2.setOnPageClickListener(new CircleViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                String strID = listAll.get(position).get("ID").toString();
                String strTitle = listAll.get(position).get("Title").toString();
                Intent intent = new Intent(getActivity(), ActivityCenterMessage.class);
                intent.putExtra("strID", strID);
                intent.putExtra("strTitle", strTitle);
                startActivity(intent);
            }
        });
        // 设置数据
        mViewPager2.setPages(mList, new HolderCreator<ViewHolder>() {
            @Override
            public ViewHolder createViewHolder() {
                return new MyViewHolder();
            }
        });
    }
}
