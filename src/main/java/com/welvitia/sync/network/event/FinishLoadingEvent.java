/*
 * Empty bus event AbstractSubscriber posts on each item or error.
 */
package com.welvitia.sync.network.event;

public class FinishLoadingEvent {
    public FinishLoadingEvent() {
        super();
    }
}
