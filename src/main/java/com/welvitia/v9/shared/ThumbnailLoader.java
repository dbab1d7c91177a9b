/*
 * Decodes a sampled bitmap from a file path on a background thread. It then passes the bitmap,
 * with the href and page number fixed at construction, to the queue listener on the UI thread. The
 * first two execute arguments are passed to decodeSampledBitmapFromUri as the sampling sizes.
 */
package com.welvitia.v9.shared;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welvitia.v9.utils.ImageUtils;

public class ThumbnailLoader extends AsyncTask<Integer, Void, Void>
{
    private final String filePath;

    private final String href;

    private final int pageNumber;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these two in that order.
     */
    private Bitmap bitmap;

    private final ThumbnailQueue.OnThumbnailQueueListener onThumbnailQueueListener;

    public ThumbnailLoader(ThumbnailQueue.OnThumbnailQueueListener onThumbnailQueueListener, String filePath, String href, int pageNumber)
    {
        this.onThumbnailQueueListener = onThumbnailQueueListener;
        this.filePath = filePath;
        this.href = href;
        this.pageNumber = pageNumber;
    }

    @Override
    protected Void doInBackground(Integer... integers)
    {
        bitmap = ImageUtils.decodeSampledBitmapFromUri(filePath, integers[0], integers[1]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        onThumbnailQueueListener.onImageLoaded(bitmap, href, pageNumber);
    }

}
