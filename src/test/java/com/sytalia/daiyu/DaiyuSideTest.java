package com.sytalia.daiyu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.IsDaiyuActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Map;

/** Issue 10: the daiyu side, J25 to J28, from the Me tab's daiyu entry. */
public class DaiyuSideTest extends AppTest {

    /** Signs a registered user in as RegisterActivity's phone login leaves it (SP.saveUser of the Login row). */
    static Map<String, Object> login(Map<String, Object> u, String name, String sex) {
        u.put("UserName", name);
        u.put("Sex", sex);
        User m = new User();
        m.setId((Integer) u.get("ID"));
        m.setToken(u.get("Token").toString());
        m.setTokenName(u.get("Code").toString());
        m.setPhone(u.get("Phone").toString());
        m.setUsername(name);
        m.setSex(sex);
        m.setQq("");
        m.setWeixin("");
        m.setProvince("");
        m.setCity("");
        m.setHeadimg("");
        m.setCreatetime("");
        SP.saveUser(m);
        MyApplication.loginWyy(SP.getUserCode(), SP.getUserToken()); // as MainActivity does on start
        return u;
    }

    private Object notificationService;

    /** The device lets the app post notifications (what GrabOrderAdapter asks the notification service). */
    void notificationsOn() {
        notificationService = ReflectionHelpers.callStaticMethod(NotificationManager.class, "getService");
        Object real = notificationService;
        Class<?> inm = real.getClass().getInterfaces()[0];
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", Proxy.newProxyInstance(inm.getClassLoader(), new Class<?>[]{inm},
                (p, m, a) -> m.getName().equals("areNotificationsEnabledForPackage") ? Boolean.TRUE : m.invoke(real, a)));
    }

    @After
    public void restoreNotificationService() {
        if (notificationService != null) ReflectionHelpers.setStaticField(NotificationManager.class, "sService", notificationService);
    }

    @Test
    public void j25PassingTheQuizOpensTheDashboard() {
        login(user("13900000001", "123456"), "阿带", "1");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.ll_dy).performClick();
        AnswerActivity quiz = follow(my, AnswerActivity.class);
        ListView lv = quiz.findViewById(R.id.lv_daiyu_pj);
        waitFor("the questions", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
        System.out.println(texts(quiz.getWindow().getDecorView()));
        int[][] answers = {{1}, {0, 1, 3}, {0}, {1}};
        for (int q = 0; q < 4; q++) {
            android.view.View row = lv.getAdapter().getView(q, null, lv);
            for (int a : answers[q]) row.findViewById(new int[]{R.id.cb_answer1, R.id.cb_answer2, R.id.cb_answer3, R.id.cb_answer4}[a]).performClick();
        }
        quiz.findViewById(R.id.btn_sumbit).performClick();
        waitFor("the result", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println(texts(p.getContentView()));
        p.getContentView().findViewById(R.id.dialog_order_layout_submit).performClick();
        IsDaiyuActivity dash = follow(quiz, IsDaiyuActivity.class);
        System.out.println(texts(dash.getWindow().getDecorView()));
    }

    /** Posts to the server as the app's JsonUtil does and returns the answer's Message. */
    static String post(String path, Object... kv) {
        Map<String, String> p = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        return com.sytalia.daiyu.http.HttpUtil.getMapForJson(com.sytalia.daiyu.http.JsonUtil.getPostData(com.sytalia.daiyu.application.MyApplication.IP + path, p)).get("Message").toString();
    }

    /** A user who passed the quiz and whose application for game 1 passed, taking orders at 25. */
    static Map<String, Object> daiyu(String phone, String name) {
        Map<String, Object> d = user(phone, "123456");
        d.put("UserName", name);
        d.put("Sex", "1");
        assertEquals("成功", post("/User/DaiYuExerciseSelet", "UserID", d.get("ID"), "ExaminationID", 1,
                "DaiYuSelectString", "[{\"ItemID\":\"1\",\"Answer\":\"2,\"},{\"ItemID\":\"2\",\"Answer\":\"1,2,4,\"},{\"ItemID\":\"3\",\"Answer\":\"1,\"},{\"ItemID\":\"4\",\"Answer\":\"2,\"}]"));
        assertEquals("成功", post("/User/AddApply", "UserID", d.get("ID"), "GameID", 1, "AreaID", server.GameApi.areas(1).get(0).get("ID"),
                "LevelID", server.GameApi.levels(1).get(2).get("ID"), "Name", name, "QQ", "123456789", "Price", 25));
        return d;
    }

    /** The Me tab as the daiyu, then its daiyu entry once the examination reply says he passed. */
    static IsDaiyuActivity dashboard() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        waitFor("the examination reply", () -> "true".equals(org.robolectric.util.ReflectionHelpers.getField(my, "isDaiyu")));
        my.findViewById(R.id.ll_dy).performClick();
        return follow(my, IsDaiyuActivity.class);
    }

    @Test
    public void j26Dashboard() {
        Map<String, Object> d = login(daiyu("13900000001", "阿带"), "阿带", "1");
        IsDaiyuActivity dash = dashboard();
        for (int i = 0; i < 30; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50);} catch (Exception e) {} }
        System.out.println(texts(dash.getWindow().getDecorView()));
        dash.findViewById(R.id.cb_yxlm_open).performClick();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println(ShadowToast.getTextOfLatestToast() + server.Users.apply(d, "ApplyIsReceive", 1));
        dash.findViewById(R.id.tv_wzry_rz).performClick();
        com.sytalia.daiyu.my.activity.ApplyDaiyuActivity apply = follow(dash, com.sytalia.daiyu.my.activity.ApplyDaiyuActivity.class);
        System.out.println(texts(apply.getWindow().getDecorView()));
    }

    /** A customer's paid order of game 1 (2 units at 25), placed and paid through the server's own endpoints. */
    static int paidOrder(String phone, boolean summon) {
        Map<String, Object> c = user(phone, "123456");
        c.put("UserName", "小鱼");
        c.put("TotalMoney", 500.0);
        Map<String, Object> data = com.sytalia.daiyu.http.HttpUtil.getMapForJson(com.sytalia.daiyu.http.HttpUtil.getMapForJson(
                com.sytalia.daiyu.http.JsonUtil.getPostData(com.sytalia.daiyu.application.MyApplication.IP + "/Order/AddOrder", Map.of(
                "PublisherID", c.get("ID").toString(), "GameID", "1", "AreaID", server.GameApi.areas(1).get(1).get("ID").toString(), "Task", "黄金",
                "Money", "25", "GameNumber", "2", "Type", "3", "Sex", "", "IsAccept", "" + summon, "AllowRecipientID", "0"))).get("Data").toString());
        int id = (Integer) data.get("ID");
        assertEquals("成功", post("/Order/PayOrder", "PublisherID", c.get("ID"), "ID", id, "CouponID", 0));
        return id;
    }

    @Test
    public void j27Grab() {
        login(daiyu("13900000001", "阿带"), "阿带", "1");
        SP.saveAgreenAgreement(true);
        notificationsOn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        int id = paidOrder("13800000001", false);
        android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        System.out.println(server.Store.all("im_notice"));
        waitFor("the order push", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        android.content.Intent push = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        com.sytalia.daiyu.message.activity.GrabOrderCenterActivity grab = Robolectric.buildActivity(com.sytalia.daiyu.message.activity.GrabOrderCenterActivity.class, push).setup().get();
        ListView lv = grab.findViewById(R.id.lv_xitong);
        waitFor("the order", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        while (shadowOf(grab).getNextStartedActivity() != null) ;
        row.findViewById(R.id.btn_get_order).performClick();
        Object next = follow(grab, com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2.class);
        System.out.println(texts(((android.app.Activity) next).getWindow().getDecorView()));
    }

    static String btn(ListView lv) {
        return ((android.widget.TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_daiyu_order)).getText().toString();
    }

    @Test
    public void j28Orders() {
        Map<String, Object> d = login(daiyu("13900000001", "阿带"), "阿带", "1");
        int id = paidOrder("13800000001", false);
        assertEquals("成功", post("/Order/RecipientOrder", "RecipientID", d.get("ID"), "ID", id));
        Object cid = server.Store.get("order", id).get("PublisherID");
        IsDaiyuActivity dash = dashboard();
        dash.findViewById(R.id.ll_daiyu_order).performClick();
        com.sytalia.daiyu.my.activity.DaiyuOrderActivity list = follow(dash, com.sytalia.daiyu.my.activity.DaiyuOrderActivity.class);
        ListView lv = list.findViewById(R.id.lv_daiyu_order);
        waitFor("the order", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        System.out.println(texts(lv.getAdapter().getView(0, null, lv)) + btn(lv));
        assertEquals("成功", post("/Order/IsPublisherReady", "PublisherID", cid, "ID", id));
        waitFor("ready", () -> btn(lv).equals("开始游戏"));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_daiyu_order).performClick();
        waitFor("started", () -> btn(lv).equals("完成游戏"));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_daiyu_order).performClick();
        com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2 detail = follow(list, com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2.class);
        waitFor("the result rows", () -> detail.findViewById(R.id.rl_daiyu_two).isShown());
        System.out.println(texts(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.rb_sheng).performClick();
        detail.findViewById(R.id.btn_daiyu_order_over).performClick();
        com.sytalia.daiyu.my.activity.DaiyuCompleteOrderActivity done = follow(detail, com.sytalia.daiyu.my.activity.DaiyuCompleteOrderActivity.class);
        for (int i = 0; i < 30; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50);} catch (Exception e) {} }
        System.out.println(texts(done.getWindow().getDecorView()));
        list.findViewById(R.id.my_title_right).performClick();
        com.sytalia.daiyu.order.activity.OrderHuizongRecipientActivity sum = follow(list, com.sytalia.daiyu.order.activity.OrderHuizongRecipientActivity.class);
        for (int i = 0; i < 30; i++) { shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50);} catch (Exception e) {} }
        System.out.println(texts(sum.getWindow().getDecorView()));
    }

    /** The app's start (MainActivity) as the daiyu; an order push arrives and he opens the grab centre from it. */
    com.sytalia.daiyu.message.activity.GrabOrderCenterActivity grabCentre(Runnable orderPlaced, int rows) {
        SP.saveAgreenAgreement(true);
        notificationsOn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        orderPlaced.run();
        NotificationManager nm = (NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitFor("the order push", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        android.content.Intent push = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        com.sytalia.daiyu.message.activity.GrabOrderCenterActivity grab = Robolectric.buildActivity(com.sytalia.daiyu.message.activity.GrabOrderCenterActivity.class, push).setup().get();
        ListView lv = grab.findViewById(R.id.lv_xitong);
        waitFor("the orders", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        while (shadowOf(grab).getNextStartedActivity() != null) ;
        return grab;
    }

    @Test
    public void j27Summon() throws Exception {
        login(daiyu("13900000001", "阿带"), "阿带", "1");
        int[] id = new int[1];
        com.sytalia.daiyu.message.activity.GrabOrderCenterActivity grab = grabCentre(() -> id[0] = paidOrder("13800000001", true), 1);
        ListView lv = grab.findViewById(R.id.lv_xitong);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_get_order).performClick();
        com.sytalia.daiyu.AnswerSheetDaiyuActivity room = follow(grab, com.sytalia.daiyu.AnswerSheetDaiyuActivity.class);
        System.out.println(texts(room.getWindow().getDecorView()));
        android.view.View mic = room.findViewById(R.id.dy_audio);
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "test_audio_recorder_for_mp3.mp3").toPath(), new byte[]{1, 2, 3, 4});
        System.out.println(texts(room.getWindow().getDecorView()) + ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.tv_fs).performClick();
        ListView people = room.findViewById(R.id.lv_daiyu_pj);
        waitFor("the answer listed", () -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
        System.out.println(server.Store.all("accept_room"));
        android.view.View me = people.getAdapter().getView(0, null, people);
        System.out.println(texts(me));
        me.findViewById(R.id.textView2).performClick();
        waitFor("left", () -> room.isFinishing());
        System.out.println(ShadowToast.getTextOfLatestToast() + server.Store.all("accept_room"));
    }
}
