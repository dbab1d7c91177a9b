/*
 * Caches the cover image and the five counter views of one grid cell so a recycled cell is
 * refilled without looking its views up again.
 */
package com.welvitia.v9.legacy.context.bookswithdocument;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder which manages book item views.
 */
class BookViewHolder {
    ImageView cover;
    TextView bookmarksCount;
    TextView notesCount;
    TextView capturesCount;
    TextView freeDocumentsCount;
    TextView audiosCount;
}
