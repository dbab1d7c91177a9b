/*
 * Event carrying one immutable source string fixed at construction.
 */
package com.welvitia.reader.annotations.event;

public class RecordingClickedEvent {

    public final String source;

    public RecordingClickedEvent(String source) {
        this.source = source;
    }
}
