/*
 * Notified of plugin upgrades, and of fetches that upgraded nothing or failed.
 */
package com.welvitia.v9.service.webplugin;

public interface PluginServiceListener {

	void onStatusChanged(Plugin plugin);
	void onNoPluginData();
}
