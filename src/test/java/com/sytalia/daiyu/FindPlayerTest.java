package com.sytalia.daiyu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.fragment.FishpodFragment;
import com.sytalia.daiyu.fragment.RecommenFragment;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import server.GameApi;
import server.SocialApi;

/** Issue 8: finding a player (J10 to J16), from the home tab MainsActivity, and the list rules. */
public class FindPlayerTest extends AppTest {

    static Map<String, Object> api(String path, Object... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        return HttpUtil.getMapForJson(JsonUtil.getPostData(MyApplication.IP + path, p));
    }

    /** A user logged in as RegisterActivity's phone login leaves him: SP.saveUser with the Login row. */
    static Map<String, Object> login(String phone, String name) {
        Map<String, Object> u = user(phone, "123456");
        u.put("UserName", name);
        u.put("Sex", "0");
        User m = new User();
        m.setId((Integer) u.get("ID"));
        m.setToken(u.get("Token").toString());
        m.setTokenName(u.get("Code").toString());
        m.setQq("");
        m.setWeixin("");
        m.setPhone(phone);
        m.setUsername(name);
        m.setSex("0");
        m.setProvince("");
        m.setCity("");
        m.setHeadimg("");
        m.setTotalmoney(0.0);
        m.setFrozenmoney(0.0);
        SP.saveUser(m);
        return u;
    }

    /** A registered user whose daiyu application (game key, level index, own price) passed. */
    static Map<String, Object> daiyu(String phone, String name, String sex, int game, int level, double price) {
        Map<String, Object> d = user(phone, "123456");
        d.put("UserName", name);
        d.put("Sex", sex);
        int g = game == 7 ? 5 : game;
        assertEquals("成功", api("/User/AddApply", "UserID", d.get("ID"), "GameID", game, "AreaID", GameApi.areas(g).get(0).get("ID"),
                "LevelID", GameApi.levels(g).get(level).get("ID"), "Name", name, "QQ", "123456789", "Price", price).get("Message"));
        return d;
    }

