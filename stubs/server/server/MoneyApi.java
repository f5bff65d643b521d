/*
 * Part of the server replacement (stubs/server): the wallet's withdrawal side under /Money/ (bound
 * account, withdrawals, earnings, the wallet log) and the daiyu dashboard's settings under /User/
 * (price, taking orders on/off, super daiyu) and the tag screen's /Game/GetLOL and /Game/GetKing.
 *
 * Money (user row, Users.java): TotalMoney is the wallet balance; AvailableWithdrawalsMoney the
 * part of it earned from orders (OrderFlowApi ConfirmOrder adds to both), which is what may be
 * withdrawn (never more than the balance); a withdrawal takes the amount off both and holds it in
 * FrozenMoney until the operator pays it out (no operator here, so it stays there).
 *
 * Store tables: "bank" {UserID, BankID (catalogue "banks"), Number, User (holder), CreateTime}, one
 * per user; "withdraw" {UserID, Money, BankID, Number, State 1 (申请中), CreateTime}; "fund" rows
 * (OrderApi.fund) for each withdrawal. The daiyu settings change the user row's ApplyPrice,
 * ApplyIsReceive and ApplyType at the game key (1..4, 6, 7) and the "apply" row (OrderApi.java).
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MoneyApi {
    private MoneyApi() {
    }

    public static void register() {
        Server.route("/Money/GetBindBank", r -> {
            Map<String, Object> b = bank(r.i("userID"));
            if (b == null) return Server.ok("");
            Map<String, Object> d = new LinkedHashMap<>();
            for (String f : new String[]{"BankID", "Number", "User"}) d.put(f, b.get(f));
            return Server.ok(d);
        });
        Server.route("/Money/BindBank", MoneyApi::bindBank);
        Server.route("/Money/ApplyWithdrawals", MoneyApi::withdraw);
        Server.route("/Money/GetWithdrawalsMoney", r -> {
            double sum = 0;
            for (Map<String, Object> o : Store.find(OrderApi.TABLE, o -> OrderFlowApi.is(o, "RecipientID", r.i("userID"))
                    && OrderFlowApi.yes(o.get("IsPublisherConfirm")))) {
                sum += OrderApi.dbl(o.get("SettlementMoney"));
            }
            return Server.ok(OrderApi.round(sum));
        });
        Server.route("/Money/GetFundChange", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : Store.find("fund", x -> OrderApi.num(x.get("UserID")) == r.i("userID"))) out.add(0, f);
            return Server.ok(Server.page(out, r));
        });
        Server.route("/User/UpdateApplyPrice", MoneyApi::updatePrice);
        Server.route("/User/ONReceive", MoneyApi::toggleReceive);
        Server.route("/User/SuperApply", MoneyApi::superApply);
        Server.route("/Game/GetLOL", r -> Server.ok(GameApi.levels(1)));
        Server.route("/Game/GetKing", r -> Server.ok(GameApi.levels(2)));
    }

    static Map<String, Object> bank(int userId) {
        return Store.first("bank", b -> OrderApi.num(b.get("UserID")) == userId);
    }

    /** Binds or changes the withdrawal account, with the SMS code sent to the user's phone. */
    private static Map<String, Object> bindBank(Server.Req r) {
        Map<String, Object> u = Users.get(r.get("UserID"));
        if (u == null) return Server.fail("用户不存在");
        boolean known = false;
        for (Object b : GameApi.list("banks")) known |= String.valueOf(GameApi.obj(b).get("ID")).equals(r.get("BankID"));
        if (!known) return Server.fail("银行不能为空!");
        if (r.get("user").trim().isEmpty()) return Server.fail("银行开户名不能为空!");
        if (r.get("Number").trim().isEmpty()) return Server.fail("银行卡号不能为空!");
        if (!Server.checkSms(String.valueOf(u.get("Phone")), r.get("verification").trim())) return Server.fail("验证码错误");
        Map<String, Object> b = bank(OrderApi.num(u.get("ID")));
        if (b == null) b = Store.insert("bank", new LinkedHashMap<>());
        b.put("UserID", u.get("ID"));
        b.put("BankID", r.i("BankID"));
        b.put("Number", r.get("Number").trim());
        b.put("User", r.get("user").trim());
        b.put("CreateTime", Server.now());
        return Server.ok("");
    }

    /** Takes an amount of the earnings (at most the balance) out of the wallet for payout. */
    private static Map<String, Object> withdraw(Server.Req r) {
        Map<String, Object> u = Users.get(r.get("UserID"));
        if (u == null) return Server.fail("用户不存在");
        double money = OrderApi.round(r.d("Money"));
        if (money <= 0) return Server.fail("请输入提现金额");
        Map<String, Object> b = bank(OrderApi.num(u.get("ID")));
        if (b == null) return Server.fail("请先绑定银行卡");
        double earned = OrderApi.dbl(u.get("AvailableWithdrawalsMoney"));
        double balance = OrderApi.dbl(u.get("TotalMoney"));
        if (money > Math.min(earned, balance)) return Server.fail("对不起，您暂时没有这么多可提现金额!");
        u.put("AvailableWithdrawalsMoney", OrderApi.round(earned - money));
        u.put("TotalMoney", OrderApi.round(balance - money));
        u.put("FrozenMoney", OrderApi.round(OrderApi.dbl(u.get("FrozenMoney")) + money));
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("UserID", u.get("ID"));
        w.put("Money", money);
        w.put("BankID", b.get("BankID"));
        w.put("Number", b.get("Number"));
        w.put("State", 1);
        w.put("CreateTime", Server.now());
        Store.insert("withdraw", w);
        OrderApi.fund(u.get("ID"), "申请提现", -money);
        return Server.ok("");
    }

    /** The user row, when he is a passed daiyu of the game key; else null. */
    private static Map<String, Object> daiyu(Server.Req r) {
        Map<String, Object> u = Users.get(r.get("UserID"));
        if (u == null || !DiscoverApi.KEYS.contains(r.get("GameID"))) return null;
        String type = Users.apply(u, "ApplyType", r.get("GameID"));
        return type.isEmpty() || type.equals("0") ? null : u;
    }

    private static Map<String, Object> application(Map<String, Object> u, String key) {
        return Store.first("apply", a -> OrderApi.num(a.get("UserID")) == OrderApi.num(u.get("ID")) && key.equals(String.valueOf(a.get("GameID"))));
    }

    private static Map<String, Object> updatePrice(Server.Req r) {
        Map<String, Object> u = daiyu(r);
        if (u == null) return Server.fail("您还不是该游戏的带鱼");
        double price = OrderApi.round(r.d("Price"));
        if (price <= 0) return Server.fail("价格不能为0");
        Users.setApply(u, "ApplyPrice", r.get("GameID"), Json.write(price));
        Map<String, Object> a = application(u, r.get("GameID"));
        if (a != null) a.put("Price", Json.write(price));
        return Server.ok("");
    }

    /** Turns taking orders of one game on or off: {IsReceive}. */
    private static Map<String, Object> toggleReceive(Server.Req r) {
        Map<String, Object> u = daiyu(r);
        if (u == null) return Server.fail("您还不是该游戏的带鱼");
        boolean on = !OrderFlowApi.yes(Users.apply(u, "ApplyIsReceive", r.get("GameID")));
        Users.setApply(u, "ApplyIsReceive", r.get("GameID"), on);
        Map<String, Object> a = application(u, r.get("GameID"));
        if (a != null) a.put("IsReceive", on);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("IsReceive", on);
        return Server.ok(d);
    }

    /** A passed daiyu of a game becomes a 超级带鱼 of it (official prices); no operator review here. */
    private static Map<String, Object> superApply(Server.Req r) {
        Map<String, Object> u = daiyu(r);
        if (u == null) return Server.fail("您还不是该游戏的带鱼");
        if (Users.apply(u, "ApplyType", r.get("GameID")).equals("2")) return Server.fail("您已经是超级带鱼了");
        Users.setApply(u, "ApplyType", r.get("GameID"), "2");
        Map<String, Object> a = application(u, r.get("GameID"));
        if (a != null) a.put("PassType", "2");
        return Server.ok("");
    }
}
