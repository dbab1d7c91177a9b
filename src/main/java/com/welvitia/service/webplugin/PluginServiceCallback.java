/*
 * Receives the plugin collection after a remote fetch, or an error.
 */
package com.welvitia.service.webplugin;

public interface PluginServiceCallback{
    void onSuccess(PluginCollection pluginCollection);
    void onError();
}
