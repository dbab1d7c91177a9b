/*
 * Shows document items full screen in a pager, one per page or two together, in comparator or
 * projection mode, with an annotation editor layered on top. A static item list, filled by
 * createIntent or updateItemList, feeds ProjectorPagerAdapter. The adapter builds one
 * ProjectorFragment per page and remembers the live fragments by position. currentPagerIndex,
 * updated on page selection, picks which fragment popup requests and shape clicks use. Toolbar
 * buttons reach onChecked, onUnChecked and onClick, which change the display mode, swap the
 * projection and annotation toolbars, or leave the screen. A global layout listener shifts the
 * main container up when the soft keyboard would hide an editable spot.
 */
package com.welvitia.comparator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.components.drawer.AbstractDrawerWrapper;
import com.welvitia.components.rteditor.RTEditorManager;
import com.welvitia.components.rteditor.rteditor.LinkPopupManager;
import com.welvitia.components.rteditor.rteditor.api.RTApi;
import com.welvitia.components.rteditor.rteditor.api.RTMediaFactoryImpl;
import com.welvitia.components.rteditor.rteditor.api.RTProxyImpl;
import com.welvitia.custome.widget.CheckableImageButton;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.custome.widget.CustomViewPager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.AnnotationControllerPanelFragment;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.PopupDisplayer;
import com.welvitia.reader.PopupDisplayerActivity;
import com.welvitia.reader.ToolbarConsultationWrapper;
import com.welvitia.reader.annotations.ComparatorToolboxController;
import com.welvitia.reader.annotations.GraphicEditor;
import com.welvitia.reader.annotations.PlaybackDialogFragment;
import com.welvitia.reader.annotations.ToolPanelController;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.panel.controller.RecordingPanelController;
import com.welvitia.reader.annotations.panel.fragment.RecordingPanelFragment;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.annotations.widget.ComparatorEditorView;
import com.welvitia.shared.ActivityBase;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.utils.SharedPrefs;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;
import com.dralavio.misc.BusProvider;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * In double display mode the total count of projections = (item list count - 1)/2 + 1;
 * dividing by 2 could have the value of float, thus the Math.ceil() is used.
 * A projection presents two pages at the same time if possible, except for the last projection
 * (when the item list count is odd).
 */
