/*
 * Drives a screen with one row per game ID (1, 2, 3, 4, 6 and 7), where the user can switch order
 * taking on or off, change their price and start an apply flow. onCreate starts a chain of
 * background requests. The commission reply starts the order-count and credit-score requests. The
 * order-count reply stores the per-game price JSON and loads the game list. The game-list reply
 * fills the per-game Multiple and Hour lists and then calls checkIsDaiyu to lay out each row.
 * Worker threads never touch views; they hand each result to one of two Handlers under a message
 * code. Shared fields such as gameId, updateMode, jsonObject, strData and the per-game lists must
 * be set before the step that reads them.
 */
package com.sytalia.daiyu.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.DaiyuWz;
import com.sytalia.daiyu.model.DaiyuYx;
import com.sytalia.daiyu.tool.ToastMessage;
import com.sytalia.daiyu.tool.Tools;
import com.sytalia.daiyu.util.BasePopupWindow;
import com.sytalia.daiyu.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the switches, order entries and apply labels wired in init. It
 * is also the checked-change listener for the six price checkboxes inside the popup built by
 * showShareWindow2.
 */
public class IsDaiyuActivity extends Activity implements OnClickListener, OnCheckedChangeListener {
    /**
     * Public static handle to this screen, assigned in onCreate. Nothing in this class sets it
     * back to null, so it keeps the last created instance.
     */
    public static Activity instance = null;
    /**
     * Message codes for handler: each worker puts one in msg.what and handleMessage switches on
     * it. These values must stay distinct from each other and from the bare codes 11, 12, 13, 15,
     * 66, 77, 88, 99 and 301 that openReceive, SuperApply, loadDaileve and UpdatePrice post to the
     * same handler.
     */
    private final int SQ_DAIYU_YX = 0;
    private final int SQ_DAIYU_WZ = 1;
    private final int LOAD_YONGJIN = 4;
    private final int LOAD_PJ_ = 5;
    /**
     * Codes 6, 7, 8, 22, 33 and 44 carry the JsonUtil.getApply text for one game when the user
     * comes back from ApplyDaiyuActivity. getDaiyuStateData picks the code from the apply type,
     * and the handler turns the text into that game's rz label.
     */
    private final int LOAD_DAIYU_STATE_YX = 6;
    private final int LOAD_DAIYU_STATE_WZ = 7;
    private final int LOAD_DAIYU_STATE_JD = 8;
    /**
     * LOAD_GET_RECOUT carries the list from JsonUtil.getUserListInfo, which holds the order count
     * and the price JSON. LOAD_GET_RECOUT2 carries the GetOwnInfo text, which holds the credit
     * score.
     */
    private final int LOAD_GET_RECOUT = 9;
    private final int LOAD_GET_RECOUT2 = 10;
    private final int LOAD_DAIYU_STATE_CJ = 22;
    private final int LOAD_DAIYU_STATE_QJ = 33;
    private final int LOAD_DAIYU_STATE_AP = 44;
    /**
     * Codes 101 to 105 and 111 route GetApply replies into the first price view of each game and
     * are posted by getDaiyuMessage. Codes 106 to 110 and 112 route the same kind of reply into
     * the second price view and are posted by getDaiyuMessage2.
     */
    private final int LOAD_YXLM_DATA = 101;
    private final int LOAD_WZRY_DATA = 102;
    private final int LOAD_JDQS_DATA = 103;
    private final int LOAD_cjzc_DATA = 104;
    private final int LOAD_qjcj_DATA = 105;
    private final int LOAD_apex_DATA = 111;
    private final int LOAD_YXLM_DATA2 = 106;
    private final int LOAD_WZRY_DATA2 = 107;
    private final int LOAD_JDQS_DATA2 = 108;
    private final int LOAD_cjzc_DATA2 = 109;
    private final int LOAD_qjcj_DATA2 = 110;
    private final int LOAD_apex_DATA2 = 112;
    /**
     * Holds the game ID parsed at the start of loadDaileve.
     */
    private int lastGameId = 0;
    private LinearLayout ll_daiyu_order, ll_daiyu_order_pj, ll_daiyu_order_xyf,
            ll_in_yxlm, ll_in_jdqs, ll_in_wzry, ll_in_cjzc, ll_in_qjcj, ll_in_apex;
    /**
     * The rl_rz_* rows hold the apply entry shown while a game is not applied for. The *_rl rows
     * open the price popup in mode 1, and the *_rl2 rows open it in mode 2 once checkIsDaiyu finds
     * pass type "2" for that game.
     */
    private RelativeLayout rl_rz_yxlm, rl_rz_wzry, rl_rz_jdqs, rl_rz_cjzc, rl_rz_qjcj, rl_rz_apex, jdqs_rl, wzry_rl, yxlm_rl, cjzc_rl, qjcj_rl, apex_rl, jdqs_rl2, wzry_rl2, yxlm_rl2, cjzc_rl2, qjcj_rl2, apex_rl2;
    private TextView tv_isyxlm_dw, tv_isyxlm_dj, tv_isyxlm_pf,
            tv_iswzry_dw, tv_iswzry_dj, tv_iswzry_pf,
            tv_isjdqs_dw, tv_isjdqs_dj, tv_isjdqs_pf,
            tv_iscjzc_dw, tv_iscjzc_dj, tv_iscjzc_pf,
            tv_isqjcj_dw, tv_isqjcj_dj, tv_isqjcj_pf,
            tv_isapex_dj;
    /**
     * For each game, *_tv shows the order type label, *_price the price loaded by getDaiyuMessage
     * and *_price2 the price loaded by getDaiyuMessage2.
     */
    private TextView yxlm_tv, wzry_tv, jdqs_tv, cjzc_tv, qjcj_tv, apex_tv, apex_price, yxlm_price, wzry_price, jdqs_price, cjzc_price, qjcj_price,
            apex_price2, yxlm_price2, wzry_price2, jdqs_price2, cjzc_price2, qjcj_price2;
    private TextView tv_yxlm_rz, tv_jdqs_rz, tv_wzry_rz, tv_cjzc_rz, tv_qjcj_rz, tv_apex_rz;
    private TextView tv_lj_money, tv_daiyu_order_count, tv_daiyu_order_pj, tv_daiyu_order_xyf;
    private CheckBox cb_yxlm_open, cb_wzry_open, cb_jdqs_open, cb_cjzc_open, cb_cjqj_open, cb_apex_open;
    /**
     * Multiple values from the game list, one list per game, appended in handlery. Every price
     * label reads index 0 to pick its unit: "1" gives "条/半小时" and any other value gives "条/小时". An
     * empty list makes get(0) throw, so these must be filled before checkIsDaiyu or any price case
     * runs.
     */
    private List<String> listyxlm = new ArrayList<String>();
    private List<String> listwzry = new ArrayList<String>();
    private List<String> listjdqs = new ArrayList<String>();
    private List<String> listcjzc = new ArrayList<String>();
    private List<String> listqjcj = new ArrayList<String>();
    private List<String> listapex = new ArrayList<String>();

    /**
     * Hour values from the same game list entries, appended in step with the Multiple lists so
     * both share one index per entry.
     */
    private List<String> listyxlmtime = new ArrayList<String>();
    private List<String> listwzrytime = new ArrayList<String>();
    private List<String> listjdqstime = new ArrayList<String>();
    private List<String> listcjzctime = new ArrayList<String>();
    private List<String> listqjcjtime = new ArrayList<String>();
    private List<String> listapextime = new ArrayList<String>();

    private List<String> listyxlmPrice = new ArrayList<String>();
    private List<String> listwzryPrice = new ArrayList<String>();
    private List<String> listjdqsPrice = new ArrayList<String>();
    private List<String> listcjzcPrice = new ArrayList<String>();
    private List<String> listqjcjPrice = new ArrayList<String>();
    /**
     * isFirst makes the first onResume after onCreate skip the state refresh. Each of the other
     * flags is set when that game's apply screen is started, and it makes the next onResume fetch
     * that game's apply state.
     */
    private boolean isFirst = true, isYx = false, isWz = false, isJd = false, isCj = false, isQj = false, isAP = false;
    /**
     * Filled field by field in the SQ_DAIYU_YX and SQ_DAIYU_WZ cases. Their State values decide
     * whether the applied view or the apply entry is shown for yxlm and wzry.
     */
    private DaiyuYx daiyuYx = new DaiyuYx();
    private DaiyuWz daiyuWz = new DaiyuWz();
    /**
     * Price preview inside the current popup. The checkbox listener and the text watcher both
     * write to it, and the confirm button reads it.
     */
    private TextView tv_price;
    /**
     * newStr holds the price sent by the last confirm. strData holds the raw UpdateApplyPrice
     * reply; it is written on a worker thread just before code 99 is posted and read inside that
     * case.
     */
    private String newStr, strData;
    /**
     * popupWindow2 is replaced by a new window on each showShareWindow2 call, so code 99 dismisses
     * the window created last.
     */
    private BasePopupWindow popupWindow, popupWindow2;
    /**
     * listLevelYx receives the Data list of the GetLevel reply in case 88.
     */
    private List<Map<String, Object>> listAreaYx, listLevelYx;
    /**
     * Holds the six checkboxes of the current popup and is reassigned on each showShareWindow2
     * call, so onCheckedChanged acts on the newest window's boxes.
     */
    private CheckBox[] checkBoxes = new CheckBox[6];
    /**
     * Game ID of the row whose popup was opened last. UpdatePrice sends it, and code 99 reloads
     * that game's price after a successful change.
     */
    private int gameId = 0;
    /**
     * Price JSON parsed from ApplyPrice, keyed by game ID as text. It is assigned in
     * LOAD_GET_RECOUT before loadGame starts, so checkIsDaiyu, reached later from the game list
     * reply, can read it for pass type "3".
     */
    private JSONObject jsonObject;
    /**
     * Static copy of the activity, set in onCreate. It is used for the progress dialog, toasts,
     * intents and the name lookups in JsonUtil.
     */
    private static Context context;
    /**
     * Either 1 or 2, copied from the popup type when the user confirms. Code 99 uses it to reload
     * through getDaiyuMessage (first price view) or getDaiyuMessage2 (second price view).
     */
    private int updateMode = 0;

