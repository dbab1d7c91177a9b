/*
 * Immutable event carrying a User; PEConnectionTask posts it after a successful connection.
 */
package com.welvitia.v9.legacy.dralavio.network.events;

import com.welvitia.v9.legacy.dralavio.models.User;

public class CheckCGUEvent {

	private final User user;

	public CheckCGUEvent(User user) {
		this.user = user;
	}
	
	public User getUser(){
		return user;
	}

}
