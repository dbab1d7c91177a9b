/*
 * Hosts a WebView page and provides a JavaScript bridge for it. The bridge holds the activity and
 * a book EAN. Its annotated methods let page script read and save scores, page context, files and
 * content items, run searches, trigger downloads and prints, and close the activity. Most of them
 * delegate to services from ServiceProvider and return the results as JSON strings. The activity
 * goes fullscreen and finishes when loadData reports false, which the version here always does. It
 * passes the WebView's file-chooser request to a system picker through startActivityForResult and
 * onActivityResult.
 */
package com.welvitia.hermione;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.context.bookdocuments.BookDocumentsItemsManager;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.scoring.ScoringManager;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.content.ContentObject;
import com.welvitia.service.content.ContentObjectCollection;
import com.welvitia.service.content.ContentObjectResult;
import com.welvitia.service.content.ContentOptionCollection;
import com.welvitia.service.content.ContentService;
import com.welvitia.service.download.DownloadProgressCallback;
import com.welvitia.service.download.DownloadService;
import com.welvitia.service.javascript.JavascriptService;
import com.welvitia.service.search.SearchResponse;
import com.welvitia.service.search.SearchService;
import com.welvitia.shared.ActivityBase;
import com.welvitia.utils.IntentChooser;
import com.welvitia.utils.JsInterfaceUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class HermioneAppActivity extends ActivityBase {

    public static class EneWebJavaScriptInterface {

        private final ActivityBase activity;
        private final String ean;

        public EneWebJavaScriptInterface(ActivityBase activity, String ean) {
            this.activity = activity;
            this.ean = ean;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        String jsonResult(boolean b) {

            return "{\"status\":\"" + ((b) ? "success" : "error") + "\"}";
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        HashMap<String, Object> get(String json) {
            Type type = new TypeToken<HashMap<String,Object>>() {}.getType();
            Type typeInception = new TypeToken<HashMap<String,HashMap<String,Object>>>() {}.getType();
            try {
                return new GsonBuilder().create().fromJson(json, type);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                try {
                    return new GsonBuilder().create().fromJson(json, typeInception);
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    return null;
                }
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public boolean isENEAndroid() {
            return true;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public void saveScore(String unused, String exo, int percent, int total, String data, String unused2) {
            ScoringManager.getInstance().saveScore(ean, unused, exo, percent, total, data);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String loadScore(String unused, String exo, String unused2) {
            // As with saveScore, the first argument is forwarded and only the last is dropped.
            return ScoringManager.getInstance().loadScore(ean, unused, exo);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String getUserProfile(String unused) {
            // Ignores its argument; the profile is looked up for the bridge's ean.
            return ScoringManager.getInstance().getUserProfile(ean);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String getEpubs(String unused) {
            // Ignores both its argument and the bridge's ean.
            return ScoringManager.getInstance().getEPUBs();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String getClasses(String unused) {
            return ScoringManager.getInstance().getClasses();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public boolean notifyEvent(String event) {
            // Only the "close" event is handled: it finishes the hosting activity and returns
            // true, and any other name returns false. A null event throws here, because equals is
            // called on it.
            if (event.equals("close")) {
                activity.finish();
                return true;
            }
            else {
                return false;
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public boolean notifyEvent(String event, String unused) {
            // The two-argument forms accept the call but handle no event, always returning false.
            return false;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public boolean notifyEvent(String event, boolean unused) {
            return false;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String getBookmarks(String unused) {
            // Bookmarks come from BookDocumentsItemsManager as a JSON string, without using the
            // bridge's ean.
            return BookDocumentsItemsManager.getJsonListBookMarks();
        }


        @JavascriptInterface
        public void download(String ean, String unused) {
            activity.showProgressDialog(R.string.downloading);
            ServiceProvider.get(DownloadService.class).updateData(ean, 4, "", new DownloadProgressCallback() {
                @Override
                public void onProgressChanged(int downloadId, double progress, String fileName) {
                    if (progress > 0) {
                        activity.showProgressDialog(activity.getString(R.string.downloading) + "(" + (int)(progress * 100) + "%)");
                    }
                    else {
                        activity.showProgressDialog(R.string.downloading);
                    }
                }

                @Override
                public void onSuccess(String fileKey, File file) {
                    activity.hideProgressDialog();
                    activity.toast(R.string.download_complete);
                }

                @Override
                public void onError(int downloadId) {
                    activity.hideProgressDialog();
                    activity.toast(R.string.download_error);
                }
            });
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public void download(String ean) {
            // Only queues the download and shows a short toast; no progress or completion feedback
            // follows from here.
            ServiceProvider.get(DownloadService.class).queue(ean);
            Toast.makeText(activity, R.string.downloading, Toast.LENGTH_SHORT).show();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String loadContext(String key, String unused) {
            // Without a book EAN there is nothing to look up. A missing item also yields an empty
            // string rather than null.
            if (ean != null) {
                PageContextItemModel item = CoreDataManager.getInstance().getPageContextDataManager().load(ean, key);
                return item != null ? item.getValue() : "";
            }
            return "";
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public void saveContext(String key, String value, String unused) {
            if (ean != null) {
                // Nothing is saved when the bridge has no EAN.
                CoreDataManager.getInstance().getPageContextDataManager().save(ean, key, value);
            }
        }

        @JavascriptInterface
        public String version(String unused) { return version(); }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String version() {
            // Returns a fixed multi-line JSON object whose osversion field is the device SDK
            // level; for example, level 28 gives "osversion": "28".
            return "{\n" +
                    "  \"name\": \"educadhoc\",\n" +
                    "  \"version\": \"8.1.09221030\",\n" +
                    "  \"platform\": \"android\",\n" +
                    "  \"osversion\": \"" + Build.VERSION.SDK_INT + "\"\n" +
                    "}";
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String saveFile(String rootKey, String subPath, String textContent, String unused) {
            // rootKey selects both the storage type and the base directory through
            // JsInterfaceUtils, and subPath is resolved under it. The service result is then
            // serialized to JSON for the script.
            String fullPath = JsInterfaceUtils.getDirPath(rootKey, subPath);
            int opt = JsInterfaceUtils.getDirType(rootKey);
            return ServiceProvider.get(JavascriptService.class).save(opt, fullPath, textContent).toJson();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String saveFile(String rootKey, String subPath, String textContent) {
            // The shorter forms of the file and content methods pass null for the ignored extra
            // argument.
            return saveFile(rootKey, subPath, textContent, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String readFile(String rootKey, String subPath, String unused) {
            JavascriptService service = ServiceProvider.get(JavascriptService.class);
            // Resolves rootKey and subPath the same way as saveFile, then returns the read result
            // as JSON.
            return service.read(JsInterfaceUtils.getDirType(rootKey), JsInterfaceUtils.getDirPath(rootKey, subPath)).toJson();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String readFile(String rootKey, String subPath) {
            return readFile(rootKey, subPath, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String removeFile(String rootKey, String subPath, String unused) {
            JavascriptService service = ServiceProvider.get(JavascriptService.class);
            int opt = JsInterfaceUtils.getDirType(rootKey);
            String fullPath = JsInterfaceUtils.getDirPath(rootKey, subPath);
            // Deletes at the resolved location and reports the outcome as JSON.
            return service.delete(opt, fullPath).toJson();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String removeFile(String rootKey, String subPath) {
            return removeFile(rootKey, subPath, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String listFile(String rootKey, String subPath, String unused) {
            JavascriptService service = ServiceProvider.get(JavascriptService.class);
            // Lists the resolved directory through the same type-and-path lookup.
            return service.listFile(JsInterfaceUtils.getDirType(rootKey), JsInterfaceUtils.getDirPath(rootKey, subPath)).toJson();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String listFile(String rootKey, String subPath) {
            return listFile(rootKey, subPath, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String search(String searchQuery, String scope, String unused) {
            SearchResponse resource = ServiceProvider.get(SearchService.class).search(searchQuery, scope);
            // Logs the full JSON at error level before returning it, so every search response
            // appears in the log.
            Logger.error("\n" + resource.toJson());
            return resource.toJson();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String search(String searchQuery, String scope) {
            return search(searchQuery, scope, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String getContents(String key, String jsonOpts, String unused) {
            ContentService contentService = ServiceProvider.get(ContentService.class);
            ContentOptionCollection cc = ContentOptionCollection.fromJson(jsonOpts);
            // When fromJson yields no options, the script gets an empty collection's JSON rather
            // than an error.
            if (cc == null) {
                return ContentObjectCollection.empty().toJson();
            } else {
                ContentObjectCollection resource = contentService.getContents(key, cc);
                return resource.toJson();
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String getContents(String key, String jsonOpts) {
            return getContents(key, jsonOpts, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String removeContent(String key, String contentId, String unused) {
            ContentService contentService = ServiceProvider.get(ContentService.class);
            // Deletes the item by key and content id, returning the service's result as JSON.
            return contentService.deleteContent(key, contentId).toJson();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String removeContent(String key, String contentId) {
            return removeContent(key, contentId, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String setContent(String key, String jsonObject, String unused) {
            ContentService contentService = ServiceProvider.get(ContentService.class);
            ContentObject contentObject = contentService.setContent(key, jsonObject);
            ContentObjectResult res = new ContentObjectResult();
            // success mirrors whether setContent returned an object; a null result also carries an
            // error message, and its content object is null.
            res.setSuccess(contentObject != null);
            res.setContentObject(contentObject);
            if (contentObject == null) {
                res.setErrorMsg("Invalid contentObject");
            }
            return res.toJson();
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String setContent(String key, String jsonObject) {
            return setContent(key, jsonObject, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String dataUpdate(String key, String mode, String hash) {
            return dataUpdate(key, mode, hash, null);
        }

        // mode "userdata" selects update mode 0, any other mode selects update mode 2
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String dataUpdate(String key, String mode, String hash, String unused) {
            // A null or blank mode is rejected with an error status, and no update is started.
            if (StringUtils.isNullOrBlank(mode)) {
                return jsonResult(false);
            }
            else if (mode.equalsIgnoreCase("userdata")) {
                DownloadProgressCallback callback = new DownloadProgressCallback() {
                    @Override
                    public void onProgressChanged(int downloadId, double progress, String fileName) {
                        if (progress > 0) {
                            activity.showProgressDialog(activity.getString(R.string.downloading) + "(" + (int) (progress * 100) + "%)");
                        }
                        else {
                            activity.showProgressDialog(R.string.downloading);
                        }
                    }

                    @Override
                    public void onSuccess(String fileKey, File file) {
                        activity.hideProgressDialog();
                        activity.toast(R.string.popup_download_success);
                    }

                    @Override
                    public void onError(int downloadId) {
                        activity.hideProgressDialog();
                        activity.toast(R.string.download_error);
                    }
                };
                // The returned status only reflects whether updateData accepted the request; the
                // download outcome arrives later through the callback's toasts.
                boolean success = ServiceProvider.get(DownloadService.class).updateData(key, 0, hash, callback);
                return jsonResult(success);
            }
            else {
                DownloadProgressCallback callback = new DownloadProgressCallback() {
                    @Override
                    public void onProgressChanged(int downloadId, double progress, String fileName) {
                        if (progress > 0) {
                            activity.showProgressDialog(activity.getString(R.string.downloading) + "(" + (int) (progress * 100) + "%)");
                        }
                        else {
                            activity.showProgressDialog(R.string.downloading);
                        }
                    }

                    @Override
                    public void onSuccess(String fileKey, File file) {
                        activity.hideProgressDialog();
                        activity.toast(R.string.popup_download_success);
                    }

                    @Override
                    public void onError(int downloadId) {
                        activity.hideProgressDialog();
                        activity.toast(R.string.download_error);
                    }
                };
                // The callback here is identical to the userdata branch; only the mode number
                // passed differs.
                boolean success = ServiceProvider.get(DownloadService.class).updateData(key, 2, hash, callback);
                return jsonResult(success);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String print(String ean) {
            return print(ean, null);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @JavascriptInterface
        public String print(String ean, String unused) {
            // Downloads with mode 4, then hands the received file to IntentChooser.share instead
            // of showing a toast.
            activity.showProgressDialog(R.string.downloading);
            ServiceProvider.get(DownloadService.class).updateData(ean, 4, "", new DownloadProgressCallback() {
                @Override
                public void onProgressChanged(int downloadId, double progress, String fileName) {
                    if (progress > 0) {
                        activity.showProgressDialog(activity.getString(R.string.downloading) + "(" + (int)(progress * 100) + "%)");
                    }
                    else {
                        activity.showProgressDialog(R.string.downloading);
                    }
                }

                @Override
                public void onSuccess(String fileKey, File file) {
                    activity.hideProgressDialog();
                    IntentChooser.share(activity, file);
                }

                @Override
                public void onError(int downloadId) {
                    activity.hideProgressDialog();
                    activity.toast(R.string.download_error);
                }
            });
            // Returns success at once, before the download completes, so this value says nothing
            // about whether the print file arrived.
            return jsonResult(true);
        }
    }

    /**
     * Request code that onActivityResult uses to recognise the file picker's result.
     */
    private static final int REQUEST_SELECT_FILE                 = 100;
    /**
     * Callback the WebView is waiting on for the current file-picker request; null when none is
     * pending.
     */
    private ValueCallback<Uri[]> uploadMessage;

    private WebView hermioneWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hermione_app);
        // loadData returns false in this class, so the activity finishes here unless an override
        // returns true.
        if (! loadData()) {
            finish();
            return;
        }
        initializeComponent();
    }

    @SuppressLint("AddJavascriptInterface")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void initializeComponent() {
        // Only looks up the WebView; no client or bridge object is attached here.
        hermioneWebView = ((WebView) findViewById(R.id.web_view));
    }

    protected void setupWebChromeClient() {
        // Captured so the anonymous client can pass the activity as the toast's context, since
        // this inside the client refers to the client.
        HermioneAppActivity self = this;
        getHermioneWebView().setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(final ConsoleMessage cm) {
                // Copies page console output into the log and returns false, so default handling
                // continues.
                Log.d("WebActivity -- CONSOLE", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return false;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // An earlier request still pending gets null, which tells the WebView it was
                // cancelled, before the new callback replaces it.
                if(uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // createIntent builds the picker intent from the page's accept types and chooser
                // options.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // No app can handle the picker intent, so the callback is cleared and false
                    // tells the WebView the chooser did not open.
                    uploadMessage = null;
                    Toast.makeText(self, "Impossible d'ouvrir l'explorateur.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });
    }

    protected WebView getHermioneWebView() { return hermioneWebView; }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Other request codes are ignored here. The callback is consumed once and cleared so the
        // next chooser starts fresh.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null)
                return;
            // parseResult yields the selected Uris, or null when the picker was cancelled.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        }
    }

    protected boolean loadData() { return false; }
}
