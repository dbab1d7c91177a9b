/*
 * Download event carrying a status bit mask, tested bit by bit through is and isNot.
 */
package com.welvitia.v9.service.download;

public class DownloadStatusEvent extends DownloadEvent {

    private final int status;

    public DownloadStatusEvent(String identifier, int status) {
        super(identifier);
        this.status = status;
    }

    public boolean is(int value) {
        // Every bit of value must be set: status 6 gives true for 2 but false for 3, since 6 & 3
        // is 2, and is(0) is always true.
        return (status & value) == value;
    }

    public boolean isNot(int value) {
        return !is(value);
    }

    public int getStatus() {
        return status;
    }
}
