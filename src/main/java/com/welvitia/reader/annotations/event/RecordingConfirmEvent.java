/*
 * Event carrying one immutable title string fixed at construction.
 */
package com.welvitia.reader.annotations.event;

public class RecordingConfirmEvent {

    public final String title;

    public RecordingConfirmEvent(String title) {
        this.title = title;
    }
}
