/*
 * Hosts the fixed-layout book reader. It loads the connected user's copy of a book through an
 * EPUBManager taken from a cache and shows its pages in a ViewPager whose adapter maps real page
 * numbers to pager positions. On each page change it keeps the page text field, the back history,
 * the bookmark state and the saved last page in step. Toolbar buttons, a floating toolbar and
 * drawers are routed through one checked/unchecked callback. An optional Hermione web view and a
 * bank-resources web view can replace the native pages and report back through onCommand. onCreate
 * builds the controllers that init and onResume rely on; onResume registers on the event bus,
 * binds the toolbar and picks the starting page; onStop and onDestroy undo that registration and
 * save the last consulted page.
 */
package com.welvitia.reader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.github.barteksc.pdfviewer.PDFView;
import com.welvitia.EPUB.EPUBExtraWebviewManager;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBSavedContext;
import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.IEPUBNavigation;
import com.welvitia.EPUB.parser.EPUBReader;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.comparator.ComparatorInvocationPopupController;
import com.welvitia.components.rteditor.RTEditorManager;
import com.welvitia.components.rteditor.rteditor.LinkPopupManager;
import com.welvitia.components.rteditor.rteditor.api.RTApi;
import com.welvitia.components.rteditor.rteditor.api.RTMediaFactoryImpl;
import com.welvitia.components.rteditor.rteditor.api.RTProxyImpl;
import com.welvitia.components.rteditor.toolbar.HorizontalRTToolbar;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.custome.widget.CheckableImageButton;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.custome.widget.CustomViewPager;
import com.welvitia.db.EPUBTable;
import com.welvitia.db.ResourceTable;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.db.UserTable;
import com.welvitia.desktop.DesktopActivity;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.editors.graphic.GraphicEditorActivity;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.print.PrintActivity;
import com.welvitia.reader.annotations.CaptureViewDialogFrament;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.EditorEventDispatcher;
import com.welvitia.reader.annotations.GraphicEditor;
import com.welvitia.reader.annotations.PlaybackDialogFragment;
import com.welvitia.reader.annotations.RecordingController;
import com.welvitia.reader.annotations.RichTextEditorController;
import com.welvitia.reader.annotations.ToolPanelController;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.editor.CaptureEditor;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.editor.ShapeActionPopupController;
import com.welvitia.reader.annotations.event.RecordingConfirmEvent;
import com.welvitia.reader.annotations.panel.controller.RecordingPanelController;
import com.welvitia.reader.annotations.panel.fragment.RecordingPanelFragment;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.annotations.widget.CaptureEditorView;
import com.welvitia.reader.annotations.widget.EditorView;
import com.welvitia.reader.annotations.widget.RecordingControlsView;
import com.welvitia.reader.drawerfragments.CartTableFragment;
import com.welvitia.reader.drawerfragments.EPUBSelectionFragment;
import com.welvitia.reader.drawerfragments.MenuDrawerFragment;
import com.welvitia.reader.drawerfragments.SummaryFragment;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;
import com.welvitia.search.SearchActivity;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.statistics.StatisticsService;
import com.welvitia.service.webplugin.Plugin;
import com.welvitia.service.webplugin.PluginService;
import com.welvitia.shared.ActivityBase;
import com.welvitia.shared.Hermione;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.utils.JsInterface;
import com.welvitia.utils.JsInterfaceUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.MemoryUtils;
import com.welvitia.utils.SharedPrefs;
import com.welvitia.utils.StringUtils;
import com.welvitia.utils.ThumbUtils;
import com.dralavio.misc.BusProvider;
import com.dralavio.utils.ConnectionUtils;
import com.dralavio.utils.ScreenUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import rx.Subscriber;
import rx.functions.Action0;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements several callback interfaces at once, so page fragments, the JavaScript bridge, the
 * thumbnail bitmap helper, the annotation editor and the menu drawer all call back into this
 * single instance; those callbacks read fields that onCreate and init set up.
 */
public class EPUBReaderActivity extends ActivityBase implements IEPUBNavigation, View.OnClickListener, ViewPager.OnPageChangeListener, ThumbUtils.HTMLToBitmapInterface, GraphicEditor, PopupDisplayer, JsInterface, MenuDrawerFragment.MenuDrawerCallback {
    public static final String TAG_DIR = "EPUBPagerActivity_DIR";
    public static final String TAG_ID = "EPUBPagerActivity_ID";
    public static final String TAG_PAGE = "EPUBPagerActivity_PAGE";
    public static final String TAG_OPEN_STYLE = "EPUBPagerActivity_PAGE";
    public static final String EXTRA_DISPLAY_CAPTURE = "display_capture";
    public static final String EXTRA_DISPLAY_CAPTURE_PATH = "display_capture_path";
    public static final String EXTRA_DISPLAY_CAPTURE_TITLE = "display_capture_title";
    public static final String EXTRA_DISPLAY_CAPTURE_ID = "display_capture_id";
    public static final String EXTRA_CAPTURE_ID = "capture_id";
    public static final String EXTRA_RESOURCE_ID = "resource_id";
    public static final String EXTRA_TAKE_CAPTURE = "take_capture";
    /**
     * Used as a value, not as a key: onResume compares the string stored under TAG_PAGE with it
     * before honouring EXTRA_SHOW_PAGE.
     */
    public static final String EXTRA_OPEN_AS_READER = "extra_open_in_reader";
    public static final String EXTRA_SHOW_PAGE = "show_page";
    public static final String TAG_OPEN_WITH_ANNOTATION = "extra_open_with_annotation";
    public static final String TAG_OPEN_WITH_ANNOTATION_SINGLE_PAGE = "extra_open_with_annotation_single_page";

    /**
     * Keys for the saved instance state. onSaveInstanceState writes them and onCreate reads them
     * back, so a recreated activity reopens the same book, page and side-by-side switch.
     */
    private static final String KEY_CURRENT_EPUB_UID = "current-epub-uid";
    private static final String KEY_CURRENT_EPUB_DIR = "current-epub-dir";
    private static final String KEY_SWITCH_DOCS = "switch-docs";
    private static final String KEY_SWITCH_EPUB_EAN = "switch-epub";
    private static final String KEY_SWITCH_PAGE = "switch-page";
    private static final String KEY_ORIGINAL_EPUB_EAN = "original-epub";
    private static final String KEY_CURRENT_PAGE = "current-page";

    /**
     * Default read for EXTRA_SHOW_PAGE in onResume; an intent holding this value, or no value at
     * all, falls back to the saved last page.
     */
    public static final int INVALID_PAGE_NUMBER = -1;

    public static final String SAMPLE_FILE = "sample.pdf";

    /**
     * Static, so it outlives the activity instance: onCreate compares the new orientation with the
     * one seen by the previous instance to detect a rotation made while in double-page mode.
     */
    private static int prevOrientation;

    /**
     * Manager of the book on screen. switchEpub exchanges it with switchEpubManager, so it is not
     * tied to the book the activity was opened with.
     */
    public EPUBManager epubManager;
    public EPUBManager switchEpubManager;

    private ViewPager mExtraWebviewPager;
    private PagerAdapter mExtraWebviewPagerAdapter;
    public EPUBExtraWebviewManager extraWebviewManager;

    private EPUBInfo currentEPUB;

    /**
     * State of the second item kept beside the current book: either switchDOCS (a graphic
     * document) or switchEPUB with its own manager and adapter. switchPage holds the pager
     * position to restore for whichever book is not on screen.
     */
    private EPUBInfo switchEPUB;
    private GraphicItemModel switchDOCS;
    private int switchPage;
    private EPUBPagerAdapter switchPagerAdapter;

    /**
     * Set to true when an audio popup is opened and set back to false by setCloseAudio.
     */
    private boolean audioPlay = false;
    /**
     * Zero-based page last requested through gotoPage or selected in the pager;
     * onConfigurationChanged returns to it after rebuilding the adapter.
     */
    private int activePage = -1;
    private EditText indexPaginer = null;
    private View footerContainer;
    private View footerSwitchNavigation;
    private View footerSwitchNavigationContent;
    private View toolbarToggleButton;

    private UserEPUBTable.UserEPUB userEpub;

    /**
     * EAN of the book the activity opened with; stopSwitch compares it with the current EAN to
     * decide whether it must swap back first.
     */
    private String originalEpubEan;
    /**
     * Set by quit so that onStop does not write the last consulted book again; onResume clears it.
     */
    private boolean quiteReader;
    private BookmarkController bookmarkController;

    /**
     * Zero-based pages visited in order, never with two equal neighbours. historyBack pops from
     * its end, and the back button is enabled only while it holds more than one entry.
     */
    private LinkedList<Integer> history;
    /**
     * Forwards a local "educadhoc.close.resource" broadcast to the current page as a
     * player_popin_closed event. It is registered at the end of onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            postMessage("{'eventType': 'player_popin_closed', params: {'idresource': null}}");
        }
    };
    private ResourceDownloadController resourceDownloadController = null;
    /**
     * Flipped on each launchHermioneWebApp call to choose between index.html and index2.html.
     */
    boolean alternativeLaunch = true;
    private DrawerConsultationController drawerConsultationController;
    /**
     * Becomes true only once onCreate reaches its end; onDestroy checks it before touching any
     * controller.
     */
    private boolean hasCreated = false;
    private UserAuthentification.UserDetails connected;

    private ToolbarConsultationWrapper toolbarConsultationWrapper;
    private ToolPanelController toolPanelController;
    private RecordingController recordingController;

    private ComparatorInvocationPopupController comparatorPopupController;
    private BrightnessController brightnessController;
    private SettingsController settingsController;

    //Data MAnipulation

    private EPUBTable epubDatabase;
    private UserEPUBTable userEpubTable;
    private UserTable userTable;
    private CaptureEditor captureEditor;
    private CaptureEditorView captureEditorView;
    private RecordingControlsView recControls;
    long start;

    /* section annotation**/
    private Editor editor;
    private EditorEventDispatcher editorEventDispatcher;
    private ShapeActionPopupController shapeActionPopupController;
    /***********************/

    private boolean isFootbarDisplayed = true;

    /**
     * Set in onCreate when the orientation flipped relative to prevOrientation while in
     * double-page mode. onResume consumes each flag once to map the restored page onto the new
     * layout, then clears it.
     */
    private boolean toLand;
    private boolean toPort;
    private WebView hermioneWebView;
    /**
     * While this is true the activity is kept off the event bus; activeAnnoteMode and
     * desactiveAnnoteMode flip it together with the bus registration.
     */
    public boolean isAnnotationMode = false;
    private CheckableImageButton previewButton;

    /**
     * Height hidden by the soft keyboard, as measured by the layout listener in init.
     * webViewEditableOffsetY is the vertical position of the edited field, reported through
     * setWebViewEditableOffsetY. The difference between the two decides how far
     * notifyPanForKeyboard moves the content.
     */
    public int heightAfterKeybordDisplayed;
    public int webViewEditableOffsetY;

    private AnnotationController annotationController;

    /**RICHTEXTEDITOR**/
    private RichTextEditorController richTextEditorController;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final private int REQUEST_PERMISSION_RECORD_AUDIO = 1;
    /**************/

    private EpubToolbarController epubToolbarController;

    private ImageButton backwardsButton;
    private CheckableImageButton resourcesButton;
    private ImageButton bookmarkButton;
    private ImageButton switchToBankResourcesButton;
    private ImageButton switchToPageButton;
    private WebView bankResourcesWebView;
    private NavigationThumbsController navigationController;
    private EpubFloatingToolbarView epubFloatingToolbarView;

    private boolean wasInDoubleMode;

    private EditorView editorView;

    /**
     * Set by the tb_toc handler (true) and the tb_resource handler (false), recording which of the
     * two was opened last.
     */
    public boolean isSummary = true;
    /**
     * Consumed by the first layout pass of the keyboard listener in init, which hides the footer
     * panels once and then clears the flag.
     */
    public boolean shouldHideFooterPanel = true;

    String pdfName = SAMPLE_FILE;
    Integer pageNumber = 1;
    private CustomViewPager mPager;
    private EPUBPagerAdapter mPagerAdapter;
    /**
     * Zero-based page on screen; null until onResume or a restored state fills it. It is stored as
     * last_page_viewed on each page selection and, in onStop, as the last consulted page.
     */
    private Integer currentPage;
    private VideoController videoController = null;
    private SoundController soundController = null;

    PDFView pdfView;
    boolean isInLayout = false;

    /**
     * The back key walks the page history instead of leaving the activity; with one entry or none
     * it only refreshes the back button.
     */
    @Override
    public void onBackPressed() {
        historyBack();
    }

    /**
     * Builds an intent that opens a book at a zero-based page. display is stored under TAG_PAGE,
     * and onResume honours page only when display equals EXTRA_OPEN_AS_READER; mode true adds
     * TAG_OPEN_WITH_ANNOTATION.
     */
    public static Intent createIntent(Context context, EPUBInfo infos, int page, boolean mode, String display) {
        Intent intent = new Intent(context, EPUBReaderActivity.class);

        if (mode)
            intent.putExtra(TAG_OPEN_WITH_ANNOTATION, true);

        intent.putExtra(TAG_DIR, infos.getDirectory())
                .putExtra(TAG_ID, infos.getUid())
                .putExtra(TAG_PAGE, display)
                .putExtra(EXTRA_SHOW_PAGE, page);

        return intent;
    }

