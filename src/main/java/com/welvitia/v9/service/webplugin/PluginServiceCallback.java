/*
 * Result of one remote plugin fetch: the collection, or an error.
 */
package com.welvitia.v9.service.webplugin;

public interface PluginServiceCallback {
	
	void onSuccess(PluginCollection plugins);
	void onError();

}
