/*
 * Base for editor states that holds the shared context and the event bus, and forwards posted
 * events to that bus so a state can trigger transitions.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.core;

public abstract class AbstractState<Context> {

    protected final Context context;
    protected final EventBus eventBus;

    public AbstractState(Context context, EventBus eventBus) {
        this.context = context;

        this.eventBus = eventBus;
    }

    protected void postEvent(Object event) {
        eventBus.postEvent(event);
    }
}
