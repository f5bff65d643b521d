/*
 * Robolectric tests that drive the account screens (phone login, registration, WeChat and QQ
 * entry, phone binding, password reset, privacy consent, first-run wizard, logout, remote kick-out
 * and launcher routing) against the local test server. Each test types into fields, clicks, runs
 * the main looper, and then waits for a toast or a started activity. Accounts come from the
 * inherited user helper, and their server records are read back through Users.byPhone. System.out
 * is copied into a buffer before each test, so sms() can pick up the codes the server prints.
 */
package com.sytalia.daiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.model.User;
import com.sytalia.daiyu.my.activity.BindNewPhoneNumberActivity;
import com.sytalia.daiyu.my.activity.BootActivity;
import com.sytalia.daiyu.my.activity.SetActivity;
import com.sytalia.daiyu.register.activity.RegisterPhoneActivity;
import com.sytalia.daiyu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server;
import server.Users;

/** The account screens, from the login screen the launcher opens. */
public class AccountTest extends AppTest {
    /**
     * Receives a copy of everything printed during a test; sms() searches it.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream out;
    private Context app;

    @Before
    public void watchConsole() {
        out = System.out;
        // Writes each byte to both the real stdout and the buffer. Synchronizing keeps writes from
        // different threads from interleaving within the buffer.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                console.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        app = RuntimeEnvironment.getApplication();
        // what the screens ask for at start (showContacts), granted; the login screens read the device id
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.INTERNET);
    }

    @After
    public void restoreConsole() {
        // Puts the original stream back, so the copying does not continue into later tests.
        System.setOut(out);
    }

    @Test
    public void logInWithPhoneAndPassword() {
        // Giving the account a name and sex makes a successful login go straight to MainActivity;
        // firstRunWizard shows an unnamed account going to BootActivity instead.
        named(user("13800000001", "abc123"));
        RegisterActivity login = start(RegisterActivity.class);
        for (int id : new int[]{R.id.et_input_login_mima, R.id.btn_login, R.id.tv_find_mima}) {
            assertTrue(login.findViewById(id).isShown());
        }
        type(login, R.id.et_input_phone_number, "13800000001");
        type(login, R.id.et_input_login_mima, "abc123");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitStarted(login).getComponent().getClassName());
        // The login leaves the phone, password and name in SP, and the later tests rely on these.
        assertEquals("13800000001", SP.getQueryPhone(app));
        assertEquals("abc123", SP.getMm(app));
        assertEquals("小明", SP.getUserName());
    }

    @Test
    public void loginRefusesWrongPasswordUnknownPhoneAndEmptyPassword() {
        named(user("13800000001", "abc123"));
        RegisterActivity login = start(RegisterActivity.class);
        type(login, R.id.et_input_phone_number, "13800000001");
        type(login, R.id.et_input_login_mima, "wrong");
        click(login, R.id.btn_login);
        waitToast("密码错误");
        // The password field still holds "wrong", so the unknown phone yields the server's
        // different refusal.
        type(login, R.id.et_input_phone_number, "13800000009");
        click(login, R.id.btn_login);
        waitToast("该用户不存在");
        type(login, R.id.et_input_login_mima, "");
        // An empty password disables the button. The toast checked next is still the earlier one,
        // proving the click produced no new request or refusal.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        click(login, R.id.btn_login);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerWithSmsCode() {
        RegisterActivity login = start(RegisterActivity.class);
        click(login, R.id.iv_login_one);
        RegisterPhoneActivity reg = follow(login, RegisterPhoneActivity.class);
        click(reg, R.id.tv_user_xieyi);
        assertEquals(UserXieyiActivity.class.getName(), waitStarted(reg).getComponent().getClassName());
        click(reg, R.id.tv_ys);
        // The privacy link opens the message page with this strID extra.
        assertEquals("63", follow(reg, ActivityCenterMessage.class).getIntent().getStringExtra("strID"));
        type(reg, R.id.et_input_phone_number, "13800000002");
        click(reg, R.id.tv_time);
        waitToast("验证码已发送，请注意查收");
        // Uses the code the server printed for this phone, as a user would read it from the SMS.
        type(reg, R.id.et_daiyu_yzm, sms("13800000002"));
        type(reg, R.id.et_daiyu_mima, "pw2222");
        click(reg, R.id.iv_login_phone);
        // a new account has no name yet: the first-run wizard
        assertEquals(BootActivity.class.getName(), waitStarted(reg).getComponent().getClassName());
        // The account was created on the server with the typed password.
        assertEquals("pw2222", Users.byPhone("13800000002").get("Password"));
        assertEquals("13800000002", SP.getQueryPhone(app));
    }

    @Test
    public void registerRefusesWrongCodeTakenPhoneAndBadInvitation() {
        user("13800000001", "abc123");
        start(RegisterActivity.class);
        RegisterPhoneActivity reg = start(RegisterPhoneActivity.class);
        click(reg, R.id.tv_time);
        waitToast("手机号不能为空");
        type(reg, R.id.et_input_phone_number, "13800000002");
        // The wrong code stays in the field for the rest of the test. The invitation and
        // taken-phone refusals that follow therefore show that both checks run before the code is
        // checked.
        type(reg, R.id.et_daiyu_yzm, "000000");
        type(reg, R.id.et_daiyu_mima, "pw2222");
        click(reg, R.id.iv_login_phone);
        waitToast("验证码错误");
        type(reg, R.id.et_yqm, "123");
        click(reg, R.id.iv_login_phone);
        waitToast("邀请码只能为6位或不填");
        type(reg, R.id.et_yqm, "");
        type(reg, R.id.et_input_phone_number, "13800000001");
        click(reg, R.id.iv_login_phone);
        waitToast("该手机号已注册");
        // None of the refused attempts created an account for the new phone.
        assertNull(Users.byPhone("13800000002"));
    }

    @Test
    public void qqLoginHandlesTheCancel() {
        RegisterActivity login = start(RegisterActivity.class);
        // In this environment the QQ login ends as a cancel, and no screen opens.
        click(login, R.id.tv_qq_login);
        waitToast("已取消QQ登录");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weChatLoginHandlesNoWeChatAndTheCancel() {
        RegisterActivity login = start(RegisterActivity.class);
        click(login, R.id.tv_wx_login);
        waitToast("没有安装微信");
        assertNull(shadowOf(login).getNextStartedActivity());
        // the callback screen opened by WeChat with nothing to hand on closes; a cancel is told
        assertTrue(start(WXEntryActivity.class).isFinishing());
        // Passing a null code with the cancel error shows that the cancel branch never reads the
        // code.
        WXEntryActivity entry = start(WXEntryActivity.class, weChat(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        waitToast("取消授权");
        assertTrue(entry.isFinishing());
    }

    @Test
    public void bindAPhoneToAWeChatAccountThenLogInWithWeChat() {
        RegisterActivity login = start(RegisterActivity.class);
        // "wx5" has no account yet, so the callback page routes to phone binding.
        WXEntryActivity entry = start(WXEntryActivity.class, weChat(BaseResp.ErrCode.ERR_OK, "wx5"));
        BindNewPhoneNumberActivity bind = follow(entry, BindNewPhoneNumberActivity.class);
        assertEquals("weixin", bind.getIntent().getStringExtra("phoneType"));
        type(bind, R.id.et_bind_phone_number, "13800000005");
        click(bind, R.id.tv_bind_phone_time);
        waitToast("验证码获取成功！");
        type(bind, R.id.et_bind_phone_yzm, sms("13800000005"));
        type(bind, R.id.et_bind_phone_mima, "pw5555");
        click(bind, R.id.iv_bind_phone_login);
        // The freshly bound account has no name, so binding ends in the first-run wizard.
        assertEquals(BootActivity.class.getName(), waitStarted(bind).getComponent().getClassName());
        assertEquals("wx5", Users.byPhone("13800000005").get("WeiXin"));
        // Binding closes both the callback page (via its static instance) and the login screen.
        assertTrue(entry.isFinishing() && login.isFinishing());
        // The same code now finds an account with a phone, so login goes straight to MainActivity
        // and stores the WeChat id.
        entry = start(WXEntryActivity.class, weChat(BaseResp.ErrCode.ERR_OK, "wx5"));
        assertEquals(MainActivity.class.getName(), waitStarted(entry).getComponent().getClassName());
        assertEquals("wx5", SP.getWeixin(app));
    }

    @Test
    public void bindRefusesEmptyPhoneWrongCodeAndAnotherPassword() {
        user("13800000001", "abc123");
        start(RegisterActivity.class);
        // Opened directly with QQ extras, as RegisterActivity would open it.
        BindNewPhoneNumberActivity bind = start(BindNewPhoneNumberActivity.class, bindIntent());
        click(bind, R.id.tv_bind_phone_time);
        waitToast("手机号不能为空");
        type(bind, R.id.et_bind_phone_number, "13800000005");
        type(bind, R.id.et_bind_phone_yzm, "000000");
        type(bind, R.id.et_bind_phone_mima, "pw5555");
        click(bind, R.id.iv_bind_phone_login);
        waitToast("验证码错误");
        // A phone already registered under another password is refused, and the QQ id is not
        // attached to that account.
        type(bind, R.id.et_bind_phone_number, "13800000001");
        click(bind, R.id.iv_bind_phone_login);
        waitToast("该手机号已注册，密码错误");
        assertEquals("", Users.byPhone("13800000001").get("QQ"));
    }

    @Test
    public void resetAForgottenPassword() {
        user("13800000006", "old111");
        RegisterActivity login = start(RegisterActivity.class);
        click(login, R.id.tv_find_mima);
        FindPasswordActivity find = follow(login, FindPasswordActivity.class);
        type(find, R.id.et_input_phone_number, "13800000006");
        click(find, R.id.tv_time);
        waitToast("验证码已发送，请注意查收");
        // A wrong code is tried first, then the real one; the password changes only on the second
        // attempt.
        type(find, R.id.et_find_yzm, "000000");
        type(find, R.id.et_find_mima, "new222");
        click(find, R.id.iv_find_passowrd);
        waitToast("验证码错误");
        type(find, R.id.et_find_yzm, sms("13800000006"));
        click(find, R.id.iv_find_passowrd);
        waitToast("密码修改成功！");
        assertTrue(find.isFinishing());
        assertEquals("new222", Users.byPhone("13800000006").get("Password"));
        // The finishing screen's fields still work, so the unknown-phone refusal is checked from
        // it.
        type(find, R.id.et_input_phone_number, "13800000009");
        click(find, R.id.tv_time);
        waitToast("该用户不存在");
    }

    @Test
    public void privacyNoticeIsAskedUntilAccepted() {
        start(RegisterActivity.class);
        // The first start shows the consent dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof InformationProtectionDialog && notice.isShowing());
        TextView content = notice.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span must cover exactly the policy title.
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        Intent policy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCenterMessage.class.getName(), policy.getComponent().getClassName());
        assertEquals("63", policy.getStringExtra("strID"));
        notice.findViewById(R.id.tv_agreen).performClick();
        assertFalse(notice.isShowing());
        assertTrue(SP.getAgreenAgreement());
        start(RegisterActivity.class);
        // After acceptance, a second start shows no new dialog, so the latest dialog is still the
        // accepted one.
        assertTrue(ShadowDialog.getLatestDialog() == notice);
    }

    @Test
    public void firstRunWizard() {
        user("13800000008", "abc123");
        RegisterActivity login = start(RegisterActivity.class);
        type(login, R.id.et_input_phone_number, "13800000008");
        type(login, R.id.et_input_login_mima, "abc123");
        click(login, R.id.btn_login);
        BootActivity boot = follow(login, BootActivity.class);
        // Lets the wizard's posted startup work run before the first click.
        idle();
        click(boot, R.id.input_next);
        waitToast("请输入名字");
        type(boot, R.id.input_name, "小红");
        click(boot, R.id.input_next);
        click(boot, R.id.rl_nan);
        click(boot, R.id.location_tv);
        PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Confirms the popup's default selection; the test only checks that some city was stored.
        cities.getContentView().findViewById(R.id.tv_ok).performClick();
        click(boot, R.id.btn_qr);
        waitToast("请先选择出生年月！");
        click(boot, R.id.bir_tv);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is stored as "05" in the asserted birthday.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((CheckBox) boot.findViewById(R.id.checkwzry)).setChecked(true);
        click(boot, R.id.btn_qr);
        assertEquals(MainActivity.class.getName(), waitStarted(boot).getComponent().getClassName());
        Map<String, Object> u = Users.byPhone("13800000008");
        assertEquals("小红", u.get("UserName"));
        assertEquals("0", u.get("Sex"));
        assertEquals("1995-05-20", u.get("Birthday"));
        assertFalse(u.get("City").toString().isEmpty());
        assertEquals(",2,", u.get("Interest"));
        assertEquals("1", SP.getUserNames());
    }

    @Test
    public void logOutFromSettings() {
        // Prepares SP as a completed phone login would, so MainActivity opens without going
        // through the login screen.
        signIn(named(user("13800000001", "abc123")));
        MainActivity main = start(MainActivity.class);
        SetActivity set = start(SetActivity.class);
        click(set, R.id.btn_exit_user);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commom_ok).performClick();
        // Advances the looper clock by one second, so delayed logout work runs before the check.
        later(1000);
        assertEquals(RegisterActivity.class.getName(), waitStarted(set).getComponent().getClassName());
        assertNull(SP.getQueryPhone(app));
        assertTrue(set.isFinishing() && main.isFinishing());
    }

    @Test
    public void kickedOutWhenTheAccountLogsInElsewhere() throws Exception {
        Map<String, Object> u = named(user("13800000001", "abc123"));
        signIn(u);
        AtomicReference<StatusCode> status = new AtomicReference<>();
        // Records each online-status change into status, letting the test wait for the IM login.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(status::set, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        later(200);
        waitFor("the IM login", () -> status.get() == StatusCode.LOGINED);
        // Logs the same account in through the server's IM endpoint, which makes the server kick
        // this session.
        post("/Im/Login", "account=" + u.get("Code") + "&token=" + u.get("Token")); // another device
        Intent again = waitStarted(main.get());
        // The kick-out restarts MainActivity with CLEAR_TOP. Delivering that intent through
        // newIntent is what sends the user to the login screen.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main.newIntent(again);
        assertEquals(RegisterActivity.class.getName(), waitStarted(main.get()).getComponent().getClassName());
        waitToast("您的账号已在其他设备登录，请重新登录");
        assertNull(SP.getQueryPhone(app));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherRoutesBySavedLoginAndShowsTheStartBanner() {
        // A saved password of "loginOut" sends the launcher to the login screen without trying a
        // login.
        SP.savePhoneNumberYzm(app, "13800000001", "13800000001");
        SP.saveMm(app, "loginOut");
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals(RegisterActivity.class.getName(), waitStarted(welcome).getComponent().getClassName());
        // a password since changed on another phone: the refusal is shown and the login opens
        Map<String, Object> u = user("13800000001", "abc123");
        // A stale saved password makes the launcher's automatic login fail with the server's
        // refusal.
        SP.saveMm(app, "old456");
        welcome = start(WelcomeActivity.class);
        assertEquals(RegisterActivity.class.getName(), waitStarted(welcome).getComponent().getClassName());
        waitToast("密码错误");
        // a QQ login kept from before, with the start banner on (shown in 7 of 10 starts)
        named(u).put("QQ", "QQ123");
        SP.clearPhoneNumber(app);
        SP.saveQQ(app, "QQ123");
        ((Map<String, Object>) Server.catalogue.get("startAdvertising")).put("IsShow", true);
        welcome = start(WelcomeActivity.class);
        StartTest.top(welcome);
        welcome.num = 10;
        View skip = welcome.findViewById(R.id.welcome_tiguo);
        // Advances the looper 100 ms per check until the skip control appears.
        waitFor("the banner", () -> {
            later(100);
            return skip.getVisibility() == View.VISIBLE;
        });
        skip.performClick();
        assertEquals(MainActivity.class.getName(), waitStarted(welcome).getComponent().getClassName());
        assertEquals("小明", SP.getUserName());
        // the launchers' game-data threads end while the server still answers
        waitFor("the launchers' threads", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(WelcomeActivity.class.getName())));
    }

    // ---- helpers ----

    private static Map<String, Object> named(Map<String, Object> u) {
        // Edits the account map in place and returns it, so calls can be chained with user(...).
        u.put("UserName", "小明");
        u.put("Sex", "0");
        return u;
    }

    /** Leaves what RegisterActivity's phone login leaves: the user, phone, password, consent. */
    private void signIn(Map<String, Object> u) {
        // Builds the User from the account map. putIfAbsent makes missing fields "" rather than
        // null, and saving consent keeps the privacy dialog from appearing.
        User m = new User();
        m.setId((Integer) u.get("ID"));
        m.setToken((String) u.get("Token"));
        m.setTokenName((String) u.get("Code"));
        for (String f : new String[]{"Phone", "UserName", "Sex"}) u.putIfAbsent(f, "");
        m.setPhone((String) u.get("Phone"));
        m.setUsername((String) u.get("UserName"));
        m.setSex((String) u.get("Sex"));
        m.setQq("");
        m.setWeixin("");
        m.setProvince("");
        m.setCity("");
        m.setHeadimg("");
        SP.saveUser(m);
        SP.savePhoneNumberYzm(app, m.getPhone(), m.getPhone());
        SP.saveMm(app, (String) u.get("Password"));
        SP.saveAgreenAgreement(true);
    }

