/*
 * Robolectric tests that drive the message tab of the main screen against the in-process test
 * server, whose IM cloud, stores and user records the tests seed and inspect directly. start saves
 * a logged-in user with SP and builds MainActivity, and messages switches it to tab "1". until and
 * the row helpers then poll the paused main looper until the lists show the expected state, and im
 * and say act as the other account's own client over HTTP. Each test seeds the server first, then
 * follows the screens the rows and dialogs open, checking the started intents, toasts,
 * notifications and server records.
 */
package com.sytalia.daiyu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.huodong.activity.YhqMenuActivity;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.message.activity.XitongMessageActivity;
import com.sytalia.daiyu.model.NotificationModel;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.model.UserModel;
import com.sytalia.daiyu.my.activity.DaiyuCompleteOrderActivity;
import com.sytalia.daiyu.my.activity.MyUserRecommendationActivity;
import com.sytalia.daiyu.order.activity.DaiyuOrderMessageActivity2;
import com.sytalia.daiyu.model.Order;
import com.sytalia.daiyu.order.activity.OrderNowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ImCloud;
import server.Server;
import server.Store;
import server.Users;

/** Messages and chat, reached from tab 1 of the main screen. */
public class MessageTest extends AppTest {

    /** A registered user with a name. */
    private static Map<String, Object> named(String phone, String name) {
        // Only UserName and Sex "0" are added here; the "ID", "Code", "Token", "Phone" and
        // "InvitationCode" keys the tests read come from user().
        Map<String, Object> u = user(phone, "abc123");
        u.put("UserName", name);
        u.put("Sex", "0");
        return u;
    }

