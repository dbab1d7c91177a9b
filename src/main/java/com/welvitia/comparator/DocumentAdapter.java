/*
 * Recycler adapter that shows documents as a cover image with a title below it. BaseAdapter holds
 * the item list passed to the constructor. newViewHolder inflates item_comparator_document for
 * each row, and ViewHolder.bind fills that row from getItem(position). Folders get a fixed folder
 * drawable. Every other document gets a thumbnail that ThumbUtils loads from the item's cover, and
 * bind waits for that load before it sets the image.
 */
package com.welvitia.comparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.fragment.book.BaseAdapter;
import com.welvitia.utils.ThumbUtils;

import java.util.List;

public class DocumentAdapter extends BaseAdapter<AbstractDocumentItemModel> {

    public DocumentAdapter(List<AbstractDocumentItemModel> items) {
        super(items);
    }

    @Override
    protected BaseViewHolder newViewHolder(Context context, int viewType) {
        View view = View.inflate(context, R.layout.item_comparator_document, null);
        return new ViewHolder(view);
    }

    /**
     * Looks up the cover and title views once, when the row is created, so bind does not search
     * for them again.
     */
    public class ViewHolder extends BaseViewHolder {

        private ImageView cover;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) ButterKnife.findById(itemView, R.id.cover);
            title = (TextView) ButterKnife.findById(itemView, R.id.toolbox_panel_title);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            AbstractDocumentItemModel item = getItem(position);
            Context context = cover.getContext();
            context.getResources().getDimensionPixelOffset(R.dimen.tool_panel_cover_width);
            context.getResources().getDimensionPixelOffset(R.dimen.tool_panel_cover_height);

            title.setText(item.getTitle());

            Bitmap bitmap = null;
            // For example, a FolderItemModel always shows document_folder, while any other item
            // shows whatever ThumbUtils.loadView returns for item.getCover(), which may be null.
            if (item instanceof FolderItemModel) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.document_folder);
            } else {
                bitmap = ThumbUtils.loadView(getContext(), item.getCover());
            }

            // If no bitmap was loaded, the image of the row's previous document is cleared.
            if (bitmap != null) {
                cover.setImageBitmap(bitmap);
            } else {
                cover.setImageDrawable(null);
            }

            cover.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
        }
    }
}
