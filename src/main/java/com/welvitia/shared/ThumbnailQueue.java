/*
 * Starts one ThumbnailLoader per requested page, passing the shared listener so each decoded
 * bitmap comes back through onImageLoaded with its href and page number. Requests are not stored;
 * each add starts its task at once.
 */
package com.welvitia.shared;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvitia.EPUB.EPUBManager;

public class ThumbnailQueue {

    private Context context;
    private ThumbnailQueue.OnThumbnailQueueListener onThumbnailQueueListener;

    private EPUBManager mEpubManager;

    public ThumbnailQueue(Context context, ThumbnailQueue.OnThumbnailQueueListener onThumbnailQueueListener, EPUBManager mEbookManager) {
        this.context = context;
        this.onThumbnailQueueListener = onThumbnailQueueListener;
        this.mEpubManager = mEbookManager;
    }

    public void add(final String href, final String filePath, final int pageNumber) {

        // Entries without a file path are dropped silently, so the listener is never called for
        // them.
        if (filePath == null)
            return;

        try {
            ThumbnailLoader thumbnailLoader = new ThumbnailLoader(onThumbnailQueueListener, filePath, href, pageNumber);
            // Both size arguments are 0, and AsyncTask.execute runs tasks one after another on a
            // shared background thread. An OutOfMemoryError raised while creating or starting the
            // task is printed, and that request is dropped.
            thumbnailLoader.execute(0, 0);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
    }

    /////////////////////////////////////////////
    // Listener
    /////////////////////////////////////////////

    public interface OnThumbnailQueueListener {
        void onImageLoaded(Bitmap bitmap, String href, int pageNumber);
    }
}
