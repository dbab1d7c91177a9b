/*
 * Event built from just an EAN, posted when an EPUB installation completes.
 */
package com.welvitia.service.download;

public class InstallEvent extends DownloadEvent {

    public InstallEvent(String ean) {
        super(ean);
    }

}
