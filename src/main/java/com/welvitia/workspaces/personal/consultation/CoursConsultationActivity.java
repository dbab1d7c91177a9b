/*
 * Shows the non-folder documents of one folder as swipeable pages in a ViewPager, one
 * ConsultationPageFragment per document, and lets graphic pages be annotated through a single
 * shared Editor. onStart reads the mode from the intent, loadDocument fills itemModelList from the
 * folder controller and finds the page index of the requested item, and the pager is moved there.
 * onPageSelected then hands the selected page's editor model and annotation controller to the
 * shared Editor and refreshes the toolbar. Popup requests coming from pages are routed through the
 * fragment registered at lastViewPager, so they do nothing before a page has been selected.
 * Entering edit mode unregisters this activity from the event bus and leaving it registers again,
 * kept paired with onStart and onStop through registeredOnBus.
 */
package com.welvitia.workspaces.personal.consultation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.comparator.ProjectorActivity;
import com.welvitia.components.drawer.AbstractDrawerWrapper;
import com.welvitia.components.rteditor.RTEditorManager;
import com.welvitia.components.rteditor.rteditor.LinkPopupManager;
import com.welvitia.components.rteditor.rteditor.api.RTApi;
import com.welvitia.components.rteditor.rteditor.api.RTMediaFactoryImpl;
import com.welvitia.components.rteditor.rteditor.api.RTProxyImpl;
import com.welvitia.components.rteditor.toolbar.HorizontalRTToolbar;
import com.welvitia.context.folder.FolderController;
import com.welvitia.custome.widget.CheckableImageButton;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.custome.widget.CustomViewPager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.AnnotationControllerPanelFragment;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.PopupDisplayer;
import com.welvitia.reader.PopupDisplayerActivity;
import com.welvitia.reader.annotations.EditorEventDispatcher;
import com.welvitia.reader.annotations.GraphicEditor;
import com.welvitia.reader.annotations.PlaybackDialogFragment;
import com.welvitia.reader.annotations.RichTextEditorController;
import com.welvitia.reader.annotations.ToolPanelController;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.editor.ShapeActionPopupController;
import com.welvitia.reader.annotations.event.RecordingConfirmEvent;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.RecordingPanelController;
import com.welvitia.reader.annotations.panel.fragment.RecordingPanelFragment;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.annotations.widget.EditorView;
import com.welvitia.reader.drawerfragments.ManuelSelectorFragment;
import com.welvitia.shared.ActivityBase;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;
import com.dralavio.misc.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CoursConsultationActivity extends ActivityBase
        implements  View.OnClickListener, GraphicEditor, PopupDisplayer, ViewPager.OnPageChangeListener {

    public static final String TAG_CURRENT_ITEM_CLASS = "current_consultation_item_class";
    /**
     * Written by createIntent, and read by loadDocument when no folder controller is cached yet.
     */
    public static final String TAG_CURRENT_ITEM_FOLDER_ID = "current_consultation_item_folder_id";
    public static final String TAG_CURRENT_ITEM_ID = "current_consultation_item_id";

    /**
     * Extra keys written by createIntent. onCreate copies a saved state bundle over the intent
     * extras, so onStart and loadDocument read every key from getIntent() in both cases.
     */
    private static final String TAG_ITEM_ID= "item_id";
    private static final String TAG_ITEM_CLASS_NAME= "consultation_item_class";
    private static final String TAG_POPUP_DIALOG = "popup_dialog_displayer";
    private static final String TAG_DEFAULT_MODE = "default_mode";

    private TextView folderTitle;

    /**
     * Document of the selected page. loadDocument sets it to the requested item and onPageSelected
     * sets it on each page change. It stays null until one is found, and while null,
     * refreshButtonsState and both mode switches do nothing.
     */
    private AbstractDocumentItemModel currentDocumentItem;
    /**
     * One Editor shared by all pages: onPageSelected swaps in the selected page's EditorModel. It
     * is registered on the bus from onStart to onStop.
     */
    private Editor editor;

    private Button action;

    private EditorEventDispatcher editorEventDispatcher;
    private EditorModel editorModel;

    private CustomViewPager containerViewPager;
    private ConsultationPagerAdapter containerPagerAdapter;

    /**
     * Last keyboard height in pixels, measured by the global layout listener set up in initEditor.
     */
    public int heightAfterKeybordDisplayed;
    /**
     * Vertical position of the edited web view content, reported through
     * setWebViewEditableOffsetY. The layout listener pans the screen when it exceeds the keyboard
     * height and then resets it to 0, so each report causes at most one pan.
     */
    public int webViewEditableOffsetY;

    private ToolbarCoursConsultationWrapper toolbarWrapper;
    private DrawerCoursConsultationWrapper drawerWrapper;

    /**
     * Non-folder items of the current folder, in their order after reorderAll. Pager count and
     * positions map straight onto this list, so loadDocument clears and refills it before each
     * notifyDataSetChanged.
     */
    private List<AbstractDocumentItemModel> itemModelList = new ArrayList<>();
    /**
     * Static, so it outlives this activity instance. onStop sets it to null, so that the next
     * loadDocument resolves the folder from the navigation again.
     */
    private static FolderController foldercontroller;

    private ToggleButton editorMode;
    private CheckableImageButton preview;
    private View toolbarToggleButton;

    /**
     * Position of the selected page, -1 before the first onPageSelected. Every lookup of the
     * current fragment uses it; getRegisteredFragment(-1) returns null, so the popup methods do
     * nothing until a page has been selected.
     */
    private int lastViewPager = -1;


    public enum ConsultationMode {
        CONSULTATION, MODIFICATION
    }

    /**
     * Parsed from the intent in onStart. While it is MODIFICATION, each selected page opens the
     * annotation toolbar once loaded; only switchToConsultationMode and onStart set it back.
     */
    private ConsultationMode consultationMode;

    /**
     * True while this activity is registered on the event bus. It is checked before registering or
     * unregistering, so every register stays matched by one unregister.
     */
    private boolean registeredOnBus;

    private ToolPanelController toolPanelController;

    /**
     * Taken from the selected page fragment in onPageSelected, so it is null until a registered
     * page has been selected.
     */
    private AnnotationController annotationController;

    @Override
    public void showPopup(AbstractDocumentItemModel item) {
        if (item instanceof RecordingItemEntity) {
            RecordingItemEntity re = (RecordingItemEntity) item;
            showPopup(re.getFilePath(), ResourceFileType.AUDIO);
        } else {
            PopupDisplayerActivity.setResource(item).startActivity();
        }
    }

    @Override
    public void showPopup(EPUBRessource resource) {
        ConsultationPageFragment consultationPageFragment = containerPagerAdapter.getRegisteredFragment(lastViewPager);
        if (consultationPageFragment != null) {
            EPUBManager epubManager = consultationPageFragment.getEpubManager();
            if (EPUBRessource.Type.audio == resource.getType()) {
                PlaybackDialogFragment.show(epubManager, resource, getSupportFragmentManager());
            } else {
                PopupDisplayerActivity.setResource(resource, epubManager.getEpub().getEAN()).startActivity();
            }
        }
    }

    @Override
    public void showPopup(String epubEan, EPUBRessource resource) {
        ConsultationPageFragment consultationPageFragment = containerPagerAdapter.getRegisteredFragment(lastViewPager);
        if (consultationPageFragment != null) {
            EPUBManager epubManager = consultationPageFragment.getEpubManager();
            if (EPUBRessource.Type.audio == resource.getType()) {
                PlaybackDialogFragment.show(epubManager, resource, getSupportFragmentManager());
            } else {
                PopupDisplayerActivity.setResource(resource, epubEan).startActivity();
            }
        }
    }

    @Override
    public void showPopup(String ean, int page, boolean withAnnotation, boolean enrichmentsOnly) {
        EPUBWebviewContainer webview = new EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement.HTML, null, 0, 0);
        webview.setPage(page);
        webview.setWithAnnotation(withAnnotation);
        webview.setSinglePage(enrichmentsOnly);
        PopupDisplayerActivity.setResource(Arrays.asList(webview), ean).startActivity();
    }

    @Override
    public void showPopup(String filepath, ResourceFileType type) {
        ConsultationPageFragment consultationPageFragment = containerPagerAdapter.getRegisteredFragment(lastViewPager);
        if (consultationPageFragment != null) {
            EPUBManager epubManager = consultationPageFragment.getEpubManager();
            if (ResourceFileType.AUDIO == type) {
                if (!filepath.startsWith(Application.getContext().getFilesDir().getParentFile().getAbsolutePath())) {
                    filepath = epubManager.getPagesBaseDir() + filepath;
                }
                PlaybackDialogFragment.show(filepath, getSupportFragmentManager());
            } else {
                PopupDisplayerActivity.setResource(filepath, type, epubManager.getEpub().getEAN()).startActivity();
            }
        }
    }

    @Override
    public void showPopup(String epubEan, String resourcePath, ResourceFileType resourceFileType) {
        ConsultationPageFragment consultationPageFragment = containerPagerAdapter.getRegisteredFragment(lastViewPager);
        if (consultationPageFragment != null) {
            EPUBManager epubManager = consultationPageFragment.getEpubManager();
            if (epubManager == null) {
                epubManager = EpubManagerCache.get(epubEan);
            }
            if (ResourceFileType.AUDIO == resourceFileType) {
                if (!resourcePath.startsWith(Application.getContext().getFilesDir().getParentFile().getAbsolutePath())) {
                    resourcePath = epubManager.getPagesBaseDir() + resourcePath;
                }
                PlaybackDialogFragment.show(resourcePath, getSupportFragmentManager());
            } else {
                PopupDisplayerActivity.setResource(resourcePath, resourceFileType, epubManager.getEpub().getEAN()).startActivity();
            }
        }
    }

    @Override
    public void showExtraWebView(List<EPUBWebviewContainer> webviews) {
        ConsultationPageFragment consultationPageFragment = containerPagerAdapter.getRegisteredFragment(lastViewPager);
        if (consultationPageFragment != null) {
            PopupDisplayerActivity.setResource(webviews, consultationPageFragment.getEpubManager().getEpub().getEAN()).startActivity();
        }
    }

    @Override
    public void showExtraWebView(String epubEan, List<EPUBWebviewContainer> extraWebview) {
        PopupDisplayerActivity.setResource(extraWebview, epubEan).startActivity();
    }

    @Override
    public void closePopup() {

    }

    @Override
    public void dispatchClickEvent(int eventType) {
        getEditorEventDispatcher().dispatchClickEvent(eventType);
    }

    @Override
    public void dispatchClickEvent(float x, float y) {
        getEditorEventDispatcher().dispatchClickEvent(x, y);
    }

    @Override
    public void notifyTouch() {

    }

    @Override
    public void hidePopups() {

    }

    public EditorEventDispatcher getEditorEventDispatcher() {
        return editorEventDispatcher;
    }

    /**
     * @param offset the actual top offset to move the main activity, or ZERO to go back to origine
     */
    @Override
    public void notifyPanForKeyboard(int offset) {
        findViewById(R.id.main_container).setY((float) (-offset));
    }


    @Override
    public void setWebViewEditableOffsetY(int webViewEditableOffsetY) {
        this.webViewEditableOffsetY = webViewEditableOffsetY;
    }

    @Override
    public void notifyWebviewContentDragStart() {
        // Paging is switched off while content inside a page's web view is dragged, so the drag is
        // not taken as a page swipe. The end notification switches it back on.
        if (containerViewPager != null) {
            containerViewPager.setPagingEnabled(false);
        }
    }

    @Override
    public void notifyWebviewContentDragEnd() {
        if (containerViewPager != null) {
            containerViewPager.setPagingEnabled(true);
        }
    }

    @Override
    public AnnotationController getAnnotationController() {
        return annotationController;
    }

    public EditorModel getEditorModel() {
        return editorModel;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tb_home:
                    Intent intentPersonnalHome = new Intent(this, PersonalWorkspaceActivity.class);
                    intentPersonnalHome.putExtra("last_consult_folder_id", -1);
                    startActivity(intentPersonnalHome);
                    finish();
                    break;
                case R.id.toolbar_toggle:
                    showToolbar();
                    break;

            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (lastViewPager > -1 && lastViewPager != position) {
            ConsultationPageFragment consultationPageFragment = containerPagerAdapter.getRegisteredFragment(lastViewPager);
            if (consultationPageFragment != null) {
                consultationPageFragment.closePlayer();
            }
        }
        lastViewPager = position;

        ConsultationPageFragment consultationPageFragment = containerPagerAdapter.getRegisteredFragment(lastViewPager);
        if (consultationPageFragment != null) {
            consultationPageFragment.zoomOut();
            consultationPageFragment.startPlayer();

            editorModel = consultationPageFragment.getEditorModel();
            annotationController = consultationPageFragment.getAnnotationController();

            // A null model leaves the previous page's model in the editor.
            if (editorModel != null) {
                editor.setModel(editorModel);
            }

            // In MODIFICATION mode the annotate button is triggered only after the page reports it
            // has loaded. For example, a page created from the toolbar sets MODIFICATION and
            // selects lastViewPager + 1, so the new page opens straight into annotation.
            switch (consultationMode) {
                case MODIFICATION:
                    consultationPageFragment.setOnLoadCompleteCallback(
                            new ConsultationPageFragment.OnLoadComplateCallback() {
                                @Override
                                public void callback() {
                                    ToolbarCoursConsultationWrapper.triggerButtonAction(R.id.tb_annote);
                                }
                            }
                    );
                    break;
            }

        }

        // This runs even when the fragment is not registered yet. The list is empty when the
        // requested item was the folder's only document and no longer exists.
        if (position < itemModelList.size()) {
            currentDocumentItem = itemModelList.get(position);
        }
        // Runs even when no item was found; refreshButtonsState returns early while
        // currentDocumentItem is null.
        refreshButtonsState();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Checked shows the button at full opacity, unchecked at half opacity.
     */
    private void updatePreviewBtnCheckState(boolean isChecked) {
        preview.setChecked(isChecked);
        if (isChecked) {
            preview.animate().alpha(1.0f);
        } else {
            preview.animate().alpha(0.5f);
        }
    }

    @Subscribe
    public void onRecordingConfirmEvent(RecordingConfirmEvent event) {

    }

    /**
     * Null when the selected page has not been instantiated yet or has already been destroyed by
     * the adapter.
     */
    public ConsultationPageFragment getCurrentPageFragment() {
        ConsultationPageFragment fragment = containerPagerAdapter.getRegisteredFragment(lastViewPager);
        return fragment;
    }

    /**
     * The preview button is shown only when the current page asks for it, and its checked state
     * follows whether that page shows its annotations. With no registered page, the button is
     * hidden.
     */
    private void updateAnnotationPreviewState() {
        ConsultationPageFragment cpf = getCurrentPageFragment();
        if (cpf != null && cpf.showAnnotationPreviewBtn()) {
            preview.setVisibility(View.VISIBLE);
            updatePreviewBtnCheckState(cpf.isAnnotationShown());
        } else {
            preview.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps a position-to-fragment map of the pages currently instantiated, filled in
     * instantiateItem and emptied in destroyItem, since FragmentStatePagerAdapter exposes no
     * lookup of its own. Every current-page lookup in the activity goes through
     * getRegisteredFragment.
     */
    private class ConsultationPagerAdapter extends FragmentStatePagerAdapter {

        SparseArray<ConsultationPageFragment> registeredFragments = new SparseArray<>();

        public ConsultationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions index itemModelList directly, so the list must only change right before
            // notifyDataSetChanged.
            AbstractDocumentItemModel itemModel = itemModelList.get(position);
            return ConsultationPageFragment.newInstance(itemModel);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Recorded after super.instantiateItem, which either reuses the fragment it still
            // holds for this position or creates one through getItem.
            ConsultationPageFragment fragment = (ConsultationPageFragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass tears the page down, so getRegisteredFragment returns
            // null for it from then on.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object ) {
            return POSITION_NONE; // force la recréation des fragments à chaque notifyDataSetChanged
        }

        @Override
        public int getCount() {
            return itemModelList.size();
        }

        public ConsultationPageFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

    }

    /**
     * A missing folder is stored as folder id 0. The class name stored with the id lets
     * loadDocument tell apart items of different types that share an id. The mode is stored by
     * name and parsed back with valueOf in onStart.
     */
    public static Intent createIntent(AbstractDocumentItemModel item, ConsultationMode consultationMode) {
        return new Intent(Application.getContext(), CoursConsultationActivity.class)
                .putExtra(TAG_ITEM_ID, item.getId())
                .putExtra(TAG_CURRENT_ITEM_FOLDER_ID, item.getFolder() == null ? 0 : item.getFolder().getId())
                .putExtra(TAG_ITEM_CLASS_NAME, item.getClass().getCanonicalName())
                .putExtra(TAG_DEFAULT_MODE, consultationMode.name());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, so its font handling applies to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Rebuilds itemModelList from the folder controller and returns the page index of the item
     * named in the intent, or 0 when no item matches. currentDocumentItem is only updated on a
     * match.
     */
    private int loadDocument() {
        itemModelList.clear();

        Bundle bundle = getIntent().getExtras();
        if (bundle == null || ! bundle.containsKey(TAG_ITEM_ID)) {
            finish();
        }

        int id = bundle.getInt(TAG_ITEM_ID, -1);
        String consultationItemClass = bundle.getString(TAG_ITEM_CLASS_NAME);

        // sécurité
        if (id > -1) {
            // The folder controller is resolved once per start. The navigation's current entry is
            // used when it casts to FolderController. If reading or casting it throws, a new
            // controller for the folder id in the extras is pushed onto the navigation instead.
            if (foldercontroller == null) {
                int folderId = bundle.getInt(TAG_CURRENT_ITEM_FOLDER_ID);
                try {
                    foldercontroller = (FolderController) PersonalWorkspaceController.getInstance().getNavigation().getCurrent();
                } catch (Exception e) {
                    foldercontroller = new FolderController(folderId);
                    PersonalWorkspaceController.getInstance().getNavigation().push(foldercontroller);
                }
            }
        }


        // Items are reordered before being read, so the page order matches the items' positions
        // after reordering.
        foldercontroller.getItemsManager().reorderAll();

        List<AbstractDocumentItemModel> items = foldercontroller.getItems();

        // Folders are skipped, so pages hold documents only, and a page index can differ from the
        // item's index in the folder.
        for (AbstractDocumentItemModel item : items) {
            if (! (item instanceof FolderItemModel)) {
                itemModelList.add(item);
            }
        }

        int index = 0;
        for (int i = 0; i < itemModelList.size(); ++i) {
            AbstractDocumentItemModel item = itemModelList.get(i);
            // Both the canonical class name, compared case-insensitively, and the id must match,
            // and the first match wins. For example, id 5 existing as two different item types is
            // resolved by the class name from the intent.
            if (item.getClass().getCanonicalName().equalsIgnoreCase(consultationItemClass)
                    && item.getId() == id) {
                currentDocumentItem = item;
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Editor getEditor() {
        return editor;
    }


    private EditorView editorView;

    /**
     * RichTextEditorController -> la richText editor
     * ToolPanelController -> left drawer
     */
    private void initEditor() {
        // The attachments and capture tools get book filters: a book passes only when
        // getCarttableItemsCount, or getCaptureItemsCount(true) respectively, is above zero.
        toolPanelController = new ToolPanelController(this);
        toolPanelController.addEpubSwitchableToolType(ToolType.ATTACHMENTS, new ManuelSelectorFragment.EpubFilterListener() {
            @Override
            public boolean onFiltre(EPUBInfo epubInfo) {
                return epubInfo.getCarttableItemsCount() > 0;
                    }
        });
        toolPanelController.addEpubSwitchableToolType(ToolType.CAPTURE, new ManuelSelectorFragment.EpubFilterListener() {
            @Override
            public boolean onFiltre(EPUBInfo epubInfo) {
                return epubInfo.getCaptureItemsCount(true) > 0;
            }
        });

        View btnToggle = findViewById(R.id.toolbox_panel_toggle_button);
        toolPanelController.setToggleButton((CheckableImageButton) btnToggle);

        // Tool buttons tagged with the recording panel controller's canonical class name show or
        // hide the recording view. Every other tool button opens or closes the left drawer.
        toolPanelController.setupCallback(
                new OnToolbarCheckedCallback() {
                    @Override
                    public void onChecked(View view) {
                        CheckableImageButton btn = (CheckableImageButton) view;
                        Object tag = btn.getTag();
                        if (RecordingPanelController.class.getCanonicalName().equals(tag)) {
                            RecordingPanelFragment.showRecordingView();
                        } else {
                            AbstractDrawerWrapper.openLeftDrawer(true);
                        }
                    }

                    @Override
                    public void onUnChecked(View view) {
                        CheckableImageButton btn = (CheckableImageButton) view;
                        Object tag = btn.getTag();
                        if (RecordingPanelController.class.getCanonicalName().equals(tag)) {
                            RecordingPanelFragment.hideRecordingView();
                        } else {
                            AbstractDrawerWrapper.closeLeftDrawer(true);
                        }
                    }
                });


        LinkPopupManager.configActivity(this);

        ViewGroup rteToolbarContainer = (ViewGroup) findViewById(R.id.rte_toolbar_container);
        HorizontalRTToolbar rteToolbar = (HorizontalRTToolbar) findViewById(R.id.rte_toolbar);

        // Needs toolbarWrapper, which onCreate creates before calling initEditor, because the rich
        // text controller takes its annotation toolbar wrapper.
        richTextEditorController = new RichTextEditorController(this,
                findViewById(R.id.richtext_editor_layout), findViewById(R.id.richtext_toolbar_layout),
                rteToolbarContainer, rteToolbar, toolbarWrapper.getAnnotationToolbarWrapper());

        editorView = (EditorView) findViewById(R.id.editor_view);

        // Created after editorView is found and before the editor is wired, since this popup
        // controller is given both.
        shapeActionPopupController = new ShapeActionPopupController(editorView, editor);

        editor.setOnUpdateListener(editorView);
        editor.setRichTextEditorController(richTextEditorController);
        editor.setToolPanelController(toolPanelController);
        editor.setShapeActionPopupController(shapeActionPopupController);

        // bind "biderectionnnel"
        editorView.setEditor(editor);

        // set up editor event dispatching
        editorEventDispatcher = new EditorEventDispatcher(this, editor);

        // set up soft keyboard showing/hiding handler
        final View activityRootView = findViewById(R.id.drawer_layout);
        // Runs on each global layout of the drawer layout. A nonzero keyboard height tells the
        // rich text controller where the keyboard region starts, less the toolbar height. A zero
        // height tells it the keyboard is gone and resets the pan.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int keyboardHeight = isKeyboardShown(activityRootView);
                if (keyboardHeight > 0) {
                    heightAfterKeybordDisplayed = keyboardHeight;
                    int[] location = new int[2];
                    activityRootView.getLocationOnScreen(location);
                    int locationY = location[1];
                    // Bottom of the root view on screen, minus the rich text toolbar height.
                    // Example: a root at y=0 measuring 1200 px with a 96 px toolbar gives 1104.
                    int absY = (int) (activityRootView.getMeasuredHeight() + locationY - getResources().getDimension(R.dimen.rt_toolbar_height));
                    richTextEditorController.keyboardDidAppear(absY);
                    // Pans only when the edited content sits lower than the keyboard height, and
                    // clears the offset afterwards so later layouts do not pan again. Example:
                    // offset 900 with keyboard 600 shifts the container up by 900 + 100 - 600 =
                    // 400 px.
                    if (webViewEditableOffsetY > keyboardHeight) {
                        notifyPanForKeyboard(webViewEditableOffsetY + /* small margin */ 100 - keyboardHeight);
                        setWebViewEditableOffsetY(0);
                    }
                } else {
                    richTextEditorController.keyboardDidDisappear();
                    notifyPanForKeyboard(0);
                }
            }
        });
    }

    /**
     * Returns the keyboard height in pixels, or 0 when it is not judged visible. Example: at
     * density 2, a root bottom of 1600 and a frame bottom of 1000 differ by 600, which is above
     * 256, so the root height minus the frame height is returned.
     */
    private int isKeyboardShown(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();

        final float heightDiff = rootView.getBottom() - r.bottom;
        // Threshold size: dp to pixels, multiply with display density
        boolean isKeyboardShown = heightDiff > 128 * metrics.density;

        if (isKeyboardShown) {
            return rootView.getHeight() - r.height();
        }

        return 0;
    }

    @Override
    public ToolPanelController getToolPanelController() {
        return toolPanelController;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        containerPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_consultation);

        if (savedInstanceState != null) {
            // Saved state is merged into the intent extras, so any keys saved there are read by
            // onStart and loadDocument as if they came with the intent.
            getIntent().putExtras(savedInstanceState);
        }

        // configure the UI
        folderTitle = ButterKnife.findById(this, R.id.folder_title);
        RTApi rtApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
        // The RTEditorManager singleton is initialized again with this activity on each create.
        RTEditorManager.getInstance().init(this, rtApi, savedInstanceState);

        toolbarWrapper = new ToolbarCoursConsultationWrapper(this);
        drawerWrapper = new DrawerCoursConsultationWrapper(this);

        editor = new Editor(this);

        toolbarWrapper.setupAnnotationToolbar(R.id.annotation_toolbar);


        preview = ButterKnife.findById(this, R.id.reader_actions_preview);
        toolbarToggleButton = ButterKnife.findById(this, R.id.toolbar_toggle);
        toolbarToggleButton.animate().alpha(0.5f).start();
        toolbarToggleButton.setOnClickListener(this);


        containerPagerAdapter = new ConsultationPagerAdapter(getSupportFragmentManager());
        containerViewPager = ButterKnife.findById(this, R.id.content_viewpager);
        containerViewPager.setAdapter(containerPagerAdapter);
        containerViewPager.addOnPageChangeListener(this);

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked redraws the current page's annotations through editorUpdate, and
                // unchecked clears them. The button's look is updated even when no page is
                // registered.
                ConsultationPageFragment consultationPageFragment = containerPagerAdapter.getRegisteredFragment(lastViewPager);
                if (consultationPageFragment != null) {
                    if (preview.isChecked()) {
                        consultationPageFragment.editorUpdate();
                    } else {
                        consultationPageFragment.editorClear();
                    }
                }
                updatePreviewBtnCheckState(preview.isChecked());
            }
        });

        initEditor();

        this.initActionBar();

    }

    private RichTextEditorController richTextEditorController;
    private ShapeActionPopupController shapeActionPopupController;

    /**
     * Only graphic items enter edit mode; for any other item nothing changes. Closing the
     * annotation toolbar returns to consultation mode, and quitting a tool controller clears the
     * annotation toolbar selections.
     */
    private void switchToEditMode() {
        if (currentDocumentItem != null && currentDocumentItem instanceof GraphicItemModel) {
            //effet de relachement de crayon
            toolPanelController.setOnControllerQuitCallback(new ToolPanelController.OnControllerQuitCallback() {
                @Override
                public void callback() {
                    toolbarWrapper.getAnnotationToolbarWrapper().clearSelections();
                }
            });
            toolbarWrapper.switchToAnnotationToolbar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToConsultationMode();
                }
            });

            preview.setVisibility(View.GONE);
            toolbarWrapper.getAnnotationToolbarWrapper().showEditor();
            registeredOnBus = false;
            // Unregistered while editing. switchToConsultationMode registers again unless onStart
            // already has, and onStart and onStop make the same pair. Every register must stay
            // matched by one unregister.
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Sets the mode to CONSULTATION for every item. The default toolbar, the hidden tool panel
     * toggle, the preview button and the bus registration are restored only for graphic items.
     */
    private void switchToConsultationMode() {
        consultationMode = ConsultationMode.CONSULTATION;

        if (currentDocumentItem != null && currentDocumentItem instanceof GraphicItemModel) {
            containerViewPager.getVisibility();

            toolbarWrapper.switchToDefaultToolbar();
            toolbarWrapper.getAnnotationToolbarWrapper().hideEditor();

            toolbarWrapper.getAnnotationToolbarWrapper().hide();

            findViewById(R.id.toolbox_panel_toggle_button).setVisibility(View.GONE);
            preview.setVisibility(View.VISIBLE);
            updateAnnotationPreviewState();

            if (!registeredOnBus) {
                BusProvider.getInstance().register(this);
                registeredOnBus = true;
            }
        }
    }

    @Override
    public void onPause() {
        doSaveData();
        super.onPause();
    }


    @Override
    protected void onStart() {
        super.onStart();
        consultationMode = ConsultationMode.valueOf(getIntent().getStringExtra(TAG_DEFAULT_MODE));
        final int index = loadDocument();
        containerPagerAdapter.notifyDataSetChanged();
        containerViewPager.setCurrentItem(index, true);

        // onPageSelected est appelé une fois le viewPager mis en page
        containerViewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(index);
            }
        });

        // registeredOnBus records this registration, so that switchToConsultationMode and onStop
        // do not register or unregister twice.
        BusProvider.getInstance().register(this);
        registeredOnBus = true;
        BusProvider.getInstance().register(editor);
    }

    @Override
    protected void onStop() {
        super.onStop();
        foldercontroller = null;
        if (registeredOnBus) {
            BusProvider.getInstance().unregister(this);
            registeredOnBus = false;
        }
        BusProvider.getInstance().unregister(editor);
    }

    public int getCurrentOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    protected void onResume() {

        this.toolbarWrapper.setUpMainToolbar(R.id.consultation_toolbar);
        OnToolbarCheckedCallback toolbarCheckedCallback = createOnCheckedCallback();

        toolbarWrapper.bindOnClickCallback(R.id.tb_back_to_folder, toolbarCheckedCallback);
        toolbarWrapper.bindOnClickCallback(R.id.consultation_projection, toolbarCheckedCallback);
        toolbarWrapper.bindOnClickCallback(R.id.tb_annote, toolbarCheckedCallback);
        toolbarWrapper.bindOnClickCallback(R.id.new_page, toolbarCheckedCallback);
        toolbarWrapper.bindOnClickCallback(R.id.tb_hide, toolbarCheckedCallback);
        toolbarWrapper.bindHomeView(findViewById(R.id.tb_home));
        toolbarWrapper.setOnHomeClickListener(this);

        drawerWrapper.setUpDrawerLayout((CustomDrawerLayout) findViewById(R.id.drawer_layout));
        drawerWrapper.registDrawer(R.layout.fragment_drawer_annotation_panel, AnnotationControllerPanelFragment.class, Gravity.START);


        if (currentDocumentItem == null) {
            final int index = loadDocument();
            containerPagerAdapter.notifyDataSetChanged();

            containerViewPager.setCurrentItem(index, true);

            containerViewPager.post(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(index);
                }
            });
        }

        super.onResume();
        // On s'assure que les boutons soient bien disabled si besoin:
        // l'edition n'est permise que pour les pages graphiques
        refreshButtonsState();
    }

    /**
     * Handles the main toolbar buttons bound in onResume. onUnChecked does nothing, so these
     * buttons act only when checked.
     */
    private OnToolbarCheckedCallback createOnCheckedCallback() {
        return new OnToolbarCheckedCallback() {
            @Override
            public void onChecked(View view) {
                if (view != null) {
                    switch (view.getId()) {
                        case R.id.consultation_projection:
                            // Projects the whole page list, not only the current item.
                            startActivity(ProjectorActivity.createIntent(itemModelList, ProjectorActivity.ProjectionMode.PROJECTION));
                            break;
                        case R.id.tb_back_to_folder:
                            // Returns to the workspace with the current item's folder id, or -1
                            // for an item without a folder; no id is added when no item is
                            // current. REORDER_TO_FRONT brings an existing workspace activity
                            // forward instead of stacking a new one.
                            Intent intentPersonnalHome = new Intent(CoursConsultationActivity.this, PersonalWorkspaceActivity.class);
                            if (currentDocumentItem != null) {
                                FolderItemModel folder = currentDocumentItem.getFolder();
                                intentPersonnalHome.putExtra(
                                        "last_consult_folder_id",
                                        folder == null ? -1 : folder.getId()
                                );
                            }
                            intentPersonnalHome.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intentPersonnalHome);
                            finish();
                            break;
                        case R.id.new_page:
                            // Inserts a page after the current item, at its position plus one, so
                            // currentDocumentItem must be set. When creation completes, the list
                            // is reloaded. On the next pager layout, the mode becomes MODIFICATION
                            // and the following page is selected, so onPageSelected opens it in
                            // annotation mode. The layout listener removes itself, so it fires
                            // once.
                            foldercontroller.doCreatePage(
                                    CoursConsultationActivity.this,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            loadDocument();
                                            containerPagerAdapter.notifyDataSetChanged();
                                            containerViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                                @Override
                                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                                    containerViewPager.removeOnLayoutChangeListener(this);
                                                    consultationMode = ConsultationMode.MODIFICATION;
                                                    containerViewPager.setCurrentItem(lastViewPager + 1, true);
                                                }
                                            });
                                        }
                                    },
                                    currentDocumentItem.getPosition() + 1
                            );
                            break;
                        case R.id.tb_annote:
                            // The annotation drawer is switched even when switchToEditMode leaves
                            // a non-graphic item unchanged.
                            switchToEditMode();
                            drawerWrapper.switchDrawer(R.layout.fragment_drawer_annotation_panel);
                            break;
                        case R.id.tb_hide:
                            hideToolbar();
                            break;
                    }
                }
            }

            @Override
            public void onUnChecked(View view) {
            }
        };
    }

    private void hideToolbar() {
        // Hiding the toolbar slides the toggle button into view and rebuilds all pages.
        // showToolbar moves the toggle up by its own height, then rebuilds the pages again.
        toolbarWrapper.hide();
        toolbarToggleButton.setVisibility(View.VISIBLE);
        toolbarToggleButton.animate().translationY(0).start();
        containerPagerAdapter.notifyDataSetChanged();
    }

    private void showToolbar() {
        toolbarToggleButton.animate().translationY(-toolbarToggleButton.getHeight());
        toolbarWrapper.show();
        // Rafraichir le viewPager apres le toggle de la toolbar
        containerPagerAdapter.notifyDataSetChanged();
    }

    private void doSaveData() {
        // Runs on every pause. PanelControllerFactory stores its settings here.
        saveThumbImage();

        saveEditorModel();

        PanelControllerFactory.getInstance().saveSettings();
    }

    private void saveEditorModel() {
        IdenticalContext context = new IdenticalContext();
        EditorModel model = editor.getModel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initActionBar() {
    }

    private void saveThumbImage() {

    }

    private void showItem(AbstractDocumentItemModel item) {

    }

    /**
     * Does nothing while currentDocumentItem is null. The folder label falls back to the root string
     * when the item has no folder, and to "" when the folder's title is null.
     */
    private void refreshButtonsState() {
        if (currentDocumentItem == null) {
            return;
        }



        FolderItemModel folder = currentDocumentItem.getFolder();
        String title;
        if (folder == null) {
            title = getResources().getString(R.string.cours_root);
        } else {
            title = folder.getTitle();
        }

        folderTitle.setText(title == null ? "" : title);
        this.toolbarWrapper.setTitle(currentDocumentItem.getTitle());

        // Annotation is enabled only for graphic items; any other item disables the annotate
        // button.
        if (currentDocumentItem instanceof GraphicItemModel) {
            toolbarWrapper.setButtonEnabled(R.id.tb_annote, true);
        } else {
            toolbarWrapper.setButtonEnabled(R.id.tb_annote, false);
        }

        updateAnnotationPreviewState();
    }

    private void updateActionBar(boolean done) {
        action.setVisibility(done ? View.VISIBLE : View.GONE);
    }

}
