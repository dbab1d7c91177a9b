package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replaces the publisher's schools API (api.publisher.example/schools), for a caller with a valid
 * token: POST (form login) gives the school of that login, creating it (without a school code) when
 * it has none; GET ?login= lists under "results" the schools of that login. A test may add a
 * school with its code (RNE) and members.
 */
public final class PublisherSchools implements StubServer {

    /** One school; rneCode may be null. */
    public static final class School {
        public int schoolId;
        public String name;
        public String rneCode;
        public final Set<String> logins = new HashSet<>();
    }

    private static final List<School> SCHOOLS = new ArrayList<>();
    private static int nextId = 100;

    public static synchronized School add(String rneCode, String name, String login) {
        School s = new School();
        s.schoolId = nextId++;
        s.name = name;
        s.rneCode = rneCode;
        s.logins.add(login);
        SCHOOLS.add(s);
        return s;
    }

    /** The schools of that login. */
    public static synchronized List<School> of(String login) {
        List<School> found = new ArrayList<>();
        for (School s : SCHOOLS) {
            if (s.logins.contains(login)) {
                found.add(s);
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = Http.body(exchange);
        if (PublisherAccounts.byToken(exchange.getRequestHeaders().getFirst("Authorization")) == null) {
            PublisherUsers.error(exchange, 401, "Invalid token");
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String login = Http.form(exchange, body).get("login");
            List<School> schools = of(login);
            School school = schools.isEmpty() ? add(null, "School of " + login, login) : schools.get(0);
            Http.json(exchange, schools.isEmpty() ? 201 : 200, json(school).toString());
        } else {
            JsonArray results = new JsonArray();
            for (School s : of(Http.query(exchange).get("login"))) {
                results.add(json(s));
            }
            JsonObject answer = new JsonObject();
            answer.add("results", results);
            Http.json(exchange, 200, answer.toString());
        }
    }

    private static JsonObject json(School s) {
        JsonObject o = new JsonObject();
        o.addProperty("schoolId", s.schoolId);
        o.addProperty("name", s.name);
        o.addProperty("rne_code", s.rneCode);
        return o;
    }

    @Override
    public synchronized void reset() {
        SCHOOLS.clear();
        nextId = 100;
    }
}
