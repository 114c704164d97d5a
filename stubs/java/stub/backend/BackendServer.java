/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server on this machine
 * (JDK HttpServer) that answers the ApiService paths, the WeChat sign-in/pay stand-ins and the
 * update feed (see Api), and serves img/<name>.png as a generated one-colour placeholder. Every
 * instance starts from the seed; all state stays in memory.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class BackendServer {

    /** One request: query and form fields in p (a non-empty value is never replaced by an empty one). */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        String path, body = "", bearer;

        String s(String key) {
            return p.get(key);
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p.get(key).trim());
            } catch (NumberFormatException | NullPointerException e) {
                return def;
            }
        }

        boolean b(String key) {
            return "true".equalsIgnoreCase(p.get(key)) || "1".equals(p.get(key));
        }

        /** access_token from the query or form, else Authorization: Bearer. */
        String token() {
            String t = p.get("access_token");
            return t == null || t.isEmpty() ? bearer : t;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Map<String, byte[]> images = new HashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Api(url());
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a fresh server on port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to account (no SMS is sent; it is also printed), or null. */
    public String lastSmsCode(String account) {
        synchronized (api) {
            return api.lastCodes.get(account);
        }
    }

    /** Moves an order's date (epoch seconds), for tests of orders on other days; orders are dated when made. */
    public void setOrderDate(String orderId, long seconds) {
        synchronized (api) {
            api.setOrderDate(orderId, seconds);
        }
    }

    /** Puts a bottom tab of a kind the app does not know first, as a newer server might send. */
    public void addFirstTab(String typeName, String typePath) {
        synchronized (api) {
            api.addFirstTab(typeName, typePath);
        }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("sybemex.port", "8080"));
        System.out.println(start(port).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            Object out;
            if (r.path.startsWith("img/") && r.path.endsWith(".png")) {
                out = new Api.Raw("image/png", png(r.path.substring(4, r.path.length() - 4)));
            } else {
                Api.Handler h = api.routes.get(r.path);
                synchronized (api) {
                    try {
                        out = h == null ? null : h.handle(r);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        out = Api.fail(9, "参数错误");
                    }
                }
            }
            int status = 200;
            Api.Raw raw;
            if (out == null) {
                status = 404;
                raw = new Api.Raw("application/json; charset=utf-8", Api.GSON.toJson(Api.fail(404, "not found")).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Api.Raw) {
                raw = (Api.Raw) out;
            } else {
                raw = new Api.Raw("application/json; charset=utf-8", Api.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(status, raw.bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.bytes);
            }
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getPath();
        r.path = path.startsWith("/") ? path.substring(1) : path;
        fields(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        r.body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("x-www-form-urlencoded")) fields(r.body, r.p);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.bearer = auth.substring(7).trim();
        return r;
    }

    private static void fields(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            if (!v.isEmpty() || !into.containsKey(k)) into.put(k, v);
        }
    }

    /** A 16x16 PNG in a colour taken from the name. */
    private synchronized byte[] png(String name) throws IOException {
        byte[] b = images.get(name);
        if (b == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, b = out.toByteArray());
        }
        return b;
    }
}
