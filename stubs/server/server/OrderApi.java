/*
 * Part of the server replacement (stubs/server): orders and the money around them. Creating an
 * order, paying it from the wallet, order details, the recipient completing the rounds,
 * coupons, the daiyu application and wallet recharge through the billing stand-in. The other
 * order endpoints (grab, rooms, ready, cancel, confirm, lists) belong in this module too.
 *
 * Store table "order" (a live Map, change it in place):
 *   ID int; OrderNumber String; PublisherID int; RecipientID int or "" (none yet);
 *   AllowRecipientID int (0 public, else the only user who may take it); GameID, AreaID, PriceID int;
 *   Task String (level name); Type int (2 超级, 3 普通); Money double (unit price);
 *   GameNumber int (rounds, hours or half-hours, see GetGame Hour/Multiple); Remarks String;
 *   Sex String (wanted sex "", "0", "1"); IsAccept boolean (true 应召 order, false grab order);
 *   State int (0 cancelled, 1 unpaid, 2 paid, 3 running, 4 completed, 5 complained, 6 handled);
 *   PayMoney double (amount due Money*GameNumber while unpaid, then the amount actually paid);
 *   CouponID int (0 none); SettlementMoney double or "" (the recipient's earning, set on completion,
 *   credited by ConfirmOrder); PublisherReady, RecipientReady, IsPublisherConfirm "" or true;
 *   PublisherTime, PayTime, RecipientTime, CompleteTime, CancelTime "/Date(ms+0800)/" or "".
 * Store table "order_record": {OrderID int, IsSuccess "0" 胜 / "1" 负 / "2" 没打, Img upload path or ""},
 *   GameNumber rows per completed order, in round order.
 * Store table "coupon": {UserID int, Type int (0 满减, 1 免单, 2 体验, 3 每满减, 4 折扣), SatisfyMoney,
 *   ReductionMoney, Money double, GameNumber int (0 any, else the units it covers), GameID and
 *   DaiYuType String ("1,2" lists; absent = any), EndTime "/Date/", EndMs long, State int (0 unused,
 *   1 used), New boolean, OrderID int}. Add one with addCoupon().
 * Store table "apply" (daiyu applications): {UserID int, GameID String (the ApplyType key: 1..4, 6,
 *   7 = 全军出击), Type "1", AreaID, LevelID int, Name, QQ, Carded, CardedImg, CardedImg2, LevelImg,
 *   Bond, Price String, State String (1 申请中, 2 rejected, 3 passed, 4 cancelled), PassType ("3"
 *   普通 own price, "2" 超级), IsReceive boolean, ApplyTime, InvestigateTime, PassTime "/Date/"}.
 *   No operator reviews here, so an application passes at once and fills the user row's ApplyType
 *   ("3"), ApplyPrice, ApplyLevel (level name) and ApplyIsReceive ("true") at its game key.
 * Store table "recharge": {UserID int, SerialNumber String, Money double, Type int (0 微信, 1 支付宝),
 *   State int (1 unpaid, 2 paid), CreateTime "/Date/"}.
 * Store table "fund" (wallet changes, for GetFundChange): {UserID int, Describe String,
 *   ChangeFund double (signed), CreateTime "/Date/"}. Add one with fund().
 * The wallet balance is the user row's TotalMoney (Users.java).
 *
 * Routes (params case-insensitive):
 *   POST /Order/AddOrder     PublisherID, GameID, AreaID, Task, Money, GameNumber, Type, Remarks, Sex,
 *                            IsAccept, AllowRecipientID, PriceID -> {ID, OrderNumber}; an unfinished
 *                            order fails with Data "true" (as publisher) or "false" (as recipient)
 *   POST /Order/PayOrder     PublisherID, ID, CouponID -> the paid Order; pushes 订单推送 (type 3) to the daiyus
 *                            who may take it (OrderFlowApi.refusal)
 *   GET  /Order/GetPublisherOrderDetails, /Order/GetRecipientOrderDetails  userID, orderID
 *                            -> {Order, ActualAmount, RecordList}, or Data "" when not the user's
 *   POST /Order/CompleteOrder RecipientID, ID, IsSuccess ("0,1,2", one per round; for hourly orders
 *                            one covers all units), Img (Base64 JPEGs joined with ",", optional)
 *   GET  /User/GetCouponAll  userID, type (0 unused, 1 used, 2 expired), pageIndex, pageSize
 *                            -> page of {New, Expiration, CouponList}
 *   POST /User/AddApply      UserID, GameID, AreaID, LevelID, Name, QQ, Price, Carded
 *   GET  /User/GetApply      UserID, GameID -> the application, or Data ""
 *   POST /Money/AddRecharge  UserID, Money, Type -> {SerialNumber, Money, NotifyUrl}
 *   POST /Money/RechargeNotify  SerialNumber, Money, TradeState (SUCCESS): the payment service's
 *                            notification (sent by the billing stand-in only when it is set paid)
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OrderApi {
    public static final String TABLE = "order";

    private OrderApi() {
    }

    public static void register() {
        Server.route("/Order/AddOrder", OrderApi::addOrder);
        Server.route("/Order/PayOrder", OrderApi::payOrder);
        Server.route("/Order/GetPublisherOrderDetails", r -> details(r, true));
        Server.route("/Order/GetRecipientOrderDetails", r -> details(r, false));
        Server.route("/Order/CompleteOrder", OrderApi::complete);
        Server.route("/User/GetCouponAll", OrderApi::coupons);
        Server.route("/User/AddApply", OrderApi::addApply);
        Server.route("/User/GetApply", r -> {
            Map<String, Object> a = Store.first("apply", x -> num(x.get("UserID")) == r.i("UserID")
                    && String.valueOf(x.get("GameID")).equals(r.get("GameID")));
            return Server.ok(a == null ? "" : a);
        });
        Server.route("/Money/AddRecharge", r -> {
            Map<String, Object> u = Users.get(r.get("UserID"));
            double money = round(r.d("Money"));
            if (u == null) return Server.fail("用户不存在");
            if (money <= 0) return Server.fail("请输入充值金额");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("UserID", u.get("ID"));
            c.put("SerialNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (10000 + Store.nextId("serial")));
            c.put("Money", money);
            c.put("Type", r.i("Type") == 1 ? 1 : 0);
            c.put("State", 1);
            c.put("CreateTime", Server.now());
            Store.insert("recharge", c);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("SerialNumber", c.get("SerialNumber"));
            d.put("Money", money);
            d.put("NotifyUrl", "/Money/RechargeNotify");
            return Server.ok(d);
        });
        Server.route("/Money/RechargeNotify", r -> {
            Map<String, Object> c = Store.first("recharge", x -> x.get("SerialNumber").equals(r.get("SerialNumber")));
            if (c == null) return Server.fail("订单不存在");
            if (!r.get("TradeState").equals("SUCCESS") || round(r.d("Money")) != (Double) c.get("Money")) return Server.fail("未支付");
            if (num(c.get("State")) == 2) return Server.ok("");
            c.put("State", 2);
            Map<String, Object> u = Users.get(c.get("UserID"));
            u.put("TotalMoney", round(dbl(u.get("TotalMoney")) + (Double) c.get("Money")));
            fund(u.get("ID"), num(c.get("Type")) == 1 ? "支付宝充值" : "微信充值", (Double) c.get("Money"));
            return Server.ok("");
        });
    }

    /** A new unpaid order. */
    private static Map<String, Object> addOrder(Server.Req r) {
        Map<String, Object> u = Users.get(r.get("PublisherID"));
        if (u == null) return Server.fail("用户不存在");
        int me = num(u.get("ID"));
        if (GameApi.game(r.get("GameID")).isEmpty()) return Server.fail("请先选择游戏");
        if (r.get("Task").isEmpty()) return Server.fail("请先选择段位");
        if (r.d("Money") <= 0) return Server.fail("请选择价格");
        if (r.i("GameNumber") <= 0) return Server.fail("请选择局数");
        int allow = r.i("AllowRecipientID");
        if (allow != 0 && Users.get(allow) == null) return Server.fail("对方不存在");
        if (allow == me) return Server.fail("不能给自己下单");
        if (Store.first(TABLE, o -> num(o.get("PublisherID")) == me && (num(o.get("State")) == 2 || num(o.get("State")) == 3)) != null) {
            return Server.fail("您还有未完成的订单", "true");
        }
        if (Store.first(TABLE, o -> String.valueOf(o.get("RecipientID")).equals(String.valueOf(me)) && num(o.get("State")) == 3) != null) {
            return Server.fail("您还有未完成的带鱼订单", "false");
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("OrderNumber", "");
        o.put("PublisherID", me);
        o.put("RecipientID", "");
        o.put("AllowRecipientID", allow);
        o.put("GameID", r.i("GameID"));
        o.put("AreaID", r.i("AreaID"));
        o.put("PriceID", r.i("PriceID"));
        o.put("Task", r.get("Task"));
        o.put("Type", r.i("Type") == 2 ? 2 : 3);
        o.put("Money", round(r.d("Money")));
        o.put("GameNumber", r.i("GameNumber"));
        o.put("Remarks", r.get("Remarks"));
        o.put("Sex", r.get("Sex"));
        o.put("IsAccept", r.get("IsAccept").equals("true"));
        o.put("State", 1);
        o.put("PayMoney", round(r.d("Money") * r.i("GameNumber")));
        o.put("CouponID", 0);
        o.put("SettlementMoney", "");
        for (String f : new String[]{"PublisherReady", "RecipientReady", "IsPublisherConfirm", "PayTime",
                "RecipientTime", "CompleteTime", "CancelTime"}) {
            o.put(f, "");
        }
        o.put("PublisherTime", Server.now());
        Store.insert(TABLE, o);
        o.put("OrderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (10000 + num(o.get("ID"))));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ID", o.get("ID"));
        d.put("OrderNumber", o.get("OrderNumber"));
        return Server.ok(d);
    }

    /** Pays an unpaid order from the wallet, with an optional coupon. */
    private static Map<String, Object> payOrder(Server.Req r) {
        Map<String, Object> o = Store.get(TABLE, r.get("ID"));
        if (o == null || num(o.get("PublisherID")) != r.i("PublisherID")) return Server.fail("订单不存在");
        if (num(o.get("State")) != 1) return Server.fail("该订单已支付");
        Map<String, Object> u = Users.get(o.get("PublisherID"));
        Map<String, Object> c = null;
        double pay = round(dbl(o.get("Money")) * num(o.get("GameNumber")));
        if (r.i("CouponID") != 0) {
            c = Store.get("coupon", r.get("CouponID"));
            if (c == null || num(c.get("UserID")) != num(u.get("ID")) || num(c.get("State")) != 0
                    || ((Number) c.get("EndMs")).longValue() < System.currentTimeMillis()) {
                return Server.fail("优惠券不可用");
            }
            double off = discount(c, o);
            if (off <= 0) return Server.fail("该订单不满足优惠券的使用条件");
            pay = round(Math.max(0, pay - off));
        }
        if (dbl(u.get("TotalMoney")) < pay) return Server.fail("余额不足，请先充值");
        u.put("TotalMoney", round(dbl(u.get("TotalMoney")) - pay));
        if (pay > 0) fund(u.get("ID"), "支付订单" + o.get("OrderNumber"), -pay);
        if (c != null) {
            c.put("State", 1);
            c.put("OrderID", o.get("ID"));
            o.put("CouponID", c.get("ID"));
        }
        o.put("State", 2);
        o.put("PayMoney", pay);
        o.put("PayTime", Server.now());
        notice(u, "1", "下单成功", o.get("ID"));
        // 订单推送 (type 3) to every daiyu who may take it; the app opens the grab centre from it
        for (Map<String, Object> d : Store.all(Users.TABLE)) if (OrderFlowApi.refusal(d, o) == null) notice(d, "3", "您有新的订单，快去抢单吧", o.get("ID"));
        return Server.ok(o);
    }

    /**
     * What a coupon takes off an order; 0 when it does not apply (other game or order type, amount
     * out of range). A coupon with GameNumber N > 0 covers at most N units of the order.
     */
    public static double discount(Map<String, Object> c, Map<String, Object> o) {
        if (!listed(c.get("GameID"), o.get("GameID")) || !listed(c.get("DaiYuType"), o.get("Type"))) return 0;
        double total = dbl(o.get("Money")) * num(o.get("GameNumber"));
        int n = num(c.get("GameNumber"));
        double base = n > 0 ? dbl(o.get("Money")) * Math.min(n, num(o.get("GameNumber"))) : total;
        double s = dbl(c.get("SatisfyMoney"));
        double red = dbl(c.get("ReductionMoney"));
        double max = dbl(c.get("Money"));
        double off;
        switch (num(c.get("Type"))) {
            case 0: off = total >= s ? red : 0; break;
            case 1: off = total >= s && total <= red ? base : 0; break;
            case 2: off = total >= s && total <= red ? Math.min(max, base) : 0; break;
            case 3: off = s > 0 ? Math.min(max, Math.floor(total / s) * red) : 0; break;
            case 4: off = Math.min(max, base * (1 - red)); break;
            default: off = 0;
        }
        return round(Math.min(off, total));
    }

    private static boolean listed(Object list, Object value) {
        if (list == null || list.toString().isEmpty()) return true;
        return Arrays.asList(list.toString().split(",")).contains(String.valueOf(value));
    }

    private static Map<String, Object> details(Server.Req r, boolean publisher) {
        Map<String, Object> o = Store.get(TABLE, r.get("orderID"));
        String me = r.get("userID");
        if (o == null || !(String.valueOf(o.get("PublisherID")).equals(me) || String.valueOf(o.get("RecipientID")).equals(me))) {
            return Server.ok("");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("Order", o);
        d.put("ActualAmount", publisher ? o.get("PayMoney") : o.get("SettlementMoney"));
        d.put("RecordList", records(o.get("ID")));
        return Server.ok(d);
    }

    public static List<Map<String, Object>> records(Object orderId) {
        return Store.find("order_record", x -> num(x.get("OrderID")) == num(orderId));
    }

    /** The recipient posts the rounds' results; the order is completed. */
    private static Map<String, Object> complete(Server.Req r) throws java.io.IOException {
        Map<String, Object> o = Store.get(TABLE, r.get("ID"));
        if (o == null || !String.valueOf(o.get("RecipientID")).equals(r.get("RecipientID"))) return Server.fail("订单不存在");
        if (num(o.get("State")) != 3) return Server.fail("该订单不在进行中");
        if (!"true".equals(String.valueOf(o.get("PublisherReady"))) || !"true".equals(String.valueOf(o.get("RecipientReady")))) {
            return Server.fail("游戏还未开始");
        }
        List<String> results = new ArrayList<>();
        for (String s : r.get("IsSuccess").split(",")) {
            if (s.trim().isEmpty()) continue;
            if (!Arrays.asList("0", "1", "2").contains(s.trim())) return Server.fail("游戏结果有误");
            results.add(s.trim());
        }
        if (results.isEmpty()) return Server.fail("请先选择游戏结果");
        String[] imgs = r.get("Img").isEmpty() ? new String[0] : r.get("Img").split(",");
        int units = num(o.get("GameNumber"));
        int played = 0;
        Map<String, Object> u = Users.get(o.get("RecipientID"));
        for (int i = 0; i < units; i++) {
            Map<String, Object> rec = new LinkedHashMap<>();
            rec.put("OrderID", o.get("ID"));
            rec.put("IsSuccess", results.get(Math.min(i, results.size() - 1)));
            rec.put("Img", i < imgs.length ? Server.saveUpload("Record", imgs[i], "jpg") : "");
            Store.insert("order_record", rec);
            if (!rec.get("IsSuccess").equals("2")) played++;
        }
        o.put("State", 4);
        o.put("CompleteTime", Server.now());
        o.put("SettlementMoney", round(dbl(o.get("Money")) * played));
        if (u != null) {
            u.put("RecipientCount", num(u.get("RecipientCount")) + 1);
            int win = 0;
            int games = 0;
            for (Map<String, Object> x : Store.find("order_record", x -> {
                Map<String, Object> xo = Store.get(TABLE, x.get("OrderID"));
                return xo != null && String.valueOf(xo.get("RecipientID")).equals(String.valueOf(u.get("ID")));
            })) {
                if (x.get("IsSuccess").equals("0")) win++;
                if (!x.get("IsSuccess").equals("2")) games++;
            }
            u.put("WinProbability", games == 0 ? 0.0 : Math.round(win * 100.0 / games) / 100.0);
        }
        notice(Users.get(o.get("PublisherID")), "1", "带鱼陪玩服务结束，请确认完成订单", o.get("ID"));
        return Server.ok("");
    }

    private static Map<String, Object> coupons(Server.Req r) {
        int me = r.i("userID");
        int type = r.i("type");
        long now = System.currentTimeMillis();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : Store.find("coupon", x -> num(x.get("UserID")) == me)) {
            boolean used = num(c.get("State")) == 1;
            long end = ((Number) c.get("EndMs")).longValue();
            if (type == 0 ? used || end < now : type == 1 ? !used : used || end >= now) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("New", c.get("New"));
            row.put("Expiration", type == 0 && end - now < 3 * 86400000L);
            Map<String, Object> list = new LinkedHashMap<>(c);
            list.remove("EndMs");
            row.put("CouponList", list);
            rows.add(row);
            if (type == 0) c.put("New", false);
        }
        return Server.ok(Server.page(rows, r));
    }

    /** Gives a user a coupon valid for some days (gifts, redeem codes, task rewards); returns it. */
    public static Map<String, Object> addCoupon(Object userId, int type, double satisfy, double reduction,
                                                double money, int gameNumber, String gameIds, String daiyuTypes, int days) {
        Map<String, Object> c = new LinkedHashMap<>();
        long end = System.currentTimeMillis() + days * 86400000L;
        c.put("UserID", num(userId));
        c.put("Type", type);
        c.put("SatisfyMoney", satisfy);
        c.put("ReductionMoney", reduction);
        c.put("Money", money);
        c.put("GameNumber", gameNumber);
        if (gameIds != null) c.put("GameID", gameIds);
        if (daiyuTypes != null) c.put("DaiYuType", daiyuTypes);
        c.put("EndTime", Server.date(end));
        c.put("EndMs", end);
        c.put("State", 0);
        c.put("New", true);
        c.put("OrderID", 0);
        return Store.insert("coupon", c);
    }

    /** A daiyu application; passes at once (no operator here). */
    private static Map<String, Object> addApply(Server.Req r) {
        Map<String, Object> u = Users.get(r.get("UserID"));
        String game = r.get("GameID");
        if (u == null) return Server.fail("用户不存在");
        if (!Arrays.asList("1", "2", "3", "4", "6", "7").contains(game)) return Server.fail("请选择游戏");
        String lookup = game.equals("7") ? "5" : game;
        String area = "";
        for (Map<String, Object> a : GameApi.areas(lookup)) if (String.valueOf(a.get("ID")).equals(r.get("AreaID"))) area = "ok";
        String level = "";
        for (Map<String, Object> l : GameApi.levels(lookup)) {
            if (String.valueOf(l.get("ID")).equals(r.get("LevelID"))) level = String.valueOf(l.get("LevelName"));
        }
        if (area.isEmpty()) return Server.fail("请选择大区");
        if (level.isEmpty()) return Server.fail("请选择段位");
        if (r.get("Name").trim().isEmpty()) return Server.fail("请填写真实姓名");
        if (!r.get("QQ").trim().matches("[0-9]{5,12}")) return Server.fail("请填写正确的QQ号");
        if (r.d("Price") <= 0) return Server.fail("请填写价格");
        Map<String, Object> a = Store.first("apply", x -> num(x.get("UserID")) == num(u.get("ID")) && x.get("GameID").equals(game));
        if (a != null && (a.get("State").equals("1") || a.get("State").equals("3"))) return Server.fail("你已经申请过该游戏的带鱼了");
        if (a != null && a.get("State").equals("4")) return Server.fail("该游戏带鱼资格已被取消，如需恢复请联系在线客服!");
        if (a == null) a = Store.insert("apply", new LinkedHashMap<>());
        a.put("UserID", u.get("ID"));
        a.put("GameID", game);
        a.put("Type", "1");
        a.put("AreaID", r.i("AreaID"));
        a.put("LevelID", r.i("LevelID"));
        a.put("Name", r.get("Name").trim());
        a.put("QQ", r.get("QQ").trim());
        a.put("Carded", r.get("Carded").trim());
        for (String f : new String[]{"CardedImg", "CardedImg2", "LevelImg", "Bond"}) a.put(f, "");
        a.put("Price", Json.write(round(r.d("Price"))));
        a.put("State", "3");
        a.put("PassType", "3");
        a.put("IsReceive", true);
        a.put("ApplyTime", Server.now());
        a.put("InvestigateTime", Server.now());
        a.put("PassTime", Server.now());
        Users.setApply(u, "ApplyType", game, "3");
        Users.setApply(u, "ApplyPrice", game, Json.write(round(r.d("Price"))));
        Users.setApply(u, "ApplyLevel", game, level);
        Users.setApply(u, "ApplyIsReceive", game, "true");
        return Server.ok("");
    }

    /** Adds a wallet change row (Describe, signed ChangeFund) for a user. */
    public static void fund(Object userId, String describe, double change) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("UserID", num(userId));
        f.put("Describe", describe);
        f.put("ChangeFund", round(change));
        f.put("CreateTime", Server.now());
        Store.insert("fund", f);
    }

    /** An IM custom notification to a user, as MainActivity.getNoticfation reads it (type 1 = 订单通知, 2 = 系统消息; isPublisher "False" tells the recipient). */
    public static void notice(Map<String, Object> user, String type, String text, Object orderId) {
        if (user == null) return;
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("ID", orderId);
        n.put("type", type);
        n.put("myattach", text);
        n.put("title", type.equals("3") ? "订单推送" : type.equals("2") ? "系统消息" : "订单通知");
        n.put("img", "");
        n.put("androidUrl", "");
        Map<String, Object> o = Store.get("order", orderId);
        if (o != null) n.put("isPublisher", num(o.get("PublisherID")) == num(user.get("ID")) ? "True" : "False");
        ImCloud.notify(String.valueOf(user.get("Code")), Json.write(n));
    }

    static int num(Object v) {
        return Server.toInt(v, 0);
    }

    static double dbl(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
