/*
 * Download event marking a finished install, passing only its identifier on to DownloadEvent.
 */
package com.welvitia.v9.service.download;

public class InstallEvent extends DownloadEvent {

    public InstallEvent(String identifier) {
        super(identifier);
    }
}
