// Stand-in for the mReader content server (the URL table, subscriptions, component
// admin, component details with their items, article pages and pictures, SNS list and share page,
// notice, flow stats, user points, version, loading screen, statistics), and for the
// sign-in service (AccountRoutes below).
// Serves the files of a data folder and keeps the subscriptions, push settings,
// points, traffic and statistics counts in memory.
// Alone: java stubs/server/oms/stubserver/StubServer.java <port> <datadir>
//
// Data folder: services.xml (URL table, /phone/services; each key's handler answers at its
// default path and at the table's path), subscribed.txt (subscriptions at start),
// c/<id>/component.xml (a component's details and items, its category; position, status
// and push settings are added here), c/<id>/<item>.html and <item>_<n>.html (pages, with
// <meta name="page_num" content="n/N"/>, image_num, source_url), c/<id>/<item>_<k>.jpg,
// c/<id>/icon.png, snsconf.xml with icons/, notice.xml, version.xml ({host} = the asked host), loading_screen.xml.
// Categories are op=COMPCATLIST. New handlers: route(path, ...) or entry(key, defaultPath, ...).
package oms.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class StubServer {

    /** Answers one request; q holds the decoded query parameters (and those of a form body). */
    public interface Route {
        void serve(StubServer s, HttpExchange ex, Map<String, String> q) throws IOException;
    }

    /** A component of the catalogue, read from data/c/<id>/component.xml. */
    static final class Comp {
        String id, title, description, category, time, xml;
        String syncMethod = "0", syncTime = "0";
    }

    private final HttpServer http;
    private final File data;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Function-entry key -> path, from data/services.xml. */
    public final Map<String, String> entries = new LinkedHashMap<>();
    final Map<String, Comp> catalogue = new TreeMap<>();
    /** Subscribed component ids in position order (position = index + 1). */
    final List<String> subscribed = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Long> counts = new ConcurrentHashMap<>();
    final Map<String, long[]> traffic = new ConcurrentHashMap<>();
    /** Every request URI, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The Cookie header (where the client sends the borqsPassport) of the latest request to each path. */
    public final Map<String, String> cookies = new ConcurrentHashMap<>();
    int points = 0;
    /** When set, every answer carries X-Updating: true (server under maintenance). */
    public volatile boolean updating;
    /** When above 0, every answer is this HTTP status with an empty body. */
    public volatile int failStatus;

    public StubServer(int port, File dataDir) throws IOException {
        data = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        loadData();
        route("/phone/services", (s, ex, q) -> s.file(ex, "services.xml"));
        route("/phone/snsconf.xml", (s, ex, q) -> s.file(ex, "snsconf.xml"));
        entry("sharetosns", "/mservices/phone/sharetosns.action", (s, ex, q) -> {
            s.add("sharetosns:" + q.get("sns"), 1);
            s.reply(ex, 200, "text/html; charset=UTF-8", ("<html><body>" + leaves("h1", "Share to " + q.get("sns"),
                    "p", q.containsKey("title") ? q.get("title") : q.get("comp") + "/" + q.get("rss"))
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        route("/loading_screen/android_news.xml", (s, ex, q) -> s.file(ex, "loading_screen.xml"));
        entry("onlinebrowse", "/mservices/online/query.action", StubServer::query);
        entry("component", "/mservices/mobilemspaces/MobileCompAdmin.action", StubServer::admin);
        entry("flow", "/mservices/phone/secure/flowstat.action", StubServer::flow);
        entry("activate", "/mservices/phone/secure/activate.action", (s, ex, q) -> {
            s.add("activate:pushm=" + q.get("pushm"), 1);
            s.xml(ex, "<r><status>0</status><msg/></r>");
        });
        entry("clientversion", "/mservices/phone/clientVersion.action", (s, ex, q) -> s.reply(ex, 200, "text/xml; charset=UTF-8",
                s.read("version.xml").replace("{host}", ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8)));
        route("/apk/mreader.apk", (s, ex, q) -> s.reply(ex, 200, "application/vnd.android.package-archive", new byte[4096]));
        entry("notice", "/mservices/phone/notice.action", (s, ex, q) -> s.file(ex, "notice.xml"));
        entry("userinfo", "/mservices/phone/s/userinfo.action", (s, ex, q) -> s.xml(ex,
                "<r><userid>1001</userid><username>reader</username><points><total>" + s.points
                + "</total><week>" + s.points + "</week><month>" + s.points + "</month><rank>1</rank></points></r>"));
        entry("pointsadd", "/mservices/phone/s/pointsadd.action", (s, ex, q) -> {
            if ("invite".equals(q.get("type"))) s.points += 10;
            s.xml(ex, "<r><status>0</status><msg/></r>");
        });
        entry("opstat", "/mservices/opstat/opstat.action", (s, ex, q) -> {
            s.add("opstat:" + q.get("parentItemId") + "/" + q.get("subItemName"), parse(q.get("increment"), 1));
            s.xml(ex, "<r><status>0</status><msg/></r>");
        });
        route("/mservices/phone/adcfg.action", (s, ex, q) -> s.xml(ex, "<r><adcfg>showAd:0</adcfg></r>"));
        entry("comp-opstat", "/mservices/phone/comp-opstat.action", (s, ex, q) -> {
            s.add("comp-opstat:" + q.get("compid"), 1);
            s.xml(ex, "<r><status>0</status><msg/></r>");
        });
        AccountRoutes.register(this);
    }

    /** Adds or replaces the handler of one path. */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** Adds a handler under a function-entry key: at its default path and at the URL table's path. */
    public void entry(String key, String defaultPath, Route r) {
        route(defaultPath, r);
        String p = entries.get(key);
        if (p != null && p.startsWith("/")) route(p, r);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** How many times a statistic was counted (opstat:<parent>/<name>, comp-opstat:<id>, activate:pushm=<n>). */
    public long count(String key) {
        Long n = counts.get(key);
        return n == null ? 0 : n;
    }

    public List<String> subscriptions() {
        synchronized (subscribed) {
            return new ArrayList<>(subscribed);
        }
    }

    /** Counts a statistic. */
    public void add(String key, long n) {
        counts.merge(key, n, Long::sum);
    }

    private void loadData() throws IOException {
        Matcher m = Pattern.compile("<e>\\s*<title>(.*?)</title>\\s*<entry>(.*?)</entry>\\s*</e>")
                .matcher(read("services.xml"));
        while (m.find()) entries.put(m.group(1), m.group(2));
        File[] dirs = new File(data, "c").listFiles(File::isDirectory);
        for (File d : dirs == null ? new File[0] : dirs) {
            Comp c = new Comp();
            c.id = d.getName();
            c.xml = read("c/" + c.id + "/component.xml").replaceFirst("<\\?xml.*?\\?>", "").trim();
            c.title = leaf(c.xml, "title");
            c.description = leaf(c.xml, "description");
            c.category = leaf(c.xml, "category");
            c.time = leaf(c.xml, "time");
            catalogue.put(c.id, c);
        }
        for (String id : read("subscribed.txt").split("[,\\s]+")) {
            if (catalogue.containsKey(id)) subscribed.add(id);
        }
    }

    // ---- the requests -------------------------------------------------------------

    /** The subscription list. */
    static void query(StubServer s, HttpExchange ex, Map<String, String> q) throws IOException {
        StringBuilder b = new StringBuilder("<r><components>");
        List<String> subs = s.subscriptions();
        for (int i = 0; i < subs.size(); i++) {
            Comp c = s.catalogue.get(subs.get(i));
            b.append("<component>").append(leaves("component_id", c.id, "time", c.time, "url", url(c),
                    "title", c.title, "position", "" + (i + 1))).append("</component>");
        }
        s.xml(ex, b.append("</components></r>").toString());
    }

    /** MobileCompAdmin.action: op = COMPLIST, COMPRECLIST, COMPQUERYLIST, COMPCATLIST, COMPORDER, COMPREMOVE, COMPMODIFY. */
    static void admin(StubServer s, HttpExchange ex, Map<String, String> q) throws IOException {
        String op = String.valueOf(q.get("op"));
        StringBuilder b = new StringBuilder("<r>");
        if ("COMPLIST".equals(op)) {
            List<String> subs = s.subscriptions();
            b.append(leaves("total", "" + subs.size()));
            for (String id : subs) b.append(s.summary(s.catalogue.get(id), true));
        } else if ("COMPRECLIST".equals(op) || "COMPQUERYLIST".equals(op)) {
            String kw = q.get("kw"), cat = q.get("cat");
            List<Comp> found = new ArrayList<>();
            for (Comp c : s.catalogue.values()) {
                if (cat != null && cat.length() > 0 && !cat.equals(c.category)) continue;
                if (kw != null && !matches(c, kw)) continue;
                found.add(c);
            }
            int cnt = Math.max(1, parse(q.get("cnt"), 10)), page = Math.max(1, parse(q.get("page"), 1));
            b.append(leaves("total", "" + found.size()));
            for (int i = (page - 1) * cnt; i < Math.min(found.size(), page * cnt); i++) {
                b.append(s.summary(found.get(i), false));
            }
        } else if ("COMPCATLIST".equals(op)) {
            Map<String, Integer> cats = new TreeMap<>();
            for (Comp c : s.catalogue.values()) cats.merge(c.category, 1, Integer::sum);
            b.append(leaves("count", "" + cats.size()));
            for (Map.Entry<String, Integer> e : cats.entrySet()) {
                b.append("<category>").append(leaves("name", e.getKey(), "description", e.getKey(),
                        "compcount", "" + e.getValue())).append("</category>");
            }
        } else {
            List<String> ids = new ArrayList<>();
            for (String id : String.valueOf(q.get("compid")).split(",")) ids.add(id.trim());
            synchronized (s.subscribed) {
                if ("COMPORDER".equals(op) && s.catalogue.containsKey(ids.get(0)) && !s.subscribed.contains(ids.get(0))) {
                    int pos = parse(q.get("position"), 0);
                    s.subscribed.add(pos > 0 ? Math.min(pos - 1, s.subscribed.size()) : s.subscribed.size(), ids.get(0));
                    String t = q.get("pushtime");
                    if (t != null && !"0".equals(t)) s.catalogue.get(ids.get(0)).syncTime = t;
                } else if ("COMPREMOVE".equals(op)) {
                    s.subscribed.remove(ids.get(0));
                } else if ("COMPMODIFY".equals(op) && q.containsKey("position")) {
                    String[] pos = q.get("position").split(",");
                    Map<String, Integer> order = new HashMap<>();
                    for (int i = 0; i < s.subscribed.size(); i++) order.put(s.subscribed.get(i), 2 * (i + 1) + 1);
                    for (int i = 0; i < ids.size() && i < pos.length; i++) {
                        if (order.containsKey(ids.get(i))) order.put(ids.get(i), 2 * parse(pos[i], 0));
                    }
                    s.subscribed.sort((x, y) -> order.get(x) - order.get(y));
                } else if ("COMPMODIFY".equals(op)) {
                    for (String id : ids) {
                        Comp c = s.catalogue.get(id);
                        if (c == null) continue;
                        c.syncMethod = String.valueOf(q.get("clientSyncMethod"));
                        c.syncTime = String.valueOf(q.get("clientSyncTime"));
                    }
                }
                b.append(leaves("total", "" + ids.size()));
                for (String id : ids) {
                    b.append("<component>").append(leaves("component_id", id,
                            "status", s.subscribed.contains(id) ? "1" : "0")).append("</component>");
                }
            }
        }
        s.xml(ex, b.append("</r>").toString());
    }

    /** Traffic per component: offline = synced, online = read on demand (online=1). */
    static void flow(StubServer s, HttpExchange ex, Map<String, String> q) throws IOException {
        StringBuilder comps = new StringBuilder();
        long on = 0, off = 0;
        for (Map.Entry<String, long[]> e : new TreeMap<>(s.traffic).entrySet()) {
            Comp c = s.catalogue.get(e.getKey());
            long[] t = e.getValue();
            on += t[1];
            off += t[0];
            comps.append("<component>").append(leaves("title", c == null ? e.getKey() : c.title,
                    "offlineFLowOfMonth", "" + t[0], "onlineFLowOfMonth", "" + t[1])).append("</component>");
        }
        s.xml(ex, "<r><status>0</status><msg/>" + leaves("onLineFlowTotal", "" + on, "offLineFlowTotal", "" + off,
                "onLineFlowThisMonth", "" + on, "offLineFlowThisMonth", "" + off) + comps + "</r>");
    }

    /** A component's details: the data file plus its subscription state. */
    private String detail(Comp c) {
        int pos = subscribed.indexOf(c.id);
        String state = leaves("position", "" + (pos < 0 ? -1 : pos + 1), "status", pos < 0 ? "0" : "1",
                "clientSyncMethod", c.syncMethod, "clientSyncTime", c.syncTime, "postpone", "0");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + c.xml.replaceFirst("<r>", "<r>" + Matcher.quoteReplacement(state));
    }

    private String summary(Comp c, boolean full) {
        String s = leaves("component_id", c.id, "title", c.title, "description", c.description, "url", url(c),
                "status", subscribed.contains(c.id) ? "1" : "0");
        if (full) {
            s += leaves("time", c.time, "category", c.category, "icon", "/c/" + c.id + "/icon.png",
                    "position", "" + (subscribed.indexOf(c.id) + 1));
        }
        return "<component>" + s + "</component>";
    }

    private static boolean matches(Comp c, String kw) {
        for (String w : kw.toLowerCase().split("\\s+")) {
            if (!(c.title + " " + c.description).toLowerCase().contains(w)) return false;
        }
        return true;
    }

    private static String url(Comp c) {
        return "/c/" + c.id + "/component.xml";
    }

    // ---- plumbing -------------------------------------------------------------------

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestURI().toString());
            cookies.put(path, String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (updating) ex.getResponseHeaders().add("X-Updating", "true");
            if (failStatus > 0) {
                reply(ex, failStatus, "text/plain", new byte[0]);
                return;
            }
            Route r = routes.get(path);
            Matcher m = Pattern.compile("/c/([^/]+)/(.+)").matcher(path);
            if (r != null) {
                r.serve(this, ex, q);
            } else if (m.matches() && catalogue.containsKey(m.group(1)) && !m.group(2).contains("..")) {
                Comp c = catalogue.get(m.group(1));
                File f = new File(data, "c/" + c.id + "/" + m.group(2));
                byte[] body = m.group(2).equals("component.xml") ? detail(c).getBytes(StandardCharsets.UTF_8)
                        : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                if (body == null) {
                    reply(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                traffic.computeIfAbsent(c.id, k -> new long[2])["1".equals(q.get("online")) ? 1 : 0] += body.length;
                reply(ex, 200, type(f.getName()), body);
            } else if (path.startsWith("/icons/") && !path.contains("..") && new File(data, path).isFile()) {
                reply(ex, 200, type(path), Files.readAllBytes(new File(data, path).toPath()));
            } else {
                reply(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Sends a data file (XML). */
    void file(HttpExchange ex, String name) throws IOException {
        File f = new File(data, name);
        if (!f.isFile()) reply(ex, 404, "text/plain", new byte[0]);
        else reply(ex, 200, type(name), Files.readAllBytes(f.toPath()));
    }

    /** Sends an XML body with its declaration. */
    void xml(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "text/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a body, gzipped when the client accepts it. */
    public void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (enc != null && enc.contains("gzip") && body.length > 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(body);
            }
            body = out.toByteArray();
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String type(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=UTF-8" : "text/xml; charset=UTF-8";
    }

    /** Leaf elements from name/value pairs, text escaped. */
    static String leaves(String... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String v = kv[i + 1] == null ? "" : kv[i + 1].replace("&", "&amp;").replace("<", "&lt;");
            b.append('<').append(kv[i]).append('>').append(v).append("</").append(kv[i]).append('>');
        }
        return b.toString();
    }

    private static String leaf(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static Map<String, String> params(String query) {
        Map<String, String> q = new HashMap<>();
        if (query == null) return q;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
        s.start();
        System.out.println("Content server stand-in on 127.0.0.1:" + s.port() + " serving " + s.data);
    }
}

/**
 * Stand-in for the sign-in service (register, SMS code, activate, device account,
 * digest logon with the borqsPassport cookie, set password). Keeps the accounts it
 * is sent in memory: name -> password, activated or waiting for the code.
 */
final class AccountRoutes {
    /** Name -> password of the activated accounts, and of those waiting for their code. */
    final Map<String, String> accounts = new ConcurrentHashMap<>(), pending = new ConcurrentHashMap<>();
    /** Passport token -> account name. */
    final Map<String, String> passports = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        AccountRoutes a = new AccountRoutes();
        s.entry("regmsp", "/mservices/phone/regmsp.action", (x, ex, q) -> a.status(x, ex,
                a.accounts.containsKey(q.get("user")) ? "2:user exists" : a.put(a.pending, q.get("user"), q.get("pwd"))));
        s.entry("regreqsms", "/mservices/phone/regreqsms.action", (x, ex, q) -> a.status(x, ex,
                a.pending.containsKey(q.get("user")) ? "0" : "3:no such registration"));
        s.entry("regact", "/mservices/phone/regact.action", (x, ex, q) -> {
            String pwd = a.pending.remove(String.valueOf(q.get("user")));
            a.status(x, ex, pwd == null || q.get("vcode") == null ? "3:no such registration" : a.put(a.accounts, q.get("user"), pwd));
        });
        s.entry("reginnsp", "/mservices/phone/reginnsp.action", (x, ex, q) -> a.status(x, ex, a.put(a.accounts, q.get("user"), q.get("pwd"))));
        s.entry("moduser", "/mservices/phone/s/moduser.action", (x, ex, q) -> {
            String user = a.passports.get(a.passport(ex, q));
            a.status(x, ex, user == null ? "4:not logged on" : a.put(a.accounts, user, q.get("pwd")));
        });
        s.entry("logon", "/mservices/phone/secure/logon.action", a::logon);
    }

    private String put(Map<String, String> m, String user, String pwd) {
        if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) return "1:user and password needed";
        m.put(user, pwd);
        return "0";
    }

    /** The passport sent as the borqsPassport parameter or cookie. */
    private String passport(HttpExchange ex, Map<String, String> q) {
        Matcher m = Pattern.compile("borqsPassport=([^;\\s]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        return q.containsKey("borqsPassport") ? q.get("borqsPassport") : m.find() ? m.group(1) : "";
    }

    /** Answers "status[:msg]" in the login server's envelope. */
    private void status(StubServer s, HttpExchange ex, String result) throws IOException {
        String[] r = (result + ":").split(":", 3);
        s.xml(ex, "<r>" + StubServer.leaves("status", r[0], "msg", r[1]) + "</r>");
    }

    /** Digest logon (RFC 2069): a 401 challenge, then the digest of name, realm, password, nonce and URI. */
    private void logon(StubServer s, HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, String> auth = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        while (m.find()) auth.put(m.group(1), m.group(2));
        String pwd = accounts.get(String.valueOf(auth.get("username")));
        if (pwd == null || !md5(md5(auth.get("username") + ":" + auth.get("realm") + ":" + pwd) + ":" + auth.get("nonce")
                + ":" + md5("GET:" + auth.get("uri"))).equals(auth.get("response"))) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"mspaces\", nonce=\"" + UUID.randomUUID()
                    + "\", opaque=\"" + Integer.toHexString(s.port()) + "\"");
            String body = auth.isEmpty() ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><r>"
                    + StubServer.leaves("status", "401", "msg", "wrong user name or password") + "</r>";
            s.reply(ex, 401, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        passports.put(token, auth.get("username"));
        ex.getResponseHeaders().add("Set-Cookie", "borqsPassport=" + token + "; expires=Fri, 31-Dec-2100 23:59:59 GMT; path=/");
        s.xml(ex, "<r>" + StubServer.leaves("status", "0", "msg", "", "userid", "" + (auth.get("username").hashCode() & 0xffff)) + "</r>");
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
