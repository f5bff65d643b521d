package com.sytalia.daiyu;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import server.Server;
import server.Store;

/** The social feed (jobs J29 to J33), reached from tab 3, HomeDynamicActivity. */
public class FeedTest extends AppTest {

    /** A user signed in as RegisterActivity's login leaves one: SP.saveUser with the Login row. */
    private static Map<String, Object> login(String phone, String name) {
        Map<String, Object> u = user(phone, "123456");
        u.put("UserName", name);
        u.put("Sex", "0");
        User m = new User();
        m.setId((Integer) u.get("ID"));
        m.setToken((String) u.get("Token"));
        m.setTokenName((String) u.get("Code"));
        m.setPhone(phone);
        m.setUsername(name);
        m.setSex("0");
        m.setQq("");
        m.setWeixin("");
        m.setProvince("");
        m.setCity("");
        m.setHeadimg("");
        SP.saveUser(m);
        return u;
    }

    /** A post as AddDynamic keeps it. */
    private static Map<String, Object> post(Map<String, Object> by, String text, String voice) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("UserID", by.get("ID"));
        d.put("DynamicContent", text);
        d.put("TopicID", "");
        d.put("Img", "");
        d.put("Width", "");
        d.put("Heigth", "");
        d.put("Video", "");
        d.put("Voice", voice);
        d.put("DynamicTime", Server.now());
        d.put("Ms", System.currentTimeMillis());
        return Store.insert("dynamic", d);
    }

    @Test
    public void feedsList() {
        Map<String, Object> other = user("13900000002", "x");
        other.put("UserName", "阿飞");
        post(other, "你好世界", "");
        login("13900000001", "小明");
        HomeDynamicActivity home = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        ListView lv = home.findViewById(R.id.lv_daiyu_lv);
        waitFor("feed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        waitFor("rows", () -> lv.getChildCount() > 1);
        System.out.println(lv.getAdapter().getCount() + " " + lv.getChildCount() + " " + lv.getHeight() + texts(lv));
    }
}
