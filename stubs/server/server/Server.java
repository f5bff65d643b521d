/*
 * The server replacement (stubs/server): the app's own backend can't be had, so this small JDK-only
 * program stands in for it on 127.0.0.1. It keeps everything in memory, reads the operator's
 * catalogue (games, areas, levels, prices, topics, banners, tasks, gifts, help pages) from
 * catalogue.json beside it (its images, plain placeholders, in files/), prints SMS codes on its
 * console and serves uploaded files back.
 *
 * Start: java -cp <classes> server.Server [port]   (default 8800)
 * Each group of endpoints is a class in this package with a static register() that calls route().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class Server {
    /** The endpoint groups; each has a static register(). */
    static final String[] MODULES = {
        "server.ImCloud",
        "server.GameApi", "server.UserAccountApi",
        "server.OrderApi", "server.OrderFlowApi", "server.MoneyApi",
        "server.SocialApi", "server.DynamicApi", "server.DiscoverApi", "server.RewardApi",
    };

    public interface Route {
        Map<String, Object> handle(Req req) throws Exception;
    }

    /** A request's parameters: the query string and a form or JSON body, names case-insensitive. */
    public static final class Req {
        public final String path;
        public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(String path) {
            this.path = path;
        }

        /** The value, or "" when it is absent or the literal "null". */
        public String get(String name) {
            String v = params.get(name);
            return v == null || v.equals("null") ? "" : v;
        }

        /** The first of several spellings that is present, or "". */
        public String any(String... names) {
            for (String n : names) {
                if (!get(n).isEmpty()) return get(n);
            }
            return "";
        }

        public int i(String name) {
            return toInt(get(name), 0);
        }

        public double d(String name) {
            try {
                return Double.parseDouble(get(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, Function<String, String>> PAGES = new HashMap<>();
    private static final Map<String, String> SMS = new HashMap<>();
    private static final Random RANDOM = new Random();
    /** The catalogue data file, parsed. */
    public static Map<String, Object> catalogue = new LinkedHashMap<>();
    static Path uploads;
    private static HttpServer http;
    private static ExecutorService executor;

    private Server() {
    }

    /** Adds an endpoint, e.g. route("/User/Login", r -> ...). */
    public static void route(String path, Route r) {
        ROUTES.put(path.toLowerCase(), r);
    }

    /** Adds plain HTML pages under a prefix, e.g. html("/Xieyi/", rest -> ...); null answers 404. */
    public static void html(String prefix, Function<String, String> page) {
        PAGES.put(prefix.toLowerCase(), page);
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
        System.out.println("server replacement listening on http://127.0.0.1:" + port);
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one) with an empty store; returns the port. */
    @SuppressWarnings("unchecked")
    public static synchronized int start(int port) throws Exception {
        stop();
        Store.clear();
        ROUTES.clear();
        PAGES.clear();
        SMS.clear();
        catalogue = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile()), StandardCharsets.UTF_8));
        uploads = Files.createTempDirectory("daiyu-uploads");
        for (String m : MODULES) {
            Class.forName(m).getMethod("register").invoke(null);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", Server::serve);
        executor = Executors.newSingleThreadExecutor();
        http.setExecutor(executor);
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            executor.shutdownNow();
        }
    }

    private static Path dataFile() {
        for (String p : new String[]{"stubs/server/catalogue.json", "catalogue.json", "../catalogue.json"}) {
            if (Files.exists(Paths.get(p))) return Paths.get(p);
        }
        throw new IllegalStateException("catalogue.json not found; start from the project root");
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.toLowerCase().startsWith("/upload/")) {
                Path f = uploads.resolve(path.substring("/upload/".length())).normalize();
                if (!Files.isRegularFile(f)) {
                    // the operator's catalogue images ship beside the data file
                    f = dataFile().resolveSibling("files").resolve(path.substring("/upload/".length())).normalize();
                }
                if ((f.startsWith(uploads) || f.startsWith(dataFile().resolveSibling("files"))) && Files.isRegularFile(f)) {
                    send(ex, Files.readAllBytes(f), "application/octet-stream");
                } else {
                    ex.sendResponseHeaders(404, -1);
                }
                return;
            }
            for (Map.Entry<String, Function<String, String>> e : PAGES.entrySet()) {
                if (!path.toLowerCase().startsWith(e.getKey())) continue;
                String html = e.getValue().apply(decode(path.substring(e.getKey().length())));
                if (html == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    send(ex, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                }
                return;
            }
            Req req = new Req(path);
            parse(req, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (type.contains("json")) {
                    Object o = Json.parse(text);
                    if (o instanceof Map) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                            req.params.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : e.getValue().toString());
                        }
                    }
                } else {
                    parse(req, text);
                }
            }
            Route r = ROUTES.get(path.toLowerCase());
            Map<String, Object> answer;
            if (r == null) {
                answer = fail("接口不存在: " + path);
            } else {
                try {
                    answer = r.handle(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = fail("服务器错误: " + e);
                }
            }
            send(ex, Json.write(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** k=v&k=v; values the client left unencoded are taken as they are. */
    private static void parse(Req req, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            req.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The envelope the app reads: Message "成功" means success. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("StatusCode", 200);
        m.put("Message", "成功");
        m.put("Data", data == null ? "" : data);
        return m;
    }

    public static Map<String, Object> fail(String message) {
        return fail(message, "");
    }

    public static Map<String, Object> fail(String message, Object data) {
        Map<String, Object> m = ok(data);
        m.put("Message", message);
        return m;
    }

    /** One page of rows: pageIndex from 1, pageSize as asked (10 when absent). */
    public static Map<String, Object> page(List<?> rows, Req req) {
        int size = req.i("pageSize") > 0 ? req.i("pageSize") : 10;
        int index = Math.max(1, req.i("pageIndex"));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("PageIndex", index);
        p.put("PageSize", size);
        p.put("TotalCount", rows.size());
        p.put("TotalPages", (rows.size() + size - 1) / size);
        int from = Math.min(rows.size(), (index - 1) * size);
        p.put("ObjectList", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
        return p;
    }

    /** The ASP.NET date form the app slices with substring(6,19). */
    public static String date(long ms) {
        return "/Date(" + ms + "+0800)/";
    }

    public static String now() {
        return date(System.currentTimeMillis());
    }

    /** Makes a six-digit SMS code for the phone and prints it, as an SMS gateway would deliver it. */
    public static synchronized String sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    /** True once when the code is the one last sent to the phone. */
    public static synchronized boolean checkSms(String phone, String code) {
        if (code.isEmpty() || !code.equals(SMS.get(phone))) return false;
        SMS.remove(phone);
        return true;
    }

    /** Keeps an uploaded file (Base64, as the app sends it) and returns its path under /Upload/. */
    public static String saveUpload(String folder, String base64, String ext) throws IOException {
        byte[] data = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
        Path dir = Files.createDirectories(uploads.resolve(folder));
        String name = folder + "/" + Store.nextId("upload") + "." + ext;
        Files.write(dir.resolve(name.substring(folder.length() + 1)), data);
        return name;
    }

    public static int toInt(Object v, int fallback) {
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
