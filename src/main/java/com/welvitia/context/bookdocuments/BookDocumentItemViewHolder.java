package com.welvitia.context.bookdocuments;

import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;

/**
 * View holder for document items (bookmarks, captures, recordings & annotations(PageEntity))
 */
class BookDocumentItemViewHolder extends AbstractBaseContextCollectionAdapter.DocumentViewHolder {
    /**
     * Icon showing the item type; cover, select and menu button come from the base holder.
     */
    ImageView picto;
    TextView title;
}
