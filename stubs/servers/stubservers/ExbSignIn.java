package stubservers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces the content platform's sign-in (exb.publisher.example /users/authorize and
 * /users/token), a plain stand-in over the publisher's accounts (PublisherAccounts): authorize
 * checks the login and password and gives an authToken; token trades it for the account's platform
 * token and id, which other platform calls are sent with.
 */
public final class ExbSignIn implements StubServer {

    private static final Map<String, PublisherAccounts.Account> AUTHORIZED = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(Http.body(exchange), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject data = new JsonObject();
        if (exchange.getRequestURI().getPath().equals("/users/authorize")) {
            PublisherAccounts.Account a = PublisherAccounts.byLogin(request.get("login").getAsString());
            if (a == null || !a.password.equals(request.get("password").getAsString())) {
                answer(exchange, 401, "ERROR", null);
                return;
            }
            String authToken = UUID.randomUUID().toString();
            AUTHORIZED.put(authToken, a);
            data.addProperty("authToken", authToken);
        } else {
            PublisherAccounts.Account a = AUTHORIZED.remove(request.get("authToken").getAsString());
            if (a == null) {
                answer(exchange, 401, "ERROR", null);
                return;
            }
            synchronized (PublisherAccounts.class) {
                a.exbId = "exb-" + a.userId;
                a.exbToken = UUID.randomUUID().toString();
            }
            JsonObject id = new JsonObject();
            id.addProperty("_id", a.exbId);
            data.addProperty("userToken", a.exbToken);
            data.add("userId", id);
        }
        answer(exchange, 200, "SUCCESS", data);
    }

    private static void answer(HttpExchange exchange, int code, String status, JsonObject data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (data != null) {
            answer.add("data", data);
        } else {
            answer.addProperty("message", "Wrong login or password");
        }
        Http.json(exchange, code, answer.toString());
    }

    @Override
    public void reset() {
        AUTHORIZED.clear();
    }
}
