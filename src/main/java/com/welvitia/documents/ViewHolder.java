/*
 * Caches the cover, selection marker and title views of one document list row.
 */
package com.welvitia.documents;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    ImageView cover;
    ImageView select;
    TextView title;
}
