/*
 * Field-less event object; only its type distinguishes it from other events.
 */
package com.welvitia.v9.legacy.reader.annotations.event;

public class RecordingUpdatedEvent {
}
