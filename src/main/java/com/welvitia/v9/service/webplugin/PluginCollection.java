/*
 * List of plugins with a case-insensitive lookup by identifier.
 */
package com.welvitia.v9.service.webplugin;

import java.util.ArrayList;

public class PluginCollection extends ArrayList<Plugin> {
	
	/**
	 * Returns the first match or null; it locks the collection, the same lock the plugin service
	 * takes when adding.
	 */
	public synchronized Plugin get(String identifier) {
		for (Plugin plugin : this) {
			if (plugin.getIdentifier().equalsIgnoreCase(identifier)) {
				return plugin;
			}
		}
		
		return null;
	}
	
}
