/*
 * Part of the server replacement (stubs/server): an order's life after it is paid (grab, summon
 * rooms, ready, cancel, confirm, evaluate, complain), the order lists and summaries, and the
 * start-up polls. The order row and its tables are described in OrderApi.java.
 * Each event queues the IM custom notification
 * (OrderApi.notice, type 1) with the texts MainActivity, OrderNowActivity, AnswerSheetActivity and
 * GrabOrderCenterActivity look for, to the counterpart's IM account (MainActivity's order dialog
 * tests "准备" first, so no text for a publisher holds it).
 *
 * Who may take an order: not its publisher, nobody with an unfinished order (refused with Data
 * "true" as publisher / "false" as recipient, as GrabOrderCenterActivity reads it), and for a
 * public order only a daiyu of its game (ApplyType key, 7 for game 5) who takes orders
 * (ApplyIsReceive), a 超级 one for a Type 2 order, of the wanted Sex when one is set. A private
 * order (AllowRecipientID) is only for that user.
 *
 * Store tables written: "order" (OrderApi); "accept_room" {OrderID, UserID (recipient), Video
 * (upload path of the voice answer), VideoTime int, CreateTime}; "evaluate" {OrderID, PublisherID,
 * RecipientID, Level, Attitude int, Content, CreateTime}; "credit" {UserID, Score (signed),
 * Remarks, CreateTime} (a public order cancelled by its recipient costs him CREDIT_PENALTY points
 * of CreditScore); "fund" (refunds, earnings); "coupon" (a refunded order's coupon is unused
 * again; the new-user gift); "new_gift" {UserID}: the catalogue "newUserGift" coupons are given
 * once per user, on his first GetNoAcceptOrderList (MainActivity's start-up poll), with the
 * notification "新手礼包优惠券已到账", which makes the app read GetNewUserGift.
 */
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OrderFlowApi {
    static final int CREDIT_PENALTY = 5;
    private static final String T = OrderApi.TABLE;

    private OrderFlowApi() {
    }

    public static void register() {
        Server.route("/Order/GetPublisherOrder", r -> Server.ok(Server.page(rows(r.i("userID"), "PublisherID", -1), r)));
        Server.route("/Order/GetRecipientOrder", OrderFlowApi::recipientOrders);
        Server.route("/Order/GetCompleteOrder", r -> Server.ok(Server.page(rows(r.i("userID"), "PublisherID", 4), r)));
        Server.route("/Order/GetNoRecipientOrder", OrderFlowApi::grabCentre);
        Server.route("/Order/RecipientOrder", OrderFlowApi::grab);
        Server.route("/Order/GetAcceptOrderRoom", OrderFlowApi::room);
        Server.route("/Order/JoinAcceptOrderRoom", OrderFlowApi::join);
        Server.route("/Order/SignOutAcceptOrderRoom", OrderFlowApi::signOut);
        Server.route("/Order/KickOutAcceptOrderRoom", OrderFlowApi::kick);
        Server.route("/Order/SelectAcceptOrderUser", OrderFlowApi::select);
        Server.route("/Order/PrivateToPublicOrder", OrderFlowApi::toPublic);
        Server.route("/Order/IsPublisherReady", OrderFlowApi::publisherReady);
        Server.route("/Order/IsRecipientReady", OrderFlowApi::recipientReady);
        Server.route("/Order/PublisherCancelOrder", OrderFlowApi::publisherCancel);
        Server.route("/Order/RecipientCancelOrder", OrderFlowApi::recipientCancel);
        Server.route("/Order/ConfirmOrder", OrderFlowApi::confirm);
        Server.route("/Order/AddEvaluate", OrderFlowApi::evaluate);
        Server.route("/Order/GetOrderEvaluate", r -> {
            Map<String, Object> o = Store.get(T, r.get("orderID"));
            if (o == null || !party(o, r.i("userID"))) return Server.ok(new ArrayList<>());
            return Server.ok(Store.find("evaluate", e -> num(e.get("OrderID")) == num(o.get("ID"))));
        });
        Server.route("/Order/IsComplaint", OrderFlowApi::complain);
        Server.route("/Order/GetPublisherOrderSummary", r -> summary(r, "PublisherID", "RecipientID", "PayMoney"));
        Server.route("/Order/GetRecipientOrderSummary", r -> summary(r, "RecipientID", "PublisherID", "SettlementMoney"));
        Server.route("/Order/GetNoAcceptOrderList", OrderFlowApi::noAccept);
        Server.route("/Order/GetNoCompleteOrderDetails", r -> {
            List<Map<String, Object>> l = Store.find(T, o -> state(o) == 3 && party(o, r.i("userID")));
            if (l.isEmpty()) return Server.ok("");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("Order", l.get(l.size() - 1));
            return Server.ok(d);
        });
        Server.route("/Order/GetNewbornPrice", OrderFlowApi::newbornGame);
        Server.route("/User/GetNewUserGift", r -> {
            Map<String, Object> u = Users.get(r.i("userID"));
            if (u == null) return Server.fail("用户不存在");
            gift(u);
            return Server.ok(GameApi.list("newUserGift"));
        });
    }

    // ---------------------------------------------------------------- helpers

    static int num(Object v) {
        return OrderApi.num(v);
    }

    static int state(Map<String, Object> o) {
        return num(o.get("State"));
    }

    static boolean is(Map<String, Object> o, String field, Object id) {
        return String.valueOf(o.get(field)).equals(String.valueOf(id)) && !String.valueOf(id).isEmpty();
    }

    static boolean party(Map<String, Object> o, int me) {
        return is(o, "PublisherID", me) || is(o, "RecipientID", me);
    }

    static boolean yes(Object v) {
        return "true".equals(String.valueOf(v));
    }

    /** The ApplyType key of a catalogue game (全军出击, game 5, is key 7). */
    static String key(Object gameId) {
        return num(gameId) == 5 ? "7" : String.valueOf(num(gameId));
    }

    private static void notice(Object userId, String text, Map<String, Object> o) {
        OrderApi.notice(Users.get(userId), "1", text, o.get("ID"));
    }

    /** "true" (unfinished order as publisher), "false" (as recipient) or null, as OrderApi's AddOrder. */
    static String busy(int me) {
        if (Store.first(T, o -> is(o, "PublisherID", me) && (state(o) == 2 || state(o) == 3)) != null) return "true";
        if (Store.first(T, o -> is(o, "RecipientID", me) && state(o) == 3) != null) return "false";
        return null;
    }

    /** Why the user may not take the order, or null when he may. */
    static String refusal(Map<String, Object> u, Map<String, Object> o) {
        int me = num(u.get("ID"));
        if (is(o, "PublisherID", me)) return "不能接自己的订单";
        if (num(o.get("AllowRecipientID")) != 0) return num(o.get("AllowRecipientID")) == me ? null : "该订单已指定带鱼";
        String type = Users.apply(u, "ApplyType", key(o.get("GameID")));
        if (type.isEmpty() || type.equals("0")) return "您还不是该游戏的带鱼";
        if (num(o.get("Type")) == 2 && !type.equals("2")) return "超级订单只有超级带鱼才能接";
        if (!yes(Users.apply(u, "ApplyIsReceive", key(o.get("GameID"))))) return "您已关闭该游戏的接单";
        String sex = String.valueOf(o.get("Sex"));
        if (!sex.isEmpty() && !sex.equals(u.get("Sex"))) return "该订单指定了带鱼性别";
        return null;
    }

    /** A user's star rating (average evaluation Level), or "" when nobody rated him. */
    static Object stars(Object userId) {
        List<Map<String, Object>> ev = Store.find("evaluate", e -> num(e.get("RecipientID")) == num(userId));
        double sum = 0;
        for (Map<String, Object> e : ev) sum += num(e.get("Level"));
        return ev.isEmpty() ? "" : (Object) (int) Math.round(sum / ev.size());
    }

    /** A list row: the counterpart {HeadImg, Sex, Level, Name, Code} and the Order. */
    static Map<String, Object> row(Map<String, Object> o, Object other, int me) {
        Map<String, Object> u = Users.get(other);
        Map<String, Object> row = new LinkedHashMap<>();
        Map<String, Object> shown = u != null ? u : Users.get(me);
        row.put("HeadImg", shown == null ? "" : shown.get("HeadImg"));
        row.put("Sex", shown == null ? "0" : shown.get("Sex"));
        row.put("Level", u == null ? "" : stars(other));
        row.put("Name", u == null ? "" : u.get("UserName"));
        row.put("Code", u == null ? "" : u.get("Code"));
        row.put("Order", o);
        return row;
    }

    /** The user's orders as publisher (all, or of one state), newest first. */
    private static List<Map<String, Object>> rows(int me, String side, int onlyState) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : Store.find(T, x -> is(x, side, me) && (onlyState < 0 || state(x) == onlyState))) {
            Object other = String.valueOf(o.get("RecipientID")).isEmpty() ? o.get("AllowRecipientID") : o.get("RecipientID");
            out.add(0, row(o, other, me));
        }
        return out;
    }

    /** Gives the order's money back to its publisher's wallet and frees its coupon. */
    private static void refund(Map<String, Object> o, String why) {
        double paid = state(o) >= 2 ? OrderApi.dbl(o.get("PayMoney")) : 0;
        Map<String, Object> u = Users.get(o.get("PublisherID"));
        if (paid > 0 && u != null) {
            u.put("TotalMoney", OrderApi.round(OrderApi.dbl(u.get("TotalMoney")) + paid));
            OrderApi.fund(u.get("ID"), why + o.get("OrderNumber"), paid);
        }
        Map<String, Object> c = Store.get("coupon", o.get("CouponID"));
        if (c != null && state(o) >= 2) {
            c.put("State", 0);
            c.put("OrderID", 0);
        }
    }

    private static void clearRoom(Map<String, Object> o) {
        for (Map<String, Object> a : Store.find("accept_room", a -> num(a.get("OrderID")) == num(o.get("ID")))) {
            Store.delete("accept_room", a.get("ID"));
        }
    }

    private static void take(Map<String, Object> o, Map<String, Object> u) {
        o.put("State", 3);
        o.put("RecipientID", u.get("ID"));
        o.put("RecipientTime", Server.now());
        clearRoom(o);
    }

    // ---------------------------------------------------------------- lists

    /** Orders the user took, and the private orders still waiting for him (RecipientTime = PayTime). */
    private static Map<String, Object> recipientOrders(Server.Req r) {
        int me = r.i("userID");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : Store.find(T, x -> is(x, "RecipientID", me)
                || (num(x.get("AllowRecipientID")) == me && state(x) == 2 && String.valueOf(x.get("RecipientID")).isEmpty()))) {
            Map<String, Object> view = o;
            if (String.valueOf(o.get("RecipientTime")).isEmpty()) {
                view = new LinkedHashMap<>(o);
                view.put("RecipientTime", o.get("PayTime"));
            }
            out.add(0, row(view, o.get("PublisherID"), me));
        }
        return Server.ok(Server.page(out, r));
    }

    /** Paid grab and summon orders the user may take, newest first, as flat rows. */
    private static Map<String, Object> grabCentre(Server.Req r) {
        Map<String, Object> me = Users.get(r.i("userID"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (me == null) return Server.ok(Server.page(out, r));
        for (Map<String, Object> o : Store.find(T, x -> state(x) == 2 && refusal(me, x) == null)) {
            Map<String, Object> p = Users.get(o.get("PublisherID"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ID", o.get("ID"));
            row.put("PublisherID", o.get("PublisherID"));
            row.put("Game", o.get("GameID"));
            row.put("Area", o.get("AreaID"));
            row.put("Level", o.get("Task"));
            for (String f : new String[]{"Money", "GameNumber", "Type", "State", "IsAccept", "AllowRecipientID", "Remarks"}) {
                row.put(f, o.get(f));
            }
            row.put("UserName", p.get("UserName"));
            row.put("Sex", p.get("Sex"));
            row.put("HeadImg", p.get("HeadImg"));
            row.put("OrderCount", Store.find(T, x -> is(x, "PublisherID", p.get("ID")) && state(x) >= 2).size());
            out.add(0, row);
        }
        return Server.ok(Server.page(out, r));
    }

    /** Paged {Name, HeadImg, MoneyTotal, OrderTotal} per counterpart of the completed orders, with TotalOrder and TotalMoney. */
    private static Map<String, Object> summary(Server.Req r, String side, String other, String money) {
        Map<Integer, Map<String, Object>> by = new LinkedHashMap<>();
        double total = 0;
        List<Map<String, Object>> done = Store.find(T, o -> is(o, side, r.i("userID")) && state(o) >= 4);
        for (Map<String, Object> o : done) {
            Map<String, Object> u = Users.get(o.get(other));
            Map<String, Object> g = by.computeIfAbsent(num(o.get(other)), k -> new LinkedHashMap<>());
            g.put("Name", u == null ? "" : u.get("UserName"));
            g.put("HeadImg", u == null ? "" : u.get("HeadImg"));
            g.put("MoneyTotal", OrderApi.round(OrderApi.dbl(g.get("MoneyTotal")) + OrderApi.dbl(o.get(money))));
            g.put("OrderTotal", num(g.get("OrderTotal")) + 1);
            total += OrderApi.dbl(o.get(money));
        }
        List<Map<String, Object>> rows = new ArrayList<>(by.values());
        rows.sort(Comparator.comparingDouble(g -> -OrderApi.dbl(g.get("MoneyTotal"))));
        Map<String, Object> p = Server.page(rows, r);
        p.put("TotalOrder", done.size());
        p.put("TotalMoney", OrderApi.round(total));
        return Server.ok(p);
    }

    /** The user's paid orders nobody has taken yet: [{ID, AllowRecipientID}]. */
    private static Map<String, Object> noAccept(Server.Req r) {
        Map<String, Object> u = Users.get(r.i("userID"));
        if (u == null) return Server.fail("用户不存在");
        if (gift(u)) OrderApi.notice(u, "2", "新手礼包优惠券已到账，快去下单吧", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : Store.find(T, x -> is(x, "PublisherID", u.get("ID")) && state(x) == 2)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ID", o.get("ID"));
            row.put("AllowRecipientID", o.get("AllowRecipientID"));
            out.add(row);
        }
        return Server.ok(out);
    }

    /** Gives the new-user gift coupons once; true when given now. */
    static boolean gift(Map<String, Object> u) {
        if (Store.first("new_gift", g -> num(g.get("UserID")) == num(u.get("ID"))) != null) return false;
        Map<String, Object> mark = new LinkedHashMap<>();
        mark.put("UserID", u.get("ID"));
        Store.insert("new_gift", mark);
        for (Object x : GameApi.list("newUserGift")) {
            Map<String, Object> g = GameApi.obj(x);
            double red = OrderApi.dbl(g.get("ReductionMoney"));
            for (int i = 0; i < Math.max(1, num(g.get("GameNumber"))); i++) {
                OrderApi.addCoupon(u.get("ID"), 0, OrderApi.dbl(g.get("SatisfyMoney")), red, red, 0, null, null, 30);
            }
        }
        return true;
    }

    /** The game (ID) in which the recipient is a newborn daiyu (passed within 30 days) and the user has not ordered him yet; "" otherwise. */
    private static Map<String, Object> newbornGame(Server.Req r) {
        int me = r.i("userID");
        int daiyu = r.i("recipientID");
        if (Store.first(T, o -> is(o, "PublisherID", me) && is(o, "RecipientID", daiyu) && state(o) >= 3) != null) return Server.ok("");
        long since = System.currentTimeMillis() - 30 * 86400000L;
        for (Map<String, Object> a : Store.find("apply", x -> num(x.get("UserID")) == daiyu && "3".equals(x.get("State")))) {
            String pass = String.valueOf(a.get("PassTime"));
            if (pass.length() >= 19 && Long.parseLong(pass.substring(6, 19)) >= since) {
                return Server.ok(String.valueOf(DiscoverApi.game(String.valueOf(a.get("GameID")))));
            }
        }
        return Server.ok("");
    }

    // ---------------------------------------------------------------- taking an order

    /** The first daiyu to grab a paid grab order gets it. */
    private static Map<String, Object> grab(Server.Req r) {
        Map<String, Object> u = Users.get(r.get("RecipientID"));
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (u == null || o == null) return Server.fail("订单不存在");
        if (state(o) != 2 || yes(o.get("IsAccept"))) return Server.fail("此订单已被抢！");
        String busy = busy(num(u.get("ID")));
        if (busy != null) return Server.fail("您还有未完成的订单", busy);
        String no = refusal(u, o);
        if (no != null) return Server.fail(no);
        take(o, u);
        notice(o.get("PublisherID"), "带鱼" + u.get("UserName") + "已接手您的订单，请与带鱼沟通", o);
        notice(u.get("ID"), "恭喜您战胜了其他的带鱼，抢单成功，请等待发单者准备", o);
        return Server.ok("");
    }

    /** {ID (the order), UserName, HeadImg (publisher), AcceptList} of a summon order's room. */
    private static Map<String, Object> room(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("orderID"));
        if (o == null) return Server.fail("订单不存在");
        Map<String, Object> p = Users.get(o.get("PublisherID"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : Store.find("accept_room", x -> num(x.get("OrderID")) == num(o.get("ID")))) {
            Map<String, Object> u = Users.get(a.get("UserID"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ID", u.get("ID"));
            row.put("Name", u.get("UserName"));
            row.put("Sex", u.get("Sex"));
            row.put("Age", Users.age(String.valueOf(u.get("Birthday"))));
            row.put("HeadImg", u.get("HeadImg"));
            row.put("LevelName", Users.apply(u, "ApplyLevel", key(o.get("GameID"))));
            row.put("Video", a.get("Video"));
            row.put("VideoTime", a.get("VideoTime"));
            list.add(row);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ID", o.get("ID"));
        d.put("UserName", p.get("UserName"));
        d.put("HeadImg", p.get("HeadImg"));
        d.put("AcceptList", list);
        return Server.ok(d);
    }

    private static Map<String, Object> inRoom(Object orderId, Object userId) {
        return Store.first("accept_room", a -> num(a.get("OrderID")) == num(orderId) && num(a.get("UserID")) == num(userId));
    }

    /** A daiyu answers a summon order with a voice clip (Base64 MP3). */
    private static Map<String, Object> join(Server.Req r) throws java.io.IOException {
        Map<String, Object> u = Users.get(r.get("userID"));
        Map<String, Object> o = Store.get(T, r.get("OrderID"));
        if (u == null || o == null) return Server.fail("订单不存在");
        if (state(o) != 2 || !yes(o.get("IsAccept"))) return Server.fail("该订单已结束应召");
        if (inRoom(o.get("ID"), u.get("ID")) != null) return Server.fail("您已经应召过该订单");
        String busy = busy(num(u.get("ID")));
        if (busy != null) return Server.fail("您还有未完成的订单", busy);
        String no = refusal(u, o);
        if (no != null) return Server.fail(no);
        if (r.get("Video").isEmpty()) return Server.fail("请先录制语音");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("OrderID", o.get("ID"));
        a.put("UserID", u.get("ID"));
        a.put("Video", Server.saveUpload("Voice", r.get("Video"), "mp3"));
        a.put("VideoTime", r.i("VideoTime"));
        a.put("CreateTime", Server.now());
        Store.insert("accept_room", a);
        notice(o.get("PublisherID"), "有带鱼进入应召房间，快去挑选吧", o);
        return Server.ok("");
    }

    /** A daiyu leaves a summon room. */
    private static Map<String, Object> signOut(Server.Req r) {
        Map<String, Object> a = inRoom(r.get("ID"), r.get("RecipientID"));
        if (a == null) return Server.fail("您不在该应召房间");
        Store.delete("accept_room", a.get("ID"));
        return Server.ok("");
    }

    /** The publisher removes a daiyu from his room. */
    private static Map<String, Object> kick(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (o == null || !is(o, "PublisherID", r.get("PublisherID"))) return Server.fail("订单不存在");
        Map<String, Object> a = inRoom(o.get("ID"), r.get("RecipientID"));
        if (a == null) return Server.fail("该带鱼已不在房间");
        Store.delete("accept_room", a.get("ID"));
        notice(a.get("UserID"), "很遗憾，您已被发单者移出应召房间", o);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("IsCancel", true);
        return Server.ok(d);
    }

    /** The publisher picks a daiyu of his room; the others are told. */
    private static Map<String, Object> select(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (o == null || !is(o, "PublisherID", r.get("PublisherID"))) return Server.fail("订单不存在");
        if (state(o) != 2) return Server.fail("该订单已结束应召");
        Map<String, Object> u = Users.get(r.get("RecipientID"));
        if (u == null || inRoom(o.get("ID"), u.get("ID")) == null) return Server.fail("该带鱼已不在房间");
        if (busy(num(u.get("ID"))) != null) return Server.fail("该带鱼正在服务其他订单");
        for (Map<String, Object> a : Store.find("accept_room", x -> num(x.get("OrderID")) == num(o.get("ID")) && num(x.get("UserID")) != num(u.get("ID")))) {
            notice(a.get("UserID"), "很遗憾，发单者选择了其他带鱼", o);
        }
        take(o, u);
        notice(u.get("ID"), "恭喜您战胜了其他的带鱼，应召成功，请等待发单者准备", o);
        return Server.ok("");
    }

    /** A private order nobody took goes to everyone. */
    private static Map<String, Object> toPublic(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (o == null || !is(o, "PublisherID", r.get("PublisherID"))) return Server.fail("订单不存在");
        if (state(o) != 2 || num(o.get("AllowRecipientID")) == 0) return Server.fail("该订单不是待接的指定订单");
        o.put("AllowRecipientID", 0);
        return Server.ok("");
    }

    // ---------------------------------------------------------------- running an order

    private static Map<String, Object> publisherReady(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (o == null || !is(o, "PublisherID", r.get("PublisherID"))) return Server.fail("订单不存在");
        if (state(o) != 3) return Server.fail("该订单不在进行中");
        if (yes(o.get("PublisherReady"))) return Server.fail("您已经准备好了");
        o.put("PublisherReady", true);
        notice(o.get("RecipientID"), "发单者已准备好了，请开始游戏", o);
        return Server.ok("");
    }

    private static Map<String, Object> recipientReady(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (o == null || !is(o, "RecipientID", r.get("RecipientID"))) return Server.fail("订单不存在");
        if (state(o) != 3) return Server.fail("该订单不在进行中");
        if (!yes(o.get("PublisherReady"))) return Server.fail("发单者还未准备");
        if (yes(o.get("RecipientReady"))) return Server.fail("游戏已经开始");
        o.put("RecipientReady", true);
        notice(o.get("PublisherID"), "带鱼已开始服务，祝您游戏愉快", o);
        return Server.ok(o);
    }

    /** The publisher cancels before the game starts; his money goes back to the wallet. */
    private static Map<String, Object> publisherCancel(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (o == null || !is(o, "PublisherID", r.get("PublisherID"))) return Server.fail("订单不存在");
        if (state(o) < 1 || state(o) > 3 || yes(o.get("RecipientReady"))) return Server.fail("该订单不能取消");
        refund(o, "取消订单退款");
        if (state(o) == 3) notice(o.get("RecipientID"), "发单者已取消订单", o);
        o.put("State", 0);
        o.put("CancelReason", r.get("CancelReason"));
        o.put("CancelTime", Server.now());
        clearRoom(o);
        return Server.ok("");
    }

    /** A public order goes back to the grab centre and costs the daiyu credit; a private one is cancelled and refunded. */
    private static Map<String, Object> recipientCancel(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (o == null || !is(o, "RecipientID", r.get("RecipientID"))) return Server.fail("订单不存在");
        if (state(o) != 3 || yes(o.get("RecipientReady"))) return Server.fail("该订单不能取消");
        Map<String, Object> u = Users.get(o.get("RecipientID"));
        if (num(o.get("AllowRecipientID")) == 0) {
            o.put("State", 2);
            for (String f : new String[]{"RecipientID", "RecipientTime", "PublisherReady", "RecipientReady"}) o.put(f, "");
            u.put("CreditScore", num(u.get("CreditScore")) - CREDIT_PENALTY);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("UserID", u.get("ID"));
            c.put("Score", -CREDIT_PENALTY);
            c.put("Remarks", "无故取消订单" + o.get("OrderNumber"));
            c.put("CreateTime", Server.now());
            Store.insert("credit", c);
            notice(o.get("PublisherID"), "带鱼取消了订单，订单已重新进入接单中心", o);
        } else {
            refund(o, "带鱼取消订单退款");
            o.put("State", 0);
            o.put("CancelTime", Server.now());
            notice(o.get("PublisherID"), "带鱼取消了订单，订单金额已退回钱包", o);
        }
        return Server.ok("");
    }

    /** The publisher confirms a completed order; the daiyu's earning goes into his wallet. */
    private static Map<String, Object> confirm(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (o == null || !is(o, "PublisherID", r.get("PublisherID"))) return Server.fail("订单不存在");
        if (state(o) != 4) return Server.fail("订单还未完成");
        if (yes(o.get("IsPublisherConfirm"))) return Server.fail("订单已确认完成");
        o.put("IsPublisherConfirm", true);
        Map<String, Object> u = Users.get(o.get("RecipientID"));
        double earned = OrderApi.dbl(o.get("SettlementMoney"));
        if (u != null && earned > 0) {
            u.put("TotalMoney", OrderApi.round(OrderApi.dbl(u.get("TotalMoney")) + earned));
            u.put("AvailableWithdrawalsMoney", OrderApi.round(OrderApi.dbl(u.get("AvailableWithdrawalsMoney")) + earned));
            OrderApi.fund(u.get("ID"), "订单收益" + o.get("OrderNumber"), earned);
        }
        notice(o.get("RecipientID"), "发单者已确认完成订单，收益已到账", o);
        return Server.ok("");
    }

    /** The publisher rates the daiyu of a completed order, once. */
    private static Map<String, Object> evaluate(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("OrderID"));
        if (o == null || !is(o, "PublisherID", r.get("UserID"))) return Server.fail("订单不存在");
        if (state(o) < 4) return Server.fail("订单还未完成");
        if (Store.first("evaluate", e -> num(e.get("OrderID")) == num(o.get("ID"))) != null) return Server.fail("该订单已评价");
        String content = r.get("Content").trim();
        if (content.isEmpty()) return Server.fail("请输入评价内容");
        if (content.length() > 100) return Server.fail("评价内容不能超过100字");
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("OrderID", o.get("ID"));
        e.put("PublisherID", o.get("PublisherID"));
        e.put("RecipientID", o.get("RecipientID"));
        e.put("Level", Math.max(0, Math.min(5, r.i("Level"))));
        e.put("Attitude", Math.max(0, Math.min(5, r.i("Attitude"))));
        e.put("Content", content);
        e.put("CreateTime", Server.now());
        Store.insert("evaluate", e);
        return Server.ok("");
    }

    /** The publisher complains about a completed order (the complaint text follows by AddSuggest). */
    private static Map<String, Object> complain(Server.Req r) {
        Map<String, Object> o = Store.get(T, r.get("ID"));
        if (o == null || !is(o, "PublisherID", r.get("PublisherID"))) return Server.fail("订单不存在");
        if (state(o) != 4) return Server.fail(state(o) == 5 ? "该订单已投诉" : "该订单不能投诉");
        o.put("State", 5);
        notice(o.get("RecipientID"), "您的订单" + o.get("OrderNumber") + "被投诉，客服将尽快处理", o);
        return Server.ok("");
    }
}
