/*
 * Runs the library screen. onCreate builds the toolbar, drawer, epub and views helpers; onStart
 * wires them to the layout; onResume reads a control URI, either from the intent data or from a
 * stored one, logs the user in or out, reloads the epub list on a background AsyncTask, and queues
 * follow-up actions to run once the cover grid is refreshed. These actions include opening a book,
 * sending a report, or reopening the last consulted book. The needToReloadEpubLibrary flag gates
 * every reload: the accessors that hand out managers set it, and each finished reload clears it.
 * After login, a token or product task passes its result to productsTaskResult, which synchronises
 * products, reloads the list and runs the pending doAfterLogin action. Event-bus subscriptions
 * handle user creation and CGU checks between onStart and onStop.
 */
package com.welvitia.biblio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPubScanner;
import com.welvitia.EPUB.IEPUBActivity;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.biblio.drawerfragments.MenuDrawerFragment;
import com.welvitia.cgu.CGUManager;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.db.EPUBTable;
import com.welvitia.db.ResourceTable;
import com.welvitia.desktop.DesktopActivity;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.reader.PopupDisplayerActivity;
import com.welvitia.reader.WebActivity;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.scoring.ScoringManager;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.statistics.StatisticsService;
import com.welvitia.service.update.UpdateService;
import com.welvitia.service.update.UpdateServiceListener;
import com.welvitia.service.webplugin.PluginService;
import com.welvitia.shared.ActivityBase;
import com.welvitia.user.UserAuthentificationAPI;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.user.models.UserProduct;
import com.welvitia.utils.ControlUriUtils;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.utils.ExceptionHandler;
import com.welvitia.utils.ImageUtils;
import com.welvitia.utils.IntentChooser;
import com.welvitia.utils.Logger;
import com.welvitia.utils.PermissionUtils;
import com.welvitia.utils.SharedPrefs;
import com.welvitia.utils.ThumbUtils;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.User;
import com.dralavio.network.events.CheckCGUEvent;
import com.dralavio.network.events.UserCreatedEvent;
import com.dralavio.network.tasks.PEConnectionTask;
import com.dralavio.network.tasks.PECreateUserTask;
import com.dralavio.network.tasks.PEPutUserTask;
import com.dralavio.network.tasks.PESearchGroupsTask;
import com.dralavio.utils.ConnectionUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Besides the activity lifecycle, the class answers IEPUBActivity through getActivity, getContext
 * and getEpubManagerForUpdate. It receives the burger-menu click through onClick, and receives
 * update notices through onUpdateAvailable while registered with the update service, which happens
 * between onResume and onPause.
 */
public class BiblioActivity extends ActivityBase implements IEPUBActivity, View.OnClickListener, UpdateServiceListener {

    /**
     * Extra key the reader activity uses to send a message back; onActivityResult shows a
     * non-empty value in an error popup.
     */
    public static final String ACTIVITY_READER_RESULT_MESSAGE = "activity_reader_result_message";
    /**
     * Request code when open the epub
     */
    public static final Integer ACTIVITY_READER_RESULT = 0;
    /**
     * Request code for the single combined permission request made in checkRuntimePermissions;
     * onRequestPermissionsResult only reacts to this code. It is a final instance field, so the
     * constructor must assign it.
     */
    private final int REQUEST_PERMISSION_READ_STORAGE_STATE;
    private static final String TAG = BiblioActivity.class.getSimpleName();
    private static final String ENE_DOWNLOADS_URI = "file:///sdcard/Download/ene/";
    private BiblioDrawerWrapper drawerWrapper;
    private ToolbarBiblioWrapper toolbarWrapper;
    private BiblioEpubManager epubManager;
    private BiblioViewsManager epubViewsManager;
    private CGUManager cguManager;
    private BiblioMenuController menuController;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Dialog shown by openEPUB while the reader starts; onActivityResult dismisses it, and the
     * next onResume hides and drops it if it is still showing.
     */
    private ProgressDialog progressDialog;
    private UserConnectionController userConnectionController;
    /**
     * Local admin flag set by toggleAdminMode; inAdminMode() also treats an admin user as being in
     * admin mode even while this stays false.
     */
    private boolean inAdminMode = false;
    /**
     * Last popup built by openConfirmPopup; the button handler installed in newOpenEpubRunnable
     * dismisses the popup through this field, so a newer confirm popup replaces the one it would
     * close.
     */
    private AlertDialog dialog;
    // true if an epub list refresh is required
    private boolean needToReloadEpubLibrary = false;
    /**
     * Set in onResume from a control URI that carries credentials. productsTaskResult hands it to
     * the grid once products are loaded and then clears it. downloadEPUB queues it again after
     * each download it starts.
     */
    private Runnable doAfterLogin; // action performed after login or onRresume
    /**
     * True when an INSTALL control URI targets something that is not a file URL;
     * productsTaskResult passes it as startDownloads to the next reload and then resets it, so
     * auto-download applies once.
     */
    private boolean autoDownload;
    /**
     * Decides whether a reload shows the wait dialog. It starts true and is set back to true by
     * the login dialog and the refresh button; each finished reload sets it to false, so later
     * silent reloads show nothing.
     */
    private boolean showProgressDialogWhenLoadingLibrary = true;

    /**
     * Exposes the controller that owns login, logout and the connected user, so helpers built with
     * this activity can reach it.
     */
    public UserConnectionController getUserConnectionController() {
        return userConnectionController;
    }

    /**
     * Assigns the permission request code; the value 1 is only compared against incoming
     * permission results.
     */
    public BiblioActivity() {
        REQUEST_PERMISSION_READ_STORAGE_STATE = 1;
    }

    /**
     * Returns the default for null, for the literal text "null", and for empty input. For example,
     * checkParam("null", "x") and checkParam("", "x") give "x", while checkParam("abc", "x") gives
     * "abc". initializeUser uses it to fill missing profile fields.
     */
    private static String checkParam(String param, String defaultValue) {
        if (param == null || param.equals("null") || param.isEmpty() || param.equals(""))
            return defaultValue;
        return param;
    }

