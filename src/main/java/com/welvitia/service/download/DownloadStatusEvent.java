package com.welvitia.service.download;

/**
 * Carries the status of one EAN. It holds DownloadManager values or the installation states 32 and
 * 64.
 */
public class DownloadStatusEvent extends DownloadEvent {

    // <editor-fold desc="Field Definitions">

    private int status;

    // </editor-fold desc="Field Definitions">

    // <editor-fold desc="Constructors">

    public DownloadStatusEvent(String ean, int status) {
        super(ean);
        this.status = status;
    }

    // </editor-fold desc="Constructors">

    // <editor-fold desc="Properties">

    public boolean is(int downloadStatus) {
        // Bitwise test: is(0) is always true, and a combined mask matches only when all its bits
        // are set.
        return (this.status & downloadStatus) == downloadStatus;
    }

    public boolean isNot(int downloadStatus){
        return !is(downloadStatus);
    }

    public int getStatus() {
        return this.status;
    }

    // </editor-fold desc="Properties">
}
