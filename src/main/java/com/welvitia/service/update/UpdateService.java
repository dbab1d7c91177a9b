/*
 * Declares listener registration and a request to check a list of EPUBs for newer versions, with
 * results reported to UpdateServiceListener callbacks.
 */
package com.welvitia.service.update;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.service.Service;

import java.util.List;

public interface UpdateService extends Service {

	public abstract void addListener(UpdateServiceListener listener);

	public abstract void removeListener(UpdateServiceListener listener);

	public abstract void fetchEpubUpdates(List<EPUBInfo> epubInfos);

}
