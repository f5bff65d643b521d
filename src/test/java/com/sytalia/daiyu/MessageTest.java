package com.sytalia.daiyu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.message.activity.ChatActivity;
import com.sytalia.daiyu.model.NotificationModel;
import com.sytalia.daiyu.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ImCloud;
import server.Store;

/** Issue 12: messages and chat (J34 to J37), reached from tab 1 of the main screen. */
public class MessageTest extends AppTest {

    /** A registered user with a name. */
    private static Map<String, Object> named(String phone, String name) {
        Map<String, Object> u = user(phone, "abc123");
        u.put("UserName", name);
        u.put("Sex", "0");
        return u;
    }

    /** Logged in as RegisterActivity's phone login leaves it (SP.saveUser), on the main screen it opens. */
    private static MainActivity start(Map<String, Object> u) {
        User m = new User();
        m.setId((Integer) u.get("ID"));
        m.setToken((String) u.get("Token"));
        m.setTokenName((String) u.get("Code"));
        m.setPhone((String) u.get("Phone"));
        m.setUsername((String) u.get("UserName"));
        m.setSex("0");
        for (String s : new String[]{"Qq", "Weixin", "Province", "City", "Headimg"}) {
            try {
                User.class.getMethod("set" + s, String.class).invoke(m, "");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        SP.saveUser(m);
        SP.saveAgreenAgreement(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTest.top(main);
        return main;
    }

    /** Taps the message tab and hosts its activity, MessageActivity2. */
    private static MessageActivity2 messages(MainActivity main) throws Exception {
        main.findViewById(R.id.frame_message).performClick();
        until("tab 1", () -> "1".equals(main.getTabHost().getCurrentTabTag()));
        return (MessageActivity2) StartTest.tab(main);
    }

    /** Waits as waitFor does while the app's clock runs on (its delayed posts fire). */
    private static void until(String what, BooleanSupplier c) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return c.getAsBoolean();
        });
    }

    /** The other account's own IM client: a call to the cloud's routes; returns the answer's Data. */
    private String im(String route, Object... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        Map<String, Object> r = HttpUtil.getMapForJson(JsonUtil.getPostData("http://127.0.0.1:" + port + "/Im/" + route, p));
        return r.get("Message").equals("成功") ? r.get("Data").toString() : "refused " + r.get("Data");
    }

    /** Logs the other account in to the cloud; returns its session. */
    private String session(Map<String, Object> u) {
        return HttpUtil.getMapForJson(im("Login", "account", u.get("Code"), "token", u.get("Token"))).get("Session").toString();
    }

    /** The row of the message list whose title id or name is the given one. */
    private static int row(ListView lv, String title) {
        until("a row " + title, () -> find(lv, title) >= 0);
        return find(lv, title);
    }

