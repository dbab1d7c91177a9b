package com.dralavio.network.API;

import android.net.Uri;
import android.util.Log;

import com.dralavio.misc.Constants;
import com.dralavio.utils.ConnectionUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publisher API for classes and groups. Every call sends the user's token in Authorization and
 * returns the JSON answer, or null when the request fails or the answer is not a JSON object.
 */
public class PEGroupsAPI {
    private static final String TAG = PEGroupsAPI.class.getSimpleName();
    private static final String GROUPS_URL = "https://api.publisher.example/groups";

    /**
     * Creates a class (with its code) or a plain group in the user's school. validatedIds are pupil
     * ids joined by ":", added to the new group as validated members; null sends none.
     */
    public static JSONObject createGroup(String token, String name, String code, String school,
            boolean isClass, JSONObject jsonContainer, String validatedIds) {
        String response;
        try {
            HashMap<String, String> headerMap = getHeaders(token, GROUPS_URL);

            HashMap<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("name", name);
            if (code != null) { parameterMap.put("code", code); }
            if (school != null) { parameterMap.put("school", school); }
            parameterMap.put("isClass", String.valueOf(isClass));
            if (jsonContainer != null) {
                parameterMap.put("jsonContainer", jsonContainer.toString());
            }
            if (validatedIds != null) { parameterMap.put("validatedIds", validatedIds); }

            response = ConnectionUtils.doPost(GROUPS_URL, headerMap, parameterMap);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return toJson(response);
    }

    public static JSONObject getGroup(String token, int groupId) {
        String url = GROUPS_URL + "/" + groupId;
        String response;
        try {
            response = ConnectionUtils.doJsonGet(url, getHeaders(token, url));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return toJson(response);
    }

    /**
     * Saves a group's fields. validatedIds and refusedIds are pupil ids joined by ":" to accept as
     * members or to remove from the group; null leaves the members as they are.
     */
    public static JSONObject putGroup(String token, int groupId, String name, String code,
            boolean isClass, String school, String validatedIds, String refusedIds,
            JSONObject jsonContainer) {
        String url = GROUPS_URL + "/" + groupId;
        String response;
        try {
            HashMap<String, String> headerMap = getHeaders(token, url);

            HashMap<String, String> parameterMap = new HashMap<String, String>();
            if (name != null) { parameterMap.put("name", name); }
            if (code != null) { parameterMap.put("code", code); }
            parameterMap.put("isClass", String.valueOf(isClass));
            if (school != null) { parameterMap.put("school", school); }
            if (validatedIds != null) { parameterMap.put("validatedIds", validatedIds); }
            if (refusedIds != null) { parameterMap.put("refusedIds", refusedIds); }
            if (jsonContainer != null) {
                parameterMap.put("jsonContainer", jsonContainer.toString());
            }

            response = ConnectionUtils.doPut(url, headerMap, parameterMap);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return toJson(response);
    }

    /**
     * The server answers a successful delete with an empty body, so null means the group was
     * deleted; a JSON object is the server's error.
     */
    public static JSONObject deleteGroup(String token, int groupId) {
        String url = GROUPS_URL + "/" + groupId;
        String response;
        try {
            response = ConnectionUtils.doDelete(url, getHeaders(token, url));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return new JSONObject();
        }

        return toJson(response);
    }

    /**
     * Asks to join the class whose code is given; the answer is the class.
     */
    public static JSONObject groupSubscribe(String token, String code) {
        String url = GROUPS_URL + "/subscribe";
        String response;
        try {
            HashMap<String, String> headerMap = getHeaders(token, url);

            HashMap<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("code", code);

            response = ConnectionUtils.doPost(url, headerMap, parameterMap);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return toJson(response);
    }

    /**
     * Lists the groups of the token's user under "results": those the teacher teacherId owns, or,
     * for a pupil (teacherId 0), those the pupil belongs to.
     */
    public static JSONObject searchGroups(String token, int teacherId) {
        String url = GROUPS_URL + "?teacherId=" + teacherId;
        String response;
        try {
            response = ConnectionUtils.doJsonGet(url, getHeaders(token, url));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return toJson(response);
    }

    /** The headers of a call to the publisher's API on behalf of the token's user. */
    static HashMap<String, String> getHeaders(String token, String url) {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("accept", "application/json");
        headerMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        headerMap.put("Authorization", token);
        headerMap.put("ApiKey", Constants.getEneApiKey());
        headerMap.put("host", Uri.parse(url).getHost());
        return headerMap;
    }

    /** The answer as a JSON object; null when it isn't one. */
    static JSONObject toJson(String response) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}
