/*
 * Shows a full-width popup listing the comparator slots held by the ComparatorController
 * singleton. The popup is anchored under a toggle view and dims the activity's main container
 * while open. The constructor builds the views, the adapter and the dismiss handling once. Callers
 * then set the toggle button, without which show does nothing, and may set the current EPUB
 * followed by a resource or a document; that installs an add listener and makes empty slots
 * clickable. Every add or remove goes through the singleton, then reloads the adapter through
 * updateData, which also enables or greys the projection button.
 */
package com.welvitia.comparator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.db.UserTable;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupController;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;
import com.welvitia.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ComparatorInvocationPopupController
        extends PopupController {
    private final Activity activity;

    private PopupWindow popup;
    /**
     * Anchor for the popup and the view unchecked on dismiss; show returns early while this is
     * null.
     */
    private View toggleButton;
    private View titleView;
    private RecyclerView recyclerView;
    private ComparatorPopupAdapter adapter;
    private ImageButton projectionButton;

    /**
     * currentEpub supplies the EAN sent to the projector and used to fetch the manager again;
     * epubManager is filled asynchronously from EpubManagerCache, so it can stay null until that
     * observable emits.
     */
    private EPUBInfo currentEpub;
    private EPUBManager epubManager;

    public ComparatorInvocationPopupController(final Activity activity) {
        this.activity = activity;
        View root = View.inflate(activity, R.layout.popup_comparator_invocation, null);

        // Refreshes the singleton before the adapter's first updateData below reads its entities.
        ComparatorController.getInstance().refresh();

        titleView = root.findViewById(R.id.comparator_title);
        recyclerView = ButterKnife.findById(root, R.id.grid);
        projectionButton = ButterKnife.findById(root, R.id.enlarge);

        // Inside the projector the enlarge button is hidden, and updateData then leaves its
        // enabled state and alpha alone, because it only adjusts a visible button.
        if (activity instanceof ProjectorActivity) {
            projectionButton.setVisibility(View.GONE);
        }
        projectionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing a showing popup runs the dismiss listener, which unchecks the toggle
                // and clears the dim before the projector starts.
                hide();
                AbstractToolbarWrapper.clearAllCheckedBtn();
                List<ComparatorEntity> entities = adapter.getData();
                List<AbstractDocumentItemModel> items = convertToDocumentItem(entities);

                Intent intent = ProjectorActivity.createIntent(items, ProjectorActivity.ProjectionMode.COMPARATOR);
                // The origin EAN extra is added only once setCurrentEpub has run.
                if(currentEpub != null) {
                    intent.putExtra("origin_epub_ean", currentEpub.getEAN());
                }
                activity.startActivity(intent);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        adapter = new ComparatorPopupAdapter(activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Fills the slots from the singleton; the projection button is passed so it is enabled
        // only while at least one entity exists.
        adapter.updateData(projectionButton);
        adapter.setRemoveClickListener(new ComparatorPopupAdapter.OnRemoveClickListener() {
            @Override
            public void onClick(int position) {
                // The position reported by the adapter's remove callback goes straight to the
                // singleton, then the list is reloaded from it.
                ComparatorController.getInstance().removeItem(position);
                adapter.updateData(projectionButton);
                if (activity instanceof ProjectorActivity) {
                    // met à jour la liste d'items de comparaison du ProjectorActivity
                    List<ComparatorEntity> entities = adapter.getData();
                    List<AbstractDocumentItemModel> items = convertToDocumentItem(entities);
                    ((ProjectorActivity) activity).updateItemList(items);
                }
            }
        });

        int popupWidth = DisplayUtils.getScreenSize().x;
        int popupHeight = activity.getResources().getDimensionPixelSize(R.dimen.popup_comparator_height);
        popup = new PopupWindow(root, popupWidth, popupHeight);
        // A background drawable, even a transparent one, is set together with outside-touchable so
        // touches outside the window can dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)));
        popup.setOutsideTouchable(true);
        // With clipping off the window may be placed beyond the screen bounds instead of being
        // pushed back inside them.
        popup.setClippingEnabled(false);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The toggle may be a checkable button, which is unchecked, or a Toolbar, whose
                // buttons are all cleared.
                if(toggleButton != null && toggleButton instanceof Checkable) {
                    ((Checkable) toggleButton).setChecked(false);
                }
                if (toggleButton != null && toggleButton instanceof Toolbar) {
                    AbstractToolbarWrapper.clearAllCheckedBtn();
                }
                // Removes the dim that show added; this clears every drawable on the main
                // container's overlay.
                clearDim((ViewGroup) activity.findViewById(R.id.main_container));
            }
        });
    }

    /**
     * Maps each entity, in order, to a document model. Entities whose docType equals
     * CaptureItemEntity's simple class name become captures built from the stored cover path, EAN,
     * title and id. All others are looked up as EPUB resources by EAN and resource id and wrapped
     * in a BookmarkItemModel titled with the resource's titre. An empty list gives an empty list.
     */
    private List<AbstractDocumentItemModel> convertToDocumentItem(List<ComparatorEntity> entities) {
        List<AbstractDocumentItemModel> items = new ArrayList<>();
        for (ComparatorEntity entity : entities) {
            AbstractDocumentItemModel item;
            if (CaptureItemEntity.class.getSimpleName().equals(entity.docType)) {
                CaptureItemEntity captureItem = new CaptureItemEntity();
                captureItem.setFilePath(entity.docCover);
                captureItem.setEpubEan(entity.getResourceEpubEan());
                captureItem.setTitle(entity.title);
                captureItem.setId(entity.docId);
                item = captureItem;
            } else {
                EPUBRessource ressource = ResourcesFragment.getResourceResource(entity.getResourceEpubEan(), entity.getResourceId());
                BookmarkItemModel bookmarkItem = new BookmarkItemModel();
                bookmarkItem.setEpubEan(entity.getResourceEpubEan());
                bookmarkItem.setRessource(ressource);
                bookmarkItem.setTitle(ressource.titre);
                item = bookmarkItem;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Adds a black drawable sized to the view's current width and height to its overlay, with
     * alpha 255 × dimAmount truncated, so 0.5 gives 127. The bounds are taken now, so the view
     * must already be laid out, and each call stacks one more drawable until clearDim.
     */
    public static void applyDim(@NonNull ViewGroup dimView, float dimAmount) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, dimView.getWidth(), dimView.getHeight());
        dim.setAlpha((int) (255 * dimAmount));

        ViewGroupOverlay overlay = dimView.getOverlay();
        overlay.add(dim);
    }

    public static void clearDim(@NonNull ViewGroup dimView) {
        ViewGroupOverlay overlay = dimView.getOverlay();
        overlay.clear();
    }

    public void setToggleButton(View toggleButton) {
        this.toggleButton = toggleButton;
    }

    /**
     * Stores the EPUB and subscribes to the cache's observable for its EAN; the manager field is
     * set whenever it emits, possibly after this method returns.
     */
    public void setCurrentEpub(EPUBInfo epubInfo) {
        this.currentEpub = epubInfo;
        Action1<EPUBManager> initManager = new Action1<EPUBManager>() {
            @Override
            public void call(EPUBManager epubManager) {
                ComparatorInvocationPopupController.this.epubManager = epubManager;
            }
        };
        EpubManagerCache.observable(epubInfo.getEAN()).subscribe(initManager);
    }

    /**
     * With a known manager, builds one ResourceItemEntity for the connected user and this
     * resource, and installs an add listener that inserts it into the singleton at the clicked
     * slot; setAddable(true) makes empty slots show the add image. Without a manager it subscribes
     * for currentEpub's manager and calls itself again once the manager arrives, so currentEpub
     * must already be set.
     */
    public void setCurrentResource(final EPUBRessource resource) {
        if (epubManager != null && adapter != null) {
            // The table is opened only long enough to read the connected user's id.
            UserTable userTable = new UserTable(activity);
            userTable.open();
            String userId = userTable.getConnected().UIDUser;
            userTable.close();
            final ResourceItemEntity entity = ResourceItemEntity.create(userId, epubManager, resource);
            adapter.setAddClickListener(new ComparatorPopupAdapter.OnAddClickListener() {
                @Override
                public void onClick(int position) {
                    ComparatorController.getInstance().addResource(epubManager, entity, position);
                    adapter.updateData(projectionButton);
                }
            });

            adapter.setAddable(true);
        } else if (epubManager == null && adapter != null) {
            // init manager, then retry
            Action1<EPUBManager> retry = new Action1<EPUBManager>() {
                @Override
                public void call(EPUBManager epubManager) {
                    ComparatorInvocationPopupController.this.epubManager = epubManager;
                    setCurrentResource(resource);
                }
            };
            EpubManagerCache.observable(currentEpub.getEAN()).subscribe(retry);
        }
    }

    /**
     * Works like setCurrentResource but takes a ready document model and needs no manager. The
     * listener replaces any earlier one, so an empty slot adds whichever resource or document was
     * set last.
     */
    public void setCurrentDocument(final AbstractDocumentItemModel document) {
        if (adapter != null) {
            adapter.setAddClickListener(new ComparatorPopupAdapter.OnAddClickListener() {
                @Override
                public void onClick(int position) {
                    ComparatorController.getInstance().addDocument(document, position);
                    adapter.updateData(projectionButton);
                }
            });

            adapter.setAddable(true);
        }
    }

    /**
     * Appends each document to the singleton without a slot position, reloads once, then turns
     * adding off so empty slots stop offering the add action.
     */
    public void addDocuments(List<AbstractDocumentItemModel> documents) {
        if (adapter == null) {
            return;
        }

        for (AbstractDocumentItemModel document : documents) {
            ComparatorController.getInstance().addDocument(document);
        }

        adapter.updateData(projectionButton);
        adapter.setAddable(false);
    }

    /**
     * Only turns adding off; the singleton's entities and the installed add listener stay in
     * place.
     */
    public void clear() {
        if (adapter != null) {
            adapter.setAddable(false);
        }
    }

    @Override
    public void show() {
        if(toggleButton == null) return;
        // The title is shown only while adding is enabled.
        if (adapter.isAddable()) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        applyDim((ViewGroup) activity.findViewById(R.id.main_container), 0.5f);

        // An x offset of minus the anchor's screen x moves the popup to the screen's left edge; an
        // anchor at x=300 gives offset -300, so the full-width window spans the screen.
        int[] location = new int[2];
        toggleButton.getLocationOnScreen(location);
        popup.showAsDropDown(toggleButton, -location[0], 0);

        // Reloads after showing so that entities changed since the last update appear.
        adapter.updateData(projectionButton);
    }

    @Override
    public void hide() {
        popup.dismiss();
    }

    @Override
    public void toggle() {
        if (popup.isShowing()) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public boolean isVisible() {
        return popup.isShowing();
    }
}
