/*
 * Feeds the books grid from the controller's book list, which is the same list the items manager
 * rebuilds on each pull. Each cell shows the book's cover and the sizes of its bookmark, note,
 * capture, free-document and audio lists. Tapping a cell asks the controller to open that book's
 * document context by EAN. Cells are recycled, and a holder stored in the view's tag limits the
 * child lookups to one per inflated cell.
 */
package com.welvitia.context.bookswithdocument;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.ImageUtils;
import com.welvitia.utils.ThumbUtils;

import java.util.List;

/**
 * Adapter in charge of displaying books data in the book's grid.
 *
 */

public class BooksAdapter extends AbstractBaseContextCollectionAdapter {
	
	public BooksAdapter(BooksController controller, int numOfColumns) {
		super(controller, numOfColumns);
	}
	
	@Override
	public int getCount() {
		// The size is read from the live list on every call, so the grid follows whatever the
		// manager holds at that moment.
		return getBooks().size();
	}

	public List<BookItem> getBooks() {
		return ((BooksController)controller).getBooks();
	}

	@Override
	public Object getItem(int position) {
		return getBooks().get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return buildBookItemView(position, convertView);
	}
	
	protected View buildBookItemView(final int position, View convertView) {

		// A passed-in view is reused only when its tag is a BookViewHolder; any other view is
		// dropped and a fresh cell is inflated.
		if (convertView == null || !(convertView.getTag() instanceof BookViewHolder)) {
            LayoutInflater inflater = (LayoutInflater) controller.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_book_grid_item, null);

            BookViewHolder holder = new BookViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.document_item_image);
            holder.bookmarksCount = (TextView) convertView.findViewById(R.id.book_bookmarks_count);
            holder.notesCount = (TextView) convertView.findViewById(R.id.book_notes_count);
            holder.capturesCount = (TextView) convertView.findViewById(R.id.book_captures_count);
            holder.freeDocumentsCount = (TextView) convertView.findViewById(R.id.book_graphics_count);
            holder.audiosCount = (TextView) convertView.findViewById(R.id.book_audios_count);

            convertView.setTag(holder);
        }

        final BookItem book = (BookItem) getItem(position);

		// getItem uses List.get, so an out-of-range position throws instead of giving null; this
		// check only covers a null element stored in the list.
		if (book == null) {
			return convertView;
		}

        BookViewHolder holder = (BookViewHolder)convertView.getTag();

        // Each count is a list size turned into text, for example three bookmarks show "3".
        holder.bookmarksCount.setText(book.getBookmarks().size() + "");
        holder.notesCount.setText(book.getNotes().size() + "");
        holder.capturesCount.setText(book.getCaptures().size() + "");
        holder.freeDocumentsCount.setText(book.getFreeDocuments().size() + "");
        holder.audiosCount.setText(book.getAudios().size() + "");

        // The stored cover path goes through ImageUtils.checkCoverPath together with the workspace
        // view and the cover ImageView, and the returned path is decoded with the fixed arguments
        // 300 and 364.
        String cover = ImageUtils.checkCoverPath(this.controller.getWorkspace().getView(),
                holder.cover,
                book.getCover());
        Bitmap coverBmp = ThumbUtils.getCover(this.controller.getContext().getResources(), cover, 300, 364);

        // When no bitmap is decoded, the cover view is cleared, so a recycled cell keeps no other
        // book's cover.
        if (coverBmp != null){
            holder.cover.setImageBitmap(coverBmp);
        } else {
            holder.cover.setImageDrawable(null);
        }

		// The listener is replaced on every bind, so a recycled cell opens the book it now shows
		// and not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                controller.doOpenBookDocumentContext(book.getEpubEan());
			}
		});
		return convertView;
	}
}
