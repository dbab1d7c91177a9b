/*
 * Grid adapter that shows two fixed tiles, "create note" and "create graphic", followed by the
 * documents from the controller's data manager, so document i sits at grid position i + 2. Each
 * tile type has its own view type so recycled views are reused only for the same kind. Taps on the
 * create tiles, taps and long presses on document tiles, and drags over document tiles are all
 * forwarded to the controller, which owns selection, opening and reordering. Covers are read from
 * private files named after the document id.
 */
package com.welvitia.documents;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BaseDocumentCollectionAdapter<T extends AbstractDocumentItemModel> extends BaseAdapter {

    /**
     * Source of the document list, the selection state and every user action.
     */
    private IDocumentController<T> controller;
    private Context context;

    public BaseDocumentCollectionAdapter(final Context context, final IDocumentController<T> controller, final List<T> items) {
        this.context = context;
        this.controller = controller;
    }


    @Override
    public int getCount() {
        // Two extra positions for the create tiles. Three documents give a count of 5.
        return getItems().size() + 2;
    }

    private List<T> getItems() {
        // The list is read from the data manager on every call, so changes there show up on the
        // next notifyDataSetChanged.
        return controller.getDataManager().getItems();
    }

    @Override
    public Object getItem(final int position) {
        // Valid only for positions 2 and above. getView never calls it for 0 or 1.
        return getItems().get(position - 2);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(final int position) {
        // Position 0 has type 0, position 1 has type 1, and every document has type 2. This
        // matches getViewTypeCount, so the grid never recycles one kind of tile into another.
        return position < 2 ? position : 2;
    }

    @Override
    public long getItemId(final int position) {
        // The grid position is used as the id, not the document id, so ids shift when items move.
        return position;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        // display blank document (to start creation) this two blank first note
        if (position == 0) {
            return buildCreateNoteView(view);
        } else if (position ==  1) {
            return buildCreateGraphicView(view);
        } else {

            return buildDocumentItemView(position, view);
        }
    }

    private View buildCreateNoteView(View view) {
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_create_note_grid_item, null);
        }
        // A new listener is set on every bind because recycled views keep the old one. Taps are
        // ignored while selection mode is on.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!controller.isSelectionModeActivated()) {
                    controller.doCreateNote();
                }
            }
        });
        return view;
    }
    private View buildCreateGraphicView(View view) {
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_create_graphic_document_grid_item, null);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!controller.isSelectionModeActivated()) {
                    controller.doCreateGraphic();
                }
            }
        });
        return view;
    }

    private static class ViewHolder {
        TextView title;
        ImageView cover;
        ImageView select;

    }

    private View buildDocumentItemView(final int position, final View view) {
        View myView = view;

        // display document model at position `position -2` : because we add two blank document
        ViewHolder holder;
        // A recycled view without a ViewHolder tag is inflated again rather than reused.
        if (myView == null || !(myView.getTag() instanceof ViewHolder)) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myView = inflater.inflate(R.layout.fragment_default_grid_item, null);

            holder = new ViewHolder();
            holder.title = (TextView) myView.findViewById(R.id.document_item_text);
            holder.cover = (ImageView) myView.findViewById(R.id.document_item_image);
            holder.select = (ImageView) myView.findViewById(R.id.document_item_is_selected);
            myView.setTag(holder);
        } else {
            holder = (ViewHolder) myView.getTag();
        }
        // An unchecked cast of the element that getItem returns from the data manager's list.
        final T itemData = ((T) getItem(position));
        if (itemData == null) {
            return myView;
        }
        holder.title.setText(itemData.getTitle());
        try {
            // The preview file name is the id followed by "preview.png", so id 12 reads
            // "12preview.png" from private app storage. A missing file falls back to the default
            // note drawable.
            InputStream in = context.openFileInput(itemData.getId() + "preview.png");
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                holder.cover.setImageBitmap(bitmap);
                holder.cover.setBackgroundColor(Color.WHITE);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to do; the cover is already set
                }
            }
        } catch (FileNotFoundException ex) {
            holder.cover.setImageResource(R.drawable.document_open_note);
        }
        boolean isSelected = controller.isItemSelected(itemData);
        // INVISIBLE keeps the badge's layout space, so tiles do not resize when selection changes.
        holder.select.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        myView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (itemData instanceof AbstractDocumentItemModel) {
                    // In selection mode a tap toggles selection, and otherwise it opens the
                    // document by id. The controller's update then refreshes its views either way.
                    if (controller.isSelectionModeActivated()) {
                        controller.doSelectItem(itemData);
                    } else {
                        controller.doOpenNoteItem(itemData.getId());
                    }
                    controller.update();
                }
            }
        });

        myView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {

                PassObject passObject = new PassObject(view, itemData);
                // The dragged item travels as local state, which is available only inside this
                // app's process. The clip data is empty.
                view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), passObject, 0);
                return false;
            }
        });
        myView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(final View view, final DragEvent dragEvent) {
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        view.setVisibility(View.VISIBLE);
                        break;
                    // On entering a tile, the dragged item is moved to that tile's list index
                    // right away. For example, dragging the item at index 4 over the tile for
                    // index 1 calls doMoveItem(item, 1). The tile is hidden to mark the gap.
                    case DragEvent.ACTION_DRAG_ENTERED: {
                        view.setVisibility(View.INVISIBLE);
                        PassObject passObject = (PassObject) dragEvent.getLocalState();
                        T item = passObject.item;

                        controller.doMoveItem(item, getItems().indexOf(itemData));
                        notifyDataSetChanged();
                        break;
                    }
                    case DragEvent.ACTION_DRAG_EXITED:
                        view.setVisibility(View.VISIBLE);
                        view.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case DragEvent.ACTION_DROP: {
                        PassObject passObject = (PassObject) dragEvent.getLocalState();
                        T item = passObject.item;

                        // The drop repeats the move at the target's current index, then restores
                        // this tile's visibility and background.
                        controller.doMoveItem(item, getItems().indexOf(itemData));
                        notifyDataSetChanged();
                        view.setVisibility(View.VISIBLE);
                        view.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    }
                    case DragEvent.ACTION_DRAG_ENDED:
                        view.setVisibility(View.VISIBLE);
                        view.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                // Returning true for every event keeps this view registered for the rest of the
                // drag, which is what delivers ENTERED and DROP after STARTED.
                return true;
            }
        });
        return myView;
    }

    /**
     * Local-state holder carrying the dragged tile view and its document between listeners.
     */
    class PassObject {

        View view;
        T item;
        PassObject(final View view, final T item) {

            this.view = view;
            this.item=item;
        }
    }
}
