package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces the content platform's book-update call (exb.publisher.example, GET /updates?eans=a,b,
 * EXBUsersAPI.fetchEpubUpdates): it keeps the versions published for each book and answers, for
 * the books asked about that have one, {ean, version, url, date, infos, hasUpdate: true} in the
 * platform's envelope {"status": "SUCCESS", "data": [...]}.
 */
public final class UpdateServer implements StubServer {

    private static final Map<String, JsonObject> PUBLISHED = new ConcurrentHashMap<>();

    /** Publishes a version of the book: where to fetch it, when ("yyyy-MM-dd HH:mm:ss") and its notes. */
    public static void publish(String ean, String version, String url, String date, String infos) {
        JsonObject entry = new JsonObject();
        entry.addProperty("ean", ean);
        entry.addProperty("version", version);
        entry.addProperty("url", url);
        entry.addProperty("date", date);
        entry.addProperty("infos", infos);
        entry.addProperty("hasUpdate", true);
        PUBLISHED.put(ean, entry);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String eans = Http.query(exchange).get("eans");
        if (!"GET".equals(exchange.getRequestMethod()) || eans == null) {
            Http.json(exchange, 400, "{\"status\":\"ERROR\",\"message\":\"eans expected\"}");
            return;
        }
        JsonArray data = new JsonArray();
        for (String ean : eans.split(",")) {
            JsonObject published = PUBLISHED.get(ean.trim());
            if (published != null) {
                data.add(published);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        answer.add("data", data);
        Http.json(exchange, 200, answer.toString());
    }

    @Override
    public void reset() {
        PUBLISHED.clear();
    }
}