    /**
     * Runs on every onResume. It collects each of the read-storage, write-storage and record-audio
     * permissions that is not yet granted, in that order, and asks for them in one request. When
     * all three are granted, it returns without prompting.
     */
    void checkRuntimePermissions() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissions.size() == 0) return;

        // The list is copied into an array of exactly its size because the permission helper takes
        // a String array.
        String[] array = new String[permissions.size()];
        permissions.toArray(array);
        PermissionUtils.requestPermissions(this, REQUEST_PERMISSION_READ_STORAGE_STATE, array);
    }

    /**
     * Asks only for read storage, issuing the same request whether or not a rationale should be
     * shown; nothing happens when the permission is already granted.
     */
    public void oldCheckRuntimePermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_READ_STORAGE_STATE);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_READ_STORAGE_STATE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] decides the toast. That is the first permission in the request
        // array, so if read storage was missing and only it was granted, the granted toast shows
        // even if record audio was refused.
        if (requestCode == REQUEST_PERMISSION_READ_STORAGE_STATE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Accordée!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission Refusée!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The OK button is the only button and it calls requestPermission; dismissing the dialog any
     * other way skips the request.
     */
    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    /**
     * Asks for a single permission; the result comes back through onRequestPermissionsResult with
     * the given code.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * Storing the new intent matters because onResume, which follows, reads getIntent().getData()
     * as a control URI. A null intent keeps the previous one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null)
            setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After super.onCreate, an uncaught-exception handler bound to this screen is installed
        // and remote plugins are fetched, before any view is built.
        super.onCreate(savedInstanceState);

        // An uncaught exception on the screens' thread brings this screen back with its report
        Thread.currentThread().setUncaughtExceptionHandler(new ExceptionHandler(this, null));

        // call services :
        ServiceProvider.get(PluginService.class).fetchRemotePlugins();

        // Window features must be requested before setContentView, otherwise Android throws; the
        // flags also make the screen fullscreen without a title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The wrappers and managers created next look up views in this layout, so the layout must
        // be set first.
        setContentView(R.layout.activity_biblio);

        // Create a binding to help manage toolbar
        toolbarWrapper = new ToolbarBiblioWrapper(this);

        // Create a binding to help manage drawer layout
        drawerWrapper = new BiblioDrawerWrapper(this);

        // Create manager for regrouping epubs
        epubManager = new BiblioEpubManager(this);

        // Create manager for displaying epubs
        epubViewsManager = new BiblioViewsManager(this);

        // Create Manager to help manage CGU validation
        cguManager = new CGUManager();

        // Create a controller to managing the diferents actions (login/logout...)
        userConnectionController = new UserConnectionController(this);

        // Create a controller to managing the actionbar menu (help/refresh/login)
        menuController = new BiblioMenuController(this, findViewById(R.id.biblio_toolbar_help));

        // If this activity was created from an exception,
        // show the error popup
        String exception = getExceptionFromIntent();
        // When the intent carries a crash report, the user is logged out first, so that closing
        // the popup leads to the login dialog. If either step throws, onError shows a popup for
        // the new error and the return skips the flag and the link listeners below.
        if (exception != null) {
            try {
                // Log out the user to make sure the popup will be closed
                // when the user press OK button
                userConnectionController.logoutConnectedUser();
                showErrorPopup(exception);
            } catch (Exception e) {
                onError(e);
                return;
            }
        }

        // Force list refresh
        needToReloadEpubLibrary = true;

        // The settings view opens a popup menu anchored on itself.
        findViewById(R.id.settingsView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onSettingsClicked(v);
            }
        });

        // Each link is underlined, and its tag holds the target opened by IntentChooser. The
        // layout must set a tag on both links, or the click throws on toString.
        TextView link = (TextView) findViewById(R.id.editorsLink);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentChooser.open(v.getContext(), v.getTag().toString());
            }
        });

        // Same handling as the previous link: underline flag added and tag opened on click.
        link = (TextView) findViewById(R.id.kiosqueLink);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentChooser.open(v.getContext(), v.getTag().toString());
            }
        });
    }

    void onSettingsClicked(View view) {
        // Every menu item consumes its click by returning true, but only the scan item triggers an
        // action.
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.inflate(R.menu.settings_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.scan) {
                    performEpubScan();
                }
                return true;
            }
        });
        popup.show();
    }

    void performEpubScan()
    {
        // Confirmation before scanning: "no" only closes the popup, and "yes" starts the scanner
        // and then closes the popup.
        PopupBuilder builder = new PopupBuilder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.popup_scan_message));
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchEpubScanner();
                dialog.dismiss();
            }
        });

        AlertDialog dialog =  builder.create();
        dialog.show();
    }

    void launchEpubScanner()
    {
        // The scanner dialog is built around the scanner so it can list what the scan finds. Its
        // title and list views are captured for the listener below.
        EPubScanner scanner = new EPubScanner(this);
        Dialog dialog = AlertDialogLoader.showEpubScannerDialog(this, scanner);
        final TextView titleView = (TextView)dialog.findViewById(R.id.popup_title);
        final View recylerView = dialog.findViewById(R.id.recyclerView);
        // Of the two onStatusChanged overloads, the per-book one and onProgressChanged are left
        // empty; only the scanner-wide status reacts.
        scanner.addOnEpubScannerListener(new EPubScanner.OnEpubScannerListener() {
            @Override
            public void onStatusChanged(EPUBInfo epub, int progress) {

            }

            @Override
            public void onProgressChanged(EPUBInfo epub, float progress) {

            }

            @Override
            public void onStatusChanged(EPubScanner scanner, int progress) {
                // scan finished or cancelled
                if (progress == EPubScanner.PROCESS_END | progress == EPubScanner.INSTALLATION_CANCELLED) {
                    // When the scan ends or is cancelled, the title switches to the end text, and
                    // the list is hidden if nothing was discovered.
                    titleView.setText(R.string.dialog_epub_scanner_installation_end_title);
                    if (scanner.getDiscoveredEpubs().size() == 0) recylerView.setVisibility(View.GONE);
                }

            }
        });
        // The listener is registered before scanning starts, so the end status reaches it.
        scanner.scan();
    }

    /**
     * An admin user counts as in admin mode even while the local flag is false. onPause logs admin
     * users out, so this state lasts for one visit at most.
     */
    public boolean inAdminMode() {
        return (getConnectedUser() != null && getConnectedUser().isAdmin()) || inAdminMode;
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("Biblio", "onStart");
        // The bus registration is paired with the unregister in onStop; the @Subscribe methods
        // receive events only between the two.
        BusProvider.getInstance().register(this);

        // Init drawer layout
        drawerWrapper.setUpDrawerLayout((CustomDrawerLayout) findViewById(R.id.biblio_drawer_layout));
        // Init drawer controller
        drawerWrapper.registDrawer(R.layout.fragment_drawer_biblio, MenuDrawerFragment.class, Gravity.START);
        // The drawer layout is registered under its layout id and then made the active drawer; the
        // burger button later opens it with the same id.
        drawerWrapper.switchDrawer(R.layout.fragment_drawer_biblio);

        // Init toolbar
        toolbarWrapper.setUpMainToolbar(R.id.biblio_toolbar);
        toolbarWrapper.bindHomeView(findViewById(R.id.biblio_toolbar_burger_menu));
        // Clicks on the burger view come back to this activity's onClick.
        toolbarWrapper.setOnHomeClickListener(this);

        // Init a callback bound to toolbar buttons
        OnToolbarCheckedCallback callback = createOnCheckedCallback();
        toolbarWrapper.bindOnClickCallback(R.id.biblio_toolbar_refresh, callback);
        toolbarWrapper.bindOnClickCallback(R.id.biblio_toolbar_help, callback);
        toolbarWrapper.bindButtonClickListener(R.id.toolbar_desktop_title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the toolbar title leaves for the desktop screen.
                startActivity(DesktopActivity.createIntent(getContext()));
            }
        });
    }

    public void showUserLoginDialog() {
        // Shows a freshly built login dialog. The next reload, typically triggered by the login,
        // will show its wait dialog again.
        userConnectionController.build().show();
        showProgressDialogWhenLoadingLibrary = true;
    }

    private OnToolbarCheckedCallback createOnCheckedCallback() {
        return new OnToolbarCheckedCallback() {
            @Override
            public void onChecked(View item) {
                // A null item is ignored, since the switch needs the view id.
                if (item == null)
                    return;
                switch (item.getId()) {
                    case R.id.biblio_toolbar_refresh:
                        // Refresh acts only with a connection; otherwise checkHasInternet shows
                        // its alert. Leaving admin mode flags a reload, cached covers are cleared
                        // so they are fetched again, and products are reloaded from the server.
                        if (checkHasInternet(true)) {
                            showProgressDialogWhenLoadingLibrary = true;
                            exitAdminMode();
                            ImageUtils.clearCovers(getActivity());
                            loadConnectedUserProducts();
                        }
                        break;
                    case R.id.biblio_toolbar_help:
                        // Help opens a fixed online help page in whatever app handles ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://help.example/aide-en-ligne/"));
                        startActivity(intent);
                        break;
                }
            }

            @Override
            public void onUnChecked(View item) {

            }
        };
    }

    @Override
    protected void onResume() {
        // A reader-opening dialog still showing on return is hidden and dropped before the rest of
        // resume runs.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog = null;
        }
        super.onResume();

        // Usage statistics are submitted only when a user is connected.
        if (getConnectedUser() != null)
            ServiceProvider.get(StatisticsService.class).submit();

        checkRuntimePermissions();

        long t=System.currentTimeMillis();
        Log.d("biblioTrace","onResume");

        ControlUriUtils.Info info;
        // The connected user is refreshed before the control URI is read, so every later
        // getConnectedUser check sees the current login state.
        userConnectionController.refreshConnectedUser();
        // A control URI comes from the intent data first, or otherwise from the stored one. The
        // intent data is cleared, and the stored URI is cleared just below, so a later resume does
        // not replay the same command.
        if (getIntent() != null && getIntent().getData() != null) {
            info = ControlUriUtils.parse(getIntent().getData());
            getIntent().setData(null); // we have parsed it, clear the intent
        } else
            info = ControlUriUtils.parse(this);
        ControlUriUtils.clear(this);
        if (info != null) {
            // A URI with credentials queues its action in doAfterLogin and then logs in. It
            // connects with username and password when both are present, and otherwise with the
            // token. The queued action runs only after productsTaskResult.
            if (info.hasCredentials()) {
                if (info.action == ControlUriUtils.Action.OPEN)
                    doAfterLogin = newOpenEpubRunnable(info);
                else if (info.action == ControlUriUtils.Action.INSTALL) {
                    // An empty INSTALL target queues nothing. A target that is a file URL leaves
                    // autoDownload false, while a remote one sets it true, so books are downloaded
                    // after the next reload.
                    doAfterLogin = TextUtils.isEmpty(info.target) ? null : newSetEpubSourcePathRunnable(info.target);
                    autoDownload = !URLUtil.isFileUrl(info.target); // auto download epubs if not local
                }
                if (info.username != null && info.password != null) {
                    userConnectionController.connectUser(info.username, info.password);
                } else {
                    userConnectionController.connectUser(info.usertoken);
                }
            } else if (info.action == ControlUriUtils.Action.LOGOUT) {
                // LOGOUT drops the user without the confirmation variant of logout and shows the
                // login dialog.
                userConnectionController.logoutConnectedUser(false);
                showUserLoginDialog();
            } else if (info.action == ControlUriUtils.Action.INSTALL_OFF_LINE) {
                // Offline installation logs out, shows the login dialog, and opens the scanner
                // dialog, so local files can be installed without an account.
                userConnectionController.logoutConnectedUser(false);
                showUserLoginDialog();
                launchEpubScanner();
            }
            // This check is separate from the credential branches, so a URI can combine removing
            // books with another action.
            if (info.action == ControlUriUtils.Action.REMOVE_BOOKS)
                deleteEpubsAsync();
        } else if (getConnectedUser() == null && getExceptionFromIntent() == null) {
            // With no URI, no user and no crash report, the login dialog is shown, and a missing
            // connection is reported at once.
            showUserLoginDialog();
            checkHasInternet(true);
        }
        if (getConnectedUser() != null && ConnectionUtils.isNetworkAvailable(this)) {
            try {
                // With a user and a network, a group search starts with the stored connection id.
                // Any failure here is swallowed so resume continues, and scores are synced
                // afterwards.
                int id = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
                new PESearchGroupsTask(this).setThrowExceptionEnable(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
            } catch (Exception e) {

            }
            ScoringManager.getInstance().syncScores();
        }
        Log.d(getClass().getCanonicalName(), "fin init:" + (System.currentTimeMillis() - t) / 1000f + "seconds");
        // reloadEpubLibrary runs only while needToReloadEpubLibrary is set; onCreate sets it, so
        // the first resume always loads the list.
        reloadEpubLibrary(null);
        Log.d(getClass().getCanonicalName(), "fin loadLibrary:" + (System.currentTimeMillis() - t) / 1000f + "seconds");
        checkConnected();
        // Follow-up actions go through doAfterGridRefreshed, so they run against the grid built
        // from the reload just started.
        if (info != null) {
            if (info.action == ControlUriUtils.Action.DIAGNOSE) {
                // the report lists the books, which are still loading in the background
                final String email = info.target;
                epubViewsManager.doAfterGridRefreshed(new Runnable() {
                    @Override
                    public void run() {
                        List<EPUBInfo> epubs = epubManager.getEpubList();
                        ControlUriUtils.sendReport(BiblioActivity.this, getConnectedUser(), epubs, email);
                    }
                });
            } else if (info.action == ControlUriUtils.Action.OPEN && !info.hasCredentials()) {
                // OPEN without credentials means the user is already connected, so the book opens
                // once the grid is ready instead of waiting for a login.
                Log.d(getClass().getCanonicalName(), "open in connected mode");
                epubViewsManager.doAfterGridRefreshed(newOpenEpubRunnable(info));
            } else if (info.action == ControlUriUtils.Action.OPEN_RESOURCE && !info.hasCredentials()) {
                epubViewsManager.doAfterGridRefreshed(newOpenEpubResourceRunnable(info));
            }
        } else
            epubViewsManager.doAfterGridRefreshed(new Runnable() {
                @Override
                public void run() {
                    // Every resume without a control URI, including a return from the reader,
                    // reopens the last consulted book at its stored page. The page defaults to 0,
                    // and nothing opens when the lookup finds no book.
                    SharedPreferences prefs = SharedPrefs.getPreferences(getContext());
                    String ean = prefs.getString("epub_last_consulted", null);
                    int page = prefs.getInt("epub_last_consulted_page", 0);
                    EPUBInfo epub = epubManager.getEpubByEan(ean);
                    if (epub != null)
                        openEPUB(epub, page);
                }
            });

        // The listener is removed again in onPause. Updates are fetched here for the list already
        // held, and every finished reload fetches them again for the new list.
        ServiceProvider.get(UpdateService.class).addListener(this);
        if (epubManager != null && epubManager.getEpubList() != null) {
            ServiceProvider.get(UpdateService.class).fetchEpubUpdates(epubManager.getEpubList());
        }
        Log.d(getClass().getCanonicalName(), "fin resume:" + (System.currentTimeMillis() - t) / 1000f + "seconds");
    }

    @Override
    protected void onPause() {
        // Leaving the screen always ends admin mode, and an admin user is logged out, so admin
        // rights do not survive a pause.
        if (inAdminMode())
            exitAdminMode();
        if (getConnectedUser() != null && getConnectedUser().isAdmin())
            userConnectionController.logoutConnectedUser();

        super.onPause();
        // Pending loader tasks are cancelled and the shared progress and exception dialogs are
        // closed, so none of them outlive the screen.
        TaskLoader.cancel();
        ProgressDialogLoader.dismiss();
        ExceptionDialogLoader.dismiss();

        ServiceProvider.get(UpdateService.class).removeListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by Calligraphy so its font handling applies to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStop() {
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught so onStop always reaches super and the bus unregister.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // The broadcast was not yet registered
        }
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    public UserAuthentification.UserDetails getConnectedUser() {
        // Returns null when nobody is logged in; most checks in this class branch on that.
        return userConnectionController.getConnectedUser();
    }

    public void exitAdminMode() {
        toggleAdminMode(false);
    }

    public void enterAdminMode() {
        toggleAdminMode(true);
    }

    private void toggleAdminMode(boolean enterAdminMode) {
        // Flipping admin mode flags a reload so the next reloadEpubLibrary rebuilds the list for
        // the new mode. The menu and toolbar are updated at once.
        needToReloadEpubLibrary = true;
        inAdminMode = enterAdminMode;
        menuController.toggleAdminMode(enterAdminMode);
        checkConnected();
    }

    private void checkConnected() {
        // If the manager is connected, show the user
        // name and activate the refresh button
        // else, hide the user name and disable the refresh button
        if (getConnectedUser() != null) {
            // For a connected user, the welcome image gives way to the toolbar. In admin mode, the
            // refresh button is replaced by the admin title.
            findViewById(R.id.biblio_welcome_image).setVisibility(View.GONE);
            toolbarWrapper.show();
            if (inAdminMode()) {
                findViewById(R.id.biblio_toolbar_refresh).setVisibility(View.GONE);
                findViewById(R.id.biblio_toolbar_title_admin).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.biblio_toolbar_refresh).setVisibility(View.VISIBLE);
                findViewById(R.id.biblio_toolbar_title_admin).setVisibility(View.GONE);
            }
            BiblioDrawerWrapper.closeLeftDrawer(false);
        } else if (getConnectedUser() == null) {
            // Without a user, the toolbar is hidden and the welcome image shown.
            toolbarWrapper.hide();
            findViewById(R.id.biblio_welcome_image).setVisibility(View.VISIBLE);
            BiblioDrawerWrapper.closeLeftDrawer(true);
        }

        // The menu actions are always recomputed from the user, including when the user is null.
        menuController.checkActionsConencted(getConnectedUser());
    }

    private String getExceptionFromIntent() {
        // Reads the crash report extra; it returns null when there is no intent or no report,
        // which lets onCreate and onResume tell a normal start from a crash restart.
        Intent intent = getIntent();
        if (intent != null)
            return intent.getStringExtra("exception");
        else
            return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass; the layout is not rebuilt here.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Show the error popup
     *
     * @param exception error to display
     */
    private void showErrorPopup(final String exception) {

        // The report text fills the content view. Dismissing the popup always leads to the login
        // dialog, and the popup is not cancelable, so only the close button ends it.
        LayoutInflater inflater = getLayoutInflater();
        PopupBuilder builder = new PopupBuilder(this);
        builder.setTitle(getString(R.string.uncaught_exception_title));
        View content = inflater.inflate(R.layout.popup_exception_content, null);
        ((TextView) content.findViewById(R.id.popup_exception_content)).setText(exception);
        builder.setContent(content);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showUserLoginDialog(); // show the login dialog
            }
        });

        View footer = inflater.inflate(R.layout.popup_exception_footer, null);
        builder.setFooter(footer);

        final AlertDialog dialog = builder.create();

        // The send button opens an email with the report as body to two fixed recipients, using
        // the application context.
        footer.findViewById(R.id.popup_exception_send).setOnClickListener(new
                                                                                  View.OnClickListener() {
                                                                                      @Override
                                                                                      public void
                                                                                      onClick(View v) {
                                                                                          IntentChooser.sendEmail
                                                                                                  (getApplicationContext(),
                                                                                                          new String[]{"reports1@mail.example", "reports2@mail.example"},
                                                                                                          getString(R.string.uncaught_exception_title),
                                                                                                          exception,
                                                                                                          getString(R.string.toc_tabs_about_credits_contact));
                                                                                      }
                                                                                  });

        footer.findViewById(R.id.popup_exception_close).setOnClickListener(new
                                                                                   View.OnClickListener() {
                                                                                       @Override
                                                                                       public void
                                                                                       onClick(View
                                                                                                       v) {
                                                                                           dialog.dismiss();
                                                                                       }
                                                                                   });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Show the popup to confirm the ebook deletion ordered by the user
     */
    public void deleteEpubs() {
        // Confirmation for wiping every local book: "no" closes the popup, and "yes" starts
        // deleteEpubsAsync before closing it.
        LayoutInflater inflater = getLayoutInflater();

        PopupBuilder builder = new PopupBuilder(this);
        builder.setTitle(getString(R.string.app_name));
        View content = inflater.inflate(R.layout.popup_notes_delete_confirm_content, null);
        TextView confirmTextView = (TextView) content.findViewById(R.id.popup_notes_confirm);
        confirmTextView.setText(R.string.settings_epub_clear_confirm);
        confirmTextView.setMinLines(2);
        builder.setContent(content);

        View footer = inflater.inflate(R.layout.popup_shared_footer_yes_no, null);
        builder.setFooter(footer);

        final AlertDialog dialog = builder.create();

        footer.findViewById(R.id.popup_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v3) {
                dialog.dismiss();
            }
        });

        footer.findViewById(R.id.popup_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v3) {
                deleteEpubsAsync();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Delete the local ebooks folders
     */
    void deleteEpubsAsync() {
        // A wait dialog covers the work. A plain thread deletes the whole storage folder,
        // recreates it empty, and marks every known book as neither installed nor downloaded. The
        // UI thread then refreshes the grid, closes the dialog and shows a toast.
        ProgressDialogLoader.showDialog(this, getString(R.string.please_wait));

        final Thread deleteThread = new Thread() {
            @Override
            public void run() {

                File folderToDelete = EPUBManager.getEpubStorageDirectory();

                try {
                    // A failed delete is only logged; the flags below are still reset, so files
                    // may remain on disk while books show as not installed.
                    FileUtils.deleteDirectory(folderToDelete);
                } catch (Exception e) {
                    Logger.error(e);
                }
                // The folder is recreated because later downloads expect the storage directory to
                // exist.
                folderToDelete.mkdirs();

                // The list is loaded first when it was never refreshed, so the loop has books to
                // reset.
                if (epubManager.getEpubList() == null)
                    epubManager.refreshEpubList();

                for (EPUBInfo epubInfo : epubManager.getEpubList()) {
                    epubInfo.setInstalled(false);
                    epubInfo.setDownloaded(false);
                    // upsert never clears the stored downloaded flag; uninstall does
                    epubInfo.uninstall();
                }

                // View updates and toasts must run on the UI thread, not on this worker thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        epubViewsManager.refreshViews(epubManager.getEpubList(), false);
                        ProgressDialogLoader.dismiss();
                        Toast.makeText(getContext(), R.string.epubs_was_deleted, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        deleteThread.start();
    }

    public void onError(final Exception e) {
        // The report is built on the caller's thread, so this can be called from background tasks
        // such as GetProductsTask, and only the popup is moved to the UI thread.
        final String errorReport = ExceptionHandler.buildException(getApplicationContext(), e, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorPopup(errorReport);
            }
        });
    }

    private Runnable newOpenEpubRunnable(ControlUriUtils.Info info) {
        Log.d("doAfterLogin", "newOpenEpubRunnable");
        // The book id and page are copied when the runnable is created; the book itself is looked
        // up only when it runs, after the list reload.
        final String ean = info.ean;
        final int page = info.page;
        return new Runnable() {
            @Override
            public void run() {
                if (epubManager == null)
                    return;
                // The runnable does nothing when the manager is missing or the book is not in the
                // current list.
                final EPUBInfo epub = epubManager.getEpubByEan(ean);
                if (epub == null)
                    return;
                EPubScanner scanner = new EPubScanner(BiblioActivity.this);
                if (!epub.isInstalled())
                    scanner.exists(epub); // may trigger setInstalled() !
                // An installed book, including one just found on disk by the scanner, opens
                // directly. Otherwise the book is flagged as one click and saved, and a confirm
                // popup asks to download it.
                if (epub.isInstalled())
                    openEPUB(epub, page);
                else {
                    // Set epub as one click
                    epub.setOneClick(true);
                    EPUBTable.upsert(getContext(), epub);
                    // Launch dialog to trigger the download
                    String okMessage = getResources().getString(R.string.onclick_download_manuel_title);
                    String msgMessage = String.format(getResources().getString(R.string.onclick_download_manuel_msg), epub.getTitle());
                    String btnMessage = getResources().getString(R.string.onclick_download_manuel_bt);
                    // openConfirmPopup returns its OK button without a handler. The handler
                    // installed here checks installation again, because the book may have been
                    // installed meanwhile, and closes the popup through the dialog field.
                    Button btn = openConfirmPopup(okMessage, msgMessage, btnMessage);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (epub.isInstalled())
                                openEPUB(epub, page);
                            else
                                downloadEPUB(epub);
                            dialog.dismiss();
                        }
                    });
                }
            }
        };
    }

    private Runnable newSetEpubSourcePathRunnable(final String targetPath) {
        Log.d("doAfterLogin", "newSetEpubSourcePathRunnable");
        // Applies the target path as the manual source of every listed book, then refreshes the
        // views with the connectivity check on.
        return new Runnable() {
            @Override
            public void run() {
                for (EPUBInfo epub : epubManager.getEpubList())
                    epub.setManuelBinaryFilePath(targetPath);
                epubViewsManager.refreshViews(epubManager.getEpubList(), true);
            }
        };
    }

    private Runnable newOpenEpubResourceRunnable(ControlUriUtils.Info info) {
        final String ean = info.ean;
        final int page = info.page;
        final String resourceID = info.resourceID;
        // Looks up, through ResourceTable, a book that can display the resource. It resolves the
        // resource from the cached manager of that book and shows it in the popup displayer
        // activity. No book found means nothing is shown.
        return new Runnable() {
            @Override
            public void run() {
                if (epubManager == null)
                    return;
                EPUBInfo info = ResourceTable.findAlternative(ean, resourceID);
                if (info == null) // nothing will display that resource
                    return;
                EPUBRessource ressource = EPUBRessource.find(EpubManagerCache.get(info.getEAN()), resourceID);
                startActivity(PopupDisplayerActivity.setResource(ressource, info.getEAN()).buildIntent());
            }
        };
    }

    /**
     * Show the popup telling that the class is disabled
     */
    private void showClassDisabledDialog() {
        // Information popup whose only button closes it.
        PopupBuilder builder = new PopupBuilder(this);
        builder.setTitle(getString(R.string.class_disabled_title));
        View content = View.inflate(this, R.layout.popup_diabled_class, null);
        TextView message = (TextView) content.findViewById(R.id.popup_content_alert);
        message.setText(R.string.class_disabled_message);
        builder.setContent(content);

        View footer = View.inflate(this, R.layout.popup_shared_footer_ok_v3, null);
        builder.setFooter(footer);

        final Dialog dialog = builder.create();
        footer.findViewById(R.id.popup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the burger-menu id is handled, opening the registered drawer; other views reaching
        // here are just logged.
        Log.d("on click", v.toString());
        switch (v.getId()) {
            case R.id.biblio_toolbar_burger_menu:
                drawerWrapper.openDrawer(R.layout.fragment_drawer_biblio);
                break;
        }
    }

    /**
     * SimpleDateFormat is built without a locale, which the annotation allows; dates are formatted
     * day/month/year.
     */
    @SuppressLint("SimpleDateFormat")
    public void openInfoEpubPopup(final EPUBInfo epub) {
        LayoutInflater inflater = getLayoutInflater();

        PopupBuilder builder = new PopupBuilder(this);
        View content = inflater.inflate(R.layout.popup_epub_info_content, null);

        // The title appears only on tablets.
        if (DisplayUtils.isTablet(getContext())) {
            builder.setTitle(epub.getTitle());
        }
        TextView eanTextView = (TextView) content.findViewById(R.id.popup_info_ean);
        eanTextView.setText(epub.getEAN());
        final TextView sizeTitleTextView = (TextView) content.findViewById(R.id.popup_info_size_title);
        TextView sizeTextView = (TextView) content.findViewById(R.id.popup_info_size);
        // An online book shows a label instead of a size, with small vertical padding. A local
        // book shows its size in Mo: getSize() is divided by 1,048,576 and rounded, so 5,767,168
        // gives 5.5, which rounds to 6 Mo.
        if (epub.isOnline()) {
            sizeTitleTextView.setVisibility(View.GONE);
            sizeTextView.setText(R.string.epub_list_online);

            int padding = getResources().getDimensionPixelSize(R.dimen.padding_xxsmall);
            sizeTextView.setPadding(0, padding, 0, padding);
        } else {
            sizeTitleTextView.setText(R.string.epub_list_size);
            sizeTitleTextView.setVisibility(View.VISIBLE);
            sizeTextView.setText((Math.round(epub.getSize() / (1024f * 1024f))) + " Mo");

            sizeTextView.setPadding(0, 0, 0, 0);
        }

        // A license line appears only when a license date exists. It reads expired, or gives the
        // expiry date.
        if (epub.getLicense() != null) {
            TextView licenseTextView = (TextView) content.findViewById(R.id.popup_info_license);
            if (epub.isLicenseExpired())
                licenseTextView.setText(R.string.epub_list_license_expired);
            else
                licenseTextView.setText(getString(R.string.epub_list_license_expires) + " " + new SimpleDateFormat("dd/MM/yyyy").format(epub.getLicense()));

            licenseTextView.setVisibility(View.VISIBLE);
        }
        // The update block shows only when an update is available. The remote notes go to
        // update_infos, the remote version to update_version, and the remote date, or an empty
        // text when missing, to update_date.
        content.findViewById(R.id.availableLayout).setVisibility(epub.isUpdateAvailable() ? View.VISIBLE : View.GONE);
        if (epub.isUpdateAvailable()) {
            TextView infos = (TextView) content.findViewById(R.id.update_infos);
            infos.setText(epub.getRemoteInfos());
            TextView dateText = (TextView) content.findViewById(R.id.update_version);
            dateText.setText(epub.getRemoteVersion());
            TextView sizeText = (TextView) content.findViewById(R.id.update_date);
            String date = "";
            if (epub.getRemoteDate() != null)
                date = new SimpleDateFormat("dd/MM/yyyy").format(epub.getRemoteDate());
            sizeText.setText(date);
        }

        builder.setContent(content);
        final AlertDialog dialog = builder.create();

        // The update button downloads the book and closes the popup; its listener is set even when
        // the block is hidden.
        content.findViewById(R.id.update_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadEPUB(epub);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Show the popup to confirm the ebook deletion ordered by the user
     *
     * @param epub epub to delete
     */
    public void openRemoveEpubPopup(final EPUBInfo epub) {
        // The popup shows the cover thumbnail at 150 by 200 and the title. The positive button
        // gets a placeholder here and its real handler after show.
        LayoutInflater inflater = getLayoutInflater();

        PopupBuilder builder = new PopupBuilder(this);
        builder.setTitle(getString(R.string.home_epub_delete_popup_title));
        View content = inflater.inflate(R.layout.popup_epub_delete_content, null);

        // Check if cover exists and display it
        ImageView cover = (ImageView) content.findViewById(R.id.popup_delete_cover);
        String path = ImageUtils.checkCoverPath(this, cover, epub.getCover());
        cover.setImageBitmap(ThumbUtils.getCover(getResources(), path, 150, 200));

        // Display the title of the ebook
        TextView description = (TextView) content.findViewById(R.id.popup_delete_title);
        description.setText(epub.getTitle());
        builder.setContent(content);


        // Define defaults buttons actions
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.epub_list_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Will be bound later
            }
        });

        // Get the user connection view include in this popup view
        View userConnectionLayout = content.findViewById(R.id.popup_delete_connection);
        // The credential fields belong to an included connection view that is styled here but
        // hidden before the popup shows, so deletion in this popup does not ask for credentials.
        EditText usernameEditText = (EditText) userConnectionLayout.findViewById(R.id.popup_username);
        EditText passwordEditText = (EditText) userConnectionLayout.findViewById(R.id.popup_password);

        // Colorize icons
        ImageView popupLockImage = ButterKnife.findById(userConnectionLayout, R.id.user_connection_warn_icon);
        // From API 21 the lock icon is tinted. On API 21 and 22 only, the field icons are tinted
        // by hand and padding is set; other versions keep the layout's icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupLockImage.setImageTintList(ContextCompat.getColorStateList(this, R.color.material_color_accent));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Username drawable
                Drawable drawable = DrawableCompat.wrap(Application.getContext().getDrawable(R.drawable.icon_login));
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.material_color_accent));
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
                usernameEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                // Adjust drawable-padding
                int drawablePadding = (int) getResources().getDimension(R.dimen.popup_user_connection_drawable_padding);
                usernameEditText.setPadding(drawablePadding, 0, 0, 0);

                // Password drawable
                drawable = DrawableCompat.wrap(Application.getContext().getDrawable(R.drawable.icon_password));
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.material_color_accent));
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
                passwordEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }

        final AlertDialog dialog = builder.create();

        // Hide the connection view
        userConnectionLayout.setVisibility(View.GONE);

        dialog.show();
        // Set onclick listener on popup POSITIF button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeEpub(epub);
                dialog.dismiss();
            }
        });
    }

    /**
     * Check if the username filled by the user is the same as the user logged in.
     * This method is use when the user performs a critical action like deleting an ebook or
     * entering the admin mode
     *
     * @param v       view which contains the username and password inputs
     * @param epub    epub to delete (can be null)
     * @param dialog2 dialog to dismiss in case of success
     */
    public void confirmActionByLogin(View v, EPUBInfo epub, AlertDialog dialog2) {
        // Confirm the username with the password; if they are confirmed,
        // delete the selected epub or enter the admin mode
        EditText username = (EditText) v.findViewById(R.id.popup_username);
        // Checks the typed credentials against the connected user, then against the server. A
        // matching name and password either delete the given book or, when the book is null, enter
        // admin mode. The connected user must not be null here.
        EditText password = (EditText) v.findViewById(R.id.popup_password);

        // Focusing either field restores its normal colors, clearing the error style left by a
        // failed attempt.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    removeError((EditText) v, R.color.material_color_primary);
                }
            }
        };

        // Listen to the focus changes to remove the error style on the view
        username.setOnFocusChangeListener(focusChangeListener);
        password.setOnFocusChangeListener(focusChangeListener);
        UserAuthentification userAuth

                = new UserAuthentification(username.getText().toString(), password.getText().toString());

        // A local check comes first: both fields must be non-empty and the name must equal the
        // connected user's. A failure shows the fail view at once without using the network.
        if (userAuth.username == null || userAuth.username.isEmpty()
                || !userAuth.username.equals(getConnectedUser().username)
                || userAuth.password == null || userAuth.password.isEmpty()) { // In case of failure

            // Show the error message to indicate a wrong username or password
            v.findViewById(R.id.user_connection_fail_view).setVisibility(View.VISIBLE);
        } else if (checkHasInternet(true)) {
            // Only then does the server check run, and only with a connection, in
            // CheckConnectionTask.
            new CheckConnectionTask(userAuth, epub, dialog2, username, password).execute();
        }
    }

    public Button openConfirmPopup(String warn, String description, String btn) {
        LayoutInflater inflater = getLayoutInflater();
        PopupBuilder builder = new PopupBuilder(this);
        // The dialog is created and stored in the field before the title, content and footer are
        // set on the builder. The cancel button closes it through that field.
        dialog = builder.create();

        builder.setTitle(warn);
        View content = inflater.inflate(R.layout.popup_shared_content_message, null);
        TextView desc = (TextView) content.findViewById(R.id.popup_content_message);
        desc.setText(description);
        builder.setContent(content);


        View footer = inflater.inflate(R.layout.popup_shared_footer_message, null);
        footer.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The OK button is returned without a click handler; callers install one and close the
        // dialog through the field.
        Button ok = (Button) footer.findViewById(R.id.popup_ok);
        ok.setText(btn);

        builder.setFooter(footer);


        dialog.show();
        return ok;
    }

    public void removeEpub(EPUBInfo epub) {
        // getEpubManagerForUpdate sets the reload flag, so the reload that follows actually runs
        // and the grid drops the book.
        getEpubManagerForUpdate().removeEpub(epub);
        reloadEpubLibrary(null);
    }

    public void removeError(EditText view, int color) {
        // Resets the hint to the secondary text color and the text to the given color.
        view.setHintTextColor(ContextCompat.getColor(this, R.color.material_text_color_secondary));
        view.setTextColor(ContextCompat.getColor(this, color));
    }

    /**
     * Return {@code true} if the device is connected to internet,
     * else return {@code false}.
     *
     * @param showMessage show an alert popup when there is no connection
     */
    public boolean checkHasInternet(boolean showMessage) {
        // Uses the active network from ConnectivityManager; no active network counts as offline.
        // The alert it shows is the int overload, which does not log the user out.
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (!isConnected && showMessage) {
            openAlertPopup(R.string.home_nointernet_popup_title, R.string.home_nointernet_popup_content, false);
        }

        return isConnected;
    }

    public void reloadEpubLibrary(String previousEpubPath) {
        // Reloads without starting downloads and with the connectivity check on.
        reloadEpubLibrary(false, previousEpubPath);
    }

    /**
     * Show an alert popup; the user is logged out and the login dialog
     * is shown when it is dismissed
     *
     * @param title             title of the popup
     * @param message           Message to display into the popup
     * @param removeDrawableTop remove the drawable top if set to true
     */
    private void openAlertPopup(int title, String message, boolean removeDrawableTop) {
        // Unlike the int overload, dismissing this popup always logs the user out and shows the
        // login dialog; GetTokenTask uses it for token errors.
        LayoutInflater inflater = getLayoutInflater();
        PopupBuilder builder = new PopupBuilder(this);
        builder.setTitle(getString(title));
        View content = inflater.inflate(R.layout.popup_shared_content_alert, null);
        TextView alert = (TextView) content.findViewById(R.id.popup_content_alert);
        alert.setText(message);
        if (removeDrawableTop)
            alert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        builder.setContent(content);

        // Define defaults buttons actions
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                userConnectionController.logoutConnectedUser(false);
                showUserLoginDialog();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Simple alert whose only button closes it, with no logout on dismiss.
     */
    private void openAlertPopup(int title, int message, boolean removeDrawableTop) {
        LayoutInflater inflater = getLayoutInflater();
        PopupBuilder builder = new PopupBuilder(this);
        builder.setTitle(getString(title));
        View content = inflater.inflate(R.layout.popup_shared_content_alert, null);
        TextView alert = (TextView) content.findViewById(R.id.popup_content_alert);
        alert.setText(message);
        if (removeDrawableTop)
            alert.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        builder.setContent(content);

        // Define defaults buttons actions
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Reload the epub list in background
     */
    public void reloadEpubLibrary(final boolean startDownloads, final String sourceRootPath) {
        // Same as the full form, with the connectivity check on.
        reloadEpubLibrary(startDownloads, true, sourceRootPath);
    }

    public void reloadEpubLibrary(final boolean startDownloads, boolean checkConnectivity, final String sourceRootPath) {
        // Runs only while the reload flag is set, and only when there is no user or the user has
        // tokens. A connected user without tokens gets no reload until GetTokenTask finishes. The
        // task uses the thread pool so it does not queue behind other AsyncTasks.
        if ((getConnectedUser() == null || getConnectedUser().hasTokens()) && needToReloadEpubLibrary) {
            AsyncTask<Void, Integer, List<EPUBInfo>> task = new AsyncTask<Void, Integer, List<EPUBInfo>>() {
                @Override
                protected List<EPUBInfo> doInBackground(Void... params) {
                    long t=System.currentTimeMillis();
                    Log.d(getClass().getCanonicalName(),"start load epublist");
                    // The list is rebuilt off the UI thread; the timing is only logged.
                    List<EPUBInfo> epubs = epubManager.refreshEpubList();
                    Log.d(getClass().getCanonicalName(),"fin load epublist:" + (System.currentTimeMillis() - t) / 1000f + " seconds");
                    return epubs;
                }

                @Override
                protected void onPreExecute() {
                    if (showProgressDialogWhenLoadingLibrary)
                        ProgressDialogLoader.showDialog(BiblioActivity.this,
                                getResources().getString(R.string.please_wait));
                }

                @Override
                protected void onPostExecute(List<EPUBInfo> epubInfos) {
                    // On the UI thread, the source path and download marks are applied to the new
                    // list before the views are refreshed, so the grid shows them at once.
                    if (!TextUtils.isEmpty(sourceRootPath))
                        ControlUriUtils.setEpubRootPath(epubInfos, sourceRootPath);
                    if (startDownloads)
                        ControlUriUtils.markForDownload(epubInfos);
                    // The grid is shown or hidden according to whether the list has books.
                    epubViewsManager.refreshViews(epubInfos, checkConnectivity);
                    if (hasEpubs(epubInfos))
                        epubViewsManager.showViews();
                    else
                        epubViewsManager.hideViews();
                    // The flag is cleared only after a reload completes. Later reloads show no
                    // wait dialog until a login or refresh sets it again, and updates are fetched
                    // for the new list.
                    needToReloadEpubLibrary = false;
                    ProgressDialogLoader.dismiss();
                    showProgressDialogWhenLoadingLibrary = false;
                    ServiceProvider.get(UpdateService.class).fetchEpubUpdates(epubInfos);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Check if the given epub list contains at least one element
    // If no, return false and show the msg in the list.
    // if yes, return true and remove the msg of the list
    private boolean hasEpubs(List<EPUBInfo> epubs) {
        // A null list counts as empty. The empty-list message appears only for a connected user
        // with no books; otherwise it is hidden.
        boolean hasEpubs = epubs != null && epubs.size() != 0;

        if (getConnectedUser() != null && !hasEpubs) {
            findViewById(R.id.biblio_list_empty).setVisibility(View.VISIBLE);
        } else
            findViewById(R.id.biblio_list_empty).setVisibility(View.GONE);

        return hasEpubs;
    }

    @Override
    public Activity getActivity() {
        // The activity itself serves as the IEPUBActivity's activity.
        return this;
    }

    public void openEPUB(EPUBInfo epub) {
        // A page of -1 is passed on to the reader when no page is requested.
        openEPUB(epub, -1);
    }

    public void downloadEPUB(EPUBInfo epub) {
        // Builds a view for each adapter position just to read its holder. Every position holding
        // the same book id starts a download, hides its download icon and updates its cell. The
        // pending doAfterLogin action is queued after the grid is refreshed.
        BiblioCoverGridAdapter2 adapter = epubViewsManager.getCoverGridAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            final BiblioCoverGridAdapter2.BiblioGridViewHolder holder = (BiblioCoverGridAdapter2.BiblioGridViewHolder) v.getTag();
            if(holder.epubInfo.getEAN().contentEquals(epub.getEAN())){
                epubManager.downloadEpub(epub,true);
                holder.downloadIcon.setVisibility(View.GONE);
                epubViewsManager.updateView(holder.epubInfo);
                epubViewsManager.doAfterGridRefreshed(doAfterLogin);
            }
        }
    }

    public void openEPUB(EPUBInfo epub, int page) {
        openEPUB(epub, page, null);
    }

    public void openEPUB(EPUBInfo epub, int page, String resourceID) {
        // Opening is skipped silently in admin mode. It is also skipped when the book is not
        // installed and no resource was asked for, or no other book can show that resource. An
        // expired license or a download in progress skips it too.
        if (inAdminMode())
            return;

        if (!epub.isInstalled()) {
            if (resourceID == null) // no resource to show
                return;
            epub = ResourceTable.findAlternative(epub.getEAN(), resourceID);
            if (epub == null) // nothing will display that resource
                return;
        }

        if (epub.isLicenseExpired())
            return;

        if (epubManager.isDownloading())
            return;

        // A missing title becomes empty text in the opening message.
        String epubTitle = epub.getTitle() != null ? epub.getTitle() : "";
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(R.string.please_wait);

        progressDialog.setMessage(String.format(getString(R.string.epub_opening), epubTitle));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With both formats null, the horizontal bar shows no count or percentage; the dialog
        // cannot be cancelled and stays until the reader returns.
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Intent intentActivitySuivante;
        // Without a resource, the reader opens the book at the page; with one, it shows that
        // resource of the chosen book.
        if (resourceID == null)
            intentActivitySuivante = EPUBReaderActivity.createIntent(this, epub, page, false, "extra_open_in_reader");
        else
            intentActivitySuivante = EPUBReaderActivity.createShowResourceIntent(epub.getEAN(), resourceID);
        intentActivitySuivante.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The request code lets onActivityResult recognise the reader's return.
        startActivityForResult(intentActivitySuivante, ACTIVITY_READER_RESULT);
    }

    public void openEneWeb(EPUBInfo epubInfo, String param) {
        // Opens the book's web address with the given suffix appended, inside the in-app web
        // screen.
        startActivity(WebActivity.getIntent(this, epubInfo.getUrl() + param, epubInfo.getEAN()));
    }

    public void loadConnectedUserProducts() {

        // Without a user, only locally installed books are listed. With a user who has no error
        // and a connection, the user is created on the server and then either a token or the
        // product list is fetched. The toolbar is refreshed in every case.
        if (getConnectedUser() == null) {
            needToReloadEpubLibrary = true;
            reloadEpubLibrary(null); // And show only the objets locally installed
        } else if (!getConnectedUser().error && checkHasInternet(true)) {
            // For retrieve the user Tokens
            initializeUser();
            // GetTokenTask is chosen when the user has no tokens yet, and GetProductsTask
            // otherwise; both end in productsTaskResult.
            AsyncTask<String, Integer, String> task = (!getConnectedUser().hasTokens() ? new GetTokenTask() : new GetProductsTask());

            task.execute();
        }

        checkConnected();
    }

    private void productsTaskResult(final List<UserProduct> products) {
        // Synchronise all products
        if (!getConnectedUser().isAdmin())
            getEpubManagerForUpdate()
                    .synchronizeEpubs(getConnectedUser(), products);

        needToReloadEpubLibrary = true;
        // The one-time auto-download choice from the control URI is used for this reload and then
        // reset.
        reloadEpubLibrary(autoDownload, null); // epubs are displayed, we may proceed with downloads
        autoDownload = false;
        // The queued action runs once the reloaded grid is ready and is then cleared, so it runs
        // once per control URI.
        if (doAfterLogin != null) {
            Log.d("doAfterLogin", doAfterLogin.toString());
            epubViewsManager.doAfterGridRefreshed(doAfterLogin);
            doAfterLogin = null;
        }

    }

    @Override
    public Context getContext() {
        // The application context is returned, not the activity; popups in this class are built
        // with the activity itself.
        return getApplicationContext();
    }

    @Override
    public BiblioEpubManager getEpubManagerForUpdate() {
        // Any caller is assumed to change the list, so the next reload is allowed to run.
        needToReloadEpubLibrary = true;
        return epubManager;
    }

    public BiblioViewsManager getEpubViewsManager() {
        // Flags a reload for the same reason as the epub manager accessor.
        needToReloadEpubLibrary = true;
        return epubViewsManager;
    }

    public void checkActionsDownloading() {
        // Refresh is disabled while a download runs, and the menu is switched to its downloading
        // state; otherwise both follow the connected user.
        ImageButton refresh = (ImageButton) findViewById(R.id.biblio_toolbar_refresh);

        if (epubManager.isDownloading()) {
            refresh.setEnabled(false);
            menuController.checkActionsDownloading();
        } else {
            refresh.setEnabled(true);
            menuController.checkActionsConencted(getConnectedUser());
        }
    }

    @Subscribe
    public void connectUser(UserCreatedEvent event) {
        // Receives the bus event sent when the user record is created. The user id is passed
        // twice, and the calling thread waits on get() for the connection id.
        UserAuthentification.UserDetails details = getConnectedUser();

        String[] params = new String[]{details.UIDUser, details.UIDUser};

        try {
            int id = new PEConnectionTask(this).execute(params).get();
            // The stored id is the one onResume later passes to the group search; plugins are then
            // fetched again for the connected user.
            HelperFactory.getHelper().getConnectionDAO().setConnectedUserId(id);
            ServiceProvider.get(PluginService.class).fetchRemotePlugins();
        } catch (InterruptedException | ExecutionException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * The publisher's sign-in gave the user's answer to the terms of use: unless the user accepted
     * the version in force, the terms are shown to accept (written back to the user's account) or
     * refuse (the user is logged out).
     */
    @Subscribe
    public void checkCGU(CheckCGUEvent event) {
        // The CGU file is fetched on a new thread and handled on the main thread, so the dialog
        // can be shown.
        final User user = event.getUser();
        cguManager.getFile()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String version) {
                        // No dialog appears when the user has accepted and the stored version
                        // equals the fetched one. A different version asks again.
                        if (user.isCGUAccepted() && version.equals(user.getCGUVersion()))
                            return;
                        AlertDialogLoader.showCGUDialog(BiblioActivity.this, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting reloads the stored user and sends its details back
                                // with the acceptance flag and the fetched version.
                                User stored = HelperFactory.getHelper().getUserDAO().getByUserId(user.getUserId());
                                new PEPutUserTask(BiblioActivity.this, stored.getLogin(), stored.getEmail(), stored.getSchools(),
                                        stored.getFirstName(), stored.getLastName(), true, version).execute(stored.getUserId());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Refusing logs the user out and shows the login dialog.
                                userConnectionController.logoutConnectedUser(false);
                                showUserLoginDialog();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failed fetch is only logged, and the user stays connected.
                        Log.e(TAG, "The terms of use could not be checked", e);
                    }
                });
    }

    private void initializeUser() {
        // Builds the creation parameters in a fixed order: name, user id, email, type, first name
        // and last name. The email falls back to the username. The account type is lowercased, so
        // "TEST" becomes "test" and then "teacher". Missing names get placeholder text.
        UserAuthentification.UserDetails details = getConnectedUser();
        String username = details.username;
        String mail = checkParam(details.email, username);
        String type = String.valueOf(details.accountType).toLowerCase(Locale.getDefault());
        if (type.equals("test")) {
            type = "teacher";
        }
        String firstname = checkParam(details.firstName, "à définir");
        String lastname = checkParam(details.lastName, "à définir");

        String[] params = new String[]{username, details.UIDUser, mail, type, firstname, lastname};

        PECreateUserTask createUserTask = new PECreateUserTask(this);

        createUserTask.execute(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Make some check when returning of the reader activity
        if (requestCode == ACTIVITY_READER_RESULT && resultCode == Activity.RESULT_OK) {
            if (progressDialog != null)
                progressDialog.dismiss();

            // Get the error message from reader to display
            String message = data.getStringExtra(ACTIVITY_READER_RESULT_MESSAGE);
            if (!TextUtils.isEmpty(message)) {
                PopupBuilder builder = new PopupBuilder(this);
                builder.setMessage(message).setTitle(getString(R.string.popup_error_title)).create().show();
            }
        }
    }

    public void showEneWebPopup() {
        // Uses the int overload with the top drawable removed, so closing it does not log the user
        // out.
        openAlertPopup(R.string.home_epub_online_info_popup_title, R.string.eneweb_no_internet_message, true);
    }

    @Override
    public void onUpdateAvailable() {
        // Update notices only redraw the views; the list itself is not reloaded.
        epubViewsManager.reloadViews();
    }

    private class GetProductsTask extends AsyncTask<String, Integer, String> {

        /**
         * Filled on the background thread and read in onPostExecute. It stays null when the
         * request fails, and productsTaskResult still runs with null.
         */
        private List<UserProduct> products;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The controller's progress dialog covers the request and is closed in onPostExecute.
            userConnectionController.createProgressDialog(getResources().getString(R.string.user_connection_dialog_refreshing));
        }

        @Override
        protected String doInBackground(String... params) {
            UserAuthentification userAuth = new UserAuthentification(getConnectedUser());
            UserAuthentificationAPI userAuthAPI = new UserAuthentificationAPI(userAuth);
            try {
                products = userAuthAPI
                        .getProducts(getConnectedUser()).products;
            } catch (Exception e) {
                // A failure shows the error popup through onError, which builds the report on this
                // worker thread.
                onError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            userConnectionController.dissmissProgressDialog();
            productsTaskResult(products);
        }
    }

    private class GetTokenTask extends AsyncTask<String, Integer, String> {

        /**
         * Stays null when the token call fails or reports an error, and then onPostExecute does
         * nothing further.
         */
        private List<UserProduct> products;

        @Override
        protected String doInBackground(String... params) {
            UserAuthentification userAuth = new UserAuthentification(getConnectedUser());
            UserAuthentificationAPI userAuthAPI = new UserAuthentificationAPI(userAuth);
            try {
                final UserAuthentification.UserToken token = userAuthAPI.getToken(getConnectedUser());
                // A token error shows the alert that logs the user out. On success, the products
                // come from the token response and the token is stored on the controller.
                if (token.error) {
                    BiblioActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openAlertPopup(R.string.home_notoken_popup_title, token.errorMessage, false);
                        }
                    });
                } else {
                    products = token.products;
                    userConnectionController.addUserToken();
                }
            } catch (Exception e) {
                onError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (products != null)
                productsTaskResult(products);
        }
    }

    private class CheckConnectionTask extends AsyncTask<Void, Integer, String> {

        /**
         * Set only by a successful connect; it stays null when the call throws, which counts as a
         * failed check.
         */
        private UserAuthentification.UserDetails details;
        private UserAuthentification userAuth;
        private EPUBInfo epub;
        private AlertDialog dialog;
        private EditText userName;
        private EditText password;

        public CheckConnectionTask(UserAuthentification userAuth, EPUBInfo epub, AlertDialog dialog, EditText userName, EditText password) {
            this.userAuth = userAuth;
            this.epub = epub;
            this.dialog = dialog;
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected String doInBackground(Void... params) {
            UserAuthentificationAPI userAuthAPI = new UserAuthentificationAPI(userAuth);
            try {
                details = userAuthAPI.connect();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            userConnectionController.createProgressDialog(getResources().getString(R.string.user_connection_dialog_form_connecting));
        }

        @Override
        protected void onPostExecute(String result) {
            // The check fails when there is no answer, the answer carries an error, or it names
            // another user. The fail view is then shown inside the popup.
            if (details == null || details.error || !details.username.equals(getConnectedUser().username)) {

                // Show custom error message
                dialog.findViewById(R.id.user_connection_fail_view).setVisibility(View.VISIBLE);

            } else {
                // On success, the given book is removed or, with no book, admin mode starts and
                // the list reloads. The popup closes, and the progress dialog is closed in both
                // outcomes.
                if (epub != null) {
                    // The user is connected, we can now delete this epub
                    removeEpub(epub);
                } else { // no ebook was selected, we enter admin mode
                    enterAdminMode();
                    reloadEpubLibrary(null);
                }
                dialog.dismiss();
            }
            userConnectionController.dissmissProgressDialog();
        }
    }

    /**
     * super is not called, so the default finish never runs and back does not leave this screen.
     */
    @Override
    public void onBackPressed() {
        // The back button does nothing on the library screen
    }
}
