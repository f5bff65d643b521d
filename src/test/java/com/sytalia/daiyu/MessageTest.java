package com.sytalia.daiyu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalia.daiyu.database.all.SP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.ImCloud;

/** Issue 12: messages and chat (J34 to J37), from tab 1 of the main screen. */
public class MessageTest extends AppTest {

    /** Logs in as the start does (saved phone and password) and returns the main screen. */
    private MainActivity start(Map<String, Object> u) {
        Context app = RuntimeEnvironment.getApplication();
        SP.savePhoneNumberYzm(app, (String) u.get("Phone"), (String) u.get("Phone"));
        SP.saveMm(app, (String) u.get("Password"));
        SP.saveAgreenAgreement(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StartTest.top(welcome);
        return follow(welcome, MainActivity.class);
    }

    private static Map<String, Object> named(String phone, String name) {
        Map<String, Object> u = user(phone, "abc123");
        u.put("UserName", name);
        u.put("Sex", "0");
        return u;
    }

    @Test
    public void probe() throws Exception {
        long t0 = System.currentTimeMillis();
        Map<String, Object> me = named("13800000001", "小明");
        Map<String, Object> peer = named("13800000002", "阿飞");
        MainActivity main = start(me);
        System.out.println("main after " + (System.currentTimeMillis() - t0));
        main.findViewById(R.id.frame_message).performClick();
        waitFor("tab 1", () -> "1".equals(main.getTabHost().getCurrentTabTag()));
        MessageActivity2 msgs = (MessageActivity2) StartTest.tab(main);
        ImCloud.send((String) peer.get("Code"), (String) me.get("Code"), "在吗");
        ListView lv = msgs.findViewById(R.id.lv_room);
        waitFor("row", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        Thread.sleep(1500);
        waitFor("x", () -> true);
        System.out.println("texts " + texts(lv) + " wd " + ((TextView) main.findViewById(R.id.tv_wd)).getText());
        System.out.println("all texts " + texts(main.getWindow().getDecorView()));
        System.out.println("took " + (System.currentTimeMillis() - t0));
    }
}
