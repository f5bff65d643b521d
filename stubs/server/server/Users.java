/*
 * Part of the server replacement (stubs/server): the users, shared by every endpoint module.
 *
 * Store table "user"; a row (a live Map, change it in place) holds:
 *   ID int; Code String (unique, upper case, also the IM account); Token String (IM token and
 *   Nonstr salt, fixed at sign-up); Phone, Password, QQ, WeiXin String ("" when unset);
 *   UserName, Sex ("" until set, then "0" male / "1" female), Birthday ("yyyy-MM-dd" or ""),
 *   Province, City, X, Y, HeadImg (upload path with a "/", or ""), Interest (game IDs, ",1,2,");
 *   Vip, Glamour, Score (鱼粉), CreditScore, Zan, RecipientCount int; WinProbability double (0..1);
 *   ApplyType, ApplyPrice, ApplyLevel, ApplyIsReceive: JSON-object strings keyed "1".."7"
 *   (ApplyType "0" none, "1"/"3" normal, "2" super; ApplyIsReceive "true"/"false");
 *   TotalMoney (wallet balance), FrozenMoney, AvailableWithdrawalsMoney (earnings) double;
 *   InvitationCode (6 chars), InvitedBy (inviter's ID or 0); SerialNumber, PhoneModel;
 *   CreateTime "/Date(ms+0800)/".
 * Derived, not stored: Age (from Birthday), FansCount and FollowCount (rows of table "follow",
 * {UserID: follower, FollowID: followed}).
 */
package server;

import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Users {
    public static final String TABLE = "user";
    private static final String[] HIDDEN = {"Password", "Token", "SerialNumber", "PhoneModel"};
    private static final String[] PRIVATE = {"Phone", "QQ", "WeiXin", "X", "Y", "InvitedBy"};

    private Users() {
    }

    public static Map<String, Object> get(Object id) {
        return Store.get(TABLE, id);
    }

    public static Map<String, Object> by(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        return Store.first(TABLE, u -> value.equalsIgnoreCase(String.valueOf(u.get(field))));
    }

    public static Map<String, Object> byPhone(String phone) {
        return by("Phone", phone);
    }

    public static Map<String, Object> byCode(String code) {
        return by("Code", code);
    }

    /** Adds a new user with every field at its start value and returns the row. */
    public static Map<String, Object> create(String phone, String password) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String f : new String[]{"Phone", "Password", "QQ", "WeiXin", "UserName", "Sex", "Birthday",
                "Province", "City", "X", "Y", "HeadImg", "SerialNumber", "PhoneModel"}) {
            u.put(f, "");
        }
        u.put("Phone", phone);
        u.put("Password", password);
        u.put("Token", UUID.randomUUID().toString().replace("-", ""));
        u.put("Interest", ",");
        for (String f : new String[]{"Vip", "Glamour", "Score", "Zan", "RecipientCount", "InvitedBy"}) {
            u.put(f, 0);
        }
        u.put("CreditScore", 100);
        u.put("WinProbability", 0.0);
        u.put("ApplyType", keyed("0"));
        u.put("ApplyPrice", keyed("0"));
        u.put("ApplyLevel", keyed("0"));
        u.put("ApplyIsReceive", keyed("false"));
        u.put("TotalMoney", 0.0);
        u.put("FrozenMoney", 0.0);
        u.put("AvailableWithdrawalsMoney", 0.0);
        u.put("CreateTime", Server.now());
        Store.insert(TABLE, u);
        int id = (Integer) u.get("ID");
        u.put("Code", "DY" + (100000 + id));
        u.put("InvitationCode", String.format("%06d", (id * 7919L + 123457) % 1000000));
        return u;
    }

    private static String keyed(String v) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 1; i <= 7; i++) m.put(String.valueOf(i), v);
        return Json.write(m);
    }

    /** The value of one game key in ApplyType, ApplyPrice, ApplyLevel or ApplyIsReceive. */
    @SuppressWarnings("unchecked")
    public static String apply(Map<String, Object> u, String field, Object game) {
        Object v = ((Map<String, Object>) Json.parse(String.valueOf(u.get(field)))).get(String.valueOf(game));
        return v == null ? "" : v.toString();
    }

    @SuppressWarnings("unchecked")
    public static void setApply(Map<String, Object> u, String field, Object game, Object value) {
        Map<String, Object> m = (Map<String, Object>) Json.parse(String.valueOf(u.get(field)));
        m.put(String.valueOf(game), String.valueOf(value));
        u.put(field, Json.write(m));
    }

    /** A user as others see him: no secrets, no contact data, with the derived fields. */
    public static Map<String, Object> view(Map<String, Object> u) {
        Map<String, Object> v = own(u);
        for (String f : PRIVATE) v.remove(f);
        return v;
    }

    /** A user as he sees himself (GetOwnInfo): all but the secrets, with the derived fields. */
    public static Map<String, Object> own(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        for (String f : HIDDEN) v.remove(f);
        v.put("Age", age(String.valueOf(u.get("Birthday"))));
        int id = Server.toInt(u.get("ID"), 0);
        v.put("FansCount", Store.find("follow", f -> Server.toInt(f.get("FollowID"), -1) == id).size());
        v.put("FollowCount", Store.find("follow", f -> Server.toInt(f.get("UserID"), -1) == id).size());
        return v;
    }

    public static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday.trim()), LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }
}
