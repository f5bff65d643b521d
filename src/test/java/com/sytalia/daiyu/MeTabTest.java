package com.sytalia.daiyu;

import static org.junit.Assert.*;
import static com.sytalia.daiyu.DaiyuSideTest.post;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.os.Looper;
import android.widget.PopupWindow;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.util.Utils;
import com.sytalia.daiyu.huodong.activity.YhqMenuActivity;
import com.sytalia.daiyu.my.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Json;
import server.OrderApi;
import server.Server;
import server.SocialApi;
import server.Store;
import server.Users;

/** Issue 13: the Me tab (J38 to J42), from tab 2, MyActivity. */
public class MeTabTest extends AppTest {

    /** A user signed in as RegisterActivity's phone login leaves one (SP.saveUser of the Login row). */
    private static Map<String, Object> login(String phone, String name) {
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

    private static Map<String, Object> other(String phone, String name) {
        Map<String, Object> u = user(phone, "x");
        u.put("UserName", name);
        u.put("Sex", "1");
        return u;
    }

    private static int id(Map<String, Object> u) {
        return (Integer) u.get("ID");
    }

    /** The row views of a list as its adapter makes them. */
    private static List<View> rows(ListView lv) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    /** Lets the main looper's clock run on, for screens that load after a delay. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void j38HeaderShowsCountsAndMenu() {
        Map<String, Object> me = login("13800000001", "小明");
        Map<String, Object> a = other("13800000002", "阿花");
        SocialApi.visit(id(a), id(me));
        post("/User/Follow", "userID", id(a), "followID", id(me));
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        TextView visitors = my.findViewById(R.id.tv_recipient_probability2);
        TextView fans = my.findViewById(R.id.person_fs2);
        waitFor("the counts", () -> visitors.getText().toString().equals("1") && fans.getText().toString().equals("1"));
        assertEquals("0", ((TextView) my.findViewById(R.id.person_gz)).getText().toString());
        assertEquals(" (" + me.get("Code") + ")", ((TextView) my.findViewById(R.id.tv_my_user_name_code)).getText().toString());
        ListView lv = my.findViewById(R.id.lv_my);
        List<String> menu = new ArrayList<>();
        for (View row : rows(lv)) {
            TextView t = row.findViewById(R.id.text_name);
            if (t != null && t.getVisibility() == View.VISIBLE && row.findViewById(R.id.rl_nu).getVisibility() == View.VISIBLE) menu.add(t.getText().toString());
        }
        System.out.println(menu);
        assertTrue(menu.containsAll(Arrays.asList("邀请好友", "设置", "我的钱包")));
        lv.performItemClick(null, 10, 0);
        follow(my, WalletActivity.class);
        my.findViewById(R.id.rl_my).performClick();
        follow(my, PersonDataActivity.class);
    }

    @Test
    public void j40FansFollowingAndVisitors() {
        Map<String, Object> me = login("13800000001", "小明");
        Map<String, Object> fan = other("13800000002", "阿花");
        Map<String, Object> idol = other("13800000003", "大神");
        Map<String, Object> guest = other("13800000004", "路人");
        post("/User/Follow", "userID", id(fan), "followID", id(me));
        post("/User/Follow", "userID", id(me), "followID", id(idol));
        SocialApi.visit(id(guest), id(me));
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();

        my.findViewById(R.id.fast_ll).performClick();
        MyfansActivity fans = follow(my, MyfansActivity.class);
        later();
        ListView lv = fans.findViewById(R.id.lv_daiyu_order);
        waitFor("the fans", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View row = rows(lv).get(0);
        assertEquals("阿花", ((TextView) row.findViewById(R.id.fans_name)).getText().toString());
        row.findViewById(R.id.fans_gz).performClick();
        waitFor("following back", () -> SocialApi.follows(id(me), id(fan)));

        my.findViewById(R.id.gz_ll).performClick();
        MyattentionActivity following = follow(my, MyattentionActivity.class);
        later();
        ListView lv2 = following.findViewById(R.id.lv_daiyu_order);
        waitFor("the followed", () -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 2);
        System.out.println(texts(rows(lv2).get(0)) + " " + texts(rows(lv2).get(1)));

        my.findViewById(R.id.fk_ll).performClick();
        MyVisitorActivity visits = follow(my, MyVisitorActivity.class);
        later();
        ListView lv3 = visits.findViewById(R.id.lv_daiyu_order);
        waitFor("the visitor", () -> lv3.getAdapter() != null && lv3.getAdapter().getCount() == 1);
        View v = rows(lv3).get(0);
        assertEquals("关注", ((TextView) v.findViewById(R.id.fans_gz)).getText().toString());
        v.findViewById(R.id.fans_gz).performClick();
        waitFor("following the visitor", () -> SocialApi.follows(id(me), id(guest)));
    }

    private static void toast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view that asks for an SMS code and reads the code off the server's console, as the user reads the SMS. */
    private static String sms(View ask, String phone) {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            ask.performClick();
            String line = "SMS code for " + phone + ": ";
            waitFor("the SMS", () -> console.toString().contains(line));
            String c = console.toString();
            return c.substring(c.indexOf(line) + line.length()).substring(0, 6);
        } finally {
            System.setOut(out);
        }
    }

