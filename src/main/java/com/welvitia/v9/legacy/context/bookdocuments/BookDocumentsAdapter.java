/*
 * Binds a book's documents to a grid whose first cell is a book-notes tile; the remaining cells
 * are the controller's items shifted by one. Each item cell reuses a tagged view holder, shows the
 * title, picks a cover source and a type icon by the item's class, and marks selection. A tap
 * selects the item in selection mode and otherwise opens it by type; either way the controller
 * then refreshes. Picasso loads file-based covers, and pending requests are cancelled wherever a
 * cover is hidden or set directly, so a recycled cell never receives another item's image.
 */
package com.welvitia.v9.legacy.context.bookdocuments;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.v9.shared.Application;
import com.welvitia.v9.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class BookDocumentsAdapter extends AbstractBaseContextCollectionAdapter {

    public BookDocumentsAdapter(BookDocumentsController controller, int numberColumns) {
        super(controller, numberColumns);
    }

    @Override
    public int getCount() {
        // One extra cell is counted for the book-notes tile: two documents give a count of 3.
        return getItems().size() + 1;
    }

    /**
     * Position 0 has no item and would ask for index -1, so getView must handle it before any call
     * here. Position 2 maps to item index 1.
     */
    @Override
    public Object getItem(int i) {
        // The first position is the book notes view,
        // so the document items are shifted by one.
        return getItems().get(i-1);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // If this is first position, this will be the bookNote
        if (position == 0) {
            // The notes tile is inflated fresh each time and has no view holder tag. If it is
            // later offered as convertView for an item cell, the tag check below rejects it and a
            // new item view is inflated.
            return buildBookNotesView();
        }

        return buildBookDocumentItemView(position, convertView);
    }


    /**
     * Build the book notes view.
     *
     * @return the new view.
     */
    protected View buildBookNotesView() {
        LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.fragment_folder_covered_grid_item, null);
        final ImageView preview = (ImageView) gridView.findViewById(R.id.document_item_image);

        return gridView;
    }

    /**
     * Build a BookDocument item view.
     *
     * @param position, the position in parent to get ressources in data factory.
     * @param convertView, the view to update.
     * @return the updated view.
     */
    protected View buildBookDocumentItemView(int position, View convertView) {
        final BookDocumentItemViewHolder holder;

        // If the view is already created, just update it, else create it and update it.
        if (convertView != null && convertView.getTag() instanceof BookDocumentItemViewHolder) {
            holder = (BookDocumentItemViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // On créé un nouveau bloc livre
            convertView = inflater.inflate(R.layout.fragment_context_book_documents_grid_item, null);

            // VIEW HOLDER
            holder = new BookDocumentItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.document_item_text);
            holder.cover = (ImageView) convertView.findViewById(R.id.document_item_cover);
            holder.picto = (ImageView) convertView.findViewById(R.id.document_item_picto);
            holder.select = (ImageView) convertView.findViewById(R.id.document_item_is_selected);
            holder.contextMenuBtn = (ImageView) convertView.findViewById(R.id.context_menu_btn);

            // The tag lets a recycled cell skip inflation and view lookups on the next bind.
            convertView.setTag(holder);
        }

        // Set the book infos.
        final AbstractDocumentItemModel itemData = (AbstractDocumentItemModel) getItem(position);
        if (itemData != null) { // We are in case of null when the bookshelf is empty.
            holder.title.setText(itemData.getTitle());
            final View finalConvertView = convertView;

            // The class checks run in order, and anything that is not a capture, page or recording
            // falls through to the bookmark display.
            if (itemData instanceof CaptureItemEntity) {
                // CAPTURE
                CaptureItemEntity captureItem = ((CaptureItemEntity) itemData);
                // A capture with no file path hides its cover and cancels any pending load, so an
                // earlier item's image cannot arrive in this recycled cell.
                if(!TextUtils.isEmpty(captureItem.getFilePath())) {
                    holder.getCover().setVisibility(View.VISIBLE);
                    Picasso.with(controller.getContext())
                            .load(new File(captureItem.getFilePath()))
                            .into(holder.getCover());
                } else {
                    Picasso.with(controller.getContext()).cancelRequest(holder.getCover());
                    holder.getCover().setVisibility(View.INVISIBLE);
                }
                holder.picto.setImageResource(R.drawable.picto_capture);
            } else if (itemData instanceof PageEntity) {
                PageEntity annotationItem = ((PageEntity) itemData);
                // ANNOTATION
                holder.getCover().setVisibility(View.VISIBLE);

                // Invalidate the cached thumbnail before loading it again.
                File thumbFile = new File(Application.getContext().getFilesDir(), annotationItem.getCover());

                // The cover name is resolved under the app's files directory. Dropping Picasso's
                // cached copy for that file means a thumbnail rewritten under the same name shows
                // its new content.
                Picasso.with(controller.getContext())
                        .invalidate(thumbFile);


                Picasso.with(controller.getContext())
                        .load(thumbFile)
                        .into(holder.getCover());
                 holder.picto.setImageResource(R.drawable.picto_graphic);
            } else if(itemData instanceof RecordingItemEntity) {
                // AUDIO
                RecordingItemEntity audioRecording = ((RecordingItemEntity) itemData);
                // Recordings have no cover, so any pending load is cancelled and the cover is
                // hidden.
                Picasso.with(controller.getContext()).cancelRequest(holder.getCover());
                holder.getCover().setVisibility(View.INVISIBLE);
                holder.picto.setImageResource(R.drawable.picto_audio);
            } else {
                // Bookmark
                Picasso.with(controller.getContext()).cancelRequest(holder.getCover());
                // The cancel above keeps an older Picasso load from replacing this bitmap, which
                // is decoded synchronously with the sizes 300 and 364. A failed decode hides the
                // cover.
                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromUri(itemData.getCover(), 300, 364);
                if (bitmap != null){
                    holder.getCover().setImageBitmap(bitmap);
                    holder.getCover().setVisibility(View.VISIBLE);
                } else {
                    holder.getCover().setVisibility(View.INVISIBLE);
                }

                holder.picto.setImageResource(R.drawable.picto_bookmark);
            }

            // Visibility is set on every bind because a recycled cell may still show the previous
            // item's selection state.
            final boolean itemSelected = controller.isItemSelected(itemData);
            // If item is selected, update the select view with the SELECTED image.
            holder.getSelect().setVisibility((itemSelected ? View.VISIBLE : View.INVISIBLE));

            // A new listener replaces the old one on each bind, so it acts on this binding's item.
            // Outside selection mode, an item matching none of the open branches does nothing when
            // tapped, but update still runs.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // IF book is in Selection mode, just select book.
                    if (controller.isSelectionModeActivated()) {
                        controller.doSelectItem(itemData);
                    } else {
                        // else, create right object for open item.
                        if (itemData instanceof BookmarkItemModel) {
                            controller.doOpenBookmarkItem((BookmarkItemModel) itemData);
                        } else if (itemData instanceof CaptureItemEntity) {
                            controller.doOpenCaptureItem((CaptureItemEntity) itemData);
                        } else if (itemData instanceof PageEntity) {
                            controller.doOpenAnnotationItem((PageEntity) itemData);
                        } else if (itemData instanceof RecordingItemEntity) {
                            controller.doOpenAudioItem((RecordingItemEntity) itemData);
                        }
                    }
                    // After click, we update the BookShelf View.
                    controller.update();
                }
            });

            // The menu handler likewise captures this binding's item and cell view.
            holder.getContextMenuBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(holder, finalConvertView, itemData, false);
                }
            });
        }

        return convertView;
    }
}
