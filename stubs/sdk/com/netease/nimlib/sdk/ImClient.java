/*
 * Stand-in for the NetEase IM SDK (no registry serves it), written from the app's callers only:
 * a small client of the IM cloud played by the server replacement (stubs/server/server/ImCloud.java).
 * It talks to the cloud's /Im/* routes over HTTP on a worker thread, polls it every 500 ms while
 * logged in, and hands every result and event to the app on the main thread.
 */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ImClient implements AuthService, AuthServiceObserver, FriendService, MsgService, MsgServiceObserve,
        UserService {
    static final ImClient INSTANCE = new ImClient();
    static volatile Context context;
    static volatile String server;

    private static final ExecutorService WORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "nim-work");
        t.setDaemon(true);
        return t;
    });

    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> messageObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> noticeObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> msgStatusObservers = new CopyOnWriteArrayList<>();
    private final Set<String> blacklist = ConcurrentHashMap.newKeySet();
    private final Map<String, NimUserInfo> users = new ConcurrentHashMap<>();
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();
    private String account = "";
    private String session = "";
    /** Bumped by every login and logout; a poller or login of an older generation stops. */
    private int generation;

    /** A refusal by the cloud, with its code. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Task<T> {
        T run() throws Exception;
    }

    static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A fresh client for a newly started app: logged out, no observers, nothing cached. */
    void reset() {
        logout();
        for (List<?> l : new List<?>[]{statusObservers, messageObservers, noticeObservers, msgStatusObservers}) l.clear();
        users.clear();
    }

    // ---- auth ----

    @Override
    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        final int gen;
        synchronized (this) {
            gen = ++generation;
            account = "";
            session = "";
        }
        status(StatusCode.LOGINING);
        return async(() -> {
            String acct = info.getAccount() == null ? "" : info.getAccount().toLowerCase();
            JSONObject d;
            try {
                d = call("Login", false, "account", acct, "token", info.getToken());
            } catch (Exception e) {
                if (current(gen)) status(StatusCode.UNLOGIN);
                throw e;
            }
            String sess = d.getString("Session");
            synchronized (this) {
                if (gen != generation) throw new IllegalStateException("登录已取消");
                account = acct;
                session = sess;
            }
            blacklist.clear();
            JSONArray black = d.getJSONArray("Blacklist");
            for (int i = 0; i < black.length(); i++) blacklist.add(black.getString(i));
            status(StatusCode.LOGINED);
            poll(gen, acct, sess);
            return info;
        });
    }

    @Override
    public void logout() {
        final String acct, sess;
        synchronized (this) {
            generation++;
            acct = account;
            sess = session;
            account = "";
            session = "";
        }
        blacklist.clear();
        if (!sess.isEmpty()) {
            WORK.execute(() -> {
                try {
                    call("Logout", true, "account", acct, "session", sess);
                } catch (Exception ignored) {
                    // the cloud forgets the session anyway when it restarts
                }
            });
            status(StatusCode.UNLOGIN);
        }
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    private synchronized boolean current(int gen) {
        return gen == generation;
    }

    private void status(final StatusCode code) {
        main(() -> {
            for (Observer<StatusCode> o : statusObservers) o.onEvent(code);
        });
    }

    /** Fetches what the cloud queued for the account until this login ends. */
    private void poll(final int gen, final String acct, final String sess) {
        Thread t = new Thread(() -> {
            while (current(gen)) {
                StatusCode end = null;
                try {
                    JSONObject r = http("Poll", false, "account", acct, "session", sess);
                    if (!current(gen)) break;
                    if (!"成功".equals(r.optString("Message"))) {
                        end = r.optInt("Data") == 409 ? StatusCode.KICKOUT : StatusCode.UNLOGIN;
                    } else {
                        deliver(r.getJSONObject("Data"), acct);
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    end = StatusCode.UNLOGIN; // the cloud is gone
                }
                if (end != null) {
                    synchronized (this) {
                        if (gen != generation) break;
                        generation++;
                        account = "";
                        session = "";
                    }
                    status(end);
                    break;
                }
            }
        }, "nim-poll");
        t.setDaemon(true);
        t.start();
    }

    private void deliver(JSONObject d, String me) throws Exception {
        JSONArray ms = d.getJSONArray("Messages");
        if (ms.length() > 0) {
            final List<IMMessage> list = new ArrayList<>();
            for (int i = 0; i < ms.length(); i++) list.add(message(ms.getJSONObject(i), me));
            main(() -> {
                for (Observer<List<IMMessage>> o : messageObservers) o.onEvent(new ArrayList<>(list));
            });
        }
        JSONArray ns = d.getJSONArray("Notifications");
        for (int i = 0; i < ns.length(); i++) {
            JSONObject n = ns.getJSONObject(i);
            final CustomNotification c = new CustomNotification(n.optString("From"), n.optString("Content"),
                    n.optLong("Time"));
            main(() -> {
                for (Observer<CustomNotification> o : noticeObservers) o.onEvent(c);
                Context ctx = context;
                if (ctx != null) {
                    Intent intent = new Intent(ctx.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION");
                    intent.setPackage(ctx.getPackageName());
                    intent.putExtra("com.netease.nim.EXTRA.BROADCAST_MSG", c);
                    ctx.sendBroadcast(intent);
                }
            });
        }
    }

    /** A message as the cloud sends it; In when someone else sent it. */
    private IMMessage message(JSONObject m, String me) {
        String from = m.optString("From");
        boolean in = !from.equals(me);
        if (in && !m.optString("FromName").isEmpty()) {
            users.put(from, new NimUserInfo(from, m.optString("FromName"), m.optString("FromAvatar")));
        }
        MsgTypeEnum type = MsgTypeEnum.valueOf(m.optString("Type", "text"));
        String url = m.optString("File").isEmpty() ? "" : base() + "/Upload/" + m.optString("File");
        String ext = m.optString("Ext");
        String local = (m.optString("Md5").isEmpty() ? m.optString("Uuid") : m.optString("Md5"))
                + (ext.isEmpty() ? "" : "." + ext);
        FileAttachment a = null;
        if (type == MsgTypeEnum.image) {
            a = new ImageAttachment(dir("image") + "/" + local, url, m.optString("Md5"), m.optLong("Size"), ext,
                    m.optString("Name"), m.optInt("W"), m.optInt("H"));
        } else if (type == MsgTypeEnum.audio) {
            a = new AudioAttachment(dir("audio") + "/" + local, url, m.optString("Md5"), m.optLong("Size"), ext,
                    m.optString("Name"), m.optLong("Dur"));
        }
        return new IMMessage(m.optString("Uuid"), in ? from : m.optString("To"), SessionTypeEnum.P2P, type,
                in ? IMMessage.Direct.In : IMMessage.Direct.Out, m.optString("Content"), m.optLong("Time"), a,
                IMMessage.Status.success);
    }

    // ---- messages ----

    @Override
    public InvocationFuture<Void> sendMessage(final IMMessage msg, boolean resend) {
        msg.setSent(IMMessage.Status.sending, msg.getTime());
        msgStatus(msg);
        return async(() -> {
            try {
                String[] me = me();
                List<String> p = new ArrayList<>();
                add(p, "account", me[0], "session", me[1], "to", msg.getSessionId().toLowerCase(),
                        "uuid", msg.getUuid(), "type", msg.getMsgType().name(), "content", msg.getContent());
                FileAttachment a = msg.getAttachment();
                if (a != null) {
                    byte[] bytes = Files.readAllBytes(new File(a.getPath()).toPath());
                    add(p, "file", Base64.encodeToString(bytes, Base64.NO_WRAP), "ext", a.getExtension(),
                            "name", a.getFileName(), "md5", a.getMd5(), "size", String.valueOf(a.getSize()));
                }
                if (a instanceof ImageAttachment) {
                    ImageAttachment i = (ImageAttachment) a;
                    add(p, "w", String.valueOf(i.getWidth()), "h", String.valueOf(i.getHeight()));
                }
                if (a instanceof AudioAttachment) {
                    add(p, "dur", String.valueOf(((AudioAttachment) a).getDuration()));
                }
                JSONObject d = call("Send", true, p.toArray(new String[0]));
                if (a != null) a.setUrl(base() + "/Upload/" + d.optString("File"));
                msg.setSent(IMMessage.Status.success, d.optLong("Time", msg.getTime()));
            } catch (Exception e) {
                msg.setSent(IMMessage.Status.fail, msg.getTime());
                throw e;
            } finally {
                msgStatus(msg);
            }
            return null;
        });
    }

    /**
     * The thumb flag is ignored: this stub always downloads the full file to the attachment's
     * path, while the NetEase SDK fetches only the thumbnail when thumb is true.
     */
    @Override
    public void downloadAttachment(final IMMessage msg, boolean thumb) {
        final FileAttachment a = msg.getAttachment();
        if (a == null || a.getUrl().isEmpty() || new File(a.getPath()).exists() || !downloading.add(a.getPath())) {
            return;
        }
        WORK.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(a.getUrl()).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(15000);
                byte[] b = read(c.getInputStream());
                File f = new File(a.getPath());
                f.getParentFile().mkdirs();
                try (OutputStream o = new FileOutputStream(f)) {
                    o.write(b);
                }
                msgStatus(msg);
            } catch (IOException ignored) {
                // left for the next call
            } finally {
                downloading.remove(a.getPath());
            }
        });
    }

    /** The cloud keeps no unread counts (the app counts its own), so there is nothing to clear. */
    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
    }

    /**
     * The persist flag is ignored here; in the NetEase SDK it decides whether the fetched history
     * is saved to the local message database, which this stub does not have.
     */
    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistory(final IMMessage anchor, final int limit,
                                                                boolean persist) {
        return async(() -> {
            String[] me = me();
            JSONArray rows = call("History", false, "account", me[0], "session", me[1],
                    "peer", anchor.getSessionId().toLowerCase(), "before", String.valueOf(anchor.getTime()),
                    "limit", String.valueOf(limit)).getJSONArray("List");
            List<IMMessage> list = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) list.add(message(rows.getJSONObject(i), me[0]));
            return list;
        });
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        observe(messageObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe(noticeObservers, observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        observe(msgStatusObservers, observer, register);
    }

    private void msgStatus(final IMMessage msg) {
        main(() -> {
            for (Observer<IMMessage> o : msgStatusObservers) o.onEvent(msg);
        });
    }

    // ---- blacklist and user info ----

    @Override
    public boolean isInBlackList(String account) {
        return account != null && blacklist.contains(account.toLowerCase());
    }

    @Override
    public InvocationFuture<Void> addToBlackList(String account) {
        return black(account, true);
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(String account) {
        return black(account, false);
    }

    private InvocationFuture<Void> black(final String target, final boolean add) {
        return async(() -> {
            String[] me = me();
            String t = target.toLowerCase();
            call("Black", true, "account", me[0], "session", me[1], "target", t, "add", String.valueOf(add));
            if (add) blacklist.add(t);
            else blacklist.remove(t);
            return null;
        });
    }

    @Override
    public List<NimUserInfo> getAllUserInfo() {
        return users.isEmpty() ? null : new ArrayList<>(users.values());
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(final List<String> accounts) {
        return async(() -> {
            JSONArray rows = call("Users", false, "accounts", String.join(",", accounts)).getJSONArray("List");
            List<NimUserInfo> list = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject u = rows.getJSONObject(i);
                NimUserInfo info = new NimUserInfo(u.optString("Account"), u.optString("Name"), u.optString("Avatar"));
                users.put(info.getAccount(), info);
                list.add(info);
            }
            return list;
        });
    }

    // ---- plumbing ----

    private static <T> void observe(List<Observer<T>> list, Observer<T> o, boolean register) {
        if (!register) {
            list.remove(o);
        } else if (!list.contains(o)) {
            list.add(o);
        }
    }

    private synchronized String[] me() {
        if (session.isEmpty()) throw new IllegalStateException("未登录云信");
        return new String[]{account, session};
    }

    private static <T> InvocationFuture<T> async(final Task<T> task) {
        final InvocationFuture<T> f = new InvocationFuture<>();
        WORK.execute(() -> {
            try {
                f.finish(200, task.run(), null);
            } catch (Refused e) {
                f.finish(e.code, null, null);
            } catch (Exception e) {
                f.finish(0, null, e);
            }
        });
        return f;
    }

    private static void add(List<String> p, String... kv) {
        for (String s : kv) p.add(s == null ? "" : s);
    }

    static String base() {
        String s = server;
        Context c = context;
        if (s == null && c != null) {
            int id = c.getResources().getIdentifier("server_url", "string", c.getPackageName());
            if (id != 0) s = c.getString(id);
        }
        if (s == null || s.isEmpty()) s = "http://127.0.0.1:8800";
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    static File dir(String sub) {
        Context c = context;
        return new File(c != null ? c.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "nim/" + sub);
    }

    /** The Data of a successful answer; a refusal throws Refused with the code the cloud put in Data. */
    private static JSONObject call(String route, boolean post, String... kv) throws Exception {
        JSONObject r = http(route, post, kv);
        if (!"成功".equals(r.optString("Message"))) {
            throw new Refused(r.optInt("Data", 400), r.optString("Message"));
        }
        Object d = r.opt("Data");
        if (d instanceof JSONObject) return (JSONObject) d;
        JSONObject o = new JSONObject();
        o.put("List", d instanceof JSONArray ? d : new JSONArray());
        return o;
    }

    private static JSONObject http(String route, boolean post, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (q.length() > 0) q.append('&');
            q.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        URL url = new URL(base() + "/Im/" + route + (post ? "" : "?" + q));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(15000);
        if (post) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(q.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
