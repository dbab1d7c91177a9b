/*
 * Sends JSON GET requests and multipart login POST requests through OkHttp, and keeps one bearer
 * token in a static field that every subclass instance shares. doGet and doPost hand off to
 * private execute methods. These attach the api key, the url's host and, when a token is held, the
 * Authorization header, then return the raw body, which the wrappers parse into a JSONObject. A
 * response that came from the network with a non-blank Authorization header replaces the stored
 * token, so later calls send whatever the last reply granted until resetBearerToken clears it.
 */
package com.welvitia.user;

import android.net.Uri;
import android.util.Log;

import com.dralavio.misc.Constants;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.OkHttpClientUtils;
import com.welvitia.utils.StringUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAPI {

    /**
     * Static, so a token obtained by one login is sent by every BaseAPI subclass afterwards; null
     * means no Authorization header is added.
     */
    static String bearerToken = null;

    /**
     * Returns null when the request failed, otherwise the parsed body; a body that is not a JSON
     * object, such as an empty or HTML error page, throws JSONException to the caller.
     */
    protected Object doGet(String url_str) throws JSONException {

        // Only the host is logged: some GET urls carry credentials in their path
        Log.d("GET url *********** ", String.valueOf(Uri.parse(url_str).getHost()));

        String json = executeGet(url_str);
        if (json == null) {
            return null;
        } else {
            return new JSONObject(json);
        }
    }

    private String executeGet(String url) {
        // A new client is built on every call, and each request carries the api key and the url's
        // host.
        OkHttpClient client = OkHttpClientUtils.buildClient();

        Request.Builder request = new Request.Builder()
                .url(url)
                .addHeader("accept", "application/json")
                .addHeader("ApiKey", Constants.getEneApiKey())
                .addHeader("host", Uri.parse(url).getHost());

        if (StringUtils.isSet(bearerToken)) {
            request.addHeader("Authorization", getBearerToken());
        }

        Request r = request.build();
        Response response;

        String responseBody = null;

        try {
            // OkHttp does not throw on HTTP error statuses, so a 4xx or 5xx body is returned like
            // a success; only transport failures or a missing body reach the catch and leave null.
            response = client.newCall(r).execute();
            responseBody = response.body().string();

            // Read after the body so the token from this reply is the one the next call sends.
            setBearerToken(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseBody;
    }

    protected Object doPost(String url_str, UserAuthentification user) throws JSONException {

        Log.d("POST url *********** ", url_str);

        String json = executePost(url_str, user);
        if (json == null) {
            return null;
        } else {
            return new JSONObject(json);
        }
    }

    private String executePost(String url, UserAuthentification user) {
        OkHttpClient client = OkHttpClientUtils.buildClient();
        Response response;
        String responseBody = null;

        try {

            // acl_type is the enum name from toACL: TEST gives ACL_TEST and every other type
            // ACL_EDUCADHOC; a null accountType throws here, and the catch returns null.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MediaType.parse("multipart/form-data; charset=utf-8"))
                    .addFormDataPart("acl_type", user.accountType.toACL().name())
                    .addFormDataPart("domain", "")
                    .addFormDataPart("username", user.username)
                    .addFormDataPart("password", user.password)
                    .build();

            Request.Builder request = new Request.Builder()
                    .url(url)
                    .addHeader("accept", "application/json")
                    .addHeader("ApiKey", Constants.getEneApiKey())
                    .addHeader("host", Uri.parse(url).getHost())
                    .post(requestBody);

            if (StringUtils.isSet(bearerToken)) {
                request.addHeader("Authorization", getBearerToken());
            }

            Request r = request.build();

            response = client.newCall(r).execute();
            responseBody = response.body().string();

            setBearerToken(response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseBody;
    }

    public static String getBearerToken() {
        return bearerToken;
    }
    public static void resetBearerToken() {
        bearerToken = null;
    }

    /**
     * Reads only the network response, so a reply served from cache or carrying a blank header
     * leaves the current token unchanged.
     */
    public static void setBearerToken(Response response) {
        if (response.networkResponse() == null) {
            return;
        }

        String t = response.networkResponse().header("Authorization");
        if (StringUtils.isNullOrBlank(t)) {
            return;
        }

        BaseAPI.bearerToken = t;
    }

}
