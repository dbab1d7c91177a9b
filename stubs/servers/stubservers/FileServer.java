package stubservers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain file server (files.publisher.example): GET of a path gives back the bytes put there
 * (book archives, plug-in packages), 404 for anything else. HEAD gives the length only.
 */
public final class FileServer implements StubServer {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    /** Serves content at path (starting with "/"). */
    public static void put(String path, byte[] content) {
        FILES.put(path, content);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] content = FILES.get(exchange.getRequestURI().getPath());
        if (content == null) {
            Http.send(exchange, 404, "text/plain", "not found");
        } else if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            Http.send(exchange, 200, "application/octet-stream", content);
        }
    }

    @Override
    public void reset() {
        FILES.clear();
    }
}
