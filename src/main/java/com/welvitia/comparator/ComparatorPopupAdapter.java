/*
 * Backs the comparator popup's horizontal list with ComparatorController.MAX slots, each showing
 * either an entity from a copied list or an empty cell. A slot shows an entity when some entity's
 * position field matches the slot index; otherwise it is empty. updateData copies the singleton's
 * entities and adjusts a given button. setAddable switches empty cells between inert cells and
 * clickable add targets. The two listener interfaces report clicks back to the owner.
 */
package com.welvitia.comparator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupDisplayer;
import com.welvitia.reader.ToolbarConsultationWrapper;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.drawerfragments.toc.ResourcesFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ComparatorPopupAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ENTITY_ITEM = 0;
    private static final int EMPTY_ITEM = 1;

    /**
     * Snapshot of the singleton's entities, refilled in place by updateData; getData returns this
     * same list, not a copy.
     */
    private final List<ComparatorEntity> data = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Context context;

    /**
     * When true, empty slots show the add image and forward clicks to addClickListener.
     */
    private boolean addable;

    private OnRemoveClickListener removeClickListener;
    private OnAddClickListener addClickListener;

    public ComparatorPopupAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<ComparatorEntity> getData() {
        return data;
    }

    public boolean isAddable() {
        return addable;
    }

    /**
     * Reloads the snapshot and redraws every slot. The button passed in is touched only while
     * visible: it is enabled at full opacity with at least one entity, and disabled and faded to
     * half with none.
     */
    public void updateData(View addCompareBtn) {
        data.clear();
        data.addAll(ComparatorController.getInstance().getComparatorEntities());
        notifyDataSetChanged();
        if (addCompareBtn != null && addCompareBtn.getVisibility() == View.VISIBLE) {
            if (data.size() > 0) {
                addCompareBtn.setEnabled(true);
                addCompareBtn.animate().alpha(1f);
            } else {
                addCompareBtn.setEnabled(false);
                addCompareBtn.animate().alpha(0.5f);
            }
        }
    }

    public void setAddable(boolean addable) {
        // Redraws only when the flag actually changes, since empty cells read it when they bind.
        if (this.addable != addable) {
            this.addable = addable;
            notifyDataSetChanged();
        }
    }

    public void setRemoveClickListener(OnRemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    public void setAddClickListener(OnAddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ENTITY_ITEM:
                View itemView = inflater.inflate(R.layout.item_comparator_entity, parent, false);
                return new EntityHolder(itemView);

            case EMPTY_ITEM:
                View emptyView = inflater.inflate(R.layout.item_comparator_empty, parent, false);
                return new EmptyHolder(emptyView);
        }
        throw new RuntimeException("illegal view type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ENTITY_ITEM:
                EntityHolder entityHolder = (EntityHolder) holder;
                entityHolder.bind(position);
                break;

            case EMPTY_ITEM:
                EmptyHolder emptyHolder = (EmptyHolder) holder;
                emptyHolder.bind(position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The slot type comes from scanning for an entity whose position equals the slot index, so
        // entities need not be stored in slot order; data [pos 2, pos 0] makes slots 0 and 2
        // entity cells and every other slot empty.
        if (data == null || data.isEmpty()) {
            return EMPTY_ITEM;
        }
        for (ComparatorEntity entity : data) {
            if (position == entity.position)
                return ENTITY_ITEM;
        }
        return EMPTY_ITEM;
    }

    @Override
    public int getItemCount() {
        // Always MAX slots, whatever the number of entities.
        return ComparatorController.MAX;
    }

    /**
     * Maps a slot index to the index in data of the entity with that position; with data [pos 2,
     * pos 0], slot 0 maps to 1. It returns 0 when data is empty or no entity matches.
     */
    private int getRealPosition(int position) {
        if (data == null || data.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < data.size(); ++i) {
            if (position == data.get(i).position) {
                return i;
            }
        }
        return 0;
    }

    public interface OnRemoveClickListener {
        void onClick(int position);
    }

    public interface OnAddClickListener {
        void onClick(int position);
    }

    public class EmptyHolder
            extends RecyclerView.ViewHolder {

        private View layout;
        private View imageView;

        public EmptyHolder(View itemView) {
            super(itemView);
            layout = ButterKnife.findById(itemView, R.id.layout);
            imageView = ButterKnife.findById(itemView, R.id.image);
        }

        /**
         * With adding off the click listener is cleared, so a recycled cell cannot keep an earlier
         * add action.
         */
        public void bind(final int position) {
            imageView.setVisibility(addable ? View.VISIBLE : View.GONE);
            if (addable) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after binding still
                        // applies.
                        if (addClickListener != null)
                            addClickListener.onClick(position);
                    }
                });
            } else {
                layout.setOnClickListener(null);
            }
        }
    }

    public class EntityHolder
            extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View removeBtn;

        public EntityHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) ButterKnife.findById(itemView, R.id.image);
            removeBtn = ButterKnife.findById(itemView, R.id.remove);
        }

        public void bind(final int position) {
            // The entity is found through getRealPosition because the order of data need not match
            // the slot order.
            final int index = getRealPosition(position);
            final ComparatorEntity item = data.get(index);

            // Resources get their icon from the resource lookup; documents load their cover file
            // with Picasso, a null cover becoming an empty path.
            if (item.type.equals(ComparatorEntity.COMPARATOR_TYPE_RESOURCE)) {
                ResourcesFragment.setResourceIcon(imageView, item.getResourceEpubEan(), item.getResourceId());
            } else if (item.type.equals(ComparatorEntity.COMPARATOR_TYPE_DOCUMENT)) {
                File imageFile = new File(item.docCover == null ? "" : item.docCover);
                Picasso.with(context).load(imageFile).into(imageView);
            }

            // Tapping the image builds a document model the same way
            // ComparatorInvocationPopupController.convertToDocumentItem does, except that
            // resources are found through EpubManagerCache. The model is shown only when the
            // context is a PopupDisplayer.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolbarConsultationWrapper.clearAllCheckedBtn();
                    AbstractDocumentItemModel resourcePopupModel = null;
                    if (CaptureItemEntity.class.getSimpleName().equals(item.docType)) {
                        CaptureItemEntity captureItem = new CaptureItemEntity();
                        captureItem.setFilePath(item.docCover);
                        captureItem.setEpubEan(item.getResourceEpubEan());
                        captureItem.setTitle(item.title);
                        captureItem.setId(item.docId);
                        resourcePopupModel = captureItem;
                    } else {
                        EPUBRessource ressource = EPUBRessource.find(EpubManagerCache.get(item.getResourceEpubEan()), item.getResourceId());
                        BookmarkItemModel bookmarkItem = new BookmarkItemModel();
                        bookmarkItem.setEpubEan(item.getResourceEpubEan());
                        bookmarkItem.setRessource(ressource);
                        bookmarkItem.setTitle(ressource.titre);
                        resourcePopupModel = bookmarkItem;
                    }
                    if (context instanceof PopupDisplayer) {
                        ((PopupDisplayer) context).showPopup(resourcePopupModel);
                    }
                }
            });

            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback receives the index in data, not the slot index.
                    if (removeClickListener != null)
                        removeClickListener.onClick(index);
                }
            });
        }
    }
}
