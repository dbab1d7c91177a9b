package com.dralavio.network.API;

import android.net.Uri;
import android.util.Log;

import com.dralavio.utils.ConnectionUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Publisher API for the schools of a teacher. Every call sends the user's token in Authorization
 * and returns the JSON answer, or null when the request fails or the answer is not a JSON object.
 */
public class PESchoolsAPI {
    private static final String TAG = PESchoolsAPI.class.getSimpleName();
    private static final String SCHOOLS_URL = "https://api.publisher.example/schools";

    /**
     * Creates the school of the teacher with this login, or gives the one already there.
     */
    public static JSONObject createSchool(String token, String login) {
        String response;
        try {
            HashMap<String, String> headerMap = PEGroupsAPI.getHeaders(token, SCHOOLS_URL);

            HashMap<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("login", login);

            response = ConnectionUtils.doPost(SCHOOLS_URL, headerMap, parameterMap);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return PEGroupsAPI.toJson(response);
    }

    /**
     * Lists under "results" the schools of the user with this login.
     */
    public static JSONObject searchSchool(String token, String login) {
        String url = Uri.parse(SCHOOLS_URL).buildUpon().appendQueryParameter("login", login)
                .build().toString();
        String response;
        try {
            response = ConnectionUtils.doJsonGet(url, PEGroupsAPI.getHeaders(token, url));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return PEGroupsAPI.toJson(response);
    }
}
