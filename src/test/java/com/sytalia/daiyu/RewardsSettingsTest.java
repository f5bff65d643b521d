/*
 * Drives the rewards, invitation, activity-centre, customer-service, help and settings screens
 * under Robolectric, and checks both what they show and the rows held by the local server classes
 * (Store, RewardApi, ImCloud, Users). Each test first calls login, which creates the server user
 * and fills SP with the same identity, so that any screen reading SP later talks to the server as
 * that user. Screens are reached by building MyActivity and tapping through, with follow picking
 * up each started screen. Asynchronous results are polled through waitFor, and the helpers advance
 * the main looper so that posted work runs. toast resets ShadowToast after each match, so any
 * later toast check sees only toasts shown after that point.
 */
package com.sytalia.daiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.friend.FriendService;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenter;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.message.activity.ChatKefuActivity;
import com.sytalia.daiyu.message.activity.ChatQueryKefuActivity;
import com.sytalia.daiyu.message.activity.KefuTousuOrderActivity;
import com.sytalia.daiyu.message.activity.KefuYijianActivity;
import com.sytalia.daiyu.message.activity.KefuYijianMessageActivity;
import com.sytalia.daiyu.my.activity.HelpActivity;
import com.sytalia.daiyu.my.activity.PersonUpdateActivity;
import com.sytalia.daiyu.my.activity.PullblackActivity;
import com.sytalia.daiyu.my.activity.SetAboutDaiyuActivity;
import com.sytalia.daiyu.my.activity.SetActivity;
import com.sytalia.daiyu.my.activity.SetBindNewPhoneNumberActivity;
import com.sytalia.daiyu.my.activity.SetBindOldPhoneNumberActivity;
import com.sytalia.daiyu.my.activity.SetUpPasswordActivity;
import com.sytalia.daiyu.my.activity.SetZhbdActivity;
import com.sytalia.daiyu.my.activity.TousuDaiyuOrderActivity;
import com.sytalia.daiyu.picture.AlbumsActivity;
import com.sytalia.daiyu.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

import server.ImCloud;
import server.RewardApi;
import server.Store;
import server.Users;

/** Rewards and settings, from tab 2, MyActivity, and its menu. */
public class RewardsSettingsTest extends AppTest {

