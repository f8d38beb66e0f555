/*
 * Stand-in for the app update service (POST /api/4/updateservice.json), its file host (GET /update/files/<name>,
 * with Range for resumed downloads) and the install activation service (GET /activate.json). In-memory: it answers
 * each package of a check with the newest entry it was given for that package above the package's version, and 304
 * when there is none.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateService {
    private static final List<JSONObject> entries = new CopyOnWriteArrayList<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final List<JSONObject> checks = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> activations = new CopyOnWriteArrayList<>();
    private static final Set<String> activated = ConcurrentHashMap.newKeySet();

    /** Gives the service a newer version: an entry as the service lists it (package, version_code, download_url...). */
    public static void publish(String entryJson) throws JSONException {
        entries.add(new JSONObject(entryJson));
    }

    /** Serves data at /update/files/name. */
    public static void serve(String name, byte[] data) {
        files.put(name, data);
    }

    /** The decoded request bodies of the update checks received, oldest first. */
    public static List<JSONObject> checks() {
        return checks;
    }

    /** The query parameters of each activation received, oldest first. */
    public static List<Map<String, String>> activations() {
        return activations;
    }

    public static void register(StandInServer server) {
        entries.clear();
        files.clear();
        checks.clear();
        activations.clear();
        activated.clear();
        server.handle("/api/4/updateservice.json", exchange -> {
            String body = new String(StandInServer.body(exchange), StandardCharsets.UTF_8);
            JSONArray answer = new JSONArray();
            try {
                JSONObject request = new JSONObject(URLDecoder.decode(body, StandardCharsets.UTF_8));
                checks.add(request);
                JSONArray packages = request.getJSONArray("packages");
                for (int i = 0; i < packages.length(); i++) {
                    JSONObject newest = newest(packages.getJSONObject(i));
                    if (newest != null) {
                        answer.put(newest);
                    }
                }
            } catch (JSONException | IllegalArgumentException e) {
                StandInServer.respond(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (answer.length() == 0) {
                StandInServer.respond(exchange, 304, "application/json", new byte[0]);
            } else {
                StandInServer.json(exchange, answer.toString());
            }
        });
        server.handle("/update/files/", exchange -> {
            byte[] data = files.get(exchange.getRequestURI().getPath().substring("/update/files/".length()));
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            if (data == null) {
                StandInServer.respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (from > 0 && from < data.length) {
                // a resumed download: the bytes from the asked offset on
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                StandInServer.respond(exchange, 206, "application/octet-stream", Arrays.copyOfRange(data, from, data.length));
            } else {
                StandInServer.respond(exchange, 200, "application/octet-stream", data);
            }
        });
        server.handle("/activate.json", exchange -> {
            Map<String, String> params = StandInServer.params(exchange);
            String uid = params.get("uid");
            if (uid == null || uid.isEmpty() || params.get("src") == null) {
                StandInServer.respond(exchange, 400, "application/json", "{\"result\":1}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            activations.add(params);
            boolean first = activated.add(uid);
            StandInServer.json(exchange, "{\"result\":0,\"first\":" + first + "}");
        });
    }

    /** The entry of the highest version_code above the package's vn, or null. */
    private static JSONObject newest(JSONObject pkg) {
        String name = pkg.optString("pn");
        int version = pkg.optInt("vn");
        JSONObject best = null;
        for (JSONObject entry : entries) {
            int code = entry.optInt("version_code");
            if (name.equals(entry.optString("package")) && code > version
                    && (best == null || code > best.optInt("version_code"))) {
                best = entry;
            }
        }
        return best;
    }
}
