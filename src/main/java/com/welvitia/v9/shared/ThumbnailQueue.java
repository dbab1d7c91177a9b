/*
 * Starts a separate ThumbnailLoader for each add call, so loads are not queued or deduplicated.
 * Every result is reported to the listener given at construction.
 */
package com.welvitia.v9.shared;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvitia.v9.legacy.EPUB.EPUBManager;

public class ThumbnailQueue
{
    private final Context context;

    private final EPUBManager mEpubManager;

    public interface OnThumbnailQueueListener
    {
        void onImageLoaded(Bitmap bitmap, String href, int pageNumber);
    }

    private final OnThumbnailQueueListener onThumbnailQueueListener;

    public ThumbnailQueue(Context context, OnThumbnailQueueListener onThumbnailQueueListener, EPUBManager epubManager)
    {
        this.context = context ;
        this.onThumbnailQueueListener = onThumbnailQueueListener;
        this.mEpubManager = epubManager;
    }

    public void add(String url, String filePath, int pageNumber)
    {
        // A null path returns at once, and the listener is never called for that page.
        if(filePath == null)
        {
            return;
        }

        try
        {
            new ThumbnailLoader(onThumbnailQueueListener, filePath, url, pageNumber).execute(0, 0);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
    }

    public void cancel()
    {
    }
}
