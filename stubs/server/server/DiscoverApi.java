/*
 * Part of the server replacement (stubs/server): finding daiyus (recommendations, search, newborn
 * zone, signed daiyus, rankings), evaluations and credit history, and the daiyu quiz.
 *
 * Players are the users whose ApplyType (Users.java) is set for a game key: 1..4, 6, and 7 for
 * 全军出击 (catalogue game 5). A player row is the user with that game's level, price (the own
 * ApplyPrice for a normal daiyu, Level "3"; the lowest 超级 price for a super one, Level "2"),
 * voice intro (album), tags and whether he takes orders (LineState). RecommendID is the user ID.
 *
 * Store tables read: "order" (OrderApi), "apply" (OrderApi: PassTime for the newborn zone),
 *   "evaluate" {OrderID, PublisherID, RecipientID, Level, Attitude, Content, CreateTime} (written by
 *   the order module's AddEvaluate), "credit" {UserID, Score (signed change), Remarks, CreateTime}
 *   (credit score changes, written where CreditScore changes).
 * Store table written: "exam" {UserID, ExaminationID, Pass, CorrectCount, TotleCount, CreateTime}.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class DiscoverApi {
    static final List<String> KEYS = Arrays.asList("1", "2", "3", "4", "6", "7");

    private DiscoverApi() {
    }

    public static void register() {
        Server.route("/User/GetRecommendUserID", r -> {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> p : players(r.i("gameID"))) ids.add(p.get("ID"));
            return Server.ok(ids);
        });
        Server.route("/User/GetRecommendUser", DiscoverApi::recommend);
        Server.route("/User/GetSearchUser", r -> {
            String w = r.get("searchWord").trim().toLowerCase();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : players(0)) {
                if (!w.isEmpty() && (p.get("UserName").toString().toLowerCase().contains(w) || p.get("Code").toString().toLowerCase().contains(w))) out.add(p);
            }
            return Server.ok(Server.page(out, r));
        });
        Server.route("/User/GetNewbornZone", r -> {
            long since = System.currentTimeMillis() - 30 * 86400000L;
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : players(r.i("gameID"))) {
                int game = id(p.get("GameID"));
                Map<String, Object> a = Store.first("apply", x -> id(x.get("UserID")) == id(p.get("ID"))
                        && id(x.get("GameID")) == (game == 5 ? 7 : game) && x.get("PassTime").toString().length() >= 19);
                if (a != null && Long.parseLong(a.get("PassTime").toString().substring(6, 19)) >= since) out.add(p);
            }
            out.sort(Comparator.comparingInt(p -> -id(p.get("ID"))));
            return Server.ok(Server.page(out, r));
        });
        Server.route("/User/GetSignDaiYu", DiscoverApi::signed);
        Server.route("/Game/GetRankingList", DiscoverApi::ranking);
        Server.route("/User/GetEvaluateAll", DiscoverApi::evaluations);
        Server.route("/User/GetCreditScoreList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : Store.find("credit", x -> id(x.get("UserID")) == r.i("userID"))) {
                Map<String, Object> row = new LinkedHashMap<>(c);
                out.add(0, row);
            }
            return Server.ok(Server.page(out, r));
        });
        Server.route("/User/GetDaiYuExercise", r -> {
            Map<String, Object> exam = GameApi.obj(Server.catalogue.get("exam"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("Img", exam.get("Img"));
            d.put("ExaminationID", exam.get("ExaminationID"));
            d.put("Date", Server.now());
            List<Object> items = new ArrayList<>();
            for (Object i : (List<?>) exam.get("Items")) {
                Map<String, Object> item = new LinkedHashMap<>(GameApi.obj(i));
                item.remove("Answer");
                items.add(item);
            }
            d.put("DaiYuItemList", items);
            return Server.ok(d);
        });
        Server.route("/User/DaiYuExerciseSelet", DiscoverApi::grade);
        Server.route("/User/GetDaiYuExamination", r -> Server.ok(Store.first("exam",
                x -> id(x.get("UserID")) == r.i("userID") && Boolean.TRUE.equals(x.get("Pass"))) != null));
    }

    static int id(Object v) {
        return Server.toInt(v, -1);
    }

    /** The catalogue game of an ApplyType key (7 is 全军出击, game 5). */
    static int game(String key) {
        return key.equals("7") ? 5 : Integer.parseInt(key);
    }

    /** A player's row for one game key, or null when he is not a daiyu of that game. */
    static Map<String, Object> player(Map<String, Object> u, String key) {
        String type = Users.apply(u, "ApplyType", key);
        if (type.isEmpty() || type.equals("0")) return null;
        boolean superType = type.equals("2");
        Map<String, Object> p = Users.view(u);
        int uid = id(u.get("ID"));
        p.put("RecommendID", uid);
        p.put("GameID", game(key));
        p.put("Level", superType ? "2" : "3");
        p.put("LevelName", Users.apply(u, "ApplyLevel", key));
        double price = OrderApi.dbl(Users.apply(u, "ApplyPrice", key));
        if (superType) {
            price = 0;
            for (Map<String, Object> l : GameApi.prices(game(key), 2)) {
                double v = OrderApi.dbl(l.get("Price"));
                if (price == 0 || v < price) price = v;
            }
        }
        p.put("Price", price);
        Map<String, Object> voice = SocialApi.voice(uid);
        p.put("Voice", voice == null ? "" : voice.get("Voice"));
        p.put("Time", voice == null ? 0 : voice.get("VoiceTime"));
        p.put("type", "2");
        p.put("TagList", SocialApi.tagTitles(uid));
        p.put("LineState", Users.apply(u, "ApplyIsReceive", key).equals("true"));
        return p;
    }

    /** Players of a game (0: each daiyu once, with his first game), most orders first. */
    static List<Map<String, Object>> players(int gameId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : Store.all(Users.TABLE)) {
            for (String key : KEYS) {
                if (gameId > 0 && game(key) != gameId) continue;
                Map<String, Object> p = player(u, key);
                if (p != null) {
                    out.add(p);
                    break;
                }
            }
        }
        out.sort(Comparator.comparingInt(p -> -id(p.get("RecipientCount"))));
        return out;
    }

    /**
     * With RecommendID "5,8,13": those players, in that order (a plain list). With RecommendID 0
     * (the filter screen): paged, filtered by applyType (1 普通, 2 超级), sex (2 any), level (level
     * IDs), minPrice/maxPrice ("0" no bound), sorted by Sort (1, 3 orders, 2 distance, 4 price down, 5 up).
     */
    private static Map<String, Object> recommend(Server.Req r) {
        List<Map<String, Object>> all = players(r.i("gameID"));
        if (!r.get("RecommendID").equals("0") && r.get("pageIndex").isEmpty()) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String s : r.get("RecommendID").split(",")) {
                for (Map<String, Object> p : all) if (String.valueOf(p.get("ID")).equals(s.trim())) out.add(p);
            }
            return Server.ok(out);
        }
        List<String> levels = new ArrayList<>();
        for (String s : r.get("level").split(",")) {
            for (Map<String, Object> l : GameApi.levels(r.i("gameID"))) {
                if (String.valueOf(l.get("ID")).equals(s.trim())) levels.add(String.valueOf(l.get("LevelName")));
            }
        }
        double min = r.d("minPrice");
        double max = r.d("maxPrice");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : all) {
            double price = OrderApi.dbl(p.get("Price"));
            if (r.i("applyType") == 1 && !p.get("Level").equals("3") || r.i("applyType") == 2 && !p.get("Level").equals("2")) continue;
            if ((r.get("sex").equals("0") || r.get("sex").equals("1")) && !r.get("sex").equals(p.get("Sex"))) continue;
            if (!levels.isEmpty() && !levels.contains(p.get("LevelName"))) continue;
            if (min > 0 && price < min || max > 0 && price > max) continue;
            out.add(p);
        }
        Map<String, Object> me = Users.get(r.i("userID"));
        switch (r.i("Sort")) {
            case 2: out.sort(Comparator.comparingDouble(p -> distance(me, p))); break;
            case 4: out.sort(Comparator.comparingDouble(p -> -OrderApi.dbl(p.get("Price")))); break;
            case 5: out.sort(Comparator.comparingDouble(p -> OrderApi.dbl(p.get("Price")))); break;
            default: break;
        }
        return Server.ok(Server.page(out, r));
    }

    /** Squared coordinate distance (X longitude, Y latitude); unknown places last. */
    private static double distance(Map<String, Object> me, Map<String, Object> p) {
        Map<String, Object> u = Users.get(p.get("ID"));
        try {
            double dx = Double.parseDouble(me.get("X").toString()) - Double.parseDouble(u.get("X").toString());
            double dy = Double.parseDouble(me.get("Y").toString()) - Double.parseDouble(u.get("Y").toString());
            return dx * dx + dy * dy;
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }

    /** Every daiyu once, super daiyus first, then by likes; Score is his average rating. */
    private static Map<String, Object> signed(Server.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : players(0)) {
            Map<String, Object> u = Users.get(p.get("ID"));
            List<Map<String, Object>> ev = Store.find("evaluate", e -> id(e.get("RecipientID")) == id(u.get("ID")));
            double sum = 0;
            for (Map<String, Object> e : ev) sum += OrderApi.dbl(e.get("Level"));
            p.put("Score", ev.isEmpty() ? 0 : Math.round(sum * 10 / ev.size()) / 10.0);
            p.put("Super", u.get("ApplyType").toString().contains("\"2\""));
            out.add(p);
        }
        out.sort(Comparator.comparingInt((Map<String, Object> p) -> (Boolean) p.get("Super") ? 0 : 1).thenComparingInt(p -> -id(p.get("Zan"))));
        return Server.ok(Server.page(out, r));
    }

    /** type 1 带鱼榜: earnings of completed orders; type 2 打赏榜: money paid for orders. [{HeadImg, Name, Money}] */
    private static Map<String, Object> ranking(Server.Req r) {
        boolean daiyu = !r.get("type").equals("2");
        Map<Integer, Double> sums = new TreeMap<>();
        for (Map<String, Object> o : Store.all(OrderApi.TABLE)) {
            int state = id(o.get("State"));
            if (daiyu ? state < 4 : state < 2) continue;
            int who = id(o.get(daiyu ? "RecipientID" : "PublisherID"));
            sums.merge(who, OrderApi.dbl(o.get(daiyu ? "SettlementMoney" : "PayMoney")), Double::sum);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, Double> e : sums.entrySet()) {
            Map<String, Object> u = Users.get(e.getKey());
            if (u == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("HeadImg", u.get("HeadImg"));
            row.put("Name", u.get("UserName"));
            row.put("Money", OrderApi.round(e.getValue()));
            out.add(row);
        }
        out.sort(Comparator.comparingDouble(x -> -OrderApi.dbl(x.get("Money"))));
        return Server.ok(out);
    }

    /** Evaluations a user received, newest first: {Name, HeadImg (rater), Game, Area, GameNumber, Evaluate}. */
    private static Map<String, Object> evaluations(Server.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : Store.find("evaluate", x -> id(x.get("RecipientID")) == r.i("userID"))) {
            Map<String, Object> rater = Users.get(e.get("PublisherID"));
            Map<String, Object> o = Store.get(OrderApi.TABLE, e.get("OrderID"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Name", rater == null ? "" : rater.get("UserName"));
            row.put("HeadImg", rater == null ? "" : rater.get("HeadImg"));
            row.put("Game", o == null ? "" : GameApi.gameName(o.get("GameID")));
            String area = "";
            for (Map<String, Object> a : GameApi.areas(o == null ? 0 : o.get("GameID"))) {
                if (id(a.get("ID")) == id(o.get("AreaID"))) area = String.valueOf(a.get("AreaName"));
            }
            row.put("Area", area);
            row.put("GameNumber", o == null ? 0 : o.get("GameNumber"));
            Map<String, Object> ev = new LinkedHashMap<>();
            ev.put("OrderID", e.get("OrderID"));
            ev.put("UserID", e.get("PublisherID"));
            for (String f : new String[]{"Content", "Level", "Attitude", "CreateTime"}) ev.put(f, e.get(f));
            row.put("Evaluate", ev);
            out.add(0, row);
        }
        return Server.ok(Server.page(out, r));
    }

    /** Scores DaiYuSelectString [{"ItemID":"3","Answer":"1,3,"},..] against the catalogue answers. */
    private static Map<String, Object> grade(Server.Req r) {
        Map<String, Object> exam = GameApi.obj(Server.catalogue.get("exam"));
        if (Users.get(r.i("UserID")) == null) return Server.fail("用户不存在");
        if (id(exam.get("ExaminationID")) != r.i("ExaminationID")) return Server.fail("考试不存在");
        Map<String, String> given = new LinkedHashMap<>();
        try {
            for (Object o : (List<?>) Json.parse(r.get("DaiYuSelectString"))) {
                given.put(String.valueOf(GameApi.obj(o).get("ItemID")), String.valueOf(GameApi.obj(o).get("Answer")));
            }
        } catch (RuntimeException e) {
            return Server.fail("答案格式错误");
        }
        List<?> items = (List<?>) exam.get("Items");
        int correct = 0;
        for (Object i : items) {
            Map<String, Object> item = GameApi.obj(i);
            if (choices(item.get("Answer")).equals(choices(given.get(String.valueOf(item.get("ID")))))) correct++;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Pass", correct >= id(exam.get("PassCount")));
        d.put("CorrectCount", correct);
        d.put("TotleCount", items.size());
        Map<String, Object> x = new LinkedHashMap<>(d);
        x.put("UserID", r.i("UserID"));
        x.put("ExaminationID", r.i("ExaminationID"));
        x.put("CreateTime", Server.now());
        Store.insert("exam", x);
        return Server.ok(d);
    }

    private static List<String> choices(Object answer) {
        List<String> out = new ArrayList<>();
        for (String s : String.valueOf(answer).split(",")) if (!s.trim().isEmpty() && !s.equals("null")) out.add(s.trim());
        out.sort(null);
        return out;
    }
}
