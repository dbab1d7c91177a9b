/*
 * Callbacks a DownloadServiceImpl listener receives, each delivered on the main thread through its
 * handler.
 */
package com.welvitia.service.download;

public interface DownloadServiceListener {
    public void onStatusChanged(DownloadStatusEvent event);

    public void onProgressChanged(DownloadProgressEvent event);

    public void onError(DownloadErrorEvent event);

    public void onInstallComplete(InstallEvent event);
}
