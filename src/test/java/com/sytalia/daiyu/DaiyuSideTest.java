/*
 * Tests the daiyu side of the app: the quiz, the dashboard's switches, prices and applications,
 * grabbing and answering orders, playing an order through its results, and cancelling one. Helpers
 * build users, pass the quiz and apply for game 1, and place and pay customer orders, all through
 * the server's endpoints. login stores the daiyu in SP and signs him into IM. grabCentre starts
 * MainActivity with a notification service that reports notifications as allowed, places the
 * orders, then opens GrabOrderCenterActivity from the intent saved in the first posted
 * notification. The replaced service is put back after each test, and assertions compare screen
 * text, toasts and Store rows.
 */
package com.sytalia.daiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.GrabOrderCenterActivity;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.ApplyDaiyuActivity;
import com.sytalia.daiyu.my.activity.CreditscoreActivity;
import com.sytalia.daiyu.my.activity.DaiyuCompleteOrderActivity;
import com.sytalia.daiyu.my.activity.DaiyuOrderActivity;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity;
import com.sytalia.daiyu.my.activity.IsDaiyuActivity;
import com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2;
import com.sytalia.daiyu.order.activity.OrderHuizongRecipientActivity;

import com.sytalia.daiyu.ui.PullToRefreshLayout;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.DiscoverApi;
import server.GameApi;
import server.Server;
import server.Store;
import server.Users;

/** The daiyu side, from the Me tab's daiyu entry and the order push. */
public class DaiyuSideTest extends AppTest {
    /**
     * The quiz answers for exam 1, as 1-based option numbers each followed by a comma. The 0-based
     * picks in passingTheQuizOpensTheDashboard, {1}, {0,1,3}, {0}, {1}, tick the same options.
     */
    private static final String ANSWERS = "[{\"ItemID\":\"1\",\"Answer\":\"2,\"},{\"ItemID\":\"2\",\"Answer\":\"1,2,4,\"},"
            + "{\"ItemID\":\"3\",\"Answer\":\"1,\"},{\"ItemID\":\"4\",\"Answer\":\"2,\"}]";
    private Object notificationService;

    /** Signs a user in as RegisterActivity's phone login leaves it (SP.saveUser), and into IM as MainActivity does on start. */
    static Map<String, Object> login(Map<String, Object> u) {
        // Copies the server map's ID, token, code, phone, name and sex into a User. A missing key
        // throws NullPointerException at toString.
        User m = new User();
        m.setId((Integer) u.get("ID"));
        m.setToken(u.get("Token").toString());
        m.setTokenName(u.get("Code").toString());
        m.setPhone(u.get("Phone").toString());
        m.setUsername(u.get("UserName").toString());
        m.setSex(u.get("Sex").toString());
        // Sets the other profile fields to empty strings by calling each setter by name through
        // reflection. Each setter named here must exist with a String parameter, or the call
        // throws.
        for (String f : new String[]{"Qq", "Weixin", "Province", "City", "Headimg", "Createtime"}) {
            ReflectionHelpers.callInstanceMethod(m, "set" + f, ReflectionHelpers.ClassParameter.from(String.class, ""));
        }
        SP.saveUser(m);
        // Signs into IM after SP holds the user, because the code and token are read back from SP.
        MyApplication.loginWyy(SP.getUserCode(), SP.getUserToken());
        return u;
    }

    static Map<String, Object> user(String phone, String name, String sex) {
        // Extends the base class's two-argument user with the name and sex that login and the
        // order screens read.
        Map<String, Object> u = user(phone, "123456");
        u.put("UserName", name);
        u.put("Sex", sex);
        return u;
    }

    /** Posts to the server as the app's JsonUtil does and returns the answer's Message. */
    static String post(String path, Object... kv) {
        Map<String, String> p = new HashMap<>();
        // Pairs the varargs as key, value, as the customer tests do; an odd count or a null value
        // throws.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        return HttpUtil.getMapForJson(JsonUtil.getPostData(MyApplication.IP + path, p)).get("Message").toString();
    }

