/*
 * Marker event without fields; receivers can react only to its arrival.
 */
package com.welvitia.reader.annotations.event;

public class CaptureUpdatedEvent {
    public CaptureUpdatedEvent() {}
}
