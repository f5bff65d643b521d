/*
 * Part of the server replacement (stubs/server): the in-memory store. Tables of rows (maps), each
 * row with an integer "ID"; everything is lost when the server stops.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {
    private static final Map<String, LinkedHashMap<Integer, Map<String, Object>>> TABLES = new HashMap<>();
    private static final Map<String, Integer> IDS = new HashMap<>();

    private Store() {
    }

    static synchronized void clear() {
        TABLES.clear();
        IDS.clear();
    }

    public static synchronized int nextId(String table) {
        int id = IDS.getOrDefault(table, 0) + 1;
        IDS.put(table, id);
        return id;
    }

    /** Adds the row under a new ID (set in the row) and returns it. */
    public static synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        int id = nextId(table);
        row.put("ID", id);
        TABLES.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(id, row);
        return row;
    }

    public static synchronized Map<String, Object> get(String table, Object id) {
        LinkedHashMap<Integer, Map<String, Object>> t = TABLES.get(table);
        return t == null ? null : t.get(Server.toInt(id, -1));
    }

    /** The rows in the order they were added. */
    public static synchronized List<Map<String, Object>> all(String table) {
        LinkedHashMap<Integer, Map<String, Object>> t = TABLES.get(table);
        return t == null ? new ArrayList<>() : new ArrayList<>(t.values());
    }

    public static synchronized List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : all(table)) {
            if (p.test(row)) out.add(row);
        }
        return out;
    }

    public static synchronized Map<String, Object> first(String table, Predicate<Map<String, Object>> p) {
        for (Map<String, Object> row : all(table)) {
            if (p.test(row)) return row;
        }
        return null;
    }

    public static synchronized Map<String, Object> delete(String table, Object id) {
        LinkedHashMap<Integer, Map<String, Object>> t = TABLES.get(table);
        return t == null ? null : t.remove(Server.toInt(id, -1));
    }
}
