/*
 * Drives the customer side of the order flow under Robolectric, from the quick order and pay
 * screens through the order list, details, cancellation, rating and complaint. Helpers seed a
 * logged-in customer in SP and register approved daiyu accounts through the in-process server's
 * endpoints. The order helper pushes an order to a chosen state through those same endpoints
 * before a test opens the app's screens. Each test clicks views, follows the activity each click
 * starts, and then checks two things: the text on screen and the rows the server keeps in Store.
 * The user maps that customer and daiyu return are read again after server calls, for example
 * TotalMoney after paying, so they follow the server's balance changes.
 */
package com.sytalia.daiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.SubThread;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.EvaluateDaiyuOrderActivity;
import com.sytalia.daiyu.my.activity.MyOrderActivity;
import com.sytalia.daiyu.my.activity.TousuDaiyuOrderActivity;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity;
import com.sytalia.daiyu.order.activity.MyOrderMessageNotifaActivity2;
import com.sytalia.daiyu.order.activity.OrderAgainActivity;
import com.sytalia.daiyu.order.activity.OrderHuizongPublisherActivity;
import com.sytalia.daiyu.order.activity.OrderNowActivity;
import com.sytalia.daiyu.order.activity.PayOrderActivity;
import com.sytalia.daiyu.picture.AlbumsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.GameApi;
import server.OrderApi;
import server.Server;
import server.Store;

/** The customer's orders and the order state rules they rest on. */
public class CustomerOrderTest extends AppTest {

    /** A customer with a wallet, logged in as RegisterActivity's phone login leaves it, with the catalogue WelcomeActivity loads. */
    static Map<String, Object> customer(double money) {
        // The two-argument user from AppTest registers the account and returns its map. TotalMoney
        // is set on that map here to give the wallet, and later assertions read the balance back
        // from the same map after payments and refunds.
        Map<String, Object> u = user("13800000001", "123456");
        u.put("UserName", "小鱼");
        u.put("Sex", "0");
        u.put("TotalMoney", money);
        // Fills every User field the app reads, with empty strings rather than nulls for the
        // profile fields. SP.saveUser then stores the user, so the activities find a logged-in
        // session without going through the login screens.
        User user = new User();
        user.setId((Integer) u.get("ID"));
        user.setToken(u.get("Token").toString());
        user.setTokenName(u.get("Code").toString());
        user.setPhone(u.get("Phone").toString());
        user.setUsername("小鱼");
        user.setSex("0");
        user.setQq("");
        user.setWeixin("");
        user.setProvince("");
        user.setCity("");
        user.setCreatetime("");
        user.setHeadimg("");
        user.setTotalmoney(money);
        user.setFrozenmoney(0.0);
        SP.saveUser(user);
        // Calls run() directly rather than starting each SubThread as a thread, for indices 0
        // through 13. This way all of their work is done on the test thread before the method
        // returns, instead of racing the activities the test opens next.
        for (int i = 0; i < 14; i++) new SubThread(i, RuntimeEnvironment.getApplication()).run();
        return u;
    }

    /** A registered user whose daiyu application for game 1 passed (OrderApi's AddApply). */
    static Map<String, Object> daiyu(String phone, String name) {
        Map<String, Object> d = user(phone, "123456");
        d.put("UserName", name);
        d.put("Sex", "1");
        // Uses the first area and the third level of game 1, with a price of 25. If the server
        // refuses, the assertion fails here during setup instead of failing later at a less clear
        // step.
        assertEquals("成功", api("/User/AddApply", "UserID", d.get("ID"), "GameID", 1, "AreaID", GameApi.areas(1).get(0).get("ID"),
                "LevelID", GameApi.levels(1).get(2).get("ID"), "Name", name, "QQ", "123456789", "Price", 25).get("Message"));
        return d;
    }

    /** Posts to the server as the app's JsonUtil does and returns the parsed answer. */
    static Map<String, Object> api(String path, Object... kv) {
        Map<String, String> p = new HashMap<>();
        // Reads the varargs as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException at the last key, and a null value throws
        // NullPointerException at toString, because every value is posted as a String.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        // Goes through the app's own JsonUtil post and HttpUtil parse, so the request and the
        // reading of the answer match the app's.
        return HttpUtil.getMapForJson(JsonUtil.getPostData(MyApplication.IP + path, p));
    }

    /**
     * Returns only the Message field. The assertions compare it with "成功" for success or with a
     * refusal text.
     */
    static String msg(String path, Object... kv) {
        return api(path, kv).get("Message").toString();
    }

