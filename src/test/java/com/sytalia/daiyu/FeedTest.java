/*
 * Robolectric tests that drive the social feed screens and check both what they show and the rows
 * the test server keeps afterwards. Each test first seeds users, posts, comments, likes and
 * follows through the static helpers, then signs one user in and only after that builds the
 * activities. The tests then tap views, wait for lists to fill and compare the rows Store returns.
 * The list helpers locate rows by post text rather than position, because reloads can reorder or
 * recycle them. Some tests swap routes with Server.html or Server.route to make requests fail or
 * come back empty.
 */
package com.sytalia.daiyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.dialog.ShowPhotoView;
import com.sytalia.daiyu.fragment.ConcernedFragment;
import com.sytalia.daiyu.fragment.GiveFragment;
import com.sytalia.daiyu.fragment.HotFragment;
import com.sytalia.daiyu.fragment.HotFragment2;
import com.sytalia.daiyu.fragment.MyDynamicFragment;
import com.sytalia.daiyu.fragment.NewestFragment;
import com.sytalia.daiyu.fragment.NewsFragment;
import com.sytalia.daiyu.fragment.NewsVoiceFragment;
import com.sytalia.daiyu.fragment.ReplyFragment;
import com.sytalia.daiyu.message.activity.KefuYijianMessageActivity;
import com.sytalia.daiyu.model.MySuggestModel;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.DaiyuPjActivity2;
import com.sytalia.daiyu.my.activity.DynamicActivity2;
import com.sytalia.daiyu.my.activity.DynamicActivity3;
import com.sytalia.daiyu.my.activity.DynamicDetailsActivity;
import com.sytalia.daiyu.my.activity.PersonDataActivity;
import com.sytalia.daiyu.order.activity.DaiyuDialogActivity6;
import com.sytalia.daiyu.ui.PullToRefreshLayout;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.DynamicApi;
import server.GameApi;
import server.Server;
import server.Store;

/**
 * The social feed, reached from tab 3, HomeDynamicActivity. The publish screen
 * loads the MP3 encoder's native library, which the app does not hold (its recorder records AAC);
 * instrumenting that one class lets Robolectric skip System.loadLibrary there.
 */
@Config(instrumentedPackages = "com.sytalia.daiyu.PublishingDynamicsActivity")
public class FeedTest extends AppTest {

    /** A user signed in as RegisterActivity's login leaves one: SP.saveUser with the Login row. */
    private static Map<String, Object> login(String phone, String name) {
        // The row from other carries the server-side ID, Token and Code; ID must be an Integer or
        // the cast throws. Code goes into the token name.
        Map<String, Object> u = other(phone, name);
        User m = new User();
        m.setId((Integer) u.get("ID"));
        m.setToken((String) u.get("Token"));
        m.setTokenName((String) u.get("Code"));
        m.setPhone(phone);
        m.setUsername(name);
        m.setSex("1");
        m.setQq("");
        m.setWeixin("");
        m.setProvince("");
        m.setCity("");
        m.setHeadimg("");
        // The remaining profile fields are set to empty strings, and sex to "1" as in other, so
        // screens reading the saved user find no unset profile text.
        SP.saveUser(m);
        return u;
    }

    /**
     * Builds a user row with the fixed password, then overwrites its UserName and Sex so every
     * seeded user carries a display name and sex "1". It does not sign the user in.
     */
    private static Map<String, Object> other(String phone, String name) {
        Map<String, Object> u = user(phone, "123456");
        u.put("UserName", name);
        u.put("Sex", "1");
        return u;
    }

    /** A row kept on the server, as the app's own calls leave one. */
    private static Map<String, Object> insert(String table, Object... kv) {
        // The pairs alternate key and value, so an odd count throws at kv[i + 1] and a non-String
        // key fails the cast. A LinkedHashMap keeps the columns in the order given.
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        // CreateTime is written after the pairs, so any CreateTime passed in is replaced by the
        // server's current time.
        r.put("CreateTime", Server.now());
        return Store.insert(table, r);
    }

    /** A post as AddDynamic keeps it; a voice post holds an uploaded mp3 and its length in Width. */
    private static Map<String, Object> post(Map<String, Object> by, String text, boolean voice) throws Exception {
        // A voice post uploads 64 zero bytes as an mp3 and stores the returned path in Voice; a
        // text post leaves Voice empty. Width then holds "3" for voice and "" otherwise, and the
        // other media columns start empty.
        String clip = voice ? Server.saveUpload("Dynamic", Base64.getEncoder().encodeToString(new byte[64]), "mp3") : "";
        return insert("dynamic", "UserID", by.get("ID"), "DynamicContent", text, "TopicID", "", "Img", "",
                "Width", voice ? "3" : "", "Heigth", "", "Video", "", "Voice", clip, "DynamicTime", Server.now());
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG (the quality argument has no effect for
     * PNG) and uploads it Base64-encoded. The returned path starts with the folder name, which the
     * feedback test relies on when it strips "Suggest/".
     */
    private static String upload(String folder, int w, int h) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Server.saveUpload(folder, Base64.getEncoder().encodeToString(png.toByteArray()), "png");
    }

