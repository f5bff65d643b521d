/*
 * Part of the server replacement (stubs/server): the operator's catalogue as the app reads it
 * (games, areas, levels, prices, banners, banks, tags, customer service, version, agreement pages).
 * Derived IDs (see catalogue.json "_about"): area and level GameID*100+n, price GameID*1000+type*100+n.
 * The customer-service accounts of catalogue "service" are added as users at start.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameApi {
    private GameApi() {
    }

    public static void register() {
        Map<String, Object> service = obj(Server.catalogue.get("service"));
        Map<String, Object> boss = staff(service);
        List<Object> ids = new ArrayList<>();
        List<Object> codes = new ArrayList<>();
        for (Object m : (List<?>) service.get("Managers")) {
            Map<String, Object> u = staff(obj(m));
            ids.add(u.get("ID"));
            codes.add(u.get("Code"));
        }

        Server.route("/Game/GetGame", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object g : list("games")) {
                Map<String, Object> row = new LinkedHashMap<>(obj(g));
                row.remove("Areas");
                row.remove("Levels");
                row.remove("Prices");
                out.add(row);
            }
            return Server.ok(out);
        });
        Server.route("/Game/GetArea", r -> Server.ok(areas(r.get("gameID"))));
        Server.route("/Game/GetLevel", r -> Server.ok(levels(r.get("gameID"))));
        Server.route("/Game/GetLevelPrice", r -> Server.ok(prices(r.get("gameID"), r.get("type"))));
        Server.route("/Game/GetDaiYuType", r -> Server.ok(list("daiyuTypes")));
        Server.route("/Game/GetStartAdvertising", r -> Server.ok(Server.catalogue.get("startAdvertising")));
        Server.route("/Game/GetTag", r -> Server.ok(list("tags")));
        Server.route("/Game/GetTime", r -> Server.ok(System.currentTimeMillis()));
        Server.route("/Game/GetVersion", r -> Server.ok(Server.catalogue.get("version")));
        Server.route("/Suggest/GetActivityList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object a : list("activities")) {
                Map<String, Object> row = new LinkedHashMap<>(obj(a));
                if (String.valueOf(row.remove("Type")).equals(r.get("type").isEmpty() ? "1" : r.get("type"))) out.add(row);
            }
            return Server.ok(out);
        });
        Server.route("/Money/GetBankAll", r -> Server.ok(list("banks")));
        Server.route("/User/GetShieldID", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("ID", boss.get("ID"));
            d.put("Code", boss.get("Code"));
            d.put("ManageID", ids);
            d.put("ManageCode", codes);
            return Server.ok(d);
        });
        Server.route("/Suggest/GetCustomerService", r -> Server.ok(String.valueOf( // the IM account, lower case
                codes.isEmpty() ? boss.get("Code") : codes.get(Server.toInt(r.get("userID"), 0) % codes.size())).toLowerCase()));
        Server.html("/Xieyi/", key -> {
            Map<String, Object> p = obj(obj(Server.catalogue.get("pages")).get(key));
            if (p.isEmpty()) return null;
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + p.get("Title") + "</title></head><body><h3>" + p.get("Title") + "</h3>" + p.get("Html") + "</body></html>";
        });
    }

    private static Map<String, Object> staff(Map<String, Object> s) {
        Map<String, Object> u = Users.create("", "");
        u.put("UserName", s.get("UserName"));
        u.put("Code", s.get("Code"));
        u.put("Sex", "0");
        return u;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    /** A list of the catalogue, e.g. list("tasks"); empty when absent. */
    @SuppressWarnings("unchecked")
    public static List<Object> list(String name) {
        Object o = Server.catalogue.get(name);
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    /** The catalogue entry of a game (with Areas, Levels, Prices), empty when unknown. */
    public static Map<String, Object> game(Object id) {
        for (Object g : list("games")) {
            if (Server.toInt(obj(g).get("ID"), -1) == Server.toInt(id, 0)) return obj(g);
        }
        return new LinkedHashMap<>();
    }

    public static String gameName(Object id) {
        Object n = game(id).get("GameName");
        return n == null ? "" : n.toString();
    }

    /** [{ID, AreaName}] of a game. */
    public static List<Map<String, Object>> areas(Object gameID) {
        return named(gameID, "Areas", "AreaName", 100, null);
    }

    /** [{ID, LevelName}] of a game. */
    public static List<Map<String, Object>> levels(Object gameID) {
        return named(gameID, "Levels", "LevelName", 100, null);
    }

    /** [{ID, LevelName, Price}] of a game's price table type 1 (普通), 2 (超级) or 3 (陪玩). */
    public static List<Map<String, Object>> prices(Object gameID, Object type) {
        int t = Math.max(1, Math.min(3, Server.toInt(type, 1)));
        return named(gameID, "Levels", "LevelName", 1000, t);
    }

    private static List<Map<String, Object>> named(Object gameID, String field, String name, int base, Integer type) {
        Map<String, Object> g = game(gameID);
        List<Map<String, Object>> out = new ArrayList<>();
        List<?> names = g.get(field) instanceof List ? (List<?>) g.get(field) : new ArrayList<>();
        List<?> prices = type == null ? null : (List<?>) obj(g.get("Prices")).get(String.valueOf(type));
        for (int i = 0; i < names.size(); i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ID", Server.toInt(g.get("ID"), 0) * base + (type == null ? 0 : type * 100) + i + 1);
            row.put(name, names.get(i));
            if (prices != null) row.put("Price", i < prices.size() ? prices.get(i) : 0);
            out.add(row);
        }
        return out;
    }
}
