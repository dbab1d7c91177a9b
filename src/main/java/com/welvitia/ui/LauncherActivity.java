/*
 * Hosts the HermioneWebView page that drives the app and connects it to native services. The
 * page's JavaScript calls arrive through the listener callbacks. Install progress, network
 * changes, permission answers, swipes and back presses are turned into Hermione messages and
 * posted back to the page. A URL carried by the launch intent is acted on only after the page
 * reports ready and plugin data has either arrived or been found missing. Every permission request
 * uses request code 0, so pending-state fields decide which flow a permission result resumes.
 */
package com.welvitia.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.EPUB.EPUBBiblio;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.IEPUBActivity;
import com.welvitia.EPUB.IEPUBManager;
import com.welvitia.EPUB.EPubScanner;
import com.dralavio.audio.AudioRecorder;
import com.dralavio.misc.AlertDialogLoader;
import com.welvitia.reader.ResourceDownloadController;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.service.hermione.HermioneContext;
import com.welvitia.service.hermione.HermioneUser;
import com.welvitia.service.installer.InstallerService;
import com.welvitia.service.installer.InstallerServiceListener;
import com.welvitia.service.javascriptinterface.InstallOptions;
import com.welvitia.service.javascriptinterface.JavascriptInterfaceService;
import com.welvitia.service.javascriptinterface.JavascriptInterfaceServiceListener;
import com.welvitia.service.monitor.MonitorService;
import com.welvitia.service.monitor.MonitorServiceListener;
import com.welvitia.service.webplugin.Plugin;
import com.welvitia.service.webplugin.PluginService;
import com.welvitia.service.webplugin.PluginServiceListener;
import com.welvitia.shared.ActivityBase;
import com.welvitia.shared.Hermione;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.ActivityUtils;
import com.welvitia.utils.ControlUriUtils;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.NetworkUtils;
import com.welvitia.utils.PermissionUtils;
import com.welvitia.utils.StringUtils;
import com.welvitia.utils.ViewUtils;
import com.welvitia.widget.HermioneWebView;
import com.welvitia.widget.LoadingView;

import java.io.File;
import java.util.HashMap;

/**
 * Acts as the single listener for the web view, JavaScript bridge, network monitor, installer and
 * plugin services, and as the EPUB host, so all of their callbacks meet here and share the fields
 * below.
 */