    /** Logged in as RegisterActivity's phone login leaves it (SP.saveUser), on the main screen it opens. */
    private static MainActivity start(Map<String, Object> u) {
        // Copies the server record into the User that SP stores, with "Code" becoming the token
        // name; the other profile strings are set to empty rather than left null.
        User m = new User();
        m.setId((Integer) u.get("ID"));
        m.setToken((String) u.get("Token"));
        m.setTokenName((String) u.get("Code"));
        m.setPhone((String) u.get("Phone"));
        m.setUsername((String) u.get("UserName"));
        m.setSex("0");
        m.setQq("");
        m.setWeixin("");
        m.setProvince("");
        m.setCity("");
        m.setHeadimg("");
        // Both values are written before buildActivity, so they are already stored when setup()
        // runs the activity's create, start and resume.
        SP.saveUser(m);
        SP.saveAgreenAgreement(true);
        // granted at an earlier start, so the main screen asks for nothing
        for (String p : ("ACCESS_COARSE_LOCATION ACCESS_FINE_LOCATION READ_PHONE_STATE WRITE_EXTERNAL_STORAGE CAMERA CALL_PHONE"
                + " RECORD_AUDIO SYSTEM_ALERT_WINDOW INTERNET").split(" ")) {
            // Nine names are split from the string, and each is prefixed with
            // "android.permission." and granted on the shadow application.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + p);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTest.top(main);
        return main;
    }

    /** Taps the message tab and hosts its activity, MessageActivity2. */
    private static MessageActivity2 messages(MainActivity main) throws Exception {
        // The tab host's current tag changes to "1" only after the click is handled, so the hosted
        // activity is read after the wait, and the cast fails if another tab is showing.
        main.findViewById(R.id.frame_message).performClick();
        until("tab 1", () -> "1".equals(main.getTabHost().getCurrentTabTag()));
        return (MessageActivity2) StartTest.tab(main);
    }

    /** Waits as waitFor does while the app's clock runs on (its delayed posts fire). */
    private static void until(String what, BooleanSupplier c) {
        waitFor(what, () -> {
            // Each poll advances the looper's clock by 50 ms before checking, so a step posted
            // with a 500 ms delay has run by about the tenth poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return c.getAsBoolean();
        });
    }

    /** The other account's own IM client: a call to the cloud's routes; returns the answer's Data. */
    private String im(String route, Object... kv) {
        Map<String, String> p = new HashMap<>();
        // kv is read as key, value pairs; an odd count throws on kv[i + 1], and a null value
        // throws on toString.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        Map<String, Object> r = HttpUtil.getMapForJson(JsonUtil.getPostData("http://127.0.0.1:" + port + "/Im/" + route, p));
        // A reply whose Message is not "成功" becomes "refused " plus its Data, so a rejected send
        // reads "refused 403"; callers test for that prefix.
        return r.get("Message").equals("成功") ? r.get("Data").toString() : "refused " + r.get("Data");
    }

    /** The other account sends a text. */
    private void say(String from, String session, String to, String text) {
        assertFalse(im("Send", "account", from, "session", session, "to", to, "content", text).startsWith("refused"));
    }

    /** Logs the other account in to the cloud; returns its session. */
    private String session(Map<String, Object> u) {
        // The Login reply's Data is itself JSON, so it is parsed a second time to read its
        // Session.
        return HttpUtil.getMapForJson(im("Login", "account", u.get("Code"), "token", u.get("Token"))).get("Session").toString();
    }

    /** The row of the message list whose title id or name is the given one. */
    private static int row(ListView lv, String title) {
        until("a row " + title, () -> find(lv, title) >= 0);
        // The index is searched again after the wait, so the caller gets the row's position at
        // return time rather than at the first match.
        return find(lv, title);
    }

    /** The row of a conversation (title id or name) or of a notice (its text), or -1. */
    private static int find(ListView lv, String title) {
        // A missing adapter ends the loop at once and gives -1. NotificationModel items match on
        // title id or name, and any other item is cast to UserModel and matched on its content.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof NotificationModel ? title.equals(((NotificationModel) o).getTitleId())
                    || title.equals(((NotificationModel) o).getTitleName()) : title.equals(((UserModel) o).getContent())) return i;
        }
        return -1;
    }

    /** The texts a list row shows. */
    private static String shown(ListView lv, int i) {
        // Only visible rows have child views, so the child index is the position minus the first
        // visible one; a row scrolled off screen reads as "".
        View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
        return v == null ? "" : texts(v).toString();
    }

    private static void click(ListView lv, int i) {
        // A fresh row view from the adapter is clicked, so rows with no laid-out child can still
        // be clicked; position and id are both i.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static ChatActivity chat(MessageActivity2 msgs, String peerCode) {
        ListView lv = msgs.findViewById(R.id.lv_room);
        // Conversation rows carry the account code in lower case, so the peer's code is lowered
        // before searching.
        click(lv, row(lv, peerCode.toLowerCase()));
        ChatActivity chat = follow(msgs, ChatActivity.class);
        StartTest.top(chat);
        return chat;
    }

    /** The chat's messages, "Out:text" or "In:image". */
    private static String said(ChatActivity chat) {
        ListView lv = chat.findViewById(R.id.content_view);
        StringBuilder s = new StringBuilder();
        // Counting starts after the header views, because with headers the adapter's positions
        // include them.
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            IMMessage m = (IMMessage) lv.getAdapter().getItem(i);
            // Text messages give their content and others their type, each followed by a space, so
            // a chat reads like "In:在吗 Out:image ".
            s.append(m.getDirect()).append(':').append(m.getMsgType() == MsgTypeEnum.text ? m.getContent() : m.getMsgType()).append(' ');
        }
        return s.toString();
    }

    /** Records a 3 s voice clip: switch to voice, press the talk button, release it. */
    private static void talk(ChatActivity chat) {
        chat.findViewById(R.id.cb_jpan_yyin).performClick();
        View talk = chat.findViewById(R.id.tv_yuyin);
        // Touch coordinates are taken from the button's screen location, which only makes sense
        // once it is shown and laid out with a width.
        until("talk button", () -> talk.isShown() && talk.getWidth() > 0);
        int[] at = new int[2];
        talk.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            // Each touch lands 5 px inside the button's corner; 3 s of looper time pass after the
            // press, so the clip is 3 s long, and 3 s more follow the release.
            talk.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + 5, at[1] + 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    @Test
    public void conversationsWithUnreadCountsAndDeletion() throws Exception {
        Map<String, Object> me = named("13800000001", "小明");
        Map<String, Object> peer = named("13800000002", "阿飞");
        MainActivity main = start(me);
        MessageActivity2 msgs = messages(main);
        ListView lv = msgs.findViewById(R.id.lv_room);
        // Two texts from the peer to me go straight into the in-process cloud, with no peer login.
        ImCloud.send((String) peer.get("Code"), (String) me.get("Code"), "在吗");
        ImCloud.send((String) peer.get("Code"), (String) me.get("Code"), "一起开黑");
        // The row must show the latest text, the peer's name and an unread count of 2.
        until("two unread", () -> shown(lv, row(lv, "阿飞")).matches("\\[一起开黑, .*, 阿飞, 2]"));
        // pulling the list down refreshes it and the tab's unread badge (the new-user gift notice
        // counts too; it arrives on its own time, so pull again until it is counted)
        TextView badge = main.findViewById(R.id.tv_wd);
        // At most ten pulls. Each is followed by 1.5 s of real time, in which the looper moves 50
        // ms every 20 ms sleep, so work on other threads can finish and post back. The badge
        // awaited reads 3: the two chat messages plus the gift notice.
        for (int i = 0; i < 10 && !(badge.isShown() && badge.getText().toString().equals("3")); i++) {
            msgs.onRefresh(msgs.findViewById(R.id.refresh_view));
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        // Checked after the loop, because ten pulls can pass without the badge reaching 3.
        assertEquals("3", badge.getText().toString());
        // each conversation opens with its own user's id, whichever profile came back last
        Map<String, Object> lin = named("13800000003", "阿林");
        ImCloud.send((String) lin.get("Code"), (String) me.get("Code"), "在吗");
        row(lv, lin.get("Code").toString().toLowerCase());
        // Refreshing with two unknown senders makes the list ask for both profiles, so their
        // answers can return in either order.
        msgs.onRefresh(msgs.findViewById(R.id.refresh_view)); // both profiles asked for again
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        for (Map<String, Object> p : List.of(peer, lin)) {
            click(lv, row(lv, p.get("Code").toString().toLowerCase()));
            // Each click must start a chat whose "userId" extra is that row's own user ID.
            assertEquals(p.get("ID").toString(), waitStarted(msgs).getStringExtra("userId"));
        }
        // long press, confirm: the conversation is gone, though a notice came in and moved the rows meanwhile
        int r = row(lv, "阿飞");
        // The listener is called directly, with a null view and the row's position as both
        // position and id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, r, r);
        // The confirm button is taken before the notice arrives, so the rows move while the dialog
        // is still open.
        View submit = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_out_submit);
        // A type "0" notice pushed to me adds a row above or around the conversation, so position
        // r may no longer be its row.
        ImCloud.notify((String) me.get("Code"), "{\"ID\":7,\"type\":\"0\",\"myattach\":\"周末双倍鱼粉\",\"title\":\"活动通知\",\"img\":\"\",\"androidUrl\":\"\"}");
        until("the notice listed", () -> find(lv, "活动通知") >= 0);
        submit.performClick();
        // The deletion must remove the conversation the press was on, not whatever now sits at
        // position r.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        until("row gone", () -> find(lv, "阿飞") < 0);
    }

    @Test
    public void chatTextEmojiPictureVoiceAndHistory() throws Exception {
        Map<String, Object> me = named("13800000001", "小明");
        Map<String, Object> peer = named("13800000002", "阿飞");
        // The peer logs in to the cloud once, and this session is used for its sends and its
        // polls.
        String to = me.get("Code").toString(), from = peer.get("Code").toString(), s = session(peer);
        MessageActivity2 msgs = messages(start(me));
        say(from, s, to, "在吗");
        ChatActivity chat = chat(msgs, from);
        until("history", () -> said(chat).contains("在吗"));
        // The chat's title shows the peer's name, not its account code.
        assertEquals("阿飞", ((TextView) chat.findViewById(R.id.my_title_text)).getText().toString());
        // text with an emoji picked from the grid
        TextView input = chat.findViewById(R.id.et_send);
        input.setText("你好");
        chat.findViewById(R.id.emotion_button).performClick();
        GridView emoji = chat.findViewById(R.id.gv_biaoqing);
        assertEquals(View.VISIBLE, emoji.getVisibility());
        // Clicking the first emoji cell appends a bracketed code to the text, giving "你好[…]".
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        String text = input.getText().toString();
        assertTrue(text, text.matches("你好\\[.+]"));
        chat.findViewById(R.id.btn_send).performClick();
        // Sent means the text is in the chat and the input has been cleared.
        until("sent", () -> said(chat).contains("你好") && input.length() == 0);
        ListView lv = chat.findViewById(R.id.content_view);
        // The last child is the newest row, and its text must hold exactly one ImageSpan, the
        // emoji drawn as an image.
        TextView mine = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.tv_right);
        assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);
        // a picture from the gallery
        chat.findViewById(R.id.iv_send_img).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // The picture button starts a GET_CONTENT pick, which the test answers itself with a file.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(chat.getCacheDir(), "pic.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            // The 8 by 6 size written here comes back in the delivered message as "W":8,"H":6.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        talk(chat);
        // the other account gets all three, and answers
        StringBuilder got = new StringBuilder();
        // Each poll's answer is appended to got, so items returned by earlier polls stay in the
        // text; polling stops once the clip has arrived.
        until("delivered", () -> got.append(im("Poll", "account", from, "session", s)).toString().contains("audio"));
        // (?s) lets .* cross line breaks; the text must come first, then the image message with
        // its size.
        assertTrue(got.toString(), got.toString().matches("(?s).*你好\\[.+].*\"Type\":\"image\".*\"W\":8,\"H\":6.*"));
        say(from, s, to, "收到");
        until("answer", () -> said(chat).contains("收到"));
        // opened again, the chat reads the whole history back: 2 texts each way, the picture, the clip
        chat.finish();
        ChatActivity again = chat(msgs, from);
        // Reopening reads the history back in send order: the peer's first text, my text, picture
        // and clip, then his answer.
        until("history again", () -> said(again).matches("In:在吗 Out:你好\\[.+] Out:image Out:audio In:收到 "));
        ListView h = again.findViewById(R.id.content_view);
        until("the picture and the clip shown", () -> {
            // With one header view ahead of the five messages, adapter positions 3 and 4 are the
            // picture and the clip.
            View pic = h.getAdapter().getView(3, null, h), clip = h.getAdapter().getView(4, null, h);
            return ((ImageView) pic.findViewById(R.id.iv_right)).getDrawable() != null
                    && ((TextView) clip.findViewById(R.id.tv_right_audio_)).getText().toString().equals("3 ″");
        });
    }

    @Test
    public void olderHistoryOwnMessagesFollowBlockAndSupportVoice() throws Exception {
        Map<String, Object> me = named("13800000001", "小明");
        Map<String, Object> peer = named("13800000002", "阿飞");
        Users.setApply(peer, "ApplyType", 1, "1"); // a daiyu: the chat shows his header
        String to = me.get("Code").toString(), from = peer.get("Code").toString();
        for (int i = 1; i <= 25; i++) ImCloud.send(from, to, "第" + i + "条");
        MessageActivity2 msgs = messages(start(me));
        ListView rows = msgs.findViewById(R.id.lv_room);
        // The unread count is the row's last shown text.
        until("25 unread", () -> shown(rows, row(rows, "阿飞")).endsWith(", 25]"));
        ChatActivity chat = chat(msgs, from);
        // The first load holds the latest 20, so it starts at number 6 (25 − 20 + 1) and ends at
        // 25.
        until("the 20 latest", () -> said(chat).startsWith("In:第6条 ") && said(chat).endsWith("In:第25条 "));
        chat.onRefresh(chat.findViewById(R.id.refresh_view)); // pulled down: 20 more
        // The pull asks for 20 more, but only numbers 1 to 5 are left, so the list now starts at
        // 1.
        until("older ones", () -> said(chat).startsWith("In:第1条 "));
        // my own message is the conversation's latest but not unread
        ((TextView) chat.findViewById(R.id.et_send)).setText("我的消息");
        chat.findViewById(R.id.btn_send).performClick();
        until("sent", () -> said(chat).endsWith("Out:我的消息 "));
        msgs.onRefresh(msgs.findViewById(R.id.refresh_view));
        // The expected row has three texts and no unread count after the peer's name.
        until("read row", () -> shown(rows, row(rows, "阿飞")).matches("\\[我的消息, [^,]*, 阿飞]"));
        // not following him yet: once an order of mine (with someone else) is taken, the chat offers it after a minute
        assertFalse(chat.findViewById(R.id.rl_chat_head_layout_).isShown());
        me.put("TotalMoney", 100.0);
        int id = CustomerOrderTest.order(me, CustomerOrderTest.daiyu("13900000003", "阿三"), false, 3);
        // The chat's private "order" field is read by reflection until it holds the new order's
        // id.
        until("the order notice", () -> ((Order) ReflectionHelpers.getField(chat, "order")).getID() == id);
        // Sixty-one seconds of looper time pass, past the one-minute delay for the follow offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(chat.findViewById(R.id.rl_chat_head_layout_).isShown());
        chat.findViewById(R.id.rl_chat_head_layout_tv_).performClick();
        until("followed", () -> !chat.findViewById(R.id.rl_chat_head_layout_).isShown());
        // Following writes a "follow" record from my ID to the peer's ID in the store.
        assertNotNull(Store.first("follow", f -> f.get("UserID").equals(me.get("ID")) && f.get("FollowID").equals(peer.get("ID"))));
        // blocked, he can send no more
        TextView block = menu(chat);
        assertEquals("拉黑", block.getText().toString());
        block.performClick();
        // The cloud's blacklist holds account codes in lower case.
        until("blocked", () -> ImCloud.blacklist(to).contains(from.toLowerCase()) && block.getText().toString().equals("取消拉黑"));
        // A fresh login of the peer is still refused with 403 once blocked.
        assertEquals("refused 403", im("Send", "account", from, "session", session(peer), "to", to, "content", "喂"));
        // The menu opened again keeps the "取消拉黑" label.
        assertEquals("取消拉黑", menu(chat).getText().toString());
        // a voice clip to a support account is also logged with SendMsg
        ImCloud.send("DYKF0002", to, "您好，有什么可以帮您");
        ChatActivity support = chat(msgs, "DYKF0002");
        until("support history", () -> said(support).contains("您好"));
        talk(support);
        // The clip to the support account leaves a "chat_log" record of type "2" whose ext is the
        // lower-cased support code.
        until("logged", () -> Store.first("chat_log", c -> "2".equals(c.get("type")) && "dykf0002".equals(c.get("ext"))) != null);
    }

    /** Opens the chat's menu; returns its block item. */
    private static TextView menu(ChatActivity chat) {
        chat.findViewById(R.id.image_right).performClick();
        // The menu is the application's latest popup window, and its block item is read from that
        // window's content view.
        return shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_lh);
    }

    @Test
    public void pushesReachTheMainScreen() throws Exception {
        Map<String, Object> boss = named("13800000002", "阿飞");
        // Money on the account lets it pay for the order that follows.
        boss.put("TotalMoney", 100.0);
        Map<String, Object> me = CustomerOrderTest.daiyu("13800000001", "小明");
        int id = CustomerOrderTest.order(boss, me, false, 3); // I took his order
        reset(MainActivity.class, "shareWindowCount", 1); // a new process shows the gift popup once
        MainActivity main = start(me);
        // the start-up poll gives the new-user gift; its notice brings the coupon popup
        until("coupon popup", () -> popup() != null && popup().isShowing());
        // The popup lists both coupons of the new-user gift, each with its count.
        assertEquals("满30减5劵     x1     满60减10劵     x1",
                ((TextView) popup().getContentView().findViewById(R.id.textView1)).getText().toString());
        // the customer gets ready: a dialog over any screen, a status-bar notice, the receiver's toast
        assertEquals("成功", CustomerOrderTest.msg("/Order/IsPublisherReady", "PublisherID", boss.get("ID"), "ID", id, "PublisherReady", true));
        String text = "发单者已准备好了，请开始游戏";
        // The latest dialog may be another one, so it must be showing and hold the tv view with
        // exactly this text.
        until("order dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv) != null
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString()));
        // The status-bar notice is posted under id 1000.
        Notification n = shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1000);
        assertEquals("订单通知", shadowOf(n).getContentTitle().toString());
        assertEquals(text, shadowOf(n).getContentText().toString());
        assertTrue(ShadowToast.showedToast("系统通知1：{\"ID\":" + id + ",\"type\":\"1\",\"myattach\":\"" + text
                + "\",\"title\":\"订单通知\",\"img\":\"\",\"androidUrl\":\"\",\"isPublisher\":\"False\"}"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_order_layout_submit).performClick();
        Intent next = waitStarted(main);
        // The dialog's button opens the taker's order screen for this order's id.
        assertEquals(DaiyuOrderMessageActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(id), next.getStringExtra("orderID"));
    }

    @Test
    public void noticeListsByKindOpenWhatEachNames() throws Exception {
        Map<String, Object> me = named("13800000001", "小明");
        me.put("TotalMoney", 100.0);
        int id = CustomerOrderTest.order(me, CustomerOrderTest.daiyu("13800000002", "阿飞"), false, 2); // "下单成功"
        // This notice's androidUrl names an activity class, which is the one opened when the
        // notice is tapped.
        ImCloud.notify((String) me.get("Code"), "{\"ID\":7,\"type\":\"0\",\"myattach\":\"周末双倍鱼粉\",\"title\":\"活动通知\",\"img\":\"\","
                + "\"androidUrl\":\"com.sytalia.daiyu.huodong.activity.ActivityCenterMessage\"}");
        MessageActivity2 msgs = messages(start(me));
        ListView rows = msgs.findViewById(R.id.lv_room);
        Intent order = notice(msgs, rows, "订单通知", "下单成功");
        assertEquals(OrderNowActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(String.valueOf(id), order.getStringExtra("orderID"));
        Intent coupons = notice(msgs, rows, "系统消息", "新手礼包优惠券已到账，快去下单吧");
        assertEquals(YhqMenuActivity.class.getName(), coupons.getComponent().getClassName());
        Intent event = notice(msgs, rows, "活动通知", "周末双倍鱼粉");
        assertEquals(ActivityCenterMessage.class.getName(), event.getComponent().getClassName());
        // The activity notice passes its JSON ID 7 as the "strID" string.
        assertEquals("7", event.getStringExtra("strID"));
        msgs.onRefresh(msgs.findViewById(R.id.refresh_view));
        // After every kind has been opened, a refresh must leave each row's read count as the
        // string "null", with exactly three rows.
        until("all read", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (!"null".equals(((NotificationModel) rows.getAdapter().getItem(i)).getReadCount())) return false;
            }
            return rows.getAdapter().getCount() == 3;
        });
    }

    /** Opens a kind of notices from the message list, then the one with the text; returns what that opens. */
    private static Intent notice(MessageActivity2 msgs, ListView rows, String kind, String text) {
        click(rows, row(rows, kind));
        XitongMessageActivity list = follow(msgs, XitongMessageActivity.class);
        // The list's title swaps "消息" for "通知", so the "系统消息" row opens a list titled "系统通知",
        // while the other kinds are unchanged.
        assertEquals(kind.replace("消息", "通知"), ((TextView) list.findViewById(R.id.my_title_text)).getText().toString());
        ListView lv = list.findViewById(R.id.lv_xitong);
        // Notices may load after the list opens, so the text is awaited before its row is clicked.
        until(text + " listed", () -> find(lv, text) >= 0);
        click(lv, find(lv, text));
        return waitStarted(list);
    }

    @Test
    public void recipientsNoticesOpenHisSideOfTheOrder() throws Exception {
        Map<String, Object> boss = named("13800000002", "阿飞");
        boss.put("TotalMoney", 100.0);
        Map<String, Object> me = CustomerOrderTest.daiyu("13800000001", "小明");
        int id = CustomerOrderTest.order(boss, me, false, 4);
        // The publisher confirms completion through the server, which sends me the completion
        // notice.
        assertEquals("成功", CustomerOrderTest.msg("/Order/ConfirmOrder", "PublisherID", boss.get("ID"), "ID", id));
        MessageActivity2 msgs = messages(start(me));
        Intent done = notice(msgs, msgs.findViewById(R.id.lv_room), "订单通知", "发单者已确认完成订单，收益已到账");
        assertEquals(DaiyuCompleteOrderActivity.class.getName(), done.getComponent().getClassName());
        // This screen takes its id under "orderId", unlike the "orderID" of the other order
        // screens.
        assertEquals(String.valueOf(id), done.getStringExtra("orderId"));
    }

    @Test
    public void invitedUsersAreRecommendedAndGreet() throws Exception {
        Map<String, Object> me = named("13800000001", "小明");
        MessageActivity2 msgs = messages(start(me));
        // a friend signs up with my invitation code and sets an automatic reply
        String code = Server.sendSms("13800000003");
        // Registering with my invitation code links the new user to me.
        assertEquals("成功", CustomerOrderTest.msg("/User/RegisterUser", "Phone", "13800000003", "Password", "x1",
                "InvitationCode", me.get("InvitationCode"), "verification", code));
        Map<String, Object> friend = Users.byPhone("13800000003");
        friend.put("UserName", "阿飞");
        Users.setApply(friend, "ApplyType", 1, "1"); // and became a daiyu
        // The reply is saved with IsShow true.
        assertEquals("成功", CustomerOrderTest.msg("/User/AutoReply", "userID", friend.get("ID"), "Msg", "你好呀", "IsShow", true));
        ListView rows = msgs.findViewById(R.id.lv_room);
        click(rows, row(rows, "新用户推荐"));
        MyUserRecommendationActivity list = follow(msgs, MyUserRecommendationActivity.class);
        ListView lv = list.findViewById(R.id.lv_daiyu_order);
        // Exactly one user is recommended: the one who used my code.
        until("recommended", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertTrue(texts(lv).toString(), texts(lv).contains("阿飞"));
        // the chat with him opens empty, so the server sends his automatic reply
        reset(ChatActivity.class, "count", 0); // as a new process has them: the first empty chat asks for it
        reset(ChatActivity.class, "user", null);
        // The button on the first recommended row starts the chat with that user.
        lv.getChildAt(0).findViewById(R.id.fans_gz).performClick();
        ChatActivity chat = follow(list, ChatActivity.class);
        until("auto reply", () -> said(chat).startsWith("In:你好呀 ")); // then also delivered as new: it may show twice
        assertEquals("阿飞", ((TextView) chat.findViewById(R.id.my_title_text)).getText().toString());
    }

    /** Sets a static field, as a newly started process has it. */
    private static void reset(Class<?> cls, String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared on cls itself; set(null, …) works only for a
        // static field, and a boxed value fills an int field.
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static PopupWindow popup() {
        // Null until some popup window has been shown, which is why the popup check tests for null
        // first.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
