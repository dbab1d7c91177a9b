/*
 * Checks a list of epubs against the server for newer versions and tells listeners on the main
 * thread when any has one. fetchEpubUpdates runs its guards on the caller's thread and then asks
 * the users API for update records on a new thread. performUpdates matches each record to an epub
 * by EAN, stores it as remote info, and sends one notification if at least one epub then reports
 * an update. remoteFetchDate, stamped when a response is applied, throttles later calls.
 */
package com.welvitia.v9.service.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.EXBUsersAPI;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.utils.ConnectionUtils;
import com.welvitia.v9.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UpdateServiceImpl implements UpdateService {

	/**
	 * Minimum whole seconds since the last applied response; with 0, a call passes once at least
	 * one full second has elapsed.
	 */
	private static final int MIN_DELAY_BETWEEN_SERVER_CALL = 0;

	/**
	 * Posts listener callbacks to the UI thread, because results arrive on the background thread
	 * started by fetchEpubUpdates.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<UpdateServiceListener> listeners = new ArrayList<>();
	
	/**
	 * Null until the first response is applied, which lets the first fetch through.
	 */
	private Date remoteFetchDate;

	public UpdateServiceImpl() {
	}

	@Override
	public void initialize() {
	}

	@Override
	public void uninitialize() {
	}

	@Override
	public void addListener(final UpdateServiceListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener");
		}
		// Duplicates are ignored, so each listener is notified once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	@Override
	public void removeListener(final UpdateServiceListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener");
		}
		listeners.remove(listener);
	}

	private void fireOnUpdateAvailable() {
		Logger.debug("UpdateService.fireOnUpdateAvailable()");

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (final UpdateServiceListener listener : listeners) {
					listener.onUpdateAvailable();
				}
			}
		});
	}

	private boolean shouldFetchData() {
		if (!isNetworkAvailable()){
			return false;
		}
		
		if (remoteFetchDate == null) {
			return true;
		}

		// Example: a last fetch 800 ms ago gives 0 seconds, which is not above 0, so the call is
		// skipped; 1500 ms gives 1 second and passes.
		long milliseconds = new Date().getTime() - remoteFetchDate.getTime();
		return TimeUnit.MILLISECONDS.toSeconds(milliseconds) > MIN_DELAY_BETWEEN_SERVER_CALL;
	}

	@Override
	public void fetchEpubUpdates(final List<EPUBInfo> epubInfos) {
		if (!shouldFetchData()) {
			return;
		}

		// Both the legacy user table and the DAO lookup must yield a user; if either is missing,
		// the fetch is cancelled without notice.
		if (UserTable.getCurrentUser() == null) {
			return;
		}

		final User currentUser = getCurrentUser();
		if (currentUser == null) {
			return;
		}

		if (epubInfos == null) {
			return;
		}

		// A null API response ends the thread without notifying anyone or touching the throttle
		// date.
		new Thread() {
			@Override
			public void run() {
				List<String> eans = getEans(epubInfos);
				if (eans == null) {
					return;
				}

				UpdateInfoCollection updateInfos = EXBUsersAPI.fetchEpubUpdates(currentUser, eans);
				if (updateInfos == null) {
					return;
				}
				
			    performUpdates(epubInfos, updateInfos);
			}
		}.start();
	}
	
    private List<String> getEans(List<EPUBInfo> epubInfos){
    	List<String> eans = new ArrayList<String>();
    	for (EPUBInfo epubInfo : epubInfos) {
    		eans.add(epubInfo.getEAN());
		}
    	
    	return eans;
    }
	
	private boolean isNetworkAvailable() {
		Context context = ServiceProvider.get(ContextService.class).getContext();
		return ConnectionUtils.isNetworkAvailable(context);
	}


	private User getCurrentUser() {
		int userId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
		return HelperFactory.getHelper().getUserDAO().getByUserId(userId);
	}

	
	/**
	 * Stamping the date only here means a null API response does not delay the next attempt.
	 */
	private void performUpdates(List<EPUBInfo> epubInfos, UpdateInfoCollection updateInfos){
        remoteFetchDate = new Date();

        boolean updateAvailable = false;
    	for (UpdateInfo updateInfo : updateInfos) {
    		// Records whose EAN matches no epub in the list are skipped.
    		EPUBInfo epubInfo = getEpubInfo(epubInfos, updateInfo.getEan());
    		if (epubInfo == null) {
    			continue;
    		}

    		epubInfo.setRemoteInfo(updateInfo);
    		if(!epubInfo.isUpdateAvailable()){
    			continue;
    		}
    		
    		updateAvailable = true;

    		// fall back to the local url when the server gave no remote url
    		if (epubInfo.getRemoteUrl() == null || epubInfo.getRemoteUrl().equals("null"))
    		{
    			epubInfo.setRemoteUrl(epubInfo.getUrl());
    		}
    	}
    	
    	// One notification per batch, however many epubs have updates.
    	if(updateAvailable){
    		fireOnUpdateAvailable();
    	}		
	}
	
	/**
	 * Linear search returning the first epub with an equal EAN, or null.
	 */
	private EPUBInfo getEpubInfo(List<EPUBInfo> epubInfos, String ean){
    	for (EPUBInfo epubInfo : epubInfos) {
    		
    		if(epubInfo.getEAN().equals(ean)){
    			return epubInfo;
    		}
    	}
    	return null;
	}
}
