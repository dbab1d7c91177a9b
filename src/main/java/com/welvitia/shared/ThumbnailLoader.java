/*
 * Decodes one page thumbnail from a file off the UI thread, then hands the bitmap with its href
 * and page number to the queue's listener on the UI thread. The bitmap is kept in a field between
 * doInBackground and onPostExecute.
 */
package com.welvitia.shared;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welvitia.utils.ImageUtils;

public class ThumbnailLoader extends AsyncTask<Integer, Void, Void> {

    private ThumbnailQueue.OnThumbnailQueueListener onThumbnailQueueListener;
    private String filePath;
    private String href;
    private int pageNumber;

    private Bitmap bitmap;

    public ThumbnailLoader(ThumbnailQueue.OnThumbnailQueueListener onThumbnailQueueListener, String itemFilePath, String itemHref, int itemPageNumber) {

        this.onThumbnailQueueListener = onThumbnailQueueListener;
        filePath = itemFilePath;
        href = itemHref;
        pageNumber = itemPageNumber;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // params[0] and params[1] are the two size arguments passed to execute; ThumbnailQueue
        // passes 0 and 0.
        bitmap = ImageUtils.decodeSampledBitmapFromUri(filePath, params[0], params[1]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs on the UI thread, and the listener receives whatever the decoder returned.
        onThumbnailQueueListener.onImageLoaded(bitmap, href, pageNumber);
    }
}
