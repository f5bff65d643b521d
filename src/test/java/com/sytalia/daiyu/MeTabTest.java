/*
 * Drives the Me tab's screens under Robolectric against the local server that the base class
 * starts for each test, checking both what the screens show and what the server's records hold.
 * Every test first signs a user in with login, which registers him on the server and stores him on
 * the device, because the screens read the stored user. Screens are then reached by tapping, with
 * follow or waitStarted turning the next started intent into a live activity and waitFor idling
 * the looper until the network answer arrives. The test reads server-side changes back from the
 * same record maps the user helpers return. editor keeps the controllers of his page and of the
 * profile editor in fields, so a test can pause and resume them to make them reload.
 */
package com.sytalia.daiyu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.YhqMenuActivity;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.*;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity5;
import com.sytalia.daiyu.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import server.Json;
import server.OrderApi;
import server.Server;
import server.SocialApi;
import server.Store;
import server.Users;

/** The Me tab, from tab 2, MyActivity. */
public class MeTabTest extends AppTest {

    /** A user signed in as RegisterActivity's phone login leaves one (SP.saveUser of the Login row). */
    private static Map<String, Object> login(String phone, String name) {
        // Registers with a fixed password and writes name and sex onto the returned server record.
        // The User built from that record carries the same ID, token and code, so the device and
        // the server agree on who is signed in.
        Map<String, Object> u = user(phone, "123456");
        u.put("UserName", name);
        u.put("Sex", "0");
        User m = new User();
        m.setId((Integer) u.get("ID"));
        m.setToken(u.get("Token").toString());
        m.setTokenName(u.get("Code").toString());
        m.setPhone(phone);
        m.setUsername(name);
        m.setSex("0");
        m.setQq("");
        m.setWeixin("");
        m.setProvince("");
        m.setCity("");
        m.setHeadimg("");
        m.setCreatetime("");
        SP.saveUser(m);
        return u;
    }

    /**
     * Registers a second user on the server only; nothing is stored on the device, so the
     * signed-in user stays the one from login.
     */
    private static Map<String, Object> other(String phone, String name) {
        Map<String, Object> u = user(phone, "x");
        u.put("UserName", name);
        u.put("Sex", "1");
        return u;
    }

    /** Posts a form to the server as the app's JsonUtil does; returns the answer. */
    private static String post(String path, Object... kv) {
        // kv must alternate key and value: an odd count throws ArrayIndexOutOfBoundsException on
        // kv[i + 1]. Both are passed through toString, and a repeated key keeps its last value.
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        return JsonUtil.getPostData(MyApplication.IP + path, p);
    }

    /** a follows b, as his Follow tap does. */
    private static void follow(Map<String, Object> a, Map<String, Object> b) {
        // The server is called directly rather than through the UI, so the relation exists before
        // any screen loads.
        post("/User/Follow", "userID", id(a), "followID", id(b));
    }

    private static int id(Map<String, Object> u) {
        return (Integer) u.get("ID");
    }

