package com.welvitia.service.download;

import java.io.File;

public interface DownloadProgressCallback {

    /**
     * Values passed as the type argument. They are the same numbers as TYPE_DOWNLOAD and
     * TYPE_UNZIP in DownloadProgressEvent.
     */
    int TYPE_DOWNLOAD = 0;
    int TYPE_EXTRACT = 1;

    /**
     * The file was downloaded and unzipped successfully.
     *
     * @param ean       The EAN of the request file.
     * @param sourceDir Where the files were unpacked.
     */
    void onSuccess(String ean, File sourceDir);

    /**
     * First parameter: 0 = downloading, 1 = unzipping
     *
     * @param type     0 = downloading, 1 = unzipping
     * @param progress The current progress.
     * @param ean      The EAN of the request file.
     */
    void onProgressChanged(int type, double progress, String ean);

    /**
     * Called when the operation failed.
     *
     * @param type 0 = downloading, 1 = unzipping
     */
    void onError(int type);
}
