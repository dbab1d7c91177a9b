/*
 * A callback that runs on the main thread when an update check finds updated EPUBs.
 */
package com.welvitia.service.update;

public interface UpdateServiceListener {
	public abstract void onUpdateAvailable();
}
