/*
 * Part of the server replacement (stubs/server): dynamics (feed posts), their likes, comments and
 * reports under /User/, and the topics under /Suggest/ (catalogue "topics"; "Hot" marks the
 * current hot topic).
 *
 * Store tables:
 *   "dynamic" {UserID, DynamicContent, TopicID (int or ""), Img (upload paths joined by ","),
 *              Width, Heigth (as sent), Video, Voice (upload path or ""), DynamicTime, Ms long}
 *   "zan"     {UserID, DynamicID}                 (AddZan toggles)
 *   "comment" {DynamicID, UserID, Comment, ReplyID (comment ID replied to, or 0), CreateTime}
 *   "report"  {UserID, DynamicID, Content, CreateTime}
 * A feed row (Dyn*) is the author's public fields plus the post and the viewer's flags.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DynamicApi {
    private DynamicApi() {
    }

    public static void register() {
        Server.route("/User/GetDynamicList", DynamicApi::list);
        Server.route("/User/GetFollowDynamicList", r -> Server.ok(Server.page(rows(Store.find("dynamic",
                d -> SocialApi.follows(r.i("userID"), id(d.get("UserID")))), r.i("userID"), false), r)));
        Server.route("/User/GetDynamic", r -> {
            Map<String, Object> d = Store.get("dynamic", r.i("dynamicID"));
            return d == null ? Server.fail("该动态已被删除") : Server.ok(row(d, r.i("userID")));
        });
        Server.route("/User/AddDynamic", DynamicApi::add);
        Server.route("/User/DelDynamic", r -> {
            Map<String, Object> d = Store.get("dynamic", r.i("ID"));
            if (d == null) return Server.fail("该动态已被删除");
            if (id(d.get("UserID")) != r.i("userID")) return Server.fail("只能删除自己的动态");
            Store.delete("dynamic", d.get("ID"));
            for (String t : new String[]{"zan", "comment", "report"}) {
                for (Map<String, Object> x : Store.find(t, x -> id(x.get("DynamicID")) == id(d.get("ID")))) Store.delete(t, x.get("ID"));
            }
            return Server.ok("");
        });
        Server.route("/User/AddReport", r -> {
            int dyn = r.get("DynamicID").isEmpty() ? r.i("ID") : r.i("DynamicID");
            if (Store.get("dynamic", dyn) == null) return Server.fail("该动态已被删除");
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("UserID", r.i("userID"));
            x.put("DynamicID", dyn);
            x.put("Content", r.get("Content"));
            x.put("CreateTime", Server.now());
            Store.insert("report", x);
            return Server.ok("");
        });
        Server.route("/User/AddZan", DynamicApi::zan);
        Server.route("/User/GetZanList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            List<Map<String, Object>> zans = Store.find("zan", z -> id(z.get("DynamicID")) == r.i("dynamicID"));
            for (int i = zans.size() - 1; i >= 0; i--) {
                Map<String, Object> u = Users.get(zans.get(i).get("UserID"));
                if (u != null) out.add(SocialApi.person(u, r.i("userID")));
            }
            return Server.ok(Server.page(out, r));
        });
        Server.route("/User/GetDynamicComment", DynamicApi::comments);
        Server.route("/User/AddDynamicComment", DynamicApi::addComment);
        Server.route("/User/DelDynamicComment", r -> {
            Map<String, Object> c = Store.get("comment", r.i("ID"));
            if (c == null) return Server.fail("该评论已被删除");
            if (id(c.get("UserID")) != r.i("userID")) return Server.fail("只能删除自己的评论");
            Store.delete("comment", c.get("ID"));
            return Server.ok("");
        });
        Server.route("/Suggest/GetTopicList", r -> {
            String word = r.get("word").trim();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object t : GameApi.list("topics")) {
                Map<String, Object> row = topic(t);
                if (word.isEmpty() || word.equals("0") || row.get("TopicTitle").toString().contains(word)) out.add(row);
            }
            return Server.ok(Server.page(out, r));
        });
        Server.route("/Suggest/GetTopic", r -> {
            for (Object t : GameApi.list("topics")) {
                Map<String, Object> o = GameApi.obj(t);
                if (r.get("topicID").isEmpty() ? Boolean.TRUE.equals(o.get("Hot")) : id(o.get("ID")) == r.i("topicID")) return Server.ok(topic(o));
            }
            return Server.fail("话题不存在");
        });
    }

    static int id(Object v) {
        return Server.toInt(v, -1);
    }

    /** A catalogue topic as the app reads it: {ID, TopicTitle, Img, DynamicCount}. */
    private static Map<String, Object> topic(Object t) {
        Map<String, Object> row = new LinkedHashMap<>(GameApi.obj(t));
        row.remove("Hot");
        row.put("DynamicCount", Store.find("dynamic", d -> id(d.get("TopicID")) == id(row.get("ID"))).size());
        return row;
    }

    static String topicName(Object topicId) {
        for (Object t : GameApi.list("topics")) {
            if (id(GameApi.obj(t).get("ID")) == id(topicId)) return String.valueOf(GameApi.obj(t).get("TopicTitle"));
        }
        return "";
    }

    /** The Dyn* row of a post for a viewer. */
    static Map<String, Object> row(Map<String, Object> d, int me) {
        Map<String, Object> u = Users.get(d.get("UserID"));
        Map<String, Object> row = new LinkedHashMap<>();
        for (String f : new String[]{"UserName", "Code", "Sex", "Age", "Vip", "HeadImg", "Province", "City"}) {
            row.put(f, u == null ? "" : Users.view(u).get(f));
        }
        row.putAll(d);
        row.remove("Ms");
        row.put("TopicName", topicName(d.get("TopicID")));
        row.put("SortTime", d.get("DynamicTime"));
        row.put("IsZan", Store.first("zan", z -> id(z.get("DynamicID")) == id(d.get("ID")) && id(z.get("UserID")) == me) != null);
        row.put("ZanCount", Store.find("zan", z -> id(z.get("DynamicID")) == id(d.get("ID"))).size());
        row.put("DynamicCommentCount", Store.find("comment", c -> id(c.get("DynamicID")) == id(d.get("ID"))).size());
        row.put("Follow", SocialApi.follows(me, id(d.get("UserID"))));
        return row;
    }

    /** Rows newest first, or by likes and comments (then newest) when popular. */
    private static List<Map<String, Object>> rows(List<Map<String, Object>> posts, int me, boolean popular) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) out.add(row(posts.get(i), me));
        if (popular) out.sort(Comparator.comparingInt(x -> -(id(x.get("ZanCount")) + id(x.get("DynamicCommentCount")))));
        return out;
    }

    /** dynamicUserID (0 all), topicID, hotTopic "true" and IsRecommend "1" (by popularity), isVoide "1" (voice only). */
    private static Map<String, Object> list(Server.Req r) {
        int me = r.i("userID");
        int author = r.i("dynamicUserID");
        String topic = r.get("topicID");
        boolean voice = r.get("isVoide").equals("1");
        if (author > 0) SocialApi.visit(me, author);
        List<Map<String, Object>> posts = Store.find("dynamic", d -> (author <= 0 || id(d.get("UserID")) == author)
                && (topic.isEmpty() || topic.equals("0") || String.valueOf(d.get("TopicID")).equals(topic))
                && (!voice || !d.get("Voice").toString().isEmpty()));
        return Server.ok(Server.page(rows(posts, me, r.get("hotTopic").equals("true") || r.get("IsRecommend").equals("1")), r));
    }

    /** Text with at most one kind of media: Img (Base64 JPEGs joined by ","), Video (+ Img thumbnail) or Voice (mp3). */
    private static Map<String, Object> add(Server.Req r) throws Exception {
        Map<String, Object> u = Users.get(r.i("userID"));
        if (u == null) return Server.fail("用户不存在");
        String content = r.get("Content").trim();
        if (content.isEmpty() && (r.get("Img") + r.get("Video") + r.get("Voice")).isEmpty()) return Server.fail("请输入动态内容");
        if (!r.get("topicID").isEmpty() && topicName(r.get("topicID")).isEmpty()) return Server.fail("话题不存在");
        StringBuilder img = new StringBuilder();
        for (String b : r.get("Img").split(",")) {
            if (!b.trim().isEmpty()) img.append(img.length() > 0 ? "," : "").append(Server.saveUpload("Dynamic", b.trim(), "jpg"));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("UserID", u.get("ID"));
        d.put("DynamicContent", content);
        d.put("TopicID", r.get("topicID").isEmpty() ? "" : r.i("topicID"));
        d.put("Img", img.toString());
        d.put("Width", r.get("Width"));
        d.put("Heigth", r.any("Height", "Heigth"));
        d.put("Video", r.get("Video").isEmpty() ? "" : Server.saveUpload("Dynamic", r.get("Video"), "mp4"));
        d.put("Voice", r.get("Voice").isEmpty() ? "" : Server.saveUpload("Dynamic", r.get("Voice"), "mp3"));
        d.put("DynamicTime", Server.now());
        d.put("Ms", System.currentTimeMillis());
        Store.insert("dynamic", d);
        return Server.ok("");
    }

    /** Toggles my like; Data {Zan: ",id1,id2" (likers, "" for none), IsZan, ZanCount}. */
    private static Map<String, Object> zan(Server.Req r) {
        int me = r.i("userID");
        int dyn = r.i("ID");
        Map<String, Object> d = new LinkedHashMap<>();
        if (Users.get(me) == null || Store.get("dynamic", dyn) == null) {
            d.put("Zan", "");
            return Server.fail("该动态已被删除", d);
        }
        Map<String, Object> z = Store.first("zan", x -> id(x.get("DynamicID")) == dyn && id(x.get("UserID")) == me);
        if (z != null) {
            Store.delete("zan", z.get("ID"));
        } else {
            z = new LinkedHashMap<>();
            z.put("UserID", me);
            z.put("DynamicID", dyn);
            Store.insert("zan", z);
        }
        StringBuilder ids = new StringBuilder();
        List<Map<String, Object>> all = Store.find("zan", x -> id(x.get("DynamicID")) == dyn);
        for (Map<String, Object> x : all) ids.append(',').append(x.get("UserID"));
        d.put("Zan", ids.toString());
        d.put("IsZan", z.get("ID") != null && Store.get("zan", z.get("ID")) != null);
        d.put("ZanCount", all.size());
        return Server.ok(d);
    }

    private static Map<String, Object> comments(Server.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = Store.find("comment", c -> id(c.get("DynamicID")) == r.i("dynamicID"));
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> c = all.get(i);
            Map<String, Object> u = Users.get(c.get("UserID"));
            if (u == null) continue;
            Map<String, Object> v = Users.view(u);
            Map<String, Object> reply = Store.get("comment", c.get("ReplyID"));
            Map<String, Object> replier = reply == null ? null : Users.get(reply.get("UserID"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ID", c.get("ID"));
            row.put("DynamicID", c.get("DynamicID"));
            row.put("CommentID", u.get("ID"));
            row.put("CommentUserName", u.get("UserName"));
            for (String f : new String[]{"HeadImg", "Age", "Sex", "City"}) row.put(f, v.get(f));
            row.put("Comment", c.get("Comment"));
            row.put("ReplyUserName", replier == null ? "" : replier.get("UserName"));
            row.put("ReplyComment", reply == null ? "" : reply.get("Comment"));
            row.put("CreateTime", c.get("CreateTime"));
            out.add(row);
        }
        return Server.ok(Server.page(out, r));
    }

    /** CommentUserID is the ID of the comment replied to ("" for a comment on the post). */
    private static Map<String, Object> addComment(Server.Req r) {
        Map<String, Object> u = Users.get(r.i("UserID"));
        int dyn = r.i("DynamicID");
        if (u == null) return Server.fail("用户不存在");
        if (Store.get("dynamic", dyn) == null) return Server.fail("该动态已被删除");
        if (r.get("Comment").trim().isEmpty()) return Server.fail("评论内容不能为空");
        Map<String, Object> reply = Store.get("comment", r.i("CommentUserID"));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("DynamicID", dyn);
        c.put("UserID", u.get("ID"));
        c.put("Comment", r.get("Comment").trim());
        c.put("ReplyID", reply != null && id(reply.get("DynamicID")) == dyn ? reply.get("ID") : 0);
        c.put("CreateTime", Server.now());
        Store.insert("comment", c);
        return Server.ok("");
    }
}