    /** A user who passed the quiz and whose application for game 1 (price 25) passed, taking orders. */
    static Map<String, Object> daiyu(String phone, String name) {
        Map<String, Object> d = user(phone, name, "1");
        // Posts the quiz answers and then the application for game 1 at price 25. Each must
        // succeed, or the test stops at setup.
        assertEquals("成功", post("/User/DaiYuExerciseSelet", "UserID", d.get("ID"), "ExaminationID", 1, "DaiYuSelectString", ANSWERS));
        assertEquals("成功", post("/User/AddApply", "UserID", d.get("ID"), "GameID", 1, "AreaID", GameApi.areas(1).get(0).get("ID"),
                "LevelID", GameApi.levels(1).get(2).get("ID"), "Name", name, "QQ", "123456789", "Price", 25));
        return d;
    }

    /** A customer's paid order of game 1 (Type 3 hourly or 2 by rounds), placed and paid through the server's endpoints. */
    static int paidOrder(String phone, boolean summon, int type, int number) {
        // The customer's name ends with the phone number's last two digits; a phone ending in 01
        // gives "小鱼01", which grabAnOrderFromThePush checks.
        Map<String, Object> c = user(phone, "小鱼" + phone.substring(9), "0");
        // Gives the customer 500 so the payment always succeeds.
        c.put("TotalMoney", 500.0);
        Map<String, String> p = new HashMap<>();
        Object[] kv = {"PublisherID", c.get("ID"), "GameID", 1, "AreaID", GameApi.areas(1).get(1).get("ID"), "Task", "黄金", "Money", 25,
                "GameNumber", number, "Type", type, "Sex", "", "IsAccept", summon, "AllowRecipientID", 0, "Remarks", "带我上分"};
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        // AddOrder's Data is a JSON string inside the answer, so it is parsed a second time to
        // read the order's ID.
        Map<String, Object> data = HttpUtil.getMapForJson(HttpUtil.getMapForJson(JsonUtil.getPostData(MyApplication.IP + "/Order/AddOrder", p)).get("Data").toString());
        int id = (Integer) data.get("ID");
        // Paying moves the order to state 2, where daiyu can see and take it.
        assertEquals("成功", post("/Order/PayOrder", "PublisherID", c.get("ID"), "ID", id, "CouponID", 0));
        return id;
    }

    static int paidOrder(String phone) {
        // An hourly order (type 3) of 2 hours, not a summon order.
        return paidOrder(phone, false, 3, 2);
    }

    static Map<String, Object> order(int id) {
        return Store.get("order", id);
    }

    /** Takes an order for the daiyu and readies both sides, through the server's endpoints. */
    static void started(int id, Object daiyuId) {
        // Takes the order, readies the customer and then the daiyu, in the order the server
        // accepts.
        assertEquals("成功", post("/Order/RecipientOrder", "RecipientID", daiyuId, "ID", id));
        assertEquals("成功", post("/Order/IsPublisherReady", "PublisherID", order(id).get("PublisherID"), "ID", id));
        assertEquals("成功", post("/Order/IsRecipientReady", "RecipientID", daiyuId, "ID", id));
    }

    /** Whether the toast was shown (the IM notices' toasts may come after it). */
    static boolean toast(String text) {
        // Checks every toast shown so far rather than only the latest, because IM notice toasts
        // can replace it.
        return ShadowToast.showedToast(text);
    }

