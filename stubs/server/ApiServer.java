/*
 * Replacement for the app's API server https://api.service.example/api/ (ApiService's endpoints),
 * which can't be had here. JDK only: run it alone with `java stubs/server/ApiServer.java [port]`
 * (default 8443) or in-process with ApiServer.start(port) / port() / stop().
 *
 * It serves HTTPS on localhost with a certificate made at each start (keytool), and writes that
 * certificate into the PKCS12 trust store named by javax.net.ssl.trustStore (else
 * target/api-trust.p12), password changeit, so a run that points its trust-store settings there
 * trusts it. State is kept per android_id request header: points, level and its end time, invite
 * code and whether this user has activated one. The server list and configs come from the data
 * file stubs/server/servers.json (read from the working directory); "{base}" in it stands for
 * https://localhost:PORT/api/; the flags it names are one solid colour each. GET /remote-config
 * answers the remote-config values (reserve_urls).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class ApiServer {

    public static final String PASSWORD = "changeit";
    public static final int BASIC_COST = 1000;
    public static final int PRO_COST = 4500;

    /** One user's state, keyed by the android_id header. Public so tests can read or set it. */
    public static class User {
        public volatile int points;
        /** "", "basic" or "pro"; levelEnd is when it runs out (epoch ms). */
        public volatile String level = "";
        public volatile long levelEnd;
        public volatile String invite;
        /** 1 once this user has activated another user's code. */
        public volatile int inviteActive;

        /** Minutes left, rounded up; 0 (and the level cleared) once the level has run out. */
        public synchronized int minutesLeft() {
            long left = levelEnd - System.currentTimeMillis();
            if (level.isEmpty() || left <= 0) {
                level = "";
                return 0;
            }
            return (int) ((left + 59999) / 60000);
        }
    }

    // Settings a test may change at any time; reset() puts these defaults back.
    public volatile int startPoints;
    public volatile int inviteBonus;
    /** reset_level: minutes a bought level lasts. */
    public volatile int resetLevelMinutes;
    /** min_version of flex-settings; above the app's version (1.27) makes it show the update dialog. */
    public volatile float minVersion;
    /** The remote-config value reserve_urls (a JSON string); null = {"urls":[this server's /api/ url]}. */
    public volatile String reserveUrls;

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private List<Map<String, Object>> servers;
    private HttpsServer http;

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("ApiServer: " + server.baseUrl());
    }

    /** Starts a server on localhost; port 0 takes a free port. */
    public static ApiServer start(int port) throws Exception {
        ApiServer server = new ApiServer();
        server.reset();
        server.servers = asList(parse(new String(Files.readAllBytes(new File("stubs/server/servers.json").toPath()), StandardCharsets.UTF_8)));
        SSLContext ssl = server.makeSslContext();
        server.http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters sp = ssl.getDefaultSSLParameters();
                sp.setProtocols(new String[]{"TLSv1.3", "TLSv1.2"});
                params.setSSLParameters(sp);
            }
        });
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "https://localhost:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every user and puts the settings back to their defaults. */
    public synchronized void reset() {
        users.clear();
        startPoints = 100;
        inviteBonus = 10000;
        resetLevelMinutes = 720;
        minVersion = 1.0f;
        reserveUrls = null;
    }

    /** The state of the user with this android_id, made on first use. */
    public synchronized User user(String androidId) {
        String id = androidId == null ? "" : androidId;
        User u = users.get(id);
        if (u == null) {
            u = new User();
            u.points = startPoints;
            do {
                u.invite = String.valueOf(1000000 + random.nextInt(9000000));
            } while (findByInvite(u.invite) != null);
            users.put(id, u);
        }
        return u;
    }

    private User findByInvite(String code) {
        for (User u : users.values()) {
            if (code.equals(u.invite)) {
                return u;
            }
        }
        return null;
    }

    // A key pair made by keytool for this start; its certificate goes into the trust store.
    private SSLContext makeSslContext() throws Exception {
        File trust = new File(System.getProperty("javax.net.ssl.trustStore", "target/api-trust.p12")).getAbsoluteFile();
        File keys = new File(trust.getParentFile(), "api-server.p12");
        trust.getParentFile().mkdirs();
        keys.delete();
        trust.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048",
                "-alias", "api", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-validity", "30", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", PASSWORD).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        Certificate cert = keyStore.getCertificate("api");
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, PASSWORD.toCharArray());
        trustStore.setCertificateEntry("api", cert);
        try (OutputStream os = new FileOutputStream(trust)) {
            trustStore.store(os, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, PASSWORD.toCharArray());
        // The JDK's own provider, also when a test has put another (Conscrypt) first.
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            User user = path.startsWith("/api/flex/user") ? user(ex.getRequestHeaders().getFirst("android_id")) : null;
            Map<String, Object> res = new LinkedHashMap<>();
            switch (path) {
                case "/api/flex-servers": {
                    List<Object> list = new ArrayList<>();
                    for (Map<String, Object> s : servers) {
                        Map<String, Object> copy = new LinkedHashMap<>(s);
                        copy.remove("config");
                        copy.replaceAll((k, v) -> v instanceof String ? ((String) v).replace("{base}", baseUrl()) : v);
                        list.add(copy);
                    }
                    send(ex, 200, toJson(list));
                    return;
                }
                case "/api/flex-server": {
                    Map<String, Object> s = serverFor(q.get("ip"));
                    if (s == null) {
                        send(ex, 404, "{\"error\":\"server not found\"}");
                        return;
                    }
                    res.put("ip", s.get("ip"));
                    res.put("config", s.get("config"));
                    break;
                }
                case "/api/flex-settings":
                    res.put("min_version", minVersion);
                    res.put("connect_ads", 1);
                    res.put("connect_ads_day", 1);
                    res.put("try_pro_always_on_startup", 0);
                    res.put("start_server_pro", firstIp("PRO"));
                    res.put("start_server_free", firstIp("FREE"));
                    res.put("method", "aes-256-gcm");
                    res.put("key", "flex");
                    res.put("video_ads_hits", 8);
                    res.put("video_ads_timer", 60);
                    res.put("banner_ads_hits", 10);
                    res.put("banner_ads_timer", 60);
                    res.put("fip", "");
                    res.put("reset_level", resetLevelMinutes);
                    break;
                case "/remote-config":
                    res.put("reserve_urls", reserveUrls != null ? reserveUrls : "{\"urls\":[" + toJson(baseUrl()) + "]}");
                    break;
                case "/api/flex/user": {
                    Map<String, Object> info = new LinkedHashMap<>();
                    synchronized (this) {
                        int left = user.minutesLeft();
                        info.put("user_points", user.points);
                        info.put("level", user.level);
                        info.put("user_invite", user.invite);
                        info.put("invite_activ", user.inviteActive);
                        info.put("minutes_active_level", left);
                    }
                    res.put("status", 1);
                    res.put("user", info);
                    break;
                }
                case "/api/flex/user/points/set":
                    synchronized (this) {
                        int points = user.points + Integer.parseInt(q.get("points"));
                        if (points >= 0) {
                            user.points = points;
                        }
                        res.put("status", points >= 0 ? 1 : 0);
                        res.put("user_points", user.points);
                    }
                    break;
                case "/api/flex/user/level/set": {
                    String level = q.get("level");
                    int cost = "basic".equals(level) ? BASIC_COST : "pro".equals(level) ? PRO_COST : -1;
                    synchronized (this) {
                        if (cost < 0 || user.points < cost) {
                            res.put("status", 0);
                            res.put("error", cost < 0 ? "unknown level" : "not enough points");
                        } else {
                            user.points -= cost;
                            user.level = level;
                            user.levelEnd = System.currentTimeMillis() + resetLevelMinutes * 60000L;
                            res.put("status", 1);
                        }
                        res.put("level", user.minutesLeft() > 0 ? user.level : "");
                        res.put("minutes_active_level", user.minutesLeft());
                        res.put("user_points", user.points);
                    }
                    break;
                }
                case "/api/flex/user/invite/set": {
                    String code = q.getOrDefault("user_invite", "");
                    synchronized (this) {
                        User owner = findByInvite(code);
                        if (user.inviteActive == 1) {
                            res.put("status", 0);
                            res.put("error", "Invite code is already activated");
                        } else if (owner == null || owner == user) {
                            res.put("status", 0);
                            res.put("error", "Invite code " + code + " not found");
                        } else {
                            user.inviteActive = 1;
                            user.points += inviteBonus;
                            owner.points += inviteBonus;
                            res.put("status", 1);
                        }
                        res.put("user_points", user.points);
                    }
                    break;
                }
                default:
                    if (path.matches("/api/flags/[a-z]{2}\\.png") && FLAGS.containsKey(path.substring(11, 13))) {
                        ex.getResponseHeaders().set("Content-Type", "image/png");
                        byte[] png = flag(path.substring(11, 13));
                        ex.sendResponseHeaders(200, png.length);
                        ex.getResponseBody().write(png);
                        ex.close();
                        return;
                    }
                    send(ex, 404, "{\"error\":\"not found\"}");
                    return;
            }
            send(ex, 200, toJson(res));
        } catch (RuntimeException e) {
            send(ex, 400, "{\"error\":" + toJson(String.valueOf(e)) + "}");
        }
    }

    /** The server whose ip is the given one (ConfigPaths/ConfigFiles send the listed ip as is). */
    private Map<String, Object> serverFor(String ip) {
        for (Map<String, Object> s : servers) {
            if (s.get("ip").equals(ip)) {
                return s;
            }
        }
        return null;
    }

    private String firstIp(String status) {
        for (Map<String, Object> s : servers) {
            if (status.equals(s.get("status"))) {
                return (String) s.get("ip");
            }
        }
        return "";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    // Flags for flag_url: a plain placeholder, one solid colour per country.
    private static final Map<String, Integer> FLAGS = Map.of("de", 0xFFCE00, "nl", 0xFF7F00, "fr", 0x0055A4);

    private static byte[] flag(String cc) throws IOException {
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[60 * 40];
        Arrays.fill(pixels, FLAGS.get(cc));
        img.setRGB(0, 0, 60, 40, pixels, 0, 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // Small JSON reader and writer (no library in a single-file launch).

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> asList(Object o) {
        return (List<Map<String, Object>>) o;
    }

    static Object parse(String s) {
        int[] pos = {0};
        return value(s, pos);
    }

    private static Object value(String s, int[] p) {
        skip(s, p);
        char c = s.charAt(p[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            p[0]++;
            skip(s, p);
            if (s.charAt(p[0]) == '}') {
                p[0]++;
                return m;
            }
            while (true) {
                skip(s, p);
                String k = (String) value(s, p);
                skip(s, p);
                p[0]++; // ':'
                m.put(k, value(s, p));
                skip(s, p);
                if (s.charAt(p[0]++) == '}') {
                    return m;
                }
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            p[0]++;
            skip(s, p);
            if (s.charAt(p[0]) == ']') {
                p[0]++;
                return l;
            }
            while (true) {
                l.add(value(s, p));
                skip(s, p);
                if (s.charAt(p[0]++) == ']') {
                    return l;
                }
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            p[0]++;
            while ((c = s.charAt(p[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(p[0]++);
                    switch (c) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
                        default: b.append(c);
                    }
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }
        int start = p[0];
        while (p[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(p[0])) < 0) {
            p[0]++;
        }
        String word = s.substring(start, p[0]);
        switch (word) {
            case "true": return true;
            case "false": return false;
            case "null": return null;
            default: return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
        }
    }

    private static void skip(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) {
            p[0]++;
        }
    }

    static String toJson(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) o).toCharArray()) {
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            return b.append('"').toString();
        }
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.length() > 1) {
                    b.append(',');
                }
                b.append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object v : (List<?>) o) {
                if (b.length() > 1) {
                    b.append(',');
                }
                b.append(toJson(v));
            }
            return b.append(']').toString();
        }
        return String.valueOf(o);
    }
}
