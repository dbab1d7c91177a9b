/*
 * Configures Android WebViews for local HTML content and gives page scripts a bridge into native
 * features. setup applies the WebView settings, installs a WebViewClient that routes navigations
 * and injects a wrapper script after each non-Hermione page load, and installs a WebChromeClient
 * that copies console output to logcat. When a JsInterface callback is passed, setup also
 * registers JavaScriptInterfaceImpl under the name "JSInterface". The bridge turns script calls
 * into JsInterface callbacks, into page-context and score storage keyed by the EPUBManager's EAN,
 * and into file, content and download service calls, returning JSON strings to the page. The
 * static helpers getDirType and getDirPath decide which directory and relative path the bridge's
 * file methods use.
 */
package com.welvitia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.context.bookdocuments.BookDocumentsItemsManager;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.scoring.ScoringManager;
import com.welvitia.service.content.ContentObject;
import com.welvitia.service.content.ContentObjectCollection;
import com.welvitia.service.content.ContentObjectResult;
import com.welvitia.service.content.ContentOptionCollection;
import com.welvitia.service.content.ContentService;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.download.DownloadProgressCallback;
import com.welvitia.service.download.DownloadService;
import com.welvitia.service.javascript.JavascriptService;
import com.welvitia.shared.ActivityBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsInterfaceUtils
{
    /**
     * A navigation URL containing this fragment is treated as a "done" signal: the soft keyboard
     * is toggled and loading stops, before any other routing rule is applied.
     */
    private static final String URL_DONE = "/?#/";

    /**
     * With no manager, no bridge and the Hermione flag off, no "JSInterface" object is registered
     * and every navigation that is not the done URL, http links included, is reloaded inside this
     * same WebView.
     */
    public static void setup (WebView wv) {
        setup(wv, null, null, false);
    }

    /**
     * Setup JS Interface
     * @param wv : WebView
     * @param manager : can be null
     * @param jsInterface : JS Interface can be null
     * @param isHermioneWebView
     */
    public static void setup (WebView wv, EPUBManager manager, final JsInterface jsInterface, final boolean isHermioneWebView) {
        // JavaScript must be on for both the injected wrapper script and the bridge registered at
        // the end of setup.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may read other file URLs, while universal access from
            // file URLs stays off.
            wv.getSettings().setAllowFileAccessFromFileURLs(true);
            wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Media in the page can start playing without a user tap.
            wv.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Caching is off, so each load reads the content again rather than a cached copy.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Hardware layer from KitKat upward; older releases render through a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        }
        else {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        wv.getSettings().setLightTouchEnabled(true);
        wv.getSettings().setDatabasePath(wv.getContext().getFilesDir().getPath() + wv.getContext().getPackageName() + "/databases/");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // The done check runs first, so a URL containing "/?#/" is never sent to an
                // external app even when it starts with http. Returning false after stopLoading
                // leaves the URL to the WebView's default handling.
                if (url.contains(URL_DONE)) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, 0);
                    view.stopLoading();
                    return false;
                }
                // External web links leave the app only when a bridge callback exists.
                // FLAG_ACTIVITY_NEW_TASK is set because the context comes from the view and may
                // not be an Activity.
                if (null != jsInterface && (url.startsWith("http:") || url.startsWith("https:"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    return true;
                }
                // Hermione WebViews hand every remaining URL back to the WebView by returning
                // false.
                if (isHermioneWebView) {
                    return false;
                }

                // In every other case the URL is loaded explicitly into the same view, and true
                // tells the WebView the navigation is handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A new document drops earlier injections, so after each finished load in a
                // non-Hermione view the wrapper script is injected again and a 140px bottom
                // padding is applied to the body.
                if (!isHermioneWebView) {
                    injectScriptFile(view, "embedded/js/jsinterface-android-wrapper.js");
                    wv.evaluateJavascript("javascript:" +
                            "window.document.body.style.paddingBottom = \"140px\";", null);
                }
            }

            // Reads the whole asset and Base64-encodes it so that quotes and newlines in the
            // script cannot break the JavaScript string literal. The page then decodes it with
            // atob into a new script element appended to head. On IOException the stack trace is
            // printed and nothing is injected.
            private void injectScriptFile(WebView view, String scriptFile) {
                InputStream input;
                try {
                    input = view.getContext().getAssets().open(scriptFile);

                    byte[] buffer = new byte[input.available()];
                    input.read(buffer);
                    input.close();

                    String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    view.loadUrl("javascript:(function() {" +
                            "var parent = document.getElementsByTagName('head').item(0);" +
                            "var script = document.createElement('script');" +
                            "script.type = 'text/javascript';" +
                            // The browser BASE64-decodes the string into the script
                            "script.innerHTML = window.atob('" + encoded + "');" +
                            "parent.appendChild(script)" +
                            "})()");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning false keeps the WebView's default console handling running as well.
                Log.d("WebActivity -- CONSOLE", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return false;
            }
        });

        // The bridge exists only when a callback is given. The manager may still be null: context
        // methods check for that, but the score and profile methods expect a manager.
        if (null != jsInterface) {
            wv.addJavascriptInterface(new JavaScriptInterfaceImpl(jsInterface, manager), "JSInterface");
        }
    }

    /**
     * Non Interactive Page containing HTML Content
     */
    public static String buildPage(Context context, String body) {
        // The asset is a String.format template. Its three placeholders get an empty string, a
        // full-size style attribute and the body, so any literal percent sign in popup.html has to
        // be written as %%. Zero sizes in the body are widened, so width=0.0 becomes width='100%'.
        String html = FileUtils.readFromFile("popup.html", context.getAssets());

        html = String.format(html, "", "style=\"width:100%; height:100%\"", body.replace("width=0.0","width='100%'").replace("height=0.0","height='100%'"));
        return html;
    }

    /**
     * Names are matched case-insensitively, and any unknown type falls back to DIR_EPUB. For
     * example "Plugin" gives DIR_PLUGIN, "cover" gives 3 and "book" gives DIR_EPUB. A null type
     * throws NullPointerException.
     */
    public static int getDirType(String type) {
        int dirType = JavascriptService.DIR_EPUB;
        if(type.equalsIgnoreCase("user")) {
            dirType = JavascriptService.DIR_USER;
        }
        else if(type.equalsIgnoreCase("plugin")) {
            dirType = JavascriptService.DIR_PLUGIN;
        }
        else if(type.equalsIgnoreCase("cover")) {
            dirType = 3;
        }
        return dirType;
    }

    /**
     * user, plugin and cover paths pass through unchanged. Any other type becomes a leading
     * segment: type "book" with path "a/b.json" or "/a/b.json" both give "/book/a/b.json".
     */
    public static String getDirPath(String type, String path) {
        String dirPath = path;
        if(!type.equalsIgnoreCase("user") && !type.equalsIgnoreCase("plugin") && !type.equalsIgnoreCase("cover")) {
            dirPath = "/" + type + (path.startsWith("/")?path:"/"+path);
        }
        return dirPath;
    }

    public static void postMessage(WebView wv, String message) {
        postMessage(wv, message, "*");
    }

    /**
     * Posts through a hidden iframe with id "v8post" whose parent is the page window. The first
     * script creates the iframe only if it is absent, so repeated calls reuse it. The message is
     * inserted unquoted and must already be a JavaScript expression, such as a JSON object;
     * targetOrigin is placed in quotes.
     */
    public static void postMessage(WebView wv, String message, String targetOrigin) {
        // A hidden iframe is created once and used to post messages to the page
        wv.evaluateJavascript("if(document.getElementById('v8post') == null) {\n" +
                "var ifrm = document.createElement(\"iframe\");\n" +
                "ifrm.setAttribute(\"id\", \"v8post\");\n" +
                "document.getElementsByTagName(\"BODY\")[0].appendChild(ifrm);\n" +
                "ifrm.style.display = 'none';\n" +
                "}", null);
        wv.evaluateJavascript("document.getElementById('v8post').contentWindow.parent.postMessage(" + message + ", '" + targetOrigin + "');", null);
    }


    public static class JavaScriptInterfaceImpl {

        final private JsInterface jsInterface;
        final private EPUBManager manager;

        private JavaScriptInterfaceImpl(final JsInterface jsInterface, EPUBManager manager) {
            this.jsInterface = jsInterface;
            this.manager = manager;
        }

        @JavascriptInterface
        public boolean notifyEvent(String eventkey) {
            if (eventkey.equals("close")) {
                jsInterface.onClose();
                return true;
            }
            return false;
        }

        @JavascriptInterface
        public boolean notifyEvent(String eventkey, final String params) {
            // setControlState expects JSON object text, so params without a closing brace are
            // rejected before parsing. Gson turns JSON booleans into Boolean and numbers into
            // Double, which is why states are cast to boolean and counts are cast through double
            // to int.
            if (eventkey.equalsIgnoreCase("setControlState")) {
                if (params == null) {
                    return false;
                }
                if (params.indexOf("}") == -1) {
                    return false;
                }
                HashMap hmap = get(params);
                if (hmap == null) {
                    return false;
                }
                if (!hmap.containsKey("controlName")) {
                    return false;
                }
                String controlName = hmap.get("controlName").toString();
                if (controlName.equalsIgnoreCase("summary")) {
                    jsInterface.onCommand(JsInterface.CMD_SUMMARY, (boolean)hmap.get("state"));
                }
                else if (controlName.equalsIgnoreCase("summaryResource")) {
                    jsInterface.onCommand(JsInterface.CMD_SUMMARY_RESOURCE, (boolean)hmap.get("state"));
                }
                else if (controlName.equalsIgnoreCase("myContents")) {
                    // For myContents, state is a nested object with an "open" boolean and an
                    // optional numeric "count"; for example, a count of 3 arrives as 3.0 and is
                    // passed on as 3.
                    Map hstate = (Map)hmap.get("state");
                    jsInterface.onCommand(JsInterface.CMD_VUE_NOMED_PLAN, (boolean)hstate.get("open"));
                    if (hstate.containsKey("count")) {
                        int iCount = (int)(double)((Double) hstate.get("count"));
                        jsInterface.onCommand(JsInterface.CMD_VUE_NOMED_PLAN_PAGECOUNT, iCount);
                    }
                }
                else if (controlName.equalsIgnoreCase("goToPage")) {
                    if (!hmap.containsKey("state")) {
                        return false;
                    }
                    Map hstate = (Map)hmap.get("state");
                    if (hstate.get("lienPage") != null) {
                        // A page link of 12 arrives as 12.0 and becomes page 12. A missing
                        // lienPage sends no command but still returns true.
                        int iGotoPage = (int)(double)((Double) hstate.get("lienPage"));
                        jsInterface.onCommand(JsInterface.CMD_GOTOPAGE, iGotoPage);
                    }
                }
                else if (controlName.equalsIgnoreCase("goBack")) {
                    jsInterface.onCommand(JsInterface.CMD_GOBACK, (boolean)hmap.get("state"));
                }
                else {
                    // Unknown control names are only logged; the method still reports true.
                    Logger.error("***********");
                    Logger.error("params = " + hmap);
                }

                return true;
            }
            else if (eventkey != null && eventkey.equals("toggleNavbar")) {
                // The toolbar is shown only for params equal to "true" in any case; any other text
                // hides it, and null params throw.
                jsInterface.toggleToolbar(params.equalsIgnoreCase("true"));
                return true;
            }
            else if (eventkey != null && eventkey.equals("goto")) {
                // Only "desktop" is handled; any other goto target falls through to false.
                if (params != null && params.equalsIgnoreCase("desktop")) {
                    jsInterface.onNavigateToDesktop();
                    return true;
                }
            }

            return false;
        }

        @JavascriptInterface
        public void html(String params) {
            // Only strings containing http: or https: open an external viewer. Other input is
            // ignored. The context comes from ContextService rather than a view, so NEW_TASK is
            // required.
            if (params.contains("http:") || params.contains("https:"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(params));
                Context context = ServiceProvider.get(ContextService.class).getContext();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;

            }
        }

        @JavascriptInterface
        public String loadContext(String key, String params) {
            // Without a manager there is no book EAN to key on, so an empty string is returned.
            // Otherwise the value stored by saveContext for this EAN and key is returned, or "" if
            // nothing is stored.
            if(manager == null) {
                return "";
            }
            PageContextItemModel model = CoreDataManager.getInstance().getPageContextDataManager().load(manager.getEpub().getEAN(), key);
            if (model != null) {
                return model.getValue();
            }
            return "";
        }

        @JavascriptInterface
        public void saveContext(String key, String value, String param2) {
            if(manager == null) {
                return;
            }
            CoreDataManager.getInstance().getPageContextDataManager().save(manager.getEpub().getEAN(), key, value);
        }

        @JavascriptInterface
        public void download(String url) {
            jsInterface.onDownload(url);
        }

        @JavascriptInterface
        public String getBookmarks(String params) {
            return BookDocumentsItemsManager.getJsonListBookMarks();
        }

        // Saves the score of the running exercise for the current user
        @JavascriptInterface
        public void saveScore(String template, String uuid, int score, int max_score, String state, String title) {
            // Scores are stored under the current book's EAN; the title argument is not passed on.
            ScoringManager.getInstance().saveScore(manager.getEpub().getEAN(), template, uuid, score, max_score, state);
        }

        // Loads the score of the passed exercise uuid for the current user
        @JavascriptInterface
        public String loadScore(String uuid, String template, String title) {
            return ScoringManager.getInstance().loadScore(manager.getEpub().getEAN(), uuid, template);
        }

        // Returns the user profile
        @JavascriptInterface
        public String getUserProfile(String ean) {
            // The profile key is the current book's EAN with "-BR" appended, so EAN 123 looks up
            // "123-BR".
            return ScoringManager.getInstance().getUserProfile(manager.getEpub().getEAN() + "-BR");
        }

        // Returns the list of EPUBs
        @JavascriptInterface
        public String getEpubs(String unknown) {
            return ScoringManager.getInstance().getEPUBs();
        }

        @JavascriptInterface
        public String getClasses(String unknown) {
            return ScoringManager.getInstance().getClasses();
        }

        @JavascriptInterface
        public String version(String callbackName) {
            return version();
        }

        @JavascriptInterface
        public String version() {
            // The JSON is built by hand; osversion is the device SDK level written as a string.
            String json = "{\n" +
                    "  \"name\": \"educadhoc\",\n" +
                    "  \"version\": \"9.1.5.07251910\",\n" +
                    "  \"platform\": \"android\",\n" +
                    "  \"osversion\": \""+Build.VERSION.SDK_INT+"\"\n" +
                    "}";
            return json;
        }

        @JavascriptInterface
        public String saveFile(String type, String path, String content, String callbackName) {
            // Any whole ".." segment in type or path rejects the call with {"status":"error"}
            // before the service is reached. Otherwise getDirType picks the base directory and
            // getDirPath builds the relative path.
            if (hasParentSegment(type, path)) {
                return jsonResult(false);
            }
            return ServiceProvider.get(JavascriptService.class).save(getDirType(type), getDirPath(type, path), content).toJson();
        }

        private static boolean hasParentSegment(String type, String path) {
            for (String part : new String[] {type, path}) {
                if (part == null) {
                    continue;
                }
                // Splits on both slash and backslash, so "a/../b" and "a\..\b" are flagged, while
                // "a..b" passes because only whole segments are compared.
                for (String segment : part.split("[/\\\\]")) {
                    if (segment.equals("..")) {
                        return true;
                    }
                }
            }
            return false;
        }

        @JavascriptInterface
        public String saveFile(String type, String path, String content) {
            // Delegates with a null callback name, as do the other two-argument file and content
            // overloads.
            return saveFile(type, path, content, null);
        }

        @JavascriptInterface
        public String readFile(String type, String path, String callbackName) {
            if (hasParentSegment(type, path)) {
                return jsonResult(false);
            }
            return ServiceProvider.get(JavascriptService.class).read(getDirType(type), getDirPath(type, path)).toJson();
        }

        @JavascriptInterface
        public String readFile(String type, String path) {
            return readFile(type, path, null);
        }

        @JavascriptInterface
        public String removeFile(String type, String path, String callbackName) {
            if (hasParentSegment(type, path)) {
                return jsonResult(false);
            }
            JavascriptService javascriptService = ServiceProvider.get(JavascriptService.class);
            return javascriptService.delete(getDirType(type), getDirPath(type, path)).toJson();
        }

        @JavascriptInterface
        public String removeFile(String type, String path) {
            return removeFile(type, path, null);
        }

        @JavascriptInterface
        public String listFile(String type, String path, String callbackName) {
            if (hasParentSegment(type, path)) {
                return jsonResult(false);
            }
            return ServiceProvider.get(JavascriptService.class).listFile(getDirType(type), getDirPath(type, path)).toJson();
        }

        @JavascriptInterface
        public String listFile(String type, String path) {
            return listFile(type, path, null);
        }

        @JavascriptInterface
        public String getContents(String contentClass, String json, String callbackName) {
            ContentService contentService = ServiceProvider.get(ContentService.class);
            // If the options JSON does not parse, an empty collection's JSON is returned and the
            // service is not called.
            ContentOptionCollection contentOptionCollection = ContentOptionCollection.fromJson(json);
            if(null == contentOptionCollection) {
                return ContentObjectCollection.empty().toJson();
            }
            return contentService.getContents(contentClass, contentOptionCollection).toJson();
        }

        @JavascriptInterface
        public String getContents(String contentClass, String json) {
            return getContents(contentClass, json, null);
        }

        @JavascriptInterface
        public String removeContent(String contentClass, String json, String callbackName) {
            ContentService contentService = ServiceProvider.get(ContentService.class);
            return contentService.deleteContent(contentClass, json).toJson();
        }

        @JavascriptInterface
        public String removeContent(String contentClass, String json) {
            return removeContent(contentClass, json, null);
        }

        @JavascriptInterface
        public String setContent(String contentClass, String json, String callbackName) {
            ContentService contentService = ServiceProvider.get(ContentService.class);
            // A null content object gives success false with the message "Invalid contentObject";
            // otherwise success is true and the object is included.
            ContentObject contentObject = contentService.setContent(contentClass, json);
            ContentObjectResult result = new ContentObjectResult();
            result.setSuccess(contentObject != null);
            result.setContentObject(contentObject);
            if(contentObject == null) {
                result.setErrorMsg("Invalid contentObject");
            }
            return result.toJson();
        }

        /**
         * dataUpdate (downloadUrl, dataType, dataUrl)
         * @param dataType : plugin | userdata
         */
        @JavascriptInterface
        public String dataUpdate(String downloadUrl, String dataType, String dataUrl) {
            return dataUpdate(downloadUrl, dataType, dataUrl, null);
        }

        @JavascriptInterface
        public String dataUpdate(String downloadUrl, String dataType, String dataUrl, String callback) {
            // A null or blank dataType is rejected with an error status before any download
            // starts.
            if(StringUtils.isNullOrBlank(dataType)) {
                return jsonResult(false);
            }
            int type = 0;
            // "userdata" in any case maps to type 0; every other value, "plugin" included, maps to
            // 2.
            if(!dataType.equalsIgnoreCase("userdata")) {
                type = 2;
            }

            // The boolean returned by updateData becomes the status JSON. The progress callbacks
            // update the UI only when the JsInterface is an ActivityBase.
            return jsonResult(ServiceProvider.get(DownloadService.class).updateData(downloadUrl, type, dataUrl, new DownloadProgressCallback() {
                @Override
                public void onProgressChanged(int number, double percent, String url) {
                    // update progress
                    if(null == jsInterface) {
                        return;
                    }
                    if(!(jsInterface instanceof ActivityBase)) {
                        return;
                    }

                    ActivityBase activity = (ActivityBase) jsInterface;
                    if(percent > 0) {
                        // percent is a fraction, so 0.42 shows "(42%)" after the downloading text;
                        // a percent of 0 or below shows the plain text.
                        activity.showProgressDialog(activity.getString(R.string.downloading) + "(" + (int) (percent * 100) + "%)");
                    }
                    else {
                        activity.showProgressDialog(R.string.downloading);
                    }
                }

                @Override
                public void onError(int number) {
                    // ended
                    if(null == jsInterface) {
                        return;
                    }
                    if(!(jsInterface instanceof ActivityBase)) {
                        return;
                    }
                    final ActivityBase activity = (ActivityBase) jsInterface;
                    activity.hideProgressDialog();
                    activity.toast(R.string.download_error);
                }

                @Override
                public void onSuccess(String status, File file) {
                    // ended
                    if(null == jsInterface) {
                        return;
                    }
                    if(!(jsInterface instanceof ActivityBase)) {
                        return;
                    }
                    final ActivityBase activity = (ActivityBase) jsInterface;
                    activity.hideProgressDialog();
                    activity.toast(R.string.popup_download_success);
                }
            }));
        }

        String jsonResult(boolean success) {
            // Yields {"status":"success"} or {"status":"error"}.
            return "{\"status\":\"" + (success?"success":"error")+"\"}";
        }

        @JavascriptInterface
        public String setContent(String contentClass, String json) {
            return setContent(contentClass, json, null);
        }

        /**
         * Tries a flat string-to-object map first, then a map of maps. If both parses throw, null
         * is returned, which setControlState treats as failure.
         */
        HashMap<String,Object> get(String params) {
            Type mapType = new TypeToken<HashMap<String,Object>>() {
            }.getType();
            Type mapTypes = new TypeToken<HashMap<String,HashMap<String,Object>>>() {
            }.getType();

            try {
                return (HashMap<String,Object>) new GsonBuilder().create().fromJson(params, mapType);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                return new GsonBuilder().create().fromJson(params, mapTypes);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // Error
            return null;
        }

        @JavascriptInterface
        public void html(String params, String ean) {
            // Only params without a semicolon are handled. When a resource for the EAN is found
            // through the manager it is passed to the container; otherwise the container is built
            // without one. The container is not stored.
            if (!params.contains(";"))
            {
                EPUBRessource resrc = EPUBRessource.find(manager, ean);
                if (resrc != null) {
                    new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML,
                            params,
                            0,
                            0,
                            resrc);
                } else {
                    new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML,
                            params,
                            0,
                            0);
                }
            }
        }

        @JavascriptInterface
        public String ENEversion() {
            // Both values are fixed, so scripts get the same answers whatever the device.
            return "Android v3";
        }

        @JavascriptInterface
        public boolean isENEAndroid() {
            return true;
        }
    }
}
