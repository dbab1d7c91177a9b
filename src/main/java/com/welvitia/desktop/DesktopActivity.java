/*
 * Hosts a full-screen WebView that loads a local web plugin's desktop page, either on its own or
 * tied to one book identified by its EAN. The createIntent overloads put the mode, URL and, for a
 * book, the EAN and title into the intent. onCreate reads them back through loadData and closes
 * the screen when the URL is blank; otherwise initializeComponent wires the toolbar, the WebView
 * settings and clients, and the JSInterface bridge. The page calls the bridge for scores, page
 * context, files, contents, search and downloads, and the toolbar toggle is posted to the UI
 * thread. onActivityResult serves two request codes: 0 for the folder picked during a resource
 * download, and REQUEST_SELECT_FILE for the page's file input, whose pending callback is held in
 * uploadMessage.
 */
package com.welvitia.desktop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.context.bookdocuments.BookDocumentsItemsManager;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.ResourceDownloadController;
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
import com.welvitia.service.search.SearchService;
import com.welvitia.service.webplugin.PluginService;
import com.welvitia.shared.Actions;
import com.welvitia.shared.ActivityBase;
import com.welvitia.utils.IntentChooser;
import com.welvitia.utils.JsInterfaceUtils;
import com.welvitia.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Screen whose content is entirely the web page. The native toolbar only closes the screen,
 * reloads the page, opens help, and is shown or hidden at the page's request.
 */
public class DesktopActivity extends ActivityBase {

    /**
     * The two launch modes. Standalone carries no book, so ean stays null and page-context calls
     * on the bridge do nothing.
     */
    public final static int MODE_STANDALONE = 0;
    public final static int MODE_EPUB = 1;

    /**
     * Intent extra keys. createIntent writes them and loadData reads them.
     */
    public static final String EXTRA_MODE = "EXTRA_MODE";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_EAN = "EXTRA_EAN";
    private static final int H_NAVBAR = 100;
    private static final int H_TOOLBAR = 100;
    private final String URL_DONE = "/?#/";

    /**
     * Builds a standalone launch with only the mode and the plugin URL, so the title and EAN
     * extras are absent and read back as null.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, DesktopActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_STANDALONE);
        intent.putExtra(EXTRA_URL, getHermioneUrl());
        return intent;
    }

    /**
     * Builds a book launch. The EAN scopes every score and page-context call, and the title
     * replaces the default toolbar label.
     */
    public static Intent createIntent(Context context, EPUBInfo epub) {
        Intent intent = new Intent(context, DesktopActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_EPUB);
        intent.putExtra(EXTRA_URL, getHermioneUrl());
        intent.putExtra(EXTRA_EAN, epub.getEAN());
        intent.putExtra(EXTRA_TITLE, epub.getTitle());
        return intent;
    }

    /**
     * Appends the "#/desktop" fragment to the assets URL of the plugin registered as "hermione",
     * so the web app opens on its desktop route.
     */
    static String getHermioneUrl() {
        return ServiceProvider.get(PluginService.class).getPlugin("hermione").getAssetsUrl() + "#/desktop";
    }

    /**
     * Filled once from the launch intent by loadData and not changed afterwards. reload derives
     * its URLs from url but never reassigns it.
     */
    private int mode;
    private String url;
    private String title;
    private String ean;

    /**
     * Created lazily on the first download request and then reused, so onActivityResult can hand
     * the picked folder to the same instance that opened the picker.
     */
    private ResourceDownloadController resourceDownloadController;

