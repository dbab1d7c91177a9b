/*
 * Contract for loading stored plugins, fetching the remote plugin list, installing and
 * uninstalling plugins, and notifying registered listeners of status changes.
 */
package com.welvitia.service.webplugin;

import com.welvitia.service.Service;

public interface PluginService extends Service {
    PluginCollection getPlugins();
    Plugin getPlugin(String name);
    void fetchRemotePlugins();
    void fetchRemotePlugins(boolean force);
    void fetchRemotePlugins(PluginServiceCallback callback);
    void install(Plugin plugin);
    void uninstall(Plugin plugin);

    void addListener(PluginServiceListener listener);
    void removeListener(PluginServiceListener listener);
}