    /**
     * Variant that also asks onResume to start a page capture (EXTRA_TAKE_CAPTURE) once the page
     * is shown.
     */
    public static Intent createIntent(Context context, EPUBInfo infos, int page, boolean displaySnapshot) {
        return new Intent(context, EPUBReaderActivity.class)
                .putExtra(TAG_DIR, infos.getDirectory())
                .putExtra(TAG_ID, infos.getUid())
                .putExtra(EXTRA_SHOW_PAGE, page)
                .putExtra(EXTRA_TAKE_CAPTURE, displaySnapshot);
    }

    /**
     * Looks up a book that holds the resource and opens it there; when ResourceTable finds no such
     * book, nothing happens.
     */
    public static void showResource(String ean, String id) {
        // get a working epub alternative
        EPUBInfo epub = ResourceTable.findAlternative(ean, id);

        if (epub != null) {
            Context context = Application.getContext();
            context.startActivity(createShowResourceIntent(epub.getEAN(), id));
        }
    }

    /**
     * Launched from the application context, hence FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when an activity is started from outside an activity. The directory is the EAN's root
     * directory, and onResume opens the resource id once and then removes it.
     */
    public static Intent createShowResourceIntent(String ean, String id) {
        EPUBInfo info = EPUBTable.getEpubInfo(Application.getContext(), ean);
        File baseDir = EPUBManager.getEpubRootDirectory(ean);
        return new Intent()
                .setClassName("com.welvitia.hereaderepubv2", EPUBReaderActivity.class.getName())
                .putExtra(TAG_DIR, baseDir.getAbsolutePath())
                .putExtra(TAG_ID, info.getUid())
                .putExtra(EXTRA_RESOURCE_ID, id)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
        }
    }

    @Override
    public void onActivityDestroyed() {
        if (isThumbnailControllerAvailable()) {
            navigationController.onActivityDestroyed();
        }
    }

    /**
     * A path that does not start with the app's data directory (the parent of its files directory)
     * is treated as relative and prefixed with the book's pages base directory. For example,
     * "audio/a.mp3" becomes that base directory followed by "audio/a.mp3".
     */
    public void playSound(String path) {
        if (!path.startsWith(Application.getContext().getFilesDir().getParentFile().getAbsolutePath())) {
            path = epubManager.getPagesBaseDir() + path;
        }
        PlaybackDialogFragment.show(path, getSupportFragmentManager());
    }

    /**
     * Tells the comparator popup which resource is playing before the playback dialog for it
     * opens.
     */
    public void playSound(EPUBRessource res) {
        comparatorPopupController.setCurrentResource(res);
        PlaybackDialogFragment.show(getEpubManager(), res, getSupportFragmentManager());
    }

    public EPUBManager getEpubManager() {
        return epubManager;
    }

    /**
     * Page taps toggle the video controls only while a video controller exists; closeMediaPlayers
     * drops it.
     */
    @Override
    public void notifyTouch() {
        if (videoController != null) {
            videoController.toggleControls();
        }
    }

    /**
     * page is a position in the extra web view pager, not a book page.
     */
    public void gotoPageExtraWebView(int page) {
        mExtraWebviewPager.setCurrentItem(page);
    }

    public EPUBPagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    /**
     * Steps one page back from the manager's zero-based current page; gotoPage maps it to a pager
     * position.
     */
    public void gotoPreviousPage() {
        gotoPage(epubManager.getCurrentPageNb() - 1);
    }

    public void gotoNextPage() {
        gotoPage(epubManager.getCurrentPageNb() + 1);
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.error("EpubReader.onCreate()");
        // Start time read by the timing logs in gotoPage, onResume and the pager layout listener.
        start = System.currentTimeMillis();

        super.onCreate(savedInstanceState);
        // Full-screen window with no title; requestWindowFeature has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_epub_reader);
        history = new LinkedList<>();
        userTable = new UserTable(this);
        epubDatabase = new EPUBTable(this);
        userEpubTable = new UserEPUBTable(this);

        // récupération de l'utilisateur connecté
        userTable.open();
        // The user table is opened only for this read and closed right after it.
        connected = userTable.getConnected();
        userTable.close();
        // Only the uid is set, which is what refreshUserEpub needs to find the user's copy. A
        // saved state wins over the intent, so a recreated activity keeps the book that was on
        // screen, even after a switch.
        EPUBInfo info = new EPUBInfo();

        if (savedInstanceState != null) {
            info.setUid(savedInstanceState.getString(KEY_CURRENT_EPUB_UID));
        } else {
            info.setUid(getIntent().getStringExtra(TAG_ID));
        }

        userEpub = refreshUserEpub(info);

        // Returning here leaves hasCreated false and most fields null, so the activity is
        // finished.
        if (connected == null || userEpub == null) {
            // No connected user or no epub for this user: nothing to display
            finish();
            return;
        }

        currentEPUB = userEpub.epub;

        // The directory follows the same rule as the uid: saved state first, then the intent.
        if (savedInstanceState != null) {
            currentEPUB.setDirectory(savedInstanceState.getString(KEY_CURRENT_EPUB_DIR));
        } else {
            currentEPUB.setDirectory(getIntent().getStringExtra(TAG_DIR));
        }

        // The manager comes from a cache keyed on the book. A null result means the book could not
        // be opened, and the caller gets RESULT_OK carrying an error message, not a cancel.
        epubManager = EpubManagerCache.get(currentEPUB);

        if (epubManager == null) {
            Intent retour = new Intent();
            retour.putExtra("activity_reader_result_message", getString(R.string.error_open_manuel));
            setResult(Activity.RESULT_OK, retour);
            finish();
            return;
        }

        epubManager.startIndexation();

        // The portrait flag must be set before the adapter below is built from this manager.
        epubManager.setPortraitMode(inPortraitMode());

        int orientation = getResources().getConfiguration().orientation;
        // Example: the previous instance saw portrait; after rotating to landscape in double-page
        // mode, toLand becomes true and toPort stays false. prevOrientation is updated last so the
        // next instance compares against this one.
        wasInDoubleMode = epubManager.inDoublePageMode();
        toPort = (orientation == Configuration.ORIENTATION_PORTRAIT) && prevOrientation == Configuration.ORIENTATION_LANDSCAPE && wasInDoubleMode;
        toLand = (orientation == Configuration.ORIENTATION_LANDSCAPE) && prevOrientation == Configuration.ORIENTATION_PORTRAIT && epubManager.inDoublePageMode();
        prevOrientation = orientation;

        resourcesButton = (CheckableImageButton)findViewById(R.id.tb_resource);
        // Books without a resources TOC get no resources button.
        String tocHref = getEpubManager().getTOCResourceHtmlHref();
        if (tocHref == null) {
            resourcesButton.setVisibility(View.GONE);
        }

        mPager = ButterKnife.findById(this, R.id.reader_viewpager);
        // The adapter turns pager positions into page fragments through the manager;
        // registerOnPageListener routes page changes to onPageSelected.
        mPagerAdapter = new EPUBPagerAdapter(getSupportFragmentManager(), epubManager);
        mPager.setAdapter(mPagerAdapter);
        registerOnPageListener();

        // Any touch on the pager closes toolbar popups, but it returns false so the pager still
        // handles the swipe.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hidePopups();
                return false;
            }
        });

        // Logs the seconds since the previous timing mark and restarts the mark, for measuring
        // layout time only.
        mPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d(EPUBReaderActivity.this.getClass().getCanonicalName(), "mPager_onLayoutChange:" + (System.currentTimeMillis() - start) / 1000 + " seconds");
                start = System.currentTimeMillis();
            }
        });

        indexPaginer = (EditText) findViewById(R.id.index_paginer);

        toolbarToggleButton = findViewById(R.id.toolbar_toggle);
        toolbarToggleButton.setOnClickListener(this);
        // The toggle button starts faded; showToolbar and hideToolbar move it later.
        toolbarToggleButton.animate().alpha(0.3f);

        footerContainer = findViewById(R.id.footer_container);
        footerSwitchNavigation = findViewById(R.id.footer_switch_navigation);
        footerSwitchNavigation.setOnClickListener(this);

        // isThumbnailControllerAvailable returns true, so the footer with the thumbnails is shown.
        footerContainer.setVisibility(isThumbnailControllerAvailable() ? View.VISIBLE : View.GONE);

        footerSwitchNavigationContent = findViewById(R.id.footer_switch_navigation_content);

        backwardsButton = (ImageButton) findViewById(R.id.tb_backwards);

        bookmarkButton = (ImageButton) findViewById(R.id.tb_favorits);

        // The editor must exist before init, which hands it to EditorEventDispatcher, and before
        // the rich text controller is wired to it below.
        editor = new Editor(this);

        toolbarConsultationWrapper = new ToolbarConsultationWrapper(this, epubManager);

        // init has to run before the annotation toolbar setup and the rich text controller: it
        // creates toolPanelController, which editor.setToolPanelController reads a few steps
        // later.
        init(savedInstanceState, false);
        toolbarConsultationWrapper.setupAnnotationToolbar(R.id.reader_annotation_toolbar);

        drawerConsultationController = new DrawerConsultationController(this);

        // The web toolbar swaps between the native pages, bank resources and Hermione, and sends
        // the my-content action to toggleMyContentPane.
        epubToolbarController = new EpubToolbarController(this);
        epubToolbarController.addListener(new EpubToolbarController.EpubToolbarControllerListener() {
            @Override
            public void onViewChanged(int newView) {
                // 1: bank resources, 2: Hermione, 0: native reader
                if (newView == EpubToolbarController.VIEW_BANK_RESOURCES) {
                    toggleBankResources();
                } else if (newView == EpubToolbarController.VIEW_WEB) {
                    switchToHermione();
                } else if (newView == EpubToolbarController.VIEW_PAGE) {
                    switchToNative();
                }
            }

            @Override
            public void onAction(int action) {
                // 3: "my content" pane
                if (action == EpubToolbarController.ACTION_MY_CONTENT) {
                    toggleMyContentPane();
                }
            }
        });

        // Floating toolbar actions click the matching main toolbar buttons, so both paths share
        // the checked-callback handler. Printing has no such button and is called directly. After
        // each action the bookmark state is shown again.
        epubFloatingToolbarView = (EpubFloatingToolbarView) findViewById(R.id.epubFloatingToolbarView);
        epubFloatingToolbarView.setListener(new EpubFloatingToolbarView.OnEpubFloatingToolbarViewListener() {

            @Override
            public void onAction(int action) {
                // 1: bookmark, 3: annotate, 2: capture, 4: print
                if (action == EpubFloatingToolbarView.ACTION_FAVORITE) {
                    findViewById(R.id.tb_favorits).performClick();
                } else if (action == EpubFloatingToolbarView.ACTION_ANNOTATION) {
                    findViewById(R.id.tb_annote).performClick();
                } else if (action == EpubFloatingToolbarView.ACTION_CAPTURE) {
                    findViewById(R.id.tb_capture).performClick();
                } else if (action == EpubFloatingToolbarView.ACTION_PRINT) {
                    printCurrentPage();
                }
                reloadFloatingToolbarView();
            }

            @Override
            public void onConfigurationChanged() {
            }
        });

        ViewGroup richTextToolbarContainer = (ViewGroup) findViewById(R.id.rte_toolbar_container);
        final HorizontalRTToolbar richTextToolbar = (HorizontalRTToolbar) findViewById(R.id.rte_toolbar);
        // The rich text controller receives the annotation toolbar wrapper, so text editing and
        // annotation tools share one toolbar.
        richTextEditorController = new RichTextEditorController(this,
                findViewById(R.id.richtext_editor_layout),
                findViewById(R.id.richtext_toolbar_layout),
                richTextToolbarContainer,
                richTextToolbar,
                toolbarConsultationWrapper.getAnnotationToolbarWrapper());
        // Ties the editor view, the shape popup and the editor together; the view is also the
        // editor's update listener, so it redraws on each change.
        editorView = (EditorView) findViewById(R.id.editor_view);
        shapeActionPopupController = new ShapeActionPopupController(editorView, editor);
        editor.setOnUpdateListener(editorView);
        editor.setRichTextEditorController(richTextEditorController);
        editor.setToolPanelController(toolPanelController);
        editor.setShapeActionPopupController(shapeActionPopupController);
        editorView.setEditor(editor);

