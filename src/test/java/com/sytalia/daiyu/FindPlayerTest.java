/*
 * Robolectric tests for the screens where a logged-in customer finds players: the pond home tab,
 * the game lists, search, rankings, featured cards, the newcomer zone and a player's own page.
 * Each test seeds server state first, through posted endpoints (api) and the GameApi, SocialApi,
 * Store and Users helpers. It then saves a logged-in customer with login and only after that
 * builds the activity, because the screens read the saved user and start fetching during setup.
 * Replies arrive off the main thread, so every read of the screen goes through helpers that idle
 * the main looper, and waitFor conditions re-check until the lists have filled.
 */
package com.sytalia.daiyu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sytalia.daiyu.fragment.FishpodFragment;
import com.sytalia.daiyu.fragment.NewZoneFragment;
import com.sytalia.daiyu.fragment.NewbornZoneFragment;
import com.sytalia.daiyu.fragment.RecommenFragment;
import com.sytalia.daiyu.fragment.SelectionFragment;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.my.activity.PersonUpdateActivity;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity6;
import com.sytalia.daiyu.order.activity.OrderAgainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.GameApi;
import server.Server;
import server.SocialApi;
import server.Store;
import server.Users;

/** Finding a player, from the home tab MainsActivity, and the list rules. */
public class FindPlayerTest extends AppTest {

