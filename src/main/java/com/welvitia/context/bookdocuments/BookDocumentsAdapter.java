/*
 * Feeds a grid with one book's documents: a fixed cover tile at position 0 followed by the
 * controller's items, so every list index is shifted by one. Position 0 builds the cover tile
 * afresh and opens the book notes context when tapped. Other positions reuse a recycled view
 * holder, fill title, thumbnail and type icon according to the item's class, and wire taps either
 * to selection or to opening the item through the controller. Thumbnails load asynchronously
 * through Picasso for captures and annotations, and are decoded inline for every other item type.
 */
package com.welvitia.context.bookdocuments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.utils.ImageUtils;
import com.welvitia.utils.ThumbUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class BookDocumentsAdapter extends AbstractBaseContextCollectionAdapter {

    public BookDocumentsAdapter(BookDocumentsController controller, int col) {
        super(controller, col);
    }

    /**
     * Return the number of items + 1 for note view
     */
    @Override
    public int getCount() {
        // The extra cell is the cover tile at position 0, so 3 items give a grid of 4 cells.
        return this.getItems().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifts by one to skip the cover tile, so grid position 3 maps to list index 2; getView
        // only reaches this for positions above 0.
        return getItems().get(position-1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Manage when view to put a virtual notes item
        if (position == 0) {
            return buildBookNotesView();
        } else {
            return buildBookDocumentItemView(position, convertView);
        }
    }

    /**
     * Build virtual notes view item, showing the book cover
     */
    protected View buildBookNotesView() {
        LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated anew on every call, so the convertView handed to getView is never reused for
        // this tile.
        View textGridItemView = inflater.inflate(R.layout.fragment_folder_covered_grid_item, null);

        // COVER: put cover image on grid item
        final ImageView bookCoverImage = (ImageView) textGridItemView.findViewById(R.id.document_item_image);
        String coverPath = ImageUtils.checkCoverPath(controller.getWorkspace().getView(), bookCoverImage, controller.getBook().getCover());

        // Decoded at 300 by 364, the same size the bookmark thumbnails use below.
        final Bitmap bookCoverBitmap = ThumbUtils.getCover(controller.getContext().getResources(), coverPath, 300, 364);
        if(bookCoverBitmap != null) {
            bookCoverImage.setImageBitmap(bookCoverBitmap);
        }

        // COVER: add on click listener to open context
        textGridItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the cover tile ignores taps, since it stands for no selectable
                // item.
                if (!controller.isSelectionModeActivated()) {
                    controller.doStartBookNotesContext(controller.getBook().getEpubEan());
                }
            }
        });

        return textGridItemView;
    }

    /**
     * Build a item view for document item (BookmarkItemModel, CaptureItemEntity, PageEntity or RecordingItemEntity)
     */
    protected View buildBookDocumentItemView(final int position, View convertView) {
        final BookDocumentItemViewHolder holder;

        // A recycled view may be the cover tile, which has no tag of this holder type, so it is
        // inflated again instead of being cast.
        if (convertView == null || !(convertView.getTag() instanceof BookDocumentItemViewHolder)) {

            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_context_book_documents_grid_item, null);

            // INITIALIZE VIEWHOLDER
            holder = new BookDocumentItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.document_item_text);
            holder.cover = (ImageView) convertView.findViewById(R.id.document_item_cover);
            holder.picto = (ImageView) convertView.findViewById(R.id.document_item_picto);
            holder.select = (ImageView) convertView.findViewById(R.id.document_item_is_selected);
            holder.contextMenuBtn = (ImageView) convertView.findViewById(R.id.context_menu_btn);
            convertView.setTag(holder);
        } else {
            holder = (BookDocumentItemViewHolder) convertView.getTag();
        }

        final AbstractDocumentItemModel itemData = (AbstractDocumentItemModel) getItem(position);
        // A null item leaves the recycled view showing whatever it held before.
        if(itemData == null) {
            return convertView;
        }

        // Manage content
        holder.title.setText(itemData.getTitle());

        Bitmap coverBitmap;

        if(itemData instanceof CaptureItemEntity) {
            CaptureItemEntity captureItem = (CaptureItemEntity)itemData;
            if(!TextUtils.isEmpty(captureItem.getFilePath())) {
                holder.getCover().setVisibility(View.VISIBLE);
                Picasso.with(controller.getContext()).load(new File(captureItem.getFilePath())).into(holder.getCover());
            } else {
                // Cancelling first keeps an earlier load started for this recycled view from
                // filling the now hidden cover later.
                Picasso.with(controller.getContext()).cancelRequest(holder.getCover());
                holder.getCover().setVisibility(View.INVISIBLE);
            }
            holder.picto.setImageResource(R.drawable.picto_capture);
        } else if(itemData instanceof PageEntity) {
            PageEntity pageItem = (PageEntity)itemData;
            holder.getCover().setVisibility(View.VISIBLE);
            // The entity's cover is a file name resolved against the app's private files
            // directory.
            File cover = new File(Application.getContext().getFilesDir(), pageItem.getCover());
            // Drops Picasso's cached copy of this file so an edited annotation shows its current
            // image rather than the old one.
            Picasso.with(controller.getContext()).invalidate(cover);
            Picasso.with(controller.getContext()).load(cover).into(holder.getCover());
            holder.picto.setImageResource(R.drawable.picto_graphic);
        } else if(itemData instanceof RecordingItemEntity) {
            Picasso.with(controller.getContext()).cancelRequest(holder.getCover());
            holder.getCover().setVisibility(View.INVISIBLE);
            holder.picto.setImageResource(R.drawable.picto_audio);
        } else {
            // Get the bitmap thumbnail for bookmark only
            Picasso.with(controller.getContext()).cancelRequest(holder.getCover());
            // Decoded on the calling thread at 300 by 364; a null result hides the cover instead
            // of leaving a stale image.
            coverBitmap = ImageUtils.decodeSampledBitmapFromUri(itemData.getCover(), 300, 364);
            if (coverBitmap != null) {
                holder.getCover().setImageBitmap(coverBitmap);
                holder.getCover().setVisibility(View.VISIBLE);
            } else {
                holder.getCover().setVisibility(View.INVISIBLE);
            }
            holder.picto.setImageResource(R.drawable.picto_bookmark);
        }

        // The selection mark is set on every bind, so a recycled view never keeps the mark of the
        // item it showed before.
        boolean isSelected = controller.isItemSelected(itemData);
        holder.getSelect().setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        // Manage on click listener to open context item
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While selecting, a tap goes to doSelectItem; otherwise the item's class picks
                // the opener, and a class not listed here opens nothing.
                if (controller.isSelectionModeActivated()) {
                    controller.doSelectItem(itemData);
                } else {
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

                // Runs after either branch so the grid and its selection marks are redrawn.
                controller.update();
            }
        });

        // Copied into a final local because convertView was reassigned above and the listener
        // needs an unchanging reference.
        final View finalConvertView = convertView;
        holder.getContextMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder, finalConvertView, itemData, false);
            }
        });
        return convertView;
    }
}
