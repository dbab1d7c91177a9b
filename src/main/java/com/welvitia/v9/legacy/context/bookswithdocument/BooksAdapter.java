/*
 * Feeds the books grid from the list BooksController takes from BooksItemsManager, so each count
 * or lookup reads that list afresh. Each cell shows one book's cover and the sizes of its
 * bookmark, note, capture, free document and audio lists. A cell view is inflated once, its child
 * views are stored in a BookViewHolder set as its tag, and a recycled view reuses that holder.
 */
package com.welvitia.v9.legacy.context.bookswithdocument;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.utils.ImageUtils;
import com.welvitia.v9.utils.ThumbUtils;

import java.util.List;

/**
 * Adapter for BooksFragment
 */
public class BooksAdapter extends AbstractBaseContextCollectionAdapter {

    public BooksAdapter(BooksController controller, int nbrCols) {
        super(controller, nbrCols);
    }

    @Override
    public int getCount() {
        return getBooks().size();
    }

    public List<BookItem> getBooks() {
        return ((BooksController) controller).getBooks();
    }

    @Override
    public Object getItem(int position) {
        return getBooks().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {


        return buildBookItemView(position, convertView);
    }

    /**
     * A recycled view is reused only when its tag is a BookViewHolder; any other tag, or no view,
     * causes a fresh inflation.
     */
    protected View buildBookItemView(final int position, View convertView) {
        BookViewHolder holder;

        if ((convertView != null) && (convertView.getTag() instanceof BookViewHolder)) {
            holder = (BookViewHolder) convertView.getTag();
        } else {

            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the grid attaches the returned view itself.
            convertView = inflater.inflate(R.layout.fragment_book_grid_item, null);

            holder = new BookViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.document_item_image);
            holder.bookmarksCount = (TextView) convertView.findViewById(R.id.book_bookmarks_count);
            holder.notesCount = (TextView) convertView.findViewById(R.id.book_notes_count);
            holder.capturesCount = (TextView) convertView.findViewById(R.id.book_captures_count);
            holder.freeDocumentsCount = (TextView) convertView.findViewById(R.id.book_graphics_count);
            holder.audiosCount = (TextView) convertView.findViewById(R.id.book_audios_count);
            convertView.setTag(holder);
        }

        BookItem bookItem = (BookItem) getItem(position);

        // A null entry in the list leaves the cell as it was, with the previous counts and cover.
        if (bookItem == null) {
            return convertView;
        }

        // Appending an empty string turns each int size into its text, for example a list of 3
        // bookmarks shows "3".
        holder.bookmarksCount.setText(bookItem.getBookmarks().size() + "");
        holder.notesCount.setText(bookItem.getNotes().size() + "");
        holder.capturesCount.setText(bookItem.getCaptures().size() + "");
        holder.freeDocumentsCount.setText(bookItem.getFreeDocuments().size() + "");
        holder.audiosCount.setText(bookItem.getAudios().size() + "");

        String cover = ImageUtils.checkCoverPath(controller.getContext(), holder.cover, bookItem.getCover());
        // A cover that does not decode clears the view, so a recycled cell shows no other book.
        holder.cover.setImageBitmap(ThumbUtils.getCover(controller.getContext().getResources(), cover, 300, 364));
        return convertView;
    }
}
