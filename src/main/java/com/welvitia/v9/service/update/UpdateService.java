/*
 * Contract for a service that checks a list of epubs for updates and notifies registered
 * listeners.
 */
package com.welvitia.v9.service.update;

import com.welvitia.v9.Service;
import com.welvitia.v9.legacy.EPUB.EPUBInfo;

import java.util.List;

public interface UpdateService extends Service {

	void addListener(final UpdateServiceListener listener);
	void removeListener(final UpdateServiceListener listener);

	void fetchEpubUpdates(List<EPUBInfo> epubs);

}
