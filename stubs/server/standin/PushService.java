/*
 * Stand-in for the maker's push message service and its client-update services (update check,
 * installed-apps update list, APK serving), for com.mimeren.eshore. Messages are handed out once each.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PushService {
    private static final Map<StandInServer, PushService> SERVICES = new WeakHashMap<>();

    private final StandInServer server;
    private final List<String> queue = new ArrayList<>();
    private int nextId = 1;
    private final Map<String, Build> builds = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** One offered build of a package: the newest the server has. */
    private static final class Build {
        int versionCode;
        String versionName;
        byte[] apk;
        String hash;
    }

    private PushService(StandInServer server) {
        this.server = server;
    }

    public static void register(StandInServer server) {
        PushService service = new PushService(server);
        synchronized (SERVICES) {
            SERVICES.put(server, service);
        }
        server.handle("/push/", service::push);
        server.handle("/market/update", service::update);
        server.handle("/market/upload", service::upload);
        server.handle("/market/apk/", service::apk);
        server.handle("/market/files/", service::file);
    }

    public static PushService of(StandInServer server) {
        synchronized (SERVICES) {
            return SERVICES.get(server);
        }
    }

    /** Queues a message {@code {"id", "action", "value"}}; returns its id. */
    public synchronized int give(String action, String valueJson) {
        int id = nextId++;
        queue.add("{\"id\":" + id + ",\"action\":" + quote(action) + ",\"value\":" + valueJson + "}");
        return id;
    }

    /** Offers a build of a package; returns its download url. */
    public String offer(String packageName, int versionCode, String versionName, byte[] apk) {
        Build build = new Build();
        build.versionCode = versionCode;
        build.versionName = versionName;
        build.apk = apk;
        build.hash = md5(apk);
        builds.put(packageName, build);
        return apkUrl(packageName);
    }

    /** Serves a file (a push icon, say); returns its url. */
    public String file(String name, byte[] data) {
        files.put(name, data);
        return server.url() + "/market/files/" + name;
    }

    private String apkUrl(String packageName) {
        return server.url() + "/market/apk/" + packageName + ".apk";
    }

    /** GET: the queued messages, each once. POST {"action", "value"}: queue one (answers its id). */
    private void push(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                org.json.JSONObject message = new org.json.JSONObject(
                        new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
                int id = give(message.getString("action"), message.getJSONObject("value").toString());
                StandInServer.json(exchange, "{\"id\":" + id + "}");
            } catch (org.json.JSONException e) {
                StandInServer.respond(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String answer;
        synchronized (this) {
            answer = "[" + String.join(",", queue) + "]";
            queue.clear();
        }
        StandInServer.json(exchange, answer);
    }

    /** GET ?pn=&vn=: the newer build's update info, or 304 when there is none. */
    private void update(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        Build build = builds.get(String.valueOf(p.get("pn")));
        if (build == null || build.versionCode <= parseInt(p.get("vn"))) {
            StandInServer.respond(exchange, 304, "text/plain", new byte[0]);
            return;
        }
        StandInServer.json(exchange, "{\"download_url\":" + quote(apkUrl(p.get("pn")))
                + ",\"version_name\":" + quote(build.versionName) + ",\"version_code\":" + build.versionCode
                + ",\"title\":\"Update\",\"content_title\":" + quote("Version " + build.versionName)
                + ",\"update_time\":\"today\",\"change_log\":" + quote("Build " + build.versionCode)
                + ",\"button\":[],\"package_hash\":\"" + build.hash + "\",\"file_hash\":\"" + build.hash + "\"}");
    }

    /** POST appinfos=pkg:versionCode:hash|...: the update entries of the listed packages that have a newer build. */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        List<String> entries = new ArrayList<>();
        for (String app : String.valueOf(p.get("appinfos")).split("\\|")) {
            String[] parts = app.split(":", -1);
            Build build = builds.get(parts[0]);
            if (build != null && parts.length > 1 && build.versionCode > parseInt(parts[1])) {
                entries.add("{\"id\":" + quote(parts[0]) + ",\"name\":" + quote(parts[0])
                        + ",\"package_name\":" + quote(parts[0]) + ",\"version_code\":" + build.versionCode
                        + ",\"version\":" + quote(build.versionName) + ",\"download_url\":" + quote(apkUrl(parts[0]))
                        + ",\"size\":\"" + build.apk.length + "\",\"download_count\":0,\"rate\":0}");
            }
        }
        StandInServer.json(exchange, "[" + String.join(",", entries) + "]");
    }

    /** GET /market/apk/<pkg>.apk: the offered build's bytes. */
    private void apk(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/market/apk/".length());
        Build build = name.endsWith(".apk") ? builds.get(name.substring(0, name.length() - 4)) : null;
        if (build == null) {
            StandInServer.respond(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.respond(exchange, 200, "application/vnd.android.package-archive", build.apk);
        }
    }

    /** Files are streamed (chunked), with no Content-Length, as a file server that streams them answers. */
    private void file(HttpExchange exchange) throws IOException {
        byte[] data = files.get(exchange.getRequestURI().getPath().substring("/market/files/".length()));
        if (data == null) {
            StandInServer.respond(exchange, 404, "application/octet-stream", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String quote(String text) {
        return org.json.JSONObject.quote(text);
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