    /**
     * Runs the whole reward loop on one account: sign in, claim the daily task, buy a coupon,
     * place a guess, then read the guess history and the points log.
     */
    @Test
    public void signInTasksGiftsAndGuess() {
        Map<String, Object> me = login("13800000001");
        // Seeds 100 points under a log label, so the score shown after signing in starts from 100
        // and not from the fresh account's value.
        RewardApi.score(me, "以前的鱼粉", 100);
        MyActivity my = my();
        my.findViewById(R.id.img_qd).performClick();
        // The tap on the sign-in icon starts SignInActivity; follow returns that screen so the
        // test can read its views.
        SignInActivity sign = follow(my, SignInActivity.class);
        toast("签到成功");
        // The streak text and the points text are filled in asynchronously, so the test polls
        // until both agree: day 1, and the seeded 100 plus the sign-in grant, shown as 105.
        waitFor("the streak", () -> text(sign, R.id.qd_tv).equals("已连续签到1天") && text(sign, R.id.yy_tv).equals("105"));
        // the daily sign-in task, done: its reward is claimed on the task list
        own(sign.getWindow().getDecorView(), R.id.rl_task).performClick();
        // own searched the decor view but skipped every list, so the tap landed on the screen's
        // own task entry and not on a list row that reuses the id.
        MoreTasksActivity tasks = follow(sign, MoreTasksActivity.class);
        // row builds each adapter row detached and returns the one showing the exact task name, so
        // this finds the daily sign-in task however the list is ordered.
        View daily = row(tasks, R.id.lv_daiyu_order, "每日签到");
        assertEquals("领取奖励", ((TextView) daily.findViewById(R.id.task_wc)).getText().toString());
        // The button's text flips from the claim label to the done label only after the claim
        // succeeds, which the next assertion checks on a freshly built row.
        daily.findViewById(R.id.task_wc).performClick();
        toast("领取奖励成功");
        // A new row is built here, so the label comes from the adapter's refreshed data and not
        // from the view that was just clicked.
        assertEquals("已完成", ((TextView) row(tasks, R.id.lv_daiyu_order, "每日签到").findViewById(R.id.task_wc)).getText().toString());
        // a 5元 coupon for 100 points
        own(sign.getWindow().getDecorView(), R.id.rl_ex).performClick();
        MyExchangeActivity gifts = follow(sign, MyExchangeActivity.class);
        // The exchange asks for confirmation in a PopupWindow, so the coupon only gets bought
        // after the popup's submit button is tapped.
        row(gifts, R.id.lv_daiyu_order, "5元优惠券").findViewById(R.id.task_wc).performClick();
        popup().findViewById(R.id.dialog_order_layout_submit).performClick();
        toast("兑换成功");
        // The server must now hold exactly one coupon row owned by this user; a duplicate insert
        // would make the count 2.
        assertEquals(1, Store.find("coupon", c -> c.get("UserID").equals(me.get("ID"))).size());
        // 10 points on the open guess
        sign.findViewById(R.id.checkBox2).performClick();
        // Ticking the open guess's box also raises the confirm popup; the guess is placed only
        // once the user submits it.
        popup().findViewById(R.id.dialog_order_layout_submit).performClick();
        toast("参与竞猜成功");
        // After the guess, the points must show 0 and the guess box must stop taking clicks, so
        // the same guess cannot be placed twice.
        waitFor("the points left", () -> text(sign, R.id.yy_tv).equals("0") && !sign.findViewById(R.id.checkBox2).isClickable());
        // The stored score must match the screen's 0, which shows the deduction reached the server
        // and was not just drawn on the screen.
        assertEquals(0, me.get("Score"));
        // the closed guesses, and the points log
        sign.findViewById(R.id.rl_detail).performClick();
        FishmealguessActivity guesses = follow(sign, FishmealguessActivity.class);
        // A closed guess the user did not play must show the no-win message in its result field.
        View closed = row(guesses, R.id.lv_daiyu_order, "上周首杀谁拿");
        assertEquals("本次竞猜您没有赢得鱼粉", ((TextView) closed.findViewById(R.id.hd_tv)).getText().toString());
        // The tap goes to the sign-in screen again, not to the guess history, because the test
        // still holds the sign-in screen and follow picks up what it starts next.
        sign.findViewById(R.id.linearLayout).performClick();
        FishMealDetailsActivity log = follow(sign, FishMealDetailsActivity.class);
        row(log, R.id.lv_daiyu_order, "每日签到");
        // The points log must have exactly 5 entries for this run, and one of them must be the
        // daily sign-in.
        assertEquals(5, ((ListView) log.findViewById(R.id.lv_daiyu_order)).getAdapter().getCount());
    }

