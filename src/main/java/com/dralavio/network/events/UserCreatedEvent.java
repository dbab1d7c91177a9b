/*
 * Carries no data; subscribers react only to the event's type.
 */
package com.dralavio.network.events;

public class UserCreatedEvent {

    public UserCreatedEvent() {
    }

}