    static View row(ListView lv, int i) {
        // Builds the row view through the adapter, so the bound buttons and texts can be read and
        // clicked.
        return lv.getAdapter().getView(i, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void waitList(ListView lv, int count) {
        // Waits for the exact count, so a list still loading or showing its old page does not
        // satisfy the wait.
        waitFor(count + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
    }

    /** The Me tab as the daiyu, then its daiyu entry once the examination reply says he passed. */
    static ActivityController<IsDaiyuActivity> dashboard() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Reads the private isDaiyu field by reflection; the String "true" shows that the
        // examination reply said he passed.
        waitFor("the examination reply", () -> "true".equals(ReflectionHelpers.getField(my, "isDaiyu")));
        my.findViewById(R.id.ll_dy).performClick();
        // waitStarted returns the intent that the click on ll_dy started, and the dashboard is
        // built from it.
        return Robolectric.buildActivity(IsDaiyuActivity.class, waitStarted(my)).setup();
    }

    static DaiyuOrderActivity daiyuOrders(int rows) {
        IsDaiyuActivity dash = dashboard().get();
        // Opens the daiyu's order list from the dashboard and waits until it holds the given
        // number of rows.
        dash.findViewById(R.id.ll_daiyu_order).performClick();
        DaiyuOrderActivity list = follow(dash, DaiyuOrderActivity.class);
        waitList(list.findViewById(R.id.lv_daiyu_order), rows);
        return list;
    }

    /** The device lets the app post notifications (what GrabOrderAdapter asks the notification service). */
    void notificationsOn() {
        // Takes the cached service object from NotificationManager's static getService, so it can
        // be wrapped and restored later.
        notificationService = ReflectionHelpers.callStaticMethod(NotificationManager.class, "getService");
        Object real = notificationService;
        // Uses the real object's first interface as the service interface for the dynamic proxy.
        Class<?> inm = real.getClass().getInterfaces()[0];
        // Only areNotificationsEnabledForPackage is answered with true; every other call is
        // forwarded to the real service.
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", Proxy.newProxyInstance(inm.getClassLoader(),
                new Class<?>[]{inm}, (p, m, a) -> m.getName().equals("areNotificationsEnabledForPackage") ? Boolean.TRUE : m.invoke(real, a)));
    }

    @After
    public void restoreNotificationService() {
        // Puts the real service back, so later tests do not keep the proxy.
        if (notificationService != null) ReflectionHelpers.setStaticField(NotificationManager.class, "sService", notificationService);
    }

    /** The app's start (MainActivity) as the daiyu; the order push arrives and he opens the grab centre from it. */
    GrabOrderCenterActivity grabCentre(Runnable ordersPlaced, int rows) {
        // Saves the agreement as accepted before MainActivity starts.
        SP.saveAgreenAgreement(true);
        notificationsOn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // its delayed IM login
        // The orders are placed only after the IM login, so the order push reaches this session.
        ordersPlaced.run();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the order push", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        // The first notification's content intent is read through its shadow to get the intent it
        // would start, which opens the grab centre as tapping the push would.
        Intent push = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        GrabOrderCenterActivity grab = Robolectric.buildActivity(GrabOrderCenterActivity.class, push).setup().get();
        waitList(grab.findViewById(R.id.lv_xitong), rows);
        while (shadowOf(grab).getNextStartedActivity() != null) ; // MainActivity's permission request
        // The loop above empties the started-activity queue, so later follow and
        // getNextStartedActivity calls only see what the test's own clicks start.
        return grab;
    }