    /**
     * Sets up the title bar and back button before the network check. This way the screen can
     * still be closed when MyApplication.checkNetWork reports "0", which returns early and leaves
     * init and all loading undone.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_activity_is_daiyu);
        instance = this;
        context = this;
        TextView text = (TextView) findViewById(R.id.my_title_text);
        text.setText("我是带鱼");
        ImageView imageView = (ImageView) findViewById(R.id.image_left);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (MyApplication.checkNetWork(context).equals("0")) {
            return;
        }
        // init must run before the loading chains, because every handler case they reach writes
        // into views that init looks up. Without it, those fields stay null.
        init();
        queryWithdrawalsMoney();
        // Starts a separate chain that calls JsonUtil.getApply for steps 1 to 5 and then for type
        // 7, each on its own thread. It runs alongside the commission chain and does not post to
        // either handler.
        saveApplyDaiyu(1);
    }

    /**
     * Asks the ONReceive endpoint to flip order taking for one game. The reply goes to handler
     * under a code chosen from the game ID. The handler case dismisses the progress shown here,
     * sets the switch drawable and passes the new state to SP.
     */
    private void openReceive(final String GameID) {
        HttpUtil.showProgress(context, "加载中...");
        // The same millisecond value goes into Timestamp and into the Nonstr input, so both
        // describe one request. Nonstr is the JsonUtil.MD5 of MyApplication.key, then this time,
        // then the user token.
        long lTimeCuo = System.currentTimeMillis();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", SP.getUserId());
        params.put("GameID", GameID);
        params.put("Timestamp", "" + lTimeCuo);
        final String nonstr = MyApplication.key + lTimeCuo + SP.getUserToken();
        params.put("Nonstr", JsonUtil.MD5(nonstr));
        new Thread() {
            public void run() {
                String data = JsonUtil.getPostData(MyApplication.IP_USER + "ONReceive", params);
                Message msg = new Message();
                msg.obj = data;
                // Maps the game ID to a reply code: "1" to 11, "2" to 12, "3" to 13, "4" to 66,
                // "7" to 77 and "6" to 301. Any other ID posts no message, so no case dismisses
                // the progress.
                if (GameID.equals("1")) {
                    msg.what = 11;
                    handler.sendMessage(msg);
                } else if (GameID.equals("2")) {
                    msg.what = 12;
                    handler.sendMessage(msg);
                } else if (GameID.equals("3")) {
                    msg.what = 13;
                    handler.sendMessage(msg);
                } else if (GameID.equals("4")) {
                    msg.what = 66;
                    handler.sendMessage(msg);
                } else if (GameID.equals("7")) {
                    msg.what = 77;
                    handler.sendMessage(msg);
                } else if (GameID.equals("6")) {
                    msg.what = 301;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Posts to SuperApply with the same signed parameters as openReceive, using s as the game ID.
     * The reply always comes back as code 15, whose case toasts the server's Message.
     */
    private void SuperApply(final String s) {
        HttpUtil.showProgress(context, "升级中...");
        long lTimeCuo = System.currentTimeMillis();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", SP.getUserId());
        params.put("GameID", s);
        params.put("Timestamp", "" + lTimeCuo);
        final String nonstr = MyApplication.key + lTimeCuo + SP.getUserToken();
        params.put("Nonstr", JsonUtil.MD5(nonstr));
        new Thread() {
            public void run() {
                String data = JsonUtil.getPostData(MyApplication.IP_USER + "SuperApply", params);
                Message msg = new Message();
                msg.obj = data;
                msg.what = 15;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Finds the views of the main layout and wires their listeners; no data is loaded here. Each
     * rz label starts with Tools.getDaiyuStateName for its game ID (1, 4, 7, 2, 3 and 6 in that
     * order). The later state cases replace these with the text from Tools.getDaiyuStateNameStr.
     */
    private void init() {
        ll_daiyu_order = (LinearLayout) findViewById(R.id.ll_daiyu_order);
        ll_daiyu_order.setOnClickListener(this);
        ll_daiyu_order_pj = (LinearLayout) findViewById(R.id.ll_daiyu_order_pj);
        ll_daiyu_order_pj.setOnClickListener(this);
        ll_daiyu_order_xyf = (LinearLayout) findViewById(R.id.ll_daiyu_order_xyf);
        ll_daiyu_order_xyf.setOnClickListener(this);
        tv_yxlm_rz = (TextView) findViewById(R.id.tv_yxlm_rz);
        tv_yxlm_rz.setText(Tools.getDaiyuStateName(1));
        tv_yxlm_rz.setOnClickListener(this);
        tv_cjzc_rz = (TextView) findViewById(R.id.tv_cjzc_rz);
        tv_cjzc_rz.setText(Tools.getDaiyuStateName(4));
        tv_cjzc_rz.setOnClickListener(this);
        tv_qjcj_rz = (TextView) findViewById(R.id.tv_qjcj_rz);
        tv_qjcj_rz.setText(Tools.getDaiyuStateName(7));
        tv_qjcj_rz.setOnClickListener(this);
        tv_wzry_rz = (TextView) findViewById(R.id.tv_wzry_rz);
        tv_wzry_rz.setText(Tools.getDaiyuStateName(2));
        tv_wzry_rz.setOnClickListener(this);
        tv_jdqs_rz = (TextView) findViewById(R.id.tv_jdqs_rz);
        tv_jdqs_rz.setText(Tools.getDaiyuStateName(3));
        tv_jdqs_rz.setOnClickListener(this);
        tv_apex_rz = (TextView) findViewById(R.id.tv_apex_rz);
        tv_apex_rz.setText(Tools.getDaiyuStateName(6));
        tv_apex_rz.setOnClickListener(this);
        tv_lj_money = (TextView) findViewById(R.id.tv_lj_money);
        yxlm_tv = (TextView) findViewById(R.id.yxlm_tv);
        wzry_tv = (TextView) findViewById(R.id.wzry_tv);
        jdqs_tv = (TextView) findViewById(R.id.jdqs_tv);
        cjzc_tv = (TextView) findViewById(R.id.cjzc_tv);
        qjcj_tv = (TextView) findViewById(R.id.qjcj_tv);
        apex_tv = (TextView) findViewById(R.id.apex_tv);
        apex_price = (TextView) findViewById(R.id.apex_price);
        yxlm_price = (TextView) findViewById(R.id.yxlm_price);
        wzry_price = (TextView) findViewById(R.id.wzry_price);
        jdqs_price = (TextView) findViewById(R.id.jdqs_price);
        cjzc_price = (TextView) findViewById(R.id.cjzc_price);
        qjcj_price = (TextView) findViewById(R.id.qjcj_price);
        apex_price2 = (TextView) findViewById(R.id.apex_price2);
        yxlm_price2 = (TextView) findViewById(R.id.yxlm_price2);
        wzry_price2 = (TextView) findViewById(R.id.wzry_price2);
        jdqs_price2 = (TextView) findViewById(R.id.jdqs_price2);
        cjzc_price2 = (TextView) findViewById(R.id.cjzc_price2);
        qjcj_price2 = (TextView) findViewById(R.id.qjcj_price2);
        tv_daiyu_order_count = (TextView) findViewById(R.id.tv_daiyu_order_count);
        tv_daiyu_order_pj = (TextView) findViewById(R.id.tv_daiyu_order_pj);
        tv_daiyu_order_xyf = (TextView) findViewById(R.id.tv_daiyu_order_xyf);
        //是带鱼
        ll_in_yxlm = (LinearLayout) findViewById(R.id.ll_in_yxlm);
        ll_in_jdqs = (LinearLayout) findViewById(R.id.ll_in_jdqs);
        ll_in_wzry = (LinearLayout) findViewById(R.id.ll_in_wzry);
        ll_in_cjzc = (LinearLayout) findViewById(R.id.ll_in_cjzc);
        ll_in_qjcj = (LinearLayout) findViewById(R.id.ll_in_qjcj);
        ll_in_apex = (LinearLayout) findViewById(R.id.ll_in_apex);
        //不是带鱼
        rl_rz_yxlm = (RelativeLayout) findViewById(R.id.rl_rz_yxlm);
        rl_rz_wzry = (RelativeLayout) findViewById(R.id.rl_rz_wzry);
        rl_rz_jdqs = (RelativeLayout) findViewById(R.id.rl_rz_jdqs);
        rl_rz_qjcj = (RelativeLayout) findViewById(R.id.rl_rz_qjcj);
        rl_rz_cjzc = (RelativeLayout) findViewById(R.id.rl_rz_cjzc);
        rl_rz_apex = (RelativeLayout) findViewById(R.id.rl_rz_apex);

        jdqs_rl = (RelativeLayout) findViewById(R.id.jdqs_rl);
        jdqs_rl2 = (RelativeLayout) findViewById(R.id.jdqs_rl2);
        wzry_rl = (RelativeLayout) findViewById(R.id.wzry_rl);
        wzry_rl2 = (RelativeLayout) findViewById(R.id.wzry_rl2);
        yxlm_rl = (RelativeLayout) findViewById(R.id.yxlm_rl);
        yxlm_rl2 = (RelativeLayout) findViewById(R.id.yxlm_rl2);
        cjzc_rl = (RelativeLayout) findViewById(R.id.cjzc_rl);
        cjzc_rl2 = (RelativeLayout) findViewById(R.id.cjzc_rl2);
        qjcj_rl = (RelativeLayout) findViewById(R.id.qjcj_rl);
        qjcj_rl2 = (RelativeLayout) findViewById(R.id.qjcj_rl2);
        apex_rl = (RelativeLayout) findViewById(R.id.apex_rl);
        apex_rl2 = (RelativeLayout) findViewById(R.id.apex_rl2);
        // Each first-price row stores its game ID in gameId before opening the popup in mode 1. A
        // later confirm and the code 99 reload both use that game. checkIsDaiyu turns these rows
        // off with setClickable(false) when the pass type is "2".
        jdqs_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gameId = 3;
                showShareWindow2(v, 1);
            }
        });
        wzry_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gameId = 2;
                showShareWindow2(v, 1);
            }
        });
        yxlm_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gameId = 1;
                showShareWindow2(v, 1);
            }
        });
        cjzc_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gameId = 4;
                showShareWindow2(v, 1);
            }
        });
        qjcj_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gameId = 7;
                showShareWindow2(v, 1);
            }
        });
        apex_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gameId = 6;
                showShareWindow2(v, 1);
            }
        });


        // Each pass-type label is filled from JsonUtil.getDaiyuDengjiName only when SP.getDaiyuJk
        // gives a non-null value for that game's key. Otherwise the label keeps its layout text.
        // The pf views are left for LOAD_PJ_ to fill.
        tv_isyxlm_dj = (TextView) findViewById(R.id.tv_isyxlm_dj);
        if (SP.getDaiyuJk("YxJkPassType") != null) {
            tv_isyxlm_dj.setText(JsonUtil.getDaiyuDengjiName(context, SP.getDaiyuJk("YxJkPassType")));
        }
        tv_isyxlm_pf = (TextView) findViewById(R.id.tv_isyxlm_pf);
        tv_iswzry_dj = (TextView) findViewById(R.id.tv_iswzry_dj);
        if (SP.getDaiyuJk("WzJkPassType") != null) {
            tv_iswzry_dj.setText(JsonUtil.getDaiyuDengjiName(context, SP.getDaiyuJk("WzJkPassType")));
        }
        tv_iswzry_pf = (TextView) findViewById(R.id.tv_iswzry_pf);
        tv_isjdqs_dj = (TextView) findViewById(R.id.tv_isjdqs_dj);
        if (SP.getDaiyuJk("JdJkPassType") != null) {
            tv_isjdqs_dj.setText(JsonUtil.getDaiyuDengjiName(context, SP.getDaiyuJk("JdJkPassType")));
        }
        tv_isjdqs_pf = (TextView) findViewById(R.id.tv_isjdqs_pf);
        tv_iscjzc_dj = (TextView) findViewById(R.id.tv_iscjzc_dj);
        if (SP.getDaiyuJk("CjJkPassType") != null) {
            tv_iscjzc_dj.setText(JsonUtil.getDaiyuDengjiName(context, SP.getDaiyuJk("CjJkPassType")));
        }
        tv_iscjzc_pf = (TextView) findViewById(R.id.tv_iscjzc_pf);
        tv_isqjcj_dj = (TextView) findViewById(R.id.tv_isqjcj_dj);
        if (SP.getDaiyuJk("QjkPassType") != null) {
            tv_isqjcj_dj.setText(JsonUtil.getDaiyuDengjiName(context, SP.getDaiyuJk("QjkPassType")));
        }
        tv_isapex_dj = (TextView) findViewById(R.id.tv_isapex_dj);
        if (SP.getDaiyuJk("ApkPassType") != null) {
            tv_isapex_dj.setText(JsonUtil.getDaiyuDengjiName(context, SP.getDaiyuJk("ApkPassType")));
        }
        tv_isqjcj_pf = (TextView) findViewById(R.id.tv_isqjcj_pf);
        // The switches use setOnClickListener rather than a checked listener, so each tap goes
        // through onClick to openReceive. Their look is set only through background drawables, in
        // the reply cases and in getDaiyuIsReceive.
        cb_yxlm_open = (CheckBox) findViewById(R.id.cb_yxlm_open);
        cb_yxlm_open.setOnClickListener(this);
        cb_wzry_open = (CheckBox) findViewById(R.id.cb_wzry_open);
        cb_wzry_open.setOnClickListener(this);
        cb_jdqs_open = (CheckBox) findViewById(R.id.cb_jdqs_open);
        cb_jdqs_open.setOnClickListener(this);
        cb_cjzc_open = (CheckBox) findViewById(R.id.cb_cjzc_open);
        cb_cjzc_open.setOnClickListener(this);
        cb_cjqj_open = (CheckBox) findViewById(R.id.cb_cjqj_open);
        cb_cjqj_open.setOnClickListener(this);
        cb_apex_open = (CheckBox) findViewById(R.id.cb_apex_open);
        cb_apex_open.setOnClickListener(this);
    }

    /**
     * Lays out every game row after the game list has filled the Multiple and Hour lists and
     * jsonObject holds the price JSON; handlery calls it only after both are done. The first half
     * sets prices by pass type. The second half chooses between the applied view and the apply
     * entry through Tools.getApplyType and refreshes each switch. A JSONException from a price
     * lookup ends the method, and the rest of the layout is skipped.
     */
    private void checkIsDaiyu() throws JSONException {
        if (SP.getDaiyuJk("YxJkPassType") != null) {
            // Pass type "2" shows "官方价格" in the first price view, makes the first row
            // non-clickable and gives the rl2 row the popup in mode 2. The price is then loaded
            // through getDaiyuMessage2 into yxlm_price2.
            if (SP.getDaiyuJk("YxJkPassType").equals("2")) {
                yxlm_price.setText("官方价格");
                yxlm_rl2.setVisibility(View.VISIBLE);
                yxlm_rl.setClickable(false);
                yxlm_rl2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gameId = 1;
                        showShareWindow2(v, 2);
                    }
                });
                getDaiyuMessage2("1");
            } else if (SP.getDaiyuJk("YxJkPassType").equals("3")) {
                yxlm_price.setVisibility(View.VISIBLE);
                yxlm_rl.setClickable(true);
                if (listyxlm.get(0).toString().equals("1")) {
                    yxlm_price.setText(jsonObject.getString("1") + "条/半小时");
                } else {
                    yxlm_price.setText(jsonObject.getString("1") + "条/小时");
                }
                getDaiyuMessage("1");
            }
        }
        // The wzry, jdqs, cjzc, qjcj and apex blocks repeat the yxlm pattern. They use game IDs 2,
        // 3, 4, 7 and 6 as jsonObject keys, gameId values and request IDs, and pass types other
        // than "2" or "3" leave the row untouched.
        if (SP.getDaiyuJk("WzJkPassType") != null) {
            if (SP.getDaiyuJk("WzJkPassType").equals("2")) {
                wzry_price.setText("官方价格");
                wzry_rl.setClickable(false);
                wzry_rl2.setVisibility(View.VISIBLE);
                wzry_rl2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gameId = 2;
                        showShareWindow2(v, 2);
                    }
                });
                getDaiyuMessage2("2");
            } else if (SP.getDaiyuJk("WzJkPassType").equals("3")) {
                wzry_price.setVisibility(View.VISIBLE);
                wzry_rl.setClickable(true);
                if (listwzry.get(0).toString().equals("1")) {
                    wzry_price.setText(jsonObject.getString("2") + "条/半小时");
                } else {
                    wzry_price.setText(jsonObject.getString("2") + "条/小时");
                }
                getDaiyuMessage("2");
            }
        }
        if (SP.getDaiyuJk("JdJkPassType") != null) {
            if (SP.getDaiyuJk("JdJkPassType").equals("2")) {
                jdqs_price.setText("官方价格");
                jdqs_rl.setClickable(false);
                jdqs_rl2.setVisibility(View.VISIBLE);
                jdqs_rl2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gameId = 3;
                        showShareWindow2(v, 2);
                    }
                });
                getDaiyuMessage2("3");
            } else if (SP.getDaiyuJk("JdJkPassType").equals("3")) {
                jdqs_price.setVisibility(View.VISIBLE);
                jdqs_rl.setClickable(true);
                if (listjdqs.get(0).toString().equals("1")) {
                    jdqs_price.setText(jsonObject.getString("3") + "条/半小时");
                } else {
                    jdqs_price.setText(jsonObject.getString("3") + "条/小时");
                }
                getDaiyuMessage("3");
            }
        }
        if (SP.getDaiyuJk("CjJkPassType") != null) {
            if (SP.getDaiyuJk("CjJkPassType").equals("2")) {
                cjzc_price.setText("官方价格");
                cjzc_rl.setClickable(false);
                cjzc_rl2.setVisibility(View.VISIBLE);
                cjzc_rl2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gameId = 4;
                        showShareWindow2(v, 2);
                    }
                });
                getDaiyuMessage2("4");
            } else if (SP.getDaiyuJk("CjJkPassType").equals("3")) {
                cjzc_price.setVisibility(View.VISIBLE);
                cjzc_rl.setClickable(true);
                // Only the cjzc price lookup catches its JSONException locally. A missing "4" key
                // leaves the label unchanged, but getDaiyuMessage("4") is still requested and
                // checkIsDaiyu goes on with the next game.
                try {
                    if (listcjzc.get(0).toString().equals("1")) {
                        cjzc_price.setText(jsonObject.getString("4") + "条/半小时");
                    } else {
                        cjzc_price.setText(jsonObject.getString("4") + "条/小时");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getDaiyuMessage("4");
            }
        }
        // Logs the qjcj pass type and the first listqjcj entry under tag zfssd. Reading index 0
        // here requires the game list to have held an entry with ID 5, whatever the pass type.
        Log.i("zfssd", SP.getDaiyuJk("QjkPassType") + "--" + listqjcj.get(0).toString());
        if (SP.getDaiyuJk("QjkPassType") != null) {
            if (SP.getDaiyuJk("QjkPassType").equals("2")) {
                qjcj_price.setText("官方价格");
                qjcj_rl.setClickable(false);
                qjcj_rl2.setVisibility(View.VISIBLE);
                qjcj_rl2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gameId = 7;
                        showShareWindow2(v, 2);
                    }
                });
                getDaiyuMessage2("7");
            } else if (SP.getDaiyuJk("QjkPassType").equals("3")) {
                qjcj_price.setVisibility(View.VISIBLE);
                qjcj_rl.setClickable(true);
                if (listqjcj.get(0).toString().equals("1")) {
                    qjcj_price.setText(jsonObject.getString("7") + "条/半小时");
                } else {
                    qjcj_price.setText(jsonObject.getString("7") + "条/小时");
                }
                getDaiyuMessage("7");
            }
        }
        if (SP.getDaiyuJk("ApkPassType") != null) {
            if (SP.getDaiyuJk("ApkPassType").equals("2")) {
                apex_price.setText("官方价格");
                apex_rl.setClickable(false);
                apex_rl2.setVisibility(View.VISIBLE);
                apex_rl2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gameId = 6;
                        showShareWindow2(v, 2);
                    }
                });
                getDaiyuMessage2("6");
            } else if (SP.getDaiyuJk("ApkPassType").equals("3")) {
                apex_price.setVisibility(View.VISIBLE);
                apex_rl.setClickable(true);
                if (listapex.get(0).toString().equals("1")) {
                    apex_price.setText(jsonObject.getString("6") + "条/半小时");
                } else {
                    apex_price.setText(jsonObject.getString("6") + "条/小时");
                }
                getDaiyuMessage("6");
            }
        }
        // When Tools.getApplyType returns "0", the apply entry is shown and the applied view
        // hidden. Any other value shows the applied view, refreshes the switch and labels the
        // order type from the pass type.
        if (Tools.getApplyType("1").equals("0")) {
            ll_in_yxlm.setVisibility(View.GONE);
            rl_rz_yxlm.setVisibility(View.VISIBLE);
        } else {
            // The background chosen here is replaced by the next call, getDaiyuIsReceive(1), which
            // reads the per-user yxGameOpen flag. The yxlm switch therefore ends up showing that
            // flag.
            if (SP.getDaiyuJk("JdJkIsReceive") != null) {
                cb_yxlm_open.setBackgroundResource(R.drawable.upaaa);
            } else {
                cb_yxlm_open.setBackgroundResource(R.drawable.kaiguan_down2);
            }
            getDaiyuIsReceive(1);
            ll_in_yxlm.setVisibility(View.VISIBLE);
            rl_rz_yxlm.setVisibility(View.GONE);
            // Pass type "2" labels the row "超级订单" and any other value labels it "普通订单".
            // SP.getDaiyuJk must return non-null for this key here, because equals is called on
            // its result.
            if (SP.getDaiyuJk("YxJkPassType").equals("2")) {
                yxlm_tv.setText("超级订单");
                listyxlmtime.get(0).toString().equals("true");
            } else {
                yxlm_tv.setText("普通订单");
                listyxlm.get(0).toString().equals("1");
            }
        }
        if (Tools.getApplyType("2").equals("0")) {
            ll_in_wzry.setVisibility(View.GONE);
            rl_rz_wzry.setVisibility(View.VISIBLE);
        } else {
            getDaiyuIsReceive(2);
            ll_in_wzry.setVisibility(View.VISIBLE);
            rl_rz_wzry.setVisibility(View.GONE);
            if (SP.getDaiyuJk("WzJkPassType").equals("2")) {
                wzry_tv.setText("超级订单");
                listwzrytime.get(0).toString().equals("true");
            } else {
                wzry_tv.setText("普通订单");
                listwzry.get(0).toString().equals("1");
            }
        }
        if (Tools.getApplyType("3").equals("0")) {
            ll_in_jdqs.setVisibility(View.GONE);
            rl_rz_jdqs.setVisibility(View.VISIBLE);
        } else {
            getDaiyuIsReceive(3);
            ll_in_jdqs.setVisibility(View.VISIBLE);
            rl_rz_jdqs.setVisibility(View.GONE);
            if (SP.getDaiyuJk("JdJkPassType").equals("2")) {
                jdqs_tv.setText("超级订单");
                listjdqstime.get(0).toString().equals("true");
            } else {
                jdqs_tv.setText("普通订单");
                listjdqs.get(0).toString().equals("1");
            }
        }
        if (Tools.getApplyType("4").equals("0")) {
            ll_in_cjzc.setVisibility(View.GONE);
            rl_rz_cjzc.setVisibility(View.VISIBLE);
        } else {
            getDaiyuIsReceive(4);
            ll_in_cjzc.setVisibility(View.VISIBLE);
            rl_rz_cjzc.setVisibility(View.GONE);
            if (SP.getDaiyuJk("CjJkPassType").equals("2")) {
                cjzc_tv.setText("超级订单");
                listcjzctime.get(0).toString().equals("true");
            } else {
                cjzc_tv.setText("普通订单");
                listcjzc.get(0).toString().equals("1");
            }
        }
        if (Tools.getApplyType("7").equals("0")) {
            ll_in_qjcj.setVisibility(View.GONE);
            rl_rz_qjcj.setVisibility(View.VISIBLE);
        } else {
            // The qjcj switch is refreshed through case 5 of getDaiyuIsReceive, which reads the
            // qjGameOpen key, even though the rest of this block uses 7.
            getDaiyuIsReceive(5);
            ll_in_qjcj.setVisibility(View.VISIBLE);
            rl_rz_qjcj.setVisibility(View.GONE);
            if (SP.getDaiyuJk("QjkPassType").equals("2")) {
                qjcj_tv.setText("超级订单");
                listqjcjtime.get(0).toString().equals("true");
            } else {
                qjcj_tv.setText("普通订单");
                listqjcj.get(0).toString().equals("1");
            }
        }
        // For apex, a getApplyType of "0" hides both the applied view and the apply entry. The
        // other games show the apply entry in that case.
        if (Tools.getApplyType("6").equals("0")) {
            ll_in_apex.setVisibility(View.GONE);
            rl_rz_apex.setVisibility(View.GONE);
        } else {
            getDaiyuIsReceive(6);
            ll_in_apex.setVisibility(View.VISIBLE);
            rl_rz_apex.setVisibility(View.GONE);
            if (SP.getDaiyuJk("ApkPassType").equals("2")) {
                apex_tv.setText("超级订单");
                listapextime.get(0).toString().equals("true");
            } else {
                apex_tv.setText("普通订单");
                listapex.get(0).toString().equals("1");
            }
        }
    }

    /**
     * Handles the six switches, the three order entries and the six apply labels. Nothing happens
     * when MyApplication.checkNetWork reports "0". A switch tap only starts openReceive; the
     * drawable changes when the reply arrives, not at the tap.
     */
    public void onClick(View v) {
        if (MyApplication.checkNetWork(context).equals("0")) {
            return;
        }
        switch (v.getId()) {
            case R.id.cb_apex_open://apex开关
                openReceive("6");
                break;
            case R.id.cb_cjqj_open:
                openReceive("7");
                break;
            case R.id.cb_cjzc_open://刺激战场开关
                openReceive("4");
                break;
            case R.id.cb_jdqs_open: //绝地求生开关
                openReceive("3");
                break;
            case R.id.cb_wzry_open: //王者荣耀开关
                openReceive("2");
                break;
            case R.id.cb_yxlm_open: //英雄联盟开关
                openReceive("1");
                break;
            // The order, rating and credit entries each open their own screen with no extras.
            case R.id.ll_daiyu_order: //带鱼订单
                startActivity(new Intent(context, DaiyuOrderActivity.class));
                break;
            case R.id.ll_daiyu_order_pj: //评价
                startActivity(new Intent(context, DaiyuPjActivity.class));
                break;
            case R.id.ll_daiyu_order_xyf: //信用分
                startActivity(new Intent(context, CreditscoreActivity.class));
                break;
            // All six apply labels follow one rule. If any label reads "申请中", a toast blocks the
            // apply. If this label reads "已取消带鱼资格", a different toast is shown. Otherwise
            // Tools.getDaiyuStateClick decides: "yes" opens ApplyDaiyuActivity with daiyuType, and
            // any other reply is shown as the toast text.
            case R.id.tv_apex_rz: //Apex 英雄
                if (tv_yxlm_rz.getText().toString().equals("申请中") ||
                        tv_wzry_rz.getText().toString().equals("申请中") ||
                        tv_jdqs_rz.getText().toString().equals("申请中") ||
                        tv_cjzc_rz.getText().toString().equals("申请中") ||
                        tv_qjcj_rz.getText().toString().equals("申请中") ||
                        tv_apex_rz.getText().toString().equals("申请中")) {
                    ToastMessage.show(context, "你有带鱼正在申请中,请通过后在来认证吧!");
                } else {
                    if (tv_apex_rz.getText().toString().equals("已取消带鱼资格")) {
                        ToastMessage.show(context, "该游戏带鱼资格已被取消，如需恢复请联系在线客服!");
                    } else {
                        if (Tools.getDaiyuStateClick(6).equals("yes")) {
                            Intent intent = new Intent(context, ApplyDaiyuActivity.class);
                            intent.putExtra("daiyuType", "6");
                            startActivity(intent);
                            // Setting isAP makes the next onResume call getDaiyuStateData(6),
                            // which refreshes tv_apex_rz once the user comes back.
                            isAP = true;
                        } else {
                            ToastMessage.show(context, Tools.getDaiyuStateClick(6));
                        }
                    }
                }
                break;
            case R.id.tv_cjzc_rz: //刺激战场带鱼认证
                if (tv_yxlm_rz.getText().toString().equals("申请中") ||
                        tv_wzry_rz.getText().toString().equals("申请中") ||
                        tv_jdqs_rz.getText().toString().equals("申请中") ||
                        tv_cjzc_rz.getText().toString().equals("申请中") ||
                        tv_qjcj_rz.getText().toString().equals("申请中") ||
                        tv_apex_rz.getText().toString().equals("申请中")) {
                    ToastMessage.show(context, "你有带鱼正在申请中,请通过后在来认证吧!");
                } else {
                    if (tv_cjzc_rz.getText().toString().equals("已取消带鱼资格")) {
                        ToastMessage.show(context, "该游戏带鱼资格已被取消，如需恢复请联系在线客服!");
                    } else {
                        if (Tools.getDaiyuStateClick(4).equals("yes")) {
                            Intent intent = new Intent(context, ApplyDaiyuActivity.class);
                            intent.putExtra("daiyuType", "4");
                            startActivity(intent);
                            isCj = true;
                        } else {
                            ToastMessage.show(context, Tools.getDaiyuStateClick(4));
                        }
                    }
                }
                break;
            case R.id.tv_jdqs_rz: //绝地求生带鱼认证
                if (tv_yxlm_rz.getText().toString().equals("申请中") ||
                        tv_wzry_rz.getText().toString().equals("申请中") ||
                        tv_jdqs_rz.getText().toString().equals("申请中") ||
                        tv_cjzc_rz.getText().toString().equals("申请中") ||
                        tv_qjcj_rz.getText().toString().equals("申请中") ||
                        tv_apex_rz.getText().toString().equals("申请中")) {
                    ToastMessage.show(context, "你有带鱼正在申请中,请通过后在来认证吧!");
                } else {
                    if (tv_jdqs_rz.getText().toString().equals("已取消带鱼资格")) {
                        ToastMessage.show(context, "该游戏带鱼资格已被取消，如需恢复请联系在线客服!");
                    } else {
                        if (Tools.getDaiyuStateClick(3).equals("yes")) {
                            Intent intent = new Intent(context, ApplyDaiyuActivity.class);
                            intent.putExtra("daiyuType", "3");
                            startActivity(intent);
                            isJd = true;
                        } else {
                            ToastMessage.show(context, Tools.getDaiyuStateClick(3));
                        }
                    }
                }
                break;
            case R.id.tv_qjcj_rz:
                if (tv_yxlm_rz.getText().toString().equals("申请中") ||
                        tv_wzry_rz.getText().toString().equals("申请中") ||
                        tv_jdqs_rz.getText().toString().equals("申请中") ||
                        tv_cjzc_rz.getText().toString().equals("申请中") ||
                        tv_qjcj_rz.getText().toString().equals("申请中") ||
                        tv_apex_rz.getText().toString().equals("申请中")) {
                    ToastMessage.show(context, "你有带鱼正在申请中,请通过后在来认证吧!");
                } else {
                    if (tv_qjcj_rz.getText().toString().equals("已取消带鱼资格")) {
                        ToastMessage.show(context, "该游戏带鱼资格已被取消，如需恢复请联系在线客服!");
                    } else {
                        // For qjcj, the click check uses 5, while the intent passes daiyuType "7"
                        // and onResume refreshes apply type 7.
                        if (Tools.getDaiyuStateClick(5).equals("yes")) {
                            Intent intent = new Intent(context, ApplyDaiyuActivity.class);
                            intent.putExtra("daiyuType", "7");
                            startActivity(intent);
                            isQj = true;
                        } else {
                            ToastMessage.show(context, Tools.getDaiyuStateClick(5));
                        }
                    }
                }
                break;
            case R.id.tv_wzry_rz:
                if (tv_yxlm_rz.getText().toString().equals("申请中") ||
                        tv_wzry_rz.getText().toString().equals("申请中") ||
                        tv_jdqs_rz.getText().toString().equals("申请中") ||
                        tv_cjzc_rz.getText().toString().equals("申请中") ||
                        tv_qjcj_rz.getText().toString().equals("申请中") ||
                        tv_apex_rz.getText().toString().equals("申请中")) {
                    ToastMessage.show(context, "你有带鱼正在申请中,请通过后在来认证吧!");
                } else {
                    if (tv_wzry_rz.getText().toString().equals("已取消带鱼资格")) {
                        ToastMessage.show(context, "该游戏带鱼资格已被取消，如需恢复请联系在线客服!");
                    } else {
                        if (Tools.getDaiyuStateClick(2).equals("yes")) {
                            Intent intent = new Intent(context, ApplyDaiyuActivity.class);
                            intent.putExtra("daiyuType", "2");
                            startActivity(intent);
                            isWz = true;
                        } else {
                            ToastMessage.show(context, Tools.getDaiyuStateClick(2));
                        }
                    }
                }
                break;
            case R.id.tv_yxlm_rz:
                if (tv_yxlm_rz.getText().toString().equals("申请中") ||
                        tv_wzry_rz.getText().toString().equals("申请中") ||
                        tv_jdqs_rz.getText().toString().equals("申请中") ||
                        tv_cjzc_rz.getText().toString().equals("申请中") ||
                        tv_qjcj_rz.getText().toString().equals("申请中") ||
                        tv_apex_rz.getText().toString().equals("申请中")) {
                    ToastMessage.show(context, "你有带鱼正在申请中,请通过后在来认证吧!");
                } else {
                    if (tv_yxlm_rz.getText().toString().equals("已取消带鱼资格")) {
                        ToastMessage.show(context, "该游戏带鱼资格已被取消，如需恢复请联系在线客服!");
                    } else {
                        if (Tools.getDaiyuStateClick(1).equals("yes")) {
                            Intent intent = new Intent(context, ApplyDaiyuActivity.class);
                            intent.putExtra("daiyuType", "1");
                            startActivity(intent);
                            isYx = true;
                        } else {
                            ToastMessage.show(context, Tools.getDaiyuStateClick(1));
                        }
                    }
                }
                break;
        }
    }

    /**
     * 获取累计佣金
     */
    private void queryWithdrawalsMoney() {
        // Builds a GET URL to GetWithdrawalsMoney with userID, Timestamp and a Nonstr built from
        // key, time and token. Only the first line of the reply is parsed. Both the success path
        // and any exception post LOAD_YONGJIN, the failure with a null obj, so the handler case
        // always moves on to getRecipetCount and getApply.
        final long longTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder path = new StringBuilder(MyApplication.IP_MONEY).append("GetWithdrawalsMoney").append("?").append("userID=").append(SP.getUserId())
                            .append("&Timestamp=").append(longTime)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + longTime + SP.getUserToken()));
                    URL url = new URL(path.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Reads the body as UTF-8. readLine returns only the first line, so a reply
                    // spread over several lines would be cut off before getMapForJson parses it.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    Map<String, Object> temp = HttpUtil.getMapForJson(br.readLine());
                    Message msg = new Message();
                    msg.obj = temp;
                    msg.what = LOAD_YONGJIN;
                    handler.sendMessage(msg);
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(LOAD_YONGJIN);
                }
            }
        }.start();
    }

    /**
     * Fetches the list from JsonUtil.getUserListInfo for the current user and posts it as
     * LOAD_GET_RECOUT. That case reads the order count and the price JSON from the first entry,
     * then starts loadGame and queryGetEvaluateAll.
     */
    private void getRecipetCount() {
        new Thread() {
            public void run() {
                List<Map<String, Object>> data = JsonUtil.getUserListInfo(SP.getUserId());
                Message msg = new Message();
                msg.obj = data;
                msg.what = LOAD_GET_RECOUT;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Requests GetOwnInfo for the current user and posts the raw text as LOAD_GET_RECOUT2. The
     * credit score is then read from Data, then User, then CreditScore.
     */
    private void getApply() {
        new Thread() {
            public void run() {
                String data = JsonUtil.getOwnInfo("GetOwnInfo", SP.getUserId());
                Message msg = new Message();
                msg.obj = data;
                msg.what = LOAD_GET_RECOUT2;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取某个游戏是否开启
     */
    private void getDaiyuIsReceive(int i) {
        // Sets one switch background from SP.getGameOpen, keyed by a game prefix plus the user ID:
        // drawable upaaa when true and kaiguan_down2 when false. Cases 1 to 6 map to yxlm, wzry,
        // jdqs, cjzc, qjcj and apex, and any other value does nothing. The keys must match those
        // written in the openReceive reply cases.
        switch (i) {
            case 1://英雄联盟
                if (SP.getGameOpen("yxGameOpen" + SP.getUserId())) {
                    cb_yxlm_open.setBackgroundResource(R.drawable.upaaa);
                } else {
                    cb_yxlm_open.setBackgroundResource(R.drawable.kaiguan_down2);
                }
                break;
            case 2:
                if (SP.getGameOpen("wzGameOpen" + SP.getUserId())) {
                    cb_wzry_open.setBackgroundResource(R.drawable.upaaa);
                } else {
                    cb_wzry_open.setBackgroundResource(R.drawable.kaiguan_down2);
                }
                break;
            case 3:
                if (SP.getGameOpen("jdGameOpen" + SP.getUserId())) {
                    cb_jdqs_open.setBackgroundResource(R.drawable.upaaa);
                } else {
                    cb_jdqs_open.setBackgroundResource(R.drawable.kaiguan_down2);
                }
                break;
            case 4:
                if (SP.getGameOpen("cjGameOpen" + SP.getUserId())) {
                    cb_cjzc_open.setBackgroundResource(R.drawable.upaaa);
                } else {
                    cb_cjzc_open.setBackgroundResource(R.drawable.kaiguan_down2);
                }
                break;
            case 5:
                if (SP.getGameOpen("qjGameOpen" + SP.getUserId())) {
                    cb_cjqj_open.setBackgroundResource(R.drawable.upaaa);
                } else {
                    cb_cjqj_open.setBackgroundResource(R.drawable.kaiguan_down2);
                }
                break;
            case 6:
                if (SP.getGameOpen("apGameOpen" + SP.getUserId())) {
                    cb_apex_open.setBackgroundResource(R.drawable.upaaa);
                } else {
                    cb_apex_open.setBackgroundResource(R.drawable.kaiguan_down2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Main-thread receiver for every worker result except the game list. Each case casts msg.obj
     * to the type its sender put there: String, Map or List. Several cases return early when
     * parsing gives null, which also skips any follow-up request that case would start.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Copies the first Data entry into daiyuYx, fills the level and pass labels, and
                // shows the applied view only when State is "3". Any other State, or none, shows
                // the apply entry. SQ_DAIYU_WZ does the same for wzry.
                case SQ_DAIYU_YX:
                    String yx_str = (String) msg.obj;
                    Map<String, Object> temp = HttpUtil.getMapForJson(yx_str);
                    if (temp == null) {
                        return;
                    }
                    // Data is wrapped in brackets so that a single JSON object parses as a
                    // one-element list. The same wrapping is used in every case below that reads
                    // Data as a list.
                    List<Map<String, Object>> yx_list = HttpUtil.getListForJson("[" + temp.get("Data").toString() + "]");
                    if (!yx_list.isEmpty() && yx_list.size() > 0) {
                        daiyuYx.setType(yx_list.get(0).get("Type").toString());
                        daiyuYx.setAreaID(Integer.parseInt(yx_list.get(0).get("AreaID").toString()));
                        daiyuYx.setGameID(Integer.parseInt(yx_list.get(0).get("GameID").toString()));
                        daiyuYx.setInvestigateTime(yx_list.get(0).get("InvestigateTime").toString());
                        daiyuYx.setUserID(Integer.parseInt(yx_list.get(0).get("UserID").toString()));
                        daiyuYx.setName(yx_list.get(0).get("Name").toString());
                        daiyuYx.setState(yx_list.get(0).get("State").toString());
                        daiyuYx.setPassTime(yx_list.get(0).get("PassTime").toString());
                        daiyuYx.setPassType(yx_list.get(0).get("PassType").toString());
                        daiyuYx.setQQ(yx_list.get(0).get("QQ").toString());
                        daiyuYx.setBond(yx_list.get(0).get("Bond").toString());
                        daiyuYx.setCardedImg2(yx_list.get(0).get("CardedImg2").toString());
                        daiyuYx.setLevelID(yx_list.get(0).get("LevelID").toString());
                        daiyuYx.setCarded(yx_list.get(0).get("Carded").toString());
                        daiyuYx.setLevelImg(yx_list.get(0).get("LevelImg").toString());
                        daiyuYx.setApplyTime(yx_list.get(0).get("ApplyTime").toString());
                        daiyuYx.setCardedImg(yx_list.get(0).get("CardedImg").toString());
                        tv_isyxlm_dw.setText(JsonUtil.getLevelName(context, String.valueOf(daiyuYx.getGameID()), String.valueOf(daiyuYx.getLevelID())));
                        tv_isyxlm_dj.setText(JsonUtil.getDaiyuDengjiName(context, daiyuYx.getPassType()));
                    }
                    if (daiyuYx.getState() != null) {
                        if (daiyuYx.getState().equals("3")) {
                            ll_in_yxlm.setVisibility(View.VISIBLE);
                            rl_rz_yxlm.setVisibility(View.GONE);
                        } else {
                            ll_in_yxlm.setVisibility(View.GONE);
                            rl_rz_yxlm.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_in_yxlm.setVisibility(View.GONE);
                        rl_rz_yxlm.setVisibility(View.VISIBLE);
                    }
                    break;
                case SQ_DAIYU_WZ:
                    String wz_str = (String) msg.obj;
                    Map<String, Object> temp1 = HttpUtil.getMapForJson(wz_str);
                    if (temp1 == null) {
                        return;
                    }
                    List<Map<String, Object>> wz_list = HttpUtil.getListForJson("[" + temp1.get("Data").toString() + "]");
                    if (!wz_list.isEmpty() && wz_list.size() > 0) {
                        daiyuWz.setType(wz_list.get(0).get("Type").toString());
                        daiyuWz.setAreaID(Integer.parseInt(wz_list.get(0).get("AreaID").toString()));
                        daiyuWz.setGameID(Integer.parseInt(wz_list.get(0).get("GameID").toString()));
                        daiyuWz.setInvestigateTime(wz_list.get(0).get("InvestigateTime").toString());
                        daiyuWz.setUserID(Integer.parseInt(wz_list.get(0).get("UserID").toString()));
                        daiyuWz.setName(wz_list.get(0).get("Name").toString());
                        daiyuWz.setState(wz_list.get(0).get("State").toString());
                        daiyuWz.setPassTime(wz_list.get(0).get("PassTime").toString());
                        daiyuWz.setPassType(wz_list.get(0).get("PassType").toString());
                        daiyuWz.setQQ(wz_list.get(0).get("QQ").toString());
                        daiyuWz.setBond(wz_list.get(0).get("Bond").toString());
                        daiyuWz.setCardedImg2(wz_list.get(0).get("CardedImg2").toString());
                        daiyuWz.setLevelID(wz_list.get(0).get("LevelID").toString());
                        daiyuWz.setCarded(wz_list.get(0).get("Carded").toString());
                        daiyuWz.setLevelImg(wz_list.get(0).get("LevelImg").toString());
                        daiyuWz.setApplyTime(wz_list.get(0).get("ApplyTime").toString());
                        daiyuWz.setCardedImg(wz_list.get(0).get("CardedImg").toString());
                        tv_iswzry_dw.setText(JsonUtil.getLevelName(context, String.valueOf(daiyuWz.getGameID()), String.valueOf(daiyuWz.getLevelID())));
                        tv_iswzry_dj.setText(JsonUtil.getDaiyuDengjiName(context, daiyuWz.getPassType()));
                    }
                    if (daiyuWz.getState() != null) {
                        if (daiyuWz.getState().equals("3")) {
                            ll_in_wzry.setVisibility(View.VISIBLE);
                            rl_rz_wzry.setVisibility(View.GONE);
                        } else {
                            ll_in_wzry.setVisibility(View.GONE);
                            rl_rz_wzry.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_in_wzry.setVisibility(View.GONE);
                        rl_rz_wzry.setVisibility(View.VISIBLE);
                    }
                    break;
                // Each state case writes Tools.getDaiyuStateNameStr of the raw apply text into
                // that game's rz label. The apply-label checks in onClick then compare against
                // this text.
                case LOAD_DAIYU_STATE_YX:
                    String yxnr1 = (String) msg.obj;
                    tv_yxlm_rz.setText(Tools.getDaiyuStateNameStr(yxnr1));
                    break;
                case LOAD_DAIYU_STATE_WZ:
                    String wznr1 = (String) msg.obj;
                    tv_wzry_rz.setText(Tools.getDaiyuStateNameStr(wznr1));
                    break;
                case LOAD_DAIYU_STATE_JD:
                    String jdnr1 = (String) msg.obj;
                    tv_jdqs_rz.setText(Tools.getDaiyuStateNameStr(jdnr1));
                    break;
                case LOAD_DAIYU_STATE_CJ:
                    String cjnr1 = (String) msg.obj;
                    tv_cjzc_rz.setText(Tools.getDaiyuStateNameStr(cjnr1));
                    break;
                case LOAD_DAIYU_STATE_QJ:
                    String qjnr1 = (String) msg.obj;
                    tv_qjcj_rz.setText(Tools.getDaiyuStateNameStr(qjnr1));
                    break;
                case LOAD_DAIYU_STATE_AP:
                    String apnr1 = (String) msg.obj;
                    tv_apex_rz.setText(Tools.getDaiyuStateNameStr(apnr1));
                    break;
                // A null map, as posted after an exception, skips the label but still starts the
                // next two requests. For example, Message "成功" with Data "12.5" puts "¥" followed
                // by Utils.doubleToString(12.5) into tv_lj_money. Any other Message leaves the
                // label as it was.
                case LOAD_YONGJIN://累计佣金
                    Map<String, Object> yongjin = (Map<String, Object>) msg.obj;
                    if (yongjin != null) {
                        if (yongjin.get("Message").toString().equals("成功")) {
                            tv_lj_money.setText("¥" + Utils.doubleToString(Double.parseDouble(yongjin.get("Data").toString())));
                        }
                    }
                    // These two requests start only after the commission result is handled. This
                    // orders the chain: order count, price JSON, game list and rating all come
                    // after this point.
                    getRecipetCount();
                    getApply();
                    break;
                case LOAD_GET_RECOUT: //订单数量
                    List<Map<String, Object>> recipt = (List<Map<String, Object>>) msg.obj;
                    // RecipientCount goes to the order count label. An empty list skips both the
                    // count and loadGame, but the rating request below still runs.
                    if (!recipt.isEmpty() && recipt.size() > 0) {
                        String strr = recipt.get(0).get("RecipientCount").toString(); //订单数量
                        try {
                            // ApplyPrice is parsed into jsonObject before loadGame is started, so
                            // checkIsDaiyu, reached later from handlery, finds it set. Malformed
                            // ApplyPrice text skips loadGame, and then no game row is laid out.
                            jsonObject = new JSONObject(recipt.get(0).get("ApplyPrice").toString()); //游戏价格
                            Log.i("zfssd", jsonObject.toString() + "11111");
                            loadGame();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        tv_daiyu_order_count.setText(strr);
                    }
                    queryGetEvaluateAll();//评价
                    break;
                case LOAD_GET_RECOUT2:// 信用分
                    // Data, User and CreditScore are each parsed from text, one level at a time.
                    // The case stops early when the outer map or the User map is null, leaving the
                    // credit label unchanged.
                    Map<String, Object> map = HttpUtil.getMapForJson((String) msg.obj);
                    if (map == null) {
                        return;
                    }
                    Map<String, Object> map1 = HttpUtil.getMapForJson(map.get("Data").toString());
                    Map<String, Object> map2 = HttpUtil.getMapForJson(map1.get("User").toString());
                    if (map2 == null) {
                        return;
                    }
                    tv_daiyu_order_xyf.setText(map2.get("CreditScore").toString());
                    break;
                // Reads TotalCount and the first rating from the LOAD_PJ_ map. TotalCount "0"
                // shows "（暂无评价）"; any other value such as "3" shows "3条".
                case LOAD_PJ_:
                    Map<String, Object> temp2 = HttpUtil.getMapForJson(((Map<String, Object>) msg.obj).get("Data").toString());
                    if (temp2 == null) {
                        return;
                    }
                    Object count = temp2.get("TotalCount");
                    if (count.toString().equals("0")) {
                        tv_daiyu_order_pj.setText("（暂无评价）");
                    } else {
                        tv_daiyu_order_pj.setText(temp2.get("TotalCount").toString() + "条");
                    }
                    // All square brackets are removed from ObjectList so that its content parses
                    // as one map. The first rating's Evaluate map then gives the Level shown
                    // below.
                    Map<String, Object> objectMap = HttpUtil.getMapForJson(temp2.get("ObjectList").toString().replace("[", "").replace("]", ""));
                    if (objectMap == null) {
                        return;
                    }
                    Map<String, Object> evaluate = HttpUtil.getMapForJson(objectMap.get("Evaluate").toString());
                    if (evaluate == null) {
                        return;
                    }
                    // The same Level is written to the yxlm, wzry, jdqs, cjzc and qjcj rating
                    // views. apex has no rating view among the fields.
                    tv_isyxlm_pf.setText("评分:" + evaluate.get("Level").toString() + "分");
                    tv_iswzry_pf.setText("评分:" + evaluate.get("Level").toString() + "分");
                    tv_isjdqs_pf.setText("评分:" + evaluate.get("Level").toString() + "分");
                    tv_iscjzc_pf.setText("评分:" + evaluate.get("Level").toString() + "分");
                    tv_isqjcj_pf.setText("评分:" + evaluate.get("Level").toString() + "分");
                    break;
                // For each entry of the wrapped Data, the case writes Price to the first yxlm
                // price view, with the unit chosen by index 0 of listyxlm. With several entries,
                // the last one stays shown. Cases 102 to 105 and 111 do the same for the other
                // games.
                case LOAD_YXLM_DATA:
                    Map<String, Object> temp3 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp3 == null) {
                        return;
                    }
                    List<Map<String, Object>> data3 = HttpUtil.getListForJson("[" + temp3.get("Data").toString() + "]");
                    if (!data3.isEmpty() && data3.size() > 0) {
                        for (int i = 0; i < data3.size(); i++) {
                            if (listyxlm.get(0).toString().equals("1")) {
                                yxlm_price.setText(data3.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                yxlm_price.setText(data3.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                case LOAD_WZRY_DATA:
                    Map<String, Object> temp4 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp4 == null) {
                        return;
                    }
                    List<Map<String, Object>> data4 = HttpUtil.getListForJson("[" + temp4.get("Data").toString() + "]");
                    if (!data4.isEmpty() && data4.size() > 0) {
                        for (int i = 0; i < data4.size(); i++) {
                            if (listwzry.get(0).toString().equals("1")) {
                                wzry_price.setText(data4.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                wzry_price.setText(data4.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                case LOAD_JDQS_DATA:
                    Map<String, Object> temp5 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp5 == null) {
                        return;
                    }
                    List<Map<String, Object>> data5 = HttpUtil.getListForJson("[" + temp5.get("Data").toString() + "]");
                    if (!data5.isEmpty() && data5.size() > 0) {
                        for (int i = 0; i < data5.size(); i++) {
                            if (listjdqs.get(0).toString().equals("1")) {
                                jdqs_price.setText(data5.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                jdqs_price.setText(data5.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                case LOAD_cjzc_DATA:
                    Map<String, Object> temp6 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp6 == null) {
                        return;
                    }
                    List<Map<String, Object>> data6 = HttpUtil.getListForJson("[" + temp6.get("Data").toString() + "]");
                    // The cjzc case loops over the keys of each entry, but every pass writes the
                    // same Price text, so the label ends as in the other games.
                    if (!data6.isEmpty()) {
                        for (Map<String, Object> item : data6) {
                            for (String key : item.keySet()) {
                                if (listcjzc.get(0).toString().equals("1")) {
                                    cjzc_price.setText(item.get("Price").toString() + "条/半小时");
                                } else {
                                    cjzc_price.setText(item.get("Price").toString() + "条/小时");
                                }
                            }
                        }
                    }
                    break;
                case LOAD_qjcj_DATA:
                    Map<String, Object> temp7 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp7 == null) {
                        return;
                    }
                    List<Map<String, Object>> data7 = HttpUtil.getListForJson("[" + temp7.get("Data").toString() + "]");
                    if (!data7.isEmpty() && data7.size() > 0) {
                        for (int i = 0; i < data7.size(); i++) {
                            if (listqjcj.get(0).toString().equals("1")) {
                                qjcj_price.setText(data7.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                qjcj_price.setText(data7.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                case LOAD_apex_DATA:
                    Map<String, Object> temp71 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp71 == null) {
                        return;
                    }
                    List<Map<String, Object>> data71 = HttpUtil.getListForJson("[" + temp71.get("Data").toString() + "]");
                    if (!data71.isEmpty() && data71.size() > 0) {
                        for (int i = 0; i < data71.size(); i++) {
                            if (listapex.get(0).toString().equals("1")) {
                                apex_price.setText(data71.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                apex_price.setText(data71.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                // Cases 106 to 110 and 112 repeat the ones above but write to the *_price2 views,
                // which are shown for pass type "2".
                case LOAD_YXLM_DATA2:
                    Map<String, Object> temp8 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp8 == null) {
                        return;
                    }
                    List<Map<String, Object>> data8 = HttpUtil.getListForJson("[" + temp8.get("Data").toString() + "]");
                    if (!data8.isEmpty() && data8.size() > 0) {
                        for (int i = 0; i < data8.size(); i++) {
                            if (listyxlm.get(0).toString().equals("1")) {
                                yxlm_price2.setText(data8.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                yxlm_price2.setText(data8.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                case LOAD_WZRY_DATA2:
                    Map<String, Object> temp9 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp9 == null) {
                        return;
                    }
                    List<Map<String, Object>> data9 = HttpUtil.getListForJson("[" + temp9.get("Data").toString() + "]");
                    if (!data9.isEmpty() && data9.size() > 0) {
                        for (int i = 0; i < data9.size(); i++) {
                            if (listwzry.get(0).toString().equals("1")) {
                                wzry_price2.setText(data9.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                wzry_price2.setText(data9.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                case LOAD_JDQS_DATA2:
                    Map<String, Object> temp10 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp10 == null) {
                        return;
                    }
                    List<Map<String, Object>> data10 = HttpUtil.getListForJson("[" + temp10.get("Data").toString() + "]");
                    if (!data10.isEmpty() && data10.size() > 0) {
                        for (int i = 0; i < data10.size(); i++) {
                            if (listjdqs.get(0).toString().equals("1")) {
                                jdqs_price2.setText(data10.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                jdqs_price2.setText(data10.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                case LOAD_cjzc_DATA2:
                    Map<String, Object> temp11 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp11 == null) {
                        return;
                    }
                    List<Map<String, Object>> data11 = HttpUtil.getListForJson("[" + temp11.get("Data").toString() + "]");
                    if (!data11.isEmpty()) {
                        for (Map<String, Object> item : data11) {
                            for (String key : item.keySet()) {
                                if (listcjzc.get(0).toString().equals("1")) {
                                    cjzc_price2.setText(item.get("Price").toString() + "条/半小时");
                                } else {
                                    cjzc_price2.setText(item.get("Price").toString() + "条/小时");
                                }
                            }
                        }
                    }
                    break;
                case LOAD_qjcj_DATA2:
                    // The raw qjcj second-price reply is written to the log under tag zfssd before
                    // it is parsed.
                    String qjss = (String) msg.obj;
                    Log.i("zfssd", qjss + "222222");
                    Map<String, Object> temp12 = HttpUtil.getMapForJson(qjss);
                    if (temp12 == null) {
                        return;
                    }
                    List<Map<String, Object>> data12 = HttpUtil.getListForJson("[" + temp12.get("Data").toString() + "]");
                    if (!data12.isEmpty() && data12.size() > 0) {
                        for (int i = 0; i < data12.size(); i++) {
                            if (listqjcj.get(0).toString().equals("1")) {
                                qjcj_price2.setText(data12.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                qjcj_price2.setText(data12.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                case LOAD_apex_DATA2:
                    Map<String, Object> temp13 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp13 == null) {
                        return;
                    }
                    List<Map<String, Object>> data13 = HttpUtil.getListForJson("[" + temp13.get("Data").toString() + "]");
                    if (!data13.isEmpty() && data13.size() > 0) {
                        for (int i = 0; i < data13.size(); i++) {
                            if (listapex.get(0).toString().equals("1")) {
                                apex_price2.setText(data13.get(i).get("Price").toString() + "条/半小时");
                            } else {
                                apex_price2.setText(data13.get(i).get("Price").toString() + "条/小时");
                            }
                        }
                    }
                    break;
                // Switch reply cases 11, 12, 13, 66, 77 and 301 first dismiss the progress from
                // openReceive. On Message "成功", each non-empty Data entry sets the switch
                // drawable, passes IsReceive to SP under the key getDaiyuIsReceive reads, and
                // toasts "开启接单" or "关闭接单". Any other Message is toasted as it is.
                case 11:
                    HttpUtil.dismissProgress();
                    Map<String, Object> temp15 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp15 == null) {
                        HttpUtil.dismissProgress();
                        return;
                    }
                    if (temp15.get("Message").toString().equals("成功")) {
                        List<Map<String, Object>> data15 = HttpUtil.getListForJson("[" + temp15.get("Data").toString() + "]");
                        if (!data15.isEmpty()) {
                            for (Map<String, Object> item : data15) {
                                if (!item.isEmpty()) {
                                    // IsReceive is compared with the text "true", so any other
                                    // value, including "True", counts as closed and turns the
                                    // switch off.
                                    if (item.get("IsReceive").toString().equals("true")) {
                                        cb_yxlm_open.setBackgroundResource(R.drawable.upaaa);
                                        SP.yxGameOpen("yxGameOpen" + SP.getUserId(), true);
                                        ToastMessage.show(context, "开启接单");
                                    } else {
                                        cb_yxlm_open.setBackgroundResource(R.drawable.kaiguan_down2);
                                        SP.yxGameOpen("yxGameOpen" + SP.getUserId(), false);
                                        ToastMessage.show(context, "关闭接单");
                                    }
                                }
                            }
                        }
                    } else {
                        ToastMessage.show(context, temp15.get("Message").toString());
                    }
                    break;
                case 12:
                    HttpUtil.dismissProgress();
                    Map<String, Object> temp16 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp16 == null) {
                        HttpUtil.dismissProgress();
                        return;
                    }
                    if (temp16.get("Message").toString().equals("成功")) {
                        List<Map<String, Object>> data16 = HttpUtil.getListForJson("[" + temp16.get("Data").toString() + "]");
                        if (!data16.isEmpty()) {
                            for (Map<String, Object> item : data16) {
                                if (!item.isEmpty()) {
                                    if (item.get("IsReceive").toString().equals("true")) {
                                        SP.wzGameOpen("wzGameOpen" + SP.getUserId(), true);
                                        cb_wzry_open.setBackgroundResource(R.drawable.upaaa);
                                        ToastMessage.show(context, "开启接单");
                                    } else {
                                        SP.wzGameOpen("wzGameOpen" + SP.getUserId(), false);
                                        cb_wzry_open.setBackgroundResource(R.drawable.kaiguan_down2);
                                        ToastMessage.show(context, "关闭接单");
                                    }
                                }
                            }
                        }
                    } else {
                        ToastMessage.show(context, temp16.get("Message").toString());
                    }
                    break;
                case 13:
                    HttpUtil.dismissProgress();
                    Map<String, Object> temp17 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp17 == null) {
                        HttpUtil.dismissProgress();
                        return;
                    }
                    if (temp17.get("Message").toString().equals("成功")) {
                        List<Map<String, Object>> data17 = HttpUtil.getListForJson("[" + temp17.get("Data").toString() + "]");
                        if (!data17.isEmpty()) {
                            for (Map<String, Object> item : data17) {
                                if (!item.isEmpty()) {
                                    if (item.get("IsReceive").toString().equals("true")) {
                                        // The jd flag goes through SP.wzGameOpen, but under the
                                        // jdGameOpen key that getDaiyuIsReceive(3) reads back.
                                        SP.wzGameOpen("jdGameOpen" + SP.getUserId(), true);
                                        cb_jdqs_open.setBackgroundResource(R.drawable.upaaa);
                                        ToastMessage.show(context, "开启接单");
                                    } else {
                                        SP.wzGameOpen("jdGameOpen" + SP.getUserId(), false);
                                        cb_jdqs_open.setBackgroundResource(R.drawable.kaiguan_down2);
                                        ToastMessage.show(context, "关闭接单");
                                    }
                                }
                            }
                        }
                    } else {
                        ToastMessage.show(context, temp17.get("Message").toString());
                    }
                    break;
                case 66:
                    HttpUtil.dismissProgress();
                    Map<String, Object> temp18 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp18 == null) {
                        HttpUtil.dismissProgress();
                        return;
                    }
                    if (temp18.get("Message").toString().equals("成功")) {
                        List<Map<String, Object>> data18 = HttpUtil.getListForJson("[" + temp18.get("Data").toString() + "]");
                        if (!data18.isEmpty()) {
                            for (Map<String, Object> item : data18) {
                                if (!item.isEmpty()) {
                                    if (item.get("IsReceive").toString().equals("true")) {
                                        SP.cjGameOpen("cjGameOpen" + SP.getUserId(), true);
                                        cb_cjzc_open.setBackgroundResource(R.drawable.upaaa);
                                        ToastMessage.show(context, "开启接单");
                                    } else {
                                        SP.cjGameOpen("cjGameOpen" + SP.getUserId(), false);
                                        cb_cjzc_open.setBackgroundResource(R.drawable.kaiguan_down2);
                                        ToastMessage.show(context, "关闭接单");
                                    }
                                }
                            }
                        }
                    } else {
                        ToastMessage.show(context, temp18.get("Message").toString());
                    }
                    break;
                case 77:
                    HttpUtil.dismissProgress();
                    Map<String, Object> temp19 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp19 == null) {
                        HttpUtil.dismissProgress();
                        return;
                    }
                    if (temp19.get("Message").toString().equals("成功")) {
                        List<Map<String, Object>> data19 = HttpUtil.getListForJson("[" + temp19.get("Data").toString() + "]");
                        if (!data19.isEmpty()) {
                            for (Map<String, Object> item : data19) {
                                if (!item.isEmpty()) {
                                    if (item.get("IsReceive").toString().equals("true")) {
                                        SP.qjGameOpen("qjGameOpen" + SP.getUserId(), true);
                                        cb_cjqj_open.setBackgroundResource(R.drawable.upaaa);
                                        ToastMessage.show(context, "开启接单");
                                    } else {
                                        SP.qjGameOpen("qjGameOpen" + SP.getUserId(), false);
                                        cb_cjqj_open.setBackgroundResource(R.drawable.kaiguan_down2);
                                        ToastMessage.show(context, "关闭接单");
                                    }
                                }
                            }
                        }
                    } else {
                        ToastMessage.show(context, temp19.get("Message").toString());
                    }
                    break;
                case 301:
                    HttpUtil.dismissProgress();
                    Map<String, Object> temp20 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp20 == null) {
                        HttpUtil.dismissProgress();
                        return;
                    }
                    if (temp20.get("Message").toString().equals("成功")) {
                        List<Map<String, Object>> data20 = HttpUtil.getListForJson("[" + temp20.get("Data").toString() + "]");
                        if (!data20.isEmpty()) {
                            for (Map<String, Object> item : data20) {
                                if (!item.isEmpty()) {
                                    if (item.get("IsReceive").toString().equals("true")) {
                                        SP.apexGameOpen("apGameOpen" + SP.getUserId(), true);
                                        cb_apex_open.setBackgroundResource(R.drawable.upaaa);
                                        ToastMessage.show(context, "开启接单");
                                    } else {
                                        SP.apexGameOpen("apGameOpen" + SP.getUserId(), false);
                                        cb_apex_open.setBackgroundResource(R.drawable.kaiguan_down2);
                                        ToastMessage.show(context, "关闭接单");
                                    }
                                }
                            }
                        }
                    } else {
                        ToastMessage.show(context, temp20.get("Message").toString());
                    }
                    break;
                // Reply to SuperApply: the server's Message is toasted whether or not it reads
                // "成功".
                case 15:
                    HttpUtil.dismissProgress();
                    Map<String, Object> temp30 = HttpUtil.getMapForJson((String) msg.obj);
                    if (temp30 == null) {
                        HttpUtil.dismissProgress();
                        return;
                    }
                    if (temp30.get("Message").toString().equals("成功")) {
                        ToastMessage.show(context, temp30.get("Message").toString());
                    } else {
                        ToastMessage.show(context, temp30.get("Message").toString());
                    }
                    break;
                // Reply to loadDaileve: dismisses the progress and stores the parsed Data list in
                // listLevelYx.
                case 88:
                    HttpUtil.dismissProgress();
                    Map<String, Object> levelData = HttpUtil.getMapForJson((String) msg.obj);
                    listLevelYx = HttpUtil.getListForJson(levelData.get("Data").toString());
                    break;
                // Reply to a price change. The text is read from the strData field, not from
                // msg.obj, so it is whatever UpdatePrice stored last. On "成功", the newest popup is
                // dismissed and the price for gameId is reloaded.
                case 99:
                    Map<String, Object> updatePriceMap = HttpUtil.getMapForJson(strData);
                    if (updatePriceMap == null) {
                        return;
                    }
                    if (updatePriceMap.get("Message").toString().equals("成功")) {
                        ToastMessage.show(context, "修改价格成功");
                        popupWindow2.dismiss();
                        // Mode 1 reloads through getDaiyuMessage into the first price view, and
                        // mode 2 through getDaiyuMessage2 into the second. Any other mode shows
                        // the toast and closes the popup without a reload.
                        if (updateMode == 1) {
                            getDaiyuMessage(gameId + "");
                        } else if (updateMode == 2) {
                            getDaiyuMessage2(gameId + "");
                        }
                    } else {
                        ToastMessage.show(context, updatePriceMap.get("Message").toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives only the game list that loadGame posts as code 12. It is kept apart from handler,
     * where code 12 is the wzry switch reply.
     */
    private Handler handlery = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 12: //游戏列表
                    HttpUtil.dismissProgress();
                    String obj = (String) msg.obj;
                    // The raw reply goes to SP.saveItemID before parsing, so it is passed on even
                    // when getMapForJson then returns null.
                    SP.saveItemID(obj);
                    Map<String, Object> temp = HttpUtil.getMapForJson(obj);
                    if (temp == null) {
                        return;
                    }
                    String message = temp.get("Message").toString();
                    if (message.equals("成功")) {
                        List<Map<String, Object>> list = HttpUtil.getListForJson(temp.get("Data").toString());
                        // Each entry is routed by ID: 1, 2, 3, 4, 5 and 6 append Multiple and Hour
                        // to that game's lists, and other IDs are ignored. Nothing clears these
                        // lists, so index 0 keeps the first value received even if the game list
                        // loads again.
                        for (int i = 0; i < list.size(); i++) {
                            String GameName = list.get(i).get("GameName").toString();
                            String ID = list.get(i).get("ID").toString();
                            String Multiple = list.get(i).get("Multiple").toString();
                            if (ID.equals("1")) {
                                listyxlm.add(list.get(i).get("Multiple").toString());
                                listyxlmtime.add(list.get(i).get("Hour").toString());
                            } else if (ID.equals("2")) {
                                listwzry.add(list.get(i).get("Multiple").toString());
                                listwzrytime.add(list.get(i).get("Hour").toString());
                            } else if (ID.equals("3")) {
                                listjdqs.add(list.get(i).get("Multiple").toString());
                                listjdqstime.add(list.get(i).get("Hour").toString());
                            } else if (ID.equals("4")) {
                                listcjzc.add(list.get(i).get("Multiple").toString());
                                listcjzctime.add(list.get(i).get("Hour").toString());
                            } else if (ID.equals("5")) { // 全军出击: game 5 in the game list, apply key 7
                                listqjcj.add(list.get(i).get("Multiple").toString());
                                listqjcjtime.add(list.get(i).get("Hour").toString());
                            } else if (ID.equals("6")) {
                                listapex.add(list.get(i).get("Multiple").toString());
                                listapextime.add(list.get(i).get("Hour").toString());
                            }
                        }
                        // checkIsDaiyu runs only on a "成功" reply, after all entries are added. A
                        // JSONException from it is caught here, and the rest of its layout is
                        // skipped.
                        try {
                            checkIsDaiyu();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The first onResume after onCreate only clears isFirst. Later calls refresh the apply state
     * of the game whose apply screen was opened, checked in the order yx, wz, jd, cj, qj, ap. All
     * flags are then cleared, so the refresh happens once per return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst && isYx) {
            getDaiyuStateData(1);
        } else if (!isFirst && isWz) {
            getDaiyuStateData(2);
        } else if (!isFirst && isJd) {
            getDaiyuStateData(3);
        } else if (!isFirst && isCj) {
            getDaiyuStateData(4);
        } else if (!isFirst && isQj) {
            getDaiyuStateData(7);
        } else if (!isFirst && isAP) {
            getDaiyuStateData(6);
        }
        isFirst = false;
        isYx = false;
        isWz = false;
        isJd = false;
        isCj = false;
        isQj = false;
        isAP = false;
    }

    /**
     * 查询申请带鱼信息状态
     */
    private void getDaiyuStateData(final int applyType) {
        // Fetches JsonUtil.getApply for the apply type on a worker thread and posts the text under
        // the matching state code: 1, 2, 3, 4, 7 and 6 map to 6, 7, 8, 22, 33 and 44. A null reply
        // or any other type posts nothing, and the label keeps its text.
        new Thread() {
            @Override
            public void run() {
                String data = JsonUtil.getApply(String.valueOf(applyType));
                if (data == null) {
                    return;
                }
                Message msg = new Message();
                msg.obj = data;
                switch (applyType) {
                    case 1:
                        msg.what = LOAD_DAIYU_STATE_YX;
                        handler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = LOAD_DAIYU_STATE_WZ;
                        handler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = LOAD_DAIYU_STATE_JD;
                        handler.sendMessage(msg);
                        break;
                    case 4:
                        msg.what = LOAD_DAIYU_STATE_CJ;
                        handler.sendMessage(msg);
                        break;
                    case 7:
                        msg.what = LOAD_DAIYU_STATE_QJ;
                        handler.sendMessage(msg);
                        break;
                    case 6:
                        msg.what = LOAD_DAIYU_STATE_AP;
                        handler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        }.start();
    }

    //查询游戏级别信息
    private void loadDaileve(final String gameID) {
        // Stores the game ID in lastGameId, then requests GetLevel with gameID, Timestamp and a
        // Nonstr built from key and time only, without the user token. Integer.parseInt throws on
        // a non-numeric ID before any thread starts.
        lastGameId = Integer.parseInt(gameID);
        final long longTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder path = new StringBuilder(MyApplication.IP_GAME)
                            .append("GetLevel").append("?")
                            .append("gameID=").append(gameID)
                            .append("&Timestamp=").append(longTime)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + longTime));
                    URL url = new URL(path.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String s = br.readLine();
                    Message msg = new Message();
                    // A non-empty first line goes to handler as 88. An empty line posts the fixed
                    // text "shibailo" as LOAD_GET_RECOUT2, which that case then tries to parse as
                    // GetOwnInfo JSON.
                    if (!s.equals("") && s != null) {
                        msg.obj = s;
                        msg.what = 88;
                        handler.sendMessage(msg);
                    } else {
                        msg.obj = "shibailo";
                        msg.what = LOAD_GET_RECOUT2;
                        handler.sendMessage(msg);
                    }
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Calls JsonUtil.getApply for steps 1 to 5 in turn, each on a new thread started from the
     * previous one. The reply is only compared with null, and both branches start the next step,
     * so the chain runs through whatever each reply is.
     */
    private void saveApplyDaiyu(final int step) {
        new Thread() {
            @Override
            public void run() {
                String applyData;
                switch (step) {
                    case 1:
                        applyData = JsonUtil.getApply(String.valueOf(step));
                        if (applyData == null) {
                            saveApplyDaiyu(2);
                        } else {
                            saveApplyDaiyu(2);
                        }
                        break;
                    case 2:
                        applyData = JsonUtil.getApply(String.valueOf(step));
                        if (applyData == null) {
                            saveApplyDaiyu(3);
                        } else {
                            saveApplyDaiyu(3);
                        }
                        break;
                    case 3:
                        applyData = JsonUtil.getApply(String.valueOf(step));
                        if (applyData == null) {
                            saveApplyDaiyu(4);
                        } else {
                            saveApplyDaiyu(4);
                        }
                        break;
                    case 4:
                        applyData = JsonUtil.getApply(String.valueOf(step));
                        if (applyData == null) {
                            saveApplyDaiyu(5);
                        } else {
                            saveApplyDaiyu(5);
                        }
                        break;
                    case 5:
                        applyData = JsonUtil.getApply(String.valueOf(step));
                        if (applyData == null) {
                            saveApplyDaiyu(6);
                        } else {
                            saveApplyDaiyu(6);
                        }
                        break;
                    case 6:
                        // The last step requests apply type 7 and starts nothing further, ending
                        // the chain.
                        JsonUtil.getApply(String.valueOf(7));
                        break;
                    default:
                        break;
                }
            }
        }.start();
    }

    /**
     * Builds a new full-screen popup from R.layout.video_view, anchored at the bottom of parent,
     * for the current gameId. Its six checkboxes replace those in checkBoxes, and its preview
     * replaces tv_price, so the shared listeners act on this window. type is held until confirm
     * and then copied into updateMode.
     */
    public void showShareWindow2(View parent, final int type) {
        popupWindow2 = new BasePopupWindow(context);
        popupWindow2.setWidth(LayoutParams.FILL_PARENT);
        popupWindow2.setHeight(LayoutParams.FILL_PARENT);
        popupWindow2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.video_view, null);
        Button qd = (Button) view.findViewById(R.id.qd);
        checkBoxes[0] = (CheckBox) view.findViewById(R.id.cb1);
        checkBoxes[1] = (CheckBox) view.findViewById(R.id.cb2);
        checkBoxes[2] = (CheckBox) view.findViewById(R.id.cb3);
        checkBoxes[3] = (CheckBox) view.findViewById(R.id.cb4);
        checkBoxes[4] = (CheckBox) view.findViewById(R.id.cb5);
        checkBoxes[5] = (CheckBox) view.findViewById(R.id.cb6);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        EditText et = (EditText) view.findViewById(R.id.et);
        // Each box reports to this activity's onCheckedChanged, which keeps at most one of the six
        // checked by matching box text.
        checkBoxes[0].setOnCheckedChangeListener(this);
        checkBoxes[1].setOnCheckedChangeListener(this);
        checkBoxes[2].setOnCheckedChangeListener(this);
        checkBoxes[3].setOnCheckedChangeListener(this);
        checkBoxes[4].setOnCheckedChangeListener(this);
        checkBoxes[5].setOnCheckedChangeListener(this);
        // Typing overwrites the preview with the text plus "条": for example, "15" shows "15条".
        // Picking a checkbox afterwards replaces it with that box's text, and whichever happened
        // last is what confirm sends.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_price.setText(s.toString() + "条");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Confirm rejects a preview of exactly "0小鱼干" or "0". Otherwise it removes every "条" and
        // sends the rest, so "15条" becomes "15". updateMode is set before UpdatePrice so that code
        // 99 knows which view to reload.
        qd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_price.getText().toString().equals("0小鱼干")) {
                    ToastMessage.show(context, "价格不能为0");
                } else if (tv_price.getText().toString().equals("0")) {
                    ToastMessage.show(context, "价格不能为0");
                } else {
                    if (tv_price.getText().toString().contains("条")) {
                        newStr = tv_price.getText().toString().replace("条", "");
                    } else {
                        newStr = tv_price.getText().toString();
                    }
                    updateMode = type;
                    UpdatePrice(newStr);
                }
            }
        });
        popupWindow2.setContentView(view);
        // A transparent background with outside touch and focus enabled lets the window take
        // keyboard input in its EditText and react to taps outside it.
        popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow2.setOutsideTouchable(true);
        popupWindow2.setFocusable(true);
        popupWindow2.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Makes the six boxes act as a single choice. When a box is checked, the box whose text
     * matches stays checked and its text goes into the preview, and all the others are unchecked.
     * Unchecking calls this again with isChecked false, which does nothing, so there is no loop.
     * Two boxes with the same text would both stay checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            for (int i = 0; i < checkBoxes.length; i++) {
                if (checkBoxes[i].getText().toString().equals(buttonView.getText().toString())) {
                    checkBoxes[i].setChecked(true);
                    tv_price.setText(checkBoxes[i].getText().toString());
                } else {
                    checkBoxes[i].setChecked(false);
                }
            }
        }
    }

    /**
     * Sends Price for gameId to UpdateApplyPrice with signed parameters. gameId is read when the
     * outer thread runs, so it is the game of the latest popup at that moment.
     */
    private void UpdatePrice(final String price) {
        final long longTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("UserID", SP.getUserId());
                    params.put("GameID", gameId + "");
                    params.put("Price", price);
                    params.put("Timestamp", "" + longTime);
                    final String nonstr = MyApplication.key + longTime + SP.getUserToken();
                    params.put("Nonstr", JsonUtil.MD5(nonstr));
                    // The outer thread only builds the parameters. This inner thread posts them,
                    // stores the reply in strData and then sends empty message 99, so strData is
                    // set before the case reads it.
                    new Thread() {
                        @Override
                        public void run() {
                            strData = JsonUtil.getPostData(MyApplication.IP_USER + "UpdateApplyPrice", params);
                            handler.sendEmptyMessage(99);
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Requests the game list from GetGame with a Nonstr built from key and time only. A non-empty
     * first line goes to handlery as 12, which fills the per-game lists and calls checkIsDaiyu.
     * Exceptions are only logged, so after a failed request no row is laid out.
     */
    private void loadGame() {
        final long longTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder path = new StringBuilder(MyApplication.IP_GAME)
                            .append("GetGame").append("?")
                            .append("Timestamp=").append(longTime)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + longTime));
                    URL url = new URL(path.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String s = br.readLine();
                    Message msg = new Message();
                    // An empty line sends "shibailo" as LOAD_GET_RECOUT2 to handlery, which has no
                    // case for that code and ignores it.
                    if (!s.equals("") && s != null) {
                        msg.obj = s;
                        msg.what = 12;
                        handlery.sendMessage(msg);
                    } else {
                        msg.obj = "shibailo";
                        msg.what = LOAD_GET_RECOUT2;
                        handlery.sendMessage(msg);
                    }
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Requests GetApply for one game and posts the first reply line to handler under that game's
     * first-price code: 1, 2, 3, 4, 7 and 6 map to 101, 102, 103, 104, 105 and 111. Other IDs post
     * nothing, and exceptions are only logged.
     */
    private void getDaiyuMessage(final String GameID) {
        final long longTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder path = new StringBuilder(MyApplication.IP_USER)
                            .append("GetApply").append("?")
                            .append("UserID=").append(SP.getUserId())
                            .append("&GameID=").append(GameID)
                            .append("&Timestamp=").append(longTime)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + longTime + SP.getUserToken()));
                    URL url = new URL(path.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String s = br.readLine();
                    Message msg = new Message();
                    msg.obj = s;
                    if (GameID.equals("1")) {
                        msg.what = LOAD_YXLM_DATA;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("2")) {
                        msg.what = LOAD_WZRY_DATA;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("3")) {
                        msg.what = LOAD_JDQS_DATA;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("4")) {
                        msg.what = LOAD_cjzc_DATA;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("7")) {
                        msg.what = LOAD_qjcj_DATA;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("6")) {
                        msg.what = LOAD_apex_DATA;
                        handler.sendMessage(msg);
                    }
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Makes the same request as getDaiyuMessage, but posts under codes 106, 107, 108, 109, 110 and
     * 112. This routes the price into the *_price2 views shown for pass type "2".
     */
    private void getDaiyuMessage2(final String GameID) {
        final long longTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder path = new StringBuilder(MyApplication.IP_USER)
                            .append("GetApply").append("?")
                            .append("UserID=").append(SP.getUserId())
                            .append("&GameID=").append(GameID)
                            .append("&Timestamp=").append(longTime)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + longTime + SP.getUserToken()));
                    URL url = new URL(path.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    String s = br.readLine();
                    Message msg = new Message();
                    msg.obj = s;
                    if (GameID.equals("1")) {
                        msg.what = LOAD_YXLM_DATA2;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("2")) {
                        msg.what = LOAD_WZRY_DATA2;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("3")) {
                        msg.what = LOAD_JDQS_DATA2;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("4")) {
                        msg.what = LOAD_cjzc_DATA2;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("7")) {
                        msg.what = LOAD_qjcj_DATA2;
                        handler.sendMessage(msg);
                    } else if (GameID.equals("6")) {
                        msg.what = LOAD_apex_DATA2;
                        handler.sendMessage(msg);
                    }
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Requests the first page of ten ratings from GetEvaluateAll, signed with key and time only,
     * and parses the first reply line on the worker. Only a non-null map is posted as LOAD_PJ_, so
     * a failed parse leaves the rating labels unchanged.
     */
    private void queryGetEvaluateAll() {
        final long longTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder path = new StringBuilder(MyApplication.IP_USER).append("GetEvaluateAll")
                            .append("?userID=").append(SP.getUserId())
                            .append("&pageIndex=").append(1)
                            .append("&pageSize=").append(10)
                            .append("&Timestamp=").append(longTime)
                            .append("&Nonstr=").append(JsonUtil.MD5(MyApplication.key + longTime));
                    URL url = new URL(path.toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                    Map<String, Object> obj = HttpUtil.getMapForJson(br.readLine());
                    if (obj != null) {
                        Message msg = new Message();
                        msg.obj = obj;
                        msg.what = LOAD_PJ_;
                        handler.sendMessage(msg);
                    }
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
