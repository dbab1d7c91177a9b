/*
 * Static helpers that talk to a remote users service over HTTPS. They log in with a login and
 * password or with a user token, create a user, fetch a user by id and update one. Every method
 * sets the same headers (JSON accept, form-encoded content type, the API key from Constants, and a
 * host taken from the target URL), sends the request through ConnectionUtils and parses the body
 * text into a JSONObject. An IOException from the transport or a JSONException from parsing is
 * logged and returns null, so callers must treat null as failure. No state is kept; getUser and
 * putUser need the token from an earlier login as their Authorization header.
 */
package com.dralavio.network.API;

import android.net.Uri;
import android.util.Log;

import com.dralavio.misc.Constants;
import com.dralavio.utils.ConnectionUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PEUsersAPI {
    private static final String TAG = PEUsersAPI.class.getSimpleName();
    public static final String LOGIN_SUFFIX = ".v2@school.example";

    /**
     * Returns the parsed login response or null. PEConnectionTask reads "token", "connectedUser"
     * or "errorMessage" from this object.
     */
    public static JSONObject connect(String login, String password) {
        String response;
        try {
            // Only the local parameter changes; the caller's string is untouched because Java
            // strings are immutable.
            login += LOGIN_SUFFIX;

            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("accept", "application/json");
            headerMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headerMap.put("ApiKey", Constants.getEneApiKey());
            // Sets the host header to the host part of the same URL, here "api.publisher.example".
            headerMap.put("host", Uri.parse("https://api.publisher.example/users/login").getHost());

            HashMap<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("password", password);
            parameterMap.put("login", login);
            parameterMap.put("application_isbn", "YOUR_APPLICATION_ISBN");

            // doSecurePost returns a wrapper whose getResponse gives the body text, whereas
            // createUser's doPost returns the string directly.
            response = ConnectionUtils.doSecurePost("https://api.publisher.example/users/login", headerMap,
                    parameterMap).getResponse();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        try {
            // A body that is not a JSON object throws here; the exception is logged and control
            // falls through to the null return below.
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Token login. It sends a JSON text body rather than a form map, to a different host from the
     * other methods.
     */
    public static JSONObject connect(String userToken) {
        String response;
        try {
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("accept", "application/json");
            headerMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headerMap.put("ApiKey", Constants.getEneApiKey());
            headerMap.put("host", Uri.parse("https://ws.tokens.example/hews.php/UserToken").getHost());

            // JSONObject.quote escapes and wraps the token, so ab"c becomes {"userToken":"ab\"c"}
            // and the body stays valid JSON.
            response = ConnectionUtils.doSecurePost("https://ws.tokens.example/hews.php/UserToken", headerMap
                    , "{ \"userToken\" : " + JSONObject.quote(userToken) + "}").getResponse();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    public static JSONObject createUser(String apiKey, String login, String email,
            String type, String firstName, String lastName) {
        String response;
        try {
            // the password sent is the login without the suffix
            String password = login;
            login += LOGIN_SUFFIX;
            // These become empty strings when null, so the form always carries email, first_name
            // and last_name.
            email = email == null ? "" : email;
            firstName = firstName == null ? "" : firstName;
            lastName  = lastName  == null ? "" : lastName;

            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("accept", "application/json");
            headerMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headerMap.put("ApiKey", Constants.getEneApiKey());
            headerMap.put("host", Uri.parse("https://api.publisher.example/users").getHost());

            HashMap<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("password", password);
            parameterMap.put("login", login);
            parameterMap.put("email", email);
            // type must not be null, because equalsIgnoreCase is called on it. "test" in any case
            // is sent as "teacher"; every other value is sent unchanged.
            if (type.equalsIgnoreCase("test")) {
                type = "teacher";
            }
            parameterMap.put("type", type);
            parameterMap.put("schools", "54079");
            parameterMap.put("first_name", firstName);
            parameterMap.put("last_name", lastName);
            // The container is a fixed JSON string sent as one form field, not a nested object.
            parameterMap.put("jsonContainer", "{\"reader\": \"educadhoc-android-7\"}");
            parameterMap.put("application_isbn", "YOUR_APPLICATION_ISBN");

            // Unlike connect, this uses doPost, which returns the body string itself.
            response = ConnectionUtils.doPost("https://api.publisher.example/users", headerMap,
                    parameterMap);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * The id is appended in decimal, so 42 gives ".../users/42". The token is sent as the
     * Authorization value exactly as given; no prefix is added here.
     */
    public static JSONObject getUser(int userId, String token) {
        String url = "https://api.publisher.example/users/" + userId;
        String response;
        try {
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("accept", "application/json");
            headerMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headerMap.put("Authorization", token);
            headerMap.put("ApiKey", Constants.getEneApiKey());
            headerMap.put("host", Uri.parse(url).getHost());

            response = ConnectionUtils.doJsonGet(url, headerMap);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * login, email, schools, first_name and last_name are always put, even when null. password,
     * status and jsonContainer are left out of the form when null.
     */
    public static JSONObject putUser(String token, int userId, String login, String password,
            String email, String schools, String status, String firstName, String lastName,
            JSONObject jsonContainer) {
        String url = "https://api.publisher.example/users/" + userId;
        String response;
        try {
            HashMap<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("accept", "application/json");
            headerMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            headerMap.put("Authorization", token);
            headerMap.put("ApiKey", Constants.getEneApiKey());
            headerMap.put("host", Uri.parse(url).getHost());

            HashMap<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("login", login);
            if (password != null) { parameterMap.put("password", password); }
            parameterMap.put("email", email);
            parameterMap.put("schools", schools);
            if (status != null) { parameterMap.put("status", status); }
            parameterMap.put("first_name", firstName);
            parameterMap.put("last_name", lastName);
            if (jsonContainer != null) {
                // Serialised with toString so the container travels as one form value.
                parameterMap.put("jsonContainer", jsonContainer.toString());
            }

            // doPut returns the body string that is parsed below.
            response = ConnectionUtils.doPut(url, headerMap, parameterMap);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}
