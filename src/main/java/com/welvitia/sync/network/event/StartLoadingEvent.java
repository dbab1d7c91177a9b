/*
 * Empty bus event posted when a preferences request begins.
 */
package com.welvitia.sync.network.event;

public class StartLoadingEvent {
    public StartLoadingEvent() {
        super();
    }
}