    @Test
    public void signInCountsOnceADayAndAStreakRaisesThePoints() {
        // Inserts sign-in rows for yesterday and the day before, so today's sign-in is the third
        // day in a row.
        Map<String, Object> me = login("13800000001");
        for (int d = 1; d <= 2; d++) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("UserID", me.get("ID"));
            s.put("Day", LocalDate.now().minusDays(d).toString());
            Store.insert("signin", s);
        }
        MyActivity my = my();
        my.findViewById(R.id.img_qd).performClick();
        SignInActivity sign = follow(my, SignInActivity.class);
        toast("签到成功");
        // On day 3 a fresh account must show a 3-day streak and 10 points, up from the 5 a first
        // day grants in the next test.
        waitFor("day 3", () -> text(sign, R.id.qd_tv).equals("已连续签到3天") && text(sign, R.id.yy_tv).equals("10"));
        my.findViewById(R.id.img_qd).performClick();
        SignInActivity again = follow(my, SignInActivity.class);
        // Reopening the screen the same day must leave the streak at 3 and the points at 10, with
        // no second grant.
        waitFor("the streak again", () -> text(again, R.id.qd_tv).equals("已连续签到3天") && text(again, R.id.yy_tv).equals("10"));
        // toast reset ShadowToast after the first success, so a null here shows that reopening
        // showed no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // 10 points do not buy a 100-point gift
        ListView gifts = again.findViewById(R.id.exchange_lv);
        waitFor("the gifts", () -> gifts.getAdapter() != null && gifts.getAdapter().getCount() > 0);
        // Builds the first gift's row detached and clicks its button; the adapter attached the
        // click listener in getView, so the tap behaves like one on the shown list.
        gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.task_wc).performClick();
        popup().findViewById(R.id.dialog_order_layout_submit).performClick();
        toast("鱼粉不足");
        // The refused exchange must leave the stored score at 10.
        assertEquals(10, me.get("Score"));
    }

    @Test
    public void tasksNotDoneLeadToTheirScreenAndGuessesCostPoints() {
        login("13800000001");
        MyActivity my = my();
        my.findViewById(R.id.img_qd).performClick();
        SignInActivity sign = follow(my, SignInActivity.class);
        toast("签到成功");
        // 5 points do not cover a 10-point guess; the box is cleared again
        waitFor("the points", () -> text(sign, R.id.yy_tv).equals("5"));
        CheckBox red = sign.findViewById(R.id.checkBox);
        red.performClick();
        popup().findViewById(R.id.dialog_order_layout_submit).performClick();
        toast("鱼粉不足");
        // After the refusal the box must be unticked again, so the screen does not show a guess
        // that was never placed.
        assertFalse(red.isChecked());
        // a newbie task not done yet opens the screen that does it
        row(sign, R.id.task_lv, "完善个人资料").findViewById(R.id.task_wc).performClick();
        // A newbie task that is not done yet must start the profile editor in place of claiming
        // anything.
        assertEquals(PersonUpdateActivity.class.getName(), waitStarted(sign).getComponent().getClassName());
        // The sign-in screen closes itself when it starts the task's screen.
        assertTrue(sign.isFinishing());
    }

    @Test
    public void inviteFriends() {
        Map<String, Object> me = login("13800000001");
        // Marks a second user as invited by this one, which the invitation screen must count as 1.
        user("13800000002", "x").put("InvitedBy", me.get("ID"));
        InvitationActivity invite = menu(3, InvitationActivity.class);
        waitFor("the invitation", () -> text(invite, R.id.textView8).equals("1"));
        assertEquals(me.get("InvitationCode"), text(invite, R.id.textView7));
        assertEquals("0", text(invite, R.id.xdrs));
        assertTrue(text(invite, R.id.tv_gz2).startsWith("好友使用您的邀请码注册\n"));
        invite.findViewById(R.id.tv_ljyq).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser intent does,
        // so the test reads the share text from inside it.
        Intent share = waitStarted(invite).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the user's own invitation code as the Code query
        // parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?Code=" + me.get("InvitationCode")));
    }

    @Test
    public void activityCentreAndItsPages() throws Exception {
        login("13800000001");
        ActivityCenter centre = menu(2, ActivityCenter.class);
        ListView lv = centre.findViewById(R.id.lv_daiyu_order);
        row(centre, R.id.lv_daiyu_order, "周末上分季");
        // The centre must list exactly 3 activities.
        assertEquals(3, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, 1);
        // page checks the article screen's title and the URL its WebView loaded, then fetches that
        // URL and returns the body for the content check.
        assertTrue(page(follow(centre, ActivityCenterMessage.class), "周末上分季", "42").contains("周末下单可获双倍鱼粉"));
    }

    @Test
    public void customerServiceComplaintAndFeedback() throws Exception {
        // Puts a JPEG in the media store first, so the album screen has one picture to offer when
        // feedback asks for one.
        pictureOnTheDevice();
        Map<String, Object> me = CustomerOrderTest.customer(100);
        // Creates a finished order between this customer and a server named 阿带, so the complaint
        // list has a row to complain about.
        int order = CustomerOrderTest.order(me, CustomerOrderTest.daiyu("13900000001", "阿带"), false, 4);
        ChatQueryKefuActivity hub = menu(4, ChatQueryKefuActivity.class);
        hub.findViewById(R.id.ll_kefu_phone).performClick();
        Intent dial = waitStarted(hub);
        // The phone entry must start a dial intent for the service number, compared as action and
        // data in one string.
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
        hub.findViewById(R.id.tv_kefu).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", waitStarted(hub).getData().toString());
        // a complaint about a finished order
        hub.findViewById(R.id.tv_kefu_ts).performClick();
        KefuTousuOrderActivity orders = follow(hub, KefuTousuOrderActivity.class);
        row(orders, R.id.lv_daiyu_order, "阿带").findViewById(R.id.tv_tousu).performClick();
        // Complaining first asks for confirmation in a dialog; the complaint screen is started
        // only after its OK button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commom_ok).performClick();
        Intent tousu = waitStarted(orders);
        assertEquals(TousuDaiyuOrderActivity.class.getName(), tousu.getComponent().getClassName());
        // The complaint screen must receive the order's number from the server row, so the
        // complaint is tied to the right order.
        assertEquals(Store.get("order", order).get("OrderNumber"), tousu.getStringExtra("OrderNumber"));
        // feedback with a picture, then read back
        hub.findViewById(R.id.tv_kefu_yj).performClick();
        // The feedback screen is built through its own controller from the started intent, so the
        // test can drive its pause and resume by hand.
        ActivityController<KefuYijianActivity> yj = Robolectric.buildActivity(KefuYijianActivity.class, waitStarted(hub)).setup();
        yj.get().findViewById(R.id.iv_add_icon).performClick();
        AlbumsActivity albums = follow(yj.get(), AlbumsActivity.class);
        GridView grid = albums.findViewById(R.id.gv_albums);
        // Clicks the first grid cell, the picture added by pictureOnTheDevice, with a view built
        // from the grid's adapter.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Runs the feedback screen through onPause and onResume after the album pick, and the test
        // then expects the chosen picture on its add button.
        yj.pause().resume();
        waitFor("the picture", () -> ((ImageView) yj.get().findViewById(R.id.iv_add_icon)).getDrawable() instanceof BitmapDrawable);
        type(yj.get(), R.id.et_ts_content, "希望增加夜间客服");
        type(yj.get(), R.id.et_ts_lx, "13800000001");
        yj.get().findViewById(R.id.btn_tousu_order).performClick();
        // Each poll advances the looper 100 ms, so delayed work from the send gets to run before
        // the screen is checked for finishing.
        waitFor("the feedback sent", () -> {
            later(100);
            return yj.get().isFinishing();
        });
        // Checked directly, not through toast, because the success toast may already be shown by
        // the time the screen finishes.
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Destroys the first feedback screen so that the next tap on the hub opens a new one,
        // which must load the sent entry from the server.
        yj.pause().stop().destroy();
        hub.findViewById(R.id.tv_kefu_yj).performClick();
        KefuYijianActivity mine = follow(hub, KefuYijianActivity.class);
        mine.findViewById(R.id.rb_myfx).performClick();
        row(mine, R.id.lv_yi_fk, "希望增加夜间客服");
        ((ListView) mine.findViewById(R.id.lv_yi_fk)).performItemClick(null, 0, 0);
        KefuYijianMessageActivity detail = follow(mine, KefuYijianMessageActivity.class);
        // The detail screen puts a star prefix before the content, so the expected text starts
        // with a space and a star.
        assertEquals(" ☆ 希望增加夜间客服", text(detail, R.id.tv_yijian_content));
        assertEquals("联系方式：13800000001", text(detail, R.id.tv_yijian_lxfs));
        // The picture sent with the feedback must load back into the detail screen.
        waitFor("the picture read back", () -> ((ImageView) detail.findViewById(R.id.iv_yijian_img)).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * The chat with the service account, started as the hub's handler would start it with the
     * GetCustomerService answer; not reached from the start, as nothing sends the hub that message.
     */
    @Test
    public void chatWithTheServiceAccount() throws Exception {
        // Only login is needed before the chat; the IM session is opened on the next line.
        login("13800000001");
        // Opens the IM session with the token and code that login stored in SP, which the chat
        // screen needs to send and receive.
        MyApplication.loginWyy(SP.getUserCode(), SP.getUserToken());
        String kefu;
        try (InputStream in = new URL(MyApplication.IP_SUGGEST + "GetCustomerService?userID=" + SP.getUserId()).openStream()) {
            // Reads the Data field of the JSON answer, the service account's code, which the chat
            // screen takes as its kefuUser extra.
            kefu = HttpUtil.getMapForJson(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("Data").toString();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatKefuActivity.class).putExtra("kefuUser", kefu);
        ChatKefuActivity chat = Robolectric.buildActivity(ChatKefuActivity.class, intent).setup().get();
        Object name = Users.byCode(kefu).get("UserName");
        // The chat's title must become the service account's user name, looked up from the server
        // users by the same code.
        waitFor("the service's name", () -> text(chat, R.id.my_title_text).equals(name));
        type(chat, R.id.et_send, "你好，在吗");
        chat.findViewById(R.id.btn_send).performClick();
        ListView lv = chat.findViewById(R.id.content_view);
        // Sending adds exactly one message to the chat list.
        waitFor("the message sent", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // A message pushed from the service side to this user must show up as a row in the open
        // chat.
        ImCloud.send(kefu, SP.getUserCode(), "您好，请问有什么可以帮您");
        row(chat, R.id.content_view, "您好，请问有什么可以帮您");
        // Ends the IM session opened at the start of the test.
        NIMClient.getService(AuthService.class).logout();
    }

    @Test
    public void feedbackNeedsContentAndAPictureAndOpensTheTappedEntry() {
        login("13800000001");
        ChatQueryKefuActivity hub = menu(4, ChatQueryKefuActivity.class);
        hub.findViewById(R.id.tv_kefu_yj).performClick();
        KefuYijianActivity yj = follow(hub, KefuYijianActivity.class);
        // An empty form is refused for its missing content first.
        yj.findViewById(R.id.btn_tousu_order).performClick();
        toast("请输入反馈内容");
        type(yj, R.id.et_ts_content, "建议");
        yj.findViewById(R.id.btn_tousu_order).performClick();
        // With content but no picture, the form is refused for the missing picture.
        toast("请上传投诉照片");
        // two entries, the second sent after the list was read once
        feedback("旧");
        yj.findViewById(R.id.rb_myfx).performClick();
        row(yj, R.id.lv_yi_fk, "旧");
        // The second entry is sent after the first list was loaded, so it shows up only on a list
        // loaded later.
        feedback("新");
        hub.findViewById(R.id.tv_kefu_yj).performClick();
        KefuYijianActivity mine = follow(hub, KefuYijianActivity.class);
        mine.findViewById(R.id.rb_myfx).performClick();
        row(mine, R.id.lv_yi_fk, "新");
        ((ListView) mine.findViewById(R.id.lv_yi_fk)).performItemClick(null, 0, 0);
        // Tapping position 0 opens 新, so the list puts the newer entry first.
        assertEquals(" ☆ 新", text(follow(mine, KefuYijianMessageActivity.class), R.id.tv_yijian_content));
    }

    @Test
    public void helpCentre() throws Exception {
        login("13800000001");
        HelpActivity help = menu(6, HelpActivity.class);
        ListView lv = help.findViewById(R.id.lv_daiyu_order);
        row(help, R.id.lv_daiyu_order, "如何下单");
        // The help centre must list exactly 4 articles.
        assertEquals(4, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, 1);
        assertTrue(page(follow(help, ActivityCenterMessage.class), "如何下单", "36").contains("支付后等待带鱼接单"));
    }

    @Test
    public void settingsCacheAboutPasswordAndBlacklist() throws Exception {
        Map<String, Object> me = login("13800000001");
        Map<String, Object> other = user("13800000002", "x");
        other.put("UserName", "阿花");
        other.put("Sex", "1");
        // Opens the IM session so that the blacklist call below runs as this user.
        MyApplication.loginWyy(SP.getUserCode(), SP.getUserToken()); // as MainActivity does on start
        // Blacklists the other user's code in the IM client, which the blacklist screen lists
        // under that user's name.
        NIMClient.getService(FriendService.class).addToBlackList(other.get("Code").toString()); // as a chat's 拉黑 does
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.bin");
        // Writes 3072 zero bytes into the cache directory; 3072 / 1024 = 3, which the settings
        // screen must show as 3.00KB.
        Files.write(cached.toPath(), new byte[3072]);
        SetActivity set = menu(5, SetActivity.class);
        assertEquals("3.00KB", text(set, R.id.tv_hc));
        set.findViewById(R.id.rl_clearhc_daiyu).performClick();
        // Advances the looper a second so that clearing can finish before the toast and the size
        // are checked.
        later(1000);
        toast("清除成功");
        assertEquals("0K", text(set, R.id.tv_hc));
        // The cache file itself must be gone, not only the size label reset.
        assertFalse(cached.exists());
        set.findViewById(R.id.rl_about_daiyu).performClick();
        assertTrue(page(follow(set, SetAboutDaiyuActivity.class), "关于迪鱼", "11").contains("游戏陪玩与带练平台"));
        set.findViewById(R.id.rl_up_password).performClick();
        SetUpPasswordActivity pw = follow(set, SetUpPasswordActivity.class);
        type(pw, R.id.et_old_password, "abc123");
        type(pw, R.id.et_new_password, "new456");
        type(pw, R.id.et_new_password_, "new456");
        pw.findViewById(R.id.btn_upPassword).performClick();
        toast("修改成功");
        assertTrue(pw.isFinishing());
        // The new password must reach both the server row and the copy kept in SP.
        assertEquals("new456", me.get("Password"));
        assertEquals("new456", SP.getMm(RuntimeEnvironment.getApplication()));
        // the blacklist, and taking someone off it
        waitFor("the blacklisting", () -> !ImCloud.blacklist(me.get("Code").toString()).isEmpty());
        set.findViewById(R.id.rl_pullblack).performClick();
        PullblackActivity black = follow(set, PullblackActivity.class);
        View row = row(black, R.id.lv_daiyu_order, "阿花");
        assertEquals("移出黑名单", ((TextView) row.findViewById(R.id.fans_gz)).getText().toString());
        // The empty-list view stays hidden while the list has a row.
        assertEquals(View.GONE, black.findViewById(R.id.ll_zwsj).getVisibility());
        row.findViewById(R.id.fans_gz).performClick();
        // Removing the only entry empties the list, which shows the empty-list view.
        waitFor("the list emptied", () -> black.findViewById(R.id.ll_zwsj).getVisibility() == View.VISIBLE);
        assertTrue(ImCloud.blacklist(me.get("Code").toString()).isEmpty());
        NIMClient.getService(AuthService.class).logout();
    }

    @Test
    public void accountBindingChangesThePhone() {
        Map<String, Object> me = login("13800000001");
        SetActivity set = menu(5, SetActivity.class);
        set.findViewById(R.id.rl_zhbd).performClick();
        SetZhbdActivity bind = follow(set, SetZhbdActivity.class);
        waitFor("the bindings", () -> text(bind, R.id.tv_set_sj).equals("手机(13800000001)"));
        assertEquals("点击修改", text(bind, R.id.tv_up_phoneNumber));
        // Tapping the QQ box asks for confirmation; its OK cancels that login.
        bind.findViewById(R.id.cb_qq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commom_ok).performClick();
        toast("已取消QQ登录");
        bind.findViewById(R.id.tv_up_phoneNumber).performClick();
        SetBindOldPhoneNumberActivity old = follow(bind, SetBindOldPhoneNumberActivity.class);
        assertEquals("旧手机号：13800000001", text(old, R.id.tv_set_j_phoneNumber));
        // sms taps the code button, reads the code the server printed for this number, and the
        // test types it into the code field.
        type(old, R.id.et_old_phone_yzm, sms(old.findViewById(R.id.btn_old_yzm), "13800000001"));
        old.findViewById(R.id.btn_up_phoneNumb_sure).performClick();
        SetBindNewPhoneNumberActivity neu = follow(old, SetBindNewPhoneNumberActivity.class);
        type(neu, R.id.et_new_phone_number, "13800000009");
        type(neu, R.id.et_new_phone_yzm, sms(neu.findViewById(R.id.btn_new_yzm), "13800000009"));
        neu.findViewById(R.id.btn_up_phoneNumb_sure).performClick();
        toast("手机号码修改成功");
        // A successful change must close both the new-number and old-number screens.
        assertTrue(neu.isFinishing() && old.isFinishing());
        assertEquals("13800000009", me.get("Phone"));
        // The new number must reach both the server row and SP.
        assertEquals("13800000009", SP.getQueryPhone(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndTwoDifferentNewOnes() {
        Map<String, Object> me = login("13800000001");
        SetActivity set = menu(5, SetActivity.class);
        set.findViewById(R.id.rl_up_password).performClick();
        SetUpPasswordActivity pw = follow(set, SetUpPasswordActivity.class);
        type(pw, R.id.et_old_password, "abc123");
        type(pw, R.id.et_new_password, "new456");
        type(pw, R.id.et_new_password_, "new457");
        pw.findViewById(R.id.btn_upPassword).performClick();
        // Mismatched new passwords are refused with the mismatch toast.
        toast("两次密码输入不一致");
        type(pw, R.id.et_old_password, "wrong1");
        type(pw, R.id.et_new_password_, "new456");
        pw.findViewById(R.id.btn_upPassword).performClick();
        toast("原密码错误");
        // Neither refusal closes the screen or changes the stored password.
        assertFalse(pw.isFinishing());
        assertEquals("abc123", me.get("Password"));
        assertEquals("abc123", SP.getMm(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void phoneChangeRefusesABoundNumberAndAWrongCode() {
        Map<String, Object> me = login("13800000001");
        user("13800000002", "x");
        // Opens the old-number screen directly, since only the checks of the change flow are under
        // test here.
        SetBindOldPhoneNumberActivity old = Robolectric.buildActivity(SetBindOldPhoneNumberActivity.class).setup().get();
        old.findViewById(R.id.btn_up_phoneNumb_sure).performClick();
        toast("验证码不能为空");
        type(old, R.id.et_old_phone_yzm, sms(old.findViewById(R.id.btn_old_yzm), "13800000001"));
        old.findViewById(R.id.btn_up_phoneNumb_sure).performClick();
        SetBindNewPhoneNumberActivity neu = follow(old, SetBindNewPhoneNumberActivity.class);
        type(neu, R.id.et_new_phone_number, "13800000002");
        neu.findViewById(R.id.btn_new_yzm).performClick();
        // A number already held by another user is refused when a code is asked for it.
        toast("该手机号已被绑定");
        type(neu, R.id.et_new_phone_number, "13800000009");
        sms(neu.findViewById(R.id.btn_new_yzm), "13800000009");
        toast("验证码获取成功！");
        type(neu, R.id.et_new_phone_yzm, "000000");
        neu.findViewById(R.id.btn_up_phoneNumb_sure).performClick();
        // A code that was not sent is refused, and the phone stays unchanged.
        toast("新手机验证码错误");
        assertEquals("13800000001", me.get("Phone"));
        assertFalse(neu.isFinishing());
    }

    // ---- helpers ----

    /** Taps the row of the Me tab's menu (positions count the header) and returns the screen it opens. */
    private static <T extends Activity> T menu(int position, Class<T> cls) {
        // Builds a fresh MyActivity for each call, so every menu tap starts from a new Me tab.
        MyActivity my = my();
        ((ListView) my.findViewById(R.id.lv_my)).performItemClick(null, position, 0);
        // follow returns the screen that the menu tap started, cast to the expected class.
        return follow(my, cls);
    }

    /** Checks the article screen's title and address and returns the page the server gives there. */
    private String page(Activity a, String title, String id) throws Exception {
        assertEquals(title, text(a, R.id.my_title_text));
        // Reads the last URL loaded into the screen's WebView through its Robolectric shadow.
        String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
        // The article address must be the local server on this test's port, under Xieyi and the
        // given id.
        assertEquals("http://127.0.0.1:" + port + "/Xieyi/" + id, url);
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A user signed in as RegisterActivity's phone login leaves one (SP.saveUser of the Login row). */
    private static Map<String, Object> login(String phone) {
        // Creates the server user with password abc123, which the password tests type as the old
        // password.
        Map<String, Object> u = user(phone, "abc123");
        u.put("UserName", "小明");
        u.put("Sex", "0");
        User m = new User();
        // The cast expects the server to store ID as an Integer; any other type throws a
        // ClassCastException.
        m.setId((Integer) u.get("ID"));
        m.setToken(u.get("Token").toString());
        m.setTokenName(u.get("Code").toString());
        m.setPhone(phone);
        m.setUsername("小明");
        m.setSex("0");
        // Empty strings are set for the fields a phone login does not fill.
        m.setQq("");
        m.setWeixin("");
        m.setProvince("");
        m.setCity("");
        m.setHeadimg("");
        m.setCreatetime("");
        SP.saveUser(m);
        // Stores the phone for the phone-number key, which the binding screens read back as the
        // current number.
        SP.savePhoneNumberYzm(RuntimeEnvironment.getApplication(), phone, phone);
        SP.saveMm(RuntimeEnvironment.getApplication(), "abc123");
        // Marks the agreement as accepted in SP.
        SP.saveAgreenAgreement(true);
        return u;
    }

    /** A picture on the device, as the album lists it. */
    private static void pictureOnTheDevice() throws Exception {
        ContentResolver device = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        File jpg;
        // Inserts a media row and queries its DATA column, which gives the file path that the new
        // image row points to.
        try (Cursor at = device.query(device.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            at.moveToFirst();
            jpg = new File(at.getString(0));
        }
        // Creates the parent folder in case it does not exist yet, as the FileOutputStream below
        // needs it.
        jpg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // Writes a 40x40 JPEG at that path, so the album has a real picture to decode.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Grants the storage read permission, so the album screen can list the picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the view that asks for an SMS code and reads the code off the server's console, as the user reads the SMS. */
    private static String sms(View ask, String phone) {
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Sends System.out into a fresh buffer, so only output printed after this point can match.
        System.setOut(new PrintStream(console, true));
        try {
            ask.performClick();
            String line = "SMS code for " + phone + ": ";
            waitFor("the SMS", () -> console.toString().contains(line));
            String c = console.toString();
            // Takes the 6 characters after the marker: for "SMS code for 13800000001: 123456" it
            // returns 123456; if fewer than 6 characters follow the marker, substring throws.
            return c.substring(c.indexOf(line) + line.length()).substring(0, 6);
        } finally {
            // Puts the console back even when waitFor fails, so later output is not lost.
            System.setOut(out);
        }
    }

    /** A feedback entry sent as KefuYijianActivity sends one (the picture left out). */
    private static void feedback(String content) {
        // Map.of builds the parameters for the AddSuggest post without a picture.
        Map<String, String> p = Map.of("UserID", SP.getUserId(), "Content", content, "Contact", "1", "type", "0");
        // The reply must contain the success text, or the helper fails the calling test.
        assertTrue(JsonUtil.getPostData(MyApplication.IP_SUGGEST + "AddSuggest", p).contains("成功"));
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static MyActivity my() {
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    private static void toast(String text) {
        // Polls until the latest toast equals the text exactly.
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resets the toast record, so a later check never matches this toast again.
        ShadowToast.reset();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void later(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the list's row that shows the text, as its adapter makes it. */
    private static View row(Activity a, int list, String text) {
        ListView lv = a.findViewById(list);
        View[] found = new View[1];
        waitFor("the row " + text, () -> {
            // Each poll advances the looper 100 ms, so delayed loads can fill the adapter.
            later(100);
            if (lv.getAdapter() == null) return false;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // getView with a null convertView builds a new detached row each time, and those
                // rows are searched, not the children on screen.
                View v = lv.getAdapter().getView(i, null, lv);
                // Keeps the first row whose subtree shows the text; the assignment stores the row
                // and yields true to stop the wait.
                if (v != null && has(v, text)) return (found[0] = v) != null;
            }
            return false;
        });
        return found[0];
    }

    /** Whether a TextView under the (detached) row view shows the text. */
    private static boolean has(View v, String text) {
        // Needs an exact match of the whole text, not a substring.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            // Depth-first over the children, returning on the first match.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The screen's own view with the id, not one of the same id in a list row. */
    private static View own(View v, int id) {
        if (v.getId() == id) return v;
        // Does not descend into an AdapterView, so ids inside list rows are skipped; if nothing
        // matches, null is returned and a click on it throws.
        for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = own(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static View popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails unless the latest popup is still showing.
        assertTrue(p.isShowing());
        return p.getContentView();
    }
}