    /** A daiyu of game 1 (as a passed application leaves him, his real name kept by the apply screen) with money in the wallet, on the wallet screen. */
    private WalletActivity wallet(Map<String, Object> me, double total, double earned) {
        Users.setApply(me, "ApplyType", 1, "3");
        me.put("TotalMoney", total);
        me.put("AvailableWithdrawalsMoney", earned);
        SP.saveDaiyuApplyName("王小明");
        SP.saveBank(RuntimeEnvironment.getApplication(), Json.write(Server.catalogue.get("banks"))); // as MainActivity's start leaves it
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        waitFor("the apply type", () -> String.valueOf(SP.getApplyType()).contains("\"1\":\"3\""));
        my.findViewById(R.id.ll_qb).performClick();
        WalletActivity w = follow(my, WalletActivity.class);
        waitFor("the balance", () -> text(w, R.id.tv_total_money).equals(Utils.doubleToString(total)));
        assertEquals(Utils.doubleToString(earned), text(w, R.id.tv_total_money_sr));
        return w;
    }

    private static WalletTixianActivity withdrawScreen(WalletActivity w) {
        w.findViewById(R.id.btn_tixian).performClick();
        WalletTixianActivity tx = follow(w, WalletTixianActivity.class);
        later();
        waitFor("the earnings", () -> text(tx, R.id.tv_ky_money).startsWith("可提现资金"));
        return tx;
    }

