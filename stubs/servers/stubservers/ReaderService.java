package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces the reader service's web service (hews.php on ws.reader-service.example, its TEST base
 * test.edu-portal.example/epub/departements, and the token sign-in ws.tokens.example/hews.php/UserToken).
 * A plain sign-in stand-in: it knows the accounts a test adds and answers their user data
 * (UserAuthentificationV2 by form, UserToken by token), and records the tokens freed
 * (UserFreeGlobalTokenV2). The licence calls (UserGetGlobalTokenV2, UserGetProductsV2) always
 * refuse.
 */
public final class ReaderService implements StubServer {

    /** One account of the reader service. role is "pupil", "teacher", "admin" or "test". */
    public static final class Account {
        public String uid;
        public String username;
        public String password;
        public String token;
        public String role;
        public String firstName;
        public String lastName;
        public String email;
        /** When the account was added, as the service writes dates. */
        public String created;
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final List<String> FREED = new ArrayList<>();

    /** Adds an account; its names default to the user name. */
    public static Account add(String uid, String username, String password, String role) {
        Account a = new Account();
        a.uid = uid;
        a.username = username;
        a.password = password;
        a.role = role;
        a.firstName = username;
        a.lastName = username;
        a.email = username + "@school.example";
        a.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ACCOUNTS.put(uid, a);
        return a;
    }

    /** The users whose token was freed, in order. */
    public static synchronized List<String> freed() {
        return new ArrayList<>(FREED);
    }

    @Override
    public void reset() {
        ACCOUNTS.clear();
        synchronized (ReaderService.class) {
            FREED.clear();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int op = 0;
        while (op < parts.length && !parts[op].matches("User\\w+")) {
            op++;
        }
        String operation = op < parts.length ? parts[op] : "";
        byte[] body = Http.body(exchange);
        Account account = null;
        switch (operation) {
            case "UserAuthentificationV2":
                Map<String, String> form = Http.form(exchange, body);
                // test accounts sign in through the TEST base, whose form names ACL_TEST
                boolean test = "ACL_TEST".equals(form.get("acl_type"));
                for (Account a : ACCOUNTS.values()) {
                    if (a.username.equals(form.get("username")) && a.password.equals(form.get("password"))
                            && test == "test".equals(a.role)) {
                        account = a;
                    }
                }
                answerUser(exchange, account, "Wrong user name or password");
                return;
            case "UserToken":
                String token = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject().get("userToken").getAsString();
                for (Account a : ACCOUNTS.values()) {
                    if (token.equals(a.token)) {
                        account = a;
                    }
                }
                answerUser(exchange, account, "Unknown token");
                return;
            case "UserFreeGlobalTokenV2":
                synchronized (ReaderService.class) {
                    FREED.add(parts[op + 1]);
                }
                Http.json(exchange, 200, answer(false, new JsonArray()).toString());
                return;
            case "UserGetGlobalTokenV2":
            case "UserGetProductsV2":
                Http.json(exchange, 200, refusal("No licence is available for this device").toString());
                return;
            default:
                Http.send(exchange, 404, "text/plain", "unknown operation " + operation);
        }
    }

    private static void answerUser(HttpExchange exchange, Account a, String error) throws IOException {
        if (a == null) {
            Http.json(exchange, 200, refusal(error).toString());
            return;
        }
        JsonObject datas = new JsonObject();
        datas.addProperty("prenom", a.firstName);
        datas.addProperty("nom", a.lastName);
        datas.addProperty("email", a.email);
        datas.addProperty("RoleNumberUtilisateur", "teacher".equals(a.role) ? 2 : "admin".equals(a.role) ? 4 : 5);
        datas.addProperty("role", "admin".equals(a.role) ? "teacher" : a.role);
        JsonObject user = new JsonObject();
        user.addProperty("UIDUser", a.uid);
        user.addProperty("connCreated", a.created);
        user.addProperty("connModified", a.created);
        user.add("DatasUser", datas);
        JsonArray result = new JsonArray();
        result.add(user);
        exchange.getResponseHeaders().set("Authorization", "Bearer " + UUID.randomUUID());
        Http.json(exchange, 200, answer(false, result).toString());
    }

    private static JsonObject refusal(String message) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Message", message);
        JsonArray result = new JsonArray();
        result.add(entry);
        return answer(true, result);
    }

    private static JsonObject answer(boolean error, JsonArray result) {
        JsonObject ret = new JsonObject();
        ret.addProperty("Error", error);
        ret.add("Result", result);
        JsonObject root = new JsonObject();
        root.add("WebServiceReturn", ret);
        return root;
    }
}
