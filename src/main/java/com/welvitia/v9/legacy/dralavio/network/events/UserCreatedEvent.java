/*
 * Marker event with no fields; its class alone is the signal.
 */
package com.welvitia.v9.legacy.dralavio.network.events;

public class UserCreatedEvent {

	public UserCreatedEvent() {}

}
