/*
 * Callbacks a download service invokes for progress, status changes, completed installs and
 * errors.
 */
package com.welvitia.v9.service.download;

public interface DownloadServiceListener {

    void onProgressChanged(DownloadProgressEvent e);

    void onStatusChanged(DownloadStatusEvent e);

    void onInstallComplete(InstallEvent e);

    void onError(DownloadErrorEvent e);

}
