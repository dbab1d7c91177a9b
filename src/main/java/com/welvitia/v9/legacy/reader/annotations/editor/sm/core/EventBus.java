/*
 * Single-method sink for events; the state machine implements it to drive transitions.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.core;

public interface EventBus {

    void postEvent(Object event);
}