    /** The row views of a list as its adapter makes them. */
    private static List<View> rows(ListView lv) {
        List<View> out = new ArrayList<>();
        // A null convertView makes the adapter inflate a fresh view for each row, so these views
        // are detached copies; clicks on them still run the adapter's listeners.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    /** Lets the main looper's clock run on, for screens that load after a delay. */
    private static void later() {
        // Advancing the looper clock by 700 ms runs the delayed posts due in that span; a plain
        // idle would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void headerShowsCountsAndMenu() {
        // One visit and one follow from the second user should give the new user one visitor and
        // one fan, with zero followed.
        Map<String, Object> me = login("13800000001", "小明");
        Map<String, Object> a = other("13800000002", "阿花");
        SocialApi.visit(id(a), id(me));
        follow(a, me);
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Both counts fill in only after the server answers, so the test waits on the two of them
        // before reading the others.
        waitFor("the counts", () -> text(my, R.id.tv_recipient_probability2).equals("1") && text(my, R.id.person_fs2).equals("1"));
        assertEquals("0", text(my, R.id.person_gz));
        // The header shows the code with a leading space and brackets, e.g. " (code)".
        assertEquals(" (" + me.get("Code") + ")", text(my, R.id.tv_my_user_name_code));
        ListView lv = my.findViewById(R.id.lv_my);
        List<String> menu = new ArrayList<>();
        // Rows 1 to 10 are scanned and row 0 is skipped; the list must hold at least 11 rows or
        // subList throws. Only rows whose rl_nu part is visible count as menu entries.
        for (View row : rows(lv).subList(1, 11)) {
            if (row.findViewById(R.id.rl_nu).getVisibility() == View.VISIBLE) menu.add(text(row, R.id.text_name));
        }
        assertTrue(menu.containsAll(Arrays.asList("邀请好友", "设置", "我的钱包")));
        // Position 10 is the last row scanned above and must open the wallet.
        lv.performItemClick(null, 10, 0);
        follow(my, WalletActivity.class);
        my.findViewById(R.id.rl_my).performClick();
        follow(my, PersonDataActivity.class);
    }

    @Test
    public void fansFollowingAndVisitors() {
        Map<String, Object> me = login("13800000001", "小明");
        Map<String, Object> fan = other("13800000002", "阿花");
        Map<String, Object> idol = other("13800000003", "大神");
        Map<String, Object> guest = other("13800000004", "路人");
        // Sets up one fan, one followed user and one visitor, so each of the three lists below
        // should hold exactly one row before following back.
        follow(fan, me);
        follow(me, idol);
        SocialApi.visit(id(guest), id(me));
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();

        my.findViewById(R.id.fast_ll).performClick();
        MyfansActivity fans = follow(my, MyfansActivity.class);
        later();
        ListView lv = fans.findViewById(R.id.lv_daiyu_order);
        waitFor("the fans", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View row = rows(lv).get(0);
        assertEquals("阿花", text(row, R.id.fans_name));
        // Following back from the fans row changes the followed list to two users, which the next
        // block relies on.
        row.findViewById(R.id.fans_gz).performClick();
        waitFor("following back", () -> SocialApi.follows(id(me), id(fan)));

        my.findViewById(R.id.gz_ll).performClick();
        MyattentionActivity following = follow(my, MyattentionActivity.class);
        later();
        ListView lv2 = following.findViewById(R.id.lv_daiyu_order);
        // The count is two here, the original followed user and the fan followed back just above;
        // the original one is expected at index 1.
        waitFor("the followed", () -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 2);
        assertEquals("大神", text(rows(lv2).get(1), R.id.fans_name));

        my.findViewById(R.id.fk_ll).performClick();
        MyVisitorActivity visits = follow(my, MyVisitorActivity.class);
        later();
        ListView lv3 = visits.findViewById(R.id.lv_daiyu_order);
        waitFor("the visitor", () -> lv3.getAdapter() != null && lv3.getAdapter().getCount() == 1);
        View v = rows(lv3).get(0);
        // A visitor not yet followed shows the follow label on his row's button.
        assertEquals("关注", text(v, R.id.fans_gz));
        v.findViewById(R.id.fans_gz).performClick();
        waitFor("following the visitor", () -> SocialApi.follows(id(me), id(guest)));
    }

    @Test
    public void anUnfollowAfterLoadingMoreKeepsEveryLoadedRow() {
        Map<String, Object> me = login("13800000001", "小明");
        // With i from 0 to 11 the phones run from 13800000110 to 13800000121, so the 12 users are
        // all distinct.
        for (int i = 0; i < 12; i++) follow(me, other("138000001" + (10 + i), "大神" + i));
        MyattentionActivity following = Robolectric.buildActivity(MyattentionActivity.class).setup().get();
        later();
        ListView lv = following.findViewById(R.id.lv_daiyu_order);
        // The first page holds 10 rows; loading more brings the other 2, for 12 in all.
        waitFor("the first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
        following.onLoadMore(following.findViewById(R.id.refresh_view));
        waitFor("the second page", () -> lv.getAdapter().getCount() == 12);
        // Index 11 is a row from the second page. After the unfollow the count must be 11, so only
        // that row goes and the rest of both pages stay.
        rows(lv).get(11).findViewById(R.id.fans_gz).performClick();
        waitFor("the unfollow", () -> lv.getAdapter().getCount() == 11);
    }

    private static void toast(String text) {
        // Resets the shadow's toast record after matching, so a later wait for the same text needs
        // a new toast.
        waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // absent.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view that asks for an SMS code and reads the code off the server's console, as the user reads the SMS. */
    private static String sms(View ask, String phone) {
        // The server runs in this JVM and prints the code to System.out, so the console is swapped
        // for a buffer around the tap.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            ask.performClick();
            String line = "SMS code for " + phone + ": ";
            waitFor("the SMS", () -> console.toString().contains(line));
            String c = console.toString();
            // The code is taken as the six characters after the marker; a shorter tail throws
            // StringIndexOutOfBoundsException.
            return c.substring(c.indexOf(line) + line.length()).substring(0, 6);
        } finally {
            // Restoring in finally puts the console back even when the wait times out.
            System.setOut(out);
        }
    }

    /** A daiyu of game 1 (as a passed application leaves him, his real name kept by the apply screen) with money in the wallet, on the wallet screen. */
    private WalletActivity wallet(Map<String, Object> me, double total, double earned) {
        // Writing straight into the server record sets the balance and the withdrawable earnings
        // without any payment step.
        Users.setApply(me, "ApplyType", 1, "3");
        me.put("TotalMoney", total);
        me.put("AvailableWithdrawalsMoney", earned);
        SP.saveDaiyuApplyName("王小明");
        SP.saveBank(RuntimeEnvironment.getApplication(), Json.write(Server.catalogue.get("banks"))); // as MainActivity's start leaves it
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The Me tab must first fetch the apply type, or the wallet would not treat him as one who
        // applied; the check looks for key "1" mapped to "3", matching setApply above.
        waitFor("the apply type", () -> String.valueOf(SP.getApplyType()).contains("\"1\":\"3\""));
        my.findViewById(R.id.ll_qb).performClick();
        WalletActivity w = follow(my, WalletActivity.class);
        // Both amounts are compared through Utils.doubleToString, so formatting differences such
        // as 100 against 100.00 do not matter.
        waitFor("the balance", () -> text(w, R.id.tv_total_money).equals(Utils.doubleToString(total)));
        assertEquals(Utils.doubleToString(earned), text(w, R.id.tv_total_money_sr));
        return w;
    }

    private static WalletTixianActivity withdrawScreen(WalletActivity w) {
        w.findViewById(R.id.btn_tixian).performClick();
        WalletTixianActivity tx = follow(w, WalletTixianActivity.class);
        // The earnings label arrives after a delayed load, hence the clock advance before waiting
        // on its prefix.
        later();
        waitFor("the earnings", () -> text(tx, R.id.tv_ky_money).startsWith("可提现资金"));
        return tx;
    }

    @Test
    public void walletRechargeBindCardWithdrawAndHistory() {
        Map<String, Object> me = login("13800000001", "小明");
        // The balance starts at 100 with 60 in earnings.
        WalletActivity w = wallet(me, 100, 60);
        w.findViewById(R.id.btn_chongzhi).performClick();
        WalletRechargeActivity rc = follow(w, WalletRechargeActivity.class);
        type(rc, R.id.et_recharge_money, "50");
        rc.findViewById(R.id.btn_recharge).performClick();
        toast("支付未完成，余额未变");
        // The recharge of 50 must leave the server balance at 100, since the payment never
        // completed.
        assertEquals(100.0, me.get("TotalMoney"));

        WalletTixianActivity tx = withdrawScreen(w);
        waitFor("no card yet", () -> tx.findViewById(R.id.ll_bind_bank_two).getVisibility() == View.VISIBLE);
        tx.findViewById(R.id.ll_check_bank).performClick();
        WalletTixianMessageActivity bind = follow(tx, WalletTixianMessageActivity.class);
        // The phone shown while binding has its middle four digits masked.
        assertEquals("138****0001", text(bind, R.id.tv_user_phone));
        bind.findViewById(R.id.tv_check_bank).performClick();
        // The bank list opens as a popup, so it is found through the application shadow rather
        // than the activity's views.
        PopupWindow banks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) banks.getContentView().findViewById(R.id.lv_bank)).performItemClick(null, 1, 0);
        // Position 1 in the bank list is expected to be this bank, after the catalogue saved by
        // the wallet helper.
        assertEquals("中国建设银行", text(bind, R.id.tv_bank_name));
        type(bind, R.id.et_bank_number, "6217000000001234");
        type(bind, R.id.et_bind_bank_yzm, sms(bind.findViewById(R.id.tv_bind_bank_djs), "13800000001"));
        bind.findViewById(R.id.btn_bind_bank).performClick();
        toast("银行卡绑定成功");

        // A fresh withdrawal screen is opened so it loads the card just bound.
        WalletTixianActivity tx2 = withdrawScreen(w);
        waitFor("the card", () -> text(tx2, R.id.tv_name_phone).equals("6217000000001234"));
        assertEquals("中国建设银行", text(tx2, R.id.tv_bank));
        type(tx2, R.id.et_txje, "30");
        tx2.findViewById(R.id.btn_tixian).performClick();
        toast("提现申请成功！");
        // Withdrawing 30 from 100 leaves a balance of 70, with the 30 held as frozen money.
        assertEquals(70.0, me.get("TotalMoney"));
        assertEquals(30.0, me.get("FrozenMoney"));

        w.findViewById(R.id.rl_jyjl).performClick();
        WalletCzJiluActivity log = follow(w, WalletCzJiluActivity.class);
        later();
        ListView lv = log.findViewById(R.id.lv_daiyu_jl);
        waitFor("the wallet log", () -> lv.getAdapter() != null);
        View row = rows(lv).get(0);
        assertEquals("申请提现", text(row, R.id.tv_title));
        // The newest log entry is the withdrawal, shown as a negative amount.
        assertTrue(text(row, R.id.tv_money).startsWith("-30.00"));
    }

    @Test
    public void withdrawalNeedsACardAndNeverExceedsEarningsOrBalance() {
        Map<String, Object> me = login("13800000001", "小明");
        // The balance is 10 while earnings are 30, so the checks on the phone and on the server
        // differ.
        WalletTixianActivity tx = withdrawScreen(wallet(me, 10, 30));
        type(tx, R.id.et_txje, "5");
        tx.findViewById(R.id.btn_tixian).performClick();
        toast("请先绑定银行卡");
        // A lone dot holds no number and is treated as an empty amount.
        type(tx, R.id.et_txje, ".");
        tx.findViewById(R.id.btn_tixian).performClick();
        toast("请输入提现金额");
        // Map.of returns an immutable map, so it is copied into a LinkedHashMap, which keeps
        // insertion order and can be changed.
        Map<String, Object> card = new LinkedHashMap<>(Map.of("UserID", id(me), "BankID", 1, "Number", "6222", "User", "王小明"));
        Store.insert("bank", card);
        type(tx, R.id.et_txje, "20"); // within the earnings, over the balance: the server refuses
        tx.findViewById(R.id.btn_tixian).performClick();
        toast("对不起，您暂时没有这么多可提现金额!");
        type(tx, R.id.et_txje, "40"); // over the earnings: refused on the phone
        tx.findViewById(R.id.btn_tixian).performClick();
        toast("对不起，您暂时没有这么多可提现金额!");
        // The refused tries left both the balance and the frozen money untouched.
        assertEquals(10.0, me.get("TotalMoney"));
        assertEquals(0.0, me.get("FrozenMoney"));
        type(tx, R.id.et_txje, "10");
        tx.findViewById(R.id.btn_tixian).performClick();
        toast("提现申请成功！");
        // Withdrawing 10 empties the balance of 10 and cuts the earnings from 30 to 20.
        assertEquals(0.0, me.get("TotalMoney"));
        assertEquals(20.0, me.get("AvailableWithdrawalsMoney"));
    }

    private static YhqMenuActivity coupons(Activity from) {
        // All three tab labels carry a bracketed count once loaded; waiting for the brackets means
        // all three counts have arrived.
        YhqMenuActivity menu = follow(from, YhqMenuActivity.class);
        later();
        waitFor("the coupon counts", () -> text(menu, R.id.rb_wsy).contains("(") && text(menu, R.id.rb_ysy).contains("(")
                && text(menu, R.id.rb_ygq).contains("("));
        return menu;
    }

    /** Redeems a code through the 兑换 popup. */
    private static void redeem(YhqMenuActivity menu, String code) {
        // The title's right button opens the redeem popup, which is found through the application
        // shadow like any popup.
        menu.findViewById(R.id.my_title_right).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) pop.findViewById(R.id.text_et)).setText(code);
        pop.findViewById(R.id.text_dh).performClick();
    }

    /** Starts the pages a LocalActivityManager hosts as the framework does (Robolectric's ActivityThread can't):
     * one activity per id, kept while the same intent is started again under that id. */
    @Implements(LocalActivityManager.class)
    public static class HostedPages {
        /**
         * Keyed by the id the host passes; filterEquals compares action, data, type, class and
         * categories but not extras, so an intent differing only in extras reuses the page.
         */
        private final Map<String, Activity> pages = new HashMap<>();

        /**
         * Left empty: the hosted pages are built in startActivity instead of by the framework.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected void dispatchResume() {
        }

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            Activity a = pages.get(id);
            if (a == null || !a.getIntent().filterEquals(intent)) {
                Class<? extends Activity> cls;
                try {
                    // Loads the target class by the component's name; an unknown name fails the
                    // test through AssertionError.
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                // Runs the lifecycle up to resume but never makes the activity visible; the
                // hosting window uses only the returned window.
                pages.put(id, a = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get());
            }
            return a.getWindow();
        }
    }

    @Test
    @Config(shadows = HostedPages.class)
    public void couponsListedByStateAndRedeemed() {
        Map<String, Object> me = login("13800000001", "小明");
        // The first coupon is marked used and the second has an end time one second past, so the
        // tabs should read 0 unused, 1 used and 1 expired.
        OrderApi.addCoupon(id(me), 0, 30, 5, 5, 1, null, null, 10).put("State", 1);
        Map<String, Object> old = OrderApi.addCoupon(id(me), 0, 60, 10, 10, 1, null, null, 1);
        old.put("EndMs", System.currentTimeMillis() - 1000);
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.ll_yhj).performClick();
        YhqMenuActivity menu = coupons(my);
        assertEquals(Arrays.asList("未使用(0)", "已使用(1)", "已过期(1)"),
                Arrays.asList(text(menu, R.id.rb_wsy), text(menu, R.id.rb_ysy), text(menu, R.id.rb_ygq)));
        // A successful redeem should add one unused coupon, which the reopened menu shows with its
        // threshold and discount.
        redeem(menu, "diyu2024");
        toast("兑换成功");
        YhqMenuActivity again = coupons(menu);
        assertEquals("未使用(1)", text(again, R.id.rb_wsy));
        assertTrue(texts(again.getWindow().getDecorView()).contains("满20减3"));
        // a discount coupon shows its tenths as they are
        OrderApi.addCoupon(id(me), 4, 0, 0.85, 20, 1, null, null, 10);
        my.findViewById(R.id.ll_yhj).performClick();
        // The pager's children are the hosted pages, each with its own list.
        ViewGroup pages = coupons(my).findViewById(R.id.vpPager);
        ListView[] unused = new ListView[1];
        // Scans every page for the list holding two coupons, the redeemed one plus the discount
        // one, since which page is unused is not looked up by position.
        waitFor("both unused coupons", () -> {
            for (int p = 0; p < pages.getChildCount(); p++) {
                ListView lv = pages.getChildAt(p).findViewById(R.id.lv_daiyu_order);
                if (lv.getAdapter() != null && lv.getAdapter().getCount() == 2) unused[0] = lv;
            }
            return unused[0] != null;
        });
        // Index 1 is the discount coupon; its value 0.85 must show as 8.5.
        View discount = unused[0].getAdapter().getView(1, null, unused[0]);
        assertEquals("8.5折", ((TextView) discount.findViewById(R.id.tv_quan_type)).getText().toString());
    }

    /**
     * Set by editor and kept so tests can pause and resume his page and the editor, which makes
     * them reload from the server.
     */
    private ActivityController<PersonDataActivity> pageShown;
    private ActivityController<PersonUpdateActivity> editing;

    /** The profile editor as the user reaches it: Me tab, his page, 编辑资料. */
    private PersonUpdateActivity editor() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.rl_my).performClick();
        // Built from the started intent rather than with follow, so the controller, and not just
        // the activity, is kept.
        pageShown = Robolectric.buildActivity(PersonDataActivity.class, waitStarted(my)).setup();
        PersonDataActivity page = pageShown.get();
        // His page is ready once the shown name matches the stored one.
        waitFor("his page", () -> text(page, R.id.tv_person_name).equals(SP.getUserName()));
        page.findViewById(R.id.btn_person_update).performClick();
        editing = Robolectric.buildActivity(PersonUpdateActivity.class, waitStarted(page)).setup();
        return editing.get();
    }

    /** An image file on the device. */
    private static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 60 by 60 PNG is enough for the pickers and the uploads, which only need a
            // real image file.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers what the activity started for a result (a picker) with data. */
    private static Intent pick(Activity from, Intent data) {
        // Returns null if nothing was started for a result, and the next line would then throw
        // NullPointerException.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the given data as if the picker had returned, driving the
        // activity's result handling.
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, data);
        return asked.intent;
    }

    @Test
    public void editNameSexCityAndAvatar() throws Exception {
        Map<String, Object> me = login("13800000001", "小明");
        PersonUpdateActivity up = editor();
        up.findViewById(R.id.rl_person_update_nc).performClick();
        type(up, R.id.et_nc, "明明");
        up.findViewById(R.id.image_left).performClick(); // back from the name page
        assertEquals("明明", text(up, R.id.tv_person_update_nc));
        up.findViewById(R.id.rb_person_girl).performClick();
        up.findViewById(R.id.rl_person_update_cs).performClick();
        // Confirming the city popup at once keeps its first choice; the place is then read off the
        // screen instead of being assumed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        String place = text(up, R.id.tv_person_update_cs);
        up.findViewById(R.id.my_title_right).performClick();
        toast("修改成功");
        // Picking the girl button must store sex "1", and the server keeps province and city apart
        // while the screen joins them with a space.
        assertEquals(Arrays.asList("明明", "1", place), Arrays.asList(me.get("UserName"), me.get("Sex"), me.get("Province") + " " + me.get("City")));
        assertEquals(Arrays.asList("明明", "1"), Arrays.asList(SP.getUserName(), SP.getUserSex()));

        PersonUpdateActivity again = editor();
        // A fresh editor reads the saved sex back and shows the female label.
        assertEquals("女", text(again, R.id.tv_person_update_xb));
        again.findViewById(R.id.ivUpChangePhoto).performClick();
        // The avatar picker is checked by its action, and its result uploads the file; the server
        // stores the path under HeadImg/.
        assertEquals(Intent.ACTION_PICK, pick(again, new Intent().setData(Uri.fromFile(picture("me.png")))).getAction());
        toast("头像上传成功");
        assertTrue(me.get("HeadImg").toString().startsWith("HeadImg/"));
    }

    @Test
    @Config(shadows = HostedPages.class)
    public void redeemRefusesAnEmptyUnknownOrUsedCode() {
        Map<String, Object> me = login("13800000001", "小明");
        // The code is redeemed through the server first, so the screen starts with one unused
        // coupon.
        assertTrue(post("/Other/RedeemCoupon", "ID", id(me), "Code", "XINREN10").contains("成功"));
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.ll_yhj).performClick();
        YhqMenuActivity menu = coupons(my);
        assertEquals("未使用(1)", text(menu, R.id.rb_wsy));
        redeem(menu, "");
        toast("请输入兑换码");
        redeem(menu, "NOSUCH");
        toast("兑换码无效");
        // The lowercase form is refused as already used, so the server matches codes without
        // regard to case.
        redeem(menu, "xinren10");
        toast("该兑换码已使用");
        assertFalse(menu.isFinishing());
        // No refused code may add a coupon; the user keeps exactly one.
        assertEquals(1, Store.find("coupon", c -> c.get("UserID").equals(id(me))).size());
    }

    private static void touch(View v, int action) {
        // Down time 0, the current time as event time, position 0,0 and no meta state; only the
        // action matters to the mic view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    @Test
    public void albumPhotosAndVoiceIntro() throws Exception {
        Map<String, Object> me = login("13800000001", "小明");
        PersonUpdateActivity up = editor();
        GridView grid = up.findViewById(R.id.gv);
        waitFor("the album", () -> grid.getAdapter() != null);
        // Tapping the first cell opens the multi-image selector, answered below with two files.
        grid.performItemClick(null, 0, 0);
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList(picture("a.png").getPath(), picture("b.png").getPath()));
        Intent asked = pick(up, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, chosen));
        assertEquals(MultiImageSelectorActivity.class.getName(), asked.getComponent().getClassName());
        waitFor("two photos", () -> SocialApi.album(id(me)).size() == 2);
        // The adapter's list lags behind the server, so getItem(1) may throw
        // IndexOutOfBoundsException until both photos arrive.
        waitFor("the photos shown", () -> {
            try {
                return grid.getAdapter().getItem(1) != null;
            } catch (IndexOutOfBoundsException notYet) {
                return false;
            }
        });
        // The first cell's delete button must be visible once photos exist; tapping it deletes
        // that photo.
        View photo = grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_bt);
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        toast("删除成功");
        assertEquals(1, SocialApi.album(id(me)).size());

        View mic = up.findViewById(R.id.per_audio);
        // Robolectric leaves the window's visibility GONE, so the recording timer would never tick
        up.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        touch(mic, MotionEvent.ACTION_DOWN);
        // Holding for 6.5 s on the looper clock gives a length of 6, whole seconds only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals("6", text(up, R.id.tv_miao));
        File voice = new File(Environment.getExternalStorageDirectory(), "test_audio_recorder_for_mp3.mp3"); // what the recorder wrote
        // Four bytes are written at the recorder's path so the upload has a non-empty file to
        // send.
        Files.write(voice.toPath(), new byte[]{1, 2, 3, 4});
        up.findViewById(R.id.my_title_right).performClick();
        toast("修改语音信息成功，后台审核完成后即可对他人展示");
        assertEquals(6, SocialApi.voice(id(me)).get("VoiceTime"));

        // Pausing and resuming his page makes it reload, showing the one photo left after the
        // delete.
        pageShown.pause().resume();
        LinearLayout album = pageShown.get().findViewById(R.id.ll_person_album);
        waitFor("the page's album", () -> album.getChildCount() == 1);
        album.getChildAt(0).performClick();
        DaiyuDialogActivity5 viewer = follow(pageShown.get(), DaiyuDialogActivity5.class);
        ViewPager pages = viewer.findViewById(R.id.viewPager);
        waitFor("the photo viewer", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
    }

    @Test
    public void aVoiceIntroStoppedAtThirtySecondsKeepsItsLength() {
        login("13800000001", "小明");
        PersonUpdateActivity up = editor();
        View mic = up.findViewById(R.id.per_audio);
        up.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        touch(mic, MotionEvent.ACTION_DOWN);
        // Held for 31.5 s, past the 30 s cap; recording has already stopped when the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(31500));
        touch(mic, MotionEvent.ACTION_UP); // the finger lifts after the recording stopped itself
        // The lift after the automatic stop must not be judged as a too-short recording.
        assertFalse(ShadowToast.showedToast("请录制至少为5秒的录音!"));
        assertEquals("30", text(up, R.id.tv_miao));
    }

    @Test
    public void tagsAtMostSixAndAutoReply() {
        Map<String, Object> me = login("13800000001", "小明");
        PersonUpdateActivity up = editor();
        up.findViewById(R.id.rl_person_update_lable).performClick();
        LabelActivity label = follow(up, LabelActivity.class);
        ViewGroup flow = label.findViewById(R.id.id_flowlayout);
        // The tag layout offers 8 tags; tapping 7 in a row must refuse the seventh.
        waitFor("the tags", () -> flow.getChildCount() == 8);
        for (int i = 0; i < 7; i++) flow.getChildAt(i).performClick();
        toast("只能选择六个标签");
        label.findViewById(R.id.my_title_right).performClick();
        toast("添加标签成功");
        assertEquals(6, SocialApi.tags(id(me)).size());
        // Resuming the editor reloads the tags; the first and sixth labels show the first and last
        // of the six chosen.
        editing.pause().resume();
        waitFor("his tags", () -> text(up, R.id.tv_person_update_lable6).equals("上分快"));
        assertEquals("技术流", text(up, R.id.tv_person_update_lable));
        // reopened, his six tags start chosen: 完成 keeps them all
        up.findViewById(R.id.rl_person_update_lable).performClick();
        LabelActivity again = follow(up, LabelActivity.class);
        ViewGroup chosen = again.findViewById(R.id.id_flowlayout);
        waitFor("the tags", () -> chosen.getChildCount() == 8);
        // Saving without any taps must keep all six, since they start chosen.
        again.findViewById(R.id.my_title_right).performClick();
        toast("添加标签成功");
        assertEquals(6, SocialApi.tags(id(me)).size());

        up.findViewById(R.id.rl_person_update_zdhf).performClick();
        AutomaticResponseActivity reply = follow(up, AutomaticResponseActivity.class);
        type(reply, R.id.et, "在打排位，稍后回复");
        reply.findViewById(R.id.my_title_right).performClick();
        toast("添加成功");
        editing.pause().resume();
        waitFor("his auto reply", () -> text(up, R.id.tv_person_update_zdhf).equals("在打排位，稍后回复"));
        up.findViewById(R.id.rl_person_update_zdhf).performClick();
        reply = follow(up, AutomaticResponseActivity.class);
        // Submitting empty turns the reply off, and after reload the editor shows its placeholder
        // text.
        reply.findViewById(R.id.my_title_right).performClick(); // empty: the reply is switched off
        toast("添加成功");
        editing.pause().resume();
        waitFor("no auto reply", () -> text(up, R.id.tv_person_update_zdhf).equals("~设置自动回复~"));
    }
}