    /**
     * Downloads a stored upload from the image base URL plus its path, so a test checks what the
     * app would fetch rather than what the store holds. The try-with-resources closes the stream
     * even when reading fails.
     */
    private static byte[] served(String path) throws Exception {
        try (InputStream in = new URL(MyApplication.IP_IMAGE_URLDT + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** An image file on the device, as the picture picker hands back its path. */
    private static String picture(String name, int w, int h) throws Exception {
        // The picture makes a round trip: it is uploaded to the Tmp folder, fetched back as PNG
        // bytes and written into the app's cache directory under the given name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), served(upload("Tmp", w, h)));
        return f.getPath();
    }

    private static int count(String table, Object dynamicId) {
        // Compares both sides as strings, so an Integer DynamicID in one row and a String ID from
        // another still match, for example 7 and "7".
        return Store.find(table, r -> String.valueOf(r.get("DynamicID")).equals(String.valueOf(dynamicId))).size();
    }

    /**
     * Returns the first added fragment of the class; a tab whose fragment has not been added yet
     * fails with an AssertionError, so tests click the tab before calling this.
     */
    private static <T extends Fragment> T page(FragmentActivity host, Class<T> cls) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The row of the feed whose post text ends with the given one, scrolled into view (waits for it). */
    private static View row(ListView lv, String text) {
        // A one-element array lets the lambda hand the view back to the caller.
        View[] found = new View[1];
        waitFor("a row \"" + text + "\"", () -> {
            // The adapter is re-read on every pass because a reload can replace or resize it
            // between checks.
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                Object item = lv.getAdapter().getItem(i);
                if (item instanceof Map && String.valueOf(((Map<?, ?>) item).get("DynamicContent")).endsWith(text)) {
                    // Scrolling to the item makes the list lay out its view; its child index is
                    // then the item position minus the first visible position, e.g. item 12 with
                    // 10 visible first gives child 2.
                    lv.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idle(); // a reload may reorder the rows meanwhile
                    found[0] = lv.getChildAt(i - lv.getFirstVisiblePosition());
                    // The found child's text is checked again, since a reload between selection
                    // and lookup can leave another post in that slot; a mismatch makes the wait
                    // try again.
                    return found[0] != null && ((TextView) found[0].findViewById(R.id.tv_comment_me_context)).getText().toString().endsWith(text);
                }
            }
            return false;
        });
        // The view may be recycled by the next reload, so callers look a row up again after
        // anything that refreshes the list.
        return found[0];
    }

    /** The post texts of a feed, once it holds n posts. */
    private static List<String> posts(ListView lv, int n) {
        // Header views are part of the adapter count, so a feed with one header and 10 posts
        // passes with n = 10 only once the adapter holds 11 items.
        waitFor(n + " posts", () -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == n);
        List<String> out = new ArrayList<>();
        // Starts after the headers and expects each remaining item to be a Map, returning
        // DynamicContent in list order.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            out.add(String.valueOf(((Map<?, ?>) lv.getAdapter().getItem(i)).get("DynamicContent")));
        }
        return out;
    }

    /** The texts of a list's shown rows, once it has n rows. */
    private static List<String> rows(ListView lv, int n) {
        // Both the adapter and the laid-out children must number n, so every row exists as a view
        // before its texts are read.
        waitFor(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n);
        return texts(lv);
    }

    /** Answers the picker the activity started for a result (which must be of the class) with data. */
    private static Intent answer(Activity from, Class<?> picker, Intent data) {
        // Fails when no activity was started for a result, and checks that the started component
        // is the expected picker class.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        // The same start is also queued as a plain started activity; taking it off here means a
        // later getNextStartedActivity sees only new starts, as the media test asserts with
        // assertNull.
        shadowOf(from).getNextStartedActivity();
        // Delivers RESULT_OK with the given data to the activity, as if the picker had returned.
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, data);
        return asked.intent;
    }

    private static PublishingDynamicsActivity publisher(String text) {
        // The publisher is created, started and resumed with no intent extras, so it opens with no
        // topic chosen before the text is set.
        PublishingDynamicsActivity pub = Robolectric.buildActivity(PublishingDynamicsActivity.class).setup().get();
        ((EditText) pub.findViewById(R.id.et)).setText(text);
        return pub;
    }

