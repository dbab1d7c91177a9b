package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the scoring server (scoring.publisher.example). Sign-in is a plain stand-in: POST
 * /auth with an appId and a username gives an authToken, POST /token trades it for a userToken
 * and the user's id. POST /events keeps each event it is sent (JSON), for the user whose userToken
 * comes as "Authorization: Bearer"; an unknown token gets 401.
 */
public final class ScoringServer implements StubServer {

    private static final Map<String, String> AUTH_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> USER_TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> EVENTS_BY_USER = new ConcurrentHashMap<>();

    /** The events received for the user (the username given at /auth), in order. */
    public static synchronized List<String> events(String username) {
        List<String> events = EVENTS_BY_USER.get(username);
        return events == null ? new ArrayList<String>() : new ArrayList<>(events);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(Http.body(exchange), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            Http.json(exchange, 405, "{\"message\":\"method not allowed\"}");
        } else if (path.equals("/auth")) {
            String username = field(body, "username");
            if (username == null || field(body, "appId") == null) {
                Http.json(exchange, 400, "{\"message\":\"appId and username expected\"}");
                return;
            }
            String authToken = UUID.randomUUID().toString();
            AUTH_TOKENS.put(authToken, username);
            Http.json(exchange, 200, "{\"authToken\":\"" + authToken + "\",\"actions\":[]}");
        } else if (path.equals("/token")) {
            String username = AUTH_TOKENS.remove(String.valueOf(field(body, "authToken")));
            if (username == null) {
                Http.json(exchange, 401, "{\"message\":\"unknown authToken\"}");
                return;
            }
            String userToken = UUID.randomUUID().toString();
            USER_TOKENS.put(userToken, username);
            Http.json(exchange, 200, "{\"userToken\":\"" + userToken + "\",\"userId\":{\"_id\":\"" + username + "\"}}");
        } else if (path.equals("/events")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String username = USER_TOKENS.get(authorization.replaceFirst("^Bearer ", ""));
            if (username == null) {
                Http.json(exchange, 401, "{\"message\":\"unknown userToken\"}");
                return;
            }
            synchronized (ScoringServer.class) {
                EVENTS_BY_USER.computeIfAbsent(username, u -> new ArrayList<>()).add(body);
            }
            Http.json(exchange, 201, body);
        } else {
            Http.json(exchange, 404, "{\"message\":\"not found\"}");
        }
    }

    /** The text value of a top-level field of a JSON body, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    @Override
    public void reset() {
        synchronized (ScoringServer.class) {
            AUTH_TOKENS.clear();
            USER_TOKENS.clear();
            EVENTS_BY_USER.clear();
        }
    }
}
