package stubservers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the publisher's classes and groups API (api.publisher.example, "/groups"): a teacher
 * creates classes (with a join code) and plain groups, edits and deletes them, validates or
 * removes pupils; a pupil asks to join a class by its code. The caller is the account whose token
 * is in Authorization (PublisherAccounts). Groups answer in the shape JsonParser.parseGroup reads;
 * a refused request answers {errorCode, errorMessage}.
 */
public final class GroupsServer implements StubServer {

    /** One group; members maps a pupilId to its validation state. */
    private static final class Group {
        int id;
        int ownerUserId;
        String name;
        String code;
        boolean isClass;
        String school;
        JSONObject container = new JSONObject();
        final Map<Integer, Boolean> members = new LinkedHashMap<>();
    }

    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private int nextId = 1;

    @Override
    public synchronized void reset() {
        groups.clear();
        nextId = 1;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException | NumberFormatException e) {
            Http.json(exchange, 400, "{\"errorCode\":\"INCORRECT_PARAMETER\",\"errorMessage\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        PublisherAccounts.Account caller = token == null ? null : PublisherAccounts.byToken(token);
        if (caller == null) {
            error(exchange, 401, "UNAUTHORIZED", "Invalid or missing token");
            return;
        }
        String method = exchange.getRequestMethod();
        String rest = exchange.getRequestURI().getPath().substring("/groups".length()).replaceAll("^/|/$", "");
        Map<String, String> form = "GET".equals(method) || "DELETE".equals(method)
                ? new LinkedHashMap<String, String>() : Http.form(exchange, Http.body(exchange));
        if (rest.isEmpty() && "GET".equals(method)) {
            search(exchange, caller, Http.query(exchange).get("teacherId"));
        } else if (rest.isEmpty() && "POST".equals(method)) {
            create(exchange, caller, form);
        } else if (rest.equals("subscribe") && "POST".equals(method)) {
            subscribe(exchange, caller, form.get("code"));
        } else if (rest.matches("\\d+")) {
            Group group = groups.get(Integer.parseInt(rest));
            if (group == null || !(group.ownerUserId == caller.userId
                    || ("GET".equals(method) && group.members.containsKey(caller.pupilId)))) {
                error(exchange, 404, "NOT_FOUND", "No such group");
            } else if ("GET".equals(method)) {
                Http.json(exchange, 200, toJson(group).toString());
            } else if ("PUT".equals(method)) {
                put(exchange, group, form);
            } else if ("DELETE".equals(method)) {
                groups.remove(group.id);
                Http.send(exchange, 200, "application/json", new byte[0]);
            } else {
                error(exchange, 405, "METHOD_NOT_ALLOWED", method);
            }
        } else {
            error(exchange, 404, "NOT_FOUND", "No such resource");
        }
    }

    /** A teacher's own groups (teacherId given), or the groups a pupil belongs to (teacherId 0). */
    private void search(HttpExchange exchange, PublisherAccounts.Account caller, String teacherId) throws IOException, JSONException {
        int teacher = teacherId == null ? 0 : Integer.parseInt(teacherId);
        if (teacher != 0 && teacher != caller.teacherId) {
            error(exchange, 403, "FORBIDDEN", "Not your groups");
            return;
        }
        JSONArray results = new JSONArray();
        for (Group g : groups.values()) {
            if (teacher != 0 ? g.ownerUserId == caller.userId : g.members.containsKey(caller.pupilId)) {
                results.put(toJson(g));
            }
        }
        Http.json(exchange, 200, new JSONObject().put("results", results).toString());
    }

    private void create(HttpExchange exchange, PublisherAccounts.Account caller, Map<String, String> form) throws IOException, JSONException {
        if (!"teacher".equals(caller.type)) {
            error(exchange, 403, "FORBIDDEN", "Only a teacher creates groups");
            return;
        }
        Group g = new Group();
        g.ownerUserId = caller.userId;
        g.isClass = Boolean.parseBoolean(form.get("isClass"));
        if (!apply(exchange, g, form)) {
            return;
        }
        g.id = nextId++;
        groups.put(g.id, g);
        Http.json(exchange, 200, toJson(g).toString());
    }

    private void put(HttpExchange exchange, Group g, Map<String, String> form) throws IOException, JSONException {
        if (apply(exchange, g, form)) {
            Http.json(exchange, 200, toJson(g).toString());
        }
    }

    /** Checks and applies the fields of a create or put; false once an error was answered. */
    private boolean apply(HttpExchange exchange, Group g, Map<String, String> form) throws IOException, JSONException {
        String name = form.containsKey("name") ? form.get("name").trim() : g.name;
        String code = form.containsKey("code") ? form.get("code").trim() : g.code;
        if (name == null || name.isEmpty()) {
            error(exchange, 400, "INCORRECT_PARAMETER", "The name is required");
            return false;
        }
        if (g.isClass && (code == null || code.isEmpty())) {
            error(exchange, 400, "INCORRECT_PARAMETER", "A class needs a code");
            return false;
        }
        for (Group other : groups.values()) {
            if (other != g && other.isClass && g.isClass && other.code.equalsIgnoreCase(code)) {
                error(exchange, 400, "INCORRECT_PARAMETER", "The code " + code + " is already used by another class");
                return false;
            }
        }
        g.name = name;
        g.code = g.isClass ? code : null;
        if (form.containsKey("school")) {
            g.school = form.get("school");
        }
        if (form.containsKey("jsonContainer")) {
            g.container = new JSONObject(form.get("jsonContainer"));
        }
        for (int pupilId : ids(form.get("validatedIds"))) {
            g.members.put(pupilId, true);
        }
        for (int pupilId : ids(form.get("refusedIds"))) {
            g.members.remove(pupilId);
        }
        return true;
    }

    /** A pupil asks to join the class with this code: a member not validated yet. */
    private void subscribe(HttpExchange exchange, PublisherAccounts.Account caller, String code) throws IOException, JSONException {
        if (!"pupil".equals(caller.type)) {
            error(exchange, 403, "FORBIDDEN", "Only a pupil joins a class");
            return;
        }
        for (Group g : groups.values()) {
            if (g.isClass && code != null && g.code.equalsIgnoreCase(code.trim())) {
                if (!g.members.containsKey(caller.pupilId)) {
                    g.members.put(caller.pupilId, false);
                }
                Http.json(exchange, 200, toJson(g).toString());
                return;
            }
        }
        error(exchange, 400, "INCORRECT_PARAMETER", "No class has the code " + code);
    }

    private static List<Integer> ids(String joined) {
        List<Integer> ids = new ArrayList<>();
        if (joined != null && !joined.isEmpty()) {
            for (String id : joined.split(":")) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    private static JSONObject toJson(Group g) throws JSONException {
        PublisherAccounts.Account owner = PublisherAccounts.byUserId(g.ownerUserId);
        JSONArray assos = new JSONArray();
        for (Map.Entry<Integer, Boolean> m : g.members.entrySet()) {
            PublisherAccounts.Account pupil = PublisherAccounts.byUserId(m.getKey());
            if (pupil != null && pupil.pupilId == m.getKey()) {
                assos.put(new JSONObject().put("isValidated", m.getValue()).put("pupil", person(pupil)));
            }
        }
        return new JSONObject()
                .put("groupId", g.id)
                .put("name", g.name)
                .put("code", g.code == null ? JSONObject.NULL : g.code)
                .put("isClass", g.isClass)
                .put("school", new JSONObject()
                        .put("schoolId", owner.schoolId == null ? 0 : owner.schoolId)
                        .put("rne_code", g.school == null ? JSONObject.NULL : g.school))
                .put("owner", person(owner))
                .put("jsonContainer", g.container)
                .put("pupilGroupAssos", assos);
    }

    /** A teacher or pupil as the API sends them: names at the top, the account in "user". */
    public static JSONObject person(PublisherAccounts.Account a) throws JSONException {
        JSONObject p = new JSONObject()
                .put("first_name", a.firstName)
                .put("last_name", a.lastName)
                .put("email", a.email == null ? JSONObject.NULL : a.email)
                .put("user", new JSONObject().put("userId", a.userId).put("login", a.login).put("type", a.type));
        return "teacher".equals(a.type) ? p.put("teacherId", a.teacherId) : p.put("pupilId", a.pupilId);
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException, JSONException {
        Http.json(exchange, status, new JSONObject().put("errorCode", code).put("errorMessage", message).toString());
    }
}
