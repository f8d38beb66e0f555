/*
 * Stand-in for the game client's own services: the crash report upload (POST /crash/upload/, multipart with parts
 * "report" and "package") and a file host (POST /files/upload with a multipart part "file"; GET /files/<path>, which
 * honours "Range: bytes=N-"). In-memory; it keeps what it receives.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreService {
    private static final List<Map<String, byte[]>> crashReports = new CopyOnWriteArrayList<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** The crash reports received, oldest first: part name (or file name for a file part: "report:report.zip") to data. */
    public static List<Map<String, byte[]>> crashReports() {
        return crashReports;
    }

    /** The files held at /files/path: the uploads and what serve() gave. */
    public static Map<String, byte[]> files() {
        return files;
    }

    public static void serve(String path, byte[] data) {
        files.put(path, data);
    }

    public static void register(StandInServer server) {
        crashReports.clear();
        files.clear();
        server.handle("/crash/upload/", exchange -> {
            Map<String, byte[]> parts = multipart(exchange);
            if (parts == null || !parts.containsKey("package")) {
                StandInServer.respond(exchange, 400, "text/plain", "multipart with a package part expected".getBytes(StandardCharsets.UTF_8));
                return;
            }
            crashReports.add(parts);
            StandInServer.json(exchange, "{\"result\":0,\"reports\":" + crashReports.size() + "}");
        });
        server.handle("/files/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/files/".length());
            if (exchange.getRequestMethod().equals("POST") && path.equals("upload")) {
                Map<String, byte[]> parts = multipart(exchange);
                String stored = null;
                for (Map.Entry<String, byte[]> part : parts == null ? Map.<String, byte[]>of().entrySet() : parts.entrySet()) {
                    if (part.getKey().startsWith("file:")) {
                        stored = part.getKey().substring("file:".length());
                        files.put(stored, part.getValue());
                    }
                }
                if (stored == null) {
                    StandInServer.respond(exchange, 400, "text/plain", "multipart part \"file\" expected".getBytes(StandardCharsets.UTF_8));
                } else {
                    StandInServer.json(exchange, "{\"result\":0,\"name\":\"" + stored + "\"}");
                }
                return;
            }
            byte[] data = files.get(path);
            if (data == null) {
                StandInServer.respond(exchange, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
            if (m != null && m.matches() && Integer.parseInt(m.group(1)) < data.length) {
                int start = Integer.parseInt(m.group(1));
                byte[] rest = java.util.Arrays.copyOfRange(data, start, data.length);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
                StandInServer.respond(exchange, 206, "application/octet-stream", rest);
            } else {
                StandInServer.respond(exchange, 200, "application/octet-stream", data);
            }
        });
    }

    /**
     * The parts of a multipart/form-data body by name; a part with a file name is keyed "name:filename". Null when
     * the request is not multipart.
     */
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher b = type == null ? null : Pattern.compile("multipart/form-data;\\s*boundary=\"?([^\";]+)\"?").matcher(type);
        if (b == null || !b.find()) {
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so binary data survives the round trip.
        String body = new String(StandInServer.body(exchange), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String delimiter = "--" + b.group(1);
        for (String section : body.split(Pattern.quote(delimiter))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (!section.startsWith("\r\n") || headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            String data = section.substring(headerEnd + 4, section.length() - (section.endsWith("\r\n") ? 2 : 0));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                String key = file.find() ? name.group(1) + ":" + file.group(1) : name.group(1);
                parts.put(key, data.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
