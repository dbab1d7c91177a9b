package com.welvitia.reader.annotations.panel.fragment.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.ImageUtils;

import java.util.List;

/**
 * Lists downloaded books for the book picker, showing each book's cover at the panel's cover size
 * and falling back to its title. `findByEAN` locates a book by its EAN string.
 */
public class BookAdapter extends BaseAdapter<EPUBInfo> {
    public BookAdapter(List<EPUBInfo> books) {
        super(books);
    }

    @Override
    protected BaseAdapter<EPUBInfo>.BaseViewHolder newViewHolder(Context context, int viewType) {
        return new ViewHolder(View.inflate(context, R.layout.item_book, null));
    }

    /**
     * Compares `getEAN()` of each book with `equals`; it returns -1 when there is no match.
     */
    public int findByEAN(String ean) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getEAN().equals(ean)) {
                return i;
            }
        }
        return -1;
    }

    public class ViewHolder extends BaseAdapter<EPUBInfo>.BaseViewHolder {
        private ImageView cover;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) ButterKnife.findById(itemView, R.id.cover);
            // The title view is looked up with the support library's `R.id.title` id, not the
            // app's own.
            title = (TextView) ButterKnife.findById(itemView, android.support.v4.R.id.title);
        }


        /**
         * The base bind runs first, so the click and check state are set before the content. The
         * cover is decoded, sampled to the panel's cover width and height, only when a path is
         * found and does not end in "svg". If the path is missing, ends in "svg" or cannot be
         * decoded, the cover is hidden and the title is shown instead. The hidden view stays
         * INVISIBLE rather than GONE, so it keeps its space in the layout.
         */
        @Override
        public void bind(int position) {
            super.bind(position);
            EPUBInfo book = getItem(position);

            Context context = cover.getContext();
            int width = context.getResources().getDimensionPixelOffset(R.dimen.tool_panel_cover_width);
            int height = context.getResources().getDimensionPixelOffset(R.dimen.tool_panel_cover_height);
            String coverPath = ImageUtils.checkCoverPath(context, cover, book.getCover());
            if (coverPath != null && !coverPath.endsWith("svg")) {
                Bitmap b = ImageUtils.decodeSampledBitmapFromUri(coverPath, width, height);
                if (b != null) {
                    cover.setImageBitmap(b);
                    cover.setVisibility(View.VISIBLE);
                    title.setVisibility(View.INVISIBLE);
                } else {
                    cover.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.VISIBLE);
                    title.setText(book.getTitle());
                }
            } else {
                cover.setVisibility(View.INVISIBLE);
                title.setVisibility(View.VISIBLE);
                title.setText(book.getTitle());
            }
        }
    }
}
