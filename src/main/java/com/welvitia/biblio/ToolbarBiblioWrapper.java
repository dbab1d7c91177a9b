/*
 * Sets up the library toolbar and keeps its desktop notification badge in step with the server.
 * Each main-toolbar setup starts a background lookup: the connected user id comes from the local
 * DAO, that user's notification count comes from the remote users API, and the result is shown on
 * the badge, or the badge is hidden when the count is zero. The badge is found through the toolbar
 * held by the base class.
 */
package com.welvitia.biblio;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.dralavio.network.API.EXBUsersAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarBiblioWrapper extends AbstractToolbarWrapper {

    public ToolbarBiblioWrapper(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void setUpMainToolbar(int res) {
        // The base setup runs first so that the toolbar exists before the count lookup reads it.
        super.setUpMainToolbar(res);

        refreshDesktopItemCount();
    }

    /**
     * Static so that other screens can refresh the badge without a wrapper instance; if the shared
     * toolbar is null or has no badge view, the result is dropped.
     */
    public static void refreshDesktopItemCount() {
        new AsyncTask<String, Integer, Long>() {
            @Override
            protected void onPostExecute(Long nbNotifications) {
                // The check is made after the fetch, on the UI thread, because the toolbar may
                // have changed while the request ran.
                if(toolbar != null && toolbar.findViewById(R.id.tb_desktop_notification) != null) {
                    View notificationItem = toolbar.findViewById(R.id.tb_desktop_notification);

                    if(nbNotifications == 0) {
                        notificationItem.setVisibility(View.GONE);
                    }
                    else {
                        notificationItem.setVisibility(View.VISIBLE);

                        ((TextView)notificationItem.findViewById(R.id.tb_desktop_notification_count)).setText(String.valueOf(nbNotifications));
                    }
                }

            }

            @Override
            protected Long doInBackground(String... params) {
                long count = 0;
                int currentUserId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
                // A user id of 0 or less means no one is connected, so no request is made and the
                // count stays 0.
                if(currentUserId > 0) {
                    try {
                        User currentUser = HelperFactory.getHelper().getUserDAO().getByUserId(currentUserId);
                        // Teachers, meaning users with a positive teacher id, query VIEW events;
                        // all other users query ADD events.
                        JSONObject result = EXBUsersAPI.userNotifications(currentUser, "eventType="+(currentUser.getTeacherId()> 0 ? "VIEW" : "ADD"));
                        // Stays "0" when the call returns null or a status other than SUCCESS, so
                        // failed requests hide the badge.
                        String jsonCount = "0";
                        if(result != null && result.getString("status").contentEquals("SUCCESS"))
                            jsonCount = result.getJSONObject("data").getString("count");

                        count = Integer.parseInt(jsonCount);
                    } catch (JSONException e) {
                        // A malformed response is treated as having no notifications.
                        count = 0;
                    }
                }
                return count;
            }
        }.execute();
    }
}
