/*
 * Stand-in for the listener of the same name in android-pdf-viewer 2.x
 * (com.github.barteksc:android-pdf-viewer), which no registry serves.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {

    /** Called once the document is loaded, with its page count and the size given to a page. */
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