    /**
     * Sets up a full-screen window, then either shows the page or finishes right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be removed before setContentView, because Android rejects window
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_desktop);
        // A launch without a usable URL ends here, before any view is wired or any page is loaded.
        if (!loadData()) {
            finish();
            return;
        }
        initializeComponent();
    }

    /**
     * Copies the launch extras into fields. It succeeds only when a non-blank URL is present; an
     * intent without EXTRA_MODE counts as standalone.
     */
    boolean loadData() {
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_STANDALONE);
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        ean = getIntent().getStringExtra(EXTRA_EAN);
        return !StringUtils.isNullOrBlank(url);
    }

    /**
     * Wires the toolbar buttons, configures the WebView and its clients, registers the bridge and
     * loads url. It must run after setContentView, because every view is looked up by id.
     */
    void initializeComponent() {

        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        // Standalone mode shows the fixed tab label and background. Book mode shows the book title
        // with the book-specific background.
        titleView.setText(isInStandaloneMode() ? getString(R.string.tab_manuels) : title);
        titleView.setBackgroundResource(isInStandaloneMode()
                ? R.drawable.toolbar_title
                : R.drawable.toolbar_epub_title);
        // Both the logo and the title close the screen.
        findViewById(R.id.toolbar_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The refresh button does not reload the same page; it alternates between two page files
        // (see reload).
        findViewById(R.id.toolbar_refresh).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        findViewById(R.id.toolbar_help).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Actions.navigateToHelp(DesktopActivity.this);
            }
        });

        // JavaScript, DOM storage and the database are enabled because the page is a full web
        // application that keeps state in the browser.
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        // Pages loaded from file URLs may read other file URLs, but universal access stays off, so
        // those pages keep their same-origin limits toward other origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Caching is off, so each load reads the plugin files afresh rather than a stale copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setLightTouchEnabled(true);
        // setup webview client
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Reads a script from the app assets and runs it in the current page by adding a
            // script element to the head. If the asset cannot be opened or read, the error is
            // logged and nothing is injected.
            private void injectScriptFile(WebView view, String
                    scriptFile) {
                InputStream input;
                try {
                    input = getAssets().
                            open(scriptFile);

                    // The buffer is sized from available() and filled by one read before the
                    // stream is closed.
                    byte[] buffer = new byte[input.available()];
                    input.read(buffer);
                    input.close();
                    // String-ify the script byte-array using BASE64 encoding
                    String encoded = Base64.
                            encodeToString(buffer, Base64.NO_WRAP);

                    // The Base64 text fits safely between the single quotes of the javascript:
                    // URL. window.atob turns it back into the script source inside the page.
                    view.loadUrl("javascript:(function() {" +
                            "var parent = " +
                            "document.getElementsByTagName('head')." +
                            "item(0);" +
                            "var script = " +
                            "document.createElement('script');" +
                            "script.type = 'text/javascript';" +
                            // Tell the browser to BASE64-decode the
                            // string into your script
                            "script.innerHTML = window.atob('" +
                            encoded + "');" +
                            "parent.appendChild(script)" +
                            "})()");

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Returning false lets the WebView load the address itself. Returning true cancels
            // that load after the address has been handed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Only the local plugin's own pages stay here with the native interface; any
                // other address opens in the browser.
                if ("file".equals(Uri.parse(url).getScheme())) {
                    return false;
                }
                // ACTION_VIEW on a web address opens it in whichever app handles links, usually
                // the browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });

        // setup webchrome client for webconsole logs
        webView.setWebChromeClient(new WebChromeClient() {
            // Sends page console output to logcat with its source and line. Returning false keeps
            // the WebView's default handling as well.
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("WebActivity -- CONSOLE", cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId());
                return false;
            }

            // File choose
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The WebView expects each file-chooser callback to be answered once. A callback
                // still pending from an earlier request is answered with null before it is
                // replaced.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // The intent comes from the page's file input attributes, such as accepted types
                // or multiple selection.
                Intent intent = fileChooserParams.createIntent();
                try {
                    // The picked files come back in onActivityResult under REQUEST_SELECT_FILE,
                    // which passes them to uploadMessage.
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // With no app to pick files, the callback is dropped and false is returned, so
                    // the WebView answers the page itself.
                    uploadMessage = null;
                    Toast.makeText(DesktopActivity.this, "Impossible d'ouvrir l'explorateur.", Toast.LENGTH_SHORT).show();
                    return false;
                }

                return true;
            }
        });

        // enable javascript interface
        webView.addJavascriptInterface(new EneWebJavaScriptInterface(this, ean), "JSInterface");

        // load url
        webView.loadUrl(url);
    }

    /**
     * Chooses which file the next reload loads. It starts true, so the first press loads the
     * alternate page.
     */
    boolean alternativeUrl = true;

    /**
     * Toggles between two page files built from the launch URL. If url is
     * ".../index.html#/desktop", the first press loads ".../index2.html#/desktop" and the second
     * loads the original again. A URL containing neither name reloads unchanged.
     */
    void reload() {
        String url;
        WebView webView = findViewById(R.id.web_view);

        if (alternativeUrl)
            url = this.url.replace("index.html", "index2.html");
        else
            url = this.url.replace("index2.html", "index.html");

        // Flipped after every press, so presses alternate even when the replacement leaves the URL
        // unchanged.
        alternativeUrl = !alternativeUrl;

        webView.loadUrl(url);
    }

    /**
     * Called from the bridge with a resource address. It stores the address on the shared
     * controller and passes request code 0 to openExplorer; onActivityResult then handles that
     * request code.
     */
    void startDownload(String urlResource) {
        if (resourceDownloadController == null)
            resourceDownloadController = new ResourceDownloadController(this);
        resourceDownloadController.setUrlResource(urlResource);
        resourceDownloadController.openExplorer(0);
    }

    /**
     * Moves the WebView down by the toolbar's current height so the toolbar is visible above it.
     * hideToolbar moves it back to the top and covers the toolbar.
     */
    private boolean showToolbar() {
        WebView webView = findViewById(R.id.web_view);

        // getHeight is 0 until the toolbar has been laid out; in that case the WebView is not
        // shifted.
        webView.setY(findViewById(R.id.desktop_toolbar).getHeight());
        return true;
    }

    private boolean hideToolbar() {
        WebView webView = findViewById(R.id.web_view);

        webView.setY(0);
        return true;
    }

    /**
     * File-chooser callback waiting for a result. It is null when no chooser is open and is
     * cleared once answered, so each callback is answered only once.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Request code for the page's file input. It must differ from the 0 used for the download
     * folder picker.
     */
    private static final int REQUEST_SELECT_FILE = 100;

    /**
     * Handles the results of the two pickers this screen opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful result for request code 0 is the folder chosen for a download; the copy
        // then continues into that folder. A cancelled result with code 0 matches neither branch
        // and is ignored.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Uri fileUri = intent.getData();
            // Keeps read and write access to the chosen folder after this result, so the copy can
            // write to it beyond the current call.
            getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, fileUri);

            resourceDownloadController.startCopyResourceV2(this, pickedDir);
        } else if (requestCode == REQUEST_SELECT_FILE) {
            // When no callback is pending there is nobody to answer, so the result is dropped.
            if (uploadMessage == null)
                return;
            // parseResult turns the result code and data into picked URIs, or null when the user
            // cancelled; either way the page's file input is answered.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        }
    }

    boolean isInStandaloneMode() {
        return mode == MODE_STANDALONE;
    }

    static String getUrl() {
        return "https://desktop-host.example/desktop";
    }

    /**
     * JavaScript interface to handle callback from ene web application
     */
    static class EneWebJavaScriptInterface {
        /**
         * The activity is kept so bridge calls can close it, move the toolbar, start downloads and
         * show progress. ean is null in standalone mode.
         */
        private final DesktopActivity activity;
        private final String ean;

        private EneWebJavaScriptInterface(DesktopActivity activity, String ean) {
            this.activity = activity;
            this.ean = ean;
        }

        /**
         * Lets the page detect that it is running inside this Android host.
         */
        @JavascriptInterface
        public boolean isENEAndroid() {
            return true;
        }

        /**
         * Saves a score under the current book's EAN. The other argument is not used.
         */
        @JavascriptInterface
        public void saveScore(String exoId, String userKey, int sco, int max, String dateTime, String other) {
            ScoringManager.getInstance().saveScore(ean, exoId, userKey, sco, max, dateTime);
        }

        /**
         * Returns whatever ScoringManager stores for this book, exercise and user key.
         */
        @JavascriptInterface
        public String loadScore(String exoId, String userKey, String other) {
            return ScoringManager.getInstance().loadScore(ean, exoId, userKey);
        }

        @JavascriptInterface
        public String getUserProfile(String other) {
            return ScoringManager.getInstance().getUserProfile(ean);
        }

        @JavascriptInterface
        public String getEpubs(String other) {
            return ScoringManager.getInstance().getEPUBs();
        }

        @JavascriptInterface
        public String getClasses(String other) {
            return ScoringManager.getInstance().getClasses();
        }

        /**
         * Handles only "close", which finishes the screen and returns true. Any other event name
         * returns false.
         */
        @JavascriptInterface
        public boolean notifyEvent(String eventName) {
            if (eventName.equals("close")) {
                activity.finish();
                return true;
            }
            return false;
        }

        /**
         * Handles only "toggleNavbar", where true shows the toolbar and false hides it. Bridge
         * calls arrive off the UI thread, so the view change is posted with runOnUiThread and true
         * is returned before it runs.
         */
        @JavascriptInterface
        public boolean notifyEvent(String eventName, final boolean value) {
            if (eventName.equals("toggleNavbar")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (value) {
                            activity.showToolbar();
                        } else {
                            activity.hideToolbar();
                        }
                    }
                });

                return true;
            }
            return false;
        }

        /**
         * String form of the toggle for pages that pass text. Any other event name returns false.
         */
        @JavascriptInterface
        public boolean notifyEvent(String eventName, String value) {
            if (eventName.equals("toggleNavbar")) {
                // Only "true" in any letter case shows the toolbar. Any other text, such as "1" or
                // "yes", hides it.
                return notifyEvent(eventName, value.equalsIgnoreCase("true"));
            }
            return false;
        }

        @JavascriptInterface
        public String getBookmarks(String other) {
            return BookDocumentsItemsManager.getJsonListBookMarks();
        }

        /**
         * Forwards the address to the activity, which opens a folder picker for the copy.
         */
        @JavascriptInterface
        public void download(String url) {
            activity.startDownload(url);
        }

        /**
         * Returns the saved page context for this book and document id. It returns an empty string
         * in standalone mode or when nothing has been saved.
         */
        @JavascriptInterface
        public String loadContext(String docid, String other) {
            String value = "";

            if (ean != null) {
                PageContextItemModel pageContext = CoreDataManager.getInstance().getPageContextDataManager().load(ean, docid);

                if (pageContext != null)
                    value = pageContext.getValue();
            }

            return value;
        }

        /**
         * Stores the page's context text under the book's EAN and document id. In standalone mode
         * it does nothing.
         */
        @JavascriptInterface
        public void saveContext(String docid, String value, String other) {
            if (ean != null)
                CoreDataManager.getInstance().getPageContextDataManager().save(ean, docid, value);
        }

        /**
         * Overload taking an argument, which returns the same JSON as version().
         */
        @JavascriptInterface
        public String version(String p1) {
            return version();
        }

        /**
         * Builds a JSON object by hand with the app name, a fixed version string, the platform and
         * the device API level, for example "osversion": "30".
         */
        @JavascriptInterface
        public String version() {
            return "{\n" +
                    "  \"name\": \"educadhoc\",\n" +
                    "  \"version\": \"" + "8.1.09221030" + "\",\n" +
                    "  \"platform\": \"android\",\n" +
                    "  \"osversion\": \"" + Build.VERSION.SDK_INT + "\"\n" +
                    "}";
        }

        /**
         * fileType is mapped to a numeric type by getDirType, and together with dirType to a path
         * by getDirPath. The service result is returned as JSON.
         */
        @JavascriptInterface
        public String saveFile(String fileType, String dirType, String dataInfo, String other) {
            JavascriptService service = ServiceProvider.get(JavascriptService.class);
            int file_type = JsInterfaceUtils.getDirType(fileType);
            String dir_type = JsInterfaceUtils.getDirPath(fileType, dirType);

            return service.save(file_type, dir_type, dataInfo).toJson();
        }

        /**
         * The shorter overloads below pass null for the trailing argument and return the same
         * result.
         */
        @JavascriptInterface
        public String saveFile(String fileType, String dirType, String dataInfo) {
            return saveFile(fileType, dirType, dataInfo, null);
        }

        @JavascriptInterface
        public String readFile(String fileType, String dirType, String other) {
            int file_type = JsInterfaceUtils.getDirType(fileType);
            String dir_type = JsInterfaceUtils.getDirPath(fileType, dirType);

            return ServiceProvider.get(JavascriptService.class).read(file_type, dir_type).toJson();
        }

        @JavascriptInterface
        public String readFile(String fileType, String dirType) {
            return readFile(fileType, dirType, null);
        }

        /**
         * Deletes the entry found through the same type and path mapping that saveFile uses.
         */
        @JavascriptInterface
        public String removeFile(String fileType, String dirType, String dataInfo) {
            JavascriptService service = ServiceProvider.get(JavascriptService.class);
            int file_type = JsInterfaceUtils.getDirType(fileType);
            String dir_type = JsInterfaceUtils.getDirPath(fileType, dirType);

            return service.delete(file_type, dir_type).toJson();
        }

        @JavascriptInterface
        public String removeFile(String fileType, String dirType) {
            return removeFile(fileType, dirType, null);
        }

        @JavascriptInterface
        public String listFile(String fileType, String dirType, String other) {
            int file_type = JsInterfaceUtils.getDirType(fileType);
            String dir_type = JsInterfaceUtils.getDirPath(fileType, dirType);

            return ServiceProvider.get(JavascriptService.class).listFile(file_type, dir_type).toJson();
        }

        @JavascriptInterface
        public String listFile(String fileType, String dirType) {
            return listFile(fileType, dirType, null);
        }

        /**
         * Passes the keyword and the second argument to the search service. The third argument is
         * not used.
         */
        @JavascriptInterface
        public String search(String keyword, String other, String other2) {
            return ServiceProvider.get(SearchService.class).search(keyword, other).toJson();
        }

        @JavascriptInterface
        public String search(String keyword, String other) {
            return search(keyword, other, null);
        }

        /**
         * Parses the options JSON first. If it yields null, an empty collection is returned as
         * JSON and the service is not called.
         */
        @JavascriptInterface
        public String getContents(String contentType, String contentOption, String other) {
            ContentService service = ServiceProvider.get(ContentService.class);
            ContentOptionCollection contentOptions = ContentOptionCollection.fromJson(contentOption);
            if (contentOptions == null) {
                return ContentObjectCollection.empty().toJson();
            }
            return service.getContents(contentType, contentOptions).toJson();
        }

        @JavascriptInterface
        public String getContents(String contentType, String contentOption) {
            return getContents(contentType, contentOption, null);
        }

        @JavascriptInterface
        public String removeContent(String contentInfo, String contentCode, String other) {
            ContentService service = ServiceProvider.get(ContentService.class);
            return service.deleteContent(contentInfo, contentCode).toJson();
        }

        @JavascriptInterface
        public String removeContent(String contentInfo, String contentCode) {
            return removeContent(contentInfo, contentCode, null);
        }

        /**
         * Wraps the stored object in a result. A null from the service gives success false and the
         * message "Invalid contentObject".
         */
        @JavascriptInterface
        public String setContent(String contentType, String contentObj, String other) {
            ContentService service = ServiceProvider.get(ContentService.class);
            ContentObject contentObject = service.setContent(contentType, contentObj);
            ContentObjectResult result = new ContentObjectResult();
            result.setSuccess(contentObject != null);
            result.setContentObject(contentObject);
            if (contentObject == null) {
                result.setErrorMsg("Invalid contentObject");
            }
            return result.toJson();
        }

        @JavascriptInterface
        public String setContent(String contentType, String contentObj) {
            return setContent(contentType, contentObj, null);
        }

        /**
         * Three-argument form. It delegates with a null fourth argument.
         */
        @JavascriptInterface
        public String dataUpdate(String urlUpdate, String urlType, String other) {
            return dataUpdate(urlUpdate, urlType, other, null);
        }

        /**
         * Downloads the data address as a plain download with an empty tag and, once it finishes,
         * offers the file to other apps through a share chooser. It returns success as soon as the
         * download has started, so later errors reach the user only as a toast.
         */
        @JavascriptInterface
        public String print(String data, String other) {

            activity.showProgressDialog(R.string.downloading);
            ServiceProvider.get(DownloadService.class).updateData(data, DownloadService.TYPE_DOWNLOAD, "", new DownloadProgressCallback() {
                @Override
                public void onProgressChanged(int id, double progress, String tag) {
                    // progress is treated as a fraction: 0.457 shows "(45%)", because the cast
                    // truncates. A progress of zero or less shows the plain label.
                    if (progress > 0) {
                        activity.showProgressDialog(activity.getString(R.string.downloading) + "(" + (int) (progress * 100) + "%)");
                    } else {
                        activity.showProgressDialog(R.string.downloading);
                    }
                }

                @Override
                public void onError(int rid) {
                    activity.hideProgressDialog();
                    activity.toast(R.string.download_error);
                }

                @Override
                public void onSuccess(String cachedPath, File file) {
                    activity.hideProgressDialog();
                    IntentChooser.share(activity, file);
                }
            });
            return jsonResult(true);
        }

        /**
         * Starts an update download. "userdata" in any letter case targets user data; any other
         * non-blank type targets an EPUB. A null or blank type returns the error status without
         * downloading.
         */
        @JavascriptInterface
        public String dataUpdate(String urlUpdate, String urlType, String other, String other2) {

            if (StringUtils.isNullOrBlank(urlType))
                return jsonResult(false);

            int targetType = urlType.equalsIgnoreCase("userdata")
                    ? DownloadService.TYPE_USER_DATA
                    : DownloadService.TYPE_EPUB;

            // res is the value updateData returns when the download is started, not the final
            // outcome. Completion and failure are shown only through the progress dialog and
            // toasts.
            boolean res = ServiceProvider.get(DownloadService.class).updateData(urlUpdate, targetType, other, new DownloadProgressCallback() {
                @Override
                public void onProgressChanged(int id, double progress, String tag) {
                    if (progress > 0) {
                        activity.showProgressDialog(activity.getString(R.string.downloading) + "(" + (int) (progress * 100) + "%)");
                    } else {
                        activity.showProgressDialog(R.string.downloading);
                    }
                }

                @Override
                public void onError(int id) {
                    activity.hideProgressDialog();
                    activity.toast(R.string.download_error);
                }

                @Override
                public void onSuccess(String localPath, File file) {
                    activity.hideProgressDialog();
                    activity.toast(R.string.popup_download_success);
                }
            });

            return jsonResult(res);
        }

        /**
         * Returns {"status":"success"} or {"status":"error"}, the shape the page reads from these
         * actions.
         */
        String jsonResult(boolean success) {
            return "{\"status\":\"" + (success ? "success" : "error") + "\"}";
        }

        /**
         * Parses a JSON object into a map of plain values. If that fails, it retries as a map of
         * nested maps, and returns null when both attempts fail.
         */
        HashMap<String, Object> get(String data) {
            Type typeJson = new TypeToken<HashMap<String, Object>>(){}.getType();
            Type typeNestedJson = new TypeToken<HashMap<String, HashMap<String, Object>>>(){}.getType();
            HashMap<String, Object> map = null;

            try {
                map = new GsonBuilder().create().fromJson(data, typeJson);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    map = new GsonBuilder().create().fromJson(data, typeNestedJson);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return map;
        }
    }
}
