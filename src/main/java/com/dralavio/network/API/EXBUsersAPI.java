package com.dralavio.network.API;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dralavio.misc.Constants;
import com.dralavio.models.User;
import com.dralavio.utils.ConnectionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.welvitia.service.statistics.Statistics;
import com.welvitia.service.update.UpdateInfoCollection;
import com.welvitia.service.webplugin.Plugin;
import com.welvitia.service.webplugin.PluginCollection;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the content platform (EXB): platform sign-in, notifications, shared resources and
 * spaces, usage statistics, web plugins and book updates. Answers are JSON objects with a "status"
 * ("SUCCESS" when the call worked), a "data" member and, on failure, a "message". Calls made for a
 * user send the user's platform token (userTokenEXB) in Authorization.
 */
public class EXBUsersAPI {
    private static final String TAG = EXBUsersAPI.class.getSimpleName();
    private static final String EXB_URL = "https://exb.publisher.example";
    private static final String STATUS_SUCCESS = "SUCCESS";

    /**
     * Signs in to the platform with the publisher login and password; data.authToken is what
     * userToken takes.
     */
    public static JSONObject userAuthorize(String login, String password) {
        String url = EXB_URL + "/users/authorize";
        String response;
        try {
            JSONObject body = new JSONObject();
            body.put("login", login);
            body.put("password", password);
            response = ConnectionUtils.doPost(url, getHeaders(null, url), body.toString());
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return PEGroupsAPI.toJson(response);
    }

    /**
     * Trades the authToken for the user's platform token: data.userToken and data.userId._id.
     */
    public static JSONObject userToken(String authToken) {
        String url = EXB_URL + "/users/token";
        String response;
        try {
            JSONObject body = new JSONObject();
            body.put("authToken", authToken);
            response = ConnectionUtils.doPost(url, getHeaders(null, url), body.toString());
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return PEGroupsAPI.toJson(response);
    }

    /**
     * Counts the user's notifications matching the query (e.g. "eventType=VIEW"): data.count.
     */
    public static JSONObject userNotifications(User user, String query) {
        return get(user, EXB_URL + "/users/" + user.getUserIdEXB() + "/notifications/count", query);
    }

    /**
     * Finds the platform resources matching the query ("eans=...&partnerIds=..."):
     * data.count and data.resources.
     */
    public static JSONObject userResource(User user, String query) {
        return get(user, EXB_URL + "/resources", query);
    }

    /**
     * Lists the user's spaces in data, each with _id, name and an optional groupId.name.
     */
    public static JSONObject userSpace(User user, String query) {
        return get(user, EXB_URL + "/users/" + user.getUserIdEXB() + "/spaces", query);
    }

    /**
     * Posts a document (JSON body) into the space; the answer has status and message.
     */
    public static JSONObject userDocument(User user, String spaceId, String document) {
        String url = EXB_URL + "/spaces/" + spaceId + "/documents";
        String response;
        try {
            response = ConnectionUtils.doPost(url, getHeaders(user, url), document);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return PEGroupsAPI.toJson(response);
    }

    /**
     * Posts a document with its file (multipart: the fields, then the file as "file") into the
     * space; the answer has status and message.
     */
    public static JSONObject userDocument(User user, String spaceId, Map<String, String> fields, File file) {
        String url = EXB_URL + "/spaces/" + spaceId + "/documents";
        String response;
        try {
            response = ConnectionUtils.doPostFile(url, getHeaders(user, url), fields, file);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return PEGroupsAPI.toJson(response);
    }

    /**
     * Sends one set of counters (Statistics.toHashMap as JSON). True only when the platform answers
     * SUCCESS; without a user nothing is sent.
     */
    public static boolean submit(Statistics statistics, User user) {
        if (user == null) {
            return false;
        }
        String url = EXB_URL + "/statistics";
        String response;
        try {
            String body = new Gson().toJson(statistics.toHashMap());
            response = ConnectionUtils.doPost(url, getHeaders(user, url), body);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return false;
        }

        JSONObject json = PEGroupsAPI.toJson(response);
        return json != null && STATUS_SUCCESS.equals(json.optString("status"));
    }

    /**
     * The web plugins the platform offers: data is a list of {identifier, name, version,
     * packageUrl, launcherUrl}. Null when the call fails.
     */
    public static PluginCollection plugins(User user) {
        JSONObject json = get(user, EXB_URL + "/plugins", null);
        if (json == null || !STATUS_SUCCESS.equals(json.optString("status"))) {
            return null;
        }

        PluginCollection plugins = new PluginCollection();
        try {
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                Plugin plugin = new Plugin();
                plugin.setIdentifier(item.getString("identifier"));
                plugin.setName(item.getString("name"));
                plugin.setVersion(item.getInt("version"));
                plugin.setPackageUrl(item.getString("packageUrl"));
                plugin.setLauncherUrl(item.getString("launcherUrl"));
                plugins.add(plugin);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
        return plugins;
    }

    /**
     * The update entries of the given books: data is a list of {ean, version, url, date
     * ("yyyy-MM-dd HH:mm:ss"), infos, hasUpdate}. Null when the call fails.
     */
    public static UpdateInfoCollection fetchEpubUpdates(User user, List<String> eans) {
        JSONObject json = get(user, EXB_URL + "/updates", "eans=" + Uri.encode(TextUtils.join(",", eans)));
        if (json == null || !STATUS_SUCCESS.equals(json.optString("status"))) {
            return null;
        }

        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            return gson.fromJson(json.getJSONArray("data").toString(), UpdateInfoCollection.class);
        } catch (JSONException | JsonParseException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * GET of url, with "?query" appended when a query is given.
     */
    private static JSONObject get(User user, String url, String query) {
        if (!TextUtils.isEmpty(query)) {
            url += "?" + query;
        }
        String response;
        try {
            response = ConnectionUtils.doJsonGet(url, getHeaders(user, url));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return PEGroupsAPI.toJson(response);
    }

    /**
     * A user without a platform token sends no Authorization.
     */
    private static HashMap<String, String> getHeaders(User user, String url) {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("accept", "application/json");
        headerMap.put("ApiKey", Constants.getEneApiKey());
        headerMap.put("host", Uri.parse(url).getHost());
        if (user != null && user.getUserTokenEXB() != null) {
            headerMap.put("Authorization", user.getUserTokenEXB());
        }
        return headerMap;
    }
}
