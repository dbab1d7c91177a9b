/*
 * Caches one grid cell's cover and five count views, kept in the cell's tag for reuse.
 */
package com.welvitia.context.bookswithdocument;

import android.widget.ImageView;
import android.widget.TextView;

class BookViewHolder {
    ImageView cover;
    TextView bookmarksCount;
    TextView notesCount;
    TextView capturesCount;
    TextView freeDocumentsCount;
    TextView audiosCount;
}
