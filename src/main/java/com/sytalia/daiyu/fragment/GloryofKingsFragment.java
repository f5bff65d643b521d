/*
 * Shows a grid of recommended users for game ID 2, each with a voice clip that can be played in
 * place. fetchData starts two background requests: loadGame stores the game list that every
 * adapter receives, and loadRecommentAllAudioID fetches all recommended IDs. The first ten IDs are
 * then passed to loadRecommentAudio, and the returned rows are bound to the grid in case 12 of
 * handlers. onRefresh repeats the ID fetch, and onLoadMore requests the next ten IDs from the
 * stored jsonArray and appends their rows. One MediaPlayer field and the audio key are shared by
 * every clip callback; they decide whether a tap stops, restarts or switches clips, and onPause
 * and onDestroy stop or release that player.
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
 * Extends BasePageFragment, whose fetchData hook is overridden at the end of the class to start
 * both loads.
 */
public class GloryofKingsFragment  extends BasePageFragment implements  AdapterView.OnItemClickListener{

    /**
     * Static, so the grid view is shared by every instance of this fragment and is replaced each
     * time init runs; every result handler binds its adapter to it.
     */
    private static SDGridView lv_daiyu_order;
    private List<Map<String,Object>> listAll = new ArrayList<Map<String,Object>>();
    /**
     * Rows parsed from the game list response in handlery; passed as the last argument to each
     * RecommenAdapter2 built here.
     */
    private List<Map<String,Object>> listAllMup = new ArrayList<Map<String,Object>>();
    /**
     * Rows shown in the grid: replaced by the first page in case 12 of handlers and extended by
     * the LOAD_OVER case of onLoadMore.
     */
    private List<Map<String,Object>> listAlls = new ArrayList<Map<String,Object>>();
    /**
     * Static paging values, reset to 1 and 10 by the SHUAXIN_OVER case and by onDestroy.
     */
    private static int pageIndex=1;
    private static int pageSize=10;
    static String TotalPages="0";
    private List<ADInfo> infos = new ArrayList<ADInfo>();
    private List<ImageView> views = new ArrayList<ImageView>();
    /**
     * Grid position scrolled to after a load-more page is appended; it starts at 9, the last row
     * of the first ten, and grows by 10 per page, so successive pages land at 9, 19, 29 and so on.
     */
    private int page=9;
    /**
     * what codes for the handler built by onRefresh (3 and 4) and by onLoadMore (5 and 6); they
     * differ from the codes 10, 11, 12 and 22 used with handlers and handlery.
     */
    public static final int SHUAXIN_NEW_DATE=3;
    public static final int SHUAXIN_OVER=4;
    public static final int LOAD_NEW_DATE=5;
    public static final int LOAD_OVER=6;
    private int startIndex=0;
    private Uri url;
    /**
     * Empty-state layout, made visible when the recommendation request returns no rows or a
     * message other than the success text.
     */
    private LinearLayout ll_zwsj;
    private List<String> listyxlm = new ArrayList<String>();
    private List<String> listwzry = new ArrayList<String>();
    private List<String> listjdqs = new ArrayList<String>();
    private List<String> listcjzc = new ArrayList<String>();
    private  List<String> listqjcj= new ArrayList<String>();
    private List<String> listyxlmtime = new ArrayList<String>();
    private List<String> listwzrytime = new ArrayList<String>();
    private List<String> listjdqstime = new ArrayList<String>();
    private List<String> listcjzctime = new ArrayList<String>();
    private List<String> listqjcjtime= new ArrayList<String>();
    private MediaPlayer mediaPlayer;
    /**
     * RecommendID of each row of the current first page, in display order, rebuilt in case 12 of
     * handlers.
     */
    private List<String> listID=new ArrayList<String>();
    private String  selectedId=null;
    /**
     * Key of the clip last handed to the player; it starts as "111", so a first tap normally goes
     * through the different-clip branch.
     */
    private String  audio="111";
    private Uri uri;
    /**
     * index, num and interval are set together on each play: index goes back to 0, and num and
     * interval are derived from the clip's time value.
     */
    private int index;
    private int num;
    private int interval;
    private ImageView secondaryImage;
    private String times;
    /**
     * Full list of recommended IDs from the last GetRecommendUserID success; onLoadMore reads
     * further pages from it.
     */
    private JSONArray jsonArray;
    /**
     * IDs already requested, in order; its size is the offset in jsonArray where the next
     * onLoadMore page starts.
     */
    private List<String> listIDS=new ArrayList<String>();
    /**
     * IDs of the current load-more page, never more than ten.
     */
    private List<String> listIDSS=new ArrayList<String>();
    private Animation circle_anim;
    /**
     * Rotating image in the row whose clip was started last; the stop paths, the completion
     * listener and onPause clear its animation.
     */
    private ImageView iv;
    private GifDecoder.GifFrame[] frameList;
    CountDownTimer timer;
    private TextView comm_time;
    /**
     * Replaced by a new Handler each time onRefresh or onLoadMore runs, so only the most recent
     * one receives messages sent through this field.
     */
    private Handler handler;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructed the fragment; worker threads post raw single-line JSON here, with 22 for
     * the ID list, 12 for recommendation rows and 11 for home data.
     */
    private Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 11:
                    // Home data: the progress dialog is dismissed, the raw response is saved with
                    // SP.saveHome, and the parsed Data list is kept only when Message equals the
                    // success text.
                    HttpUtil.dismissProgress();
                    String str=((String)msg.obj);
                    SP.saveHome(str);
                    Map maps=HttpUtil.getMapForJson(str);
                    // A response that cannot be parsed into a map ends handling here; return also
                    // skips the break, which changes nothing because no code follows the switch.
                    if(maps==null){
                        return;
                    }

