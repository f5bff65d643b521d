/*
 * Part of the server replacement (stubs/server): people around a user under /User/ (follows, fans,
 * visitors, invitees, blacklist, likes on users, tags, auto reply, mirrored chat, album, glamour).
 *
 * Store tables (besides "user", see Users.java):
 *   "follow"     {UserID: follower, FollowID: followed, FollowTime "/Date/"}
 *   "visit"      {UserID: visitor, VisitedID, VisitorTime "/Date/"}, one row per pair, latest last;
 *                a visit is recorded when a user reads another user's album (GetAlbumList with
 *                AlbumUserID) or dynamics (GetDynamicList with dynamicUserID), as his page does
 *   "user_zan"   {UserID, TargetID, Day "yyyy-MM-dd"}: AddUserZan, once a day per pair
 *   "user_tag"   {UserID, TagID}: the user's tags (catalogue "tags"), at most 6
 *   "auto_reply" {UserID, Code, Msg, IsShow boolean}
 *   "chat_log"   {UserID, accid, toAccid, type, content, ext, CreateTime}: SendMsg mirrors
 *   "album"      {UserID, Img (upload path or ""), Voice (mp3 path or ""), VoiceTime int, CreateTime}
 * The blacklist is the IM cloud's (ImCloud "im_black"); there is no mute list.
 */
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SocialApi {
    private SocialApi() {
    }

    public static void register() {
        Server.route("/User/Follow", SocialApi::follow);
        Server.route("/User/GetFollow", r -> Server.ok(follows(r.i("userID"), r.i("followID"))));
        Server.route("/User/GetFollowList", r -> Server.ok(Server.page(people(Store.find("follow",
                f -> id(f.get("UserID")) == r.i("userID")), "FollowID", "FollowTime", r.i("userID")), r)));
        Server.route("/User/GetFansList", r -> Server.ok(Server.page(people(Store.find("follow",
                f -> id(f.get("FollowID")) == r.i("userID")), "UserID", "FollowTime", r.i("userID")), r)));
        Server.route("/User/GetVisitorRecord", r -> Server.ok(Server.page(people(Store.find("visit",
                f -> id(f.get("VisitedID")) == r.i("userID")), "UserID", "VisitorTime", r.i("userID")), r)));
        Server.route("/User/GetNewUserRecommendList", SocialApi::invited);
        Server.route("/User/GetBlackAndMuteList", SocialApi::blacklist);
        Server.route("/User/AddUserZan", SocialApi::addUserZan);
        Server.route("/User/GetUserTag", r -> Server.ok(tags(r.i("userID"))));
        Server.route("/User/AddTag", SocialApi::addTag);
        Server.route("/User/AutoReply", SocialApi::autoReply);
        Server.route("/User/GetAutoReply", r -> {
            Map<String, Object> a = Store.first("auto_reply", x -> id(x.get("UserID")) == r.i("userID"));
            Map<String, Object> d = new LinkedHashMap<>();
            Map<String, Object> u = Users.get(r.i("userID"));
            d.put("Msg", a == null ? "" : a.get("Msg"));
            d.put("IsShow", a != null && (Boolean) a.get("IsShow"));
            d.put("Code", u == null ? "" : u.get("Code"));
            return Server.ok(d);
        });
        Server.route("/User/SendAutoReply", SocialApi::sendAutoReply);
        Server.route("/User/SendMsg", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String f : new String[]{"UserID", "accid", "toAccid", "type", "content", "ext"}) m.put(f, r.get(f));
            m.put("CreateTime", Server.now());
            return Server.ok(Store.insert("chat_log", m).get("ID"));
        });
        Server.route("/User/GetAlbumList", SocialApi::albumList);
        Server.route("/User/AddAlbum", SocialApi::addAlbum);
        Server.route("/User/DelAlbum", r -> {
            Map<String, Object> a = ownAlbum(r.i("userID"), r.i("ID"));
            if (a == null) return Server.fail("相册不存在");
            Store.delete("album", a.get("ID"));
            return Server.ok("");
        });
        Server.route("/User/SetupHeadImg", r -> {
            Map<String, Object> a = ownAlbum(r.i("UserID"), r.i("ID"));
            if (a == null || a.get("Img").toString().isEmpty()) return Server.fail("相册不存在");
            Users.get(r.i("UserID")).put("HeadImg", a.get("Img"));
            return Server.ok("");
        });
        Server.route("/User/GetGlamourList", r -> Server.ok(GameApi.list("glamour")));
        Server.route("/User/UpdateGlamour", SocialApi::updateGlamour);
    }

    static int id(Object v) {
        return Server.toInt(v, -1);
    }

    /** Does user a follow user b? */
    public static boolean follows(int a, int b) {
        return Store.first("follow", f -> id(f.get("UserID")) == a && id(f.get("FollowID")) == b) != null;
    }

    /** Users.view of u with the viewer's follow flags (Both_Status, IsFollow: does me follow u). */
    public static Map<String, Object> person(Map<String, Object> u, int me) {
        Map<String, Object> v = Users.view(u);
        boolean f = follows(me, id(u.get("ID")));
        v.put("Both_Status", f);
        v.put("IsFollow", f);
        return v;
    }

    /** The users named in field idField of the rows, newest row first, with the row's time as timeField. */
    private static List<Map<String, Object>> people(List<Map<String, Object>> rows, String idField, String timeField, int me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> u = Users.get(rows.get(i).get(idField));
            if (u == null) continue;
            Map<String, Object> p = person(u, me);
            p.put(timeField, rows.get(i).get(timeField));
            out.add(p);
        }
        return out;
    }

    /** Records that visitor opened owner's page (latest visit last). */
    public static void visit(int visitor, int owner) {
        if (visitor == owner || Users.get(visitor) == null || Users.get(owner) == null) return;
        for (Map<String, Object> v : Store.find("visit", x -> id(x.get("UserID")) == visitor && id(x.get("VisitedID")) == owner)) {
            Store.delete("visit", v.get("ID"));
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("UserID", visitor);
        v.put("VisitedID", owner);
        v.put("VisitorTime", Server.now());
        Store.insert("visit", v);
    }

    private static Map<String, Object> follow(Server.Req r) {
        int me = r.i("userID");
        int other = r.i("followID");
        if (Users.get(me) == null || Users.get(other) == null) return Server.fail("用户不存在");
        if (me == other) return Server.fail("不能关注自己");
        Map<String, Object> f = Store.first("follow", x -> id(x.get("UserID")) == me && id(x.get("FollowID")) == other);
        if (f != null) {
            Store.delete("follow", f.get("ID"));
        } else {
            f = new LinkedHashMap<>();
            f.put("UserID", me);
            f.put("FollowID", other);
            f.put("FollowTime", Server.now());
            Store.insert("follow", f);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Both_Status", follows(me, other));
        return Server.ok(d);
    }

    private static Map<String, Object> invited(Server.Req r) {
        int me = r.i("userID");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : Store.find(Users.TABLE, x -> id(x.get("InvitedBy")) == me)) {
            Map<String, Object> p = person(u, me);
            p.put("VisitorTime", u.get("CreateTime"));
            out.add(0, p);
        }
        return Server.ok(Server.page(out, r));
    }

    private static Map<String, Object> blacklist(Server.Req r) {
        Map<String, Object> me = Users.get(r.i("userID"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (me != null) {
            for (String code : ImCloud.blacklist(String.valueOf(me.get("Code")))) {
                Map<String, Object> u = Users.byCode(code);
                if (u != null) out.add(person(u, r.i("userID")));
            }
        }
        return Server.ok(Server.page(out, r));
    }

    private static Map<String, Object> addUserZan(Server.Req r) {
        int me = r.i("userID");
        Map<String, Object> target = Users.get(r.i("ID"));
        if (Users.get(me) == null || target == null) return Server.fail("用户不存在");
        String day = LocalDate.now().toString();
        if (Store.first("user_zan", z -> id(z.get("UserID")) == me && id(z.get("TargetID")) == r.i("ID") && day.equals(z.get("Day"))) != null) {
            return Server.fail("今天已经赞过了");
        }
        Map<String, Object> z = new LinkedHashMap<>();
        z.put("UserID", me);
        z.put("TargetID", r.i("ID"));
        z.put("Day", day);
        Store.insert("user_zan", z);
        target.put("Zan", id(target.get("Zan")) + 1);
        return Server.ok("");
    }

    /** [{ID, TagTitle}] of a user's tags, in catalogue order. */
    public static List<Map<String, Object>> tags(int userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object t : GameApi.list("tags")) {
            Map<String, Object> tag = GameApi.obj(t);
            if (Store.first("user_tag", x -> id(x.get("UserID")) == userId && id(x.get("TagID")) == id(tag.get("ID"))) != null) {
                out.add(tag);
            }
        }
        return out;
    }

    /** The titles of a user's tags, as TagList. */
    public static List<Object> tagTitles(int userId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : tags(userId)) out.add(t.get("TagTitle"));
        return out;
    }

    private static Map<String, Object> addTag(Server.Req r) {
        int me = r.i("UserID");
        if (Users.get(me) == null) return Server.fail("用户不存在");
        List<Integer> ids = new ArrayList<>();
        for (String s : r.get("Tag").split(",")) {
            int t = Server.toInt(s, -1);
            for (Object tag : GameApi.list("tags")) {
                if (id(GameApi.obj(tag).get("ID")) == t && !ids.contains(t)) ids.add(t);
            }
        }
        if (ids.size() > 6) return Server.fail("最多选择6个标签");
        for (Map<String, Object> x : Store.find("user_tag", x -> id(x.get("UserID")) == me)) Store.delete("user_tag", x.get("ID"));
        for (int t : ids) {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("UserID", me);
            x.put("TagID", t);
            Store.insert("user_tag", x);
        }
        return Server.ok("");
    }

    private static Map<String, Object> autoReply(Server.Req r) {
        Map<String, Object> u = Users.get(r.i("userID"));
        if (u == null) return Server.fail("用户不存在");
        Map<String, Object> a = Store.first("auto_reply", x -> id(x.get("UserID")) == r.i("userID"));
        if (a == null) a = Store.insert("auto_reply", new LinkedHashMap<>());
        a.put("UserID", u.get("ID"));
        a.put("Code", u.get("Code"));
        a.put("Msg", r.get("Msg").trim());
        a.put("IsShow", r.get("IsShow").equals("true") && !r.get("Msg").trim().isEmpty());
        return Server.ok("");
    }

    /** Sends the peer's (Code) auto reply to me over IM, when he has one switched on. */
    private static Map<String, Object> sendAutoReply(Server.Req r) {
        Map<String, Object> me = Users.get(r.i("userID"));
        Map<String, Object> peer = Users.byCode(r.get("Code"));
        if (me == null || peer == null) return Server.fail("用户不存在");
        Map<String, Object> a = Store.first("auto_reply", x -> id(x.get("UserID")) == id(peer.get("ID")));
        if (a == null || !(Boolean) a.get("IsShow")) return Server.fail("对方未设置自动回复");
        ImCloud.send(String.valueOf(peer.get("Code")), String.valueOf(me.get("Code")), String.valueOf(a.get("Msg")));
        return Server.ok("");
    }

    /** A user's album rows {ID, Img, Voice, VoiceTime}, photos and the voice item. */
    public static List<Map<String, Object>> album(int userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : Store.find("album", x -> id(x.get("UserID")) == userId)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String f : new String[]{"ID", "Img", "Voice", "VoiceTime"}) row.put(f, a.get(f));
            out.add(row);
        }
        return out;
    }

    /** The user's voice intro (album row with a Voice), or null. */
    public static Map<String, Object> voice(int userId) {
        return Store.first("album", x -> id(x.get("UserID")) == userId && !x.get("Voice").toString().isEmpty());
    }

    private static Map<String, Object> ownAlbum(int userId, int albumId) {
        Map<String, Object> a = Store.get("album", albumId);
        return a != null && id(a.get("UserID")) == userId ? a : null;
    }

    private static Map<String, Object> albumList(Server.Req r) {
        int owner = r.get("AlbumUserID").isEmpty() ? r.i("userID") : r.i("AlbumUserID");
        if (Users.get(owner) == null) return Server.fail("用户不存在");
        visit(r.i("userID"), owner);
        return Server.ok(album(owner));
    }

    /** A photo (Img, new or replacing DelID) or the voice intro (Voice, VoiceTime). */
    private static Map<String, Object> addAlbum(Server.Req r) throws Exception {
        int me = r.i("userID");
        if (Users.get(me) == null) return Server.fail("用户不存在");
        Map<String, Object> a;
        if (!r.get("Voice").isEmpty()) {
            Map<String, Object> old;
            while ((old = voice(me)) != null) Store.delete("album", old.get("ID"));
            a = new LinkedHashMap<>();
            a.put("Img", "");
            a.put("Voice", Server.saveUpload("Album", r.get("Voice"), "mp3"));
            a.put("VoiceTime", Math.max(1, Server.toInt(r.get("VoiceTime").replaceAll("[^0-9]", ""), 1)));
        } else if (!r.get("Img").isEmpty()) {
            Map<String, Object> old = ownAlbum(me, r.i("DelID"));
            if (old != null && old.get("Voice").toString().isEmpty()) {
                old.put("Img", Server.saveUpload("Album", r.get("Img"), "jpg"));
                return Server.ok("");
            }
            if (Store.find("album", x -> id(x.get("UserID")) == me && x.get("Voice").toString().isEmpty()).size() >= 6) {
                return Server.fail("相册最多上传6张图片");
            }
            a = new LinkedHashMap<>();
            a.put("Img", Server.saveUpload("Album", r.get("Img"), "jpg"));
            a.put("Voice", "");
            a.put("VoiceTime", 0);
        } else {
            return Server.fail("请选择上传的文件");
        }
        a.put("UserID", me);
        a.put("CreateTime", Server.now());
        Store.insert("album", a);
        return Server.ok("");
    }

    /** Exchanges a glamour tier: takes its Glamour from the user, puts its Money in the wallet. */
    private static Map<String, Object> updateGlamour(Server.Req r) {
        Map<String, Object> u = Users.get(r.i("userID"));
        if (u == null) return Server.fail("用户不存在");
        Map<String, Object> tier = null;
        for (Object t : GameApi.list("glamour")) {
            if (id(GameApi.obj(t).get("ID")) == r.i("GlamourID")) tier = GameApi.obj(t);
        }
        if (tier == null) return Server.fail("兑换档位不存在");
        int cost = id(tier.get("Glamour"));
        if (id(u.get("Glamour")) < cost) return Server.fail("魅力值不足");
        double money = OrderApi.dbl(tier.get("Money"));
        u.put("Glamour", id(u.get("Glamour")) - cost);
        u.put("TotalMoney", OrderApi.round(OrderApi.dbl(u.get("TotalMoney")) + money));
        OrderApi.fund(u.get("ID"), "魅力值兑换", money);
        return Server.ok("");
    }
}