    /**
     * Posts the key/value pairs to MyApplication.IP plus path and returns the parsed JSON reply.
     * Each key and value is turned into a string with toString, so a null throws. An odd count of
     * arguments runs past the array at kv[i + 1]. A repeated key keeps its last value. For
     * example, api("/User/AddAlbum", "userID", 7, "VoiceTime", "3") posts {userID=7, VoiceTime=3}.
     */
    static Map<String, Object> api(String path, Object... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i].toString(), kv[i + 1].toString());
        return HttpUtil.getMapForJson(JsonUtil.getPostData(MyApplication.IP + path, p));
    }

    /** A user logged in as RegisterActivity's phone login leaves him: SP.saveUser with the Login row. */
    static Map<String, Object> login(String phone, String name) {
        // The tests treat this map as the user's stored record: later puts on it, like the
        // UserName and Sex here, are what the server's replies show.
        Map<String, Object> u = user(phone, "123456");
        u.put("UserName", name);
        u.put("Sex", "0");
        // The saved User mirrors the map's ID, Token and Code; a non-Integer ID fails at the cast.
        // The other fields are set empty or zero so the saved user is complete.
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
        // Saving here is what makes the activities built after this call start out logged in; a
        // test calls login before it builds any activity.
        SP.saveUser(m);
        return u;
    }

    /** A registered user whose daiyu application (game key, level index, own price) passed. */
    static Map<String, Object> daiyu(String phone, String name, String sex, int game, int level, double price) {
        Map<String, Object> d = user(phone, "123456");
        d.put("UserName", name);
        d.put("Sex", sex);
        // Game key 7 takes the area and level lists of game 5; every other key uses its own lists.
        // The newcomer test posts a game 7 application the same way.
        int g = game == 7 ? 5 : game;
        // level is an index into the game's level list, so one past its end throws before any
        // request is sent. price is sent as a double's string, for example 25.0.
        assertEquals("成功", api("/User/AddApply", "UserID", d.get("ID"), "GameID", game, "AreaID", GameApi.areas(g).get(0).get("ID"),
                "LevelID", GameApi.levels(g).get(level).get("ID"), "Name", name, "QQ", "123456789", "Price", price).get("Message"));
        return d;
    }

    /** A voice intro in the player's album, as AddAlbum keeps it; Robolectric's player knows it lasts 3 s. */
    static void voice(Map<String, Object> d) {
        // Stores a voice clip of 64 bytes with a length of 3 in the player's album. The assertion
        // makes the test stop at once if the server does not answer with 成功.
        assertEquals("成功", api("/User/AddAlbum", "userID", d.get("ID"), "Voice",
                Base64.getEncoder().encodeToString(new byte[64]), "VoiceTime", "3").get("Message"));
        // The stored clip's path is only known after the upload, so this lookup has to come after
        // AddAlbum. The URI is built from IP_IMAGE_URLs and that path.
        Uri uri = Uri.parse(MyApplication.IP_IMAGE_URLs + SocialApi.voice((Integer) d.get("ID")).get("Voice"));
        // The shadow player only prepares data sources that have media info registered. This
        // registers the clip's URI with a 3000 ms duration and no preparation delay, so a screen
        // that plays the clip can report isPlaying.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static String screen(Activity a) {
        // Reads the whole window through its decor view, dialogs excluded.
        return shown(a.getWindow().getDecorView());
    }

    static String shown(View v) {
        // Runs the posted main-thread work first, so text set by a reply that has just arrived is
        // already on screen when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(v).toString();
    }

    /** A finger drag of dy pixels over the view, as a pull to refresh (dy > 0) or to load more. */
    static void pull(View v, float dy) {
        // All events share downTime t. DOWN is at the view's centre, then four MOVEs step a
        // quarter of dy each, 10 ms apart, and UP lands at centre + dy at t + 50. With dy = 400
        // the finger moves to +100, +200, +300 and +400 px. A view that has no layout yet has
        // width and height 0, so the drag starts at (0, 0).
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static <T> T child(Fragment parent, Class<T> cls) {
        // Returns the first child fragment of the wanted class; the thrown AssertionError names
        // the class that was missing.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static <T> T page(MainsActivity main, Class<T> cls) {
        // Same search as child, but over the activity's own fragments, which are the main tabs.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Pond tab: the game grid, the hot players with price and voice, the banner, and a pull to
     * refresh. getNextStartedActivity hands out the started intents one at a time in order, so
     * each click is checked right after it is made.
     */
    @Test
    public void pondBannerGamesAndHotPlayers() {
        Map<String, Object> a = daiyu("13900000001", "阿带", "1", 1, 2, 25);
        voice(a);
        login("13800000001", "小明");
        MainsActivity main = Robolectric.buildActivity(MainsActivity.class).setup().get();
        FishpodFragment pond = page(main, FishpodFragment.class);
        View pv = pond.getView();
        AdapterView<?> games = pv.findViewById(R.id.finsh_gv);
        waitFor("the game grid", () -> games.getAdapter() != null);
        // Four game tiles plus a fifth labelled 更多. Later clicks show the fifth opens
        // MoreGameActivity, while tile 1 opens ScreenActivity with GameID 2.
        assertEquals(5, games.getCount());
        assertEquals("更多", ((TextView) games.getAdapter().getView(4, null, games).findViewById(R.id.gv_tv)).getText().toString());
        View hot = child(pond, RecommenFragment.class).getView();
        waitFor("the hot players", () -> shown(hot).contains("阿带"));
        // 阿带 applied for game 1 at 25, which shows per hour (小时). Game 2 prices in other tests
        // show per half hour (半小时).
        assertTrue(shown(hot), shown(hot).contains("25鱼干/小时") && !shown(hot).contains("暂无数据"));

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
        // The first tap swaps the row's icon to the stop drawable and starts the clip that voice
        // registered. The player is read from RecommenFragment's mediaPlayer field because the
        // screen shows no playing state beyond the icon.
        row.findViewById(R.id.rl_bf).performClick();
        ImageView bf = row.findViewById(R.id.img_bf);
        assertEquals(R.drawable.stopjt, shadowOf(bf.getBackground()).getCreatedFromResId());
        RecommenFragment hotPage = child(pond, RecommenFragment.class);
        waitFor("the clip playing", () -> ReflectionHelpers.<MediaPlayer>getField(hotPage, "mediaPlayer").isPlaying());
        row.findViewById(R.id.rl_bf).performClick(); // tapped again, it stops
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ReflectionHelpers.<MediaPlayer>getField(hotPage, "mediaPlayer").isPlaying());

        // a new player shows after a pull to refresh; the row opens his page
        daiyu("13900000002", "小王", "0", 2, 1, 10);
        pull(pv.findViewById(R.id.AbPullToRefreshView), 400);
        waitFor("the new player", () -> shown(hot).contains("小王"));
        // The row is looked up again because the refresh rebinds the grid's children.
        row = ((AdapterView<?>) hot.findViewById(R.id.gridview)).getChildAt(0);
        row.findViewById(R.id.comm_ll).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(DaiyuPjActivity2.class.getName(), page.getComponent().getClassName());
    }

    /**
     * The recommended-IDs endpoint is made to answer with non-JSON text. The home tab then has to
     * survive both that reply and a later pull up, and 阿带 must not appear.
     */
    @Test
    public void pondPulledUpWhenItsPlayerIdsCouldNotBeRead() throws Exception {
        daiyu("13900000001", "阿带", "1", 1, 2, 25);
        login("13800000001", "小明");
        // A one-element array so the handler lambda can set the flag.
        boolean[] asked = new boolean[1];
        Server.html("/User/GetRecommendUserID", rest -> {
            asked[0] = true;
            return "<html>";
        });
        MainsActivity main = Robolectric.buildActivity(MainsActivity.class).setup().get();
        FishpodFragment pond = page(main, FishpodFragment.class);
        waitFor("the id list asked for", () -> asked[0]);
        // The wait above only shows that the request was made. The pause leaves time for the reply
        // to be handled before the pull up.
        Thread.sleep(300); // its reply is handled by now
        pullUp(pond.getView().findViewById(R.id.AbPullToRefreshView));
        assertFalse(shown(child(pond, RecommenFragment.class).getView()).contains("阿带"));
    }

    /** The player names of a list's rows, in order (the list's own adapter binds each row). */
    static List<String> names(AdapterView<?> lv) {
        // Items are read from the adapter, not from views on screen, so rows that have not been
        // laid out still count. Each item has to be a Map with a UserName, and a list without an
        // adapter gives an empty list.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("UserName").toString());
        }
        return out;
    }

    /** The list's row for the named player, as its adapter binds it. */
    static View row(AdapterView<?> lv, String name) {
        // The assertion message lists every name, so a missing player shows what the list held
        // instead.
        int i = names(lv).indexOf(name);
        assertTrue(name + " in " + names(lv), i >= 0);
        // Binds a new row through the adapter instead of taking the on-screen child, so listeners
        // the adapter sets on the row's views work even if the row is off screen.
        return lv.getAdapter().getView(i, null, (ViewGroup) lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static PopupWindow popup() {
        // The sort menu and the filter panel are popups, so the tests reach their buttons through
        // the application shadow's most recent PopupWindow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Three of the four players are in game 2. The fourth, 阿联, is in game 1 and must never be
     * listed.
     */
    @Test
    public void playersOfOneGameSortedAndFiltered() {
        Map<String, Object> a = daiyu("13900000001", "阿花", "1", 2, 2, 18);
        daiyu("13900000002", "阿草", "0", 2, 1, 10);
        daiyu("13900000003", "阿叶", "1", 2, 0, 12);
        daiyu("13900000004", "阿联", "1", 1, 2, 25);
        login("13800000001", "小明");
        MoreGameActivity more = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
        GridView grid = more.findViewById(R.id.moregame_gv);
        waitFor("the games", () -> grid.getAdapter() != null);
        // The more-games grid has six tiles; tile 1 is the game shown as 王者荣耀.
        assertEquals(6, grid.getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ScreenActivity screen = follow(more, ScreenActivity.class);
        assertTrue(screen(screen), screen(screen).contains("王者荣耀"));
        ListView lv = screen.findViewById(R.id.lv_daiyu_screen);
        waitFor("the players", () -> names(lv).size() == 3);
        waitFor("the game and price", () -> text(row(lv, "阿草"), R.id.recomm_price).equals("10鱼干/半小时"));

        // sorted by price, cheapest first
        screen.findViewById(R.id.ll_px).performClick();
        popup().getContentView().findViewById(R.id.jgsx).performClick();
        // Ascending by price: 阿草 10, 阿叶 12, 阿花 18.
        waitFor("the price order", () -> names(lv).equals(Arrays.asList("阿草", "阿叶", "阿花")));
        // The sort button's label changes to the chosen order.
        assertEquals("价格升序", ((TextView) screen.findViewById(R.id.tv_zhpx)).getText().toString());

        // the side panel: women from 11 up; a row opens the player's page
        screen.findViewById(R.id.ll_sx).performClick();
        View panel = popup().getContentView();
        ((RadioButton) panel.findViewById(R.id.rbnv)).setChecked(true);
        ((EditText) panel.findViewById(R.id.et_minprice)).setText("11");
        panel.findViewById(R.id.queding).performClick();
        // Sex 1 counts as women here: 阿草 (sex 0) drops out and the price floor of 11 keeps 12 and
        // 18. The ascending order chosen before still holds.
        waitFor("the filtered players", () -> names(lv).equals(Arrays.asList("阿叶", "阿花")));
        row(lv, "阿花").findViewById(R.id.sear_ll).performClick();
        // waitStarted returns the intent the row's tap started. pjUserID carries the player's ID
        // as a string.
        assertEquals(a.get("ID").toString(), waitStarted(screen).getStringExtra("pjUserID"));
    }

    /**
     * Search by name or by the player's Code. Only players with an application are found, so the
     * plain user 阿不是带鱼 stays out even though the name contains 阿.
     */
    @Test
    public void searchPlayersByNameOrId() {
        Map<String, Object> a = daiyu("13900000001", "阿花", "1", 2, 2, 18);
        voice(daiyu("13900000002", "小草", "0", 1, 1, 10));
        user("13900000003", "x").put("UserName", "阿不是带鱼");
        login("13800000001", "小明");
        MainsActivity main = Robolectric.buildActivity(MainsActivity.class).setup().get();
        main.findViewById(R.id.search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        ListView lv = search.findViewById(R.id.lv_daiyu_order);
        EditText input = search.findViewById(R.id.et_input);

        search.findViewById(R.id.iv_search).performClick();
        // Searching with an empty box only raises a toast asking for a name.
        assertEquals("请先输入你要搜索的带鱼昵称", ShadowToast.getTextOfLatestToast());
        input.setText("阿");
        search.findViewById(R.id.iv_search).performClick();
        waitFor("the result", () -> names(lv).equals(Arrays.asList("阿花")));
        // Keeps the adapter from the first result. The next search gives the same one row, so
        // without this check the wait would pass on the old result.
        Object first = lv.getAdapter();
        // The Code is typed in lower case, so this also checks that the match on Code ignores
        // case.
        input.setText(a.get("Code").toString().toLowerCase());
        search.findViewById(R.id.iv_search).performClick();
        waitFor("the result by ID", () -> lv.getAdapter() != first && names(lv).equals(Arrays.asList("阿花")));
        // Game 2 with level index 2 shows as 王者荣耀 | 黄金.
        assertEquals("王者荣耀 | 黄金", text(row(lv, "阿花"), R.id.recomm_game));
        input.setText("没有这个人");
        search.findViewById(R.id.iv_search).performClick();
        waitFor("no result", () -> names(lv).isEmpty());
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // With no result the list is empty, a toast says 暂无数据, and the typed text stays on screen.
        assertTrue(screen(search), screen(search).contains("没有这个人"));

        input.setText("小草");
        search.findViewById(R.id.iv_search).performClick();
        waitFor("the result", () -> names(lv).equals(Arrays.asList("小草")));
        // the voice intro plays, and stops when tapped again
        row(lv, "小草").findViewById(R.id.rl_audio).performClick();
        waitFor("the clip playing", () -> ReflectionHelpers.<MediaPlayer>getField(search, "mediaPlayer").isPlaying());
        row(lv, "小草").findViewById(R.id.rl_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ReflectionHelpers.<MediaPlayer>getField(search, "mediaPlayer").isPlaying());
        row(lv, "小草").findViewById(R.id.sear_ll).performClick();
        assertEquals(DaiyuPjActivity2.class.getName(), waitStarted(search).getComponent().getClassName());
    }

    /** An order of game 1 at the daiyu's price for rounds, paid, taken and completed through the server's endpoints. */
    static Object played(Map<String, Object> c, Map<String, Object> d, double money, int rounds, boolean complete) {
        // Gives the customer enough balance for PayOrder.
        c.put("TotalMoney", 1000.0);
        // The reply's Data field is a JSON string that is parsed a second time to get the new
        // order's ID. The order names the daiyu through AllowRecipientID, and the money is per
        // round.
        Map<String, Object> o = HttpUtil.getMapForJson(api("/Order/AddOrder", "PublisherID", c.get("ID"), "GameID", 1,
                "AreaID", GameApi.areas(1).get(0).get("ID"), "Task", "黄金", "Money", money, "GameNumber", rounds, "Type", 3,
                "Sex", "", "IsAccept", false, "AllowRecipientID", d.get("ID")).get("Data").toString());
        Object id = o.get("ID");
        assertEquals("成功", api("/Order/PayOrder", "PublisherID", c.get("ID"), "ID", id, "CouponID", 0).get("Message"));
        // A paid order that has not been taken stops here. The ranking test uses this to count
        // money paid but no earnings.
        if (!complete) return id;
        assertEquals("成功", api("/Order/RecipientOrder", "RecipientID", d.get("ID"), "ID", id).get("Message"));
        assertEquals("成功", api("/Order/IsPublisherReady", "PublisherID", c.get("ID"), "ID", id, "PublisherReady", true).get("Message"));
        assertEquals("成功", api("/Order/IsRecipientReady", "RecipientID", d.get("ID"), "ID", id).get("Message"));
        // One result per round, for example rounds = 3 gives 0,0,0. All rounds are completed at
        // once.
        String win = String.join(",", Collections.nCopies(rounds, "0"));
        assertEquals("成功", api("/Order/CompleteOrder", "RecipientID", d.get("ID"), "ID", id, "IsSuccess", win, "Img", "").get("Message"));
        return id;
    }

    /**
     * Rankings. The daiyu board counts money times rounds of completed orders only; the payer
     * board counts everything paid.
     */
    @Test
    public void rankingsOfDaiyusAndPayers() {
        Map<String, Object> d1 = daiyu("13900000001", "阿花", "1", 1, 2, 20);
        Map<String, Object> d2 = daiyu("13900000002", "小草", "0", 1, 1, 10);
        Map<String, Object> c1 = user("13700000001", "x");
        c1.put("UserName", "大老板");
        Map<String, Object> c2 = user("13700000002", "x");
        c2.put("UserName", "小老板");
        // Money and rounds per order: 小草 earns 10x2 + 10x1 = 30 and 阿花 20x2 = 40, since the 20x3
        // order is left unfinished. 大老板 pays 20 + 40 = 60 and 小老板 pays 10 + 60 = 70.
        played(c1, d2, 10, 2, true);
        played(c2, d2, 10, 1, true);
        played(c1, d1, 20, 2, true);
        played(c2, d1, 20, 3, false);
        login("13800000001", "小明");
        MainsActivity main = Robolectric.buildActivity(MainsActivity.class).setup().get();
        page(main, FishpodFragment.class).getView().findViewById(R.id.iv_phb).performClick();
        RankingListActivity rank = follow(main, RankingListActivity.class);
        View v = rank.getWindow().getDecorView();
        // 带鱼榜: earnings of completed orders, highest on top; the unfinished order counts not yet
        waitFor("the daiyu podium", () -> text(v, R.id.textView10).equals("阿花"));
        assertEquals("40", text(v, R.id.num_tv2));
        assertEquals("小草", text(v, R.id.textView12));
        assertEquals("30", text(v, R.id.num_tv1));
        assertEquals("", text(v, R.id.textView13));
        // 打赏榜: money the customers paid, the unfinished paid order included
        rank.findViewById(R.id.tv_lm).performClick();
        // The payer tab puts 小老板 (70) above 大老板 (60), because the paid, unfinished 60 counts here.
        waitFor("the payers", () -> text(v, R.id.textView10).equals("小老板"));
        assertEquals("70", text(v, R.id.num_tv2));
        assertEquals("60", text(v, R.id.num_tv1));
        ListView lv = rank.findViewById(R.id.ranklv);
        assertEquals("勤劳值", text(lv.getAdapter().getView(0, null, lv), R.id.tv_names));
    }

    /** The card of the featured pager that shows the named player. */
    static View card(ViewGroup pager, String name) {
        // Looks only at the pages the pager currently holds as children, and gives null if none
        // shows that name, for example before the first load.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.textView17).equals(name)) return pager.getChildAt(i);
        }
        return null;
    }

    /** Turns the pager to a card and returns the card on screen. */
    static View shownCard(ViewPager pager, int item) {
        // With no smooth scroll the pager's scrollX lands on the item at once. The child whose
        // left edge equals scrollX is the page on screen; the pager's other children are kept
        // pages off screen.
        pager.setCurrentItem(item, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no card on screen");
    }

    /**
     * Featured cards on the dynamic tab. The wait also requires item 0 to be current, so the turn
     * to item 1 starts from the first card.
     */
    @Test
    public void featuredPlayersLikeAndOrder() {
        daiyu("13900000001", "阿花", "1", 2, 2, 18);
        Map<String, Object> b = daiyu("13900000002", "小草", "0", 1, 1, 10);
        daiyu("13900000003", "阿叶", "1", 3, 1, 10);
        // The tags 1,2 show on 小草's card; the assertion below finds 声音好听 among them.
        assertEquals("成功", api("/User/AddTag", "UserID", b.get("ID"), "Tag", "1,2").get("Message"));
        login("13800000001", "小明");
        MainsActivity main = Robolectric.buildActivity(MainsActivity.class).setup().get();
        main.findViewById(R.id.rb_dynamic).performClick();
        View sel = page(main, SelectionFragment.class).getView();
        ViewPager cards = sel.findViewById(R.id.viewPager);
        waitFor("the cards", () -> card(cards, "阿花") != null && cards.getCurrentItem() == 0);
        View c = shownCard(cards, 1);
        assertEquals("小草", text(c, R.id.textView17));
        assertTrue(shown(c), shown(c).contains("声音好听"));
        assertEquals("0", text(c, R.id.tv_dzs));

        // a like counts once a day, and the liked player moves up
        c.findViewById(R.id.tv_dzs).performClick();
        waitFor("the like", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the reload", () -> card(cards, "小草") != null && text(card(cards, "小草"), R.id.tv_dzs).equals("1"));
        assertEquals(1, b.get("Zan"));
        assertEquals("小草", text(shownCard(cards, 0), R.id.textView17));
        card(cards, "小草").findViewById(R.id.tv_dzs).performClick();
        waitFor("the refusal", () -> "今天已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, b.get("Zan"));

        // ordering the player
        card(cards, "小草").findViewById(R.id.ljxd_iv).performClick();
        Intent order = waitStarted(main);
        assertEquals(OrderAgainActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(b.get("ID").toString(), order.getStringExtra("strRecipientID"));
    }

    /**
     * Newcomer zone: only applications passed within the last month, the logged-in user's own
     * included.
     */
    @Test
    public void newcomerZoneListsDaiyusPassedThisMonth() throws Exception {
        Map<String, Object> old = daiyu("13900000001", "老带鱼", "1", 2, 2, 18);
        // Dates 老带鱼's pass 40 days back (86400000 ms a day), which takes him out of the zone.
        Store.first("apply", x -> x.get("UserID").equals(old.get("ID")))
                .put("PassTime", Server.date(System.currentTimeMillis() - 40 * 86400000L));
        Map<String, Object> a = daiyu("13900000002", "阿花", "1", 1, 1, 10);
        Map<String, Object> me = login("13800000001", "小明");
        // The logged-in user's own application for game 7 at price 9, with game 5's area and level
        // as daiyu uses for key 7.
        assertEquals("成功", api("/User/AddApply", "UserID", me.get("ID"), "GameID", 7, "AreaID", GameApi.areas(5).get(0).get("ID"),
                "LevelID", GameApi.levels(5).get(0).get("ID"), "Name", "小明", "QQ", "123456789", "Price", 9).get("Message"));
        MainsActivity main = Robolectric.buildActivity(MainsActivity.class).setup().get();
        main.findViewById(R.id.rb_follow).performClick();
        NewZoneFragment zone = page(main, NewZoneFragment.class);
        AdapterView<?> grid = child(zone, NewbornZoneFragment.class).getView().findViewById(R.id.gridview);
        waitFor("the newcomers", () -> names(grid).size() == 2);
        // 小明 applied after 阿花 and is listed first. Game 7 shows as 全军出击 at 9 per half hour.
        assertEquals(Arrays.asList("小明", "阿花"), names(grid));
        assertEquals("全军出击", text(row(grid, "小明"), R.id.recomm_game));
        assertEquals("9鱼干/半小时", text(row(grid, "小明"), R.id.recomm_price));

        // One's own row opens one's own page (PersonDataActivity); another player's row opens with
        // pjUserID.
        row(grid, "小明").findViewById(R.id.comm_ll).performClick();
        assertEquals(PersonDataActivity.class.getName(), waitStarted(main).getComponent().getClassName());
        row(grid, "阿花").findViewById(R.id.comm_ll).performClick();
        assertEquals(a.get("ID").toString(), waitStarted(main).getStringExtra("pjUserID"));
        zone.getView().findViewById(R.id.iv_order).performClick();
        assertEquals(QuickOrderActivity.class.getName(), waitStarted(main).getComponent().getClassName());

        // leaving the zone before its picture comes back
        ActivityController<MainsActivity> left = Robolectric.buildActivity(MainsActivity.class).setup();
        left.get().findViewById(R.id.rb_follow).performClick();
        left.pause().stop().destroy();
        Thread.sleep(1000); // the picture's reply is back by now
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Config qualifiers fix a 360x720 dp screen for this test's layout.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp")
    public void playerPageWithDynamicsRatingsAlbumFollowChatAndOrder() {
        Map<String, Object> a = daiyu("13900000001", "阿花", "1", 1, 2, 20);
        // One album picture, one dynamic, and a completed order rated 5/5 by 大老板, so the page has
        // something in each part.
        assertEquals("成功", api("/User/AddAlbum", "userID", a.get("ID"), "Img", Base64.getEncoder().encodeToString(new byte[]{1, 2})).get("Message"));
        assertEquals("成功", api("/User/AddDynamic", "userID", a.get("ID"), "Content", "今晚上分").get("Message"));
        Map<String, Object> c = user("13700000001", "x");
        c.put("UserName", "大老板");
        Object order = played(c, a, 20, 1, true);
        assertEquals("成功", api("/Order/AddEvaluate", "UserID", c.get("ID"), "OrderID", order, "Level", 5, "Attitude", 5, "Content", "带飞了").get("Message"));
        Map<String, Object> me = login("13800000001", "小明");
        MainsActivity main = Robolectric.buildActivity(MainsActivity.class).setup().get();
        View hot = child(page(main, FishpodFragment.class), RecommenFragment.class).getView();
        waitFor("the hot players", () -> shown(hot).contains("阿花"));
        ((AdapterView<?>) hot.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.comm_ll).performClick();
        DaiyuPjActivity2 pj = follow(main, DaiyuPjActivity2.class);
        waitFor("the page", () -> screen(pj).contains("阿花") && screen(pj).contains("今晚上分"));
        // 接单 1 counts the single completed order from played.
        assertTrue(screen(pj), screen(pj).contains("TA的主页") && screen(pj).contains("ID:" + a.get("Code")) && screen(pj).contains("接单 1"));
        assertEquals(1, ((ViewGroup) pj.findViewById(R.id.ll_person_album)).getChildCount());
        // Opening the page records a visit from the logged-in user to 阿花.
        assertNotNull(Store.first("visit", v -> v.get("UserID").equals(me.get("ID")) && v.get("VisitedID").equals(a.get("ID"))));
        pj.findViewById(R.id.rb_person_comment).performClick();
        waitFor("the rating", () -> screen(pj).contains("带飞了"));

        // follow toggles
        pj.findViewById(R.id.btn_person_follow).performClick();
        // The button label and SocialApi.follows are both checked, and the fans count goes to 1
        // while following.
        waitFor("following", () -> text(pj.getWindow().getDecorView(), R.id.btn_person_follow).equals("已关注"));
        assertTrue(SocialApi.follows((Integer) me.get("ID"), (Integer) a.get("ID")));
        waitFor("the fans count", () -> screen(pj).contains("粉丝 1"));
        pj.findViewById(R.id.btn_person_follow).performClick();
        waitFor("unfollowed", () -> text(pj.getWindow().getDecorView(), R.id.btn_person_follow).equals("关注"));
        assertFalse(SocialApi.follows((Integer) me.get("ID"), (Integer) a.get("ID")));

        // what the page opens
        String id = a.get("ID").toString();
        // The album's first touchable opens the picture in DaiyuDialogActivity6. Chat, order and
        // all-dynamics each carry the player's ID under their own extra key.
        pj.findViewById(R.id.ll_person_album).getTouchables().get(0).performClick();
        assertEquals(DaiyuDialogActivity6.class.getName(), waitStarted(pj).getComponent().getClassName());
        pj.findViewById(R.id.btn_person_chat).performClick();
        assertEquals(id, waitStarted(pj).getStringExtra("publisherID"));
        pj.findViewById(R.id.btn_person_order).performClick();
        assertEquals(id, waitStarted(pj).getStringExtra("strRecipientID"));
        pj.findViewById(R.id.tv_person_all_dynamic).performClick();
        assertEquals(id, waitStarted(pj).getStringExtra("ID"));

        // one's own page
        PersonDataActivity own = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
        waitFor("my page", () -> screen(own).contains("我的主页") && screen(own).contains("小明"));
        own.findViewById(R.id.btn_person_update).performClick();
        assertEquals(PersonUpdateActivity.class.getName(), waitStarted(own).getComponent().getClassName());
    }

    /** Lets a pull layout settle (its result shows for a second) and scrolls the list to its end or top. */
    static void scroll(AbsListView lv, boolean end) {
        // The 1200 ms lets the pull layout's one-second result display finish before the next
        // drag. setSelection followed by scrollListBy of 10000 px in the chosen direction puts the
        // list at its last or first row, so the drag acts as load more or refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        lv.setSelection(end ? lv.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        lv.scrollListBy(end ? 10000 : -10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * ScreenActivity for game 2 with 13 players, the order 10 a page, sorting by distance and
     * price, the super/normal and sex filters, price caps, levels and reset.
     */
    @Test
    public void playerListRulesSortFilterAndPage() {
        Map<String, Object> me = login("13800000001", "小明");
        // The customer stands at X 120, Y 30.
        me.put("X", "120");
        me.put("Y", "30");
        String[] x = {"121", "120.1", ""};
        for (int i = 0; i < 12; i++) {
            // Player i (带鱼A for i = 0 up to 带鱼L for i = 11) has sex 0 when i is even, level index
            // i % 4 and price 5 + i. Only 带鱼F (i = 5) has orders, 9 of them, so it heads the
            // default order.
            Map<String, Object> d = daiyu("1390000" + (1000 + i), "带鱼" + (char) ('A' + i), i % 2 == 0 ? "0" : "1", 2, i % 4, 5 + i);
            d.put("RecipientCount", i == 5 ? 9 : 0);
            // Only A (X 121) and B (X 120.1) have a usable place; C has an empty X, and the rest
            // have no place at all.
            d.put("X", i < 3 ? x[i] : "");
            d.put("Y", i < 3 ? "30" : "");
        }
        // an operator made one a super daiyu: he shows from the lowest 超级 price per round
        Map<String, Object> sup = daiyu("13900002000", "超级鱼", "1", 2, 3, 99);
        // 超级鱼 is a woman of level 3 at 99. After this call the list shows her price as 8鱼干起/局.
        Users.setApply(sup, "ApplyType", "2", "2");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ScreenActivity.class).putExtra("GameID", "2").putExtra("GameName", "王者荣耀");
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, in).setup().get();
        ListView lv = screen.findViewById(R.id.lv_daiyu_screen);
        View pull = screen.findViewById(R.id.refresh_view);

        // ten a page, most orders first; a pull up adds the rest, then there are no more
        waitFor("page 1", () -> names(lv).size() == 10);
        assertEquals("带鱼F", names(lv).get(0));
        scroll(lv, true);
        pull(pull, -400);
        waitFor("page 2", () -> names(lv).size() == 13);
        scroll(lv, true);
        pull(pull, -400);
        waitFor("the end", () -> "已加载完毕！".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the super price", () -> text(row(lv, "超级鱼"), R.id.recomm_price).equals("8鱼干起/局"));

        // nearest first, unknown places last
        scroll(lv, false);
        // The refresh returns the list to page 1 before the sorts.
        pull(pull, 400);
        waitFor("the refresh", () -> names(lv).size() == 10);
        screen.findViewById(R.id.ll_px).performClick();
        popup().getContentView().findViewById(R.id.lwzj).performClick();
        // B is 0.1 from X 120 and A is 1 away, so B comes first and the players with no place
        // follow.
        waitFor("the distance order", () -> names(lv).subList(0, 2).equals(Arrays.asList("带鱼B", "带鱼A")));
        // price high to low; the super daiyus only
        screen.findViewById(R.id.ll_px).performClick();
        popup().getContentView().findViewById(R.id.jgjx).performClick();
        // With the super price shown per round, the normal players L (16) and K (15) lead the
        // high-to-low order.
        waitFor("the price order", () -> names(lv).subList(0, 2).equals(Arrays.asList("带鱼L", "带鱼K")));
        screen.findViewById(R.id.ll_sx).performClick();
        ((RadioButton) popup().getContentView().findViewById(R.id.rb_cj)).setChecked(true);
        popup().getContentView().findViewById(R.id.queding).performClick();
        waitFor("super only", () -> names(lv).equals(Arrays.asList("超级鱼")));
        // normal ones, men, at most 10
        screen.findViewById(R.id.ll_sx).performClick();
        View panel = popup().getContentView();
        ((RadioButton) panel.findViewById(R.id.rb_pt)).setChecked(true);
        ((RadioButton) panel.findViewById(R.id.rbnan)).setChecked(true);
        ((EditText) panel.findViewById(R.id.et_maxprice)).setText("10");
        panel.findViewById(R.id.queding).performClick();
        // Normal men are the even i: A 5, C 7, E 9, G 11 and so on. A cap of 10 keeps A, C and E,
        // still high price first.
        waitFor("cheap men", () -> names(lv).equals(Arrays.asList("带鱼E", "带鱼C", "带鱼A")));
        // levels picked in the panel (白银 and 黄金), then a reset
        screen.findViewById(R.id.ll_sx).performClick();
        GridView levels = popup().getContentView().findViewById(R.id.screen_gv);
        waitFor("the levels", () -> levels.getAdapter() != null);
        for (int i : new int[]{1, 2}) ((CheckBox) levels.getAdapter().getView(i, null, levels).findViewById(R.id.cb_tv)).setChecked(true);
        popup().getContentView().findViewById(R.id.queding).performClick();
        // Men whose level index is 1 or 2 are C, G and K (even i gives index 0 or 2). Their prices
        // are 7, 11 and 15, so the cap of 10 no longer limits this result.
        waitFor("白银 and 黄金 men", () -> names(lv).equals(Arrays.asList("带鱼K", "带鱼G", "带鱼C")));
        screen.findViewById(R.id.ll_sx).performClick();
        popup().getContentView().findViewById(R.id.chongzhi).performClick();
        // After the reset all filters are off again: 10 rows, with 带鱼F on top by orders.
        waitFor("all again", () -> names(lv).size() == 10 && names(lv).get(0).equals("带鱼F"));
    }

    /** A pull up on a home page's scroll view, scrolled to its end first. */
    static void pullUp(View pull) {
        // The cast requires a PullToRefreshScrollView. Scrolling to 100000 is clamped to the
        // view's end, and the idle lets the scroll settle, so the upward drag counts as load more
        // rather than as an overscroll.
        ScrollView sv = ((PullToRefreshScrollView) pull).getRefreshableView();
        sv.scrollTo(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        pull(pull, -400);
    }

    /**
     * The hot list and the newcomer zone both load 10 rows and add 10 more a page. Players get
     * RecipientCount i, so 带鱼L (11) leads and 带鱼A comes last.
     */
    @Test
    public void homeListsLoadTenMoreAtATime() {
        for (int i = 0; i < 12; i++) {
            // Games cycle through keys 1 to 4, all at level 0 and price 10, so the order counts
            // alone decide the order.
            Map<String, Object> d = daiyu("1390000" + (1000 + i), "带鱼" + (char) ('A' + i), "1", 1 + i % 4, 0, 10);
            d.put("RecipientCount", i);
        }
        login("13800000001", "小明");
        MainsActivity main = Robolectric.buildActivity(MainsActivity.class).setup().get();
        FishpodFragment pond = page(main, FishpodFragment.class);
        AdapterView<?> hot = child(pond, RecommenFragment.class).getView().findViewById(R.id.gridview);
        waitFor("the hot players", () -> names(hot).size() == 10);
        assertEquals("带鱼L", names(hot).get(0));
        pullUp(pond.getView().findViewById(R.id.AbPullToRefreshView));
        waitFor("the rest", () -> names(hot).size() == 12);
        assertEquals("带鱼A", names(hot).get(11));

        main.findViewById(R.id.rb_follow).performClick();
        NewZoneFragment zone = page(main, NewZoneFragment.class);
        AdapterView<?> fresh = child(zone, NewbornZoneFragment.class).getView().findViewById(R.id.gridview);
        waitFor("the newcomers", () -> names(fresh).size() == 10);
        assertEquals("带鱼L", names(fresh).get(0));
        pullUp(zone.getView().findViewById(R.id.AbPullToRefreshView));
        waitFor("page 2", () -> names(fresh).size() == 12);
        // A third page is empty: the end toast shows and the list keeps its 12 rows.
        pullUp(zone.getView().findViewById(R.id.AbPullToRefreshView));
        waitFor("the end", () -> "已加载完毕！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, names(fresh).size());
        // pulled down, then up: page 2 comes again
        View zonePull = zone.getView().findViewById(R.id.AbPullToRefreshView);
        ((PullToRefreshScrollView) zonePull).getRefreshableView().scrollTo(0, 0);
        pull(zonePull, 400);
        waitFor("page 1", () -> names(fresh).size() == 10);
        pullUp(zonePull);
        waitFor("page 2 again", () -> names(fresh).size() == 12);
    }
}
