/*
 * Single entry point for posting an event that may trigger a state transition.
 */
package com.welvitia.reader.annotations.editor.sm.core;

public interface EventBus {
    void postEvent(Object event);
}