    /**
     * An order of the customer (2 hours of game 1 at 25) moved through the server's own endpoints:
     * 1 unpaid, 2 paid, 3 taken by the daiyu, 4 completed with a won and a lost round.
     */
    static int order(Map<String, Object> c, Map<String, Object> d, boolean summon, int state) {
        Object me = c.get("ID");
        // AddOrder's Data comes back as a JSON string nested inside the answer, so it is parsed a
        // second time to get the new order's ID.
        Map<String, Object> data = HttpUtil.getMapForJson(api("/Order/AddOrder", "PublisherID", me, "GameID", 1,
                "AreaID", GameApi.areas(1).get(1).get("ID"), "Task", "黄金", "Money", 25, "GameNumber", 2, "Type", 3,
                "Sex", "", "IsAccept", summon, "AllowRecipientID", 0).get("Data").toString());
        int id = (Integer) data.get("ID");
        // The steps add up with the requested state: state 3 also pays, and state 4 also pays and
        // takes. A null daiyu map is only allowed for states 1 and 2, because d is first read by
        // the take step.
        if (state >= 2) assertEquals("成功", msg("/Order/PayOrder", "PublisherID", me, "ID", id, "CouponID", 0));
        if (state >= 3) assertEquals("成功", msg("/Order/RecipientOrder", "RecipientID", d.get("ID"), "ID", id));
        if (state >= 4) {
            // The publisher is readied before the recipient; orderStateRulesRefuseOutOfTurnMoves
            // shows that the server refuses the recipient going first.
            assertEquals("成功", msg("/Order/IsPublisherReady", "PublisherID", me, "ID", id, "PublisherReady", true));
            assertEquals("成功", msg("/Order/IsRecipientReady", "RecipientID", d.get("ID"), "ID", id));
            String shot = Base64.getEncoder().encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2});
            // IsSuccess "0,1" gives two round results, and the two Base64 images joined by a comma
            // give one picture for each result, in the same order.
            assertEquals("成功", msg("/Order/CompleteOrder", "RecipientID", d.get("ID"), "ID", id, "IsSuccess", "0,1", "Img", shot + "," + shot));
        }
        return id;
    }

    static Map<String, Object> row(int id) {
        // Reads the server's stored row directly, not through the app, so assertions see what the
        // server actually recorded.
        return Store.get("order", id);
    }

    static String screen(Activity a) {
        // Joins the text that texts() collects under the decor view into one string, so contains
        // checks search the whole screen.
        return texts(a.getWindow().getDecorView()).toString();
    }

    static PopupWindow popup() {
        // Robolectric's shadow application keeps the last PopupWindow that was shown, even after
        // it is dismissed; this is why pick also checks isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks a row of the selection popup showing now. */
    static void pick(int row) {
        // The selection lists load from the server, so this waits until the popup is showing and
        // its list has more than row items before clicking.
        waitFor("a popup list", () -> popup() != null && popup().isShowing() && popup().getContentView() != null
                && popup().getContentView().findViewById(R.id.lv_bank) != null
                && ((ListView) popup().getContentView().findViewById(R.id.lv_bank)).getCount() > row);
        ListView lv = popup().getContentView().findViewById(R.id.lv_bank);
        // Builds the row's view through the adapter and passes it to performItemClick, so the
        // popup's OnItemClickListener runs as it would for a real tap.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /** The order list's row view for a position, bound by MyOrderAdapter. */
    static View listed(MyOrderActivity list, int count, int position) {
        ListView lv = list.findViewById(R.id.lv_daiyu_order);
        // Waits for the exact count rather than for a non-empty list, so a list still showing its
        // previous page or reload does not satisfy the wait.
        waitFor(count + " orders listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv.getAdapter().getView(position, null, lv);
    }

    static <T extends Activity> T open(MyOrderActivity list, int count, int position, Class<T> cls) {
        ListView lv = list.findViewById(R.id.lv_daiyu_order);
        // Clicks the row built by listed, so the click waits for the list to reach count items
        // first; follow then returns the activity that the item click started.
        lv.performItemClick(listed(list, count, position), position, position);
        return follow(list, cls);
    }

    @Test
    public void quickOrderPicksGameSexHallRankPriceThenPaysFromTheWallet() {
        Map<String, Object> c = customer(500);
        MyApplication.loginWyy(SP.getUserCode(), SP.getUserToken()); // as MainActivity does
        // setup() runs create, start and resume, so the activity's game list request has already
        // started when the wait begins.
        QuickOrderActivity quick = Robolectric.buildActivity(QuickOrderActivity.class).setup().get();
        waitFor("the game list", () -> quick.findViewById(R.id.rb_type_yxlm).getVisibility() == View.VISIBLE);
        quick.findViewById(R.id.ll_type_game).performClick();
        pick(0); // 英雄联盟, then sex
        pick(2); // 女, then hall
        pick(1); // 祖安, then rank
        pick(0); // 黄铜, then the unit price popup with 30条 preset
        // qd confirms the unit price popup with its preset value.
        popup().getContentView().findViewById(R.id.qd).performClick();
        // the game picked again drops that price: with the popup closed the order asks for one
        quick.findViewById(R.id.ll_type_game).performClick();
        pick(0);
        pick(2);
        pick(1);
        pick(0);
        // Dismissing the popup without confirming leaves the price unset. The next order tap then
        // reports this as a toast and starts nothing.
        popup().dismiss();
        quick.findViewById(R.id.btn_down_order).performClick();
        assertEquals("请选择价格", ShadowToast.getTextOfLatestToast());
        quick.findViewById(R.id.ll_type_price).performClick();
        popup().getContentView().findViewById(R.id.qd).performClick();
        quick.findViewById(R.id.btn_down_order).performClick();
        PayOrderActivity pay = follow(quick, PayOrderActivity.class);
        waitFor("the balance", () -> screen(pay).contains("钱包余额：500"));
        // The total is the unit price times the count, 30 × 2 = 60. Paying it from 500 leaves the
        // 440 checked below.
        assertTrue(screen(pay), screen(pay).contains("合计：60.0鱼干"));
        pay.findViewById(R.id.btn_pay).performClick();
        OrderNowActivity now = follow(pay, OrderNowActivity.class);
        Map<String, Object> o = row(1);
        // Checks the stored order: game 1, type 3, unit price 30, two units, sex "1" from the
        // second pick, state 2 (paid), and not a summon order.
        assertEquals(Arrays.asList(1, 3, 30.0, 2, "1", 2, false), Arrays.asList(o.get("GameID"), o.get("Type"), o.get("Money"),
                o.get("GameNumber"), o.get("Sex"), o.get("State"), o.get("IsAccept")));
        assertEquals(440.0, c.get("TotalMoney"));
        waitFor("the order shown", () -> screen(now).contains("英雄联盟 | 祖安 | 黄铜"));
        // The taker is registered only after the order is paid. The server-side take then has to
        // reach the waiting screen, which the next wait sees as that screen finishing.
        Map<String, Object> d = daiyu("13900000001", "阿带");
        assertEquals("成功", msg("/Order/RecipientOrder", "RecipientID", d.get("ID"), "ID", 1));
        waitFor("the taker's notification closing the wait", now::isFinishing);
        // Logs out of IM so this test's session does not carry over into the next one.
        NIMClient.getService(AuthService.class).logout();
    }

    @Test
    public void quickOrderGameTypeTappedWhenTheBannerFailed() {
        customer(500);
        // Every banner request gets a failure answer. The test then checks that the game type
        // buttons still appear and that tapping one leaves the game label unchanged.
        Server.route("/Game/GetStartAdvertising", r -> Server.fail("服务器错误"));
        QuickOrderActivity quick = Robolectric.buildActivity(QuickOrderActivity.class).setup().get();
        waitFor("the game list", () -> quick.findViewById(R.id.rb_type_jdqs).getVisibility() == View.VISIBLE);
        quick.findViewById(R.id.rb_type_jdqs).performClick();
        assertEquals("选择游戏", ((TextView) quick.findViewById(R.id.tv_type_game)).getText().toString());
    }

    @Test
    public void leavingAnOrderFormBeforeItsBannerComesBack() throws Exception {
        Map<String, Object> d = daiyu("13900000001", "阿带");
        customer(500);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderAgainActivity.class).putExtra("strRecipientID", d.get("ID").toString());
        // Each form is created and destroyed at once, so the banner replies arrive after the
        // activity is gone. The test passes when handling those late replies throws nothing.
        Robolectric.buildActivity(QuickOrderActivity.class).create().destroy();
        Robolectric.buildActivity(OrderAgainActivity.class, i).create().destroy();
        Thread.sleep(1000); // the banners' replies are back by now
        // Runs the callbacks queued on the main looper while the test slept, which is where the
        // late replies are handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderAChosenPlayerAtTheNewbornPriceThenTurnItPublic() {
        Map<String, Object> d = daiyu("13900000001", "阿带");
        customer(500);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderAgainActivity.class);
        i.putExtra("strRecipientID", d.get("ID").toString());
        i.putExtra("gameId", "1");
        OrderAgainActivity again;
        do { // the player's games fill only when GetGame answered before the player; else the screen asks to reopen it
            OrderAgainActivity shown = again = Robolectric.buildActivity(OrderAgainActivity.class, i).setup().get();
            // Reads the private fields data and list by reflection, because they show which of the
            // two requests answered first.
            waitFor("the player and the newborn game", () -> screen(shown).contains("阿带") && ReflectionHelpers.getField(shown, "data") != null);
        } while (((List<?>) ReflectionHelpers.getField(again, "list")).isEmpty());
        again.findViewById(R.id.ll_daiyu_again_name).performClick();
        // Each pick opens the next selection popup, so three picks in a row choose the game, the
        // hall and the rank.
        pick(0); // his game, 英雄联盟, then hall
        pick(0); // then rank
        pick(0);
        // After the rank is picked, the newborn price 9.9 is shown. Row 1 later records it as
        // PayMoney.
        assertTrue(screen(again), screen(again).contains("9.9条"));
        again.findViewById(R.id.btn_again_order).performClick();
        PayOrderActivity pay = follow(again, PayOrderActivity.class);
        waitFor("the balance", () -> screen(pay).contains("钱包余额"));
        pay.findViewById(R.id.btn_pay).performClick();
        follow(pay, OrderNowActivity.class);
        // AllowRecipientID holds the chosen daiyu's ID, so the order is offered to that player
        // only.
        assertEquals(d.get("ID"), row(1).get("AllowRecipientID"));
        assertEquals(9.9, row(1).get("PayMoney"));

        // Nobody took it in time: MainActivity opens the dialog, the customer makes it public.
        Intent alert = new Intent(RuntimeEnvironment.getApplication(), AlertDialogActivity.class).putExtra("ID", "1");
        // Built with the order ID extra, as MainActivity would do. btn_change in the dialog it
        // shows makes the order public, which shows in the row as AllowRecipientID going back to
        // 0.
        AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change).performClick();
        waitFor("the dialog closing", dialog::isFinishing);
        assertEquals(0, row(1).get("AllowRecipientID"));
    }

    @Test
    public void payAnUnpaidOrderWithACouponAndNotBeyondTheWallet() {
        // The wallet of 45 is below the 50 the order costs without a coupon (25 × 2 hours), but
        // covers the discounted amount.
        Map<String, Object> c = customer(45);
        order(c, null, false, 1);
        // Gives the customer one coupon. Its effect is checked through the pay screen, where
        // choosing it brings the amount due to 40.
        OrderApi.addCoupon(c.get("ID"), 0, 40, 10, 10, 0, null, null, 7);
        MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        Button go = listed(list, 1, 0).findViewById(R.id.btn_my_order);
        assertEquals("前往付款", go.getText().toString());
        go.performClick();
        PayOrderActivity pay = follow(list, PayOrderActivity.class);
        waitFor("the coupon", () -> screen(pay).contains("1张可用优惠券"));
        pay.findViewById(R.id.btn_pay).performClick();
        // The payment is refused because 45 is less than 50. The order stays in state 1 (unpaid),
        // and the wallet is not touched.
        waitFor("the refusal", () -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, row(1).get("State"));

        pay.findViewById(R.id.ll_pay_coupon).performClick();
        // Picks the first coupon from the alert dialog that ll_pay_coupon opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(screen(pay), screen(pay).contains("实付：40.0鱼干"));
        pay.findViewById(R.id.btn_pay).performClick();
        follow(pay, OrderNowActivity.class);
        assertEquals(Arrays.asList(2, 40.0), Arrays.asList(row(1).get("State"), row(1).get("PayMoney")));
        // 45 − 40 = 5 is left in the wallet.
        assertEquals(5.0, c.get("TotalMoney"));
        // Store marks the used coupon with state 1.
        assertEquals(1, Store.get("coupon", 1).get("State"));
    }

    @Test
    public void pickADaiyuAmongTheSummonOrdersResponders() throws Exception {
        Map<String, Object> c = customer(100);
        Map<String, Object> d1 = daiyu("13900000001", "阿一");
        Map<String, Object> d2 = daiyu("13900000002", "阿二");
        // A paid summon order (state 2) that nobody has taken yet, so daiyu can answer it.
        int id = order(c, null, true, 2);
        for (Map<String, Object> d : Arrays.asList(d1, d2)) {
            // Each daiyu joins the order's answer room with a short Base64 clip and a duration of
            // 6, which gives the sheet two responders.
            assertEquals("成功", msg("/Order/JoinAcceptOrderRoom", "OrderID", id, "userID", d.get("ID"),
                    "Video", Base64.getEncoder().encodeToString(new byte[]{'I', 'D', '3'}), "VideoTime", 6));
        }
        MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // A summon order waiting for a choice shows this label in place of the pay or ready
        // labels.
        assertEquals("挑选带鱼", ((Button) listed(list, 1, 0).findViewById(R.id.btn_my_order)).getText().toString());
        AnswerSheetActivity sheet = open(list, 1, 0, AnswerSheetActivity.class);
        ListView lv = sheet.findViewById(R.id.lv_daiyu_pj);
        waitFor("two responders", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        View first = lv.getAdapter().getView(0, null, lv);
        // The clip is served under the IP_IMAGE_URLDT base. ShadowMediaPlayer needs media info
        // registered for exactly that data source, otherwise setting it as the player's source
        // throws.
        String voice = MyApplication.IP_IMAGE_URLDT + Store.first("accept_room", x -> true).get("Video");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sheet, Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(6000, 0));
        first.findViewById(R.id.rl_audio).performClick(); // 阿一's voice answer plays
        // While the voice plays, the row's icon is an AnimationDrawable.
        assertTrue(((ImageView) first.findViewById(R.id.imageView7)).getDrawable() instanceof AnimationDrawable);
        try (InputStream in = new URL(voice).openStream()) {
            // The served clip reads back as the same three characters that were uploaded.
            assertEquals("ID3", new String(in.readAllBytes()));
        }
        // recomm_price on the first responder's row removes that responder. The list then drops to
        // one row and shows the removal toast.
        first.findViewById(R.id.recomm_price).performClick(); // 移出 阿一
        waitFor("one responder", () -> lv.getAdapter().getCount() == 1);
        assertEquals("移出成功", ShadowToast.getTextOfLatestToast());
        // textView2 on the remaining row chooses that daiyu. The order then moves to state 3, with
        // that daiyu's ID as RecipientID.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.textView2).performClick(); // 选 阿二
        MyOrderMessageNotifaActivity2 detail = follow(sheet, MyOrderMessageNotifaActivity2.class);
        assertEquals(Arrays.asList(3, d2.get("ID")), Arrays.asList(row(id).get("State"), row(id).get("RecipientID")));
        waitFor("the daiyu shown", () -> screen(detail).contains("阿二"));
    }

    @Test
    public void myOrdersGetReadyCancelWithRefundAndSummary() {
        Map<String, Object> c = customer(100);
        Map<String, Object> d = daiyu("13900000001", "阿带");
        // One finished order (state 4) and one running order (state 3), each costing 50, which
        // takes the wallet from 100 to 0. The running order is listed first.
        order(c, d, false, 4);
        int running = order(c, d, false, 3);
        MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        View first = listed(list, 2, 0);
        assertEquals("英雄联盟 | 黄金 | 2 小时", ((TextView) first.findViewById(R.id.tv_order_game)).getText().toString());
        Button ready = first.findViewById(R.id.btn_my_order);
        assertEquals("准备游戏", ready.getText().toString());
        ready.performClick();
        waitFor("the publisher ready", () -> "true".equals(String.valueOf(row(running).get("PublisherReady"))));

        // A single-element array lets the lambda keep the newest row view for the clicks below,
        // because a lambda can only capture effectively final locals.
        View[] r = new View[1];
        waitFor("the list refreshed", () -> ((Button) (r[0] = listed(list, 2, 0)).findViewById(R.id.btn_my_order))
                .getText().toString().equals("等待接单者开始"));
        // Tapping tv_daiyu_order_type2 and then order_btn opens the cancel popup with its reason
        // checkboxes.
        r[0].findViewById(R.id.tv_daiyu_order_type2).performClick();
        r[0].findViewById(R.id.order_btn).performClick();
        ((CheckBox) popup().getContentView().findViewById(R.id.checkbox3)).setChecked(true);
        popup().getContentView().findViewById(R.id.tijiao).performClick();
        waitFor("the order cancelled", () -> row(running).get("State").equals(0));
        // The stored reason is checkbox3's text. The refund returns the 50 paid: 100 − 50 − 50 +
        // 50 = 50.
        assertEquals(Arrays.asList("等待时间太长", 50.0), Arrays.asList(row(running).get("CancelReason"), c.get("TotalMoney")));

        // The title's right button opens the publisher's summary screen.
        list.findViewById(R.id.my_title_right).performClick();
        OrderHuizongPublisherActivity sum = follow(list, OrderHuizongPublisherActivity.class);
        // The summary counts only the finished order: one order for 50.
        waitFor("the summary", () -> screen(sum).contains("¥ 50.0 | 1单"));
        assertTrue(screen(sum), screen(sum).contains("阿带"));
    }

    @Test
    public void orderDetailsReadyThenConfirmPaysTheDaiyuAndShowsTheRounds() {
        Map<String, Object> c = customer(100);
        Map<String, Object> d = daiyu("13900000001", "阿带");
        int id = order(c, d, false, 3);
        // The controller is kept so the list can be paused and resumed later, as it is when the
        // user comes back from the details.
        ActivityController<MyOrderActivity> back = Robolectric.buildActivity(MyOrderActivity.class).setup();
        MyOrderActivity list = back.get();
        MyOrderMessageNotifaActivity2 running = open(list, 1, 0, MyOrderMessageNotifaActivity2.class);
        Button ready = running.findViewById(R.id.btn_order_fuwuz_zbchat);
        waitFor("the order loaded", () -> screen(running).contains("阿带") && ready.getText().toString().equals("准备游戏"));
        ready.performClick();
        waitFor("the publisher ready", () -> "true".equals(String.valueOf(row(id).get("PublisherReady"))));
        assertEquals("成功", msg("/Order/IsRecipientReady", "RecipientID", d.get("ID"), "ID", id));
        String shot = Base64.getEncoder().encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, 9});
        // The daiyu readies and completes through the server, with results "0,2" and a single
        // picture.
        assertEquals("成功", msg("/Order/CompleteOrder", "RecipientID", d.get("ID"), "ID", id, "IsSuccess", "0,2", "Img", shot));

        // The reload installs a new adapter, so a different adapter instance shows that the list
        // was reloaded.
        Object before = ((ListView) list.findViewById(R.id.lv_daiyu_order)).getAdapter();
        back.pause().resume(); // back on the list, which reloads
        waitFor("the list reloaded", () -> ((ListView) list.findViewById(R.id.lv_daiyu_order)).getAdapter() != before);
        MyOrderMessageNotifaActivity done = open(list, 1, 0, MyOrderMessageNotifaActivity.class);
        Button confirm = done.findViewById(R.id.btn_complet_again_order);
        waitFor("the confirm button", () -> confirm.getText().toString().equals("确认完成"));
        TextView daiyuName = done.findViewById(R.id.tv_order_publisher_name);
        waitFor("the daiyu's profile", () -> daiyuName.length() > 0);
        ListView rounds = done.findViewById(R.id.lv_date_order_gamenumber);
        // Builds the first round's row and taps its picture, which opens the photo screen.
        assertEquals(1, rounds.getAdapter().getCount()); // an hourly order has one result
        rounds.getAdapter().getView(0, null, rounds).findViewById(R.id.tupian).performClick();
        DaiyuDialogActivity photo = follow(done, DaiyuDialogActivity.class);
        // The photo screen gets the round record's Img in its "name" extra.
        assertEquals(OrderApi.records(id).get(0).get("Img"), photo.getIntent().getStringExtra("name"));

        confirm.performClick();
        // Submitting the confirm popup saves the confirmation and opens the rating screen.
        popup().getContentView().findViewById(R.id.dialog_order_layout_submit).performClick();
        follow(done, EvaluateDaiyuOrderActivity.class);
        assertEquals(true, row(id).get("IsPublisherConfirm"));
        // After confirmation, the daiyu's balance and withdrawable amount are both 25.
        assertEquals(Arrays.asList(25.0, 25.0), Arrays.asList(d.get("TotalMoney"), d.get("AvailableWithdrawalsMoney")));
    }

    @Test
    public void backFromARunningOrderOnASecondPageTheListShowsItsFirstPage() {
        Map<String, Object> c = customer(100);
        Map<String, Object> d = daiyu("13900000001", "阿带");
        int running = order(c, d, false, 3);
        // The customer readies, so the running order is in the state from which the later
        // recipient ready sends a notice.
        assertEquals("成功", msg("/Order/IsPublisherReady", "PublisherID", c.get("ID"), "ID", running, "PublisherReady", true));
        // Adds ten copies of the running row, each set to state 0 through the map that insert
        // returns. This gives eleven orders, so the list shows 10 first and 11 after one
        // load-more.
        for (int i = 0; i < 10; i++) Store.insert("order", new HashMap<>(row(running))).put("State", 0);
        MyApplication.loginWyy(SP.getUserCode(), SP.getUserToken()); // as MainActivity does
        // Waits until no IM notice is left queued for this account (its code in lower case). This
        // way no leftover notice reloads the list during the checks below.
        waitFor("the notices of those orders read", () -> Store.find("im_notice",
                n -> n.get("Account").equals(SP.getUserCode().toLowerCase())).isEmpty());
        ActivityController<MyOrderActivity> back = Robolectric.buildActivity(MyOrderActivity.class).setup();
        MyOrderActivity list = back.get();
        listed(list, 10, 0);
        // Calls onLoadMore directly with the refresh view, as the pull layout does when the user
        // pulls up, which loads page 2.
        list.onLoadMore(list.findViewById(R.id.refresh_view));
        // Position 10 is the eleventh row, which only exists on page 2.
        open(list, 11, 10, MyOrderMessageNotifaActivity2.class);
        // Coming back from the details reloads the list, and listed checks that it shows page 1
        // again.
        back.pause().resume();
        listed(list, 10, 0);
        // so does an order notice after loading more; the next load-more brings page 2 again
        list.onLoadMore(list.findViewById(R.id.refresh_view));
        listed(list, 11, 0);
        // The daiyu's ready sends an order notice; the next listed call checks that the list fell
        // back to 10 rows.
        assertEquals("成功", msg("/Order/IsRecipientReady", "RecipientID", d.get("ID"), "ID", running));
        listed(list, 10, 0);
        list.onLoadMore(list.findViewById(R.id.refresh_view));
        listed(list, 11, 0);
        back.pause().stop().destroy(); // the page counter is shared by the next list
        NIMClient.getService(AuthService.class).logout();
    }

    @Test
    public void theCancelPopupOpenedAgainStillTakesOneReason() {
        Map<String, Object> c = customer(100);
        int id = order(c, daiyu("13900000001", "阿带"), false, 3);
        MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        MyOrderMessageNotifaActivity2 running = open(list, 1, 0, MyOrderMessageNotifaActivity2.class);
        waitFor("the order loaded", () -> screen(running).contains("阿带"));
        View cancel = running.findViewById(R.id.btn_order_fuwuz_cancel);
        cancel.performClick();
        // ll closes the popup without submitting anything.
        popup().getContentView().findViewById(R.id.ll).performClick(); // closed without a reason
        cancel.performClick();
        // The popup is opened a second time, so the checks below are made on its reopened content.
        View reasons = popup().getContentView();
        ((CheckBox) reasons.findViewById(R.id.checkbox3)).setChecked(true);
        ((CheckBox) reasons.findViewById(R.id.checkbox4)).setChecked(true);
        // Checking checkbox4 unchecked checkbox3, so only one reason can be chosen.
        assertFalse(((CheckBox) reasons.findViewById(R.id.checkbox3)).isChecked());
        reasons.findViewById(R.id.tijiao).performClick();
        waitFor("the order cancelled", () -> row(id).get("State").equals(0));
        // The server stores checkbox4's text as the cancel reason.
        assertEquals(((CheckBox) reasons.findViewById(R.id.checkbox4)).getText().toString(), row(id).get("CancelReason"));
    }

    @Test
    public void rateTheDaiyuOnce() {
        Map<String, Object> c = customer(100);
        Map<String, Object> d = daiyu("13900000001", "阿带");
        int id = order(c, d, false, 4);
        // The order is confirmed through the server first, so the detail screen offers the rate
        // button.
        assertEquals("成功", msg("/Order/ConfirmOrder", "PublisherID", c.get("ID"), "ID", id));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderMessageNotifaActivity.class).putExtra("orderId", "" + id);
        MyOrderMessageNotifaActivity done = Robolectric.buildActivity(MyOrderMessageNotifaActivity.class, i).setup().get();
        Button rate = done.findViewById(R.id.btn_my_order_pl);
        waitFor("the rate button", () -> rate.getText().toString().equals("评价") && screen(done).contains("阿带"));
        rate.performClick();
        EvaluateDaiyuOrderActivity ev = follow(done, EvaluateDaiyuOrderActivity.class);
        ev.findViewById(R.id.btn_evaluate_order).performClick();
        // Empty content is refused with a toast, and the screen stays open.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) ev.findViewById(R.id.et_evaluate_context)).setText("很稳，带飞");
        ev.findViewById(R.id.btn_evaluate_order).performClick();
        waitFor("the rating saved", ev::isFinishing);
        Map<String, Object> e = Store.first("evaluate", x -> true);
        // The stored evaluation links the order, the daiyu and the text that was entered.
        assertEquals(Arrays.asList(id, d.get("ID"), "很稳，带飞"), Arrays.asList(e.get("OrderID"), e.get("RecipientID"), e.get("Content")));
        // A second evaluation of the same order is refused.
        assertEquals("该订单已评价", msg("/Order/AddEvaluate", "UserID", c.get("ID"), "OrderID", id, "Content", "再评", "Level", 5, "Attitude", 5));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode: the picked file is decoded for real
    public void complainWithAPictureFromTheAlbum() throws Exception {
        Map<String, Object> c = customer(100);
        Map<String, Object> d = daiyu("13900000001", "阿带");
        int id = order(c, d, false, 4);
        // Adds a MediaStore image row, reads back the file path it was given, and writes a real 40
        // × 40 JPEG there, so the album lists a file that can be decoded.
        ContentResolver device = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues image = new ContentValues(); // a picture on the device
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        File jpg;
        try (Cursor at = device.query(device.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            at.moveToFirst();
            jpg = new File(at.getString(0));
        }
        // Creates the parent directory, which may not exist yet under Robolectric's storage.
        jpg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Grants storage read permission so the album screen can list the image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderMessageNotifaActivity.class).putExtra("orderId", "" + id);
        MyOrderMessageNotifaActivity done = Robolectric.buildActivity(MyOrderMessageNotifaActivity.class, i).setup().get();
        waitFor("the order loaded", () -> screen(done).contains("阿带"));
        done.findViewById(R.id.btn_tsdy).performClick();
        // tv_commom_ok confirms the complaint dialog. waitStarted returns the intent the screen
        // started, and the complaint screen is built from that intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commom_ok).performClick();
        Intent next = waitStarted(done);
        ActivityController<TousuDaiyuOrderActivity> tousu = Robolectric.buildActivity(TousuDaiyuOrderActivity.class, next).setup();
        tousu.get().findViewById(R.id.iv_add_icon).performClick();
        AlbumsActivity albums = follow(tousu.get(), AlbumsActivity.class);
        GridView grid = albums.findViewById(R.id.gv_albums);
        // Tapping the first picture finishes the album. Pausing and resuming the complaint screen
        // lets it pick up the chosen picture.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(albums.isFinishing());
        tousu.pause().resume();
        ImageView shown = tousu.get().findViewById(R.id.iv_add_icon);
        waitFor("the picture shown", () -> shown.getDrawable() instanceof BitmapDrawable);
        ((EditText) tousu.get().findViewById(R.id.et_ts_content)).setText("没有认真打");
        ((EditText) tousu.get().findViewById(R.id.et_ts_lx)).setText("13800000001");
        tousu.get().findViewById(R.id.btn_tousu_order).performClick();
        waitFor("the complaint sent", tousu.get()::isFinishing);
        // A complaint moves the order to state 5.
        assertEquals(5, row(id).get("State"));
        Map<String, Object> s = Store.first("suggest", x -> true);
        // The suggestion row records type "1", the order's number and the contact that was
        // entered.
        assertEquals(Arrays.asList("1", row(id).get("OrderNumber"), "13800000001"), Arrays.asList(s.get("Type"), s.get("OrderCode"), s.get("Contact")));
        try (InputStream in = new URL(MyApplication.IP_IMAGE_URL + "Suggest/" + s.get("Img")).openStream()) {
            // The uploaded picture is served back and is larger than 100 bytes.
            assertTrue(in.readAllBytes().length > 100);
        }
    }

    @Test
    public void orderStateRulesRefuseOutOfTurnMoves() {
        Map<String, Object> c = customer(100);
        Map<String, Object> d1 = daiyu("13900000001", "阿一");
        Map<String, Object> d2 = daiyu("13900000002", "阿二");
        int id = order(c, d1, false, 3);
        // a second taker, and a second order while one runs
        assertEquals("此订单已被抢！", msg("/Order/RecipientOrder", "RecipientID", d2.get("ID"), "ID", id));
        // A customer with an unfinished order cannot place another. The refusal comes back with
        // Data "true".
        Map<String, Object> busy = api("/Order/AddOrder", "PublisherID", c.get("ID"), "GameID", 1, "AreaID", 102, "Task", "黄金",
                "Money", 25, "GameNumber", 2, "Type", 3, "IsAccept", false, "AllowRecipientID", 0);
        assertEquals(Arrays.asList("您还有未完成的订单", "true"), Arrays.asList(busy.get("Message"), busy.get("Data")));
        // confirming, rating or complaining before it is finished
        assertEquals("订单还未完成", msg("/Order/ConfirmOrder", "PublisherID", c.get("ID"), "ID", id));
        assertEquals("订单还未完成", msg("/Order/AddEvaluate", "UserID", c.get("ID"), "OrderID", id, "Content", "好", "Level", 5, "Attitude", 5));
        assertEquals("该订单不能投诉", msg("/Order/IsComplaint", "PublisherID", c.get("ID"), "ID", id));
        // cancelling once the game started; nothing moved the money
        assertEquals("发单者还未准备", msg("/Order/IsRecipientReady", "RecipientID", d1.get("ID"), "ID", id));
        msg("/Order/IsPublisherReady", "PublisherID", c.get("ID"), "ID", id, "PublisherReady", true);
        msg("/Order/IsRecipientReady", "RecipientID", d1.get("ID"), "ID", id);
        // Once both sides are ready, neither side can cancel. The state and balances are
        // unchanged: the customer has 100 − 50 paid = 50, and the daiyu has 0.
        assertEquals("该订单不能取消", msg("/Order/PublisherCancelOrder", "PublisherID", c.get("ID"), "ID", id));
        assertEquals("该订单不能取消", msg("/Order/RecipientCancelOrder", "RecipientID", d1.get("ID"), "ID", id));
        assertEquals(Arrays.asList(3, 50.0, 0.0), Arrays.asList(row(id).get("State"), c.get("TotalMoney"), d1.get("TotalMoney")));
        // a finished order is confirmed once, complained about once
        msg("/Order/CompleteOrder", "RecipientID", d1.get("ID"), "ID", id, "IsSuccess", "0");
        assertEquals("成功", msg("/Order/ConfirmOrder", "PublisherID", c.get("ID"), "ID", id));
        assertEquals("订单已确认完成", msg("/Order/ConfirmOrder", "PublisherID", c.get("ID"), "ID", id));
        assertEquals(50.0, d1.get("TotalMoney"));
        // The first complaint succeeds and a second one is refused.
        assertEquals("成功", msg("/Order/IsComplaint", "PublisherID", c.get("ID"), "ID", id));
        assertEquals("该订单已投诉", msg("/Order/IsComplaint", "PublisherID", c.get("ID"), "ID", id));
    }
}
