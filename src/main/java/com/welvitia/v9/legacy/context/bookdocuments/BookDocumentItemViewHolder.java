/*
 * Holds the title and type icon views of one grid cell, added to the shared document holder
 * fields.
 */
package com.welvitia.v9.legacy.context.bookdocuments;

import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;

class BookDocumentItemViewHolder extends AbstractBaseContextCollectionAdapter.DocumentViewHolder {
    ImageView picto;
    TextView title;
}
