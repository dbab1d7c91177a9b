/*
 * Records usage events into stored Statistics rows and uploads them. recordEvent builds a record
 * from the current user, merges it with any stored match, bumps one counter and saves. It then
 * usually calls submit, which uploads each stored record on a new thread and deletes the accepted
 * ones. STATS_LOCK keeps counter updates and uploads from interleaving.
 */
package com.welvitia.v9.service.statistics;

import android.content.Context;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.db.StatisticsTable;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.EXBUsersAPI;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.utils.ConnectionUtils;
import com.welvitia.v9.utils.Logger;
import com.welvitia.v9.utils.StringUtils;

import java.util.List;

public class StatisticsServiceImpl implements StatisticsService {

    private static final Object STATS_LOCK = new Object();

    @Override
    public void recordEvent(int event, String ean) {
        UserAuthentification.UserDetails details = UserTable.getCurrentUser();
        User user = getCurrentUser();

        // Both lookups run; the event is dropped when either the user details or the connected
        // user is missing.
        if (details == null | user == null) {
            Logger.error("StatisticsServiceImpl.recordEvent(), currentUser = null");
            return;
        }

        Statistics statistics = new Statistics();
        statistics.setEan(ean);
        statistics.setSchoolEai(details.getSchoolUAI());
        statistics.setUserId(user.getUserIdEXB());
        statistics.setUserType(StringUtils.isNullOrBlank(details.getRole()) ? "pupil" : details.getRole());

        // installed is true for EVENT_INSTALL, EVENT_VIEW_CONNECTED, EVENT_VIEW_DISCONNECTED and
        // any unknown code, and false for download, failure and uninstall.
        boolean installed = event != EVENT_DOWNLOAD && event != EVENT_INSTALL_OR_DOWNLOAD_FAILED && event != EVENT_UNINSTALL;
        statistics.setInstalled(installed);

        synchronized (STATS_LOCK) {
        // When a stored match exists it replaces the new object, so the values set above are not
        // copied onto it; only its counter changes.
        statistics = getStoredStats(statistics);

        if (event == EVENT_VIEW_CONNECTED) {
            statistics.incrementViewConnected();
        } else if (event == EVENT_VIEW_DISCONNECTED) {
            statistics.incrementViewDisconnected();
        } else if (event == EVENT_INSTALL_OR_DOWNLOAD_FAILED) {
            statistics.incrementFails();
        } else if (event == EVENT_DOWNLOAD) {
            statistics.incrementDownloads();
        }

        // EVENT_INSTALL and EVENT_UNINSTALL change no counter; saving still creates a zero-count
        // record when none was stored.
        statistics.save();
        }

        // The last term decides: every event except EVENT_UNINSTALL triggers an upload.
        if (event == EVENT_INSTALL_OR_DOWNLOAD_FAILED | event == EVENT_DOWNLOAD | event != EVENT_UNINSTALL) {
            submit();
        }
    }

    @Override
    public void submit() {

        Context context = ServiceProvider.get(ContextService.class).getContext();

        // Without network nothing is sent; records stay stored for a later call.
        if (!isNetworkAvailable())
            return;

        // Run statistics delivery in a separate thread
        new Thread() {
            @Override
            public void run() {
                // The lock is held for the whole upload, so recordEvent calls wait until every
                // record has been tried.
                synchronized (STATS_LOCK) {
                    final List<Statistics> allStatistics = StatisticsTable.getAll(context);

                    if (allStatistics == null)
                        return;

                    for (Statistics statistics : allStatistics) {
                        submit(statistics);
                    }
                }
            }
        }.start();
    }

    private boolean isNetworkAvailable() {
        Context context = ServiceProvider.get(ContextService.class).getContext();
        return ConnectionUtils.isNetworkAvailable(context);
    }

    private User getCurrentUser() {
        int connectedUserId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
        return HelperFactory.getHelper().getUserDAO().getByUserId(connectedUserId);
    }

    private void submit(Statistics statistics) {

        // A record is deleted only on reported success. Rejected records stay for the next submit,
        // and a failed delete is only logged.
        if (EXBUsersAPI.submit(statistics, getCurrentUser())) {
            try {
                statistics.delete();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private Statistics getStoredStats(Statistics statistics) {

        Context context = ServiceProvider.get(ContextService.class).getContext();
        Statistics storedStatistics = StatisticsTable.getStatistics(context, statistics);

        return storedStatistics != null ? storedStatistics : statistics;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void uninitialize() {

    }
}
