/*
 * Empty bus event posted after a preferences upload succeeds.
 */
package com.welvitia.sync.network.event;

public class SyncSavedEvent {
    public SyncSavedEvent() {
        super();
    }
}