// restore state
        if (savedInstanceState == null) {
            // Fresh start: the book being opened is the original one, and the page is chosen later
            // in onResume.
            originalEpubEan = currentEPUB.getEAN();
            currentPage = null;
        } else {
            // Restored start: the switch item is rebuilt first. switchPage is read after
            // startSwitch because startSwitch resets it to 0.
            if (savedInstanceState.containsKey(KEY_SWITCH_DOCS)) {
                int id = savedInstanceState.getInt(KEY_SWITCH_DOCS);
                // A switched document is read back from the graphic document store by its saved
                // id.
                GraphicItemModel item = CoreDataManager.getInstance().getGraphicDataManager().getDao().queryForId(id);
                startSwitch(item);
            } else if (savedInstanceState.containsKey(KEY_SWITCH_EPUB_EAN)) {
                EPUBInfo info2 = EPUBUtils.getDownloadedBookByEAN(savedInstanceState.getString(KEY_SWITCH_EPUB_EAN));
                startSwitch(info2);
                switchPage = savedInstanceState.getInt(KEY_SWITCH_PAGE);
            }

            originalEpubEan = savedInstanceState.getString(KEY_ORIGINAL_EPUB_EAN);
            // Bundle.getInt returns 0 when the key is absent (currentPage was null when the state
            // was saved), so a restored activity then starts at page 0.
            currentPage = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        }

        resourceDownloadController = new ResourceDownloadController(this);
        brightnessController = new BrightnessController(this, findViewById(R.id.tb_brightness));
        settingsController = new SettingsController(this, findViewById(R.id.tb_settings), connected);

        // Lets a resource player elsewhere tell the current page that its popup closed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("educadhoc.close.resource"));

        // Set before the final calls, which use controllers built above.
        hasCreated = true;
        checkRuntimePermissions();
        // Applies label and toolbar visibility for the current orientation once at start;
        // onConfigurationChanged calls it again after rotations.
        onOrientationChanged();
        recordEvent();
        recordUserInfo();
    }

    /**
     * Logs one view event, tagged connected or disconnected by the current network state and keyed
     * by the book's EAN, then submits the queued statistics.
     */
    private void recordEvent() {
        boolean online = ConnectionUtils.isNetworkAvailable(this);
        StatisticsService service = ServiceProvider.get(StatisticsService.class);
        service.recordEvent(online ? StatisticsService.EVENT_VIEW_CONNECTED : StatisticsService.EVENT_VIEW_DISCONNECTED, getEpubManager().getEpub().getEAN());
        service.submit();
    }

    /**
     * Adds the EAN and, when someone is signed in, the user id as Crashlytics custom keys, so
     * crash reports carry them.
     */
    private void recordUserInfo() {
        Crashlytics.setString("ean", getEpubManager().getEpub().getEAN());
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        if (user == null) return;
        Crashlytics.setString("user", user.UIDUser);
    }

    /**
     * Mirrors the bookmark state of the current page on the floating toolbar's favourite action.
     */
    private void reloadFloatingToolbarView() {
        epubFloatingToolbarView.setActionState(EpubFloatingToolbarView.ACTION_FAVORITE, bookmarkController.isFavorite());
    }

    /**
     * Asks for the microphone permission on each creation while it is not granted; the answer is
     * only reported with a toast.
     */
    public void checkRuntimePermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSION_RECORD_AUDIO);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSION_RECORD_AUDIO);
            }
        }
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the audio request code is handled; any other code falls through without effect.
        switch (requestCode) {
            case REQUEST_PERMISSION_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission Accordée !", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(this, "Permission Refusée !", Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }

    /**
     * Shows a dialog whose OK button requests the given permission with the given request code.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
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

    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * The pager is the container that page-level helpers measure and draw against.
     */
    public View getReaderContainer() {
        return mPager;
    }

    /**
     * Builds the single handler shared by the main toolbar buttons bound in onResume. onChecked
     * runs when a button becomes checked and onUnChecked when it is released; both dispatch on the
     * view id.
     */
    private OnToolbarCheckedCallback createOnCheckedCallback() {

        return new OnToolbarCheckedCallback() {

            // Tab the cart table opens on. The capture confirmation sets it to 1 around its click
            // on the cart-table button and puts it back to 0, so only that path opens the second
            // tab.
            private int defaultCarttableIndex = 0;


            @Override
            public void onChecked(View view) {
                if (view == null) return;

                switch (view.getId()) {
                    case R.id.tb_burger_menu:
                        // The burger button toggles the menu drawer: it closes it when open and
                        // opens it otherwise.
                        if (drawerConsultationController.isOpen(R.layout.fragment_drawer_epub_reader))
                            drawerConsultationController.closeLeftDrawer();
                        else
                            drawerConsultationController.openDrawer(R.layout.fragment_drawer_epub_reader);
                        break;
                    case R.id.tb_backwards:
                        // In the Hermione view the web app handles back navigation; otherwise the
                        // native page history does.
                        if (isInHermioneMode()) {
                            String script = Hermione.back();
                            postMessageToHermione(script);
                        } else {
                            DrawerConsultationController.closeAllDrawer();
                            historyBack();
                        }
                        break;
                    case R.id.tb_toc:
                        if (isInHermioneMode()) {
                            String script = Hermione.toogleSummary(true);
                            postMessageToHermione(script);
                            drawerConsultationController.closeLeftDrawer();
                        } else {
                            // triggers a unchecked state for resources button in order to maintain consistent drawer display
                            ToolbarConsultationWrapper.triggerButtonAction(R.id.tb_resource);
                            ToolbarConsultationWrapper.triggerButtonAction(R.id.tb_toc);
                            drawerConsultationController.openDrawer(R.layout.fragment_drawer_epub_summary);
                        }
                        isSummary = true;
                        break;
                    case R.id.tb_resource:
                        if (isInHermioneMode()) {
                            String script = Hermione.toogleResource(true);
                            postMessageToHermione(script);
                            drawerConsultationController.closeLeftDrawer();
                        } else {
                            ToolbarConsultationWrapper.triggerButtonAction(R.id.tb_toc);
                            ToolbarConsultationWrapper.triggerButtonAction(R.id.tb_resource);
                            drawerConsultationController.openDrawer(R.layout.fragment_drawer_epub_summary);
                        }
                        isSummary = false;
                        break;
                    // Toggles the bookmark on the zero-based current page. When a bookmark is
                    // added, the cart table opens to show it and the thumbnails and floating
                    // toolbar refresh; when one is removed, only the thumbnails and floating
                    // toolbar refresh.
                    case R.id.tb_favorits:
                        ToolbarConsultationWrapper.clearAllCheckedBtn();
                        bookmarkController.toggleFavorit(epubManager.getCurrentPageNb(),
                                currentEPUB,
                                new OnToolbarCheckedCallback() {
                                    @Override
                                    public void onChecked(View view) {
                                        ToolbarConsultationWrapper.refreshCartTableItemCount(currentEPUB.getEAN());
                                        bookmarkController.updateFavoriteButtonState();
                                        findViewById(R.id.tb_cart_table).performClick();
                                        if (isThumbnailControllerAvailable()) {
                                            navigationController.updatePagesBookmarked();
                                        }
                                        reloadFloatingToolbarView();
                                    }

                                    @Override
                                    public void onUnChecked(View view) {
                                        if (isThumbnailControllerAvailable()) {
                                            navigationController.updatePagesBookmarked();
                                        }
                                        reloadFloatingToolbarView();
                                    }
                                });
                        break;

                    // The search screen runs in web mode while the Hermione view is visible and in
                    // fixed-layout mode otherwise.
                    case R.id.tb_search:
                        if (isHermioneEnabled()) {
                            showSearchActivity(isInHermioneMode() ? SearchActivity.MODE_WEB : SearchActivity.MODE_FXL);
                        } else {
                            showSearchActivity(isInHermioneMode() ? SearchActivity.MODE_WEB : SearchActivity.MODE_FXL);
                        }
                        break;
                    case R.id.tb_capture:
                        DrawerConsultationController.closeAllDrawer();
                        // The page is zoomed out and the capture viewport is computed for the
                        // current page before the capture editor starts. Confirming opens the cart
                        // table; either outcome clears the capture state on the floating toolbar.
                        getCurrentPageFragment().zoomOut();
                        getCaptureEditor().setViewPort(EPUBUtils.calculateEditorViewport(getEpubManager(), getEpubManager().getCurrentPageNb()));
                        getCaptureEditor().startEditor(new OnToolbarCheckedCallback() {

                            @Override
                            public void onChecked(View view) {
                                defaultCarttableIndex = 1;
                                ToolbarConsultationWrapper.refreshCartTableItemCount(currentEPUB.getEAN());
                                findViewById(R.id.tb_cart_table).performClick();
                                defaultCarttableIndex = 0;
                                epubFloatingToolbarView.setActionState(EpubFloatingToolbarView.ACTION_CAPTURE, false);
                            }

                            @Override
                            public void onUnChecked(View view) {
                                epubFloatingToolbarView.setActionState(EpubFloatingToolbarView.ACTION_CAPTURE, false);
                            }
                        });
                        epubFloatingToolbarView.setActionState(EpubFloatingToolbarView.ACTION_CAPTURE, true);
                        break;
                    // Enters annotation mode and shows the annotation panel in the left drawer.
                    case R.id.tb_annote:
                        ToolbarConsultationWrapper.clearAllCheckedBtn();
                        activeAnnoteMode();
                        drawerConsultationController.switchDrawer(R.layout.fragment_drawer_annotation_panel);
                        epubFloatingToolbarView.setActionState(EpubFloatingToolbarView.ACTION_ANNOTATION, true);
                        break;
                    case R.id.tb_cart_table:
                        Bundle args = new Bundle();

                        args.putString(CartTableFragment.ARG_EPUB_UID, currentEPUB.getEAN());
                        args.putInt(CartTableFragment.ARG_DEFAULT_TAB_INDEX, defaultCarttableIndex);

                        // The preview button is hidden while the cart table is open. The unchecked
                        // branch sets it to INVISIBLE instead of GONE, so
                        // updatePreviewButtonVisibility, which skips a GONE button, can show it
                        // again.
                        previewButton.setVisibility(View.GONE);

                        drawerConsultationController.setupDrawerArgs(args);
                        drawerConsultationController.openDrawer(R.layout.fragment_drawer_carttable);
                        epubToolbarController.setActionFlags(EpubToolbarController.ACTION_MY_CONTENT, 10);
                        break;

                    // Hides the main toolbar with the animated variant, leaving the toggle button
                    // to bring it back.
                    case R.id.tb_hide:
                        DrawerConsultationController.closeAllDrawer();
                        hideToolbar();
                        break;

                    // Side-by-side buttons: plus picks a second book, preview swaps to it, minus
                    // ends the switch.
                    case R.id.tb_switch_plus:
                        drawerConsultationController.openDrawer(R.layout.fragment_drawer_select_manuel);
                        break;
                    case R.id.tb_switch_preview:
                        DrawerConsultationController.closeAllDrawer();
                        switchEpub();
                        break;
                    case R.id.tb_switch_minus:
                        DrawerConsultationController.closeAllDrawer();
                        stopSwitch();
                        break;
                    case R.id.tb_toolbox_close:
                        DrawerConsultationController.closeAllDrawer();
                        desactiveAnnoteMode();
                        break;
                }
            }

            @Override
            public void onUnChecked(View view) {
                if (view == null) return;

                // Drawer buttons close only the left drawer; action buttons close every drawer.
                // Search ends its search state, and the cart table closes the right drawer.
                switch (view.getId()) {
                    case R.id.tb_burger_menu:
                    case R.id.tb_toc:
                    case R.id.tb_resource:
                    case R.id.tb_switch_plus: {
                        // Hermione has its own summary and resources panes, so releasing these
                        // buttons also tells the web app to close them.
                        if (view.getId() == R.id.tb_toc && isInHermioneMode()) {
                            String script = Hermione.toogleSummary(false);
                            postMessageToHermione(script);
                        }
                        if (view.getId() == R.id.tb_resource && isInHermioneMode()) {
                            String script = Hermione.toogleResource(false);
                            postMessageToHermione(script);
                        }

                        DrawerConsultationController.closeLeftDrawer(true);
                        break;
                    }
                    case R.id.tb_backwards:
                    case R.id.tb_favorits:
                    case R.id.tb_capture:
                    case R.id.tb_annote:
                    case R.id.tb_hide:
                    case R.id.tb_switch_preview:
                    case R.id.tb_switch_minus: {
                        // Releasing capture or annotate also clears the matching action on the
                        // floating toolbar.
                        DrawerConsultationController.closeAllDrawer();
                        if (view.getId() == R.id.tb_capture) {
                            epubFloatingToolbarView.setActionState(EpubFloatingToolbarView.ACTION_CAPTURE, false);
                        }
                        if (view.getId() == R.id.tb_annote) {
                            epubFloatingToolbarView.setActionState(EpubFloatingToolbarView.ACTION_ANNOTATION, false);
                        }
                        break;
                    }

                    case R.id.tb_search:
                        toolbarConsultationWrapper.searchFinish();
                        break;
                    case R.id.tb_cart_table:
                        epubToolbarController.setActionFlags(EpubToolbarController.ACTION_MY_CONTENT, 2);
                        DrawerConsultationController.closeRightDrawer(true);
                        previewButton.setVisibility(View.INVISIBLE);
                        break;
                }
                // Runs after every release, so the preview button reflects whether the page has
                // annotations.
                updatePreviewButtonVisibility();
            }
        };
    }

    private void printCurrentPage() {
        // getActivePage returns the one-based number shown in the paginer, for example 5 when the
        // zero-based page is 4, and that number is what the print screen receives.
        Intent intent = PrintActivity.createIntent(this, getEpubManager().getEpub().getEAN(), getActivePage());
        startActivityForResult(intent, PrintActivity.REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        // Controllers exist only when onCreate finished; an early finish skips straight to
        // unregistering the receiver.
        if (hasCreated) {
            closeMediaPlayers();
            closePDF();
            closePopup();
            // desactiveAnnoteMode puts the activity back on the bus when it was annotating, so
            // that registration is undone right after. When the activity was not annotating,
            // onStop has already taken it off.
            boolean wasAnnotating = isAnnotationMode;
            desactiveAnnoteMode();
            if (wasAnnotating) {
                BusProvider.getInstance().unregister(this);
            }
            removeExtraWebView();
            soundController.destroy();
            onActivityDestroyed();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // A pending recording is reset only when the activity is finishing. Sound playback is torn
        // down on every pause.
        if (isFinishing() && recordingController != null) {
            recordingController.reset(true);
        }
        soundController.destroy();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ViewTreeObserver vto = mPager.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vto.removeOnGlobalLayoutListener(this);
                mPager.setVisibility(View.INVISIBLE);
                mPager.postDelayed(new Runnable() {
                    public void run() {
                        // Skips the rebuild when the pager became visible again before the delay
                        // ran out.
                        if (mPager.getVisibility() == View.VISIBLE) return;
                        epubManager.setPortraitMode(mPager.getWidth() < mPager.getHeight());
                        mPagerAdapter.setContentSize(new Size(mPager.getWidth(), mPager.getHeight()));
                        onOrientationChanged();
                        mPagerAdapter = new EPUBPagerAdapter(getSupportFragmentManager(), epubManager);
                        mPager.setAdapter(mPagerAdapter);
                        gotoPage(activePage);

                        mPager.setVisibility(View.VISIBLE);

                        if (epubFloatingToolbarView != null) {
                            epubFloatingToolbarView.checkBounds();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Always shows the top paginer label and hides the left one, then re-applies toolbar
     * visibility for the current orientation.
     */
    void onOrientationChanged() {
        TextView label = (TextView) findViewById(R.id.label_left_paginer);
        TextView label2 = (TextView) findViewById(R.id.label_top_paginer);
        label.setVisibility(View.GONE);
        label2.setVisibility(View.VISIBLE);

        setupToolbar();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onResume() {
        // A new resume cancels any earlier quit, so onStop saves the last consulted page again.
        quiteReader = false;
        // Annotation mode keeps the activity off the bus until it ends (see activeAnnoteMode).
        if (!isAnnotationMode) {
            BusProvider.getInstance().register(this);
        }
        // The editor is registered on every resume, unlike the activity itself.
        BusProvider.getInstance().register(editor);
        updateBackButtonState();

        // Drawers are bound to the drawer layout and registered on each resume, each mapping a
        // layout id to its fragment class and side.
        drawerConsultationController.setUpDrawerLayout((CustomDrawerLayout) findViewById(R.id.drawer_layout));
        drawerConsultationController.registDrawer(R.layout.fragment_drawer_epub_summary, SummaryFragment.class, Gravity.START);
        drawerConsultationController.registDrawer(R.layout.fragment_drawer_select_manuel, EPUBSelectionFragment.class, Gravity.START);
        drawerConsultationController.registDrawer(R.layout.fragment_drawer_carttable, CartTableFragment.class, Gravity.END);
        drawerConsultationController.registDrawer(R.layout.fragment_drawer_annotation_panel, AnnotationControllerPanelFragment.class, Gravity.START);
        drawerConsultationController.registDrawer(R.layout.fragment_drawer_epub_reader, MenuDrawerFragment.class, Gravity.START);


        // The main toolbar is bound only outside bank resources mode; every checked-style button
        // shares one callback instance.
        if (!isInBankResourcesMode()) {
            toolbarConsultationWrapper.setUpMainToolbar(R.id.reader_toolbar);
            toolbarConsultationWrapper.bindHomeView(findViewById(R.id.tb_home));
            toolbarConsultationWrapper.setOnHomeClickListener(this);
            OnToolbarCheckedCallback checkedCallback = createOnCheckedCallback();
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_burger_menu, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_backwards, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_switch_preview, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_switch_minus, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_favorits, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_capture, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_annote, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_hide, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_search, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_toc, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_resource, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_switch_plus, checkedCallback);
            toolbarConsultationWrapper.bindOnClickCallback(R.id.tb_cart_table, checkedCallback);
            toolbarConsultationWrapper.bindButtonClickListener(R.id.tb_brightness, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePopup(brightnessController);
                }
            });
            toolbarConsultationWrapper.bindButtonClickListener(R.id.tb_settings, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePopup(settingsController);
                }
            });
            toolbarConsultationWrapper.bindButtonClickListener(R.id.toolbar_desktop_container, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(DesktopActivity.createIntent(EPUBReaderActivity.this, getEpubManager().getEpub()));
                }
            });
        }
        checkToolbarButtonsEnabled();

        super.onResume();

        epubManager.getEpubPackageDocument().metadata.getRenditionOrientation();

        // Releases any orientation lock so the reader can rotate.
        DisplayUtils.unlockOrientation(this);

        Intent intent = getIntent();
        // Capture-display intent: shows the capture full screen and finishes the activity when the
        // dialog is dismissed, skipping page selection.
        if (intent.hasExtra(EXTRA_DISPLAY_CAPTURE)) {
            String path = intent.getStringExtra(EXTRA_DISPLAY_CAPTURE_PATH);
            String title = intent.getStringExtra(EXTRA_DISPLAY_CAPTURE_TITLE);
            int itemID = intent.getIntExtra(EXTRA_DISPLAY_CAPTURE_ID, -1);

            Bundle screenArguments = new Bundle();
            screenArguments.putString("args_screen_path", path);
            screenArguments.putString("args_screen_title", title);
            screenArguments.putInt("capture_item_id", itemID);
            CaptureViewDialogFrament dialog = CaptureViewDialogFrament.newInstance(screenArguments);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });

            dialog.show(getSupportFragmentManager(), null);

        } else {

            // Order of choice for the page: a page restored from saved state (mapped across a
            // double-page rotation), then an explicit EXTRA_SHOW_PAGE with the reader open style,
            // then a TAG_PAGE int above 0, then the saved last page, falling back to page 0.
            if (currentPage != null) {
                int page = currentPage.intValue();
                if (toPort) {
                    // toPort and toLand are consumed once, so a later resume does not remap the
                    // page again.
                    page = epubManager.getPageNbOnOrientationChange(true, currentPage);
                    toPort = false;
                } else if (toLand) {
                    page = epubManager.getPageNbOnOrientationChange(false, currentPage);
                    toLand = false;
                }

                gotoPage(page);
            } else if (intent.hasExtra(EXTRA_SHOW_PAGE) && intent.getIntExtra(EXTRA_SHOW_PAGE, INVALID_PAGE_NUMBER) != INVALID_PAGE_NUMBER) {

                if (intent.hasExtra(TAG_PAGE)) {
                    String openStyle = intent.getStringExtra(TAG_PAGE);
                    switch (openStyle) {
                        case EXTRA_OPEN_AS_READER:
                            currentPage = intent.getIntExtra(EXTRA_SHOW_PAGE, 0);
                            if (isThumbnailControllerAvailable()) {
                                navigationController.setCurrentPage(currentPage);
                            }
                            gotoPage(currentPage);
                            break;
                    }

                }
            } else {
                currentPage = (Integer) getSavedContext(EPUBSavedContext.EPUBContextKeys.last_page_viewed);
                if (getIntent().hasExtra(TAG_PAGE) && getIntent().getIntExtra(TAG_PAGE, 0) > 0) {
                    currentPage = getIntent().getIntExtra(TAG_PAGE, 0);
                    getIntent().removeExtra(TAG_PAGE);
                } else
                    currentPage = (Integer) getSavedContext(EPUBSavedContext.EPUBContextKeys.last_page_viewed);


                // A book with no saved page, or one saved at page 0, stores 0, so the saved
                // context then holds a value.
                if (currentPage == null || currentPage == 0) {
                    currentPage = 0;
                    updateSavedContext(EPUBSavedContext.EPUBContextKeys.last_page_viewed, currentPage);
                    if (isThumbnailControllerAvailable()) {
                        navigationController.setCurrentPage(currentPage);
                    }
                }
                gotoPage(currentPage);
            }
        }

        // The resource opens 100 ms after the resume. The extra is removed so a later resume does
        // not open it again.
        if (intent.hasExtra(EXTRA_RESOURCE_ID)) {
            String resourceId = intent.getStringExtra(EXTRA_RESOURCE_ID);
            final EPUBRessource res = EPUBRessource.find(epubManager, resourceId);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ResourcesFragment.showResource(EPUBReaderActivity.this, res);

                }
            }, 100);

            intent.removeExtra(EXTRA_RESOURCE_ID);
        }

        // The capture starts by clicking the toolbar button; the extra is removed so it triggers
        // only once.
        if (intent.hasExtra(EXTRA_TAKE_CAPTURE)) {
            findViewById(R.id.tb_capture).performClick();
            intent.removeExtra(EXTRA_TAKE_CAPTURE);
        }
        if (!isInBankResourcesMode()) {
            ToolbarConsultationWrapper.refreshCartTableItemCount(currentEPUB.getEAN());
        }

        // Hermione counts pages from one: zero-based page 4 boots at 5, and no page at all boots
        // at 1.
        int bootPage = currentPage != null ? currentPage + 1 : 1;

        // Bank resources are set up before Hermione, and setupToolbar runs last, so button
        // visibility reflects which web view is showing.
        setupBankResources();
        setupHermione(bootPage);

        setupToolbar();

        Log.d(this.getClass().getCanonicalName(), "fin resume, time used:" + (float) (System.currentTimeMillis() - start) / (1000) + " seconds");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only one switch item is saved, and a graphic document wins over a book. switchPage is
        // saved only together with a book.
        if (switchDOCS != null) {
            savedInstanceState.putInt(KEY_SWITCH_DOCS, switchDOCS.getId());
        } else if (switchEPUB != null) {
            savedInstanceState.putString(KEY_SWITCH_EPUB_EAN, switchEPUB.getEAN());
            savedInstanceState.putInt(KEY_SWITCH_PAGE, switchPage);
        }

        savedInstanceState.putString(KEY_ORIGINAL_EPUB_EAN, originalEpubEan);
        savedInstanceState.putString(KEY_CURRENT_EPUB_UID, currentEPUB.getUid());
        savedInstanceState.putString(KEY_CURRENT_EPUB_DIR, currentEPUB.getDirectory());
        // currentPage is left out when null, which onCreate then reads back as 0.
        if (currentPage != null) {
            savedInstanceState.putInt(KEY_CURRENT_PAGE, currentPage);
        }
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The editor is taken off the bus on every stop; the activity only when not annotating,
        // since annotation mode already removed it.
        super.onStop();
        if (!isAnnotationMode) {
            BusProvider.getInstance().unregister(this);
        }
        BusProvider.getInstance().unregister(editor);

        // Remembers the last consulted book and zero-based page unless quit asked otherwise;
        // commit writes the preferences synchronously.
        SharedPreferences.Editor editorSp = SharedPrefs.getEditor(this);
        if (!quiteReader && currentPage != null) {
            editorSp.putString("epub_last_consulted", epubManager.getEpub().getEAN());
            editorSp.putInt("epub_last_consulted_page", currentPage);
        }
        editorSp.commit();
    }

    /**
     * Moves the pager to the position that holds the zero-based page and shows it one-based in the
     * paginer: page 4 shows "5". The pager moves only when forced or not already there.
     * currentPage, history and the saved context are updated in onPageSelected when the pager
     * moves, not here.
     */
    public void gotoPage(int page, boolean force) {
        Log.d(getClass().getCanonicalName(), "gotoPage:" + (float) (System.currentTimeMillis() - start) / (1000) + " s");
        // Any checked toolbar button is released on navigation.
        AbstractToolbarWrapper.clearAllCheckedBtn();
        int virtualPage = epubManager.getVirtualPageNb(page);

        boolean needsForce = force | mPager.getCurrentItem() != virtualPage;
        if (needsForce) {
            mPager.setCurrentItem(virtualPage, true);
        }

        int human_page_no = page + 1;
        if (!isInHermioneMode()) {
            // Stop HERMIONE refreshing the toolbar
            indexPaginer.clearFocus();
            indexPaginer.setText(String.valueOf(human_page_no));
        }

        // Kept even when the pager did not move, so a configuration rebuild returns to the last
        // requested page.
        activePage = page;
    }

    @Override
    public void gotoPage(int page) {
        gotoPage(page, false);
    }

    /**
     * Reads the one-based number from the paginer and returns 0 when the field is empty or blank.
     * It can differ from currentPage while the user is typing or after Hermione has written it
     * through onCommand.
     */
    int getActivePage() {
        if (indexPaginer.getText() == null) {
            return 0;
        }
        String currentPageText = indexPaginer.getText().toString();
        if (StringUtils.isNullOrBlank(currentPageText)) {
            return 0;
        }
        return Integer.parseInt(indexPaginer.getText().toString());
    }

    /**
     * Reads from the current book's saved context; callers cast the result to the type stored
     * under the key, for example Integer for last_page_viewed and last_view_mode.
     */
    public Object getSavedContext(EPUBSavedContext.EPUBContextKeys key) {
        return currentEPUB.getSavedContext().getValue(key);
    }

    /**
     * Leaves for the library. It clears the last-consulted keys and sets quiteReader so onStop
     * does not write them back, brings the library to the front, frees both web views and the page
     * adapter, then finishes.
     */
    void quit() {
        quiteReader = true;
        SharedPreferences.Editor editorSp = SharedPrefs.getEditor(this);
        editorSp.remove("epub_last_consulted");
        editorSp.remove("epub_last_consulted_page");
        editorSp.commit();

        DrawerConsultationController.closeAllDrawer();

        Intent intent = new Intent(this, BiblioActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

        if (hermioneWebView != null) {
            MemoryUtils.cleanup(hermioneWebView);
            hermioneWebView = null;
        }
        if (bankResourcesWebView != null) {
            MemoryUtils.cleanup(bankResourcesWebView);
            bankResourcesWebView = null;
        }

        mPagerAdapter.cleanup();


        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tb_home:
                quit();
                break;
            case R.id.toolbar_toggle:
                showToolbar();
                break;
            case R.id.tb_hide:
                DrawerConsultationController.closeAllDrawer();
                comparatorPopupController.hide();
                hideToolbar();
                break;
            case R.id.footer_switch_navigation:
                DrawerConsultationController.closeAllDrawer();
                toggleFooterPanels(false);
                break;
            case R.id.tb_toolbox_close:
                DrawerConsultationController.closeAllDrawer();
                desactiveAnnoteMode();
                break;
        }
    }

    void showSearchActivity(int tag) {
        // The tag selects web or fixed-layout search for the current book's EAN.
        super.startActivityForResult(SearchActivity.createIntent(this, currentEPUB.getEAN(), tag), SearchActivity.REQUEST_CODE);
    }

    /**
     * Drops the current page and goes to the one before it: history [0, 3, 7] becomes [0, 3] and
     * page 3 is shown. The resulting onPageSelected sees 3 equal to the last entry and does not
     * add it again. With one entry or none, nothing moves.
     */
    private void historyBack() {

        if (history.size() > 1) {

            history.removeLast();
            gotoPage(history.getLast());
        }
        updateBackButtonState();
    }

    /**
     * Writes the value into the in-memory saved context and persists it for the connected user,
     * opening and closing the table around each write; it runs on every page selection.
     */
    public void updateSavedContext(EPUBSavedContext.EPUBContextKeys key, Object value) {
        userEpubTable.open();
        currentEPUB.getSavedContext().setValue(key, value);
        userEpubTable.updateSavedContext(connected, currentEPUB);
        userEpubTable.close();
    }

    public boolean isPreviewEnabled() {
        // The preview button's checked state decides whether annotations are drawn on the page.
        return previewButton.isChecked();
    }

    /**
     * Empties the extra web view list and refreshes its adapter, which drops every page because
     * getItemPosition returns POSITION_NONE. An activity whose intent still carries a resource id
     * or a TAG_PAGE finishes here; otherwise the extra pager is hidden and the toolbar shown
     * again.
     */
    public void removeExtraWebView() {
        extraWebviewManager.views.clear();
        if (comparatorPopupController.isVisible()) {
            comparatorPopupController.hide();
        }
        mExtraWebviewPagerAdapter.notifyDataSetChanged();
        if (getIntent().hasExtra(EXTRA_RESOURCE_ID) || getIntent().hasExtra(TAG_PAGE)) {
            //Ouvre une virtual page
            finish();

        } else {
            mExtraWebviewPager.setVisibility(View.GONE);
            toolbarConsultationWrapper.show();
        }
    }

    private boolean inPortraitMode() {
        return ScreenUtils.isInPortrait(this);
    }

    @Override
    public void hidePopups() {
        // hide depreciated popup
        togglePopup(null);
    }

    @Override
    public void notifyWebviewContentDragStart() {
        if (mPager != null) mPager.setPagingEnabled(false);
    }

    @Override
    public void notifyWebviewContentDragEnd() {
        if (mPager != null) mPager.setPagingEnabled(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Closes sound playback and drops the video controller, so notifyTouch stops forwarding taps.
     * It also hides the comparator popup and finishes when the intent still carries a resource id.
     */
    public void closeMediaPlayers() {
        if (soundController != null)
            soundController.close();
        if (videoController != null) {
            videoController.close();
            videoController = null;
        }
        if (comparatorPopupController.isVisible()) {
            comparatorPopupController.hide();
        }
        if ((getIntent() != null) && (getIntent().hasExtra(EXTRA_RESOURCE_ID))) {
            finish();

        }
    }


    /**
     * Hides the resource container and drops the PDF view, then shows the toolbar again unless the
     * activity finishes for a single resource.
     */
    public void closePDF() {

        if (pdfView != null) {
            findViewById(R.id.resource_view_container).setVisibility(View.INVISIBLE);
            pdfView = null;
        }
        if (comparatorPopupController.isVisible()) {
            comparatorPopupController.hide();
        }
        if (getIntent().hasExtra(EXTRA_RESOURCE_ID)) {
            finish();

        }

        toolbarConsultationWrapper.show();


    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int newPage) {
        unregisterOnPageListener();
        newPage = epubManager.getRealPageNb(newPage);
        currentPage = newPage;
        activePage = newPage;
        epubManager.setCurrentPageNb(newPage);
        int human_page_no = newPage + 1;
        if (!isInHermioneMode()) {
            indexPaginer.setText(String.valueOf(human_page_no));
        }

        // Only a page different from the last entry is recorded, so historyBack landing on an
        // existing entry does not grow the list.
        if (history.isEmpty() || newPage != history.getLast()) {
            history.add(newPage);
        }

        if (currentPage != null) {
            updateSavedContext(EPUBSavedContext.EPUBContextKeys.last_page_viewed, newPage);
        }

        bookmarkController.updateFavoriteButtonState();
        reloadFloatingToolbarView();

        if (isThumbnailControllerAvailable()) {
            navigationController.setCurrentPage(newPage);
        }

        // Annotation preview, controller and preview button are refreshed only on tablets in
        // landscape outside bank resources mode, and not for long pages.
        if (!isInBankResourcesMode() && DisplayUtils.isTablet(getActivity()) && !inPortraitMode()) {
            if (getCurrentPageFragment() == null || !getCurrentPageFragment().isLongPage()) {
                updateAnnotationsVisibility(isPreviewEnabled());
                updateAnnotationController();
                updatePreviewButtonVisibility();
            }
        }

        updateBackButtonState();
        registerOnPageListener();
    }

    /**
     * Acts only on a page whose annotations are already rendered: it loads the controller lazily
     * and refreshes its thumbnail when it has annotations.
     */
    public void updateAnnotationThumbnail() {
        if (EPUBUtils.isRendered(epubManager, epubManager.getCurrentPageNb())) {
            loadAnnotationController();
            if (annotationController.hasAnnotations()) {
                annotationController.updateThumbnail();
            }
        }
    }

    /**
     * Creates the controller once; later calls keep it even after the page changed, whereas
     * updateAnnotationController replaces it for the current page.
     */
    void loadAnnotationController() {
        if (annotationController != null) {
            return;
        }
        annotationController = new AnnotationController(editor, epubManager, epubManager.getCurrentPageNb(), getCurrentPageFragment());
        annotationController.load();
    }

    public void hideToolbarAndButton() {
        hideToolbar();
    }

    /**
     * Animated: the toggle button stays visible and slides to its resting position, and the pages
     * refresh when the slide ends. Not animated: the toggle button is removed and the pages
     * refresh on the next frame. In both cases the adapter is notified so the pages lay out again.
     */
    private void hideToolbar(boolean animate) {
        toolbarConsultationWrapper.hide();
        if (animate) {
            toolbarToggleButton.setVisibility(View.VISIBLE);
            toolbarToggleButton
                    .animate()
                    .translationY(0)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mPagerAdapter.notifyDataSetChanged();
                        }
                    })
                    .start();
        } else {
            toolbarToggleButton
                    .setVisibility(View.GONE);
            toolbarToggleButton.post(new Runnable() {
                @Override
                public void run() {
                    mPagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void hideToolbar() {
        hideToolbar(true);
    }

    public void showToolbarAndButton() {
        showToolbar();
        toolbarToggleButton
                .setVisibility(View.VISIBLE);
    }

    /**
     * Slides the toggle button up by its own height, shows the toolbar and refreshes the pages.
     */
    private void showToolbar() {
        toolbarToggleButton
                .animate()
                .translationY(-toolbarToggleButton.getHeight());

        toolbarConsultationWrapper.show();
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * lock is passed through, so the new state can also block the footer's switch strip.
     */
    public void toggleFooterPanels(boolean lock) {
        if (isFootbarDisplayed) {
            hideFooterPanels(lock);
        } else {
            showFooterPanels(lock);
        }
    }

    /**
     * Turns the arrow back to 0 degrees, slides the footer to its resting place and restores full
     * opacity on the switch strip.
     */
    public void showFooterPanels(boolean lock) {
        findViewById(R.id.footer_switch_arrow)
                .animate()
                .rotation(0f);
        footerContainer
                .animate()
                .translationY(0);

        footerSwitchNavigation
                .setAlpha(1);
        lockFooterPanel(lock);
        isFootbarDisplayed = true;
    }

    /**
     * Slides the footer down by the height of its navigation content, leaving the switch strip at
     * 30% opacity with its arrow turned 180 degrees.
     */
    public void hideFooterPanels(boolean lock) {

        footerSwitchNavigation
                .setAlpha(.3f);

        findViewById(R.id.footer_switch_arrow)
                .animate()
                .rotation(180f);
        footerContainer
                .animate()
                .translationY(footerSwitchNavigationContent.getHeight());
        lockFooterPanel(lock);

        isFootbarDisplayed = false;
    }

    /**
     * A locked footer ignores clicks on its switch strip; annotation mode uses this to keep the
     * footer hidden.
     */
    private void lockFooterPanel(boolean lock) {
        footerSwitchNavigation.setClickable(!lock);
    }


    /**
     * The current real page is mapped to its pager position. instantiateItem returns the
     * existing fragment or creates one.
     */
    public void highlightQueryInPage(String query) {
        EPUBSingleFragment fragment = (EPUBSingleFragment) mPagerAdapter.instantiateItem(mPager, epubManager.getVirtualPageNb(epubManager.getCurrentPageNb()));
        fragment.highlightQueryInPage(query);
    }

    /**
     * Here page is already a pager position and is used without conversion.
     */
    public void highlightQueryInPage(String query, int page) {
        EPUBSingleFragment fragment = (EPUBSingleFragment) mPagerAdapter.instantiateItem(mPager, page);
        fragment.highlightQueryInPage(query);
    }


    public UserAuthentification.UserDetails getConnectedUser() {
        return connected;
    }

    public BookmarkController getBookmarkController() {
        return bookmarkController;
    }

    public void showNavigationController() {
        if (isThumbnailControllerAvailable()) {
            navigationController.show();
        }
    }

    public void hideNavigationController() {
        if (isThumbnailControllerAvailable()) {
            navigationController.hide();
        }
    }

    public ToolbarAnnotationWrapper getToolboxController() {

        return toolbarConsultationWrapper.getAnnotationToolbarWrapper();
    }

    @Override
    public ToolPanelController getToolPanelController() {
        return toolPanelController;
    }

    @Override
    public AnnotationController getAnnotationController() {
        return annotationController;
    }

    public EditorEventDispatcher getEditorEventDispatcher() {
        return editorEventDispatcher;
    }

    @Override
    public Editor getEditor() {
        return editor;
    }

    public CaptureEditor getCaptureEditor() {
        return captureEditor;
    }

    public UserEPUBTable.UserEPUB refreshUserEpub() {
        userEpub = refreshUserEpub(currentEPUB);
        return userEpub;
    }

    public UserEPUBTable.UserEPUB getUserEpub() {
        return userEpub;
    }

    /**
     * Uses its own table instance rather than the userEpubTable field and stores the result in
     * userEpub; onCreate finishes when the result is null.
     */
    public UserEPUBTable.UserEPUB refreshUserEpub(EPUBInfo info) {
        UserEPUBTable userEpubTable = new UserEPUBTable(this);
        userEpubTable.open();
        userEpub = userEpubTable.get(connected, info);
        userEpubTable.close();
        return userEpub;
    }


    /**
     * With a graphic document, the graphic editor activity is started and nothing is swapped. With
     * a book, the current and the switch book, manager and adapter are exchanged, and the preview
     * button shows the book now hidden. init then rebuilds the controllers for the new manager
     * without adding a second keyboard listener.
     */
    public void switchEpub() {

        if (switchDOCS != null) {
            Intent i = GraphicEditorActivity.createIntent(switchDOCS.getId());
            startActivity(i);
        } else {
            EPUBInfo tmpEPUB = switchEPUB;
            switchEPUB = currentEPUB;
            currentEPUB = tmpEPUB;

            EPUBManager tmpManager = switchEpubManager;
            switchEpubManager = epubManager;
            epubManager = tmpManager;

            // epub pager and pager adapter
            EPUBPagerAdapter tmpPagerAdapter = switchPagerAdapter;
            switchPagerAdapter = mPagerAdapter;
            mPagerAdapter = tmpPagerAdapter;

            // mettre à jour l'affichage de toolbar
            EPUBSelectionFragment.setEpubCover(this, R.id.tb_switch_preview, switchEPUB);

            // afficher la page actuelle pour le nouveau epub
            userEpub = refreshUserEpub();
            init(null, true);

            // Pager positions are exchanged too: the hidden book's stored position is shown, and
            // the one just left goes into switchPage for the next swap. onPageSelected is called
            // directly so currentPage, history and saved context follow the new book.
            int tmpPage = mPager.getCurrentItem();
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(switchPage);
            switchPage = tmpPage;
            onPageSelected(mPager.getCurrentItem());
            ToolbarConsultationWrapper.refreshCartTableItemCount(currentEPUB.getEAN());
        }
    }

    /**
     * Returns to the original book if the other one is on screen. It then hides the minus and
     * preview buttons, shows the plus button except on smartphones, and forgets the switch item.
     */
    public void stopSwitch() {
        if (!originalEpubEan.equals(currentEPUB.getEAN())) {
            switchEpub();
        }
        findViewById(R.id.tb_switch_plus).setVisibility(getVisibility());
        findViewById(R.id.tb_switch_minus).setVisibility(View.GONE);
        findViewById(R.id.tb_switch_preview).setVisibility(View.GONE);
        switchDOCS = null;
        switchEPUB = null;
        switchEpubManager = null;
        switchPagerAdapter = null;
        EPUBSelectionFragment.setEpubCover(this, R.id.tb_switch_preview, null);
    }

    public ComparatorInvocationPopupController getComparatorPopupController() {
        return comparatorPopupController;
    }

    public void setCloseAudio() {
        audioPlay = false;
    }

    public void postMessage(String message) {
        // Sends the message to the page fragment at the current pager position.
        getCurrentPageFragment().postMessage(message);
    }

    /**
     * Points the download controller at the book directory and the URL, then opens the picker with
     * 2, the same code that case 2 of onActivityResult treats as a resource copy.
     */
    public void processDownload(String url, String userAgent) {
        resourceDownloadController.setUrlResource(epubManager.getEpub().getDirectory(), url);
        resourceDownloadController.setFileName(url);
        resourceDownloadController.openExplorer(2);
    }

    public void postMessageToHermione(String message) {
        // Delivers a script built by Hermione to the Hermione web view.
        JsInterfaceUtils.postMessage(hermioneWebView, message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignore failed requests
        if (resultCode != Activity.RESULT_OK) return;

        Log.i("Test", "Result URI " + data.getData());
        String path = ResourceDownloadController.FileUtil.getFullPathFromTreeUri(data.getData(), getActivity());

        switch (requestCode) {
            //RESOURCE PLAYER AUDIO
            case 1:
                PlaybackDialogFragment.Downloadresource(path);
                break;
            case 2:
                resourceDownloadController.setPathFile(path);
                try {
                    resourceDownloadController.startCopyResource();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.download_error, Toast.LENGTH_SHORT).show();
                }
                break;
            // folder picked through the storage access framework
            case 10:
                Uri uri = data.getData();
                // Persisting the read and write grant keeps access to the picked folder after a
                // restart, as the storage access framework allows.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                DocumentFile file = DocumentFile.fromTreeUri(this, uri);
                resourceDownloadController.startCopyResourceV2(this, file);
                break;

        }
    }


    @Override
    public void showPopup(AbstractDocumentItemModel abstractInfo) {
        if (abstractInfo instanceof RecordingItemEntity) {
            showPopup(((RecordingItemEntity) abstractInfo).getFilePath(), ResourceFileType.AUDIO);
        } else {
            PopupDisplayerActivity.setResource(abstractInfo).startActivity();
        }
    }

    @Override
    public void showPopup(EPUBRessource resource) {
        // Audio resources play in a dialog over the page; other types open in a separate popup
        // activity tagged with the current book's EAN.
        if (EPUBRessource.Type.audio == resource.getType()) {
            PlaybackDialogFragment.show(epubManager, resource, getSupportFragmentManager());
        } else {
            PopupDisplayerActivity.setResource(resource, epubManager.getEpub().getEAN()).startActivity();
        }
    }

    @Override
    public void showPopup(String ean, EPUBRessource resource) {
        if (EPUBRessource.Type.audio == resource.getType()) {
            // Same split as the overload above, but a non-audio resource is tagged with the given
            // EAN instead of the current book's.
            boolean wasPlaying = audioPlay;
            PlaybackDialogFragment.show(epubManager, resource, getSupportFragmentManager());
            audioPlay = true;
        } else {
            PopupDisplayerActivity.setResource(resource, ean).startActivity();
        }
    }

    @Override
    public void showPopup(String location, final int idi, boolean effect, boolean useCache) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPage = idi;
                if (isThumbnailControllerAvailable()) {
                    navigationController.setCurrentPage(currentPage);
                }
                gotoPage(currentPage);
            }
        });
    }

    @Override
    public void showPopup(String resourceName, ResourceFileType type) {
        // Relative audio names get the pages base directory prefix, as in playSound; other types
        // open in the popup activity.
        if (ResourceFileType.AUDIO == type) {
            boolean wasPlaying = audioPlay;
            if (!resourceName.startsWith(Application.getContext().getFilesDir().getParentFile().getAbsolutePath())) {
                resourceName = epubManager.getPagesBaseDir() + resourceName;
            }
            PlaybackDialogFragment.show(resourceName, getSupportFragmentManager());
            audioPlay = true;
        } else {
            PopupDisplayerActivity.setResource(resourceName, type, epubManager.getEpub().getEAN()).startActivity();
        }
    }

    @Override
    public void showPopup(String ean, String resourceName, ResourceFileType type) {
        if (ResourceFileType.AUDIO == type) {
            boolean wasPlaying = audioPlay;
            if (!resourceName.startsWith(Application.getContext().getFilesDir().getParentFile().getAbsolutePath())) {
                resourceName = epubManager.getPagesBaseDir() + resourceName;
            }
            PlaybackDialogFragment.show(resourceName, getSupportFragmentManager());
            audioPlay = true;
        } else {
            PopupDisplayerActivity.setResource(resourceName, type, ean).startActivity();
        }
    }



    @Override
    public void showExtraWebView(List<EPUBWebviewContainer> location) {
        PopupDisplayerActivity.setResource(location, epubManager.getEpub().getEAN()).startActivity();
    }

    @Override
    public void showExtraWebView(String ean, List<EPUBWebviewContainer> location) {
        PopupDisplayerActivity.setResource(location, ean, getActivity()).startActivity();
    }

    @Override
    public void dispatchClickEvent(int action) {
        getEditorEventDispatcher().dispatchClickEvent(action);
    }

    @Override
    public void dispatchClickEvent(float x, float y) {
        getEditorEventDispatcher().dispatchClickEvent(x, y);
    }

    @Override
    public void closePopup() {
        closePDF();
        closeMediaPlayers();
        removeExtraWebView();
    }

    @Override
    public void onClose() {

    }

    /**
     * Serves pages from extraWebviewManager. getItemPosition returns POSITION_NONE, so
     * notifyDataSetChanged rebuilds every page, which removeExtraWebView relies on after clearing
     * the list.
     */
    private class EPUBExtraWebviewAdapter extends FragmentStatePagerAdapter {

        public EPUBExtraWebviewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return EPUBExtraWebviewFragment.create(position, getCount());
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return extraWebviewManager.getPageCount();
        }
    }

    public void clearUserData() {
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Re-applies visibility after orientation or view changes. On a tablet in portrait, the
     * desktop button, search and paginer are hidden and the home layout shows. On a smartphone,
     * getVisibility yields GONE for desktop, search, toc and paginer, and the burger menu replaces
     * home.
     */
    void setupToolbar() {
        epubToolbarController.setup();

        epubFloatingToolbarView.setMinimumTop(getResources().getDimensionPixelSize(R.dimen.toolbar_height));

        boolean inPortraitMode = epubManager.isPortraitMode();

        boolean hasBankResources = hasBankResources();

        findViewById(R.id.toolbar_desktop_container).setVisibility(inPortraitMode ? View.GONE : getVisibility());

        findViewById(R.id.tb_page_resources).setVisibility(hasBankResources ? View.VISIBLE : View.GONE);
        findViewById(R.id.tb_search).setVisibility(getVisibility());
        findViewById(R.id.tb_toc).setVisibility(getVisibility());
        findViewById(R.id.toolbar_paginer).setVisibility(getVisibility());

        if (DisplayUtils.isTablet(this)) {
            findViewById(R.id.tb_search).setVisibility(inPortraitMode ? View.GONE : View.VISIBLE);
            findViewById(R.id.toolbar_paginer).setVisibility(inPortraitMode || isInHermioneMode() ? View.GONE : View.VISIBLE);
            findViewById(R.id.tb_home_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.tb_burger_menu).setVisibility(View.GONE);
            if (getEpubManager().getTOCResourceHtmlHref() == null) {
                resourcesButton.setVisibility(View.GONE);
            } else {
                resourcesButton.setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.tb_hide).setVisibility(View.GONE);
            findViewById(R.id.tb_home_layout).setVisibility(View.GONE);
            findViewById(R.id.tb_burger_menu).setVisibility(View.VISIBLE);
            resourcesButton.setVisibility(View.GONE);
        }

    }

    /**
     * GONE on smartphones and VISIBLE elsewhere; used for buttons that smartphones do not show.
     */
    int getVisibility() {
        return DisplayUtils.isSmartphone(this) ? View.GONE : View.VISIBLE;
    }

    protected boolean isInHermioneMode() {
        // Hermione counts as active only while its web view is visible, not merely when it exists.
        return hermioneWebView != null && hermioneWebView.getVisibility() == View.VISIBLE;
    }

    /**
     * Smartphones never get bank resources; elsewhere the book's reader decides.
     */
    protected boolean hasBankResources() {
        if (DisplayUtils.isSmartphone(this))
            return false;
        if (getEpubManager() != null && getEpubManager().getEpubReader() != null)
            return getEpubManager().getEpubReader().hasBankResources();
        return false;
    }

    protected boolean isHermioneEnabledAndReady() {
        return hermioneWebView != null && isHermioneEnabled();
    }

    protected boolean isHermioneEnabled() {
        if (getEpubManager() != null && getEpubManager().getEpubReader() != null)
            return getEpubManager().getEpubReader().isTypeOf(EPUBReader.TYPE_WEB);
        return false;
    }

    /**
     * A saved last_view_mode of 2, written by switchToHermione, selects Hermione. switchToNative
     * stores 0, after which the reader's default open mode decides.
     */
    boolean shouldLaunchHermione() {
        EPUBManager manager = getEpubManager();
        if (manager == null || getEpubManager().getEpubReader() == null) return false;

        // Check if user has already set the default view
        Integer view = (Integer) getSavedContext(EPUBSavedContext.EPUBContextKeys.last_view_mode);
        if (view != null && view == 2) return true;

        // Check the reader implementation
        return getEpubManager().getEpubReader().getDefaultOpenMode() == EPUBReader.TYPE_WEB;
    }

    /**
     * The web app is loaded even when the native view is preferred, so a later switch only has to
     * make it visible.
     */
    void setupHermione(int page) {

        if (!isHermioneEnabled()) return;

        hermioneWebView = (WebView) findViewById(R.id.hermioneWebView);

        JsInterfaceUtils.setup(hermioneWebView, getEpubManager(), this, true);

        launchHermioneWebApp(page);

        // Keep the native view unless Hermione is the preferred view
        if (!shouldLaunchHermione()) {
            epubToolbarController.setCurrentView(EpubToolbarController.VIEW_PAGE, false);
            return;
        }

        epubFloatingToolbarView.setVisibility(View.GONE);

        hermioneWebView.setVisibility(View.VISIBLE);
        epubToolbarController.setCurrentView(EpubToolbarController.VIEW_WEB, false);
    }

    /**
     * Hides the floating toolbar and paginer, remembers the web view as the preferred view, and
     * reloads the web app at the paginer's one-based page.
     */
    void switchToHermione() {
        epubFloatingToolbarView.setVisibility(View.INVISIBLE);
        hermioneWebView.setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_paginer).setVisibility(View.GONE);
        updateSavedContext(EPUBSavedContext.EPUBContextKeys.last_view_mode, 2);
        launchHermioneWebApp(getActivePage());
    }

    /**
     * The paginer holds a one-based number, so "5" leads to gotoPage(4). Leaving bank resources
     * mode also happens here, so the native pages end up in front.
     */
    void switchToNative() {
        epubFloatingToolbarView.setVisibility(View.VISIBLE);
        if (hermioneWebView != null) {
            hermioneWebView.setVisibility(View.GONE);
            updateSavedContext(EPUBSavedContext.EPUBContextKeys.last_view_mode, 0);
            gotoPage(getActivePage() - 1);
            ToolbarConsultationWrapper.refreshCartTableItemCount(currentEPUB.getEAN());
        }
        findViewById(R.id.toolbar_paginer).setVisibility(epubManager.isPortraitMode() ? View.GONE : View.VISIBLE);
        if (isInBankResourcesMode()) {
            toggleBankResources();
        }
    }

    void launchHermioneWebApp() {
        // Converts the zero-based current page to one-based, with 1 when no page is set yet.
        int page = getCurrentPage() == null ? 1 : getCurrentPage() + 1;
        launchHermioneWebApp(page);
    }

    void launchHermioneWebApp(int page) {

        PluginService service = ServiceProvider.get(PluginService.class);
        Plugin hermione = service.getPlugin("hermione");

        hermione.prepare();

        // Builds the embedded offline URL for the current book at a one-based page, for example
        // ending in page=5, on top of the plugin's assets URL.
        String url = hermione.getAssetsUrl() +
                "#/reader/textbook/" +
                getEpubManager().getEpub().getEAN() +
                "/web" +
                "?mode=embedded&offline=true&page=" + page;

        // Always clear previous cache

        hermioneWebView.clearCache(true);

        // Alternate between index.html and index2.html so content gets reloaded instead of memory-cached
        if (alternativeLaunch) {
            hermioneWebView.loadUrl(url);
            alternativeLaunch = false;

        } else {
            url = url.replace("index.html", "index2.html");
            hermioneWebView.loadUrl(url);
            alternativeLaunch = true;
        }

        Logger.error("hermione = " + url);
    }

    /**
     * Does nothing when the book has no bank resources. Otherwise it binds the bank web view,
     * selects its view on the toolbar, and wires the refresh and help buttons and the JavaScript
     * bridge.
     */
    void setupBankResources() {

        if (switchToPageButton != null) {
            setupBankResourcesEvents();
            return;
        }

        if (!hasBankResources())
            return;

        bankResourcesWebView = (WebView) findViewById(R.id.bankResourcesWebView);

        epubToolbarController.setCurrentView(EpubToolbarController.VIEW_BANK_RESOURCES, false);

        setupBankResourcesEvents();
        setupJsInterface();
    }

    void setupJsInterface() {

        JsInterfaceUtils.setup(bankResourcesWebView, getEpubManager(), this, false);
    }

    boolean isInBankResourcesMode() {
        return bankResourcesWebView != null && bankResourcesWebView.getVisibility() == View.VISIBLE;
    }

    void setupBankResourcesEvents() {

        // Refresh wraps the bank resources URI in a full-size iframe and loads it as inline HTML;
        // toggleBankResources clicks it each time the bank view is shown.
        findViewById(R.id.toolbar_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = getEpubManager().getEpubReader().getBankResources();
                String iframe = "<iframe scrollbar=\"false\" width=\"100%\" height=\"100%\" src=\"" + uri + "#override=false\" style=\"margin:0;padding:0;border:0;\"></iframe>";
                String html = JsInterfaceUtils.buildPage(EPUBReaderActivity.this, iframe);
                bankResourcesWebView.loadData(html, "text/html", "UTF-8");
            }
        });

        findViewById(R.id.toolbar_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://help.example/aide-en-ligne/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    /**
     * In Hermione the pane state is the opposite of the my-content action's current selection and
     * is sent to the web app; in the native view the cart-table button is clicked instead.
     */
    void toggleMyContentPane() {
        if (isInHermioneMode()) {
            boolean visible = !epubToolbarController.isSelected(EpubToolbarController.ACTION_MY_CONTENT);
            String script = Hermione.toogleMyContents(visible);
            postMessageToHermione(script);
            epubToolbarController.setActionFlags(EpubToolbarController.ACTION_MY_CONTENT, visible ? 10 : 2);
        } else {
            findViewById(R.id.tb_cart_table).performClick();
        }
    }

    /**
     * Flips the bank view. Showing it reloads the content and hides the native navigation buttons;
     * hiding it restores them, recounts cart items and re-applies the tablet portrait rules.
     */
    void toggleBankResources() {

        boolean show = bankResourcesWebView.getVisibility() != View.VISIBLE;

        if (show) {
            findViewById(R.id.toolbar_refresh).performClick();
            bankResourcesWebView.setVisibility(View.VISIBLE);
        } else {
            bankResourcesWebView.setVisibility(View.GONE);
        }

        findViewById(R.id.toolbar_refresh).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.toolbar_help).setVisibility(show ? View.VISIBLE : View.GONE);

        findViewById(R.id.tb_backwards).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.tb_toc).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.tb_search).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.tb_resource).setVisibility(show ? View.GONE : View.VISIBLE);

        findViewById(R.id.toolbar_paginer).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.toolbar_desktop_container).setVisibility(show ? View.GONE : View.VISIBLE);
        findViewById(R.id.toolbar_my_content).setVisibility(show ? View.GONE : View.VISIBLE);

        findViewById(R.id.tb_hide).setVisibility(show ? View.GONE : View.VISIBLE);

        if (show) {
            // display no notification while in BANK resources mode
            findViewById(R.id.tb_cart_table_notification).setVisibility(View.GONE);
        } else {
            ToolbarConsultationWrapper.refreshCartTableItemCount(currentEPUB.getEAN());

            final boolean inPortraitMode = epubManager.isPortraitMode();
            if (DisplayUtils.isTablet(this)) {
                findViewById(R.id.tb_search).setVisibility(inPortraitMode ? View.GONE : View.VISIBLE);
                findViewById(R.id.toolbar_paginer).setVisibility(inPortraitMode ? View.GONE : View.VISIBLE);
                findViewById(R.id.toolbar_desktop_container).setVisibility(inPortraitMode ? View.GONE : getVisibility());
            }
        }

    }

    @Override
    public void toggleToolbar(final Boolean show) {

        if (isInHermioneMode()) {
            hermioneWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        showToolbar();
                    } else {
                        hideToolbar(false);
                    }
                }
            });
        } else {
            isInBankResourcesMode();
        }
    }

    @Override
    public void onCommand(final int type, final int value) {

        // 4: page changed in Hermione
        if (type == JsInterface.CMD_GOTOPAGE) {

            if (epubToolbarController.getCurrentView() != EpubToolbarController.VIEW_WEB)
                return;

            hermioneWebView.post(new Runnable() {
                @Override
                public void run() {
                    updateSavedContext(EPUBSavedContext.EPUBContextKeys.last_page_viewed, value - 1);
                    indexPaginer.setText(String.valueOf(value));
                }
            });

        // 7: cart item count changed in Hermione
        } else if (type == JsInterface.CMD_VUE_NOMED_PLAN_PAGECOUNT) {

            if (epubToolbarController.getCurrentView() != EpubToolbarController.VIEW_WEB)
                return;

            View shoppingCartTotalView = findViewById(R.id.tb_cart_table_notification);
            // A count of 0 hides the cart badge and any positive count shows it with that number.
            if (value == 0) {
                shoppingCartTotalView.setVisibility(View.GONE);
            } else {
                shoppingCartTotalView.setVisibility(View.VISIBLE);
            }
            if (value > 0) {
                TextView itemCountView = (TextView) shoppingCartTotalView.findViewById(R.id.tb_cart_table_notification_count);
                itemCountView.setText(String.valueOf(value));
            }
        }
    }

    @Override
    public void onCommand(final int type, final boolean active) {

        hermioneWebView.post(new Runnable() {
            @Override
            public void run() {
                // 2: summary, 1: resources, 6: my content, 5: back button state
                if (type == JsInterface.CMD_SUMMARY) {
                    CheckableImageButton tocButton = (CheckableImageButton) findViewById(R.id.tb_toc);
                    tocButton.setChecked(active, false);
                } else if (type == JsInterface.CMD_SUMMARY_RESOURCE) {
                    CheckableImageButton bookResourceButton = (CheckableImageButton) findViewById(R.id.tb_resource);
                    bookResourceButton.setChecked(active, false);
                } else if (type == JsInterface.CMD_VUE_NOMED_PLAN) {
                    epubToolbarController.setActionFlags(EpubToolbarController.ACTION_MY_CONTENT, active ? 10 : 2);
                } else if (type == JsInterface.CMD_GOBACK) {
                    updateBackButtonState(active);
                }
            }
        });
    }

    @Override
    public void onDownload(String url) {
        resourceDownloadController.setUrlResource(url);
        resourceDownloadController.openExplorer(10);
    }

    @Override
    public boolean isResourcesAvailable() {

        // Resources are offered only when the book has a resources TOC.
        return getEpubManager().getTOCResourceHtmlHref() != null;
    }

    @Override
    public void onNavigateToDesktop() {
        startActivity(DesktopActivity.createIntent(this, getEpubManager().getEpub()));
    }

    @Override
    public void onNavigateHome() {
        quit();
    }

    @Override
    public void onNavigateToc() {
        // Menu drawer callbacks reuse the toolbar actions, so toc and resources go through the
        // same button handlers.
        ToolbarConsultationWrapper.triggerButtonAction(R.id.tb_toc);
    }

    @Override
    public void onNavigateResources() {
        ToolbarConsultationWrapper.triggerButtonAction(R.id.tb_resource);
    }

    @Override
    public void onCloseDrawer() {
        drawerConsultationController.closeLeftDrawer();
    }


    /**
     * Builds the per-book controllers. It is called from onCreate and again by switchEpub with
     * reset true, where the new manager needs fresh controllers. Views are looked up, not
     * inflated, so repeat calls replace the controllers but reuse the same widgets.
     */
    private void init(Bundle savedInstanceState, boolean reset) {
        // isThumbnailControllerAvailable returns true, so the thumbnail controller is rebuilt on
        // every call.
        if (isThumbnailControllerAvailable()) {
            navigationController = new NavigationThumbsController(
                    findViewById(R.id.reader_thumbs_container),
                    this,
                    epubManager,
                    this);
        }
        bookmarkController = new BookmarkController(this, bookmarkButton);
        soundController = new SoundController(this, mPager);

        mExtraWebviewPager = (ViewPager) findViewById(R.id.reader_extra_webviewpager);
        extraWebviewManager = new EPUBExtraWebviewManager();
        mExtraWebviewPagerAdapter = new EPUBExtraWebviewAdapter(getSupportFragmentManager());
        mExtraWebviewPager.setAdapter(mExtraWebviewPagerAdapter);

        toolPanelController = new ToolPanelController(this);
        CheckableImageButton togglePanelButton = (CheckableImageButton) findViewById(R.id.toolbox_panel_toggle_button);
        toolPanelController.setToggleButton(togglePanelButton);
        // Tool buttons tagged with the recording panel's class name show the recording view; every
        // other tool opens or closes the left drawer.
        toolPanelController.setupCallback(new OnToolbarCheckedCallback() {

            @Override
            public void onChecked(View view) {
                Object controllerId = ((CheckableImageButton) view).getTag();
                if (RecordingPanelController.class.getCanonicalName().equals(controllerId)) {
                    RecordingPanelFragment.showRecordingView();
                } else {
                    DrawerConsultationController.openLeftDrawer(true);
                }
            }

            @Override
            public void onUnChecked(View view) {
                Object controllerId = ((CheckableImageButton) view).getTag();
                if (RecordingPanelController.class.getCanonicalName().equals(controllerId)) {
                    RecordingPanelFragment.hideRecordingView();
                } else {
                    DrawerConsultationController.closeLeftDrawer(true);
                }
            }
        });

        // rich text editor framework initialization
        LinkPopupManager.configActivity(this);
        RTProxyImpl proxy = new RTProxyImpl(this);
        RTMediaFactoryImpl factory = new RTMediaFactoryImpl(this, true);
        RTApi api = new RTApi(this, proxy, factory);
        // The rich text framework gets the saved state so it can restore its editors after
        // recreation; switchEpub passes null.
        RTEditorManager.getInstance().init(this, api, savedInstanceState);

        comparatorPopupController = new ComparatorInvocationPopupController(this);
        comparatorPopupController.setCurrentEpub(currentEPUB);
        captureEditor = new CaptureEditor(this);

        captureEditorView = ButterKnife.findById(this, R.id.capture_editor_view);
        captureEditorView.setEditor(captureEditor);

        // Recording exists only when RecordingController allows it; otherwise recordingController
        // stays null, which onPause, activeAnnoteMode and onRecordingConfirmEvent check.
        if (RecordingController.isAllowed(this)) {
            recordingController = new RecordingController(connected);
            recControls = ButterKnife.findById(this, R.id.recording_controls);
            recControls.setRecordingController(recordingController);
            recControls.setOnSaveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchRecordingConfirmDialog();
                }
            });
        }

        previewButton = (CheckableImageButton) findViewById(R.id.reader_actions_preview);
        // The preview button starts checked, so annotations are drawn by default.
        previewButton.setChecked(true);
        previewButton.setOnCheckedChangeListener(new CheckableImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableImageButton button, boolean isChecked) {
                updateAnnotationsVisibility(isChecked);
            }
        });

        editorEventDispatcher = new EditorEventDispatcher(this, editor);

        final View activityRootView = findViewById(R.id.drawer_layout);
        // The keyboard listener is added only on the first call, so a book switch does not stack a
        // second one.
        if (!reset) activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int rv = isKeyboardShown(activityRootView);

                if (rv > 0) {
                    heightAfterKeybordDisplayed = rv;
                    final int[] toolbarPosition = new int[2];

                    activityRootView.getLocationOnScreen(toolbarPosition);

                    // Top of the rich text toolbar: the root's measured height plus its y on
                    // screen, minus the toolbar height.
                    final int height = (int) (activityRootView.getMeasuredHeight() + toolbarPosition[1] - getResources().getDimension(R.dimen.rt_toolbar_height));
                    richTextEditorController.keyboardDidAppear(height);

                    // Pans only when the edited field lies lower than the hidden height, by the
                    // gap plus 100 px. A field at 900 with 600 px hidden gives 900 + 100 − 600 =
                    // 400 px up, and the offset is then cleared so the pan happens once.
                    if (webViewEditableOffsetY > heightAfterKeybordDisplayed) {
                        notifyPanForKeyboard(webViewEditableOffsetY + 100 - heightAfterKeybordDisplayed);
                        webViewEditableOffsetY = 0;
                    }
                } else {
                    // With the keyboard gone, the rich text controller is told and the content
                    // moves back to y 0.
                    richTextEditorController.keyboardDidDisappear();
                    notifyPanForKeyboard(0);
                }
                if (shouldHideFooterPanel) {
                    shouldHideFooterPanel = false;
                    hideFooterPanels(false);
                }
            }
        });


        // Done or Next on the paginer jumps to the typed one-based page, and an empty field counts
        // as 1, that is page 0. Returning false lets the editor run its own action as well.
        indexPaginer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {
                    String textPageFromField = indexPaginer.getText().toString();
                    int pageNumber = 1;
                    if (!textPageFromField.isEmpty()) {
                        pageNumber = Integer.parseInt(textPageFromField.toString());
                    }
                    EPUBReaderActivity.this.gotoPage(pageNumber - 1);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

    }

    /**
     * Prepares a graphic document as the switch item; switchEpub will open it in the graphic
     * editor instead of swapping pages.
     */
    public void startSwitch(GraphicItemModel item) {
        findViewById(R.id.tb_switch_plus).setVisibility(View.GONE);
        findViewById(R.id.tb_switch_minus).setVisibility(View.VISIBLE);
        findViewById(R.id.tb_switch_preview).setVisibility(View.VISIBLE);
        switchDOCS = item;
        EPUBSelectionFragment.setDocsCover(this, R.id.tb_switch_preview, switchDOCS);

        ToolbarConsultationWrapper.clearAllCheckedBtn();
    }

    /**
     * Prepares a second book beside the current one: its manager comes from the cache and is set
     * to the current orientation, with its own adapter. switchPage starts at 0, and nothing
     * changes on screen until switchEpub.
     */
    public void startSwitch(EPUBInfo epubInfo) {
        findViewById(R.id.tb_switch_plus).setVisibility(View.GONE);
        findViewById(R.id.tb_switch_minus).setVisibility(View.VISIBLE);
        findViewById(R.id.tb_switch_preview).setVisibility(View.VISIBLE);
        switchPage = 0;

        switchEPUB = epubInfo;
        switchEpubManager = EpubManagerCache.get(switchEPUB);
        switchEpubManager.setPortraitMode(inPortraitMode());
        switchPagerAdapter = new EPUBPagerAdapter(getSupportFragmentManager(), switchEpubManager);

        EPUBSelectionFragment.setEpubCover(this, R.id.tb_switch_preview, switchEPUB);

        ToolbarConsultationWrapper.clearAllCheckedBtn();
    }


    /**
     * Native back state: enabled and opaque only while the history holds more than one page.
     */
    private void updateBackButtonState() {

        if (history.size() > 1) {
            backwardsButton.animate().alpha(1);
            backwardsButton.setEnabled(true);
        } else {
            backwardsButton.animate().alpha(0.5F);
            backwardsButton.setEnabled(false);
        }
    }

    /**
     * Web back state, driven by Hermione through onCommand instead of the native history.
     */
    private void updateBackButtonState(boolean enabled) {
        if (enabled) {
            backwardsButton.animate().alpha(1);
            backwardsButton.setEnabled(enabled);
        } else {
            backwardsButton.animate().alpha(0.5F);
            backwardsButton.setEnabled(enabled);
        }

    }

    /**
     * Every popup toggle first releases the checked toolbar buttons; a null controller stops
     * there.
     */
    public void togglePopup(PopupController popupController) {
        ToolbarConsultationWrapper.clearAllCheckedBtn();
        if (popupController != null) {
            popupController.toggle();
        }
    }

    /**
     * Always creates a new controller for the current page. The condition reduces to: page not yet
     * rendered and it has annotations. Only then are the annotations drawn into the editor, saved,
     * and the page fragment refreshed.
     */
    public void updateAnnotationController() {
        annotationController = new AnnotationController(editor, epubManager, epubManager.getCurrentPageNb(), getCurrentPageFragment());
        annotationController.load();
        if (!(EPUBUtils.isRendered(epubManager, epubManager.getCurrentPageNb()) || !annotationController.hasAnnotations())) {
            EPUBUtils.render(editor, epubManager, epubManager.getCurrentPageNb());
            annotationController.save();
            if (getCurrentPageFragment() != null) {
                getCurrentPageFragment().editorUpdate();
            }
        }
    }

    public void updatePreviewButtonVisibility() {
        // Skips when no controller exists or the button is GONE (annotation mode or open cart
        // table); otherwise the button shows only when the page has annotations, set on the view's
        // queue.
        if (annotationController == null || View.GONE == previewButton.getVisibility()) return;
        final boolean hasAnnotations = annotationController.hasAnnotations();
        previewButton.post(
                new Runnable() {
                    @Override
                    public void run() {
                        previewButton.setVisibility(hasAnnotations ? View.VISIBLE : View.INVISIBLE);
                    }
                }
        );
    }

    private void checkToolbarButtonsEnabled() {
        // Reader navigation flags can turn off the toc, back, search, bookmark, brightness and
        // settings buttons; an enabled flag leaves the button as it is.
        if (epubManager.getEpubReader() != null) {
            checkToolbarButtonEnabled(EPUBReader.Reader_Navigation_Keys.toolbar_toc, R.id.tb_toc);
            checkToolbarButtonEnabled(EPUBReader.Reader_Navigation_Keys.toolbar_back, R.id.tb_backwards);
            checkToolbarButtonEnabled(EPUBReader.Reader_Navigation_Keys.toolbar_search, R.id.tb_search);
            checkToolbarButtonEnabled(EPUBReader.Reader_Navigation_Keys.toolbar_bookmarks, R.id.tb_favorits);
            checkToolbarButtonEnabled(EPUBReader.Reader_Navigation_Keys.toolbar_brightness, R.id.tb_brightness);
            checkToolbarButtonEnabled(EPUBReader.Reader_Navigation_Keys.toolbar_settings, R.id.tb_settings);
        }
    }

    private void launchRecordingConfirmDialog() {
        String title = getString(R.string.capture_page_formatter, epubManager.getEpub().getTitle(), String.valueOf(epubManager.getCurrentPageNb() + 1));
        String path = recordingController.getTempOutputPath();
    }

    /**
     * Checked: the preview button goes fully opaque and the page draws its annotations. Unchecked:
     * half opacity and the page clears them.
     */
    private void updateAnnotationsVisibility(boolean isChecked) {

        if (isChecked) {
            previewButton.post(new Runnable() {
                @Override
                public void run() {
                    previewButton.animate().alpha(1f);
                }
            });
            if (getCurrentPageFragment() != null) {
                getCurrentPageFragment().editorUpdate();
            }

        } else {
            previewButton.post(new Runnable() {
                @Override
                public void run() {
                    previewButton.animate().alpha(0.5f);
                }
            });
            if (getCurrentPageFragment() != null) {
                getCurrentPageFragment().editorClear();
            }
        }
    }

    /**
     * Runs its setup once per entry. It switches to the annotation toolbar, hides and locks the
     * footer, hides the preview button, resets any recording and takes the activity off the bus;
     * the floating toolbar state is set even when already annotating.
     */
    private void activeAnnoteMode() {
        if (!isAnnotationMode) {
            isAnnotationMode = true;
            toolPanelController.setOnControllerQuitCallback(new ToolPanelController.OnControllerQuitCallback() {
                @Override
                public void callback() {
                    toolbarConsultationWrapper.getAnnotationToolbarWrapper().clearSelections();
                }
            });
            toolPanelController.setCurrentEpubInfo(epubManager.getEpub());
            toolbarConsultationWrapper.switchToAnnotationToolbar(this);
            hideFooterPanels(true);
            toolbarConsultationWrapper.getAnnotationToolbarWrapper().showEditor();
            findViewById(R.id.reader_actions_preview).setVisibility(View.GONE);
            if (recordingController != null) {
                recordingController.reset(true);
            }
            BusProvider.getInstance().unregister(this);
        }
        epubFloatingToolbarView.setActionState(EpubFloatingToolbarView.ACTION_ANNOTATION, true);
    }

    /**
     * Same entry as the annotate button, but it also selects the audio tool in the annotation
     * toolbar.
     */
    public void activeAnnoteModeEx() {
        ToolbarConsultationWrapper.clearAllCheckedBtn();
        activeAnnoteMode();
        drawerConsultationController.switchDrawer(R.layout.fragment_drawer_annotation_panel);
        toolbarConsultationWrapper.getAnnotationToolbarWrapper().toolRadioGroup.check(R.id.tb_toolbox_audio);
    }

    /**
     * Reverses activeAnnoteMode: it restores the default toolbar, unlocks the footer, shows the
     * preview button, recounts cart items and puts the activity back on the bus.
     */
    private void desactiveAnnoteMode() {
        if (isAnnotationMode) {
            isAnnotationMode = false;
            toolbarConsultationWrapper.switchToDefaultToolbar();
            toolbarConsultationWrapper.getAnnotationToolbarWrapper().hideEditor();
            toolbarConsultationWrapper.getAnnotationToolbarWrapper().hide();
            findViewById(R.id.toolbox_panel_toggle_button).setVisibility(View.GONE);
            lockFooterPanel(false);
            findViewById(R.id.reader_actions_preview).setVisibility(View.VISIBLE);
            updatePreviewButtonVisibility();
            ToolbarConsultationWrapper.refreshCartTableItemCount(currentEPUB.getEAN());
            BusProvider.getInstance().register(this);
        }
        epubFloatingToolbarView.setActionState(EpubFloatingToolbarView.ACTION_ANNOTATION, false);
    }

    /**
     * Returns true, so every call guarded by it runs.
     */
    private boolean isThumbnailControllerAvailable() {
        return true;
    }

    // Returns the height hidden by the soft keyboard, or 0 when it is not shown
    private int isKeyboardShown(View rootView) {
      /* 128dp = 32dp * 4, minimum button height 32dp and generic 4 rows soft keyboard */
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;
        Rect r = new Rect();

        //r will be populated with the coordinates of your view that area still visible.
        rootView.getWindowVisibleDisplayFrame(r);

        // At density 2.0 the threshold is 128 × 2 = 256 px. A root bottom of 1600 with a visible
        // bottom of 1000 gives 600 > 256, so the result is the root height minus the visible frame
        // height.
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        boolean isKeyboardShown = heightDiff > (int) (SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * metrics.density);

        int value = isKeyboardShown
                ? rootView.getHeight() - r.height()
                : 0;

        return value;
    }

    @Override
    public void notifyPanForKeyboard(int value) {
        // Negative y moves the main container up by value pixels; 0 puts it back.
        final View mainContainer = findViewById(R.id.main_container);
        mainContainer.setY(-value);
    }

    @Override
    public void setWebViewEditableOffsetY(int value) {
        // Read by the keyboard listener in init on the next layout pass, which then clears it.
        webViewEditableOffsetY = value;
    }

    @Override
    public void imageLoaded(Bitmap myImageBitMap, ImageView imageView) {
        // The bitmap helper calls this once rendering is done, and the image view simply shows the
        // result.
        imageView.setImageBitmap(myImageBitMap);
    }

    private void checkToolbarButtonEnabled(EPUBReader.Reader_Navigation_Keys key, int id) {
        // A reader with no flag for the key, or any other lookup failure, is only logged and
        // leaves the button unchanged.
        try {
            if (!epubManager.getEpubReader().getNavigationObjectByKey(key).enabled) {
                toolbarConsultationWrapper.setButtonDisplayState(id, false, true);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getCanonicalName(), e.toString());
        }
    }

    public EPUBSingleFragment getCurrentPageFragment() {
        // Returns the fragment the adapter registered for the current pager position; callers
        // check for null because that fragment may not exist yet.
        return mPagerAdapter.getRegisteredFragment(mPager.getCurrentItem());
    }

    private void registerOnPageListener() {
        // Setting a single listener replaces any previous one; unregisterOnPageListener sets it to
        // null.
        mPager.setOnPageChangeListener(this);
    }

    private void unregisterOnPageListener() {
        mPager.setOnPageChangeListener(null);
    }

    @Subscribe
    public void onRecordingConfirmEvent(RecordingConfirmEvent recCfmEvent) {
        if (recordingController == null) return;

        if (TextUtils.isEmpty(recCfmEvent.title)) {
            recordingController.reset(true);
            return;
        }

        recordingController.saveAsync(recCfmEvent.title, epubManager)
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        recordingController.reset(true);
                    }
                })
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(EPUBReaderActivity.this.getClass().getCanonicalName(), e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }
}