    @Test
    public void j41WalletRechargeBindCardWithdrawAndHistory() {
        Map<String, Object> me = login("13800000001", "小明");
        WalletActivity w = wallet(me, 100, 60);
        w.findViewById(R.id.btn_chongzhi).performClick();
        WalletRechargeActivity rc = follow(w, WalletRechargeActivity.class);
        type(rc, R.id.et_recharge_money, "50");
        rc.findViewById(R.id.btn_recharge).performClick();
        toast("支付未完成，余额未变");
        assertEquals(100.0, me.get("TotalMoney"));

        WalletTixianActivity tx = withdrawScreen(w);
        waitFor("no card yet", () -> tx.findViewById(R.id.ll_bind_bank_two).getVisibility() == View.VISIBLE);
        tx.findViewById(R.id.ll_check_bank).performClick();
        WalletTixianMessageActivity bind = follow(tx, WalletTixianMessageActivity.class);
        assertEquals("138****0001", text(bind, R.id.tv_user_phone));
        bind.findViewById(R.id.tv_check_bank).performClick();
        PopupWindow banks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) banks.getContentView().findViewById(R.id.lv_bank)).performItemClick(null, 1, 0);
        assertEquals("中国建设银行", text(bind, R.id.tv_bank_name));
        type(bind, R.id.et_bank_number, "6217000000001234");
        type(bind, R.id.et_bind_bank_yzm, sms(bind.findViewById(R.id.tv_bind_bank_djs), "13800000001"));
        bind.findViewById(R.id.btn_bind_bank).performClick();
        toast("银行卡绑定成功");

        WalletTixianActivity tx2 = withdrawScreen(w);
        waitFor("the card", () -> text(tx2, R.id.tv_name_phone).equals("6217000000001234"));
        assertEquals("中国建设银行", text(tx2, R.id.tv_bank));
        type(tx2, R.id.et_txje, "30");
        tx2.findViewById(R.id.btn_tixian).performClick();
        toast("提现申请成功！");
        assertEquals(70.0, me.get("TotalMoney"));
        assertEquals(30.0, me.get("FrozenMoney"));

        w.findViewById(R.id.rl_jyjl).performClick();
        WalletCzJiluActivity log = follow(w, WalletCzJiluActivity.class);
        later();
        ListView lv = log.findViewById(R.id.lv_daiyu_jl);
        waitFor("the wallet log", () -> lv.getAdapter() != null);
        View row = rows(lv).get(0);
        assertEquals("申请提现", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        System.out.println(((TextView) row.findViewById(R.id.tv_money)).getText());
    }

    @Test
    public void withdrawalNeedsACardAndNeverExceedsEarningsOrBalance() {
        Map<String, Object> me = login("13800000001", "小明");
        WalletTixianActivity tx = withdrawScreen(wallet(me, 10, 30));
        type(tx, R.id.et_txje, "5");
        tx.findViewById(R.id.btn_tixian).performClick();
        toast("请先绑定银行卡");
        Map<String, Object> card = new LinkedHashMap<>(Map.of("UserID", id(me), "BankID", 1, "Number", "6222", "User", "王小明"));
        Store.insert("bank", card);
        type(tx, R.id.et_txje, "20"); // within the earnings, over the balance: the server refuses
        tx.findViewById(R.id.btn_tixian).performClick();
        toast("对不起，您暂时没有这么多可提现金额!");
        type(tx, R.id.et_txje, "40"); // over the earnings: refused on the phone
        tx.findViewById(R.id.btn_tixian).performClick();
        toast("对不起，您暂时没有这么多可提现金额!");
        assertEquals(10.0, me.get("TotalMoney"));
        assertEquals(0.0, me.get("FrozenMoney"));
        type(tx, R.id.et_txje, "10");
        tx.findViewById(R.id.btn_tixian).performClick();
        toast("提现申请成功！");
        assertEquals(0.0, me.get("TotalMoney"));
        assertEquals(20.0, me.get("AvailableWithdrawalsMoney"));
    }

    private static YhqMenuActivity coupons(Activity from) {
        YhqMenuActivity menu = follow(from, YhqMenuActivity.class);
        later();
        waitFor("the coupon counts", () -> text(menu, R.id.rb_wsy).contains("(") && text(menu, R.id.rb_ysy).contains("(")
                && text(menu, R.id.rb_ygq).contains("("));
        return menu;
    }

    /** Redeems a code through the 兑换 popup. */
    private static void redeem(YhqMenuActivity menu, String code) {
        menu.findViewById(R.id.my_title_right).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) pop.findViewById(R.id.text_et)).setText(code);
        pop.findViewById(R.id.text_dh).performClick();
    }

    /** Starts the pages a LocalActivityManager hosts as the framework does (Robolectric's ActivityThread can't):
     * one activity per id, kept while the same intent is started again under that id. */
    @Implements(LocalActivityManager.class)
    public static class HostedPages {
        private final Map<String, Activity> pages = new HashMap<>();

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
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                pages.put(id, a = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get());
            }
            return a.getWindow();
        }
    }

    @Test
    @Config(shadows = HostedPages.class)
    public void j42CouponsListedByStateAndRedeemed() {
        Map<String, Object> me = login("13800000001", "小明");
        OrderApi.addCoupon(id(me), 0, 30, 5, 5, 1, null, null, 10).put("State", 1);
        Map<String, Object> old = OrderApi.addCoupon(id(me), 0, 60, 10, 10, 1, null, null, 1);
        old.put("EndMs", System.currentTimeMillis() - 1000);
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.ll_yhj).performClick();
        YhqMenuActivity menu = coupons(my);
        assertEquals(Arrays.asList("未使用(0)", "已使用(1)", "已过期(1)"),
                Arrays.asList(text(menu, R.id.rb_wsy), text(menu, R.id.rb_ysy), text(menu, R.id.rb_ygq)));
        redeem(menu, "diyu2024");
        toast("兑换成功");
        YhqMenuActivity again = coupons(menu);
        assertEquals("未使用(1)", text(again, R.id.rb_wsy));
        System.out.println(texts(again.getWindow().getDecorView()));
    }
}
