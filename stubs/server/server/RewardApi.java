/*
 * Part of the server replacement (stubs/server): points (鱼粉, the user row's Score) and what earns
 * or spends them under /Other/ (daily sign-in, tasks, gifts, guesses), the points log, the
 * invitation page and feedback / complaints under /Suggest/.
 *
 * Catalogue: "signIn" (points for day 1..7 of a sign-in streak), "tasks" (AndroidUrl names the
 * screen that completes the task: SignInActivity signed today, PublishingDynamicsActivity
 * TaskNumber dynamics today, PersonUpdateActivity profile filled in, QuickOrderActivity TaskNumber
 * completed orders, InvitationActivity TaskNumber invitees; RewardType 0 鱼粉, 1 coupons (the first
 * newUserGift coupon, RewardNumber times), 2 小鱼干 = 元 in the wallet; TaskType 0 is daily),
 * "gifts" (FishMeal points for a coupon "N元优惠券" usable from the amount in Desc, or "N条小鱼干"),
 * "guesses" (open for Hours from server start; when closed without a WinItem, the item with more
 * votes (winType 0) or fewer (1) wins and the winners share the stakes), "invitationDesc",
 * "redeemCodes" (optional [{Code, SatisfyMoney, ReductionMoney, Days}] for RedeemCoupon).
 *
 * Store tables: "score" {UserID, Describe, ChangeFund (signed points), CreateTime} (add with score());
 *   "signin" {UserID, Day "yyyy-MM-dd", Number}; "task_claim" {UserID, TaskID, Day};
 *   "guess_vote" {UserID, GuessID, Item "1"/"2"}; "guess_draw" {GuessID, WinItem};
 *   "redeem" {UserID, Code}; "suggest" {UserID, Type, Contact, Content, OrderCode, Remarks, Img
 *   (file name under /Upload/Suggest/ or ""), CreateTime}.
 */