    @Test
    public void passingTheQuizOpensTheDashboard() {
        Map<String, Object> u = login(user("13900000001", "阿带", "1"));
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.ll_dy).performClick();
        AnswerActivity quiz = follow(my, AnswerActivity.class);
        // These picks match the answer sheet, so all four answers are right.
        PopupWindow result = answer(quiz, new int[][]{{1}, {0, 1, 3}, {0}, {1}});
        assertEquals("恭喜您本次考核通过（答对4题,答错0题）", text(result.getContentView(), R.id.tv));
        result.getContentView().findViewById(R.id.dialog_order_layout_submit).performClick();
        IsDaiyuActivity dash = follow(quiz, IsDaiyuActivity.class);
        assertEquals("我是带鱼", text(dash.getWindow().getDecorView(), R.id.my_title_text));
        // The server records the exam for this user with Pass set to true.
        assertEquals(Boolean.TRUE, Store.first("exam", x -> x.get("UserID").equals(u.get("ID"))).get("Pass"));
    }

    /** Ticks the given options (0-based) of each question and submits; returns the result popup. */
    static PopupWindow answer(AnswerActivity quiz, int[][] choices) {
        ListView lv = quiz.findViewById(R.id.lv_daiyu_pj);
        waitFor("the questions", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5); // 4 and the footer
        int[] boxes = {R.id.cb_answer1, R.id.cb_answer2, R.id.cb_answer3, R.id.cb_answer4};
        for (int q = 0; q < choices.length; q++) {
            // Every click toggles a box, with index 0 to 3 standing for the four options of row q.
            for (int a : choices[q]) row(lv, q).findViewById(boxes[a]).performClick();
        }
        quiz.findViewById(R.id.btn_sumbit).performClick();
        // With fewer than four questions answered the app only shows a toast, so there is no
        // result popup and null is returned.
        if (choices.length < 4) return null;
        waitFor("the result", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aFailedOrUnfinishedQuizMakesNoDaiyu() {
        Map<String, Object> u = login(user("13900000001", "阿带", "1"));
        AnswerActivity quiz = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        // Only three questions are answered, so nothing is submitted and no exam row is stored.
        assertNull(answer(quiz, new int[][]{{1}, {0, 1}, {0}}));
        assertTrue(toast("你还有题目未完成"));
        assertTrue(Store.all("exam").isEmpty());
        // a single choice question keeps only the last choice (now wrong); the second misses one of its three
        PopupWindow result = answer(quiz, new int[][]{{0}, {}, {}, {1}});
        // Two of the four answers are now right, so the quiz fails.
        assertEquals("很遗憾本次考核您未通过（答对2题,答错2题）", text(result.getContentView(), R.id.tv));
        result.getContentView().findViewById(R.id.dialog_order_layout_submit).performClick();
        assertTrue(quiz.isFinishing());
        // Closing a failed result finishes the quiz without starting the dashboard.
        assertNull(shadowOf(quiz).getNextStartedActivity());
        assertEquals(Boolean.FALSE, Store.first("exam", x -> x.get("UserID").equals(u.get("ID"))).get("Pass"));
        // the Me tab's entry still leads to the quiz
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The Me tab reads back "false" and sends the user to the quiz again.
        waitFor("the examination reply", () -> "false".equals(ReflectionHelpers.getField(my, "isDaiyu")));
        my.findViewById(R.id.ll_dy).performClick();
        follow(my, AnswerActivity.class);
    }

    @Test
    public void dashboardSwitchesPricesAppliesAndShowsEvaluations() {
        Map<String, Object> d = login(daiyu("13900000001", "阿带"));
        int rated = paidOrder("13800000001");
        started(rated, d.get("ID"));
        // One finished and rated order, so the dashboard shows a rating count of one.
        assertEquals("成功", post("/Order/CompleteOrder", "RecipientID", d.get("ID"), "ID", rated, "IsSuccess", "0"));
        assertEquals("成功", post("/Order/AddEvaluate", "UserID", order(rated).get("PublisherID"), "OrderID", rated, "Level", 5, "Attitude", 5, "Content", "带飞了"));
        ActivityController<IsDaiyuActivity> ctl = dashboard();
        IsDaiyuActivity dash = ctl.get();
        TextView price = dash.findViewById(R.id.yxlm_price);
        waitFor("game 1's price and rating", () -> price.getText().toString().equals("25条/小时")
                && text(dash.getWindow().getDecorView(), R.id.tv_daiyu_order_pj).equals("1条"));
        assertEquals("普通订单", text(dash.getWindow().getDecorView(), R.id.yxlm_tv));
        // taking orders off (ONReceive)
        dash.findViewById(R.id.cb_yxlm_open).performClick();
        waitFor("the switch", () -> toast("关闭接单"));
        assertEquals("false", Users.apply(d, "ApplyIsReceive", 1));
        // a new price (UpdateApplyPrice)
        dash.findViewById(R.id.yxlm_rl).performClick();
        View editor = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) editor.findViewById(R.id.et)).setText("30");
        editor.findViewById(R.id.qd).performClick();
        // The price popup's qd saves 30, and the dashboard shows it once the server has answered.
        waitFor("the new price", () -> price.getText().toString().equals("30条/小时"));
        assertTrue(toast("修改价格成功"));
        assertEquals("30", Users.apply(d, "ApplyPrice", 1));
        // applying for 王者荣耀
        dash.findViewById(R.id.tv_wzry_rz).performClick();
        ApplyDaiyuActivity apply = follow(dash, ApplyDaiyuActivity.class);
        // Waits until both selection lists have loaded, read by reflection, before opening their
        // dialogs.
        waitFor("areas and levels", () -> !((java.util.List<?>) ReflectionHelpers.getField(apply, "levels")).isEmpty()
                && !((java.util.List<?>) ReflectionHelpers.getField(apply, "areas")).isEmpty());
        apply.findViewById(R.id.tv_apply_area).performClick();
        // Picks the first area and, below, the third level.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        apply.findViewById(R.id.tv_apply_level).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) apply.findViewById(R.id.et_apply_name)).setText("张三");
        ((EditText) apply.findViewById(R.id.et_apply_qq)).setText("12345678");
        ((EditText) apply.findViewById(R.id.et_apply_price)).setText("20");
        apply.findViewById(R.id.btn_apply_submit).performClick();
        waitFor("the application", apply::isFinishing);
        assertTrue(toast("申请已提交"));
        // Pausing and resuming the dashboard reloads it, which shows game 2 as certified.
        ctl.pause().resume();
        waitFor("game 2 certified", () -> text(dash.getWindow().getDecorView(), R.id.tv_wzry_rz).equals("已认证"));
        assertEquals("20", Users.apply(d, "ApplyPrice", 2));
        // the evaluations
        dash.findViewById(R.id.ll_daiyu_order_pj).performClick();
        DaiyuPjActivity pj = follow(dash, DaiyuPjActivity.class);
        waitFor("the evaluation", () -> texts(pj.getWindow().getDecorView()).contains("带飞了"));
    }

    @Test
    public void grabAnOrderFromThePush() {
        Map<String, Object> d = login(daiyu("13900000001", "阿带"));
        int[] id = new int[1];
        // The order is placed inside grabCentre, after the IM login, so it arrives as a push.
        GrabOrderCenterActivity grab = grabCentre(() -> id[0] = paidOrder("13800000001"), 1);
        View row = row(grab.findViewById(R.id.lv_xitong), 0);
        assertEquals("小鱼01", text(row, R.id.tv_user));
        assertEquals("抢单中", text(row, R.id.btn_get_order));
        // Grabbing succeeds and opens the order's details, with the order now taken by this daiyu.
        row.findViewById(R.id.btn_get_order).performClick();
        DaiyuOrderMessageActivity2 detail = follow(grab, DaiyuOrderMessageActivity2.class);
        assertTrue(toast("抢单成功"));
        assertEquals(3, order(id[0]).get("State"));
        assertEquals(d.get("ID"), order(id[0]).get("RecipientID"));
        // A taken order waits for the customer to get ready.
        waitFor("the order", () -> text(detail.getWindow().getDecorView(), R.id.tv_order_message_state).equals("待玩家准备"));
        // The details show the remark the customer sent with the order.
        assertEquals("备注：带我上分", text(detail.getWindow().getDecorView(), R.id.Area));
    }

    @Test
    public void theGrabCentreOpenedOfflineStaysQuietWhenTheNetworkReturns() throws Exception {
        login(daiyu("13900000001", "阿带"));
        paidOrder("13800000001");
        ReflectionHelpers.setStaticField(GrabOrderCenterActivity.class, "lv_xitong", null); // its first opening in this process
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network, so opening the grab centre shows the connection toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<GrabOrderCenterActivity> c = Robolectric.buildActivity(GrabOrderCenterActivity.class).setup();
        assertTrue(ShadowToast.showedToast("网络连接失败，请检查网络设置"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // The network is restored and the screen resumes. The sleep and idle let any late reply
        // run, and the screen must stay open.
        c.pause().resume();
        Thread.sleep(1000); // an order list asked for now would be back
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.get().isFinishing());
    }

    /** Holds the record button for some seconds. */
    static void record(Activity room, int seconds) {
        View mic = room.findViewById(R.id.dy_audio);
        // Presses the mic, advances the main looper by seconds × 1000 + 100 ms so its timers run,
        // then releases. For 3 this is 3100 ms, below the five-second minimum; for 6 it is 6100
        // ms.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void answerASummonOrderByVoice() throws Exception {
        Map<String, Object> d = login(daiyu("13900000001", "阿带"));
        int[] id = new int[1];
        GrabOrderCenterActivity grab = grabCentre(() -> id[0] = paidOrder("13800000001", true, 3, 2), 1);
        View row = row(grab.findViewById(R.id.lv_xitong), 0);
        assertEquals("立即应单", text(row, R.id.btn_get_order));
        row.findViewById(R.id.btn_get_order).performClick();
        // The summon order's button opens the answer room instead of grabbing the order.
        Activity room = follow(grab, AnswerSheetDaiyuActivity.class);
        // Robolectric leaves the window's app visibility off; the chronometer only ticks in a shown window
        ReflectionHelpers.callInstanceMethod(room.getWindow().getDecorView().getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        record(room, 3);
        // The three-second clip is refused with a toast.
        assertTrue(toast("请录制至少为5秒的录音!"));
        record(room, 6);
        // The six-second clip shows the send area.
        assertTrue(room.findViewById(R.id.rl_yy).isShown());
        // what the microphone captured (the recorder writes no file under Robolectric)
        Files.write(new File(Environment.getExternalStorageDirectory(), "test_audio_recorder_for_mp3.mp3").toPath(), new byte[]{1, 2, 3});
        // Sending uploads that file and joins the room, so the answer list shows one row.
        room.findViewById(R.id.tv_fs).performClick();
        ListView answers = room.findViewById(R.id.lv_daiyu_pj);
        waitList(answers, 1);
        Map<String, Object> joined = Store.first("accept_room", a -> a.get("UserID").equals(d.get("ID")));
        // The stored duration is the 6 seconds the mic was held.
        assertEquals(6, joined.get("VideoTime"));
        try (java.io.InputStream in = new java.net.URL(MyApplication.IP + "/Upload/" + joined.get("Video")).openStream()) {
            assertEquals(3, in.readAllBytes().length); // the clip is kept and served back
        }
        View mine = row(answers, 0);
        assertEquals("退出应单", text(mine, R.id.textView2));
        // The daiyu's own row offers to leave. Leaving removes his room row and leaves the order
        // paid but untaken.
        mine.findViewById(R.id.textView2).performClick();
        waitFor("leaving the room", room::isFinishing);
        assertTrue(toast("退出成功"));
        assertTrue(Store.all("accept_room").isEmpty());
        assertEquals(2, order(id[0]).get("State"));
    }

    @Test
    public void anOrderAlreadyTakenOrATakerStillPlayingCannotTakeAnother() {
        Map<String, Object> me = login(daiyu("13900000001", "阿带"));
        Map<String, Object> other = daiyu("13900000002", "阿鱼");
        int[] id = new int[3];
        GrabOrderCenterActivity grab = grabCentre(() -> id[0] = paidOrder("13800000001"), 1);
        ListView lv = grab.findViewById(R.id.lv_xitong);
        // Another daiyu takes the order through the server while the grab centre still lists it.
        assertEquals("成功", post("/Order/RecipientOrder", "RecipientID", other.get("ID"), "ID", id[0]));
        row(lv, 0).findViewById(R.id.btn_get_order).performClick();
        // The tap is refused, and the order stays with the other daiyu.
        waitFor("the refusal", () -> toast("此订单已被抢！"));
        assertEquals(other.get("ID"), order(id[0]).get("RecipientID"));
        assertNull(shadowOf(grab).getNextStartedActivity());
        // taking one while another of his orders (taken elsewhere) is being played
        id[1] = paidOrder("13800000002");
        id[2] = paidOrder("13800000003");
        // He takes one order elsewhere. The win notice refreshes the grab centre so that only the
        // third order remains.
        assertEquals("成功", post("/Order/RecipientOrder", "RecipientID", me.get("ID"), "ID", id[1]));
        waitFor("the list refreshed by the win notice", () -> lv.getAdapter().getCount() == 1
                && ((Map<?, ?>) lv.getAdapter().getItem(0)).get("ID").equals(id[2]));
        row(lv, 0).findViewById(R.id.btn_get_order).performClick();
        // Tapping it sends him to his own orders with a toast, and the third order stays in state
        // 2.
        DaiyuOrderActivity mine = follow(grab, DaiyuOrderActivity.class);
        assertTrue(toast("您还有未完成的订单"));
        assertEquals(2, order(id[2]).get("State"));
        waitList(mine.findViewById(R.id.lv_daiyu_order), 1);
    }

    static String button(ListView lv) {
        // Returns the label of the first row's action button, which shows the order's step.
        return text(row(lv, 0), R.id.btn_daiyu_order);
    }

    @Test
    public void playAndFinishATakenOrder() {
        Map<String, Object> d = login(daiyu("13900000001", "阿带"));
        int id = paidOrder("13800000001");
        assertEquals("成功", post("/Order/RecipientOrder", "RecipientID", d.get("ID"), "ID", id));
        DaiyuOrderActivity list = daiyuOrders(1);
        assertFalse(list.findViewById(R.id.ll_zwsj).isShown()); // no 暂无数据 above the orders
        ListView lv = list.findViewById(R.id.lv_daiyu_order);
        assertEquals("等待发单者准备", button(lv));
        // Tapping before the customer is ready only shows a toast.
        row(lv, 0).findViewById(R.id.btn_daiyu_order).performClick();
        assertTrue(toast("请等待发单者准备"));
        assertEquals("成功", post("/Order/IsPublisherReady", "PublisherID", order(id).get("PublisherID"), "ID", id));
        // The customer's ready arrives as an IM notice and changes the button to start the game.
        waitFor("the customer ready (IM notice)", () -> button(lv).equals("开始游戏"));
        row(lv, 0).findViewById(R.id.btn_daiyu_order).performClick();
        waitFor("the game started", () -> button(lv).equals("完成游戏"));
        // Starting the game stores RecipientReady as true.
        assertEquals("true", String.valueOf(order(id).get("RecipientReady")));
        row(lv, 0).findViewById(R.id.btn_daiyu_order).performClick();
        DaiyuOrderMessageActivity2 detail = follow(list, DaiyuOrderMessageActivity2.class);
        waitFor("the result form", () -> detail.findViewById(R.id.rl_daiyu_two).isShown());
        assertFalse(detail.findViewById(R.id.ll_daiyu_order_two).isShown()); // an hourly order has one result
        detail.findViewById(R.id.rb_sheng).performClick();
        // A win is chosen for the one result, then the order is finished.
        detail.findViewById(R.id.btn_daiyu_order_over).performClick();
        DaiyuCompleteOrderActivity done = follow(detail, DaiyuCompleteOrderActivity.class);
        assertEquals(4, order(id).get("State"));
        // The order settles at 25 × 2 hours = 50.
        assertEquals(50.0, order(id).get("SettlementMoney"));
        waitFor("the finished order", () -> texts(done.getWindow().getDecorView()).contains(order(id).get("OrderNumber")));
        list.findViewById(R.id.my_title_right).performClick();
        OrderHuizongRecipientActivity sum = follow(list, OrderHuizongRecipientActivity.class);
        // The daiyu's summary counts the one order for 50.
        waitFor("the summary", () -> texts(sum.getWindow().getDecorView()).contains("¥ 50.0 | 1单"));
    }

    @Test
    public void resultsAreSubmittedForEachRound() {
        Map<String, Object> d = login(daiyu("13900000001", "阿带"));
        // The super application for game 1 lets him take round-based orders.
        assertEquals("成功", post("/User/SuperApply", "UserID", d.get("ID"), "GameID", 1));
        int id = paidOrder("13800000001", false, 2, 3); // 3 rounds of a 超级 order of 英雄联盟
        started(id, d.get("ID"));
        DaiyuOrderActivity list = daiyuOrders(1);
        ListView lv = list.findViewById(R.id.lv_daiyu_order);
        lv.performItemClick(row(lv, 0), 0, 0);
        DaiyuOrderMessageActivity2 detail = follow(list, DaiyuOrderMessageActivity2.class);
        waitFor("the result form", () -> detail.findViewById(R.id.rl_daiyu_two).isShown());
        // Three rounds show the third result row but not a fourth.
        assertTrue(detail.findViewById(R.id.ll_daiyu_order_three).isShown());
        assertFalse(detail.findViewById(R.id.ll_daiyu_order_four).isShown());
        detail.findViewById(R.id.rb_sheng).performClick();
        detail.findViewById(R.id.rb_fu2).performClick();
        detail.findViewById(R.id.btn_daiyu_order_over).performClick();
        // The third round has no result yet, so the finish is refused and the order stays in state
        // 3.
        assertTrue(toast("请先选择游戏结果"));
        assertEquals(3, order(id).get("State"));
        ((android.widget.RadioGroup) detail.findViewById(R.id.rg_game_sf3)).getChildAt(2).performClick();
        assertEquals("没打", text(detail.getWindow().getDecorView(), R.id.tv_game_cg3));
        detail.findViewById(R.id.btn_daiyu_order_over).performClick();
        follow(detail, DaiyuCompleteOrderActivity.class);
        // The rounds are stored as win, loss and not played, in order.
        assertEquals("[0, 1, 2]", Store.find("order_record", r -> r.get("OrderID").equals(id)).stream().map(r -> r.get("IsSuccess")).toList().toString());
        // Two played rounds at 25 each give 50.
        assertEquals(50.0, order(id).get("SettlementMoney")); // the round not played is not paid
    }

    @Test
    public void cancellingATakenOrderCostsCredit() {
        Map<String, Object> d = login(daiyu("13900000001", "阿带"));
        int id = paidOrder("13800000001");
        assertEquals("成功", post("/Order/RecipientOrder", "RecipientID", d.get("ID"), "ID", id));
        DaiyuOrderActivity list = daiyuOrders(1);
        row(list.findViewById(R.id.lv_daiyu_order), 0).findViewById(R.id.btn_cancel_order).performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        // Cancelling asks for confirmation with a warning about the credit score.
        assertTrue(texts(ask.getWindow().getDecorView()).contains("无故取消订单将扣除信用分,信用分过低将无法接单。是否确认取消订单？"));
        ask.findViewById(R.id.tv_commom_ok).performClick();
        // Cancelling returns the order to state 2 with no recipient, so other daiyu can grab it
        // again.
        waitFor("the order back in the grab centre", () -> order(id).get("State").equals(2));
        assertEquals("", order(id).get("RecipientID"));
        // The credit score falls to 95, and the credit list shows the cancellation as −5 with the
        // order number.
        assertEquals(95, Users.get(d.get("ID")).get("CreditScore"));
        IsDaiyuActivity dash = dashboard().get();
        waitFor("the credit score", () -> text(dash.getWindow().getDecorView(), R.id.tv_daiyu_order_xyf).equals("95"));
        dash.findViewById(R.id.ll_daiyu_order_xyf).performClick();
        CreditscoreActivity credit = follow(dash, CreditscoreActivity.class);
        ListView lv = credit.findViewById(R.id.lv_daiyu_pj);
        waitList(lv, 1);
        assertEquals("-5分", text(row(lv, 0), R.id.tv_money));
        assertEquals("无故取消订单" + order(id).get("OrderNumber"), text(row(lv, 0), R.id.tv_title));
        // a second page whose reply has no Data
        for (int i = 0; i < 10; i++) Store.insert("credit", new HashMap<>(Store.first("credit", x -> true)));
        // Ten copies of the credit row give eleven, so the first page shows 10.
        CreditscoreActivity again = Robolectric.buildActivity(CreditscoreActivity.class).setup().get();
        waitList(again.findViewById(R.id.lv_daiyu_pj), 10);
        // The next answer has a Message and no Data. The load-more then reports no data and shows
        // the load as failed.
        Server.route("/User/GetCreditScoreList", r -> new HashMap<>(Map.of("Message", "服务器错误")));
        PullToRefreshLayout pull = again.findViewById(R.id.refresh_view);
        again.onLoadMore(pull);
        waitFor("the answer", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()) && texts(pull).contains("加载失败"));
        // With DiscoverApi's routes registered again, the next load-more brings 11 rows, so the
        // failed page was not counted as loaded.
        DiscoverApi.register(); // that page is asked for again
        again.onLoadMore(pull);
        waitList(again.findViewById(R.id.lv_daiyu_pj), 11);
        // a pull and a load-more that cannot reach the server end
        Server.html("/User/GetCreditScoreList", rest -> null);
        // With no answer from the server, the pull still ends, showing the refresh as done, and
        // the load-more ends showing it failed.
        again.onRefresh(pull);
        waitFor("the pull's end", () -> texts(pull).contains("刷新成功"));
        again.onLoadMore(pull);
        waitFor("the load's end", () -> texts(pull).contains("加载失败"));
    }
}