    private static int find(ListView lv, String title) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            NotificationModel n = (NotificationModel) lv.getAdapter().getItem(i);
            if (title.equals(n.getTitleId()) || title.equals(n.getTitleName())) return i;
        }
        return -1;
    }

    /** The texts a list row shows. */
    private static String shown(ListView lv, int i) {
        View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
        return v == null ? "" : texts(v).toString();
    }

    private static void click(ListView lv, int i) {
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static ChatActivity chat(MessageActivity2 msgs, String peerCode) {
        ListView lv = msgs.findViewById(R.id.lv_room);
        click(lv, row(lv, peerCode.toLowerCase()));
        ChatActivity chat = follow(msgs, ChatActivity.class);
        StartTest.top(chat);
        return chat;
    }

    /** The chat's message list as the user sees it. */
    private static String said(ChatActivity chat) {
        return texts(chat.findViewById(R.id.content_view)).toString();
    }

    @Test
    public void J34_conversationsWithUnreadCountsAndDeletion() throws Exception {
        Map<String, Object> me = named("13800000001", "小明");
        Map<String, Object> peer = named("13800000002", "阿飞");
        MainActivity main = start(me);
        MessageActivity2 msgs = messages(main);
        ListView lv = msgs.findViewById(R.id.lv_room);
        ImCloud.send((String) peer.get("Code"), (String) me.get("Code"), "在吗");
        ImCloud.send((String) peer.get("Code"), (String) me.get("Code"), "一起开黑");
        int r = row(lv, "阿飞");
        until("two unread", () -> shown(lv, row(lv, "阿飞")).matches("\\[一起开黑, .*, 阿飞, 2]"));
        // pulling the list down refreshes it and the tab's unread badge (the new-user gift notice counts too)
        msgs.onRefresh(msgs.findViewById(R.id.refresh_view));
        TextView badge = main.findViewById(R.id.tv_wd);
        until("badge", () -> badge.isShown() && badge.getText().toString().equals("3"));
        // long press, confirm: the conversation is gone
        r = row(lv, "阿飞");
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, r, r);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_out_submit).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        until("row gone", () -> find(lv, "阿飞") < 0);
    }

    @Test
    public void J35_chatTextEmojiPictureVoiceAndHistory() throws Exception {
        Map<String, Object> me = named("13800000001", "小明");
        Map<String, Object> peer = named("13800000002", "阿飞");
        String to = me.get("Code").toString(), from = peer.get("Code").toString(), s = session(peer);
        MessageActivity2 msgs = messages(start(me));
        assertEquals("{}", "{" + im("Send", "account", from, "session", s, "to", to, "content", "在吗").replaceAll("\\{.*}", "") + "}");
        ChatActivity chat = chat(msgs, from);
        until("history", () -> said(chat).contains("在吗"));
        assertEquals("阿飞", ((TextView) chat.findViewById(R.id.my_title_text)).getText().toString());
        // text with an emoji picked from the grid
        TextView input = chat.findViewById(R.id.et_send);
        input.setText("你好");
        chat.findViewById(R.id.emotion_button).performClick();
        GridView emoji = chat.findViewById(R.id.gv_biaoqing);
        assertEquals(View.VISIBLE, emoji.getVisibility());
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        String text = input.getText().toString();
        assertTrue(text, text.matches("你好\\[.+]"));
        chat.findViewById(R.id.btn_send).performClick();
        until("sent", () -> said(chat).contains("你好") && input.length() == 0);
        ListView lv = chat.findViewById(R.id.content_view);
        TextView mine = lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.tv_right);
        assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);
        // a picture from the gallery
        chat.findViewById(R.id.iv_send_img).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(chat.getCacheDir(), "pic.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // a voice clip: press and release the talk button
        chat.findViewById(R.id.cb_jpan_yyin).performClick();
        View talk = chat.findViewById(R.id.tv_yuyin);
        until("talk button", () -> talk.isShown() && talk.getWidth() > 0);
        int[] at = new int[2];
        talk.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            talk.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + 5, at[1] + 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // the other account gets all three, and answers
        StringBuilder got = new StringBuilder();
        until("delivered", () -> got.append(im("Poll", "account", from, "session", s)).toString().contains("audio"));
        assertTrue(got.toString(), got.toString().matches("(?s).*你好\\[.+].*\"Type\":\"image\".*\"W\":8,\"H\":6.*"));
        im("Send", "account", from, "session", s, "to", to, "content", "收到");
        until("answer", () -> said(chat).contains("收到"));
        // opened again, the chat reads the whole history back: 2 texts each way, the picture, the clip
        chat.finish();
        ChatActivity again = chat(msgs, from);
        until("history again", () -> said(again).matches(".*在吗.*你好.*3 ″.*收到.*"));
        ListView h = again.findViewById(R.id.content_view);
        until("picture shown", () -> {
            for (int i = 0; i < h.getChildCount(); i++) {
                android.widget.ImageView iv = h.getChildAt(i).findViewById(R.id.iv_right);
                if (iv != null && iv.isShown() && iv.getDrawable() != null) return true;
            }
            return false;
        });
    }
}
