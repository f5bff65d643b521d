/*
 * Part of the server replacement (stubs/server): it also plays the NetEase IM cloud, whose client is
 * the SDK stand-in in stubs/sdk/com/netease/nimlib/sdk. Accounts (a user's Code, lower-cased) log
 * in with the user's Token; messages pass between accounts and are kept as history; custom
 * notifications are queued for an account until it polls; a newer login of an account kicks the
 * older session out; each account keeps a blacklist.
 *
 * Routes (answers in the usual envelope; a refusal carries its code in Data):
 *   POST /Im/Login   account, token            -> {Session, Blacklist:[account]} | 401
 *   POST /Im/Logout  account, session
 *   GET  /Im/Poll    account, session          -> {Messages:[msg], Notifications:[{From,Content,Time}]}
 *                                                 | 409 (logged in elsewhere) | 401
 *   POST /Im/Send    account, session, to, uuid, type (text|image|audio), content,
 *                    file (Base64), ext, name, md5, size, w, h, dur -> {Time, File} | 403 (blacklisted)
 *   GET  /Im/History account, session, peer, before (ms), limit -> [msg] newest first
 *   POST /Im/Black   account, session, target, add (true|false)
 *   GET  /Im/Users   accounts (a,b,..)         -> [{Account, Name, Avatar}]
 * msg = {Uuid, From, FromName, FromAvatar, To, Type, Content, Time, File (path under /Upload/),
 *        Ext, Name, Md5, Size, W, H, Dur}
 * Store tables: "im_message" (msg rows plus Delivered), "im_notice" {Account, From, Content, Time},
 * "im_black" {Account, Target}.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ImCloud {
    private static final Map<String, String> SESSIONS = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Set<String> KICKED = new HashSet<>();
    private static long lastTime;

    private ImCloud() {
    }

    /** Queues a custom notification (one JSON object, as MainActivity.getNoticfation reads it) for an account. */
    public static void notify(String account, String content) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("Account", lower(account));
        n.put("From", "admin");
        n.put("Content", content);
        n.put("Time", time());
        Store.insert("im_notice", n);
    }

    /** Sends a text message from one account to another (e.g. an auto-reply); returns the message. */
    public static Map<String, Object> send(String from, String to, String text) {
        Map<String, Object> m = message(lower(from), lower(to), UUID.randomUUID().toString(), "text", text);
        return Store.insert("im_message", m);
    }

    /** The accounts an account has blacklisted. */
    public static List<String> blacklist(String account) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> b : Store.find("im_black", r -> r.get("Account").equals(lower(account)))) {
            out.add((String) b.get("Target"));
        }
        return out;
    }

    public static synchronized void register() {
        SESSIONS.clear();
        TOKENS.clear();
        KICKED.clear();
        Server.route("/Im/Login", ImCloud::login);
        Server.route("/Im/Logout", r -> {
            synchronized (ImCloud.class) {
                if (r.get("session").equals(SESSIONS.get(lower(r.get("account"))))) SESSIONS.remove(lower(r.get("account")));
            }
            return Server.ok("");
        });
        Server.route("/Im/Poll", ImCloud::poll);
        Server.route("/Im/Send", ImCloud::sendRoute);
        Server.route("/Im/History", r -> {
            String me = session(r);
            if (me == null) return Server.fail("未登录", 401);
            String peer = lower(r.get("peer"));
            long before = Long.parseLong(r.get("before").isEmpty() ? String.valueOf(Long.MAX_VALUE) : r.get("before"));
            List<Map<String, Object>> rows = Store.find("im_message", m -> ((long) m.get("Time")) <= before
                    && (m.get("From").equals(me) && m.get("To").equals(peer) || m.get("From").equals(peer) && m.get("To").equals(me)));
            List<Object> out = new ArrayList<>();
            for (int i = rows.size() - 1; i >= 0 && out.size() < Math.max(1, r.i("limit")); i--) out.add(wire(rows.get(i)));
            return Server.ok(out);
        });
        Server.route("/Im/Black", r -> {
            String me = session(r);
            if (me == null) return Server.fail("未登录", 401);
            String target = lower(r.get("target"));
            for (Map<String, Object> b : Store.find("im_black", x -> x.get("Account").equals(me) && x.get("Target").equals(target))) {
                Store.delete("im_black", b.get("ID"));
            }
            if (r.get("add").equals("true")) {
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("Account", me);
                b.put("Target", target);
                Store.insert("im_black", b);
            }
            return Server.ok("");
        });
        Server.route("/Im/Users", r -> {
            List<Object> out = new ArrayList<>();
            for (String a : r.get("accounts").split(",")) {
                if (a.isEmpty()) continue;
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("Account", lower(a));
                u.put("Name", name(a));
                u.put("Avatar", avatar(a));
                out.add(u);
            }
            return Server.ok(out);
        });
    }

    private static synchronized Map<String, Object> login(Server.Req r) {
        String account = lower(r.get("account"));
        Map<String, Object> u = Users.byCode(account);
        String token = u != null ? String.valueOf(u.get("Token")) : TOKENS.get(account);
        if (account.isEmpty() || token == null || !token.equals(r.get("token"))) return Server.fail("云信账号或令牌不对", 401);
        TOKENS.put(account, token);
        String old = SESSIONS.put(account, UUID.randomUUID().toString());
        if (old != null) KICKED.add(old);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Session", SESSIONS.get(account));
        d.put("Blacklist", blacklist(account));
        return Server.ok(d);
    }

    private static synchronized Map<String, Object> poll(Server.Req r) {
        String me = session(r);
        if (me == null) {
            return KICKED.remove(r.get("session")) ? Server.fail("账号在别处登录", 409) : Server.fail("未登录", 401);
        }
        List<Object> messages = new ArrayList<>();
        for (Map<String, Object> m : Store.find("im_message", m -> m.get("To").equals(me) && !(boolean) m.get("Delivered"))) {
            m.put("Delivered", true);
            messages.add(wire(m));
        }
        List<Object> notices = new ArrayList<>();
        for (Map<String, Object> n : Store.find("im_notice", n -> n.get("Account").equals(me))) {
            Store.delete("im_notice", n.get("ID"));
            notices.add(n);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Messages", messages);
        d.put("Notifications", notices);
        return Server.ok(d);
    }

    private static Map<String, Object> sendRoute(Server.Req r) throws Exception {
        String me = session(r);
        if (me == null) return Server.fail("未登录", 401);
        String to = lower(r.get("to"));
        if (to.isEmpty()) return Server.fail("没有收信人", 400);
        if (blacklist(to).contains(me)) return Server.fail("对方已将你拉黑", 403);
        String type = r.get("type").isEmpty() ? "text" : r.get("type");
        Map<String, Object> m = message(me, to, r.get("uuid").isEmpty() ? UUID.randomUUID().toString() : r.get("uuid"),
                type, r.get("content"));
        if (!r.get("file").isEmpty()) {
            m.put("File", Server.saveUpload("Im", r.get("file"), r.get("ext").isEmpty() ? "dat" : r.get("ext")));
            for (String f : new String[]{"Ext", "Name", "Md5"}) m.put(f, r.get(f));
            m.put("Size", Server.toInt(r.get("size"), 0));
            m.put("W", r.i("w"));
            m.put("H", r.i("h"));
            m.put("Dur", Server.toInt(r.get("dur"), 0));
        }
        Store.insert("im_message", m);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Time", m.get("Time"));
        d.put("File", m.get("File"));
        return Server.ok(d);
    }

    private static Map<String, Object> message(String from, String to, String uuid, String type, String content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Uuid", uuid);
        m.put("From", from);
        m.put("To", to);
        m.put("Type", type);
        m.put("Content", content);
        m.put("Time", time());
        for (String f : new String[]{"File", "Ext", "Name", "Md5"}) m.put(f, "");
        for (String f : new String[]{"Size", "W", "H", "Dur"}) m.put(f, 0);
        m.put("Delivered", false);
        return m;
    }

    private static Map<String, Object> wire(Map<String, Object> m) {
        Map<String, Object> w = new LinkedHashMap<>(m);
        w.remove("ID");
        w.remove("Delivered");
        w.put("FromName", name((String) m.get("From")));
        w.put("FromAvatar", avatar((String) m.get("From")));
        return w;
    }

    /** The account of a live session, or null. */
    private static synchronized String session(Server.Req r) {
        String account = lower(r.get("account"));
        String s = SESSIONS.get(account);
        return s != null && s.equals(r.get("session")) ? account : null;
    }

    private static String name(String account) {
        Map<String, Object> u = Users.byCode(account);
        return u == null || String.valueOf(u.get("UserName")).isEmpty() ? account : String.valueOf(u.get("UserName"));
    }

    private static String avatar(String account) {
        Map<String, Object> u = Users.byCode(account);
        return u == null ? "" : String.valueOf(u.get("HeadImg"));
    }

    /** Now, and later than any time given before, so history keeps its order. */
    private static synchronized long time() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
