/*
 * Event object holding a single immutable source string, set once at construction.
 */
package com.welvitia.v9.legacy.reader.annotations.event;

public class RecordingClickedEvent {

    public final String source;

    public RecordingClickedEvent(String source) {
        this.source = source;
    }

}
