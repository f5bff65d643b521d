/*
 * Part of the server replacement (stubs/server): accounts and profiles under /User/ (sign-up with
 * an SMS code, phone / QQ / WeChat login, password and phone changes, QQ and WeChat binding, profile reads
 * and edits, favourite games). The user row's fields are listed in Users.java.
 * A sign-up with an invitation code pushes the inviter a 新用户推荐 notice (IM custom notification type 5).
 * SMS code types (GetShortMessage): 0 sign-up, 1/2 bank, 3 find password, 5 bind, 6 old phone, 7 new phone.
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UserAccountApi {
    private UserAccountApi() {
    }

    public static void register() {
        Server.route("/User/GetPhone", r -> Server.ok(Users.byPhone(r.get("phone")) != null));
        Server.route("/User/GetShortMessage", r -> {
            String phone = r.get("phone").trim();
            if (phone.isEmpty()) return Server.fail("手机号不能为空");
            boolean known = Users.byPhone(phone) != null;
            String type = r.get("type");
            if (type.equals("3") && !known) return Server.fail("该用户不存在");
            if ((type.equals("5") || type.equals("7")) && known) return Server.fail("该手机号已被绑定");
            Server.sendSms(phone);
            return Server.ok("验证码已发送，请注意查收");
        });
        Server.route("/User/RegisterUser", UserAccountApi::registerUser);
        Server.route("/User/Login", UserAccountApi::login);
        Server.route("/User/FindPassWord", r -> {
            Map<String, Object> u = Users.byPhone(r.get("phone"));
            if (u == null) return Server.fail("该用户不存在");
            if (r.get("passWord").isEmpty()) return Server.fail("密码不能为空");
            if (!Server.checkSms(r.get("phone"), r.get("verification"))) return Server.fail("验证码错误");
            u.put("Password", r.get("passWord"));
            return Server.ok("");
        });
        Server.route("/User/UpdatePassWord", r -> {
            Map<String, Object> u = Users.get(r.get("ID"));
            if (u == null) return Server.fail("用户不存在");
            if (!r.get("passWord").equals(u.get("Password"))) return Server.fail("原密码错误");
            if (r.get("newPWD").isEmpty()) return Server.fail("新密码不能为空");
            u.put("Password", r.get("newPWD"));
            return Server.ok("");
        });
        Server.route("/User/BindPhone", r -> {
            Map<String, Object> u = Users.get(r.get("ID"));
            String phone = r.get("Phone");
            if (u == null) return Server.fail("用户不存在");
            if (phone.isEmpty()) return Server.fail("手机号不能为空");
            if (Users.byPhone(phone) != null) return Server.fail("该手机号已被绑定");
            if (!Server.checkSms(phone, r.get("verification"))) return Server.fail("验证码错误");
            u.put("Phone", phone);
            if (!r.get("Password").isEmpty()) u.put("Password", r.get("Password"));
            return Server.ok("");
        });
        Server.route("/User/UpdateBindPhone", r -> {
            Map<String, Object> u = Users.get(r.get("ID"));
            String phone = r.get("newPhone");
            if (u == null) return Server.fail("用户不存在");
            if (phone.isEmpty()) return Server.fail("新手机不能为空");
            if (Users.byPhone(phone) != null) return Server.fail("该手机号已被绑定");
            if (!Server.checkSms(String.valueOf(u.get("Phone")), r.get("oldVerification"))) return Server.fail("原手机验证码错误");
            if (!Server.checkSms(phone, r.get("newVerification"))) return Server.fail("新手机验证码错误");
            u.put("Phone", phone);
            return Server.ok("");
        });
        Server.route("/User/BindQQ", r -> {
            Map<String, Object> u = Users.get(r.get("ID"));
            if (u == null) return Server.fail("用户不存在");
            if (r.get("QQ").isEmpty()) return Server.fail("QQ绑定失败");
            Map<String, Object> other = Users.by("QQ", r.get("QQ"));
            if (other != null && other != u) return Server.fail("该QQ已绑定其他账号");
            u.put("QQ", r.get("QQ"));
            Map<String, Object> answer = Server.ok("");
            answer.put("QQ绑定成功", "QQ绑定成功"); // SetZhbdActivity toasts this key on success
            return answer;
        });
        Server.route("/User/BindWeiXin", r -> {
            Map<String, Object> u = Users.get(r.get("ID"));
            if (u == null) return Server.fail("用户不存在");
            if (r.get("WeiXin").isEmpty()) return Server.fail("微信绑定失败");
            Map<String, Object> other = Users.by("WeiXin", r.get("WeiXin"));
            if (other != null && other != u) return Server.fail("该微信已绑定其他账号");
            u.put("WeiXin", r.get("WeiXin"));
            return Server.ok("");
        });
        Server.route("/User/GetUser", r -> {
            Map<String, Object> u = Users.get(r.get("userID"));
            return u == null ? Server.fail("用户不存在") : Server.ok(Users.view(u));
        });
        Server.route("/User/GetUserForCode", r -> {
            Map<String, Object> u = Users.byCode(r.get("code"));
            return u == null ? Server.fail("用户不存在") : Server.ok(Users.view(u));
        });
        Server.route("/User/GetOwnInfo", r -> {
            Map<String, Object> u = Users.get(r.get("userID"));
            if (u == null) return Server.fail("用户不存在");
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("User", Users.own(u));
            d.put("ApplyType", u.get("ApplyType"));
            d.put("AvailableMoney", u.get("TotalMoney"));
            d.put("AvailableWithdrawalsMoney", u.get("AvailableWithdrawalsMoney"));
            return Server.ok(d);
        });
        Server.route("/User/UpdateUser", r -> {
            Map<String, Object> u = Users.get(r.get("ID"));
            if (u == null) return Server.fail("用户不存在");
            for (String f : new String[]{"UserName", "Sex", "Birthday", "Province", "City", "X", "Y"}) {
                if (!r.get(f).isEmpty()) u.put(f, r.get(f).trim());
            }
            if (!r.get("HeadImg").isEmpty()) u.put("HeadImg", Server.saveUpload("HeadImg", r.get("HeadImg"), "jpg"));
            return Server.ok("");
        });
        Server.route("/User/AddInterest", r -> {
            Map<String, Object> u = Users.get(r.get("UserID"));
            if (u == null) return Server.fail("用户不存在");
            for (String g : r.get("GameID").split(",")) {
                g = g.trim();
                if (!GameApi.game(g).isEmpty() && !u.get("Interest").toString().contains("," + g + ",")) {
                    u.put("Interest", u.get("Interest") + g + ",");
                }
            }
            return Server.ok("");
        });
    }

    private static Map<String, Object> registerUser(Server.Req r) {
        String phone = r.get("Phone").trim();
        String password = r.get("Password");
        if (phone.isEmpty()) return Server.fail("手机号不能为空");
        if (password.isEmpty()) return Server.fail("密码不能为空");
        Map<String, Object> inviter = null;
        if (!r.get("InvitationCode").isEmpty()) {
            inviter = Users.by("InvitationCode", r.get("InvitationCode").trim());
            if (inviter == null) return Server.fail("邀请码不存在");
        }
        Map<String, Object> u = Users.byPhone(phone);
        String qq = r.get("QQ");
        String wx = r.get("WeiXin");
        if (u != null && (qq + wx).isEmpty()) return Server.fail("该手机号已注册");
        if (u != null && !password.equals(u.get("Password"))) return Server.fail("该手机号已注册，密码错误");
        if (!qq.isEmpty() && Users.by("QQ", qq) != null) return Server.fail("该QQ已绑定其他账号");
        if (!wx.isEmpty() && Users.by("WeiXin", wx) != null) return Server.fail("该微信已绑定其他账号");
        if (!Server.checkSms(phone, r.get("verification"))) return Server.fail("验证码错误");
        if (u == null) {
            u = Users.create(phone, password);
            u.put("SerialNumber", r.get("SerialNumber"));
            if (inviter != null) {
                u.put("InvitedBy", inviter.get("ID"));
                ImCloud.notify(String.valueOf(inviter.get("Code")), Json.write(Map.of("ID", u.get("ID"), "type", "5",
                        "myattach", "有新用户接受了你的邀请，快去打个招呼吧", "title", "新用户推荐", "img", "",
                        "androidUrl", "com.sytalia.daiyu.my.activity.MyUserRecommendationActivity")));
            }
        }
        if (!qq.isEmpty()) u.put("QQ", qq);
        if (!wx.isEmpty()) u.put("WeiXin", wx);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ID", u.get("ID"));
        return Server.ok(d);
    }

    /** LoginModel 2: Phone + password; 1: QQ; otherwise WeiXin. An unknown QQ or WeChat id answers
     * "该用户不存在" with an unsaved user (ID 0) carrying the id and token, for phone binding. */
    private static Map<String, Object> login(Server.Req r) {
        String model = r.get("LoginModel");
        Map<String, Object> u;
        if (model.equals("2")) {
            if (r.get("Phone").isEmpty()) return Server.fail("手机号不能为空");
            u = Users.byPhone(r.get("Phone").trim());
            if (u == null) return Server.fail("该用户不存在");
            if (!r.get("password").equals(u.get("Password"))) return Server.fail("密码错误");
        } else {
            String field = model.equals("1") ? "QQ" : "WeiXin";
            if (r.get(field).isEmpty()) return Server.fail("登录失败");
            u = Users.by(field, r.get(field));
            if (u == null) {
                Map<String, Object> stub = new LinkedHashMap<>();
                for (String f : new String[]{"Token", "QQ", "WeiXin", "Code", "Phone", "UserName", "Sex", "Province", "City", "HeadImg"}) {
                    stub.put(f, "");
                }
                stub.put("ID", 0);
                stub.put(field, r.get(field));
                stub.put("Token", r.get("Token"));
                stub.put("CreateTime", Server.now());
                stub.put("TotalMoney", 0);
                stub.put("FrozenMoney", 0);
                return Server.fail("该用户不存在", stub);
            }
        }
        if (!r.get("PhoneModel").isEmpty()) u.put("PhoneModel", r.get("PhoneModel"));
        if (!r.get("SerialNumber").isEmpty()) u.put("SerialNumber", r.get("SerialNumber"));
        Map<String, Object> d = Users.own(u);
        d.put("Token", u.get("Token"));
        return Server.ok(d);
    }
}
