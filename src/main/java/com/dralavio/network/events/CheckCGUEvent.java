/*
 * Carries the logged-in User on the bus; PEConnectionTask posts it after a successful login.
 */
package com.dralavio.network.events;

import com.dralavio.models.User;

public class CheckCGUEvent {

    private final User user;

    public CheckCGUEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

}
