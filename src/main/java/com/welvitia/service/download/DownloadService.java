package com.welvitia.service.download;

import com.welvitia.service.Service;

public interface DownloadService extends Service {

    /**
     * Each status is a distinct power of two, so values can be combined and tested as bit masks.
     */
    int STATUS_UNKNOWN = 0;
    int STATUS_PENDING = 1;
    int STATUS_RUNNING = 2;
    int STATUS_PAUSED = 4;
    int STATUS_SUCCESSFUL = 8;
    int STATUS_FAILED = 16;
    int STATUS_UNZIPPING = 32;
    int STATUS_COMPLETED = 64;

    /**
     * Values for the type argument of updateData.
     */
    int TYPE_USER_DATA = 0;
    int TYPE_EPUB = 2;
    int TYPE_DOWNLOAD = 4;

    void addListener(DownloadServiceListener listener);

    void removeListener(DownloadServiceListener listener);

    /**
     * Queue an ebook to be downloaded.
     *
     * @param downloadRequest The download request.
     * @return True if the request is successful
     */
    boolean queue(DownloadRequest downloadRequest);

    /**
     * Queues by EAN alone, without the title, URL or destination path that a DownloadRequest
     * carries.
     */
    boolean queue(String ean);

    /**
     * Removes the queued download of this EAN; nothing happens when none is queued.
     */
    void dequeue(String ean);

    /**
     * Get the download status of an item.
     *
     * @param ean The Ean of the request to check.
     * @return An <code>int</code> value equal to one of the STATUS_ constants.
     */
    int getStatus(String ean);

    /**
     * Update a specific data of a book.
     *
     * @param ean              The ean of the book.
     * @param type             The type of the data to be updated.
     * @param remotePath       Path to retrieve data.
     * @param progressCallback The progress callback.
     * @return <code>true</code> if the data can be updated.
     */
    boolean updateData(String ean, int type, String remotePath, DownloadProgressCallback progressCallback);
}
