/*
 * Field-less event object; only its type carries meaning to whoever receives it.
 */
package com.welvitia.v9.legacy.reader.annotations.event;

public class CaptureUpdatedEvent {

}
