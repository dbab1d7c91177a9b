/*
 * Receives one notice when a fetch finds at least one epub update.
 */
package com.welvitia.v9.service.update;

public interface UpdateServiceListener {

	void onUpdateAvailable();

}
