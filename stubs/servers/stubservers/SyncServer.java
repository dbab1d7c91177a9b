package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces the sync server (sync.example, /userPreferences): keeps each user's preferences
 * document, the "jsonContainer" part that POST sends, and gives it back on GET, wrapped with the
 * user and the document's id. The user is the one whose publisher token (PublisherAccounts) comes
 * in Authorization; a token it doesn't know gets 401, a user with nothing saved 404.
 */
public final class SyncServer implements StubServer {

    private static final Map<Integer, String> DOCUMENTS = new ConcurrentHashMap<>();

    /** The preferences document saved for the user, or null. */
    public static String document(int userId) {
        return DOCUMENTS.get(userId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = Http.body(exchange);
        PublisherAccounts.Account user = PublisherAccounts.byToken(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            Http.json(exchange, 401, "{\"error\":\"invalid token\"}");
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            String document = Http.form(exchange, body).get("jsonContainer");
            if (document == null || !document.trim().startsWith("{")) {
                Http.json(exchange, 400, "{\"error\":\"jsonContainer missing\"}");
                return;
            }
            DOCUMENTS.put(user.userId, document);
        } else if (!"GET".equals(exchange.getRequestMethod())) {
            Http.json(exchange, 405, "{\"error\":\"method not allowed\"}");
            return;
        }
        String document = DOCUMENTS.get(user.userId);
        if (document == null) {
            Http.json(exchange, 404, "{\"error\":\"no preferences saved\"}");
            return;
        }
        Http.json(exchange, 200, "{\"userPreferenceId\":" + user.userId + ",\"user\":{\"userId\":" + user.userId
                + ",\"login\":\"" + user.login + "\"},\"jsonContainer\":" + document + "}");
    }

    @Override
    public void reset() {
        DOCUMENTS.clear();
    }
}
