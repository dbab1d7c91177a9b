/*
 * Wraps the publisher users web service: log in with a login and password or with a user token,
 * create a user, read one user by id, and update one. Each call builds the same headers (JSON
 * accept, form content type, the API key from Constants, and a host taken from the URL). It then
 * sends the request through ConnectionUtils and parses the reply text into a JSONObject. Every
 * method returns null when the request throws IOException or the reply is not valid JSON, logging
 * the message under TAG, so callers must null-check and cannot tell the two failures apart.
 */
package com.welvitia.v9.legacy.dralavio.network.API;

import android.net.Uri;
import android.util.Log;

import com.welvitia.v9.legacy.dralavio.misc.Constants;
import com.welvitia.v9.utils.ConnectionUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PEUsersAPI {

    private static final String TAG = "PEUsersAPI";

    /**
     * Appended to the bare login by connect(username, password) and createUser before it is sent.
     */
    public static final String LOGIN_SUFFIX = ".v2@logins.example";

    /**
     * Connect to API.
     */
    public static JSONObject connect(String username, String password) {

        String response = null;

        try {

            username += LOGIN_SUFFIX;

            String connectUrl = "https://api.publisher.example/users/login";

            // Create the headers.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("accept", "application/json");
            headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headers.put("ApiKey", Constants.getEneApiKey());
            // The host header is parsed from the URL itself, so it matches the request target.
            headers.put("host", Uri.parse(connectUrl).getHost());

            // Create the parameters.
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("password", password);
            parameters.put("login", username);
            parameters.put("application_isbn", "APPLICATION_ISBN_PLACEHOLDER");

            // Send the request.
            response = ConnectionUtils.doSecurePost(connectUrl, headers, parameters).getResponse();

        } catch (IOException e) {
            // A failed request returns null here, so the parse below only runs on a received
            // reply.
            Log.e(TAG, e.getMessage());
            return null;
        }

        // A reply that is not a JSON object, such as a JSON array or plain text, fails to parse
        // and also yields null.
        try {
            // Response into JSON object.
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Connect with a user token.
     */
    public static JSONObject connect(String UserToken) {

        String response = null;

        try {

            // Token login goes to a separate token service host, so the host header below differs
            // from the other calls.
            String connectUrl = "https://ws-tokens.example/hews.php/UserToken";

            // Create the headers.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("accept", "application/json");
            headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headers.put("ApiKey", Constants.getEneApiKey());
            headers.put("host", Uri.parse(connectUrl).getHost());

            // Unlike the password login, the token goes in the raw body as JSON text rather than
            // as form parameters, inserted between quotes as is, e.g. abc gives { "userToken" :
            // "abc"}.
            String body = "{ \"userToken\" : \"" + UserToken + "\"}";

            // Send the request.
            response = ConnectionUtils.doSecurePost(connectUrl, headers, body).getResponse();

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        try {
            // Response into JSON object.
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Create user. The login without suffix is sent as password.
     */
    public static JSONObject createUser(String schools, String login, String email, String type, String firstName, String lastName) {

        String result = null;

        try {

            String suffixedLogin = login + LOGIN_SUFFIX;
            // Null email or names become empty strings so those form parameters always have a
            // value; login and type get no such default.
            if (email == null) {
                email = "";
            }
            if (firstName == null) {
                firstName = "";
            }
            if (lastName == null) {
                lastName = "";
            }

            String connectUrl = "https://api.publisher.example/users";

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("accept", "application/json");
            headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headers.put("ApiKey", Constants.getEneApiKey());
            headers.put("host", Uri.parse(connectUrl).getHost());

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("password", login);
            parameters.put("login", suffixedLogin);
            parameters.put("email", email);
            // A type of test in any letter case, e.g. TEST, is registered as teacher; any other
            // type is sent unchanged.
            if (type.equalsIgnoreCase("test")) {
                type = "teacher";
            }
            parameters.put("type", type);
            parameters.put("schools", "54079");
            parameters.put("first_name", firstName);
            parameters.put("last_name", lastName);
            // jsonContainer is JSON text nested inside one form field; putUser can later replace
            // it with a caller-built container.
            parameters.put("jsonContainer", "{\"reader\": \"educadhoc-android-7\"}");
            parameters.put("application_isbn", "APPLICATION_ISBN_PLACEHOLDER");

            // Uses doPost, which returns the reply text directly, unlike the
            // doSecurePost(...).getResponse() chain used by connect.
            result = ConnectionUtils.doPost(connectUrl, headers, parameters);

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        try {
            return new JSONObject(result);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Get user by id.
     */
    public static JSONObject getUser(int userId, String token) {

        String response = null;

        // Construct the user URL.
        String connectUrl = "https://api.publisher.example/users/" + userId;

        try {

            // Create the headers.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("accept", "application/json");
            headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // The token is placed in Authorization exactly as passed, with no scheme prefix added.
            headers.put("Authorization", token);
            headers.put("ApiKey", Constants.getEneApiKey());
            headers.put("host", Uri.parse(connectUrl).getHost());

            // Send the request.
            response = ConnectionUtils.doJsonGet(connectUrl, headers);

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        try {
            // Response into JSON object.
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

    }

    /**
     * Put user, used for all the different modifications you want to apply to user.
     */
    public static JSONObject putUser(String token, int id, String login, String password, String email, String schools, String status, String firstName, String lastName, JSONObject jsonContainer) {

        String response = null;

        String connectUrl = "https://api.publisher.example/users/" + id;

        try {

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("accept", "application/json");
            headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headers.put("Authorization", token);
            headers.put("ApiKey", Constants.getEneApiKey());
            headers.put("host", Uri.parse(connectUrl).getHost());

            HashMap<String, String> parameters = new HashMap<String, String>();
            // password, status and jsonContainer are added only when non-null, so a call can
            // change other fields without touching them; the remaining fields are put into the map
            // even when null.
            parameters.put("login", login);
            if (password != null) {
                parameters.put("password", password);
            }
            parameters.put("email", email);
            parameters.put("schools", schools);
            if (status != null) {
                parameters.put("status", status);
            }
            parameters.put("first_name", firstName);
            parameters.put("last_name", lastName);
            if (jsonContainer != null) {
                // The container travels as its JSON text in one form field.
                parameters.put("jsonContainer", jsonContainer.toString());
            }

            // Sent with doPut to the same /users/{id} path that getUser reads.
            response = ConnectionUtils.doPut(connectUrl, headers, parameters);

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }
}
