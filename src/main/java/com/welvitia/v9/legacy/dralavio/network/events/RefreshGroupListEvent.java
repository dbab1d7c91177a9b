/*
 * Field-less marker event; PECreateGroupTask posts it after creating a group.
 */
package com.welvitia.v9.legacy.dralavio.network.events;

public class RefreshGroupListEvent {

	public RefreshGroupListEvent() {}

}
