package stubservers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The accounts of the publisher's platform, shared by its replacement servers (users, groups,
 * schools): who exists, with which role, and which token a log-in gave them.
 */
public final class PublisherAccounts {

    /** One user of the platform. teacherId or pupilId is set after the role. */
    public static final class Account {
        public int userId;
        public int teacherId;
        public int pupilId;
        public String login;
        public String password;
        public String type;
        public String firstName;
        public String lastName;
        public String email;
        public String token;
        public Integer schoolId;
        /** School ids joined by ":", and the account's JSON container, as last sent. */
        public String schools;
        public String jsonContainer;
        /** The content platform's id and token of the account, after its sign-in there. */
        public String exbId;
        public String exbToken;
    }

    private static final List<Account> ACCOUNTS = new ArrayList<>();
    private static int nextId = 1;

    private PublisherAccounts() {
    }

    public static synchronized void reset() {
        ACCOUNTS.clear();
        nextId = 1;
    }

    /** Adds a user; type is "teacher" or "pupil". */
    public static synchronized Account add(String login, String password, String type,
                                           String firstName, String lastName, String email) {
        Account a = new Account();
        a.userId = nextId++;
        if ("teacher".equals(type)) {
            a.teacherId = a.userId;
        } else {
            a.pupilId = a.userId;
        }
        a.login = login;
        a.password = password;
        a.type = type;
        a.firstName = firstName;
        a.lastName = lastName;
        a.email = email;
        ACCOUNTS.add(a);
        return a;
    }

    /** Gives the account a new token when the password is right; null otherwise. */
    public static synchronized Account logIn(String login, String password) {
        Account a = byLogin(login);
        if (a == null || !a.password.equals(password)) {
            return null;
        }
        a.token = UUID.randomUUID().toString();
        return a;
    }

    public static synchronized Account byLogin(String login) {
        for (Account a : ACCOUNTS) {
            if (a.login.equalsIgnoreCase(login)) {
                return a;
            }
        }
        return null;
    }

    public static synchronized Account byToken(String token) {
        for (Account a : ACCOUNTS) {
            if (a.token != null && a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    public static synchronized Account byUserId(int userId) {
        for (Account a : ACCOUNTS) {
            if (a.userId == userId) {
                return a;
            }
        }
        return null;
    }
}
