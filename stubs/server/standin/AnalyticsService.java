/*
 * Stand-in for the analytics servers: CY analytics report (/log/time, /log/batch), push statistics (/push/register,
 * /push/batch) and Beluga (/beluga/track). Stores each body it receives, by path; answers {"code":0}, the time
 * service with its own clock.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnalyticsService {
    private static final Map<String, List<String>> received = new ConcurrentHashMap<>();

    /** Bodies received at this path by the last server started, oldest first. */
    public static List<String> received(String path) {
        return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    public static void register(StandInServer server) {
        received.clear();
        server.handle("/log/time", exchange -> {
            received("/log/time").add(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
            StandInServer.json(exchange, "{\"code\":0,\"currentTime\":" + System.currentTimeMillis() + "}");
        });
        for (String path : new String[] {"/log/batch", "/push/register", "/push/batch", "/beluga/track"}) {
            server.handle(path, exchange -> {
                received(path).add(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
                StandInServer.json(exchange, "{\"code\":0}");
            });
        }
    }
}
