package com.welvitia.service.webplugin;

public interface PluginServiceListener {
    void onStatusChanged(Plugin plugin);
}
