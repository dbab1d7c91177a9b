package stubservers;

import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Replaces the terms-of-use server (cgu-server.example): GET /cgu gives the version of the terms
 * in force (a JSON string), the one a test published; 404 while none is.
 */
public final class CguServer implements StubServer {

    private static volatile String version;

    public static void publish(String newVersion) {
        version = newVersion;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String current = version;
        if (current == null) {
            Http.send(exchange, 404, "text/plain", "no terms published");
        } else {
            Http.json(exchange, 200, new JsonPrimitive(current).toString());
        }
    }

    @Override
    public void reset() {
        version = null;
    }
}