public class LauncherActivity extends ActivityBase implements HermioneWebView.HermioneWebViewListener
        , JavascriptInterfaceServiceListener, MonitorServiceListener, InstallerServiceListener, PluginServiceListener, HermioneWebView.HermioneWebViewGestureListener,
        IEPUBActivity {

    private LoadingView loadingView;
    private HermioneWebView hermioneWebView;
    /**
     * Last percentage posted to the page for each EAN, used to suppress repeated progress
     * messages; set to -1 once that EAN errors or finishes.
     */
    private HashMap<String, Integer> progressCache = new HashMap<>();
    /**
     * Set only on the main thread by onReadyStateChange, and cleared by onStatusChanged when the
     * page is relaunched; handleURLSchemeCommand waits for it.
     */
    private boolean isHermioneReady = false;
    private AudioRecorder audioRecorder;
    /**
     * Scope and Android permission of the one request the page has pending; both are filled by
     * requestPermission and cleared once the result is posted back.
     */
    private String hermioneCurrentPermissionScope = null;
    private String hermioneCurrentAndroidPermission = null;
    private ResourceDownloadController resourceDownloadController;
    /**
     * Set when the EPUB scanner had to ask for storage access, so the permission result restarts
     * the scan instead of another flow.
     */
    private boolean shouldLaunchEpubScanner = false;
    /**
     * Lets runInstall ask for storage access only once per activity instance; later installs go
     * ahead without asking again.
     */
    private boolean shouldRequestUserPermissions = true;
    /**
     * Install request held while the storage permission dialog is open, so it can be replayed from
     * onRequestPermissionsResult.
     */
    private InstallOptions installOptions;
    /**
     * Becomes true once the plugin service reports either the Hermione plugin or no plugin data;
     * the URL command waits for it.
     */
    private boolean isPluginsFetched = false;

    private static final int REQUEST_SELECT_FILE = 100;
    private static final String STATE_RESOURCE_URL = "resourceUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content, which is why
        // it sits between the two calls.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launcher);
        initializeComponent();
        registerUserBooks();
        // The folder picker's answer may reach an activity recreated meanwhile: it saves the
        // resource that was asked for.
        String resourceUrl = savedInstanceState == null ? null : savedInstanceState.getString(STATE_RESOURCE_URL);
        if (resourceUrl != null) {
            resourceDownloadController = new ResourceDownloadController(this);
            resourceDownloadController.setUrlResource(resourceUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (resourceDownloadController != null) {
            // Only the URL is kept; onCreate rebuilds the controller from it so onActivityResult
            // can still copy into the picked folder.
            outState.putString(STATE_RESOURCE_URL, resourceDownloadController.getUrlResource());
        }
    }

    /** Registers the connected user's books as the library lists them, so the page gets their bookmarks. */
    private void registerUserBooks() {
        UserAuthentification.UserDetails user = EPUBUtils.getConnectedUser();
        if (user != null) {
            new EPUBBiblio(this).getData(user.UIDUser);
        }
    }

    @Override
    public IEPUBManager getEpubManagerForUpdate() {
        // No EPUB manager is offered for updates here, so callers receive null.
        return null;
    }

    @Override
    public Context getContext() {
        // Hands out the application context rather than the activity; callers that need the
        // activity use getActivity.
        return getApplicationContext();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    protected void initializeComponent() {
        loadingView = findViewById(R.id.loading_view);
        hermioneWebView = findViewById(R.id.web_view);
        hermioneWebView.addListener(this);
        hermioneWebView.setup(getJavascriptInterfaceService());
        hermioneWebView.setHermioneWebViewGestureListener(this);
        // The page starts loading right away; the loading view stays up until onReadyStateChange
        // reports true.
        hermioneWebView.launch();
    }

    @Override
    protected void onResume() {
        // The JavaScript and plugin listeners registered here are removed in onStop, while the
        // monitor and installer listeners go in onPause, so network and install events are not
        // forwarded while the activity is paused.
        getJavascriptInterfaceService().addListener(this);
        getMonitorService().addListener(this);
        getInstallerService().addListener(this);
        getPluginService().addListener(this);
        // Plugins are fetched again on every resume; the answer arrives as onStatusChanged or
        // onNoPluginData.
        getPluginService().fetchRemotePlugins();
        super.onResume();
        // Runs after super.onResume so a URL delivered through onNewIntent or at launch is picked
        // up; it returns at once if the page or plugins are not ready yet.
        handleURLSchemeCommand();
    }

    @Override
    protected void onPause() {
        getMonitorService().removeListener(this);
        getInstallerService().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getJavascriptInterfaceService().removeListener(this);
        getPluginService().removeListener(this);
    }

    JavascriptInterfaceService getJavascriptInterfaceService() {
        return ServiceProvider.get(JavascriptInterfaceService.class);
    }

    MonitorService getMonitorService() {
        return ServiceProvider.get(MonitorService.class);
    }

    InstallerService getInstallerService() {
        return ServiceProvider.get(InstallerService.class);
    }

    PluginService getPluginService() {
        return ServiceProvider.get(PluginService.class);
    }

    HermioneWebView getHermioneWebView() {
        return hermioneWebView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_FILE) {
            // Request code 100 belongs to the page's file chooser, so the result is passed to the
            // web view.
            hermioneWebView.onActivityResult(resultCode, data);
        } else {
            // Request code 0 is the value onDownload passes to openExplorer; only a confirmed
            // folder pick goes on to the copy.
            if (resultCode == RESULT_OK && requestCode == 0) {
                Uri treeURI = data.getData();
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                // Taking a persistable grant keeps read and write access to the chosen tree after
                // this result is handled, as the storage access framework allows.
                getContentResolver().takePersistableUriPermission(treeURI, takeFlags);
                DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeURI);
                this.resourceDownloadController.startCopyResourceV2(this, pickedDir);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume read the new URL through
        // handleURLSchemeCommand.
        setIntent(intent);
    }

    private boolean containsURLScheme() {
        Intent intent = getIntent();
        return intent != null && intent.getData() != null;
    }

    private void handleURLSchemeCommand() {
        Intent intent = getIntent();

        // This is reached from onResume, from onReadyStateChange(true) and from onNoPluginData, so
        // whichever condition is met last triggers the handling.
        if (intent == null || intent.getData() == null) return;

        // hermione is not ready yet, wait for it before
        if (!isHermioneReady) return;

        // Plugin data must be settled first, because the Hermione plugin's arrival relaunches the
        // page and would drop a message posted before it.
        if (!isPluginsFetched) return;

        Uri uri = intent.getData();

        // now that URL scheme data has been read, let's cancel it before using it
        // this avoids reusing it if the activity is stopped and then restarted
        resetIntentData();

        // URLs the page cannot handle are run as native commands and are never posted to the page.
        if (!Hermione.canHandleUrlScheme(uri)) {
            applyNativeURLScheme(uri);
            return;
        }

        String data = Hermione.urlScheme(uri);

        getHermioneWebView().postMessage(data);
    }

    void applyNativeURLScheme(Uri uri) {
        // For example, a URL whose authority is clean and has no ean query parameter wipes every
        // install; with an ean only that book is cleaned. Either way the page reloads to show the
        // new state.
        if ("clean".equalsIgnoreCase(uri.getAuthority())) {
            String ean = uri.getQueryParameter("ean");
            InstallerService installerService = ServiceProvider.get(InstallerService.class);

            if (StringUtils.isNullOrBlank(ean)) {
                installerService.cleanUp();
            } else {
                installerService.cleanUp(ean);
            }

            hermioneWebView.reload();
        } else if ("diag".equalsIgnoreCase(uri.getAuthority())) {
            String email = uri.getQueryParameter("email");
            // The report carries the current user's type and EPUB list, plus the email taken from
            // the query parameter, which may be null.
            ControlUriUtils.sendReport(this, HermioneUser.getCurrentUser().getType(), HermioneUser.getCurrentUser().getEpubs(), email);
        }
    }

    void resetIntentData() {
        // An empty intent has no data, so containsURLScheme and handleURLSchemeCommand see nothing
        // to run when the activity resumes again.
        super.setIntent(new Intent());
    }

    /* HermioneWebViewListener */
    @Override
    public void onReadyStateChange(final boolean state) {
        // The callback can arrive on any thread; when it is off the main looper it reposts itself
        // through the loading view, which runs it on the UI thread, so the flag and views change
        // only there.
        Looper creationThread = Looper.myLooper();
        Looper mainThread = Looper.getMainLooper();
        if (creationThread != mainThread) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    onReadyStateChange(state);
                }
            });
        } else {
            if (state) {
                isHermioneReady = true;
                loadingView.hide();
                handleURLSchemeCommand();
            } else {
                isHermioneReady = false;
                loadingView.show();
            }
        }
    }

    /* End HermioneWebViewListener */

    /* JavascriptInterfaceServiceListener */
    @Override
    public void onSdInstall() {
        // Moved to the UI thread because the scan shows a dialog and may request a permission.
        runOnUiThread(() -> launchEpubScanner());
    }

    @Override
    public void onInstall(final InstallOptions installOptions) {
        runOnUiThread(() -> runInstall(installOptions));
    }

    private void runInstall(InstallOptions installOptions) {
        runInstall(installOptions, false);
    }

    private void runInstall(InstallOptions installOptions, boolean forTheFirstTime) {
        // A replayed call (forTheFirstTime true) skips the check, so the install runs after the
        // permission dialog whatever the user answered.
        if (!forTheFirstTime && shouldRequestUserPermissions && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.installOptions = installOptions;
            shouldRequestUserPermissions = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return;
        }
        // The installer listener is added again here because onPause removes it; an install
        // started from the page still reports its progress.
        getInstallerService().addListener(this);
        getInstallerService().install(installOptions);
    }

    @Override
    public String onCapture() {
        return ViewUtils.getBase64Screenshot(hermioneWebView);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key only notifies the page, which
        // decides what going back means.
        String data = Hermione.back();

        getHermioneWebView().postMessage(data);
    }

    @Override
    public void onUninstall(String processId) {

        // The installer service is told first, then the page receives the matching message.
        getInstallerService().uninstall(processId);

        String data = Hermione.uninstall(processId);

        getHermioneWebView().postMessage(data);
    }

    @Override
    public void onAbort(String processId) {

        getInstallerService().abortInstall(processId);

        String data = Hermione.abortInstall(processId);

        getHermioneWebView().postMessage(data);
    }

    @Override
    public void onDownload(String url) {
        if (resourceDownloadController == null) {
            resourceDownloadController = new ResourceDownloadController(this);
        }
        resourceDownloadController.setUrlResource(url);
        // Opens the folder picker; the chosen folder comes back in onActivityResult with request
        // code 0 and the download is copied there.
        resourceDownloadController.openExplorer(0);
    }

    void launchEpubScanner() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            shouldLaunchEpubScanner = true;
            // The request uses code 0, and onRequestPermissionsResult checks
            // shouldLaunchEpubScanner first to call this method again once access is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return;
        }
        final EPubScanner scanner = new EPubScanner(this);
        Dialog dialog = AlertDialogLoader.showEpubScannerDialog(this, scanner);
        /* get some components of dialog */
        final TextView titleView = dialog.findViewById(R.id.popup_title);
        final View recylerView = dialog.findViewById(R.id.recyclerView);
        /* Set listener to get popup updates */
        scanner.addOnEpubScannerListener(new EPubScanner.OnEpubScannerListener() {
            @Override
            public void onProgressChanged(EPUBInfo epub, float progress) {
                //nothing to do here
            }

            @Override
            public void onStatusChanged(EPubScanner scanner, int status) {
                // scanner statuses 255 and 8 both end the scan
                boolean isFinish = status == EPubScanner.PROCESS_END;
                isFinish |= status == EPubScanner.INSTALLATION_CANCELLED;
                if (isFinish) {
                    titleView.setText(R.string.dialog_epub_scanner_installation_end_title);
                    // With nothing discovered the empty list is hidden, so only the end title
                    // shows.
                    if (scanner.getDiscoveredEpubs().size() == 0) {
                        recylerView.setVisibility(View.GONE);
                    }
                    // Each discovered book is installed, the user's books are registered again,
                    // and then the page is told the SD install finished.
                    for (String ean : scanner.getDiscoveredEpubs()) {
                        HermioneContext.getInstance().install(ean);
                    }

                    registerUserBooks();
                    String data = Hermione.sdInstall();

                    getHermioneWebView().postMessage(data);
                }
            }

            @Override
            public void onStatusChanged(EPUBInfo epub, int status) {
                //nothing to do here
            }
        });
        scanner.scan();
    }
    /* End JavascriptInterfaceServiceListener */

    /* MonitorServiceListener */
    @Override
    public void onConnectionChanged(int type) {
        // Any connection type other than cellphone is reported to the page as network.
        String connectionType = type == MonitorService.CONNECTION_TYPE_CELLPHONE ? "cellular" : "network";

        String data = Hermione.network(true, connectionType, NetworkUtils.getNetworkType(), NetworkUtils.getSignalStrength());

        getHermioneWebView().postMessage(data);
    }

    @Override
    public void onConnectionLost() {
        String data = Hermione.network(false, null, null, 0);

        getHermioneWebView().postMessage(data);
    }

    /* End MonitorServiceListener */

    /* InstallerServiceListener */
    @Override
    public void onProgress(String ean, int type, double percent) {
        // Truncates rather than rounds: a value of 0.456 becomes 45, and 0.459 also becomes 45, so
        // the cache check below posts nothing for the second one.
        final int percentInt = (int) (100 * percent);

        if (progressCache.containsKey(ean) && progressCache.get(ean) == percentInt) return;

        progressCache.put(ean, percentInt);

        String data = Hermione.progress(
                ean,
                Hermione.toEventType(type),
                Hermione.toStep(type),
                percentInt
        );

        getHermioneWebView().postMessage(data);
    }

    @Override
    public void onError(String ean, int type, int reason, String message) {
        String data = Hermione.error(ean, Hermione.toEventType(type), Hermione.toStep(type), reason, message);

        getHermioneWebView().postMessage(data);

        // Resetting to -1 means a later run for the same EAN posts its first percentage even if it
        // equals the last one sent.
        progressCache.put(ean, -1);
    }

    @Override
    public void onFinish(String ean, int type, String message) {
        // The library registration is refreshed so the newly installed book's bookmarks reach the
        // page.
        registerUserBooks();
        String data = Hermione.install(ean, Hermione.toEventType(type), message);

        getHermioneWebView().postMessage(data);

        progressCache.put(ean, -1);
    }

    /* End InstallerServiceListener */

    /* Plugin methods*/
    @Override
    public File onStartAudioRecording() {
        // Only one recording at a time: a second start returns null and the current recording
        // continues.
        if (getAudioRecorder().isRecording()) return null;

        getAudioRecorder().start();

        return getAudioRecorder().getRecordFile();
    }

    @Override
    public boolean onStopAudioRecording(String recordID) {
        if (!getAudioRecorder().isRecording()) return false;

        getAudioRecorder().stop();

        // Dropping the recorder after stopping makes the next start build a new recorder on a
        // fresh recording file.
        resetAudioRecorder();

        return true;
    }

    @Override
    public boolean onCancelAudioRecording(String recordID) {
        if (!getAudioRecorder().isRecording()) return false;

        File tmpFile = getAudioRecorder().getRecordFile();

        getAudioRecorder().stop();

        // The file is read before stop and deleted after it, so a cancelled recording leaves no
        // file behind.
        FileUtils.delete(tmpFile);

        resetAudioRecorder();

        return true;
    }

    /**
     * Drops the current audioRecorder so that a new one is built on next use
     */
    private void resetAudioRecorder() {
        audioRecorder = null;
    }

    public AudioRecorder getAudioRecorder() {
        // Built lazily, so a recorder and its file exist only once a recording is first checked or
        // started.
        if (audioRecorder == null) {
            File destFile = FileUtils.getRecordingFile(this);
            audioRecorder = AudioRecorder.build(destFile);
        }

        return audioRecorder;
    }

    /* End plugin methods */

    /* PluginServiceListener */
    @Override
    public void onStatusChanged(final Plugin plugin) {

        // Only the Hermione plugin matters here; other plugins are ignored.
        if (!plugin.isHermione()) return;

        // The flags change before the thread check, so they take effect at once; the relaunch then
        // waits for a new ready signal before any URL command runs.
        isHermioneReady = false;
        isPluginsFetched = true;

        Looper creationThread = Looper.myLooper();
        Looper mainThread = Looper.getMainLooper();
        if (creationThread != mainThread) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    LauncherActivity.this.onStatusChanged(plugin);
                }
            });
        } else {
            loadingView.show();
            // Relaunching the page shows the loading view until onReadyStateChange(true) hides it.
            hermioneWebView.launch();
        }
    }

    @Override
    public void onNoPluginData() {
        // Acts only once; later empty answers from repeated fetches on resume change nothing.
        if (isPluginsFetched) return;

        isPluginsFetched = true;

        handleURLSchemeCommand();
    }
    /* End PluginServiceListener */

    @Override
    public void onStartIntent(Intent intent) {
        ActivityUtils.startActivity(this, intent);
    }

    @Override
    public void onStartIntentForResult(Intent intent, int requestCode) {
        ActivityUtils.startActivityForResult(this, intent, requestCode);
    }

    /*
     * Plugin permission methods
     */

    @Override
    public int requestPermission(String scope) {
        // Returns 1 when the scope maps to no Android permission, 0 when it is already granted,
        // and 2 when a request was started; for 2 the answer reaches the page later through
        // onRequestPermissionsResult.
        String androidPermission = this.getAndroidPermission(scope);

        if (androidPermission == null) return 1;

        int result = ContextCompat.checkSelfPermission(this, androidPermission);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }

        this.hermioneCurrentAndroidPermission = androidPermission;
        this.hermioneCurrentPermissionScope = scope;

        PermissionUtils.requestPermissions(this, 0, new String[]{androidPermission});

        return 2;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // All three flows use request code 0, so the result is matched by pending state in a fixed
        // order: the EPUB scan, then a held install, then a page permission scope.
        if (shouldLaunchEpubScanner) {
            shouldLaunchEpubScanner = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchEpubScanner();
            }
            return;
        }

        if (installOptions != null) {
            if (grantResults.length > 0) {
                // The install is replayed whenever any result came back, granted or not; an empty
                // result array, as when the dialog is interrupted, keeps the options held.
                runInstall(installOptions, true);
                installOptions = null;
            }
            return;
        }

        if (hermioneCurrentPermissionScope == null) return;

        // The permission is checked again instead of reading grantResults, so the page gets the
        // state actually in force.
        boolean state = ContextCompat.checkSelfPermission(this, hermioneCurrentAndroidPermission) == PackageManager.PERMISSION_GRANTED;

        String data = Hermione.permission(hermioneCurrentPermissionScope, state);

        getHermioneWebView().postMessage(data);

        hermioneCurrentPermissionScope = null;
        hermioneCurrentAndroidPermission = null;
    }

    @Override
    public void onSwipe(String swipeDirection) {
        // Every swipe is logged at error level before being forwarded to the page.
        Logger.error("onSwipe(), direction = " + swipeDirection);
        String json = Hermione.swipe(swipeDirection);
        getHermioneWebView().postMessage(json);
    }

    @Override
    public void onResetScale() {
        getHermioneWebView().resetScale();
    }

    /**
     * Converts a Hermione's permission scope in an Android's permission scope
     *
     * @param permissionScope - The scope to convert, can be <code>micro</code> or
     *                        <code>video</code> or <code>file</code>
     * @return String - a permission scope defined in {@link android.Manifest.permission} class or
     * <code>null</code> if <code>permissionScope</code> argument cannot be converted
     */
    private String getAndroidPermission(String permissionScope) {
        // permissionScope is dereferenced directly, so a null scope throws a NullPointerException
        // instead of returning null.
        if (permissionScope.equals("micro")) {
            return Manifest.permission.RECORD_AUDIO;
        }

        if (permissionScope.equals("video")) {
            return Manifest.permission.CAMERA;
        }

        if (permissionScope.equals("file")) {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        return null;
    }
    /* End of plugin permission methods */

}