public class ProjectorActivity extends ActivityBase implements View.OnClickListener, OnToolbarCheckedCallback,
        PopupDisplayer, GraphicEditor {
    /**
     * Intent extra key whose value is a ProjectionMode name; onCreate turns it back into the enum
     * with valueOf, so any other string makes valueOf throw.
     */
    public static final String PROJECTION_MODE = "projection_mode";
    /**
     * Intent extra key holding an EAN; when present, onCreate loads it into originEpub through
     * EPUBInfo.loadEpubInfo.
     */
    public static final String ORIGIN_EPUB_EAN = "origin_epub_ean";
    private CustomViewPager contentViewPager;

    private ToolbarProjectorWrapper toolbarProjectorWrapper;
    private ProjectorDisplayController displayController;
    private DrawerProjectorWrapper drawerProjectorWrapper;
    private View toolbarToggleButton;
    private ComparatorToolboxController toolboxController;


    /**
     * Static and shared by every instance, because the items are not carried in the Intent.
     * createIntent must fill it before the activity starts, and the adapter reads it directly. It
     * is replaced in place, never reassigned, so the adapter always sees the current contents.
     */
    private static List<AbstractDocumentItemModel> itemModelList = new LinkedList<>();
    private ProjectorPagerAdapter pagerAdapter;
    private ProjectionMode projectionMode;
    private DisplayMode displayMode;
    private ComparatorPanelController panelController;
    private ComparatorInvocationPopupController comparatorPopupController;


    /**
     * Copies the caller's items into the static list and puts only the mode name into the Intent.
     * The list must not be changed between this call and onCreate if the screen should show these
     * exact items.
     */
    public static Intent createIntent(List<AbstractDocumentItemModel> itemModelList, ProjectionMode projectionMode) {
        // Clearing first drops items left by an earlier projector session; otherwise the new items
        // would be appended after the old ones.
        ProjectorActivity.itemModelList.clear();
        ProjectorActivity.itemModelList.addAll(itemModelList);
        Intent intent = new Intent(Application.getContext(), ProjectorActivity.class);
        intent.putExtra(PROJECTION_MODE, projectionMode.name());
        return intent;
    }


    public static enum ProjectionMode {COMPARATOR, PROJECTION}

    public static enum DisplayMode {SIMPLE, DOUBLE_IN_HORIZON, DOUBLE_IN_VERTICAL}

    private FolderItemModel folder;
    private EPUBInfo originEpub;

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Replaces the shown items in place. The adapter is notified only if onCreate has already
     * created it; before that, the new list is picked up when the adapter is first built.
     */
    public void updateItemList(List<AbstractDocumentItemModel> newItemList) {
        itemModelList.clear();
        itemModelList.addAll(newItemList);
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the mode, updates the projection_mode toolbar icon to match, and rebuilds every page.
     * This needs toolbarProjectorWrapper, which onCreate creates, so it must not run before
     * onCreate. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged recreates all
     * fragments, and getItem then pairs items according to the new mode.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        switch (this.displayMode) {
            case SIMPLE:
                toolbarProjectorWrapper.updateToolbarButtonIcon(R.id.projection_mode, R.drawable.icon_comparator_full_page_white);
                break;
            case DOUBLE_IN_HORIZON:
                toolbarProjectorWrapper.updateToolbarButtonIcon(R.id.projection_mode, R.drawable.icon_comparator_horizontal_white);
                break;
            case DOUBLE_IN_VERTICAL:
                toolbarProjectorWrapper.updateToolbarButtonIcon(R.id.projection_mode, R.drawable.icon_comparator_vertical_white);
                break;
        }
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Start of the timing measured by the onCreate, layout and onResume log lines; all three
        // report elapsed seconds from here.
        startTime=System.currentTimeMillis();
        Log.d(getClass().getCanonicalName(),"onCreate");
        super.onCreate(savedInstanceState);

        // Requests a full-screen window before setContentView so the flag applies to the layout
        // that is inflated.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_projector);
        RTApi mApi = new RTApi(
                this,
                new RTProxyImpl(this),
                new RTMediaFactoryImpl(this, true));

        // The rich text editor manager is initialised before any view that might use it, and gets
        // savedInstanceState so its own state can be restored.
        RTEditorManager.getInstance().init(this, mApi, savedInstanceState);

        // A missing PROJECTION_MODE extra leaves projectionMode null. isProjectorMode then returns
        // false, and onResume sets the comparator title.
        if (getIntent() != null) {
            if (getIntent().hasExtra(PROJECTION_MODE)) {
                String code = getIntent().getStringExtra(PROJECTION_MODE);
                projectionMode = ProjectionMode.valueOf(code);
            }

            if (getIntent().hasExtra(ORIGIN_EPUB_EAN)) {
                originEpub = EPUBInfo.loadEpubInfo(getIntent().getStringExtra(ORIGIN_EPUB_EAN), this);
            }
        }

        this.contentViewPager = ButterKnife.findById(this, R.id.content_viewpager);
        // Used only to log how long the first pager layout takes after startTime.
        contentViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                long endTimeLayout = System.currentTimeMillis();
                Log.d(ProjectorActivity.class.getCanonicalName(),"fin pager layout changed:"+ ((float)(endTimeLayout-startTime)/(float)1000)+" seconds");

            }
        });
        // The adapter uses the support fragment manager; its state-saving base class keeps only
        // nearby fragments alive.
        pagerAdapter = new ProjectorPagerAdapter(getSupportFragmentManager());
        contentViewPager.setAdapter(pagerAdapter);
        contentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the visible page so popup and shape lookups in getRegisteredFragment use
                // the fragment the user is looking at.
                currentPagerIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        this.toolbarToggleButton = ButterKnife.findById(this, R.id.toolbar_toggle);
        // The toggle starts half transparent; it is the control that brings a hidden toolbar back.
        toolbarToggleButton.animate().alpha(0.5f);
        toolbarToggleButton.setOnClickListener(this);

        //init toolbars
        toolbarProjectorWrapper = new ToolbarProjectorWrapper(this);

        //init drawer
        drawerProjectorWrapper = new DrawerProjectorWrapper(this);

        comparatorPopupController = new ComparatorInvocationPopupController(this);

        // Fed from dispatchTouchEvent, so it sees every touch before child views do.
        gestureDetector = new GestureDetector(this, new GestureListener());

        editor = new Editor(this);
        ComparatorEditorView editorView = (ComparatorEditorView) this.findViewById(R.id.editor_view);


        // The editor viewport is a size that DisplayUtils computes with the toolbar height as
        // input, wrapped in the annotation geometry Rect.
        Point p = DisplayUtils.getReaderContainerSize(getResources().getDimension(R.dimen.toolbar_height));
        editor.setViewPort(new Rect(p.x, p.y));
        toolPanelController = new ToolPanelController(this);

        CheckableImageButton btn = (CheckableImageButton) this.findViewById(R.id.toolbox_panel_toggle_button);
        toolPanelController.setToggleButton(btn);

        // A tool button tagged with RecordingPanelController's canonical name shows or hides the
        // recording view. Any other tool button opens or closes the left drawer instead.
        toolPanelController.setupCallback(new OnToolbarCheckedCallback() {

            @Override
            public void onChecked(View pBtn) {
                CheckableImageButton btnChecked = (CheckableImageButton) pBtn;
                Object tag = btnChecked.getTag();
                if (RecordingPanelController.class.getCanonicalName().equals(tag)) {
                    RecordingPanelFragment.showRecordingView();
                } else {
                    //open panel
                    AbstractDrawerWrapper.openLeftDrawer(true);
                }

            }

            @Override
            public void onUnChecked(View pBtn) {
                CheckableImageButton btnChecked = (CheckableImageButton) pBtn;
                Object tag = btnChecked.getTag();

                if (RecordingPanelController.class.getCanonicalName().equals(tag)) {
                    RecordingPanelFragment.hideRecordingView();
                } else {
                    //close panel
                    AbstractDrawerWrapper.closeLeftDrawer(true);
                }
            }
        });


        LinkPopupManager.configActivity(this);
        // Wires the editor and its view both ways: the view listens for editor updates, and the
        // view draws and edits this editor.
        editor.setOnUpdateListener(editorView);
        editorView.setEditor(editor);
        editor.setToolPanelController(toolPanelController);
        //init annotation toolbar
        toolbarProjectorWrapper.setupAnnotationToolbar(R.id.annotation_toolbar);


        final View activityRootView = findViewById(R.id.drawer_layout);
        ViewTreeObserver vto = activityRootView.getViewTreeObserver();
        // Runs on every layout pass of the drawer root. A positive height from isKeyboardShown
        // means the keyboard is up. The content is then panned only when the recorded editable
        // offset lies below the keyboard top. Example: offset 900 and keyboard 600 give a pan of
        // 900 + 100 - 600 = 400, so main_container is set to Y = -400. The offset is reset to 0 so
        // later layout passes do not pan again until setWebViewEditableOffsetY records a new one.
        // When the keyboard is gone, the pan is reset to 0.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int keyboardHeight = isKeyboardShown(activityRootView);

                if (keyboardHeight > 0) {

                    if (webViewEditableOffsetY > keyboardHeight) {
                        notifyPanForKeyboard(webViewEditableOffsetY + 100 - keyboardHeight);
                        webViewEditableOffsetY = 0;
                    }

                } else {
                    notifyPanForKeyboard(0);
                }
            }
        });

        long endTimeOnCreate = System.currentTimeMillis();
        Log.d(getClass().getCanonicalName(),"fin onCreate time used:"+ ((float)(endTimeOnCreate-startTime)/(float)1000)+" seconds");

    }

    private long startTime = 0L;

    /**
     * Returns the height hidden by the soft keyboard, or 0 when the keyboard is not shown.
     */
    private int isKeyboardShown(View rootView) {
        // Threshold in dp; it is converted to pixels with the display density. At density 2, 128
        // dp is 256 px.
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;

        android.graphics.Rect r = new android.graphics.Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // The distance between the root's bottom and the visible frame's bottom is the part
        // covered by something, usually the keyboard. Smaller gaps, such as system bars, stay
        // under the threshold.
        int heightDiff = rootView.getBottom() - r.bottom;
        /* Threshold size: dp to pixels, multiply with display density */
        boolean isKeyboardShown = heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;

        if (isKeyboardShown) {
            // The amount returned is the root height minus the visible frame height, not
            // heightDiff.
            return rootView.getHeight() - r.height();

        } else {
            return 0;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself closes the display-mode chooser if it is
        // open.
        if (displayController != null && displayController.isShowing())
            displayController.hide();
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_toggle:
                showToolbar();
                break;

            case R.id.projector_display_simple:
                setDisplayMode(DisplayMode.SIMPLE);
                break;
            case R.id.projector_display_horizontal:
                setDisplayMode(DisplayMode.DOUBLE_IN_HORIZON);
                break;
            case R.id.projector_display_vertical:
                setDisplayMode(DisplayMode.DOUBLE_IN_VERTICAL);
                break;

            case R.id.tb_home:
                //clear the last consult position
                SharedPreferences.Editor shareEditor = SharedPrefs.getEditor(this);
                shareEditor.remove("epub_last_consulted");
                shareEditor.remove("epub_last_consulted_page");
                shareEditor.commit();

                Intent bibliIntent = new Intent(ProjectorActivity.this, BiblioActivity.class);
                bibliIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // REORDER_TO_FRONT reuses an existing library activity instead of stacking a new
                // one. Together with NO_ANIMATION and overridePendingTransition(0, 0), the switch
                // shows no transition.
                bibliIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(bibliIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The result of the normal dispatch is ignored; the gesture detector's answer is returned
        // instead. Because GestureListener.onDown returns true, every down event is reported as
        // consumed.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }


    private boolean isProjectorMode() {
        return ProjectionMode.PROJECTION == projectionMode;
    }

    private Editor editor;

    GestureDetector gestureDetector;

    /**
     * Vertical position of the editable web view spot, in pixels, set through
     * setWebViewEditableOffsetY. It is read and reset to 0 by the keyboard layout listener.
     */
    private int webViewEditableOffsetY;

    @Override
    public void onChecked(View pBtn) {
        // A null button is ignored, so the switch below can call getId without checking.
        if (pBtn == null)
            return;
        switch (pBtn.getId()) {
            case R.id.comparator_remove:
                // Drawers are closed before the remove popup is shown, so the popup is not
                // covered. The popup is anchored to the main projector toolbar and cleared before
                // each showing.
                drawerProjectorWrapper.closeAllDrawer();
                comparatorPopupController.setToggleButton(ButterKnife.findById(this, R.id.toolbar_projector));
                comparatorPopupController.clear();
                comparatorPopupController.show();
                break;

            case R.id.tb_back_to_epub:
                // Only projection mode with at least one item opens the personal workspace,
                // passing the folder id, or -1 when onResume found no folder. In every case the
                // activity finishes.
                if (isProjectorMode() && itemModelList.size() > 0) {
                    itemModelList.get(0).getFolder();
                    Intent intent = new Intent(ProjectorActivity.this, PersonalWorkspaceActivity.class);
                    intent.putExtra("last_consult_folder_id", folder == null ? -1 : folder.getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.projection_mode:
                // The chooser is created once, anchored to the button from the first click, and
                // gets this activity as click listener. Its simple, horizontal and vertical
                // choices then reach onClick.
                if (displayController == null) {
                    displayController = new ProjectorDisplayController(this, pBtn);
                    displayController.setOnClickListener(this);
                }
                displayController.toggle();
                break;

            case R.id.tb_hide:
                drawerProjectorWrapper.closeAllDrawer();
                hideToolbar();
                break;
            case R.id.tb_annote:
                // Checked buttons in the consultation toolbar are cleared before switching
                // toolbars, so no stale checked state remains.
                ToolbarConsultationWrapper.clearAllCheckedBtn();
                switchToAnnotationMode();
                break;
        }
    }

    /**
     * Mirrors onChecked for the two toggle buttons that have an off state; other ids are ignored.
     */
    @Override
    public void onUnChecked(View pBtn) {
        if (pBtn == null)
            return;

        switch (pBtn.getId()) {
            case R.id.comparator_remove:
                comparatorPopupController.hide();
                break;

            case R.id.tb_annote:
                ToolbarConsultationWrapper.clearAllCheckedBtn();
                // Leaving annotation also closes the left drawer that switchToAnnotationMode
                // opened for the annotation panel.
                switchToProjectionMode();
                drawerProjectorWrapper.closeLeftDrawer(true);
                break;
        }
    }


    @Override
    public void closePopup() {
        //do nothing
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void hidePopups() {
        //do nothing
    }

    /**
     * Recordings are sent to the audio overload with their file path. That overload needs a live
     * current fragment; when there is none, nothing is shown. Every other resource opens
     * PopupDisplayerActivity directly.
     */
    @Override
    public void showPopup(AbstractDocumentItemModel resource) {
        if (resource instanceof RecordingItemEntity) {
            showPopup(((RecordingItemEntity) resource).getFilePath(), PopupDisplayer.ResourceFileType.AUDIO);
        } else {
            PopupDisplayerActivity
                    .setResource(resource)
                    .startActivity();
        }
    }

    /**
     * Uses the current page's fragment to learn which EPUB was touched. Audio plays in a dialog.
     * Anything else opens PopupDisplayerActivity with that EPUB's EAN. When the current page has
     * no registered fragment, the request is dropped.
     */
    @Override
    public void showPopup(EPUBRessource ressource) {
        ProjectorFragment fragment = pagerAdapter.getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            EPUBManager epubManager = fragment.getTouchedEpubManager();
            if (EPUBRessource.Type.audio == ressource.getType()) {
                PlaybackDialogFragment.show(epubManager, ressource, getSupportFragmentManager());
            } else {
                PopupDisplayerActivity
                        .setResource(ressource, epubManager.getEpub().getEAN())
                        .startActivity();
            }
        }
    }

    /**
     * Same as the single-argument overload, except that the caller's EAN is used for non-audio
     * resources instead of the touched EPUB's EAN.
     */
    @Override
    public void showPopup(String eanCode, EPUBRessource ressource) {
        ProjectorFragment fragment = pagerAdapter.getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            EPUBManager epubManager = fragment.getTouchedEpubManager();
            if (EPUBRessource.Type.audio == ressource.getType()) {
                PlaybackDialogFragment.show(epubManager, ressource, getSupportFragmentManager());
            } else {
                PopupDisplayerActivity
                        .setResource(ressource, eanCode)
                        .startActivity();
            }
        }
    }

    /**
     * Needs no fragment: it builds one HTML web view container pointed at targetPage, with the
     * annotation and single-page flags, and opens it for the given EAN.
     */
    @Override
    public void showPopup(String eanCode, int targetPage, boolean withAnnotation, boolean singlePage) {
        EPUBWebviewContainer resource = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, null, 0, 0);
        resource.setPage(targetPage);
        resource.setWithAnnotation(withAnnotation);
        resource.setSinglePage(singlePage);
        PopupDisplayerActivity
                .setResource(Arrays.asList(resource), eanCode)
                .startActivity();
    }

    /**
     * Audio paths that start with the app's data directory (the parent of the files dir) are used
     * as they are. Any other path is treated as relative to the touched EPUB's pages base dir. For
     * example, "audio/a.mp3" becomes that base dir followed by "audio/a.mp3". Non-audio media open
     * in PopupDisplayerActivity with the touched EPUB's EAN.
     */
    @Override
    public void showPopup(String mediaURL, ResourceFileType mediaType) {
        ProjectorFragment fragment = pagerAdapter.getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            EPUBManager epubManager = fragment.getTouchedEpubManager();
            if (ResourceFileType.AUDIO == mediaType) {
                if (!mediaURL.startsWith(Application.getContext().getFilesDir().getParentFile().getAbsolutePath())) {
                    //not absolute path, should be complete the url with base dir
                    mediaURL = epubManager.getPagesBaseDir() + mediaURL;
                }
                PlaybackDialogFragment.show(mediaURL, getSupportFragmentManager());
            } else {
                PopupDisplayerActivity
                        .setResource(mediaURL, mediaType, epubManager.getEpub().getEAN())
                        .startActivity();
            }
        }
    }

    /**
     * Works like the previous overload, but when the fragment reports no touched EPUB manager, the
     * manager is looked up in EpubManagerCache by bookEANSource.
     */
    @Override
    public void showPopup(String bookEANSource, String mediaURL, ResourceFileType mediaType) {
        ProjectorFragment fragment = pagerAdapter.getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            EPUBManager epubManager = fragment.getTouchedEpubManager();
            if (epubManager == null) {
                epubManager = EpubManagerCache.get(bookEANSource);
            }
            if (ResourceFileType.AUDIO == mediaType) {
                if (!mediaURL.startsWith(Application.getContext().getFilesDir().getParentFile().getAbsolutePath())) {
                    //not absolute path, should be complete the url with base dir
                    mediaURL = epubManager.getPagesBaseDir() + mediaURL;
                }
                PlaybackDialogFragment.show(mediaURL, getSupportFragmentManager());
            } else {
                PopupDisplayerActivity
                        .setResource(mediaURL, mediaType, epubManager.getEpub().getEAN())
                        .startActivity();
            }
        }
    }

    /**
     * Opens several web views in one popup, under the EAN of the EPUB touched on the current page;
     * it does nothing when no fragment is registered there.
     */
    @Override
    public void showExtraWebView(List<EPUBWebviewContainer> resources) {//multiple webview popup
        ProjectorFragment currentFragment = pagerAdapter.getRegisteredFragment(currentPagerIndex);
        if (currentFragment != null) {
            PopupDisplayerActivity
                    .setResource(resources, currentFragment.getTouchedEpubManager().getEpub().getEAN())
                    .startActivity();
        }
    }

    /**
     * Variant with an explicit EAN, so no current fragment is needed.
     */
    @Override
    public void showExtraWebView(String eanCode, List<EPUBWebviewContainer> resources) {
        PopupDisplayerActivity
                .setResource(resources, eanCode)
                .startActivity();
    }

    /**
     * findShape(float, float) returns null for every point, so this overload never reaches a
     * shape's onClick.
     */
    @Override
    public void dispatchClickEvent(float x, float y) {
        Shape shape = findShape(x, y);
        if (shape != null) {
            shape.onClick();
        }
    }

    @Override
    public void dispatchClickEvent(int viewId) {
        // Before the click is forwarded, the shape gets this activity as its popup displayer, so
        // any popup it opens goes through the showPopup methods above.
        Shape shape = findShape(viewId);
        if (shape != null) {
            shape.setPopupDisplayer(this);
            shape.onClick();
        }
    }

    private Shape findShape(float x, float y) {
        return null;
    }

    /**
     * The id is an index into the current page's shape list. A negative index, an index at or
     * beyond the list size, a null list or a null editor model all give null.
     */
    private Shape findShape(int id) {
        EditorModel editorModel = pagerAdapter.getRegisteredFragment(currentPagerIndex).getTouchedEditorModel();
        if (editorModel != null) {
            List<Shape> shapeList = editorModel.getShapes();
            if (shapeList != null && id >= 0 && id < shapeList.size()) {
                return shapeList.get(id);
            }
        }
        return null;
    }

    @Override
    public void notifyTouch() {
        // A touch reported from page content closes the display-mode chooser, just as onTouchEvent
        // does for touches on the activity.
        if (displayController != null)
            displayController.hide();
    }

    @Override
    public void notifyPanForKeyboard(int offset) {
        // A positive offset moves the main container up by that many pixels; 0 puts it back in
        // place.
        findViewById(R.id.main_container).setY(-offset);
    }

    @Override
    public void setWebViewEditableOffsetY(int offset) {
        this.webViewEditableOffsetY = offset;
    }

    /**
     * Paging is turned off while web view content is dragged, so the drag does not also swipe the
     * pager. notifyWebviewContentDragEnd turns it back on, so the two calls must come in pairs, or
     * the pager stays locked.
     */
    @Override
    public void notifyWebviewContentDragStart() {
        if (contentViewPager != null) {
            contentViewPager.setPagingEnabled(false);
        }
    }

    @Override
    public void notifyWebviewContentDragEnd() {
        if (contentViewPager != null) {
            contentViewPager.setPagingEnabled(true);
        }

    }

    @Override
    public Editor getEditor() {

        return editor;
    }


    /**
     * Always returns null here, so callers get no annotation controller from this activity.
     */
    @Override
    public AnnotationController getAnnotationController() {
        return null;
    }

    @Override
    public ToolPanelController getToolPanelController() {

        return toolPanelController;
    }

    private ToolPanelController toolPanelController;

    /**
     * Swaps the left drawer to the annotation panel and, once it is in place, clicks the pencil
     * tool. Then it shows the annotation toolbar, whose close action returns to projection mode,
     * and shows the editor. The activity is taken off the event bus while annotating and put back
     * on by switchToProjectionMode.
     */
    private void switchToAnnotationMode() {
        drawerProjectorWrapper.switchDrawer(R.layout.fragment_drawer_annotation_panel, new AbstractDrawerWrapper.Callback() {
            @Override
            public void callback() {
                toolbarProjectorWrapper.getAnnotationToolbarWrapper().performButtonClick(R.id.tb_toolbox_pencil);
            }
        });
        toolbarProjectorWrapper.switchToAnnotationToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToProjectionMode();
            }
        });

        toolbarProjectorWrapper.getAnnotationToolbarWrapper().showEditor();

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Reverses switchToAnnotationMode: restores the default toolbar, hides the editor and
     * annotation toolbar, hides the tool panel toggle, and registers on the event bus again.
     */
    private void switchToProjectionMode() {
        toolbarProjectorWrapper.switchToDefaultToolbar();
        toolbarProjectorWrapper.getAnnotationToolbarWrapper().hideEditor();
        toolbarProjectorWrapper.getAnnotationToolbarWrapper().hide();

        findViewById(R.id.toolbox_panel_toggle_button).setVisibility(View.GONE);
        BusProvider.getInstance().register(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }

    private float mScale = 1f;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity go through
        // its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        // Toolbars and drawers are set up again on every resume, and the click callbacks are bound
        // to this activity. The home view goes to onClick; the other buttons go to onChecked and
        // onUnChecked.
        toolbarProjectorWrapper.setUpMainToolbar(R.id.toolbar_projector);

        toolbarProjectorWrapper.bindOnClickCallback(R.id.comparator_remove, this);
        toolbarProjectorWrapper.bindOnClickCallback(R.id.projection_mode, this);
        toolbarProjectorWrapper.bindOnClickCallback(R.id.tb_annote, this);
        toolbarProjectorWrapper.bindOnClickCallback(R.id.tb_hide, this);
        toolbarProjectorWrapper.bindOnClickCallback(R.id.tb_back_to_epub, this);

        toolbarProjectorWrapper.bindHomeView(findViewById(R.id.tb_home));
        toolbarProjectorWrapper.setOnHomeClickListener(this);

        // The folder of the first item is what tb_back_to_epub passes on and what the projector
        // title shows; with an empty list it stays as it was.
        if (itemModelList.size() > 0) {
            folder = itemModelList.get(0).getFolder();
        }

        if (isProjectorMode()) {
            // Projection mode hides the comparator remove button and titles the screen with the
            // folder, or with the root label when there is no folder.
            toolbarProjectorWrapper.setButtonDisplayState(R.id.comparator_remove, false, false);
            toolbarProjectorWrapper.setProjectorTitle(getString(R.string.projector_title_projector, folder == null ? getString(R.string.cours_root) : folder.getTitle()));
        } else {
            toolbarProjectorWrapper.setProjectorTitle(getString(R.string.projector_title_comparator));
        }

        drawerProjectorWrapper.setUpDrawerLayout((CustomDrawerLayout) findViewById(R.id.drawer_layout));
        drawerProjectorWrapper.registDrawer(R.layout.fragment_drawer_annotation_panel,
                AnnotationControllerPanelFragment.class,
                Gravity.START);

        super.onResume();
        // Each resume resets the display mode: fewer than two items give a single page, otherwise
        // two pages side by side. A mode chosen earlier through the chooser does not survive a
        // pause.
        if (itemModelList.size() < 2) {
            setDisplayMode(DisplayMode.SIMPLE);
        } else {
            setDisplayMode(DisplayMode.DOUBLE_IN_HORIZON);
        }
        long endTimeOnResume= System.currentTimeMillis();
        Log.d(getClass().getCanonicalName(),"fin onResume time used:"+ ((float)(endTimeOnResume-startTime)/(float)1000)+" seconds");

    }

    /**
     * Hiding the toolbar slides the toggle button back into view so the toolbar can be reopened.
     * It then rebuilds every page, since the space available to the content has changed.
     */
    private void hideToolbar() {
        toolbarProjectorWrapper.hide();
        toolbarToggleButton.setVisibility(View.VISIBLE);
        toolbarToggleButton.animate().translationY(0).start();
        pagerAdapter.notifyDataSetChanged();

    }

    private void showToolbar() {
        // Slides the toggle up by its own height, out of view, while the toolbar comes back, then
        // rebuilds every page for the smaller content area.
        toolbarToggleButton.animate().translationY(-toolbarToggleButton.getHeight());
        toolbarProjectorWrapper.show();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Index of the visible pager page, kept in step by onPageSelected. It starts at 0 and is the
     * key for getRegisteredFragment.
     */
    private int currentPagerIndex = 0;


    private class ProjectorPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds only fragments the pager currently has instantiated, keyed by page position;
         * destroyItem removes them. A lookup for any other position returns null.
         */
        SparseArray<ProjectorFragment> registeredFragments = new SparseArray<>();

        public ProjectorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * In SIMPLE mode the page position is the item index. In the double modes page p shows
         * items 2p and 2p+1, the second only if it exists. With five items, page 2 gives
         * leftItemIndex 4, and since size - 1 = 4 is not greater than 4, that page shows item 4
         * alone. A new list is built for each fragment, so the fragment never holds the shared
         * static list.
         */
        @Override
        public Fragment getItem(int position) {
            int leftItemIndex, rightItemIndex;
            List<AbstractDocumentItemModel> itemModelList = new LinkedList<>();

            if (DisplayMode.SIMPLE == displayMode) {
                itemModelList.add(ProjectorActivity.itemModelList.get(position));
            } else {
                leftItemIndex = position * 2;
                itemModelList.add(ProjectorActivity.itemModelList.get(leftItemIndex));
                if ((ProjectorActivity.itemModelList.size() - 1) > leftItemIndex) {
                    rightItemIndex = position * 2 + 1;
                    itemModelList.add(ProjectorActivity.itemModelList.get(rightItemIndex));
                }
            }

            return ProjectorFragment.newInstance(itemModelList, displayMode);
        }

        /**
         * Returning POSITION_NONE for every object makes each notifyDataSetChanged destroy and
         * recreate all pages. That is how display mode, item and toolbar changes reach the
         * fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the fragment the base class returns, whether it was newly created or
            // restored, so popup and shape lookups can find it.
            ProjectorFragment fragment = (ProjectorFragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }


        /**
         * SIMPLE mode has one page per item. The double modes round up, so an odd count keeps a
         * last page with a single item: five items give ceil(2.5) = 3 pages, four give 2, and zero
         * give 0.
         */
        @Override
        public int getCount() {
            if (DisplayMode.SIMPLE == displayMode) {//simple display
                return itemModelList.size();
            } else {//double page display
                return (int) Math.ceil(ProjectorActivity.itemModelList.size() / (float) 2);
            }
        }


        public ProjectorFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

    /**
     * Its return values become dispatchTouchEvent's result, because that method returns
     * gestureDetector.onTouchEvent.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Double taps are reported as handled and trigger no other action here.
         */
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }


        /**
         * Returning true for down events makes the detector report every touch sequence's start as
         * consumed.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }


}
