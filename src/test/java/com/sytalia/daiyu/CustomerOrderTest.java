package com.sytalia.daiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.order.activity.OrderAgainActivity;
import com.sytalia.daiyu.order.activity.OrderNowActivity;
import com.sytalia.daiyu.order.activity.PayOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.GameApi;
import server.Store;

/** Issue 9: the customer's orders, J17 to J24, and the order state rules they rest on. */
public class CustomerOrderTest extends AppTest {

    /** Seeds the logged-in state as RegisterActivity's phone login leaves it. */
    static Map<String, Object> login(Map<String, Object> u) {
        User user = new User();
        user.setId((Integer) u.get("ID"));
        user.setToken(u.get("Token").toString());
        user.setQq("");
        user.setWeixin("");
        user.setTokenName(u.get("Code").toString());
        user.setPhone(u.get("Phone").toString());
        user.setUsername(u.get("UserName").toString());
        user.setSex(u.get("Sex").toString());
        user.setProvince("");
        user.setCity("");
        user.setCreatetime("");
        user.setTotalmoney(0.0);
        user.setFrozenmoney(0.0);
        user.setHeadimg("");
        SP.saveUser(user);
        return u;
    }

    static Map<String, Object> customer(double money) {
        Map<String, Object> u = login(user("13800000001", "123456"));
        u.put("UserName", "小鱼");
        u.put("Sex", "0");
        u.put("TotalMoney", money);
        return u;
    }

    /** A registered user whose daiyu application for game 1 passed (OrderApi's AddApply), taking orders. */
    static Map<String, Object> daiyu(String phone, String name, String sex) {
        Map<String, Object> d = user(phone, "123456");
        d.put("UserName", name);
        d.put("Sex", sex);
        Map<String, String> p = new HashMap<>();
        p.put("UserID", d.get("ID").toString());
        p.put("GameID", "1");
        p.put("AreaID", GameApi.areas(1).get(0).get("ID").toString());
        p.put("LevelID", GameApi.levels(1).get(2).get("ID").toString());
        p.put("Name", name);
        p.put("QQ", "123456789");
        p.put("Price", "25");
        assertEquals("成功", post(MyApplication.IP_USER + "AddApply", p));
        return d;
    }

    /** Posts as the app does and returns the answer's Message. */
    static String post(String url, Map<String, String> p) {
        return HttpUtil.getMapForJson(JsonUtil.getPostData(url, p)).get("Message").toString();
    }

    static Map<String, String> params(Object... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        return p;
    }

    /** Picks a row of the popup list that is showing now. */
    static void pick(int row) {
        waitFor("a popup list", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView() != null
                    && p.getContentView().findViewById(R.id.lv_bank) != null;
        });
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = p.getContentView().findViewById(R.id.lv_bank);
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    @Test
    public void j18OrderAChosenPlayerMakesAPrivateOrderThatCanGoPublic() {
        Map<String, Object> d = daiyu("13900000001", "阿带", "1");
        customer(500);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderAgainActivity.class);
        i.putExtra("strRecipientID", d.get("ID").toString());
        i.putExtra("gameId", "1");
        OrderAgainActivity again = Robolectric.buildActivity(OrderAgainActivity.class, i).setup().get();
        waitFor("the player's name", () -> texts(again.getWindow().getDecorView()).contains("阿带"));
        System.out.println(texts(again.getWindow().getDecorView()));
        again.findViewById(R.id.ll_daiyu_again_name).performClick();
        pick(0);
        pick(0);
        pick(0);
        System.out.println(texts(again.getWindow().getDecorView()));
        again.findViewById(R.id.btn_again_order).performClick();
        System.out.println(ShadowToast.getTextOfLatestToast());
        PayOrderActivity pay = follow(again, PayOrderActivity.class);
        System.out.println(texts(pay.getWindow().getDecorView()));
    }

    @Test
    public void j17QuickOrderPicksGameSexHallRankPriceThenPays() {
        customer(500);
        QuickOrderActivity quick = Robolectric.buildActivity(QuickOrderActivity.class).setup().get();
        waitFor("the game list", () -> quick.findViewById(R.id.rb_type_yxlm).getVisibility() == View.VISIBLE);
        quick.findViewById(R.id.ll_type_game).performClick();
        pick(0); // 英雄联盟
        pick(2); // 女
        pick(1); // hall
        pick(0); // rank
        System.out.println(texts(quick.getWindow().getDecorView()));
        PopupWindow price = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println(texts(price.getContentView()));
        price.getContentView().findViewById(R.id.qd).performClick();
        quick.findViewById(R.id.btn_down_order).performClick();
        System.out.println(ShadowToast.getTextOfLatestToast());
        PayOrderActivity pay = follow(quick, PayOrderActivity.class);
        System.out.println(texts(pay.getWindow().getDecorView()));
        waitFor("the balance", () -> texts(pay.getWindow().getDecorView()).toString().contains("钱包余额"));
        pay.findViewById(R.id.btn_pay).performClick();
        OrderNowActivity now = follow(pay, OrderNowActivity.class);
        System.out.println(Store.all("order"));
        System.out.println(texts(now.getWindow().getDecorView()));
    }
}