    private static void touch(View v, int action) {
        // Calls the view's touch listener directly with a zero-time event at (0, 0); a view
        // without a touch listener would throw here.
        shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * Covers the main feed's row actions (like, unlike, inline comment, report), voice playback,
     * the followed tab, and a user's post list reached through an avatar.
     */
    @Test
    public void feedsListPostsAndRowActionsReachTheServer() throws Exception {
        // Two other users each post, one text and one voice; the signed-in user follows only the
        // text post's author, which is what the followed tab's single-post assertion depends on.
        Map<String, Object> fei = other("13900000002", "阿飞");
        Map<String, Object> lin = other("13900000003", "小林");
        Map<String, Object> text = post(fei, "你好世界", false);
        post(lin, "听我唱歌", true);
        Map<String, Object> me = login("13900000001", "小明");
        insert("follow", "UserID", me.get("ID"), "FollowID", fei.get("ID"));

        // Both posts must appear in the main feed before any action; one row view is kept for the
        // like and the comment.
        HomeDynamicActivity home = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        ListView news = page(home, NewsFragment.class).getView().findViewById(R.id.lv_daiyu_lv);
        View r = row(news, "你好世界");
        row(news, "听我唱歌");

        // a like from the row toggles on the server, and the reloaded row shows the count
        r.findViewById(R.id.d_z).performClick();
        // The first tap adds one like row for the post; the reloaded row then shows "1" on its
        // like button, and a second tap on a freshly looked-up row brings the count back to 0.
        waitFor("the like", () -> count("zan", text.get("ID")) == 1);
        waitFor("the count", () -> ((TextView) row(news, "你好世界").findViewById(R.id.d_z)).getText().toString().equals("1"));
        row(news, "你好世界").findViewById(R.id.d_z).performClick();
        waitFor("the unlike", () -> count("zan", text.get("ID")) == 0);

        // an inline comment sends the typed text
        r = row(news, "你好世界");
        ((EditText) r.findViewById(R.id.et_pl)).setText("写得好");
        // The typed text is sent with the row's send button and becomes the post's only comment,
        // so the first comment row holds it.
        r.findViewById(R.id.fc_iv).performClick();
        waitFor("the comment", () -> count("comment", text.get("ID")) == 1);
        assertEquals("写得好", Store.find("comment", c -> true).get(0).get("Comment"));

        // a report picks reasons in the popup
        row(news, "你好世界").findViewById(R.id.j_b).performClick();
        // The report popup is the latest popup window the application shadow recorded; checking
        // boxes 1 and 3 sends their two reasons joined with a comma in one report row.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CheckBox) pop.getContentView().findViewById(R.id.checkbox1)).setChecked(true);
        ((CheckBox) pop.getContentView().findViewById(R.id.checkbox3)).setChecked(true);
        pop.getContentView().findViewById(R.id.jb).performClick();
        waitFor("the report", () -> count("report", text.get("ID")) == 1);
        assertEquals("色情低俗,政治敏感", Store.first("report", x -> true).get("Content"));

        // voice playback on the voice tab, which lists only voice posts
        home.findViewById(R.id.rb_voice).performClick();
        // Only the voice post is listed on this tab; the text post is excluded.
        ListView voice = page(home, NewsVoiceFragment.class).getView().findViewById(R.id.lv_daiyu_lv);
        View v = row(voice, "听我唱歌");
        assertEquals(List.of("听我唱歌"), posts(voice, 1));
        // The voice post is the only row with a non-empty Voice, and its clip URL is given a 3000
        // ms duration so the shadow MediaPlayer can prepare and play it.
        Map<String, Object> clip = Store.first("dynamic", d -> !d.get("Voice").toString().isEmpty());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(MyApplication.IP_IMAGE_URLDT + clip.get("Voice"))), new ShadowMediaPlayer.MediaInfo(3000, 0));
        v.findViewById(R.id.rl_ss).performClick();
        ImageView play = v.findViewById(R.id.imageView1);
        // Right after the tap the play icon is switched to the stops drawable, before the player
        // reports it is playing.
        assertEquals(R.drawable.stops, shadowOf(play.getBackground()).getCreatedFromResId());
        NewsVoiceFragment voicePage = page(home, NewsVoiceFragment.class);
        // The fragment's mediaPlayer field is read by reflection to see that playback started, and
        // again after the second tap to see that it stopped.
        waitFor("the clip playing", () -> ReflectionHelpers.<MediaPlayer>getField(voicePage, "mediaPlayer").isPlaying());
        row(voice, "听我唱歌").findViewById(R.id.rl_ss).performClick(); // tapped again, it stops
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ReflectionHelpers.<MediaPlayer>getField(voicePage, "mediaPlayer").isPlaying());

        // the followed tab lists only the followed user's posts
        home.findViewById(R.id.rb_follow).performClick();
        // The followed tab shows only the followed user's post; a comment sent from its row is the
        // post's second comment, after the one from the main feed.
        ListView followed = page(home, ConcernedFragment.class).getView().findViewById(R.id.lv_daiyu_lv);
        row(followed, "你好世界");
        assertEquals(List.of("你好世界"), posts(followed, 1));
        r = row(followed, "你好世界");
        ((EditText) r.findViewById(R.id.et_pl)).setText("关注你了");
        r.findViewById(R.id.fc_iv).performClick();
        waitFor("the followed row's comment", () -> count("comment", text.get("ID")) == 2);

        // a user's post list, reached through the avatar and the user's page: comment, voice, avatar
        home.findViewById(R.id.rb_voice).performClick();
        // Tapping the voice row's avatar opens that user's page, and its all-posts entry opens the
        // user's post list, where a comment, playback and the avatar are tested again.
        row(voice, "听我唱歌").findViewById(R.id.iv_comment_me).performClick();
        DaiyuPjActivity2 pj = follow(home, DaiyuPjActivity2.class);
        pj.findViewById(R.id.tv_person_all_dynamic).performClick();
        DynamicActivity3 list = follow(pj, DynamicActivity3.class);
        r = row(list.findViewById(R.id.lv_daiyu_order), "听我唱歌");
        ((EditText) r.findViewById(R.id.et_pl)).setText("好听");
        r.findViewById(R.id.fc_iv).performClick();
        // The comment here lands on the voice post, so the count is taken for the voice post's ID,
        // not the text post's.
        waitFor("the list's comment", () -> count("comment", clip.get("ID")) == 1);
        r.findViewById(R.id.rl_ss).performClick();
        assertEquals(R.drawable.stops, shadowOf(r.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());
        r.findViewById(R.id.iv_comment_me).performClick();
        // The avatar in the list opens the poster's page with pjUserID set to that user's ID as a
        // string.
        assertEquals(lin.get("ID").toString(), waitStarted(list).getStringExtra("pjUserID"));
    }

    /**
     * Each feed page shows 10 posts and a load-more adds the remaining 2; after a like reloads the
     * list, all 12 must still be listed.
     */
    @Test
    public void aLikeAfterLoadingMoreKeepsEveryLoadedPost() throws Exception {
        Map<String, Object> fei = other("13900000002", "阿飞");
        // Every post is voice and is given TopicID 3 on the returned row, so the same 12 posts
        // fill the main feed, the newest and voice tabs and topic 3's pages.
        for (int i = 0; i < 12; i++) post(fei, "第" + i + "条", true).put("TopicID", 3);
        login("13900000001", "小明");
        HomeDynamicActivity home = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        NewsFragment feed = page(home, NewsFragment.class);
        ListView news = feed.getView().findViewById(R.id.lv_daiyu_lv);
        // The first page holds 10 posts; onLoadMore brings the remaining 2, for 12.
        posts(news, 10);
        feed.onLoadMore(feed.getView().findViewById(R.id.refresh_view));
        posts(news, 12);
        row(news, "第0条").findViewById(R.id.d_z).performClick();
        waitFor("the count", () -> ((TextView) row(news, "第0条").findViewById(R.id.d_z)).getText().toString().equals("1"));
        assertEquals(12, posts(news, 12).size());

        // the newest and the voice tab too
        int[] tabs = {R.id.rb_follow2, R.id.rb_voice};
        for (int t = 0; t < tabs.length; t++) {
            home.findViewById(tabs[t]).performClick();
            Fragment tab = t == 0 ? page(home, NewestFragment.class) : page(home, NewsVoiceFragment.class);
            ListView lv = tab.getView().findViewById(R.id.lv_daiyu_lv);
            posts(lv, 10);
            Thread.sleep(500); // the page loads once more when first shown: let that reload come back
            shadowOf(Looper.getMainLooper()).idle();
            ((PullToRefreshLayout.OnRefreshListener) tab).onLoadMore(tab.getView().findViewById(R.id.refresh_view));
            posts(lv, 12);
            String text = "第" + (t + 1) + "条";
            row(lv, text).findViewById(R.id.d_z).performClick();
            waitFor("the count", () -> ((TextView) row(lv, text).findViewById(R.id.d_z)).getText().toString().equals("1"));
            assertEquals(12, posts(lv, 12).size());
        }

        // and the topic's newest and hot pages
        HotTopicActivity topic = Robolectric.buildActivity(HotTopicActivity.class, new Intent().putExtra("TopicID", "3")).setup().get();
        for (int t = 0; t < 2; t++) {
            if (t == 1) topic.findViewById(R.id.rb_rm).performClick();
            Fragment page = t == 0 ? page(topic, HotFragment.class) : page(topic, HotFragment2.class);
            ListView lv = page.getView().findViewById(R.id.lv_daiyu_lv);
            posts(lv, 10);
            // The topic pages' onLoadMore takes no argument, unlike the tab fragments' listener
            // method.
            if (t == 0) ((HotFragment) page).onLoadMore(); else ((HotFragment2) page).onLoadMore();
            posts(lv, 12);
            String text = "第" + (t + 3) + "条";
            row(lv, text).findViewById(R.id.d_z).performClick();
            waitFor("the count", () -> ((TextView) row(lv, text).findViewById(R.id.d_z)).getText().toString().equals("1"));
            assertEquals(12, posts(lv, 12).size());
        }
    }

    /**
     * Ends loading, pulling and the progress dialog when the list request fails, on the newest and
     * voice tabs and on a fresh home screen.
     */
    @Test
    public void aFeedRequestThatFailsEndsTheLoadThePullAndTheProgress() throws Exception {
        Map<String, Object> fei = other("13900000002", "阿飞");
        for (int i = 0; i < 12; i++) post(fei, "第" + i + "条", true);
        login("13900000001", "小明");
        HomeDynamicActivity home = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        int[] tabs = {R.id.rb_follow2, R.id.rb_voice};
        Fragment[] pages = new Fragment[2];
        // Both tabs are opened and allowed to finish their first loads before the route is broken,
        // so only the later requests fail.
        for (int t = 0; t < tabs.length; t++) {
            home.findViewById(tabs[t]).performClick();
            pages[t] = t == 0 ? page(home, NewestFragment.class) : page(home, NewsVoiceFragment.class);
            posts(pages[t].getView().findViewById(R.id.lv_daiyu_lv), 10);
            Thread.sleep(500); // the page loads once more when first shown: let that reload come back
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With the list route returning null, a load-more must end showing "加载失败" and a pull must
        // end showing "刷新成功", the pull layout's texts checked through texts.
        Server.html("/User/GetDynamicList", rest -> null);
        for (int t = 0; t < tabs.length; t++) {
            home.findViewById(tabs[t]).performClick();
            PullToRefreshLayout pull = pages[t].getView().findViewById(R.id.refresh_view);
            ((PullToRefreshLayout.OnRefreshListener) pages[t]).onLoadMore(pull);
            waitFor("the load's end", () -> texts(pull).contains("加载失败"));
            ((PullToRefreshLayout.OnRefreshListener) pages[t]).onRefresh(pull);
            waitFor("the pull's end", () -> texts(pull).contains("刷新成功"));
        }
        // opened while the server cannot be reached, each page's progress goes away
        Server.html("/Suggest/GetTopicList", rest -> null);
        HomeDynamicActivity again = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        waitFor("the progress gone", () -> !ShadowDialog.getLatestDialog().isShowing());
        again.findViewById(R.id.rb_follow2).performClick();
        waitFor("the progress gone", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A user's own post list, another user's post list and the own-profile posts tab each page
     * from 10 to 12 posts and list only that user's posts.
     */
    @Test
    public void aUsersPostListLoadsMoreAndRefreshesThatUsersPostsOnly() throws Exception {
        Map<String, Object> fei = other("13900000002", "阿飞");
        Map<String, Object> me = login("13900000001", "小明");
        // Both users post 12 times, interleaved, so any list mixing authors would fail the prefix
        // checks.
        for (int i = 0; i < 12; i++) {
            post(fei, "飞" + i, false);
            post(me, "明" + i, false);
        }
        // 阿飞's list as his page opens it, then my own
        Activity[] lists = {Robolectric.buildActivity(DynamicActivity3.class, new Intent().putExtra("ID", fei.get("ID").toString())).setup().get(),
                Robolectric.buildActivity(DynamicActivity2.class).setup().get()};
        for (Activity list : lists) {
            String who = list instanceof DynamicActivity3 ? "飞" : "明";
            ListView lv = list.findViewById(R.id.lv_daiyu_order);
            PullToRefreshLayout pull = list.findViewById(R.id.refresh_view);
            posts(lv, 10);
            ((PullToRefreshLayout.OnRefreshListener) list).onLoadMore(pull);
            assertTrue(posts(lv, 12).stream().allMatch(p -> p.startsWith(who)));
            row(lv, who + "0").findViewById(R.id.d_z).performClick();
            // On these lists the like count is read from tv_dz, not from the d_z button as on the
            // feeds.
            waitFor("the count", () -> ((TextView) row(lv, who + "0").findViewById(R.id.tv_dz)).getText().toString().equals("1"));
            assertEquals(12, posts(lv, 12).size());
            ((PullToRefreshLayout.OnRefreshListener) list).onRefresh(pull);
            assertTrue(posts(lv, 10).stream().allMatch(p -> p.startsWith(who)));
        }

        // my own page's posts tab
        MyDynamicFragment mine = page(Robolectric.buildActivity(PersonDataActivity.class).setup().get(), MyDynamicFragment.class);
        ListView lv = mine.getView().findViewById(R.id.lv_daiyu_lv);
        posts(lv, 10);
        // loadData is called directly to fetch the next page, which takes the posts tab from 10 to
        // 12.
        mine.loadData(); // as a pull at the list's end does
        posts(lv, 12);
        row(lv, "明1").findViewById(R.id.d_z).performClick();
        waitFor("the count", () -> ((TextView) row(lv, "明1").findViewById(R.id.d_z)).getText().toString().equals("1"));
        assertEquals(12, posts(lv, 12).size());

        // a list that cannot reach the server ends its load and its pull
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Both lists from the start of the test must end a failed load-more with "加载失败" and a
        // failed pull with "刷新成功".
        Server.html("/User/GetDynamicList", rest -> null);
        for (Activity list : lists) {
            PullToRefreshLayout pull = list.findViewById(R.id.refresh_view);
            ((PullToRefreshLayout.OnRefreshListener) list).onLoadMore(pull);
            waitFor("the load's end", () -> texts(pull).contains("加载失败"));
            ((PullToRefreshLayout.OnRefreshListener) list).onRefresh(pull);
            waitFor("the pull's end", () -> texts(pull).contains("刷新成功"));
        }
    }

    /**
     * Publishes a post with a topic and two pictures from the home screen's publish button, then
     * finds it on the newest tab.
     */
    @Test
    public void dynamicWithPicturesAndTopicPublishedShowsInNewest() throws Exception {
        login("13900000001", "小明");
        HomeDynamicActivity home = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        home.findViewById(R.id.tv_fb).performClick();
        ActivityController<PublishingDynamicsActivity> c =
                Robolectric.buildActivity(PublishingDynamicsActivity.class, waitStarted(home)).setup();
        PublishingDynamicsActivity pub = c.get();
        ((EditText) pub.findViewById(R.id.et)).setText("今天上分了");

        pub.findViewById(R.id.cy_ht).performClick();
        MoreTopicsActivity topics = follow(pub, MoreTopicsActivity.class);
        ListView tl = topics.findViewById(R.id.lv_daiyu_more);
        // Four topics are listed; clicking the second closes the picker.
        waitFor("the topics", () -> tl.getAdapter() != null && tl.getAdapter().getCount() == 4);
        shadowOf(tl).performItemClick(1);
        assertTrue(topics.isFinishing());
        // The chosen topic reaches the text only after the publisher passes through pause and
        // resume, as it does when the picker closes, and is then prefixed as "#title#".
        c.pause().resume();
        assertEquals("#今日五杀#今天上分了", ((EditText) pub.findViewById(R.id.et)).getText().toString());

        pub.findViewById(R.id.dy_photo).performClick();
        Intent asked = answer(pub, MultiImageSelectorActivity.class, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(List.of(picture("a.png", 90, 60), picture("b.png", 30, 30)))));
        // The picture picker is asked for up to 6 images; two files made by picture are returned.
        assertEquals(6, asked.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));
        pub.findViewById(R.id.my_title_right).performClick();
        waitFor("the publish", pub::isFinishing);

        // The topic prefix is stored as TopicID 2, not in the text. Widths "60, 20" are two-thirds
        // of the 90 and 30 picked, and the first stored image decodes at 60 pixels wide.
        Map<String, Object> d = Store.first("dynamic", x -> true);
        assertEquals("今天上分了", d.get("DynamicContent"));
        assertEquals(2, d.get("TopicID"));
        assertEquals("60, 20", d.get("Width"));
        String[] imgs = d.get("Img").toString().split(",");
        assertEquals(2, imgs.length);
        assertEquals(60, BitmapFactory.decodeByteArray(served(imgs[0]), 0, served(imgs[0]).length).getWidth());

        home.findViewById(R.id.rb_follow2).performClick();
        NewestFragment tab = page(home, NewestFragment.class);
        ListView newest = tab.getView().findViewById(R.id.lv_daiyu_lv);
        // The newest row shows the topic title before the text, with a space after the closing
        // "#".
        assertTrue(texts(row(newest, "今天上分了")).contains("#今日五杀# 今天上分了"));
        // a pull whose reply comes back empty leaves the list as it was, here and on the voice tab
        home.findViewById(R.id.rb_voice).performClick();
        // Both tabs must finish their first loads before the list route is set to return an empty
        // body.
        Fragment[] tabs = {tab, page(home, NewsVoiceFragment.class)};
        Thread.sleep(500); // the pages' reloads when first shown come back first
        shadowOf(Looper.getMainLooper()).idle();
        // An empty body on a pull leaves each list as it was, so the newest tab still holds its
        // single post.
        Server.html("/User/GetDynamicList", rest -> "");
        for (Fragment t : tabs) {
            ((PullToRefreshLayout.OnRefreshListener) t).onRefresh(t.getView().findViewById(R.id.refresh_view));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, posts(newest, 1).size());
    }

    /**
     * Covers a video post, a held-down voice post, the rule that a post takes only one kind of
     * media, and an empty text being refused.
     */
    @Test
    public void videoOrVoiceClipAndOnlyOneKindOfMedia() throws Exception {
        login("13900000001", "小明");
        // a video from the recorder: the file and a first-frame cover
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3, 4});
        // The recorder result is a four-byte file; the shadow retriever returns a 48 by 64 bitmap
        // as its frame at time 0, which becomes the cover.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        PublishingDynamicsActivity pub = publisher("看我五杀");
        pub.findViewById(R.id.dy_video).performClick();
        answer(pub, MainActivitys.class, new Intent().putExtra("result", clip.getPath()));
        // After a video is chosen, pressing the mic shows "你已经选择视频" and the picture button starts
        // no picker.
        touch(pub.findViewById(R.id.dy_audio), MotionEvent.ACTION_DOWN);
        assertEquals("你已经选择视频", ShadowToast.getTextOfLatestToast());
        pub.findViewById(R.id.dy_photo).performClick();
        assertNull(shadowOf(pub).getNextStartedActivity());
        pub.findViewById(R.id.my_title_right).performClick();
        waitFor("the video post", pub::isFinishing);
        Map<String, Object> video = Store.first("dynamic", x -> true);
        // The uploaded video matches the file's bytes; Width holds the cover's width "48" and Img
        // holds one cover path.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, served(video.get("Video").toString()));
        assertEquals("48", video.get("Width"));
        assertEquals(1, video.get("Img").toString().split(",").length);

        // a voice clip held for six seconds; the recorder's file is what gets uploaded
        pub = publisher("听我唱");
        View mic = pub.findViewById(R.id.dy_audio);
        // Robolectric leaves the window's visibility GONE, so the recording timer would never tick
        pub.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // The mic is held down for 6500 ms of main-looper time, and the post's Width records "6".
        touch(mic, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        touch(mic, MotionEvent.ACTION_UP);
        // The recorder's mp3 file is written after the finger lifts and before publishing, and the
        // uploaded Voice holds exactly these two bytes, so the file is read at publish time.
        Files.write(new File(Environment.getExternalStorageDirectory(), "test_audio_recorder_for_mp3.mp3").toPath(), new byte[]{9, 9});
        pub.findViewById(R.id.dy_photo).performClick();
        assertEquals("你已经选择语音", ShadowToast.getTextOfLatestToast());
        pub.findViewById(R.id.my_title_right).performClick();
        waitFor("the voice post", pub::isFinishing);
        // Rows come back in insertion order here: index 0 is the video post and index 1 the voice
        // post.
        Map<String, Object> voice = Store.find("dynamic", x -> true).get(1);
        assertEquals("6", voice.get("Width"));
        assertArrayEquals(new byte[]{9, 9}, served(voice.get("Voice").toString()));

        // no text, no post
        pub = publisher("");
        // Publishing with empty text shows "动态内容不能为空", leaves the publisher open and adds no third
        // post.
        pub.findViewById(R.id.my_title_right).performClick();
        assertEquals("动态内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(pub.isFinishing());
        assertEquals(2, Store.all("dynamic").size());
    }

    /**
     * Opens a post's details from the feed, replies to a comment, comments on the post, deletes
     * one's own comment and checks the likers' tab.
     */
    @Test
    public void detailsCommentReplyDeleteAndLikes() throws Exception {
        Map<String, Object> fei = other("13900000002", "阿飞");
        Map<String, Object> d = post(fei, "你好世界", false);
        // The other user's comment has ReplyID 0, a comment on the post itself; that user's like
        // makes the count start at 1.
        Map<String, Object> sofa = insert("comment", "DynamicID", d.get("ID"), "UserID", fei.get("ID"), "Comment", "沙发", "ReplyID", 0);
        insert("zan", "DynamicID", d.get("ID"), "UserID", fei.get("ID"));
        login("13900000001", "小明");
        HomeDynamicActivity home = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        ListView news = page(home, NewsFragment.class).getView().findViewById(R.id.lv_daiyu_lv);
        View r = row(news, "你好世界");
        news.performItemClick(r, news.getPositionForView(r), 0);
        DynamicDetailsActivity details = follow(home, DynamicDetailsActivity.class);
        // The wait holds until the reply box exists and the poster's name is shown, meaning the
        // details have loaded.
        waitFor("the details", () -> details.findViewById(R.id.reply_et) instanceof EditText
                && ((TextView) details.findViewById(R.id.tv_comment_me_user_name)).getText().toString().equals("阿飞"));
        ListView comments = page(details, ReplyFragment.class).getView().findViewById(R.id.lv_daiyu_lv_reply);
        assertTrue(rows(comments, 1).contains("沙发"));
        // The delete button stays hidden on a comment by another user.
        assertFalse(comments.getChildAt(0).findViewById(R.id.s_c).isShown());

        // a reply to the tapped comment names it
        shadowOf(comments).performItemClick(0);
        EditText box = details.findViewById(R.id.reply_et);
        assertEquals("回复阿飞", box.getHint().toString());
        box.setText("同意");
        details.findViewById(R.id.reply_fb).performClick();
        assertTrue(rows(comments, 2).contains("同意//@阿飞:沙发"));
        assertEquals(sofa.get("ID"), Store.first("comment", c -> "同意".equals(c.get("Comment"))).get("ReplyID"));
        // the next comment goes to the post again
        box.setText("顶");
        details.findViewById(R.id.reply_fb).performClick();
        assertTrue(rows(comments, 3).contains("顶"));
        assertEquals(0, Store.first("comment", c -> "顶".equals(c.get("Comment"))).get("ReplyID"));

        // only my own comments can be deleted
        View mine = comments.getChildAt(0);
        mine.findViewById(R.id.s_c).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_out_submit).performClick();
        assertFalse(rows(comments, 2).contains("顶"));

        // a like shows in the likers' tab
        details.findViewById(R.id.d_z).performClick();
        waitFor("the like", () -> count("zan", d.get("ID")) == 2);
        waitFor("the count", () -> ((TextView) details.findViewById(R.id.act_myprize_btn_rm)).getText().toString().equals("点赞(2)"));
        details.findViewById(R.id.act_myprize_btn_rm).performClick();
        ListView likers = page(details, GiveFragment.class).getView().findViewById(R.id.lv_daiyu_lv_reply);
        List<String> names = rows(likers, 2);
        assertTrue(names.indexOf("小明") < names.indexOf("阿飞"));
    }

    /**
     * Comment paging: a failed page is fetched again later, and deleting or adding a comment after
     * a second page keeps every loaded comment listed.
     */
    @Test
    public void aCommentAfterLoadingMoreKeepsEveryLoadedComment() throws Exception {
        Map<String, Object> fei = other("13900000002", "阿飞");
        Map<String, Object> d = post(fei, "你好世界", false);
        Map<String, Object> me = login("13900000001", "小明");
        for (int i = 0; i < 12; i++) insert("comment", "DynamicID", d.get("ID"), "UserID", me.get("ID"), "Comment", "第" + i + "楼", "ReplyID", 0);
        // The details screen is opened directly with the post ID in the "listID" extra.
        DynamicDetailsActivity details = Robolectric.buildActivity(DynamicDetailsActivity.class,
                new Intent().putExtra("listID", d.get("ID").toString())).setup().get();
        waitFor("the details", () -> details.findViewById(R.id.reply_et) instanceof EditText
                && ((TextView) details.findViewById(R.id.tv_comment_me_user_name)).getText().toString().equals("阿飞"));
        ReplyFragment reply = page(details, ReplyFragment.class);
        ListView comments = reply.getView().findViewById(R.id.lv_daiyu_lv_reply);
        waitFor("the first page", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 10);
        // a page that fails to come is asked for again next time
        Server.route("/User/GetDynamicComment", r -> Server.fail("服务器错误"));
        reply.loadData(); // as lifting the finger at the bottom does
        waitFor("the failed page", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        DynamicApi.register();
        reply.loadData();
        waitFor("the second page", () -> comments.getAdapter().getCount() == 12);
        // deleting a comment of that page asks first
        rows(comments, 12);
        // The twelfth comment's delete only opens a confirmation; the server still holds 12 until
        // the dialog's submit is clicked, leaving 11 rows.
        comments.getChildAt(11).findViewById(R.id.s_c).performClick();
        assertEquals(12, count("comment", d.get("ID")));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_out_submit).performClick();
        rows(comments, 11);
        ((EditText) details.findViewById(R.id.reply_et)).setText("顶");
        // A new comment brings the list back to 12 rows without dropping the second page.
        details.findViewById(R.id.reply_fb).performClick();
        assertTrue(rows(comments, 12).contains("顶"));
    }

    /**
     * Searches topics from the feed's strip and opens one, checking its newest and hot orders,
     * publishing from it, whole-name search, per-search paging and failure endings.
     */
    @Test
    public void topicsSearchedOpenWithTheirDynamicsNewestAndHot() throws Exception {
        Map<String, Object> fei = other("13900000002", "阿飞");
        // Two posts are put in topic 3 and only the first is liked; the third has no topic and
        // must not appear on the topic's pages.
        Map<String, Object> win = post(fei, "大吉大利", false);
        win.put("TopicID", 3);
        insert("zan", "DynamicID", win.get("ID"), "UserID", fei.get("ID"));
        post(fei, "落地成盒", false).put("TopicID", 3);
        post(fei, "无关", false);
        login("13900000001", "小明");
        HomeDynamicActivity home = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        View more = page(home, NewsFragment.class).getView().findViewById(R.id.head_tv);
        // The wait holds until the topic strip's grid has an adapter, so the "more" link opens a
        // loaded list.
        waitFor("the topic strip", () -> ((GridView) page(home, NewsFragment.class).getView()
                .findViewById(R.id.gv)).getAdapter() != null);
        more.performClick();
        MoreTopicsActivity topics = follow(home, MoreTopicsActivity.class);
        ListView tl = topics.findViewById(R.id.lv_daiyu_more);
        assertTrue(rows(tl, 4).contains("#吃鸡时刻"));
        EditText search = topics.findViewById(R.id.et_input);
        search.setText("吃鸡");
        // Searching for "吃鸡" leaves only "#吃鸡时刻" of the four topics, and tapping it opens that
        // topic.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of("#吃鸡时刻"), rows(tl, 1));
        shadowOf(tl).performItemClick(0);

        HotTopicActivity topic = follow(topics, HotTopicActivity.class);
        ListView newest = page(topic, HotFragment.class).getView().findViewById(R.id.lv_daiyu_lv);
        // The newest page lists the later post first; the hot page lists the liked post first.
        assertEquals(List.of("落地成盒", "大吉大利"), posts(newest, 2));
        topic.findViewById(R.id.rb_rm).performClick();
        ListView hot = page(topic, HotFragment2.class).getView().findViewById(R.id.lv_daiyu_lv);
        assertEquals(List.of("大吉大利", "落地成盒"), posts(hot, 2));

        // the topic's picture opens publishing with the topic chosen
        waitFor("the topic header", () -> shadowOf((View) topic.findViewById(R.id.dy_iv)).getOnClickListener() != null);
        topic.findViewById(R.id.dy_iv).performClick();
        PublishingDynamicsActivity pub = follow(topic, PublishingDynamicsActivity.class);
        assertEquals("#吃鸡时刻#", ((EditText) pub.findViewById(R.id.et)).getText().toString());

        // a topic's whole name is sent as the word, separator and all
        GameApi.list("topics").add(new LinkedHashMap<>(Map.of("ID", 5, "TopicTitle", "吃鸡&开黑", "Img", "Topic/3.png")));
        search.setText("吃鸡&开黑");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the topic", () -> texts(tl).equals(List.of("#吃鸡&开黑")));

        // each search pages on from its own first page
        for (int i = 0; i < 11; i++) GameApi.list("topics").add(new LinkedHashMap<>(Map.of("ID", 10 + i, "TopicTitle", "话题" + i, "Img", "Topic/3.png")));
        for (int n = 0; n < 2; n++) {
            search.setText("话题");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor("the first page", () -> tl.getAdapter().getCount() == 10);
            topics.onLoadMore(topics.findViewById(R.id.refresh_view));
            waitFor("the second page", () -> tl.getAdapter().getCount() == 11);
        }

        // a load-more and a pull that cannot reach the server end
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the first page", () -> tl.getAdapter().getCount() == 10);
        Server.html("/Suggest/GetTopicList", rest -> null);
        PullToRefreshLayout pull = topics.findViewById(R.id.refresh_view);
        topics.onLoadMore(pull);
        waitFor("the load's end", () -> texts(pull).contains("加载失败"));
        topics.onRefresh(pull);
        waitFor("the pull's end", () -> texts(pull).contains("刷新成功"));
    }

    /**
     * Opens the picture pager from a post's grid, the video player from a video post's cover, and
     * the zoom dialog from a feedback picture.
     */
    @Test
    public void picturesPagerVideoPlayerAndPhotoZoom() throws Exception {
        Map<String, Object> fei = other("13900000002", "阿飞");
        Map<String, Object> pics = post(fei, "两张图", false);
        // Two uploaded pictures are joined with a comma in Img and their widths in Width; the
        // video post holds its cover in Img and a two-byte clip in Video.
        pics.put("Img", upload("Dynamic", 90, 60) + "," + upload("Dynamic", 30, 30));
        pics.put("Width", "90, 30");
        Map<String, Object> clip = post(fei, "一段视频", false);
        clip.put("Img", upload("Dynamic", 48, 64));
        clip.put("Video", Server.saveUpload("Dynamic", Base64.getEncoder().encodeToString(new byte[]{7, 7}), "mp4"));
        clip.put("Width", "48");
        login("13900000001", "小明");
        HomeDynamicActivity home = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        ListView news = page(home, NewsFragment.class).getView().findViewById(R.id.lv_daiyu_lv);

        GridView grid = row(news, "两张图").findViewById(R.id.gv);
        // Tapping the second picture opens a pager with both pictures, showing the second.
        grid.performItemClick(null, 1, 1);
        DaiyuDialogActivity6 pager = follow(home, DaiyuDialogActivity6.class);
        ViewPager vp = pager.findViewById(R.id.viewPager);
        assertEquals(2, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());

        grid = row(news, "一段视频").findViewById(R.id.gv);
        grid.performItemClick(null, 0, 0);
        // The player gets the clip's full URL as its path; calling the prepared listener starts
        // playback.
        MyPlayVideo player = follow(home, MyPlayVideo.class);
        VideoView vv = player.findViewById(R.id.vv_play);
        assertEquals(MyApplication.IP_IMAGE_URLDT + clip.get("Video"), shadowOf(vv).getVideoPath());
        assertArrayEquals(new byte[]{7, 7}, served(clip.get("Video").toString()));
        shadowOf(vv).getOnPreparedListener().onPrepared(null);
        assertTrue(vv.isPlaying());

        // a feedback's picture opens zoomed
        MySuggestModel fb = new MySuggestModel();
        fb.setContent("截图");
        fb.setContact("13900000001");
        fb.setCreateTime("2018-05-01");
        // The feedback picture is stored without its "Suggest/" prefix; the screen loads it into
        // the image view before the tap opens the zoom dialog with one page.
        fb.setImg(upload("Suggest", 40, 20).substring("Suggest/".length()));
        KefuYijianMessageActivity msg = Robolectric.buildActivity(KefuYijianMessageActivity.class,
                new Intent().putExtra("mySuggest", fb)).setup().get();
        ImageView img = msg.findViewById(R.id.iv_yijian_img);
        waitFor("the picture", () -> img.getDrawable() instanceof BitmapDrawable);
        img.performClick();
        ShowPhotoView zoom = (ShowPhotoView) ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        ViewPager one = zoom.findViewById(R.id.vpf_img);
        assertEquals(1, one.getAdapter().getCount());
    }

    /**
     * Deleting works only on the user's own post, unfollowing from the followed feed empties it,
     * and the details screen follows again.
     */
    @Test
    public void onlyOwnDynamicsDeleteAndFollowsToggle() throws Exception {
        Map<String, Object> fei = other("13900000002", "阿飞");
        post(fei, "别人的", false);
        Map<String, Object> me = login("13900000001", "小明");
        post(me, "我的", false);
        insert("follow", "UserID", me.get("ID"), "FollowID", fei.get("ID"));
        HomeDynamicActivity home = Robolectric.buildActivity(HomeDynamicActivity.class).setup().get();
        NewsFragment feed = page(home, NewsFragment.class);
        ListView news = feed.getView().findViewById(R.id.lv_daiyu_lv);
        row(news, "别人的").findViewById(R.id.del).performClick();
        // the screen keeps one reply field for its deletes: let the refusal come back first
        waitFor("the refusal", () -> String.valueOf((Object) ReflectionHelpers.getField(feed, "strDatass")).contains("只能删除自己的动态"));
        row(news, "我的").findViewById(R.id.del).performClick();
        // Deleting one's own post shows "删除成功" and leaves only the other user's post in the feed.
        waitFor("mine deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("别人的"), posts(news, 1));

        // unfollowing from the followed feed empties it
        home.findViewById(R.id.rb_follow).performClick();
        ListView followed = page(home, ConcernedFragment.class).getView().findViewById(R.id.lv_daiyu_lv);
        // The follow button on the followed feed's row removes the only follow row, and the
        // followed list then holds no posts.
        row(followed, "别人的").findViewById(R.id.rl_gz).performClick();
        waitFor("the unfollow", () -> Store.all("follow").isEmpty());
        posts(followed, 0);

        // the dynamic's page follows again
        news.performItemClick(row(news, "别人的"), 1, 0);
        DynamicDetailsActivity details = follow(home, DynamicDetailsActivity.class);
        waitFor("not followed", () -> details.findViewById(R.id.dy_gz) != null
                && "关注Ta".equals(((TextView) details.findViewById(R.id.dy_gz)).getText().toString()));
        // The details screen shows "关注Ta" while not following; tapping follow changes it to "已关注"
        // and adds one follow row.
        details.findViewById(R.id.iv_gz).performClick();
        waitFor("followed", () -> "已关注".equals(((TextView) details.findViewById(R.id.dy_gz)).getText().toString()));
        assertEquals(1, Store.all("follow").size());
    }
}
