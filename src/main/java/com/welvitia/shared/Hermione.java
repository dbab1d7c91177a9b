/*
 * Builds the JSON-style event strings for the reader's web layer, each carrying an eventType
 * field, and maps Android URIs and installer step codes onto event names. Most builders
 * concatenate literal text around their arguments, and key quoting varies: some keys are bare and
 * some values sit in single quotes. urlScheme instead serializes a UrlSchemeResponse object
 * through JsonUtils. toEventType and toStep turn installer step codes into event type and step
 * names.
 */
package com.welvitia.shared;

import android.net.Uri;

import com.welvitia.service.installer.InstallerServiceListener;
import com.welvitia.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class Hermione {

    public static String search(String hrefString) {
        // hrefString is inserted unescaped into the path, so abc yields the url
        // /reader/textbook/abc/search.
        return "{'eventType': 'goto', 'url': '/reader/textbook/" + hrefString + "/search'}";
    }

    public static String toogleSummary(boolean open) {
        return "{eventType: \"toggleSummary\", summary: \"textbook\", open: " + open + "}";
    }

    public static String toogleResource(boolean open) {
        return "{eventType: \"toggleSummary\", summary: \"resource\", open: " + open + "}";
    }

    public static String toogleMyContents(boolean open) {
        return "{eventType: \"toggleMyContents\", open: " + open + "}";
    }

    public static String gotoPage(int pageNumber) {
        // The page number is written as a bare number, so gotoPage(12) gives index: 12.
        return "{eventType: \"gotoPage\", index: " + pageNumber + "}";
    }

    public static String back() {
        return "{'eventType': 'goBack'}";
    }

    public static String permission(String permission, boolean success) {
        return "{eventType: \"requestPermissionCallBack\", scope: \"" + permission + "\", success: " + success + "}";
    }

    public static String network(boolean isAvailable, String type, String details, int strength) {
        // When the network is unavailable only available:false is sent, and type, details and
        // strength are ignored.
        if (!isAvailable) {
            return "{eventType: \"network\", data:{available:false}}";
        }
        return "{eventType: \"network\", data:{available:true, type:" +
                "\"" + type + "\", details:\"" + details + "\", signalStrength:" + strength + "}}";
    }

    public static String error(String epubId, String eventType, String step, int errorCode, String error) {
        // Only the error text goes through JSONObject.quote, which wraps it in double quotes and
        // escapes quotes, backslashes and control characters; the other strings are placed between
        // literal quotes as given.
        return "{eventType: " + "\"" + eventType + "\", success:false, step:\"" + step +
                "\", product: \"" + epubId + "\", status:\"failed\", errorMsg:" + JSONObject.quote(error) +
                ", errorCode:" + errorCode + "}";
    }

    public static String install(String epubId, String eventType, String path) {
        return "{eventType: " + "\"" + eventType + "\", success:true, step: \"install\", product: \"" +
                epubId + "\", status:\"finished\", productPath:\"" + path + "\"}";
    }

    public static String progress(String epubId, String eventType, String operation, int percentage) {
        // The percentage is written as a bare number alongside status running. success is true in
        // the progress, install, abort and uninstall events and false only in error.
        return "{eventType: " + "\"" + eventType + "\", success:true," + "progress:" + percentage +
                ", step: \"" + operation + "\", product: \"" + epubId + "\", status:\"running\"}";
    }

    public static String abortInstall(String product) {
        // Abort and uninstall use fixed eventType values instead of one passed in.
        return "{eventType: \"productInstall\", success:true, step: \"install\", product: \"" +
                product + "\", status:\"aborted\"}";
    }

    public static String uninstall(String product) {
        return "{eventType: \"productUninstall\", success:true, step: \"uninstall\", product: \"" +
                product + "\", status:\"finished\"}";
    }

    public static String swipe(String direction) {
        return "{eventType: \"gestureEvent\", gestureType: \"swipe\", direction: \"" + direction + "\"}";
    }

    public static String sdInstall() {
        return "{eventType: \"SDInstall\", success:true}";
    }

    /**
     * The clean and diag authorities are handled by the app itself, whatever their case.
     */
    public static boolean canHandleUrlScheme(Uri uri) {
        // A URI with no authority is refused, and any authority other than the two named ones
        // returns true.
        String authority = uri.getAuthority();
        if (authority == null)
            return false;
        authority = authority.toLowerCase();
        return !authority.equalsIgnoreCase("clean") && !authority.equalsIgnoreCase("diag");
    }

    /**
     * Forwards a URL scheme as {"eventType":"urlScheme","route":authority,"query":{name:value}}; a
     * query parameter without value is sent as "".
     */
    public static String urlScheme(Uri uri) {
        UrlSchemeResponse urlSchemeResponse = new UrlSchemeResponse(uri);
        return urlSchemeResponse.toJson();
    }

    static class UrlSchemeResponse {
        private String eventType = "urlScheme";

        private String route;

        private HashMap<String, String> query;

        public UrlSchemeResponse(Uri uri) {
            // The authority becomes the route. getQueryParameterNames yields each name once and
            // getQueryParameter returns the first value, so for a=1&a=2 only a=1 is kept.
            route = uri.getAuthority();
            query = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                query.put(name, value == null ? "" : value);
            }
        }

        public String getEventType() {
            return eventType;
        }

        public String getRoute() {
            return route;
        }

        public HashMap<String, String> getQuery() {
            return query;
        }

        public String toJson() {
            // Serializing the whole object is left to JsonUtils.toJSON.
            return JsonUtils.toJSON(this);
        }
    }

    /**
     * Installer steps 0 (download), 1 (install) and 3 (abort) belong to "productInstall", step 2
     * to "productUninstall".
     */
    public static String toEventType(int type) {
        boolean isAction = false;
        // The three checks are OR-ed, so any single match selects productInstall; a code matching
        // none of them and not UNINSTALL gives unknown.
        isAction |= (type == InstallerServiceListener.Step.DOWNLOAD);
        isAction |= (type == InstallerServiceListener.Step.INSTALL);
        isAction |= (type == InstallerServiceListener.Step.ABORT);

        return isAction ? "productInstall" : type == InstallerServiceListener.Step.UNINSTALL ? "productUninstall" : "unknown";
    }

    public static String toStep(int action) {
        // Only INSTALL and DOWNLOAD have names here; ABORT, UNINSTALL and any other code map to
        // unknown.
        return action == InstallerServiceListener.Step.INSTALL ?
                "install" : action == InstallerServiceListener.Step.DOWNLOAD ?
                "download" : "unknown";
    }
}