    /** The callback intent WeChat opens with a sign-in response (the stand-in's extras). */
    private Intent weChat(int errCode, String code) {
        // Puts the error code and auth code under the WXAPIFactory extra keys; started with this
        // intent, the callback page gets a response built from them.
        return new Intent(app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_AUTH_ERR_CODE, errCode)
                .putExtra(WXAPIFactory.EXTRA_AUTH_CODE, code);
    }

    /** What RegisterActivity opens when a QQ id has no account yet. */
    private Intent bindIntent() {
        return new Intent(app, BindNewPhoneNumberActivity.class).putExtra("phoneType", "qq")
                .putExtra("QQID", "QQ123").putExtra("QQToken", "qqtoken");
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // setup() drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // Runs the main looper after the click, so work the click posted has happened before the
        // next step.
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs only the tasks already due; delayed ones need later().
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long ms) {
        // Moves the looper clock forward by ms, running every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code the server sent to the phone, read from its console as the user reads the SMS. */
    private String sms(String phone) {
        // Keeps the last match, so a code sent again for the same phone replaces the earlier one.
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})")
                .matcher(new String(console.toByteArray(), StandardCharsets.UTF_8));
        String code = null;
        while (m.find()) code = m.group(1);
        assertTrue("no SMS code for " + phone, code != null);
        return code;
    }

    /**
     * Depth-first search in child order, returning the first view of the type or null.
     */
    private static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void post(String path, String form) throws Exception {
        // Sends the form body as a POST to the local test server and requires a 200 reply.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
