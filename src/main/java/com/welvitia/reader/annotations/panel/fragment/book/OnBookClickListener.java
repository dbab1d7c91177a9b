/*
 * Callback that receives a chosen book's EPUB info and a page number.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

import com.welvitia.EPUB.EPUBInfo;

public interface OnBookClickListener {
    void onClick(EPUBInfo epubInfo, int page);
}
