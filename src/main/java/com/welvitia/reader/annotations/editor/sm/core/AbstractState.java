/*
 * Base for machine states: keeps the shared context and the bus, and postEvent forwards an event
 * to the bus to ask for a transition.
 */
package com.welvitia.reader.annotations.editor.sm.core;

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
