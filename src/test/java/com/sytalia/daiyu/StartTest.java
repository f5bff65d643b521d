/*
 * Robolectric tests that start the app at its welcome screen and check which screen a fresh
 * install and a saved login reach, then open the settings, me, quick-order and dashboard screens
 * and check that their labels are present. Each test builds activities with Robolectric and passes
 * the screen it reached to show(), which prints the visible texts and renders the window to a PNG
 * under target. Native graphics mode makes that drawing produce real pixels. tab() and top()
 * supply what Robolectric's shadows leave out: running the current tab's activity inside the tab
 * host, and a device task list.
 */
package com.sytalia.daiyu;

import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.my.activity.SetActivity;

/**
 * The start: the launcher runs its own flow against the server replacement. Run alone with
 * {@code mvn test -Dtest=StartTest}; it prints the texts of the screen reached and writes
 * target/start-*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void freshInstallReachesTheLoginScreen() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        RegisterActivity login = follow(welcome, RegisterActivity.class);
        List<String> texts = show(login, "start-login");
        // The failure message is the list of texts, so a failed run shows what was on screen; the
        // password field must be visible, not just present in the layout.
        assertTrue(texts.toString(), login.findViewById(R.id.et_input_login_mima).isShown() && texts.contains("登录"));
    }

    @Test
    public void savedLoginReachesTheMainScreenOnTabFive() throws Exception {
        Map<String, Object> u = user("13800000001", "abc123");
        // The name and sex go on the map returned by user() before the app starts; the name is
        // checked below against what SP saved.
        u.put("UserName", "小明");
        u.put("Sex", "0");
        // as RegisterActivity's login leaves them: the phone, the password, the privacy consent
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        SP.savePhoneNumberYzm(app, "13800000001", "13800000001");
        SP.saveMm(app, "abc123");
        SP.saveAgreenAgreement(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The task list is set before follow(), so the launcher finds the welcome screen as the
        // top task while it decides where to go.
        top(welcome);
        MainActivity main = follow(welcome, MainActivity.class);
        // A saved login should select the tab tagged "5"; tab() then builds that tab's activity,
        // which must be MainsActivity.
        assertEquals("5", main.getTabHost().getCurrentTabTag());
        assertTrue(tab(main) instanceof MainsActivity);
        // the start-up calls: GetShieldID, GetBankAll, the location upload (no fix: 0, 0)
        waitFor("start-up calls", () -> SP.getSessionId() != null && SP.getBank(app) != null
                && "0".equals(u.get("X")));
        // This check runs after the wait, so the start-up calls have had time to store the user
        // name in SP.
        assertEquals("小明", SP.getUserName());
        List<String> texts = show(main, "start-main");
        // This only requires some visible text; the printed list and the PNG are there to be
        // inspected.
        assertTrue(texts.toString(), !texts.isEmpty());
    }

    @Test
    public void settingsMeTabQuickOrderAndDashboardShowAWordOnEachControl() throws Exception {
        // The screens below are opened with a logged-in account.
        DaiyuSideTest.login(DaiyuSideTest.daiyu("13900000001", "阿带"));
        List<String> set = show(Robolectric.buildActivity(SetActivity.class).setup().get(), "screen-settings");
        assertTrue(set.toString(), set.containsAll(List.of("账号绑定", "修改密码", "关于迪鱼", "清除缓存", "拉黑列表", "退出登录")));
        List<String> me = show(Robolectric.buildActivity(MyActivity.class).setup().get(), "screen-me");
        assertTrue(me.toString(), me.containsAll(List.of("粉丝", "访客", "关注", "带鱼认证", "我的订单", "我的钱包", "我的优惠券", "个人资料", "我的主页")));
        QuickOrderActivity quick = Robolectric.buildActivity(QuickOrderActivity.class).setup().get();
        // The game list arrives after setup, so the screen is captured only once the first game
        // button shows; otherwise the list of labels could be incomplete.
        waitFor("the game list", () -> quick.findViewById(R.id.rb_type_yxlm).isShown());
        List<String> order = show(quick, "screen-quick-order");
        assertTrue(order.toString(), order.containsAll(List.of("什么是带鱼", "选择游戏", "选择性别", "选择单价", "选择我的大厅", "选择我的段位", "下单")));
        List<String> dash = show(DaiyuSideTest.dashboard().get(), "screen-dashboard");
        assertTrue(dash.toString(), dash.containsAll(List.of("带鱼订单", "修改价格")));
    }

    /** Hosts the current tab's activity in the tab content, as the framework's TabHost does
     * (Robolectric's TabHost only records the tabs). */
    static Activity tab(TabActivity host) throws Exception {
        // Robolectric's shadows hold the tab spec, and the intent it was given as content.
        Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        // asSubclass throws ClassCastException if the tab's component class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is built with the tab's own intent, so getIntent() sees its extras, and it
        // is taken through the lifecycle up to resume.
        Activity tab = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
        ViewGroup content = host.findViewById(android.R.id.tabcontent);
        // The tab's decor view joins the host's tabcontent, so drawing the host window in show()
        // also draws the tab.
        content.addView(tab.getWindow().getDecorView());
        waitFor("the tab", () -> true);
        return tab;
    }

    /** The device's task list, which the launcher reads to avoid opening a screen twice. */
    static void top(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // setTasks replaces the shadow's task list with this single entry.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Prints the visible texts of the activity's window and writes it as target/NAME.png. */
    static List<String> show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
        // createBitmap throws for a width or height of 0, which a window that was never laid out
        // would give, so each side is at least 1 pixel.
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; under Maven that is the module directory,
        // so the file lands in its target folder.
        File png = new File("target", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath());
        return texts;
    }
}
