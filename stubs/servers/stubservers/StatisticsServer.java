package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the content platform's usage statistics call (exb.publisher.example, POST
 * /statistics): keeps each set of counters it is sent (the JSON body) and answers SUCCESS. A call
 * without the user's platform token in Authorization, or without a publication, is refused.
 */
public final class StatisticsServer implements StubServer {

    private static final List<String> RECEIVED = new ArrayList<>();

    /** The counters received so far, one JSON object each, in order. */
    public static synchronized List<String> received() {
        return new ArrayList<>(RECEIVED);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(Http.body(exchange), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.trim().isEmpty()) {
            Http.json(exchange, 401, "{\"status\":\"ERROR\",\"message\":\"not authorized\"}");
        } else if (!"POST".equals(exchange.getRequestMethod()) || !body.contains("\"ean\":\"")) {
            Http.json(exchange, 400, "{\"status\":\"ERROR\",\"message\":\"statistics expected\"}");
        } else {
            synchronized (StatisticsServer.class) {
                RECEIVED.add(body);
            }
            Http.json(exchange, 200, "{\"status\":\"SUCCESS\",\"data\":" + body + "}");
        }
    }

    @Override
    public void reset() {
        synchronized (StatisticsServer.class) {
            RECEIVED.clear();
        }
    }
}
