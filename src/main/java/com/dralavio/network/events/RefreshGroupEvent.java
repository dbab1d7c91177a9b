/*
 * Carries no data; subscribers react only to the event's type.
 */
package com.dralavio.network.events;

public class RefreshGroupEvent {

    public RefreshGroupEvent() {
    }

}
