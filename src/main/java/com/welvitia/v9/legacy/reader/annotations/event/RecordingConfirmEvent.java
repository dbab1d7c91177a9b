/*
 * Event object holding a single immutable title string, set once at construction.
 */
package com.welvitia.v9.legacy.reader.annotations.event;

public class RecordingConfirmEvent {

    public final String title;

    public RecordingConfirmEvent(String title) {
        this.title = title;
    }

}
