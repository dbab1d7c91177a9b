/*
 * Callback that receives the position whose preview icon was tapped.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

public interface OnPreviewClickListener {
    void onPreviewClick(int page);
}
