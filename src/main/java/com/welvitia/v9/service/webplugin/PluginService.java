/*
 * Contract for listing web plugins, refreshing them from the server with optional forcing or a
 * callback, notifying listeners, and installing or uninstalling.
 */
package com.welvitia.v9.service.webplugin;

import com.welvitia.v9.Service;

public interface PluginService extends Service {
	
	PluginCollection getPlugins();
	Plugin getPlugin(String identifier);

	void addListener(PluginServiceListener listener);
	void removeListener(PluginServiceListener listener);
	
	void fetchRemotePlugins(boolean force);
	void fetchRemotePlugins();
	void fetchRemotePlugins(PluginServiceCallback callback);

	void install(Plugin plugin);
	void uninstall(Plugin plugin);

}
