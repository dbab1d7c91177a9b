/*
 * Shows a document resource full screen in a swipeable pager, with a toolbar for favourite, share,
 * download and print. A caller builds the launch intent through one of the static setResource
 * methods and IntentBuilder. The builder stores either one item model or a list of webview
 * containers as Gson JSON, together with the concrete class name and the EAN. onCreate rebuilds
 * that state, or rebuilds it from a control URI when the intent carries data. onStart then creates
 * the pager adapter and explicitly selects page 0, which starts the page's player and runs
 * refreshToolbarState. Nearly every handler reads the same shared fields: mItemModel,
 * mWebviewContainerList, epubManager, mResource and currentPagerIndex. pagerAdapter and
 * comparatorController exist only after onStart, so the popup and hide methods depend on onStart
 * having run.
 */
package com.welvitia.reader;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.comparator.ComparatorInvocationPopupController;
import com.welvitia.custome.widget.CustomViewPager;
import com.welvitia.db.ResourceTable;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.print.PrintActivity;
import com.welvitia.reader.annotations.PlaybackDialogFragment;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.shared.ActivityBase;
import com.welvitia.utils.ControlUriUtils;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.workspaces.personal.consultation.ConsultationPageFragment;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.models.User;
import com.dralavio.utils.PreferencesUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class PopupDisplayerActivity extends ActivityBase implements
        ViewPager.OnPageChangeListener, View.OnClickListener, PopupDisplayer {

    /**
     * Extra keys written by IntentBuilder.buildIntent and read back in onCreate: the serialized
     * object's class name, its JSON, and the book's EAN.
     */
    private static final String TAG_OBJ_CLASS = "saved_state_class";
    private static final String TAG_OBJ_JSON = "saved_state";
    private static final String TAG_EPUB_EAN = "saved_state_epub_ean";

    private View addFavorite;
    private View download;
    private CustomViewPager containerPager;
    /**
     * One entry per pager page when the activity is opened with a list. It is null when it is
     * opened with a single item model, and cleared in onDestroy.
     */
    private LinkedList<EPUBWebviewContainer> mWebviewContainerList;
    /**
     * Set by onPageSelected. It is used to find the current page's registered fragment and, in
     * refreshToolbarState, the matching container, so it must stay within the container list's
     * bounds.
     */
    private int currentPagerIndex;
    private DisplayPagerAdapter pagerAdapter;
    /**
     * Taken at the start of onCreate and used only to log elapsed seconds in onCreate and
     * onResume.
     */
    private long start;
    private View share;
    private View printView;
    /**
     * Comes from EpubManagerCache by EAN in onCreate and is passed to every page fragment and to
     * BookmarkController. It stays null when no EAN extra is given or loading fails, and the
     * background share check then reports false.
     */
    private EPUBManager epubManager;
    private BookmarkController bookmarkController;
    private ComparatorInvocationPopupController comparatorController;
    /**
     * Recomputed from scratch on every refreshToolbarState call before they drive the favourite
     * and share button visibility.
     */
    private boolean withFavorit = false;
    private boolean withShare = false;
    private TextView titleView;
    /**
     * The resource the toolbar acts on. refreshToolbarState resets it to null and derives it again
     * from the item model or the current page's container.
     */
    private EPUBRessource mResource;
    private AbstractDocumentItemModel mItemModel;
    /**
     * Set on the first call to displayHtmlReadabilityWarning so that later page changes never
     * repeat the check.
     */
    private boolean isWarningMessagePopupCalled = false;
    private ResourceSharedController resourceSharedController = null;
    private ResourceDownloadController resourceDownloadController = null;

    /**
     * Only recording entities are handled: their file path goes to the path/type overload as
     * audio. Any other item type is ignored.
     */
    @Override
    public void showPopup(AbstractDocumentItemModel item) {
        if (item instanceof RecordingItemEntity) {
            showPopup(((RecordingItemEntity) item).getFilePath(), ResourceFileType.AUDIO);
        }
    }

    /**
     * Plays audio with the manager of the fragment on the current page. Non-audio resources, or a
     * page with no registered fragment, produce nothing.
     */
    @Override
    public void showPopup(EPUBRessource item) {
        ConsultationPageFragment fragment = pagerAdapter
                .getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            EPUBManager epubManager = fragment.getEpubManager();
            if (EPUBRessource.Type.audio == item.getType()) {
                PlaybackDialogFragment.show(epubManager, item, getSupportFragmentManager());
            }
        }
    }

    /**
     * Same as the resource-only overload, except that when the fragment has no manager the book's
     * manager is fetched from EpubManagerCache by EAN.
     */
    @Override
    public void showPopup(String ean, EPUBRessource item) {
        ConsultationPageFragment fragment = pagerAdapter
                .getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            EPUBManager epubManager = fragment.getEpubManager();
            if (epubManager == null) {
                epubManager = EpubManagerCache.get(ean);
            }
            if (EPUBRessource.Type.audio == item.getType()) {
                PlaybackDialogFragment.show(epubManager, item, getSupportFragmentManager());
            }
        }
    }

    /**
     * A path that does not start with the app data directory (the parent of getFilesDir) is
     * treated as relative to the book and prefixed by plain concatenation with getPagesBaseDir.
     * For example, "audio/a.mp3" becomes the pages base dir followed by "audio/a.mp3", while a
     * path already under the data directory is played unchanged.
     */
    @Override
    public void showPopup(String path, ResourceFileType type) {
        ConsultationPageFragment fragment = pagerAdapter
                .getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            EPUBManager epubManager = fragment.getEpubManager();
            if (ResourceFileType.AUDIO == type) {
                if (!path.startsWith(Application.getContext().getFilesDir().getParentFile()
                        .getAbsolutePath())) {
                    path = epubManager.getPagesBaseDir() + path;
                }

                PlaybackDialogFragment.show(path, getSupportFragmentManager());
            }
        }
    }

    /**
     * Resolves the path like the overload above, but first falls back to the cached manager for
     * the EAN when the current fragment has none.
     */
    @Override
    public void showPopup(String ean, String path, ResourceFileType type) {
        ConsultationPageFragment fragment = pagerAdapter
                .getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            EPUBManager epubManager = fragment.getEpubManager();
            if (epubManager == null) {
                epubManager = EpubManagerCache.get(ean);
            }
            if (ResourceFileType.AUDIO == type) {
                if (!path.startsWith(Application.getContext().getFilesDir().getParentFile()
                        .getAbsolutePath())) {
                    path = epubManager.getPagesBaseDir() + path;
                }
                PlaybackDialogFragment.show(path, getSupportFragmentManager());
            }
        }
    }

    /**
     * This activity does nothing for click dispatch, extra webview display and page popups. The
     * popup interface's empty methods below exist only to satisfy it.
     */
    @Override
    public void dispatchClickEvent(float x, float y) {

    }

    @Override
    public void dispatchClickEvent(int ressourceId) {

    }

    @Override
    public void showExtraWebView(String ean, List<EPUBWebviewContainer> webViewList) {

    }

    @Override
    public void showExtraWebView(List<EPUBWebviewContainer> webViewList) {

    }

    @Override
    public void showPopup(String ean, int pageNumber, boolean useActivity, boolean speak) {

    }

    /**
     * Treats resID as an index into the current page's editor shapes. Returns null when there is
     * no editor model, no shape list, or the index is negative or past the end.
     */
    private Shape findShape(int resID) {
        ConsultationPageFragment fragment = pagerAdapter
                .getRegisteredFragment(currentPagerIndex);
        EditorModel editorModel = fragment.getEditorModel();
        if (editorModel != null) {
            List<Shape> shapes = editorModel.getShapes();
            if (shapes != null && resID >= 0 && resID < shapes.size()) {
                return shapes.get(resID);
            }
        }
        return null;
    }

    private Shape findShape(float x, float y) {
        return null;
    }

    /**
     * comparatorController is created in onStart, so this must not be reached before onStart has
     * run.
     */
    @Override
    public void notifyTouch() {
        if (containerPager != null)
            comparatorController.hide();
    }

    @Override
    public void notifyPanForKeyboard(int position) {
        // ne rien faire pour le moment
    }

    /**
     * Closing the popup finishes the whole activity, because the activity is the popup.
     */
    @Override
    public void closePopup() {
        finish();
    }

    @Override
    public void hidePopups() {
        if (containerPager != null)
            comparatorController.hide();
    }

    /**
     * Wraps the resource in a fresh BookmarkItemModel and sets its EAN only when non-null.
     * buildIntent therefore serializes a bookmark, and refreshToolbarState treats it as a
     * favourite candidate.
     */
    public static IntentBuilder setResource(EPUBRessource ressource, String sEan)
    {
        BookmarkItemModel item = new BookmarkItemModel();

        if (sEan != null) {
            item.setEpubEan(sEan);
        }
        item.setRessource(ressource);

        IntentBuilder builder = new IntentBuilder();
        builder.setmItemModel(item);
        builder.setEan(sEan);
        return builder;
    }

    /**
     * Each container in the list becomes one pager page. The list is copied by
     * setmWebviewContainerList.
     */
    public static IntentBuilder setResource(List<EPUBWebviewContainer> webViewList, String ean) {
        IntentBuilder builder = new IntentBuilder();
        builder.setmWebviewContainerList(webViewList);
        builder.setEan(ean);
        return builder;
    }

    /**
     * Same as the two-argument list builder, but also stores the parent activity on the builder.
     */
    public static IntentBuilder setResource(List<EPUBWebviewContainer> webViewList, String ean, AppCompatActivity parentActivity) {
        IntentBuilder builder = new IntentBuilder();
        builder.setmWebviewContainerList(webViewList);
        builder.setEan(ean);
        builder.setParentActivity(parentActivity);
        return builder;
    }

    /**
     * Builds a bare resource with only href and a type string, and leaves id unset.
     * refreshToolbarState then turns off both favourite and share for it, because both need a
     * non-empty id. A type outside the four handled cases leaves the resource type unset.
     */
    public static IntentBuilder setResource(String sRef, ResourceFileType type, String sEan) {
        IntentBuilder builder = new IntentBuilder();

        BookmarkItemModel item = new BookmarkItemModel();

        EPUBRessource ressource = new EPUBRessource();
        ressource.href = sRef;

        switch (type) {
            case VIDEO:
                ressource.type = "video";
                break;
            case AUDIO:
                ressource.type = "audio";
                break;
            case PDF:
                ressource.type = "pdf";
                break;
            case IMAGE:
                ressource.type = "image";
                break;
        }

        item.setRessource(ressource);
        builder.setmItemModel(item);
        builder.setEan(sEan);
        return builder;
    }

    /**
     * The EAN is read from the item itself, so item must not be null.
     */
    public static IntentBuilder setResource(AbstractDocumentItemModel item) {
        IntentBuilder builder = new IntentBuilder();
        builder.setmItemModel(item);
        builder.setEan(item.getEpubEan());
        return builder;
    }

    /**
     * Holds either an item model or a container list, plus the EAN. When both are set, buildIntent
     * serializes only the item model.
     */
    public static class IntentBuilder {

        LinkedList<EPUBWebviewContainer> mWebviewContainerList;
        AbstractDocumentItemModel mItemModel;
        String ean;
        AppCompatActivity parentActivity;

        public void setmItemModel(AbstractDocumentItemModel mItemModel) {
            this.mItemModel = mItemModel;
        }

        /**
         * Copies into a new LinkedList so later changes to the caller's list do not affect the
         * intent. Passing null throws.
         */
        public void setmWebviewContainerList(List<EPUBWebviewContainer> mWebviewContainerList) {
            this.mWebviewContainerList = new LinkedList<>(mWebviewContainerList);
        }

        public void setEan(String ean) {
            this.ean = ean;
        }

        public void setParentActivity(AppCompatActivity parentActivity)
        {
            this.parentActivity = parentActivity;
        }

        /**
         * Starts from the application context, which is why buildIntent sets
         * FLAG_ACTIVITY_NEW_TASK: Android requires it outside an activity context.
         */
        public void startActivity() {
            Application.getContext().startActivity(buildIntent());
        }

        /**
         * The class name goes in with getCanonicalName and comes back in onCreate through
         * Class.forName. For the list case the recorded class is EPUBWebviewContainer, which is
         * not an AbstractDocumentItemModel, so onCreate takes the list branch. With no model and
         * an empty or null list, no object extras are written and the pager ends up with zero
         * pages.
         */
        public Intent buildIntent() {
            Intent intent = new Intent(Application.getContext(), PopupDisplayerActivity.class);

            Gson gson = new Gson();
            String json = "";
            Class realType = null;

            if (mItemModel != null) {
                json = gson.toJson(mItemModel);
                realType = mItemModel.getClass();
            } else if (mWebviewContainerList != null && mWebviewContainerList.size() > 0) {
                // The anonymous TypeToken captures the generic LinkedList<EPUBWebviewContainer>
                // type so Gson serializes the elements with the declared element type.
                Type type = new TypeToken<LinkedList<EPUBWebviewContainer>>() {
                }.getType();
                json = gson.toJson(mWebviewContainerList, type);
                realType = EPUBWebviewContainer.class;
            }

            if (realType != null) {
                intent.putExtra(TAG_OBJ_CLASS, realType.getCanonicalName());
                intent.putExtra(TAG_OBJ_JSON, json);
            }

            if (ean != null) {
                intent.putExtra(TAG_EPUB_EAN, this.ean);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            return intent;
        }

    }

    /**
     * Rebuilds the pages on a configuration change. The adapter's notifyDataSetChanged clears its
     * registry, and getItemPosition returns POSITION_NONE, so every page fragment is recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        start = System.currentTimeMillis();

        Log.d(getClass().getCanonicalName(), "onCreate");

        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.dialog_popup_display);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Chargement du toolbar
        addFavorite = findViewById(R.id.tb_resource_add_favorite);
        share = findViewById(R.id.tb_resource_share);
        printView = findViewById(R.id.tb_resource_print);
        download = findViewById(R.id.tb_resource_download);
        titleView = (TextView) findViewById(R.id.popup_resource_title);

        containerPager = ButterKnife.findById(this, R.id.popup_displayer_pager);
        containerPager.addOnPageChangeListener(this);
        // After each layout change, restarts the current page's player and refreshes the toolbar.
        // This relies on pagerAdapter, which is assigned in onStart.
        containerPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ConsultationPageFragment fragment = pagerAdapter
                        .getRegisteredFragment(currentPagerIndex);
                if (fragment != null) {
                    fragment.startPlayer();
                }

                refreshToolbarState();
            }
        });

        // Sends the close action over LocalBroadcastManager so in-process listeners can react.
        // closeDialog then stops the current page's player and finishes.
        findViewById(R.id.tb_resource_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent captureWindow = new Intent("educadhoc.close.resource");
                LocalBroadcastManager
                        .getInstance(Application.getContext())
                        .sendBroadcast(captureWindow);
                closeDialog();
            }
        });

        if (getIntent() != null) {

            Uri uri = getIntent().getData();
            if (getIntent().getData() != null) {
                // The control URI path handles only OPEN_RESOURCE. It resolves the book through
                // ResourceTable.findAlternative from the URI's EAN and resource id, then wraps the
                // found resource in a BookmarkItemModel.
                ControlUriUtils.Info info = ControlUriUtils.parse(getIntent().getData());

                if (info != null && ControlUriUtils.Action.OPEN_RESOURCE.equals(info.action)) {
                    EPUBInfo epubInfo = ResourceTable.findAlternative(info.ean, info.resourceID);
                    if (epubInfo == null) {
                        // finish() does not return from onCreate, so the controller setup below
                        // still runs before the activity closes.
                        finish();
                    } else {
                        // Uses the EAN of the book that was found, which need not equal the EAN in
                        // the URI.
                        epubManager = EpubManagerCache.get(epubInfo.getEAN());

                        EPUBRessource ressource = EPUBRessource.find(epubManager, info.resourceID);

                        BookmarkItemModel item = new BookmarkItemModel();
                        item.setEpubEan(epubInfo.getEAN());
                        item.setRessource(ressource);

                        mItemModel = item;
                    }
                }
            } else {
                // Here className carries the class name written by buildIntent; objJson carries the
                // serialized object.
                String className = getIntent().getStringExtra(TAG_OBJ_CLASS);
                String objJson = getIntent().getStringExtra(TAG_OBJ_JSON);
                String ean = getIntent().getStringExtra(TAG_EPUB_EAN);

                // Both extras are required. Without them no model is loaded, getCount returns 0,
                // and the pager shows no pages.
                if (className != null && objJson != null) {
                    Gson gson = new Gson();
                    try {
                        Class type = Class.forName(className);

                        // Document models are rebuilt as their concrete class so the instanceof
                        // checks in refreshToolbarState and onClick (bookmark, capture) see the
                        // real type.
                        if (AbstractDocumentItemModel.class.isAssignableFrom(type)) {
                            mItemModel = (AbstractDocumentItemModel) gson.fromJson(objJson, type);
                        } else {
                            // si ce n'est pas assignable, on suppose que c'est via une liste
                            Type typeOfList = new TypeToken<LinkedList<EPUBWebviewContainer>>() {
                            }.getType();
                            mWebviewContainerList = gson.fromJson(objJson, typeOfList);
                        }

                        // On this path the manager is loaded only when an EAN extra was sent.
                        // Otherwise it stays null.
                        if (ean != null) {
                            epubManager = loadEPUBManager(ean);
                        }

                    } catch (ClassNotFoundException e) {
                        // An unknown class name leaves both mItemModel and mWebviewContainerList
                        // null, so no pages are shown.
                        e.printStackTrace();
                    }
                }
            }
        }

        // Created after epubManager is resolved so the controller shares the same manager,
        // possibly null.
        bookmarkController = new BookmarkController(this, epubManager);

        Log.d(getClass().getCanonicalName(), "fin create:"
                + (((float) (System.currentTimeMillis() - start)) / 1000) + " s");

        resourceSharedController= new ResourceSharedController(this);
        resourceDownloadController = new ResourceDownloadController(this);
    }

    private EPUBManager loadEPUBManager(String ean) {
        return EpubManagerCache.get(ean);
    }

    /**
     * Runs on every page selection and every pager layout change. It derives mResource and the
     * favourite and share flags, then sets the visibility of the title, share, download, print and
     * favourite views.
     */
    private void refreshToolbarState() {

        // Etat du toolbar
        withFavorit = false;
        withShare = false;

        titleView.setVisibility(View.GONE);

        mResource = null;

        // The connected user's id drives both the teacher check and the share-state lookups below.
        int idUser = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();

        // A bookmark item always enables the favourite button and provides the resource when it
        // has one.
        if (mItemModel != null && mItemModel instanceof BookmarkItemModel) {
            BookmarkItemModel bookmarkItemModel =
                    (BookmarkItemModel) mItemModel;

            if (bookmarkItemModel.getRessource() != null)
                mResource = bookmarkItemModel.getRessource();

            withFavorit = true;
        }

        // With any item model, sharing depends only on being a tablet. Capture items also show
        // their own title and hide the share button here.
        if (mItemModel != null) {
            withShare = DisplayUtils.isTablet(this);

            if (mItemModel instanceof CaptureItemEntity) {
                titleView.setText(mItemModel.getTitle());
                titleView.setVisibility(View.VISIBLE);
                share.setVisibility(View.GONE);
            }

        }

        // On a container page, the current container's resource replaces whatever the item model
        // gave. currentPagerIndex must be less than the list size.
        if (mWebviewContainerList != null && mWebviewContainerList.size() > 0) {
            EPUBWebviewContainer container = mWebviewContainerList.get(currentPagerIndex);

            if (container.getEpubResource() != null) {
                mResource = container.getEpubResource();
                withFavorit = true;
            }
        }

        // When a resource is known, its id decides both flags. A null or empty id, as from
        // setResource(sRef, type, sEan), turns off both favourite and share, even on a tablet.
        if (mResource != null) {
            withFavorit = mResource.id != null && !TextUtils.isEmpty(mResource.id);
            withShare = mResource.id != null && !TextUtils.isEmpty(mResource.id)
                    && DisplayUtils.isTablet(this);
        }

        // Sharing stays off for a user whose teacher id is 0, or who has no stored user, whatever
        // was decided above.
        User connectedUser = HelperFactory.getHelper().getUserDAO().getByUserId(idUser);
        if (connectedUser == null || connectedUser.getTeacherId() == 0) {
            withShare = false;
        }

        // The share-state lookup runs in doInBackground. onPostExecute then updates the title,
        // share, download and print views on the main thread.
        if (mResource != null) {
            final int id = idUser;
            // on charge de manière asynchrone si la ressource est partagée ou non
            // si oui alors on affiche le toolbar
            AsyncTask<String, Integer, Boolean> asyncTask = new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected void onPostExecute(Boolean shared) {
                    titleView.setText(mResource.titre);
                    titleView.setVisibility(View.VISIBLE);

                    // Share shows only when both the local rules allow it and the background
                    // lookup reported the resource as shared.
                    if (withShare && shared) {
                        share.setVisibility(View.VISIBLE);
                    } else {
                        share.setVisibility(View.GONE);
                    }

                    if (mResource.isDownloadable(epubManager)) {
                        download.setVisibility(View.VISIBLE);
                    } else {
                        download.setVisibility(View.GONE);
                    }

                    printView.setVisibility(isPrintable() ? View.VISIBLE : View.GONE);
                }

                @Override
                protected Boolean doInBackground(String... params) {
                    if (epubManager == null) {
                        return false;
                    }
                    return resourceSharedController
                            .setResourceEpubShared(
                                    id,
                                    epubManager.getEpub().getEAN(),
                                    mResource.id
                            );
                }
            };
            asyncTask.execute();
        } else if (mItemModel != null) {
            resourceSharedController.setResourceFileShared(
                    idUser, mItemModel
            );

            if (withShare) {
                share.setVisibility(View.VISIBLE);
                download.setVisibility(View.VISIBLE);
            } else {
                share.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
            }
        }

        // setCurrentResource must precede the toggle so the button reflects that resource's
        // bookmark state. mResource is null here when a bookmark item carries no resource.
        if (withFavorit) {
            addFavorite.setVisibility(View.VISIBLE);

            bookmarkController.setCurrentResource(mResource);
            bookmarkController.toggleResourceBookmarked(addFavorite);
        } else {
            addFavorite.setVisibility(View.GONE);
        }

        displayHtmlReadabilityWarning();
    }

    /**
     * Printing needs a resource, is never offered on smartphones, and is excluded for audio and
     * video resources.
     */
    boolean isPrintable()
    {
        if(mResource == null) return false;

        if(DisplayUtils.isSmartphone(this)) return false;

        return mResource.getType() != EPUBRessource.Type.audio
            && mResource.getType() != EPUBRessource.Type.video;
    }

    /**
     * Not shown on tablets. The once-only flag is set before the preference check, so a page that
     * skips the warning because of the preference or a non-html resource never retries it.
     */
    void displayHtmlReadabilityWarning() {
        if (DisplayUtils.isTablet(this)) {
            return;
        }
        if (isWarningMessagePopupCalled) {
            return;
        }
        isWarningMessagePopupCalled = true;

        if (PreferencesUtils.isHtmlWarningPopupDisplay(this)) {
            return;
        }

        EPUBRessource epubRessource = mResource;
        if (epubRessource != null && epubRessource.getType() == EPUBRessource.Type.html) {
            AlertDialogLoader.showHtmlReadabilityWarning(this);
        }
    }

    /**
     * Destroys the current page's player before finishing so playback does not outlive the popup.
     */
    public void closeDialog() {
        ConsultationPageFragment fragment = pagerAdapter
                .getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            fragment.destroyPlayer();
        }
        finish();
    }

    /**
     * A new comparator controller and a new adapter are built on every start, and page 0 is
     * selected again each time.
     */
    @Override
    public void onStart() {
        super.onStart();

        comparatorController = new ComparatorInvocationPopupController(this);
        share.setOnClickListener(this);
        printView.setOnClickListener(this);

        download.setOnClickListener(this);

        addFavorite.setOnClickListener(this);

        // le pageviewer
        pagerAdapter = new DisplayPagerAdapter(getSupportFragmentManager());
        containerPager.setAdapter(pagerAdapter);
        containerPager.setCurrentItem(0);
        // A long press disables swiping. Paging stays off until the next onStart sets it again
        // below.
        containerPager.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                containerPager.setPagingEnabled(false);
                return false;
            }
        });

        // A single container gets no swiping. Item models and lists of two or more containers can
        // page.
        if (mWebviewContainerList != null && mWebviewContainerList.size() == 1) {
            containerPager.setPagingEnabled(false);
        } else {
            containerPager.setPagingEnabled(true);
        }

        // Runs the page-0 selection logic explicitly after the pager's queued work, so the first
        // page's player starts and the toolbar is refreshed.
        containerPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(0);
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the models before notifying the adapter, so getCount reports 0 and no page keeps
        // a reference to them.
        mItemModel = null;
        if (mWebviewContainerList != null) {
            mWebviewContainerList.clear();
        }
        mWebviewContainerList = null;
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(getClass().getCanonicalName(), "onResume:"
                + (((float) (System.currentTimeMillis() - start)) / 1000) + " s");

        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Stores the index first, because both the fragment lookup and refreshToolbarState read
     * currentPagerIndex.
     */
    @Override
    public void onPageSelected(int position) {
        currentPagerIndex = position;

        ConsultationPageFragment fragment = pagerAdapter
                .getRegisteredFragment(currentPagerIndex);
        if (fragment != null) {
            fragment.startPlayer();
        }

        refreshToolbarState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {

                case R.id.tb_resource_add_favorite:
                    // The dialog's checked callback re-reads the bookmark state into the favourite
                    // button. Unchecking needs no update here.
                    bookmarkController.showAddResourceFavoriDialog(new OnToolbarCheckedCallback() {
                        @Override
                        public void onChecked(View view) {
                            bookmarkController.toggleResourceBookmarked(addFavorite);
                        }

                        @Override
                        public void onUnChecked(View view) {
                        }
                    });
                    break;

                case R.id.tb_resource_download:
                    // Allow to download resource via custom popup
                    if (mResource == null && mItemModel instanceof CaptureItemEntity) {
                        downloadCaptureItem();
                    } else {
                        downloadResource();
                    }
                    break;
                case R.id.tb_resource_print:
                    printCurrentResource();
                    break;
                case R.id.tb_resource_share:
                    // Sharing resource with a custom popup
                    resourceSharedController.openShareResourcePopup();
                    break;
            }
        }
    }

    private void printCurrentResource()
    {
        // Relies on mResource and epubManager being set. The print button only appears when
        // isPrintable finds a non-audio, non-video resource on a non-smartphone.
        final Intent intent = PrintActivity.createIntent(this, mResource.id, epubManager.getEpub().getEAN());
        startActivityForResult(intent, PrintActivity.REQUEST_CODE);
    }

    /**
     * Suggests the file's last path segment as the name. Request code 0 ties the folder picker
     * result to onActivityResult.
     */
    void downloadCaptureItem() {

        // mettre le nom du fichier
        // comme emplacement d'origine, donner le chemin
        // ouvrir la fenetre d'enregistrement du fichier.
        File file = new File(((CaptureItemEntity) mItemModel).getFilePath());

        resourceDownloadController.setUrlResource(file);
        resourceDownloadController.setFileName(file.getName());
        resourceDownloadController.openExplorer(0);
    }


    void downloadResource() {

        // mettre le nom du fichier
        // comme emplacement d'origine, donner le chemin
        // ouvrir la fenetre d'enregistrement du fichier.
        File modifiedResource = mResource.getDownloadFile(epubManager);

        // Without a modified copy, the file is the resource itself, whose href is relative to the
        // book's package folder. The suggested file name is href unchanged, in both cases.
        if (modifiedResource == null) {
            resourceDownloadController
                    .setUrlResource(EPUBRessource.getResourceFile(epubManager, mResource.href));
        } else {
            resourceDownloadController.setUrlResource(modifiedResource);
        }

        // For href "images/a.png", the name passed is "images/a.png", directory part included.
        resourceDownloadController.setFileName(mResource.href);
        resourceDownloadController.openExplorer(0);
    }

    /**
     * Cancelled or failed results are ignored. Only request code 0, the folder picker opened by
     * both download methods, starts a copy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        // request code passed to openExplorer(0): the user picked a destination folder
        if (requestCode == 0) {
            Uri uri = data
                    .getData();
            // Persists read and write permission on the chosen tree so the copy can keep writing
            // after this callback returns.
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            DocumentFile dir = DocumentFile
                    .fromTreeUri(this, uri);
            resourceDownloadController.startCopyResource(this, dir);
        }
    }

    @Override
    public void notifyWebviewContentDragStart() {

    }

    @Override
    public void notifyWebviewContentDragEnd() {

    }

    @Override
    public void setWebViewEditableOffsetY(int y) {

    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public AnnotationController getAnnotationController() {
        return null;
    }

    /**
     * Gives one page for an item model, otherwise one per container. It keeps a registry of live
     * fragments by position so the activity can reach the current page's player and manager.
     */
    private class DisplayPagerAdapter extends FragmentStatePagerAdapter {

        SparseArray<ConsultationPageFragment> registeredFragments = new SparseArray<>();

        public DisplayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The item model takes precedence over the container list, matching getCount.
         */
        @Override
        public Fragment getItem(int position) {
            if (mItemModel != null) {
                return ConsultationPageFragment.newInstance(mItemModel);
            } else if (mWebviewContainerList != null) {
                return ConsultationPageFragment.newInstance(mWebviewContainerList.get(position));
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ConsultationPageFragment fragment = (ConsultationPageFragment)
                    super.instantiateItem(container, position);
            fragment.setEpubManager(epubManager);
            if (mItemModel != null) {
                fragment.setItemModel(mItemModel);
            } else if (mWebviewContainerList != null) {
                fragment.setWebviewContainer(mWebviewContainerList.get(position));
            }

            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Unregisters before the superclass destroys the fragment, so lookups for off-screen
            // positions return null.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages instead
            // of keeping existing fragments.
            return POSITION_NONE;
        }

        /**
         * Get the number of views available.
         *
         * @return The number of views available.
         */
        @Override
        public int getCount() {
            // An item model always gives exactly one page. A container list gives its size, and
            // neither gives 0.
            int count = 0;

            if (mItemModel != null) {
                count = 1;
            } else if (mWebviewContainerList != null) {
                count = mWebviewContainerList.size();
            }

            Log.d("adapter_count", "" + count);

            return count;
        }

        public ConsultationPageFragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // Clears the registry before the superclass rebuilds, so getRegisteredFragment returns
            // null until pages are instantiated again.
            registeredFragments.clear();
            super.notifyDataSetChanged();
        }
    }


}
