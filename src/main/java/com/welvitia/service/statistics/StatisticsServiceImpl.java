/*
 * Turns user events on a publication into per-row counters kept in StatisticsTable, and sends
 * every stored row to the platform on a background thread. recordEvent builds a key object from
 * the authenticated and connected users, loads the matching stored row or falls back to the new
 * object, bumps one counter and saves it. It then usually calls submit, which sends each stored
 * row and deletes the rows the API accepts. The static STATS_LOCK serialises the
 * read-increment-save in recordEvent with the send-and-delete pass, across all instances.
 */
package com.welvitia.service.statistics;

import android.content.Context;

import com.welvitia.db.StatisticsTable;
import com.welvitia.db.UserTable;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.dralavio.network.API.EXBUsersAPI;
import com.dralavio.utils.ConnectionUtils;

import java.util.List;

public class StatisticsServiceImpl implements StatisticsService {

	private static final Object STATS_LOCK = new Object();

	@Override
	public void recordEvent(final int eventType, final String ean) {
		// Récupère l'utilisateur authentifié (et éventuellement connecté).
		final UserAuthentification.UserDetails authUser = UserTable.getCurrentUser();
		// Both users are needed: authUser supplies the school code and role, and connectedUser
		// supplies the user id; if either is missing the event is logged and dropped.
		final User connectedUser = getCurrentUser();

		if (authUser == null | connectedUser == null) {
			Logger.error("StatisticsServiceImpl.recordEvent(), currentUser = null");
			return;
		}

		// Enregistre la statistique.
		final Statistics stat = new Statistics();
		stat.setEan(ean);
		stat.setSchoolEai(authUser.getSchoolUAI());
		stat.setUserId(connectedUser.getUserIdEXB());
		stat.setUserType(StringUtils.isNullOrBlank(authUser.getRole()) ? "pupil" : authUser.getRole());
		// Only EVENT_INSTALL and the two view events set installed to true. Like the other fields
		// on stat, this flag is stored only when no row exists yet, because a found row is updated
		// as it was read.
		stat.setInstalled(eventType != EVENT_DOWNLOAD && eventType != EVENT_INSTALL_OR_DOWNLOAD_FAILED && eventType != EVENT_UNINSTALL);

		// EVENT_INSTALL and EVENT_UNINSTALL change no counter but still save the row.
		synchronized (STATS_LOCK) {
		final Statistics storedStats = getStoredStats(stat);
		if (eventType == EVENT_VIEW_CONNECTED) {
			storedStats.incrementViewConnected();
		} else if (eventType == EVENT_VIEW_DISCONNECTED) {
			storedStats.incrementViewDisconnected();
		} else if (eventType == EVENT_INSTALL_OR_DOWNLOAD_FAILED) {
			storedStats.incrementFails();
		} else if (eventType == EVENT_DOWNLOAD) {
			storedStats.incrementDownloads();
		}
		storedStats.save();
		}

		// Envoie vers la platefome EXB s'il y a déjà une connexion réseau.
		final boolean sendImmediately = eventType == EVENT_INSTALL_OR_DOWNLOAD_FAILED | eventType == EVENT_DOWNLOAD | eventType != EVENT_UNINSTALL;
		if (sendImmediately)
			submit();
	}

	/**
	 * Returns the stored row matching stat, or stat itself with zeroed counters when no row
	 * exists, so the first event for a row starts from zero.
	 */
	private Statistics getStoredStats(final Statistics stat) {
		final Statistics storedStatistics = StatisticsTable.getStatistics(ServiceProvider.get(ContextService.class).getContext(), stat);
		return storedStatistics != null ? storedStatistics : stat;
	}

	@Override
	public void submit() {
		final Context context = ServiceProvider.get(ContextService.class).getContext();

		// The network check and context lookup run on the caller's thread; with no network nothing
		// is sent and all rows stay stored.
		if (!isNetworkAvailable())
			return;

		// Envoie de façon asynchrone les données stockées en base vers la plateforme.
		new Thread() {
			@Override
			public void run() {
				// The lock is held for the whole pass, network calls included, so any recordEvent
				// waits until every row has been tried.
				synchronized (STATS_LOCK) {
					final List<Statistics> allStatistics = StatisticsTable.getAll(context);

					if (allStatistics == null)
						return;

					for (final Statistics statistics : allStatistics) {
						submit(statistics);
					}
				}
			}
		}.start();
	}

	@Override
	public void initialize() {
	}

	@Override
	public void uninitialize() {
	}

	private boolean isNetworkAvailable() {
		return ConnectionUtils.isNetworkAvailable(ServiceProvider.get(ContextService.class).getContext());
	}

	private User getCurrentUser() {
		final int currentUserId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
		final User currentUser = HelperFactory.getHelper().getUserDAO().getByUserId(currentUserId);
		return currentUser;
	}

	/**
	 * A row is deleted only after the API reports it submitted, so a failed row is retried on the
	 * next pass. An exception from delete is logged, so the loop goes on with the remaining rows.
	 */
	private void submit(final Statistics statistics) {
		final boolean submitted = EXBUsersAPI.submit(statistics, getCurrentUser());

		if (submitted) {
			try {
				statistics.delete();
			} catch (final Exception e) {
				Logger.error(e);
			}
		}
	}
}
