/*
 * Fills the document grid. The first two cells are fixed tiles for creating a note and a graphic,
 * and documents follow shifted by two. Items are read live from the controller's data manager on
 * each call. Clicks go to the controller according to its selection mode. A long press starts a
 * drag carrying the item, and each cell it passes over or is dropped on asks the controller to
 * move the item to that cell's index, then refreshes the grid.
 */
package com.welvitia.v9.legacy.documents;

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
    //*******************************************************************************************//
    // Attributs																				 //
    //*******************************************************************************************//
    private final Context context;
    /**
     * Source of the items and the target of every user action from the grid.
     */
    private final IDocumentController<T> controller;

    public BaseDocumentCollectionAdapter(Context context, IDocumentController<T> controller, List<T> items) {
        this.context = context;
        this.controller = controller;
    }


    @Override
    public int getCount() {
        // Two extra cells for the creation tiles: 5 documents give 7 cells.
        return getItems().size() + 2;
    }


    private List<T> getItems() {
        return controller.getDataManager().getItems();
    }

    @Override
    public Object getItem(int position) {
        // Shifts past the two tiles; getView calls this only for positions of 2 or more, so the
        // index is never negative there.
        return getItems().get(position - 2);
    }

    @Override
    public int getViewTypeCount() {
        // Note tile, graphic tile and document cell each get their own type, so a recycled view is
        // never reused for a different kind of cell.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are their own types, and every later position is type 2.
        return position < 2 ? position : 2;
    }

    @Override
    public long getItemId(int position) {
        // Returns the grid position, not the document id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0)
            return buildCreateNoteView(convertView);
        else if (position == 1)
            return buildCreateGraphicView(convertView);

        return buildDocumentItemView(position, convertView);
    }

    private View buildCreateNoteView(View convertView) {
        View gridView = convertView;
        // Inflates only when there is no view to recycle; the listener below is set again either
        // way.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            gridView = inflater.inflate(R.layout.fragment_create_note_grid_item, null);
        } else {

            gridView = convertView;
        }

        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the tile do nothing while selection mode is on.
                if (!controller.isSelectionModeActivated())
                    controller.doCreateNote();
            }
        });

        return gridView;
    }


    private View buildCreateGraphicView(View convertView) {
        View gridView = convertView;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.fragment_create_graphic_document_grid_item, null);
        } else {
            gridView = convertView;
        }

        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!controller.isSelectionModeActivated())
                    controller.doCreateGraphic();
            }
        });

        return gridView;
    }

    private View buildDocumentItemView(final int position, View convertView) {

        ViewHolder viewHolder;

        View gridView;
        // The tag check makes sure a recycled view really carries a holder before it is reused.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {

            gridView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();

        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            gridView = inflater.inflate(R.layout.fragment_default_grid_item, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) gridView.findViewById(R.id.document_item_text);
            viewHolder.cover = (ImageView) gridView.findViewById(R.id.document_item_image);
            viewHolder.select = (ImageView) gridView.findViewById(R.id.document_item_is_selected);

            gridView.setTag(viewHolder);
        }

        // Data associee
        final T itemData = (T) getItem(position);

        if (itemData == null) return gridView;

        // Apercu
        viewHolder.title.setText(itemData.getTitle());
        try {
            // Looks up the preview by document id in the app's private files, for example
            // "42preview.png"; a missing file falls back to the default drawable below.
            InputStream in = context.openFileInput(itemData.getId() + "preview.png");
            try {
                Bitmap bm = BitmapFactory.decodeStream(in);
                viewHolder.cover.setImageBitmap(bm);
                viewHolder.cover.setBackgroundColor(Color.WHITE);
            } finally {
                try {
                    // Closed in finally so the stream is released even if decoding throws.
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to do; the cover is already set
                }
            }
        } catch (FileNotFoundException e) {
            viewHolder.cover.setImageResource(R.drawable.document_open_note);
        }

        // Selection
        boolean isSelected = controller.isItemSelected(itemData);
        // INVISIBLE rather than GONE keeps the cell layout stable when the mark toggles.
        viewHolder.select.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        // Actions
        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemData instanceof AbstractDocumentItemModel) {
                    if (controller.isSelectionModeActivated()) {
                        controller.doSelectItem(itemData);
                    } else {
                        controller.doOpenNoteItem(itemData.getId());
                    }
                    // The controller is told to update after both selecting and opening.
                    controller.update();
                }
            }
        });

        // Glisser deposer
        gridView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dragged item travels as drag local state, which drop targets read back with
                // getLocalState.
                PassObject passObject = new PassObject(v, itemData);
                v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), passObject, 0);
                return false;
            }

        });

        gridView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                PassObject object;
                T temp;

                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        v.setVisibility(View.VISIBLE);
                        break;
                    case DragEvent.ACTION_DROP:
                        v.setVisibility(View.VISIBLE);
                        v.setBackgroundColor(Color.TRANSPARENT);
                        object = (PassObject) event.getLocalState();
                        temp = object.item;
                        // The index is looked up at drop time because the list may already have
                        // been reordered during the drag.
                        controller.doMoveItem(temp, getItems().indexOf(itemData));
                        notifyDataSetChanged();
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        v.setVisibility(View.VISIBLE);
                        v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    // Moves the dragged item as soon as it enters this cell and hides the cell, so
                    // the grid reorders live; a drop repeats the move onto the cell's current
                    // index.
                    case DragEvent.ACTION_DRAG_ENTERED:
                        v.setVisibility(View.INVISIBLE);
                        object = (PassObject) event.getLocalState();
                        temp = object.item;
                        controller.doMoveItem(temp, getItems().indexOf(itemData));
                        notifyDataSetChanged();
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        v.setVisibility(View.VISIBLE);
                        v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                // Returning true, including for ACTION_DRAG_STARTED, keeps this cell receiving the
                // rest of the drag events.
                return true;
            }
        });

        return gridView;
    }

    /**
     * Holds the source view and the dragged item for drag listeners.
     */
    class PassObject {
        View view;
        T item;

        PassObject(View view, T item) {
            this.view = view;
            this.item = item;
        }
    }

}
