/*
 * Checks a list of EPUBs against the platform for updates. fetchEpubUpdates first requires a
 * network, enough time since the last successful fetch, an authenticated user and a connected
 * user. It then starts a background thread that collects the EANs, fetches UpdateInfo for them,
 * and attaches each result to the matching EPUBInfo. If any EPUB reports an update, the listeners
 * are called once on the main thread through mainHandler. remoteFetchDate is written by the
 * background thread and read by later shouldFetchData checks.
 */
package com.welvitia.service.update;

import android.os.Handler;
import android.os.Looper;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.db.UserTable;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.utils.Logger;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.dralavio.network.API.EXBUsersAPI;
import com.dralavio.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UpdateServiceImpl implements UpdateService {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * With a value of 0, a fetch is skipped only while less than one whole second has passed since
	 * the last success: 999 ms truncates to 0 seconds, which is not greater than 0, while 1500 ms
	 * gives 1 and allows a fetch.
	 */
	private static final int MIN_DELAY_BETWEEN_SERVER_CALL = 0; // in seconds
	/**
	 * Set only in performUpdates, so a fetch that returns null does not start the delay.
	 */
	private Date remoteFetchDate;
	private List<UpdateServiceListener> listeners = new ArrayList<UpdateServiceListener>();

	// Service
	// /////////////////////////////////////////////////////////
	@Override
	public void initialize() {
	}

	@Override
	public void uninitialize() {
	}

	// UpdateService
	// /////////////////////////////////////////////////////////
	@Override
	public void addListener(final UpdateServiceListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener");
		}
		// A listener already present is ignored, so it is notified once per event even if it was
		// added twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(final UpdateServiceListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener");
		}
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	private void fireOnUpdateAvailable() {
		Logger.debug("UpdateService.fireOnUpdateAvailable()");

		// Listener calls are posted to the main looper, so they run on the UI thread rather than
		// the fetching thread.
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
		boolean result = false;

		if (!isNetworkAvailable()) {
			result = false;
		} else if (remoteFetchDate == null) {
			result = true;
		} else {
			final long diff = new Date().getTime() - remoteFetchDate.getTime();
			if (TimeUnit.MILLISECONDS.toSeconds(diff) > MIN_DELAY_BETWEEN_SERVER_CALL) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void fetchEpubUpdates(final List<EPUBInfo> epubInfos) {

		if (!shouldFetchData()) {
			return;
		}

		if (UserTable.getCurrentUser() == null) {
			return;
		}
		final User userPbx = getCurrentUser();
		if (userPbx == null) {
			return;
		}

		if (epubInfos == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Gives one EAN per EPUBInfo, in list order, with duplicates kept.
				final List<String> eans = getEans(epubInfos);
				if (eans == null) {
					return;
				}
				final UpdateInfoCollection updateInfoCollection = EXBUsersAPI.fetchEpubUpdates(userPbx, eans);
				if (updateInfoCollection == null) {
					return;
				}
				performUpdates(epubInfos, updateInfoCollection);
			}
		}.start();
	}

	private List<String> getEans(final List<EPUBInfo> epubInfos) {
		final List<String> eans = new ArrayList<String>();
		for (final EPUBInfo epubInfo : epubInfos) {
			eans.add(epubInfo.getEAN());
		}
		return eans;
	}

	private boolean isNetworkAvailable() {
		return ConnectionUtils.isNetworkAvailable(ServiceProvider.get(ContextService.class).getContext());
	}

	private User getCurrentUser() {
		final int currentUserId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
		final User currentUser = HelperFactory.getHelper().getUserDAO().getByUserId(currentUserId);
		return currentUser;
	}

	private void performUpdates(final List<EPUBInfo> epubInfos, final UpdateInfoCollection updateInfoCollection) {
		// Recorded before any matching is done, so an empty or unmatched response still counts as
		// a completed fetch.
		remoteFetchDate = new Date();
		boolean somethingToUpdate = false;
		for (final UpdateInfo updateInfo : updateInfoCollection) {
			final EPUBInfo epubInfo = getEpubInfo(epubInfos, updateInfo.getEan());
			if (epubInfo == null) {
				continue;
			}
			// The remote info must be attached before isUpdateAvailable is called, because the
			// update decision is asked of the EPUBInfo after it receives that info.
			epubInfo.setRemoteInfo(updateInfo);
			if (!epubInfo.isUpdateAvailable()) {
				continue;
			}
			// A missing remote URL, or the literal text "null", falls back to the local URL.
			if (epubInfo.getRemoteUrl() == null || epubInfo.getRemoteUrl().equals("null")) {
				epubInfo.setRemoteUrl(epubInfo.getUrl());
			}
			somethingToUpdate = true;
		}
		// A single notification covers any number of updated EPUBs.
		if (somethingToUpdate) {
			fireOnUpdateAvailable();
		}
	}

	private EPUBInfo getEpubInfo(final List<EPUBInfo> epubInfos, final String ean) {
		for (final EPUBInfo epubInfo : epubInfos) {
			// The first EPUBInfo with an equal EAN wins, so when EANs repeat only that entry
			// receives the remote info.
			if (epubInfo.getEAN().equals(ean)) {
				return epubInfo;
			}
		}
		return null;
	}
}
