package com.welvitia.service.webplugin;

public interface PluginServiceListener {
    void onStatusChanged(Plugin plugin);

    /**
     * A remote fetch brought no plugin, or no plugin that changed.
     */
    void onNoPluginData();
}
