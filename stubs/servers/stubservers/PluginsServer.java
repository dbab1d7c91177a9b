package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces the content platform's list of web plug-ins (exb.publisher.example, GET /plugins):
 * answers with the plug-ins published to it (the last version published of each), for a caller with a
 * platform token in Authorization. The packages themselves are served by FileServer.
 */
public final class PluginsServer implements StubServer {

    private static final Map<String, String> PLUGINS = new ConcurrentHashMap<>();

    /** Publishes a plug-in version; packageUrl is where its zip is served. */
    public static void publish(String identifier, String name, int version, String packageUrl, String launcherUrl) {
        PLUGINS.put(identifier, "{\"identifier\":\"" + identifier + "\",\"name\":\"" + name + "\",\"version\":" + version
                + ",\"packageUrl\":\"" + packageUrl + "\",\"launcherUrl\":\"" + launcherUrl + "\"}");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Http.body(exchange);
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.trim().isEmpty()) {
            Http.json(exchange, 401, "{\"status\":\"ERROR\",\"message\":\"not authorized\"}");
        } else if (!"GET".equals(exchange.getRequestMethod())) {
            Http.json(exchange, 405, "{\"status\":\"ERROR\",\"message\":\"method not allowed\"}");
        } else {
            Http.json(exchange, 200, "{\"status\":\"SUCCESS\",\"data\":[" + String.join(",", PLUGINS.values()) + "]}");
        }
    }

    @Override
    public void reset() {
        PLUGINS.clear();
    }
}
