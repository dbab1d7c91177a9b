package stubservers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Replaces the publisher's users API (api.publisher.example/users): POST /users creates an
 * account, POST /users/login signs in (a plain stand-in: the stored password, a new token),
 * GET and PUT /users/{id} read and update the account for a caller with a valid token. The
 * accounts are kept in PublisherAccounts.
 */
public final class PublisherUsers implements StubServer {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = Http.form(exchange, Http.body(exchange));
        if ("POST".equals(method) && "/users".equals(path)) {
            if (PublisherAccounts.byLogin(form.get("login")) != null) {
                error(exchange, 409, "This login is already used");
                return;
            }
            PublisherAccounts.Account a = PublisherAccounts.add(form.get("login"), form.get("password"),
                    form.get("type"), form.get("first_name"), form.get("last_name"), form.get("email"));
            a.schools = form.get("schools");
            a.jsonContainer = form.get("jsonContainer");
            Http.json(exchange, 201, person(a).toString());
        } else if ("POST".equals(method) && "/users/login".equals(path)) {
            PublisherAccounts.Account a = PublisherAccounts.logIn(form.get("login"), form.get("password"));
            if (a == null) {
                error(exchange, 401, "Wrong login or password");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("token", a.token);
            answer.add("connectedUser", person(a));
            Http.json(exchange, 200, answer.toString());
        } else if (path.matches("/users/\\d+") && ("GET".equals(method) || "PUT".equals(method))) {
            PublisherAccounts.Account a = PublisherAccounts.byUserId(Integer.parseInt(path.substring(7)));
            if (PublisherAccounts.byToken(exchange.getRequestHeaders().getFirst("Authorization")) == null) {
                error(exchange, 401, "Invalid token");
            } else if (a == null) {
                error(exchange, 404, "No such user");
            } else {
                if ("PUT".equals(method)) {
                    update(a, form);
                }
                Http.json(exchange, 200, person(a).toString());
            }
        } else {
            error(exchange, 404, "Not found");
        }
    }

    private static synchronized void update(PublisherAccounts.Account a, Map<String, String> form) {
        a.login = form.containsKey("login") ? form.get("login") : a.login;
        a.password = form.containsKey("password") ? form.get("password") : a.password;
        a.email = form.containsKey("email") ? form.get("email") : a.email;
        a.schools = form.containsKey("schools") ? form.get("schools") : a.schools;
        a.firstName = form.containsKey("first_name") ? form.get("first_name") : a.firstName;
        a.lastName = form.containsKey("last_name") ? form.get("last_name") : a.lastName;
        a.jsonContainer = form.containsKey("jsonContainer") ? form.get("jsonContainer") : a.jsonContainer;
    }

    /** A teacher or pupil as the API gives them: names at the top, the account in "user". */
    static JsonObject person(PublisherAccounts.Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", a.userId);
        user.addProperty("login", a.login);
        user.addProperty("type", a.type);
        user.add("jsonContainer", a.jsonContainer == null ? new JsonObject() : JsonParser.parseString(a.jsonContainer));
        JsonObject person = new JsonObject();
        person.addProperty("first_name", a.firstName);
        person.addProperty("last_name", a.lastName);
        person.addProperty("email", a.email);
        person.addProperty("teacher".equals(a.type) ? "teacherId" : "pupilId",
                "teacher".equals(a.type) ? a.teacherId : a.pupilId);
        person.add("user", user);
        return person;
    }

    static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorMessage", message);
        Http.json(exchange, code, answer.toString());
    }

    @Override
    public void reset() {
        // the accounts are kept in PublisherAccounts, which StubServers resets
    }
}