package server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RewardApi {
    private static long started;

    private RewardApi() {
    }

    public static void register() {
        started = System.currentTimeMillis();
        Server.route("/Other/GetNewsSignIn", RewardApi::signInWeek);
        Server.route("/Other/AddSignIn", RewardApi::signIn);
        Server.route("/Other/GetTask", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object t : GameApi.list("tasks")) out.add(task(GameApi.obj(t), r.i("userID")));
            return Server.ok(out);
        });
        Server.route("/Other/AddTask", RewardApi::claimTask);
        Server.route("/Other/GetGift", r -> Server.ok(GameApi.list("gifts")));
        Server.route("/Other/AddGift", RewardApi::gift);
        Server.route("/Other/GetGuessList", r -> {
            List<Object> all = GameApi.list("guesses");
            if (r.get("type").equals("2")) {
                List<Map<String, Object>> out = new ArrayList<>();
                for (Object g : all) if (!open(GameApi.obj(g))) out.add(guess(GameApi.obj(g), r.i("userID")));
                return Server.ok(out);
            }
            for (Object g : all) if (open(GameApi.obj(g))) return Server.ok(guess(GameApi.obj(g), r.i("userID")));
            return all.isEmpty() ? Server.fail("暂无竞猜") : Server.ok(guess(GameApi.obj(all.get(0)), r.i("userID")));
        });
        Server.route("/Other/AddGuessList", RewardApi::vote);
        Server.route("/Other/RedeemCoupon", RewardApi::redeem);
        Server.route("/Money/GetFundChangeSorce", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> s : Store.find("score", x -> id(x.get("UserID")) == r.i("userID"))) out.add(0, s);
            return Server.ok(Server.page(out, r));
        });
        Server.route("/User/GetInvitationCode", r -> {
            Map<String, Object> u = Users.get(r.i("userID"));
            if (u == null) return Server.fail("用户不存在");
            List<Map<String, Object>> invited = Store.find(Users.TABLE, x -> id(x.get("InvitedBy")) == r.i("userID"));
            int ordered = 0;
            for (Map<String, Object> i : invited) if (completedOrders(id(i.get("ID"))) > 0) ordered++;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("InvitationCode", u.get("InvitationCode"));
            d.put("InvitationOrderCount", ordered);
            d.put("InvitationCount", invited.size());
            d.put("InvitationDesc", String.valueOf(Server.catalogue.getOrDefault("invitationDesc", "")));
            return Server.ok(d);
        });
        Server.route("/Suggest/AddSuggest", RewardApi::addSuggest);
        Server.route("/Suggest/GetSuggest", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            String type = r.get("type").isEmpty() ? "0" : r.get("type");
            for (Map<String, Object> s : Store.find("suggest", x -> id(x.get("UserID")) == r.i("userID") && type.equals(x.get("Type")))) {
                out.add(0, suggestRow(s));
            }
            return Server.ok(out);
        });
        Server.route("/Suggest/GetSuggestDetails", r -> {
            Map<String, Object> o = Store.get(OrderApi.TABLE, r.i("ID"));
            Map<String, Object> s = o == null ? null : Store.first("suggest", x -> id(x.get("UserID")) == r.i("userID")
                    && String.valueOf(o.get("OrderNumber")).equals(x.get("OrderCode")));
            return s == null ? Server.fail("暂无投诉记录") : Server.ok(suggestRow(s));
        });
    }

    static int id(Object v) {
        return Server.toInt(v, -1);
    }

    /** Adds (or with a negative n takes) points to a user's Score and logs the change. */
    public static void score(Map<String, Object> u, String describe, int n) {
        u.put("Score", id(u.get("Score")) + n);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("UserID", u.get("ID"));
        s.put("Describe", describe);
        s.put("ChangeFund", n);
        s.put("CreateTime", Server.now());
        Store.insert("score", s);
    }

    private static boolean signed(int userId, LocalDate day) {
        return Store.first("signin", x -> id(x.get("UserID")) == userId && day.toString().equals(x.get("Day"))) != null;
    }

    /** Consecutive signed days ending on day. */
    private static int streak(int userId, LocalDate day) {
        int n = 0;
        while (signed(userId, day.minusDays(n))) n++;
        return n;
    }

    /** The place (0..6) of today in the current 7-day sign-in round. */
    private static int place(int userId) {
        LocalDate today = LocalDate.now();
        return signed(userId, today) ? (streak(userId, today) - 1) % 7 : streak(userId, today.minusDays(1)) % 7;
    }

    private static int signInPoints(int place) {
        List<Object> points = GameApi.list("signIn");
        return points.isEmpty() ? 0 : Server.toInt(points.get(place % points.size()), 0);
    }

    /** {DayCount, Date, SignInDaysList: 7 × {Date, DaySignIn, SignInList:[{Number}]}} for the current round. */
    private static Map<String, Object> signInWeek(Server.Req r) {
        int me = r.i("userID");
        if (Users.get(me) == null) return Server.fail("用户不存在");
        LocalDate today = LocalDate.now();
        LocalDate first = today.minusDays(place(me));
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = first.plusDays(i);
            Map<String, Object> number = new LinkedHashMap<>();
            number.put("Number", signInPoints(i));
            List<Object> rewards = new ArrayList<>();
            rewards.add(number);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Date", Server.date(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            row.put("DaySignIn", signed(me, day));
            row.put("SignInList", rewards);
            days.add(row);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("DayCount", signed(me, today) ? streak(me, today) : streak(me, today.minusDays(1)));
        d.put("Date", Server.now());
        d.put("SignInDaysList", days);
        return Server.ok(d);
    }

    private static Map<String, Object> signIn(Server.Req r) {
        Map<String, Object> u = Users.get(r.i("userID"));
        if (u == null) return Server.fail("用户不存在");
        if (signed(r.i("userID"), LocalDate.now())) return Server.fail("今天已经签到过了");
        int points = signInPoints(place(r.i("userID")));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("UserID", u.get("ID"));
        s.put("Day", LocalDate.now().toString());
        s.put("Number", points);
        Store.insert("signin", s);
        score(u, "每日签到", points);
        return Server.ok("");
    }

    private static int completedOrders(int userId) {
        return Store.find(OrderApi.TABLE, o -> id(o.get("PublisherID")) == userId && id(o.get("State")) >= 4).size();
    }

    private static boolean complete(Map<String, Object> t, Map<String, Object> u) {
        String url = String.valueOf(t.get("AndroidUrl"));
        int me = id(u.get("ID"));
        int need = Math.max(1, id(t.get("TaskNumber")));
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (url.endsWith(".SignInActivity")) return signed(me, LocalDate.now());
        if (url.endsWith(".PublishingDynamicsActivity")) {
            return Store.find("dynamic", d -> id(d.get("UserID")) == me && ((Number) d.get("Ms")).longValue() >= dayStart).size() >= need;
        }
        if (url.endsWith(".PersonUpdateActivity")) {
            for (String f : new String[]{"UserName", "Sex", "Birthday", "HeadImg"}) if (String.valueOf(u.get(f)).isEmpty()) return false;
            return true;
        }
        if (url.endsWith(".QuickOrderActivity")) return completedOrders(me) >= need;
        if (url.endsWith(".InvitationActivity")) return Store.find(Users.TABLE, x -> id(x.get("InvitedBy")) == me).size() >= need;
        return false;
    }

    /** The claim of a task's reward (today's for a daily task), or null. */
    private static Map<String, Object> claim(Map<String, Object> t, int userId) {
        boolean daily = id(t.get("TaskType")) == 0;
        return Store.first("task_claim", x -> id(x.get("UserID")) == userId && id(x.get("TaskID")) == id(t.get("ID"))
                && (!daily || LocalDate.now().toString().equals(x.get("Day"))));
    }

    private static Map<String, Object> task(Map<String, Object> t, int userId) {
        Map<String, Object> row = new LinkedHashMap<>(t);
        Map<String, Object> u = Users.get(userId);
        row.put("IsComplete", u != null && complete(t, u));
        row.put("IsReceive", claim(t, userId) != null);
        return row;
    }

    private static Map<String, Object> claimTask(Server.Req r) {
        Map<String, Object> u = Users.get(r.i("userID"));
        Map<String, Object> t = null;
        for (Object o : GameApi.list("tasks")) if (id(GameApi.obj(o).get("ID")) == r.i("TaskID")) t = GameApi.obj(o);
        if (u == null || t == null) return Server.fail("任务不存在");
        if (claim(t, r.i("userID")) != null) return Server.fail("奖励已领取");
        if (!complete(t, u)) return Server.fail("任务未完成");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("UserID", u.get("ID"));
        c.put("TaskID", t.get("ID"));
        c.put("Day", LocalDate.now().toString());
        Store.insert("task_claim", c);
        int n = id(t.get("RewardNumber"));
        String what = "任务奖励:" + t.get("Title");
        switch (id(t.get("RewardType"))) {
            case 0: score(u, what, n); break;
            case 1:
                Map<String, Object> g = GameApi.obj(GameApi.list("newUserGift").isEmpty() ? null : GameApi.list("newUserGift").get(0));
                for (int i = 0; i < n; i++) {
                    OrderApi.addCoupon(u.get("ID"), 0, OrderApi.dbl(g.get("SatisfyMoney")), OrderApi.dbl(g.get("ReductionMoney")),
                            OrderApi.dbl(g.get("ReductionMoney")), id(g.get("GameNumber")) < 0 ? 0 : id(g.get("GameNumber")), null, null, 30);
                }
                break;
            default: wallet(u, what, n);
        }
        return Server.ok("");
    }

    private static void wallet(Map<String, Object> u, String describe, double money) {
        u.put("TotalMoney", OrderApi.round(OrderApi.dbl(u.get("TotalMoney")) + money));
        OrderApi.fund(u.get("ID"), describe, money);
    }

    /** The first number in a text ("满30元可用" gives 30), or 0. */
    private static double number(Object text) {
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(String.valueOf(text));
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    private static Map<String, Object> gift(Server.Req r) {
        Map<String, Object> u = Users.get(r.i("userID"));
        Map<String, Object> g = null;
        for (Object o : GameApi.list("gifts")) if (id(GameApi.obj(o).get("ID")) == Server.toInt(r.any("giftID", "GiftID"), 0)) g = GameApi.obj(o);
        if (u == null || g == null) return Server.fail("礼品不存在");
        int cost = id(g.get("FishMeal"));
        if (id(u.get("Score")) < cost) return Server.fail("鱼粉不足");
        score(u, "兑换" + g.get("Title"), -cost);
        String title = String.valueOf(g.get("Title"));
        if (title.contains("优惠券")) {
            OrderApi.addCoupon(u.get("ID"), 0, number(g.get("Desc")), number(title), number(title), 0, null, null, 30);
        } else {
            wallet(u, "兑换" + title, number(title));
        }
        return Server.ok("");
    }

    private static long deadline(Map<String, Object> g) {
        return started + (long) (OrderApi.dbl(g.get("Hours")) * 3600000L);
    }

    private static boolean open(Map<String, Object> g) {
        return System.currentTimeMillis() < deadline(g);
    }

    /** The winning item of a closed guess ("" while it waits for the draw); draws and pays out once. */
    private static String winner(Map<String, Object> g) {
        String set = String.valueOf(g.getOrDefault("WinItem", ""));
        if (!set.isEmpty() || open(g)) return set;
        Map<String, Object> draw = Store.first("guess_draw", x -> id(x.get("GuessID")) == id(g.get("ID")));
        if (draw != null) return String.valueOf(draw.get("WinItem"));
        String type = String.valueOf(g.get("winType"));
        if (!type.equals("0") && !type.equals("1")) return "";
        int one = votes(g, "1").size();
        int two = votes(g, "2").size();
        String win = type.equals("0") == (one >= two) ? "1" : "2";
        draw = new LinkedHashMap<>();
        draw.put("GuessID", g.get("ID"));
        draw.put("WinItem", win);
        Store.insert("guess_draw", draw);
        List<Map<String, Object>> winners = votes(g, win);
        for (Map<String, Object> v : winners) {
            Map<String, Object> u = Users.get(v.get("UserID"));
            if (u != null) score(u, "竞猜奖励:" + g.get("Title"), share(g, winners.size()));
        }
        return win;
    }

    private static List<Map<String, Object>> votes(Map<String, Object> g, String item) {
        return Store.find("guess_vote", v -> id(v.get("GuessID")) == id(g.get("ID")) && (item == null || item.equals(v.get("Item"))));
    }

    private static int share(Map<String, Object> g, int winners) {
        return winners == 0 ? 0 : id(g.get("FishMeal")) * votes(g, null).size() / winners;
    }

    private static Map<String, Object> guess(Map<String, Object> g, int me) {
        Map<String, Object> row = new LinkedHashMap<>(g);
        row.remove("Hours");
        String win = winner(g);
        int count = votes(g, null).size();
        Map<String, Object> mine = Store.first("guess_vote", v -> id(v.get("GuessID")) == id(g.get("ID")) && id(v.get("UserID")) == me);
        boolean won = mine != null && mine.get("Item").equals(win);
        row.put("Count", count);
        row.put("TotalFishMeal", id(g.get("FishMeal")) * count);
        if (open(g)) row.put("Time", Server.date(deadline(g)));
        row.put("SelectItem", mine == null ? "0" : mine.get("Item"));
        row.put("WinItem", win);
        row.put("WinCount", won ? 1 : 0);
        row.put("GetFishMeal", won ? share(g, votes(g, win).size()) : 0);
        row.put("Percentage", count == 0 || win.isEmpty() ? 0.5 : OrderApi.round((double) votes(g, win).size() / count));
        return row;
    }

    private static Map<String, Object> vote(Server.Req r) {
        Map<String, Object> u = Users.get(r.i("userID"));
        Map<String, Object> g = null;
        for (Object o : GameApi.list("guesses")) if (id(GameApi.obj(o).get("ID")) == r.i("guessID")) g = GameApi.obj(o);
        if (u == null || g == null) return Server.fail("竞猜不存在");
        if (!open(g)) return Server.fail("竞猜已结束");
        if (!r.get("item").equals("1") && !r.get("item").equals("2")) return Server.fail("请选择竞猜选项");
        if (Store.first("guess_vote", v -> id(v.get("GuessID")) == r.i("guessID") && id(v.get("UserID")) == r.i("userID")) != null) {
            return Server.fail("您已参与过本次竞猜");
        }
        int cost = id(g.get("FishMeal"));
        if (id(u.get("Score")) < cost) return Server.fail("鱼粉不足");
        score(u, "参与竞猜:" + g.get("Title"), -cost);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("UserID", u.get("ID"));
        v.put("GuessID", g.get("ID"));
        v.put("Item", r.get("item"));
        Store.insert("guess_vote", v);
        return Server.ok("");
    }

    /** A code from catalogue "redeemCodes" gives its coupon once per user. */
    private static Map<String, Object> redeem(Server.Req r) {
        Map<String, Object> u = Users.get(r.i("ID"));
        String code = r.get("Code").trim();
        if (u == null) return Server.fail("用户不存在");
        if (code.isEmpty()) return Server.fail("请输入兑换码");
        for (Object o : GameApi.list("redeemCodes")) {
            Map<String, Object> c = GameApi.obj(o);
            if (!code.equalsIgnoreCase(String.valueOf(c.get("Code")))) continue;
            if (Store.first("redeem", x -> id(x.get("UserID")) == id(u.get("ID")) && code.equalsIgnoreCase(String.valueOf(x.get("Code")))) != null) {
                return Server.fail("该兑换码已使用");
            }
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("UserID", u.get("ID"));
            x.put("Code", code);
            Store.insert("redeem", x);
            double red = OrderApi.dbl(c.get("ReductionMoney"));
            OrderApi.addCoupon(u.get("ID"), 0, OrderApi.dbl(c.get("SatisfyMoney")), red, red, 0, null, null, Math.max(1, id(c.get("Days"))));
            return Server.ok("");
        }
        return Server.fail("兑换码无效");
    }

    /** type 0 feedback, 1 order complaint (OrderCode = OrderNumber); Img one Base64 JPEG (at most 2 MB). */
    private static Map<String, Object> addSuggest(Server.Req r) throws Exception {
        Map<String, Object> u = Users.get(r.i("UserID"));
        if (u == null) return Server.fail("用户不存在");
        if (r.get("Content").trim().isEmpty()) return Server.fail("请输入内容");
        String img = r.get("Img").trim();
        if (img.length() * 3L / 4 > 2 * 1024 * 1024) return Server.fail("图片太大，请压缩后重试");
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("UserID", u.get("ID"));
        s.put("Type", r.get("type").isEmpty() ? "0" : r.get("type"));
        s.put("Contact", r.get("Contact"));
        s.put("Content", r.get("Content").trim());
        s.put("OrderCode", r.get("OrderCode"));
        s.put("Remarks", "");
        s.put("Img", img.isEmpty() ? "" : Server.saveUpload("Suggest", img, "jpg").substring("Suggest/".length()));
        s.put("CreateTime", Server.now());
        Store.insert("suggest", s);
        return Server.ok("");
    }

    private static Map<String, Object> suggestRow(Map<String, Object> s) {
        Map<String, Object> sug = new LinkedHashMap<>();
        for (String f : new String[]{"ID", "UserID", "Contact", "Content", "CreateTime", "Remarks", "OrderCode"}) sug.put(f, s.get(f));
        List<Object> imgs = new ArrayList<>();
        if (!s.get("Img").toString().isEmpty()) {
            Map<String, Object> i = new LinkedHashMap<>();
            i.put("ID", s.get("ID"));
            i.put("SuggestID", s.get("ID"));
            i.put("Img", s.get("Img"));
            imgs.add(i);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Suggest", sug);
        row.put("SuggestImgList", imgs);
        return row;
    }
}