    /** A voice intro in the player's album, as AddAlbum keeps it; Robolectric's player knows it lasts 3 s. */
    static void voice(Map<String, Object> d) {
        assertEquals("成功", api("/User/AddAlbum", "userID", d.get("ID"), "Voice",
                Base64.getEncoder().encodeToString(new byte[64]), "VoiceTime", "3").get("Message"));
        Uri uri = Uri.parse(MyApplication.IP_IMAGE_URLs + SocialApi.voice((Integer) d.get("ID")).get("Voice"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static String screen(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return texts(a.getWindow().getDecorView()).toString();
    }

    static String shown(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        return texts(v).toString();
    }

    /** A finger drag of dy pixels over the view, as a pull to refresh (dy > 0) or to load more. */
    static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static <T> T child(android.support.v4.app.Fragment parent, Class<T> cls) {
        for (android.support.v4.app.Fragment f : parent.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static <T> T page(MainsActivity main, Class<T> cls) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void j10PondBannerGamesAndHotPlayers() {
        Map<String, Object> a = daiyu("13900000001", "阿带", "1", 1, 2, 25);
        voice(a);
        login("13800000001", "小明");
        MainsActivity main = Robolectric.buildActivity(MainsActivity.class).setup().get();
        FishpodFragment pond = page(main, FishpodFragment.class);
        View pv = pond.getView();
        AdapterView<?> games = pv.findViewById(R.id.finsh_gv);
        waitFor("the game grid", () -> games.getAdapter() != null);
        assertEquals(5, games.getCount());
        assertEquals("更多", ((TextView) games.getAdapter().getView(4, null, games).findViewById(R.id.gv_tv)).getText().toString());
        View hot = child(pond, RecommenFragment.class).getView();
        waitFor("the hot players", () -> shown(hot).contains("阿带"));
        assertTrue(shown(hot), shown(hot).contains("25鱼干/小时"));

        // the banner's featured activity opens the activity page
        pv.findViewById(R.id.image_fishpod).performClick();
        Intent act = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityCenterMessage.class.getName(), act.getComponent().getClassName());
        assertEquals("41", act.getStringExtra("strID"));

        // a game opens its players, the fifth tile all games
        games.performItemClick(games.getAdapter().getView(1, null, games), 1, 1);
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("2", screen.getStringExtra("GameID"));
        games.performItemClick(games.getAdapter().getView(4, null, games), 4, 4);
        assertEquals(MoreGameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a voice clip plays from the row
        View row = ((AdapterView<?>) hot.findViewById(R.id.gridview)).getChildAt(0);
        row.findViewById(R.id.rl_bf).performClick();
        ImageView bf = row.findViewById(R.id.img_bf);
        assertEquals(R.drawable.stopjt, shadowOf(bf.getBackground()).getCreatedFromResId());

        // a new player shows after a pull to refresh; the row opens his page
        daiyu("13900000002", "小王", "0", 2, 1, 10);
        pull(pv.findViewById(R.id.AbPullToRefreshView), 400);
        waitFor("the new player", () -> shown(hot).contains("小王"));
        row = ((AdapterView<?>) hot.findViewById(R.id.gridview)).getChildAt(0);
        row.findViewById(R.id.comm_ll).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(DaiyuPjActivity2.class.getName(), page.getComponent().getClassName());
    }

    /** The player names of a list's rows, in order (the list's own adapter binds each row). */
    static java.util.List<String> names(android.widget.ListView lv) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("UserName").toString());
        }
        return out;
    }

    static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void j11PlayersOfOneGameSortedAndFiltered() {
        daiyu("13900000001", "阿花", "1", 2, 2, 18);
        Map<String, Object> b = daiyu("13900000002", "阿草", "0", 2, 1, 10);
        daiyu("13900000003", "阿叶", "1", 2, 0, 12);
        daiyu("13900000004", "阿联", "1", 1, 2, 25);
        login("13800000001", "小明");
        MoreGameActivity more = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
        android.widget.GridView grid = more.findViewById(R.id.moregame_gv);
        waitFor("the games", () -> grid.getAdapter() != null);
        assertEquals(6, grid.getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ScreenActivity screen = follow(more, ScreenActivity.class);
        assertTrue(screen(screen), screen(screen).contains("王者荣耀"));
        android.widget.ListView lv = screen.findViewById(R.id.lv_daiyu_screen);
        waitFor("the players", () -> names(lv).size() == 3);
        assertTrue(screen(screen), screen(screen).contains("10鱼干/半小时"));

        // sorted by price, cheapest first
        screen.findViewById(R.id.ll_px).performClick();
        popup().getContentView().findViewById(R.id.jgsx).performClick();
        waitFor("the price order", () -> names(lv).equals(java.util.Arrays.asList("阿草", "阿叶", "阿花")));
        assertEquals("价格升序", ((TextView) screen.findViewById(R.id.tv_zhpx)).getText().toString());

        // the side panel: women from 11 up
        screen.findViewById(R.id.ll_sx).performClick();
        View panel = popup().getContentView();
        ((android.widget.RadioButton) panel.findViewById(R.id.rbnv)).setChecked(true);
        ((android.widget.EditText) panel.findViewById(R.id.et_minprice)).setText("11");
        panel.findViewById(R.id.queding).performClick();
        waitFor("the filtered players", () -> names(lv).equals(java.util.Arrays.asList("阿叶", "阿花")));

        // reset brings all back; a row opens the player's page
        screen.findViewById(R.id.ll_sx).performClick();
        popup().getContentView().findViewById(R.id.chongzhi).performClick();
        waitFor("all players", () -> names(lv).size() == 3);
        int i = names(lv).indexOf("阿草");
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.sear_ll).performClick();
        assertEquals(b.get("ID").toString(), waitStarted(screen).getStringExtra("pjUserID"));
    }
}
