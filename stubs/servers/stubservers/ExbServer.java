package stubservers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Replaces the content platform's shared-resource calls (exb.publisher.example, "/users/",
 * "/resources", "/spaces"): the platform's resources of each book, the users' spaces (a class's
 * space holds its teacher and pupils), the documents shared into a space, and the notifications
 * they give: sharing a document notifies the space's other members of an ADD, a member opening
 * the space's documents notifies each sharer of a VIEW. Answers are {status, data | message}.
 * Users are the platform ids in the paths and in the documents; a call needs an Authorization.
 */
public final class ExbServer implements StubServer {

    private static final class Space {
        String id;
        String name;
        String groupName;
        List<String> members;
        final List<JSONObject> documents = new ArrayList<>();
    }

    /** Notifications as {userId, eventType}. */
    private static final List<String[]> NOTIFICATIONS = new ArrayList<>();
    private static final List<Space> SPACES = new ArrayList<>();
    private static final List<JSONObject> RESOURCES = new ArrayList<>();

    /** The platform's space of a class (groupName) or of one user (groupName null); gives its id. */
    public static synchronized String addSpace(String name, String groupName, String... memberIds) {
        Space s = new Space();
        s.id = "space-" + (SPACES.size() + 1);
        s.name = name;
        s.groupName = groupName;
        s.members = Arrays.asList(memberIds);
        SPACES.add(s);
        return s.id;
    }

    /** A resource of the book ean, known to the platform under the book's resource id partnerId. */
    public static synchronized void addResource(String ean, String partnerId, String name, String resourceType)
            throws JSONException {
        RESOURCES.add(new JSONObject()
                .put("_id", "res-" + (RESOURCES.size() + 1))
                .put("name", name)
                .put("urlPreview", "https://exb.publisher.example/previews/" + partnerId)
                .put("urlLookup", "https://exb.publisher.example/lookup/" + partnerId)
                .put("metaData", new JSONObject().put("ean", ean).put("partnerId", partnerId))
                .put("knewtonData", new JSONObject().put("resourceType", resourceType)));
    }

    /** A member opens the space's documents on another device: each sharer gets a VIEW. */
    public static synchronized void viewed(String spaceId, String viewerId) throws JSONException {
        for (JSONObject doc : space(spaceId).documents) {
            if (!doc.getString("userId").equals(viewerId)) {
                NOTIFICATIONS.add(new String[] {doc.getString("userId"), "VIEW"});
            }
        }
    }

    /** The documents shared into the space, in order. */
    public static synchronized List<JSONObject> documents(String spaceId) {
        return new ArrayList<>(space(spaceId).documents);
    }

    @Override
    public void reset() {
        synchronized (ExbServer.class) {
            NOTIFICATIONS.clear();
            SPACES.clear();
            RESOURCES.clear();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (ExbServer.class) {
            try {
                answer(exchange);
            } catch (JSONException e) {
                Http.json(exchange, 400, "{\"status\":\"ERROR\",\"message\":" + JSONObject.quote(e.getMessage()) + "}");
            }
        }
    }

    private static void answer(HttpExchange exchange) throws IOException, JSONException {
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            fail(exchange, 401, "Unauthorized");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String method = exchange.getRequestMethod();
        Map<String, String> query = Http.query(exchange);
        if ("GET".equals(method) && path.length == 4 && path[0].equals("users") && path[2].equals("notifications")
                && path[3].equals("count")) {
            int count = 0;
            for (String[] n : NOTIFICATIONS) {
                count += n[0].equals(path[1]) && n[1].equals(query.get("eventType")) ? 1 : 0;
            }
            success(exchange, new JSONObject().put("count", count));
        } else if ("GET".equals(method) && path.length == 3 && path[0].equals("users") && path[2].equals("spaces")) {
            JSONArray spaces = new JSONArray();
            for (Space s : SPACES) {
                if (s.members.contains(path[1])) {
                    JSONObject space = new JSONObject().put("_id", s.id).put("name", s.name);
                    spaces.put(s.groupName == null ? space : space.put("groupId", new JSONObject().put("name", s.groupName)));
                }
            }
            success(exchange, spaces);
        } else if ("GET".equals(method) && path.length == 1 && path[0].equals("resources")) {
            List<String> eans = list(query.get("eans"));
            List<String> partners = list(query.get("partnerIds"));
            JSONArray found = new JSONArray();
            for (JSONObject r : RESOURCES) {
                JSONObject meta = r.getJSONObject("metaData");
                if (eans.contains(meta.getString("ean")) && partners.contains(meta.getString("partnerId"))) {
                    found.put(r);
                }
            }
            success(exchange, new JSONObject().put("count", found.length()).put("resources", found));
        } else if ("POST".equals(method) && path.length == 3 && path[0].equals("spaces") && path[2].equals("documents")) {
            share(exchange, path[1]);
        } else {
            fail(exchange, 404, "Not found");
        }
    }

    /** Keeps the document (a JSON body, or a multipart form with its file) and notifies the others. */
    private static void share(HttpExchange exchange, String spaceId) throws IOException, JSONException {
        byte[] body = Http.body(exchange);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JSONObject doc;
        if (type != null && type.startsWith("multipart/")) {
            Map<String, String> form = Http.form(exchange, body);
            doc = new JSONObject().put("name", form.get("name")).put("userId", form.get("userId"))
                    .put("document", new JSONObject(form.get("document")))
                    .put("fileSize", form.containsKey("file") ? form.get("file").length() : 0);
        } else {
            doc = new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
        Space space = space(spaceId);
        String sharer = doc.optString("userId");
        if (space == null || !space.members.contains(sharer)) {
            fail(exchange, 200, "You can't share in this space");
            return;
        }
        space.documents.add(doc);
        for (String member : space.members) {
            if (!member.equals(sharer)) {
                NOTIFICATIONS.add(new String[] {member, "ADD"});
            }
        }
        Http.json(exchange, 200, new JSONObject().put("status", "SUCCESS")
                .put("message", "Shared with " + (space.groupName == null ? space.name : space.groupName)).toString());
    }

    private static Space space(String id) {
        for (Space s : SPACES) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private static List<String> list(String joined) {
        return joined == null ? new ArrayList<String>() : Arrays.asList(joined.split(","));
    }

    private static void success(HttpExchange exchange, Object data) throws IOException, JSONException {
        Http.json(exchange, 200, new JSONObject().put("status", "SUCCESS").put("data", data).toString());
    }

    private static void fail(HttpExchange exchange, int code, String message) throws IOException, JSONException {
        Http.json(exchange, code, new JSONObject().put("status", "ERROR").put("message", message).toString());
    }
}
