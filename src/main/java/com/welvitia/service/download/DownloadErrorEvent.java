package com.welvitia.service.download;

/**
 * Reports a failed download or installation of one EAN. code is the HTTP status of the download,
 * or one of the service's own negative or 1000-range codes.
 */
public class DownloadErrorEvent extends DownloadEvent {

    private int code;

    public DownloadErrorEvent(String ean, int code) {
        super(ean);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
