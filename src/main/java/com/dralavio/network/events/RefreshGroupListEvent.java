/*
 * Data-less event that PECreateGroupTask posts after a successful create.
 */
package com.dralavio.network.events;

public class RefreshGroupListEvent {

    public RefreshGroupListEvent() {
    }

}