                    // Message is compared literally with the success text; any other value leaves
                    // listAll unchanged.
                    if (maps.get("Message").toString().equals("成功")) {
                        listAll= HttpUtil.getListForJson(maps.get("Data").toString());
                    }

                    break;
                case 12:
                    HttpUtil.dismissProgress();
                    String strs=((String)msg.obj);
                    Log.i("lllllllllllll",strs);
                    Map mapss=HttpUtil.getMapForJson(strs);
                    if(mapss==null){
                        return;
                    }

                    if (mapss.get("Message").toString().equals("成功")) {
                        // Both lists are emptied before the new page is read, so the grid and
                        // listID hold only the rows of this response.
                        if(listAlls!=null&&!listAlls.isEmpty()){
                            listAlls.clear();
                        }
                        if(!listID.isEmpty()||listID!=null){
                            listID.clear();
                        }
                        // listAlls now refers to a new list, and later load-more pages are
                        // appended to this one.
                        listAlls= HttpUtil.getListForJson(mapss.get("Data").toString());

                        // A null or empty Data list shows the empty-state layout instead of
                        // building an adapter.
                        if(listAlls!=null&&listAlls.size()>0){

                            for (int i = 0; i <listAlls.size() ; i++) {
                                // Collects the RecommendID of each row in the order the rows are
                                // shown.
                                listID.add(listAlls.get(i).get("RecommendID").toString());
                            }

                            // A new adapter is built for every response rather than updating an
                            // existing one, and it receives listAlls and listAllMup as they are at
                            // this moment.
                            RecommenAdapter2 RecommenAdapter=new RecommenAdapter2(getActivity(), listAlls,listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,listyxlm,listwzry,listjdqs,listcjzc,listqjcj,listAllMup);
                            RecommenAdapter.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(RecommenAdapter);
                            // Avatar or name tap: the key passed in is compared with the logged-in
                            // user's ID, which opens PersonDataActivity on a match and otherwise
                            // DaiyuPjActivity2 with the key as the pjUserID extra.
                            RecommenAdapter.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {
                                @Override
                                public void onDeleteClick1(String i) {
                                    if(i.equals(SP.getUserId())){
                                        Intent intent1=new Intent(getActivity(),PersonDataActivity.class);
                                        startActivity(intent1);
                                    }else {
                                        Intent intent=new Intent(getActivity(),DaiyuPjActivity2.class);
                                        intent.putExtra("pjUserID", i);
                                        startActivity(intent);
                                    }
                                }


                            });

                            // Clip tap: i is the clip key appended to a base URL, v is the tapped
                            // row, time is the clip's time value as decimal text, and dynamicType
                            // selects the base URL.
                            RecommenAdapter.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {

                                @Override
                                public void onDeleteClick6(String i, View v,String time,String dynamicType) {
                                    times=time;
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }
                                    // 是否有目标音乐
                                    if (i.equals(audio)) {

                                        if (mediaPlayer == null) {
                                            mediaPlayer = new MediaPlayer();
                                        }
                                        // Same clip while playing: playback stops, the player is
                                        // prepared again and rewound so it is ready, and the row
                                        // stops rotating; the next tap on this clip takes the
                                        // not-playing branch.
                                        if (mediaPlayer.isPlaying()) {

                                            try {
                                                mediaPlayer.stop();
                                                mediaPlayer.prepare();// 在调用stop后如果需要再次通过start进行播放,需要之前调用prepare函数
                                                // seekTo needs a prepared player, which is why
                                                // prepare comes after stop and before the rewind.
                                                mediaPlayer.seekTo(0);
                                                iv.clearAnimation();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Same clip but not playing, for example after it
                                            // finished: the old player is released and a new one
                                            // is built, so playback always starts on a fresh
                                            // instance.
                                            mediaPlayer.release();
                                            mediaPlayer = new MediaPlayer();
                                            // dynamicType "1" uses the IP_IMAGE_URLDT base and any
                                            // other value uses IP_IMAGE_URLs; the clip key is
                                            // appended unchanged.
                                            if(dynamicType.equals("1")){
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + i);
                                            }
                                            else{
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLs + i);
                                            }

                                            try {
                                                // The rotating image is looked up inside the tapped
                                                // row, so iv always refers to the row that started
                                                // the latest clip.
                                                iv=(ImageView)v.findViewById(R.id.chang);
                                                circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                                LinearInterpolator interpolator = new LinearInterpolator();

                                                // A linear interpolator keeps the rotation speed
                                                // constant instead of easing in and out.
                                                circle_anim.setInterpolator(interpolator);
                                                if (circle_anim != null) {
                                                    iv.startAnimation(circle_anim);
                                                }
                                                // prepareAsync() readies the stream off the main
                                                // thread, and the player starts once it is ready.
                                                mediaPlayer.setDataSource(getActivity(), uri);
                                                // The listener removes itself before starting, so a
                                                // later prepare() on this player, as in the stop
                                                // branch or onPause, finds no listener that would
                                                // start playback.
                                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer mp) {
                                                        mp.setOnPreparedListener(null);
                                                        mp.start();
                                                    }
                                                });
                                                mediaPlayer.prepareAsync();

                                                // Worked example: time "15" gives num = 225 / 15 =
                                                // 15 and interval = 1000 / 15 = 66 in integer
                                                // division; time "0", or any value above 225, gives
                                                // num 0 and therefore interval 0, so neither
                                                // division runs with a zero divisor.
                                                int t=Integer.parseInt(time);
                                                num=t!=0?225/t:0;
                                                index = 0;
                                                interval=num!=0?1000/num:0;
                                                // audio is set once the clip is handed to the
                                                // player, so a second tap toggles it.
                                                audio=i;
                                                // Analytics event counted for each clip that reaches
                                                // this point without an exception.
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
                                        // A different clip: any clip still playing is stopped and
                                        // its row's rotation is cleared before the player is
                                        // replaced.
                                        if (mediaPlayer.isPlaying()) {
                                            try {
                                                mediaPlayer.stop();
                                                mediaPlayer.prepare();// 在调用stop后如果需要再次通过start进行播放,需要之前调用prepare函数
                                                mediaPlayer.seekTo(0);
                                                iv.clearAnimation();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // The release runs whether or not the old clip was
                                        // playing, so only one player instance is held at a time.
                                        mediaPlayer.release();
                                        mediaPlayer = new MediaPlayer();
                                        if(dynamicType.equals("1")){
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + i);
                                        }
                                        else{
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLs + i);
                                        }

                                        try {

                                            iv=(ImageView)v.findViewById(R.id.chang);
                                            circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                            LinearInterpolator interpolator = new LinearInterpolator();
                                            circle_anim.setInterpolator(interpolator);
                                            if (circle_anim != null) {
                                                iv.startAnimation(circle_anim);
                                            }
                                            mediaPlayer.setDataSource(getActivity(), uri);
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    mp.setOnPreparedListener(null);
                                                    mp.start();
                                                }
                                            });
                                            mediaPlayer.prepareAsync();

                                            int t=Integer.parseInt(time);
                                            num=t!=0?225/t:0;
                                            index = 0;
                                            interval=num!=0?1000/num:0;

                                            audio=i;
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

                                    // Set after every tap on whichever player is current; when the
                                    // clip ends, it clears the rotation of the row stored in iv.
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            iv.clearAnimation();
                                        }
                                    });

                                }



                            });



                        }else{
                            ll_zwsj.setVisibility(View.VISIBLE);
                        }

                    }else{
                        // The server's own Message text is shown as a toast, and the empty-state
                        // layout is then made visible.
                        ToastMessage.show(getActivity(),mapss.get("Message").toString());
                        ll_zwsj.setVisibility(View.VISIBLE);
                    }
                    break;
                case 22:
                    // ID list response: listIDS is cleared, the first ten IDs of Data are copied
                    // into it, and their details are requested.
                    HttpUtil.dismissProgress();
                    String strs2=((String)msg.obj);
                    Map mapss2=HttpUtil.getMapForJson(strs2);
                    if(mapss2==null){
                        return;
                    }
                    listIDS.clear();

                    if (mapss2.get("Message").toString().equals("成功")) {
                        try {
                            // jsonArray keeps the full ID list, so onLoadMore can read later pages
                            // without another request.
                            jsonArray = new JSONArray(mapss2.get("Data").toString());
                            // If Data holds fewer than ten IDs, JSONArray.get throws JSONException
                            // at the first missing index; the catch keeps the IDs read so far, and
                            // the request below still goes out with them.
                            for (int a=0;a<10;a++){
                                listIDS.add(jsonArray.get(a).toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Worked example: a listIDS holding a, b and c prints as "[a, b, c]";
                        // removing the brackets and the spaces gives "a,b,c", the comma list sent
                        // as RecommendID.
                        loadRecommentAudio(listIDS.toString().substring(1, listIDS.toString().length() - 1).replaceAll(" ", ""));

                    }
                    break;
            }
        }
    };

    /**
     * Receives the game list response from loadGame on the looper of the thread that constructed
     * the fragment.
     */
    private Handler handlery = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 12:
                    HttpUtil.dismissProgress();
                    String strs=((String)msg.obj);
                    // The raw response is saved with SP.saveItemID before parsing, even when
                    // Message is not the success text.
                    SP.saveItemID(strs);
                    Map maps=HttpUtil.getMapForJson(strs);
                    if(maps==null){
                        return;
                    }

                    if (maps.get("Message").toString().equals("成功")) {
                        // listAllMup is replaced rather than filled, so adapters built earlier
                        // keep the list they were given.
                        listAllMup= HttpUtil.getListForJson(maps.get("Data").toString());

                    }

                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and caches its views; data loading starts from fetchData, not
        // here.
        View view=inflater.inflate(R.layout.gloryofkings_view, container, false);
        init(view);
        return view;
    }


    /**
     * Caches the grid and the empty-state layout in the fields that the handlers use.
     */
    private void init(View view){

        lv_daiyu_order=(SDGridView)view.findViewById(R.id.gridview);
        // A transparent selector hides the default highlight on pressed grid cells.
        lv_daiyu_order.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ll_zwsj=(LinearLayout)view.findViewById(R.id.ll_zwsj);

    }
    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Requests all recommended IDs for the current user and game 2 on a new thread, and posts the
     * response to handlers as what 22.
     */
    private void loadRecommentAllAudioID() {
        // One timestamp is used for both the Timestamp parameter and the Nonstr digest, so the two
        // always match.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {

                try {
                    StringBuilder sbParam = new StringBuilder(
                            MyApplication.IP_USER
                                    + "GetRecommendUserID");

                    StringBuilder sbParamTemp = new StringBuilder();

                    sbParamTemp.append("?userID=").append(
                            SP.getUserId());
                    sbParamTemp.append("&gameID=").append("2");
                    sbParamTemp.append("&Timestamp=").append(
                            lTimeCuo);
                    // Nonstr is the MD5 of MyApplication.key followed by the timestamp and the
                    // user's token.
                    sbParamTemp.append("&Nonstr=").append(
                            JsonUtil
                                    .MD5(MyApplication.key
                                            + lTimeCuo + SP.getUserToken()));


                    sbParam.append(sbParamTemp.toString());

                    // HttpURLConnection defaults to GET, so all parameters travel in this query
                    // string.
                    URL httpRequestUrl = new URL(sbParam.toString());
                    // 打开 HttpURLConnection 连接
                    HttpURLConnection urlConn = (HttpURLConnection) httpRequestUrl
                            .openConnection();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(urlConn.getInputStream(), "utf-8"));
                    // Only the first line of the body is read, so the whole JSON response must fit
                    // on one line.
                    String result = in.readLine();
                    Message msg = new Message();
                    if (!result.equals("") && result != null) {
                        msg.obj = result;
                        msg.what = 22;
                        handlers.sendMessage(msg);

                    }else{
                        // An empty line is posted as what 10, which has no case in handlers, so
                        // the grid is left as it is.
                        msg.obj = "shibailo";
                        msg.what = 10;
                        handlers.sendMessage(msg);
                    }
                    in.close();
                } catch (Exception e) {

                    // Network and read failures are only printed, and no message is posted.
                    e.printStackTrace();
                }
            }
        }.start();
    }






    /**
     * Fetches the detail rows for a comma-separated list of recommended IDs and posts the response
     * to handlers as what 12, where the grid is rebuilt.
     */
    private void loadRecommentAudio(final String ID) {
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {

                try {
                    StringBuilder sbParam = new StringBuilder(
                            MyApplication.IP_USER
                                    + "GetRecommendUser");

                    StringBuilder sbParamTemp = new StringBuilder();

                    sbParamTemp.append("?userID=").append(
                            SP.getUserId());
                    sbParamTemp.append("&gameID=").append("2");
                    // ID is sent exactly as the caller built it, for example "a,b,c".
                    sbParamTemp.append("&RecommendID=").append(
                            ID);
                    sbParamTemp.append("&Timestamp=").append(
                            lTimeCuo);
                    sbParamTemp.append("&Nonstr=").append(
                            JsonUtil
                                    .MD5(MyApplication.key
                                            + lTimeCuo + SP.getUserToken()));


                    sbParam.append(sbParamTemp.toString());

                    URL httpRequestUrl = new URL(sbParam.toString());
                    // 打开 HttpURLConnection 连接
                    HttpURLConnection urlConn = (HttpURLConnection) httpRequestUrl
                            .openConnection();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(urlConn.getInputStream(), "utf-8"));
                    String result = in.readLine();
                    Message msg = new Message();
                    if (!result.equals("") && result != null) {
                        msg.obj = result;
                        msg.what = 12;
                        handlers.sendMessage(msg);

                    }else{
                        msg.obj = "shibailo";
                        msg.what = 10;
                        handlers.sendMessage(msg);
                    }
                    in.close();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Installs a new handler and sends it SHUAXIN_NEW_DATE, which refetches the full ID list; the
     * grid then returns to its first ten rows through cases 22 and 12 of handlers.
     */
    public void onRefresh() {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHUAXIN_NEW_DATE:
                        loadRecommentAllAudioID();
                        break;
                    // SHUAXIN_OVER resets paging to its starting values and forwards its string to
                    // handlers as what 12, the same path as a fresh first page; an empty string is
                    // sent as what 10 instead.
                    case SHUAXIN_OVER:
                        pageIndex = 1;
                        pageSize = 10;
                        // Resetting page makes the next load-more scroll target 9 again.
                        page = 9;
                        String strs=((String)msg.obj);
                        Message msg2 = new Message();
                        if (!strs.equals("") && strs != null) {
                            msg2.obj = strs;
                            msg2.what = 12;
                            handlers.sendMessage(msg2);

                        }else{
                            msg2.obj = "shibailo";
                            msg2.what = 10;
                            handlers.sendMessage(msg2);
                        }
                        break;
                }
            }
        };
        handler.sendEmptyMessage(SHUAXIN_NEW_DATE);

    }

    /**
     * Installs a new handler and sends it LOAD_NEW_DATE, which picks the next IDs and requests
     * them; LOAD_OVER then appends the returned rows.
     */
    public void onLoadMore() {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case LOAD_NEW_DATE:
                        // Worked example: with 25 IDs in jsonArray and 10 already requested,
                        // indexes 10 to 19 are added and listIDS grows to 20; the next call adds
                        // 20 to 24, and after that listIDSS stays empty.
                        listIDSS.clear();
                        // jsonArray is set only in case 22 of handlers, so a completed ID fetch
                        // must come before this step.
                        for (int a=listIDS.size();a<jsonArray.length();a++){
                            // The loop runs to the end of jsonArray but adds only while the page
                            // holds fewer than ten, so listIDS grows by at most ten per call.
                            if(listIDSS.size()<10){
                                try {
                                    listIDSS.add(jsonArray.get(a).toString());
                                    listIDS.add(jsonArray.get(a).toString());
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        final long lTimeCuo = System.currentTimeMillis();
                        // The page request runs on a worker thread, which reads listIDSS while it
                        // builds the URL.
                        new Thread() {
                            public void run() {

                                try {
                                    StringBuilder sbParam = new StringBuilder(
                                            MyApplication.IP_USER
                                                    + "GetRecommendUser");

                                    StringBuilder sbParamTemp = new StringBuilder();

                                    sbParamTemp.append("?userID=").append(
                                            SP.getUserId());
                                    sbParamTemp.append("&gameID=").append("2");
                                    // With an empty page, the list text "[]" becomes an empty
                                    // RecommendID.
                                    sbParamTemp.append("&RecommendID=").append(
                                            listIDSS.toString().substring(1, listIDSS.toString().length() - 1).replaceAll(" ", ""));
                                    sbParamTemp.append("&Timestamp=").append(
                                            lTimeCuo);
                                    sbParamTemp.append("&Nonstr=").append(
                                            JsonUtil
                                                    .MD5(MyApplication.key
                                                            + lTimeCuo + SP.getUserToken()));


                                    sbParam.append(sbParamTemp.toString());

                                    URL httpRequestUrl = new URL(sbParam.toString());
                                    // 打开 HttpURLConnection 连接
                                    HttpURLConnection urlConn = (HttpURLConnection) httpRequestUrl
                                            .openConnection();

                                    BufferedReader in = new BufferedReader(
                                            new InputStreamReader(urlConn.getInputStream(), "utf-8"));
                                    String result = in.readLine();
                                    Message mss = new Message();
                                    mss.obj = result;
                                    // Unlike the other loaders, this one posts to the current
                                    // handler field as LOAD_OVER without checking for an empty
                                    // line.
                                    mss.what = LOAD_OVER;
                                    handler.sendMessage(mss);

                                    in.close();

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case LOAD_OVER:
                        // LOAD_OVER parses the page and stops quietly when the response is not a
                        // map or Message is not the success text.
                        String strs3=((String)msg.obj);
                        Map maps3=HttpUtil.getMapForJson(strs3);
                        if(maps3==null){
                            return;
                        }

                        if (maps3.get("Message").toString().equals("成功")) {
                            List<Map<String,Object>> listAllFy= HttpUtil.getListForJson(maps3.get("Data").toString());
                            // New rows are appended to listAlls, so the grid shows every page
                            // loaded since the last first page.
                            listAlls.addAll(listAllFy);
                            RecommenAdapter2 RecommenAdapter=new RecommenAdapter2(getActivity(), listAlls,listyxlmtime,listwzrytime,listjdqstime,listcjzctime,listqjcjtime,listyxlm,listwzry,listjdqs,listcjzc,listqjcj,listAllMup);
                            RecommenAdapter.notifyDataSetChanged();
                            lv_daiyu_order.setAdapter(RecommenAdapter);
                            // After the new adapter is set, the grid scrolls to page, the last row
                            // before the appended block.
                            lv_daiyu_order.setSelection(page);
                            // page moves ahead by ten for the next appended page.
                            page+=10;
                            // The same profile and clip listeners as in case 12 of handlers are
                            // attached to this new adapter.
                            RecommenAdapter.setOnItemDeleteClickListener1(new RecommenAdapter2.onItemDeleteListenerPer() {
                                @Override
                                public void onDeleteClick1(String i) {
                                    if(i.equals(SP.getUserId())){
                                        Intent intent1=new Intent(getActivity(),PersonDataActivity.class);
                                        startActivity(intent1);
                                    }else {
                                        Intent intent=new Intent(getActivity(),DaiyuPjActivity2.class);
                                        intent.putExtra("pjUserID", i);
                                        startActivity(intent);
                                    }
                                }


                            });

                            // Same play, stop and switch rules as the clip callback in case 12 of
                            // handlers, sharing the same player, audio key and iv.
                            RecommenAdapter.setOnItemDeleteClickListener9(new RecommenAdapter2.onItemDeleteListenerAudio() {
                                @Override
                                public void onDeleteClick6(String i, View v,String time,String dynamicType) {
                                    times=time;
                                    if (mediaPlayer == null) {
                                        mediaPlayer = new MediaPlayer();
                                    }

                                    // 是否有目标音乐
                                    if (i.equals(audio)) {

                                        if (mediaPlayer == null) {
                                            mediaPlayer = new MediaPlayer();
                                        }
                                        if (mediaPlayer.isPlaying()) {

                                            try {
                                                mediaPlayer.stop();
                                                mediaPlayer.prepare();// 在调用stop后如果需要再次通过start进行播放,需要之前调用prepare函数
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
                                            if(dynamicType.equals("1")){
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + i);
                                            }
                                            else{
                                                uri = Uri.parse(MyApplication.IP_IMAGE_URLs + i);
                                            }
                                            try {

                                                iv=(ImageView)v.findViewById(R.id.chang);
                                                circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                                LinearInterpolator interpolator = new LinearInterpolator();
                                                circle_anim.setInterpolator(interpolator);
                                                if (circle_anim != null) {
                                                    iv.startAnimation(circle_anim);
                                                }

                                                mediaPlayer.setDataSource(getActivity(), uri);
                                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                    @Override
                                                    public void onPrepared(MediaPlayer mp) {
                                                        mp.setOnPreparedListener(null);
                                                        mp.start();
                                                    }
                                                });
                                                mediaPlayer.prepareAsync();

                                                int t=Integer.parseInt(time);
                                                num=t!=0?225/t:0;
                                                index = 0;
                                                interval=num!=0?1000/num:0;
                                                audio=i;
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
                                                mediaPlayer.prepare();// 在调用stop后如果需要再次通过start进行播放,需要之前调用prepare函数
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
                                        if(dynamicType.equals("1")){
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLDT + i);
                                        }
                                        else{
                                            uri = Uri.parse(MyApplication.IP_IMAGE_URLs + i);
                                        }
                                        try {

                                            iv=(ImageView)v.findViewById(R.id.chang);
                                            circle_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_round_rotate);
                                            LinearInterpolator interpolator = new LinearInterpolator();
                                            circle_anim.setInterpolator(interpolator);
                                            if (circle_anim != null) {
                                                iv.startAnimation(circle_anim);
                                            }

                                            mediaPlayer.setDataSource(getActivity(), uri);
                                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    mp.setOnPreparedListener(null);
                                                    mp.start();
                                                }
                                            });
                                            mediaPlayer.prepareAsync();

                                            int t=Integer.parseInt(time);
                                            num=t!=0?225/t:0;
                                            index = 0;
                                            interval=num!=0?1000/num:0;
                                            audio=i;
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
                }
            }
        };
        // Starts the LOAD_NEW_DATE step on the handler just installed.
        handler.sendEmptyMessage(LOAD_NEW_DATE);
    }
    @Override
    public void onDestroy() {
        // Releases the player and sets it to null so a later tap builds a new one, then resets the
        // static paging values, which would otherwise carry over to the next instance of this
        // fragment.
        super.onDestroy();
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        pageIndex = 1;
        pageSize = 10;
        page = 9;

    }
    /**
     * 游戏
     */
    private void loadGame() {
        // Requests the game list from the IP_GAME base with a Nonstr built from the key and
        // timestamp only, with no user ID or token, and posts the response to handlery as what 12.
        final long lTimeCuo = System.currentTimeMillis();
        new Thread() {
            public void run() {

                try {
                    StringBuilder sbParam = new StringBuilder(
                            MyApplication.IP_GAME
                                    + "GetGame");

                    StringBuilder sbParamTemp = new StringBuilder();


                    sbParamTemp.append("?Timestamp=").append(
                            lTimeCuo);
                    sbParamTemp.append("&Nonstr=").append(
                            JsonUtil
                                    .MD5(MyApplication.key
                                            + lTimeCuo));


                    sbParam.append(sbParamTemp.toString());

                    URL httpRequestUrl = new URL(sbParam.toString());
                    // 打开 HttpURLConnection 连接
                    HttpURLConnection urlConn = (HttpURLConnection) httpRequestUrl
                            .openConnection();

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(urlConn.getInputStream(), "utf-8"));
                    // As with the other loaders, only the first line of the body is read.
                    String result = in.readLine();
                    Message msg = new Message();
                    if (!result.equals("") && result != null) {
                        msg.obj = result;
                        msg.what = 12;
                        handlery.sendMessage(msg);

                    }else{
                        msg.obj = "shibailo";
                        msg.what = 10;
                        handlery.sendMessage(msg);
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
        // Stops any clip when the fragment pauses: the prepared listener is cleared first so none
        // remains after the prepare that follows, and the player is rewound to the start.
        if(mediaPlayer!=null){
            try {
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.stop();
                mediaPlayer.prepare();// 在调用stop后如果需要再次通过start进行播放,需要之前调用prepare函数
                mediaPlayer.seekTo(0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Placed outside the try, so the rotation is cleared even when stop or prepare throws.
            iv.clearAnimation();
        }
    }

    @Override
    public void fetchData() {
        // Both loads start at once on separate threads, the game list into listAllMup through
        // handlery and the recommended ID list through handlers, and neither waits for the other.
        loadGame();
        loadRecommentAllAudioID();
    }
}
