/*
 * Fetches the groups linked to a user from the server, stores the raw list in preferences and
 * removes local groups the server no longer lists, all on a background thread. doInBackground
 * resolves the user from the id passed to execute and calls PEGroupsAPI.searchGroups with the
 * user's token and teacher id. It parses each result into a Group and hands the list to
 * checkDBGroups, which picks the local groups by user type and lets clearDB delete the missing
 * ones. onPostExecute then posts RefreshGroupListEvent or shows the stored error, and dismisses
 * the progress dialog.
 */
package com.welvitia.v9.legacy.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.misc.BusProvider;
import com.welvitia.v9.legacy.dralavio.misc.ExceptionDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.JsonParser;
import com.welvitia.v9.legacy.dralavio.misc.ProgressDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.TaskException;
import com.welvitia.v9.legacy.dralavio.misc.TaskLoader;
import com.welvitia.v9.legacy.dralavio.models.Group;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.PEGroupsAPI;
import com.welvitia.v9.legacy.dralavio.network.events.RefreshGroupListEvent;
import com.welvitia.v9.utils.ConnectionUtils;
import com.welvitia.v9.utils.PreferencesUtils;
import com.welvitia.v9.utils.SortingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PESearchGroupsTask extends AsyncTask<Integer, Void, Void> {

    private final static String TAG = "PESearchGroupsTask";
    private final Context context;

    /**
     * Kept from execute so that checkDBGroups and clearDB, which take no user id argument, can
     * reach it.
     */
    private int userId;
    private TaskException exception;
    /**
     * When false, any error found in doInBackground is dropped, so the list refresh event is
     * posted anyway.
     */
    private boolean throwExceptionEnable = true;

    public PESearchGroupsTask(Context context) {

        this.context = context;
    }

    public PESearchGroupsTask setThrowExceptionEnable(boolean enable) {

        throwExceptionEnable = enable;
        return this;
    }

    @Override
    protected Void doInBackground(Integer... params) {

        TaskLoader.setTask(this);

        userId = params[0];
        User ownerUser = HelperFactory.getHelper().getUserDAO().getByUserId(userId);

        // With no stored user, no request is made and exception stays null, so onPostExecute still
        // posts the refresh event.
        if (ownerUser == null)
            return null;

        if (ConnectionUtils.isNetworkAvailable(context)) {

            JSONObject response = PEGroupsAPI.searchGroups(ownerUser.getToken(), ownerUser.getTeacherId());

            if (response == null || !response.has("results")) {

                String errorMessageServer = "";
                // The server's own message, if any, is inserted into the error text as a format
                // argument; otherwise an empty string is used.
                if (response != null && response.has("errorMessage")) {
                    try {
                        errorMessageServer = response.getString("errorMessage");
                    } catch (JSONException e) {
                    }
                }

                exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                        context.getResources().getString(R.string.popup_server_error_content, errorMessageServer));

            } else {

                Log.i(TAG, response.toString());

                try {
                    JSONArray mArrayUsersGroupServers = response.getJSONArray("results");

                    // Saved before parsing, so the preference holds the full array even if a later
                    // entry fails to parse.
                    PreferencesUtils.saveUserClasses(context, mArrayUsersGroupServers.toString());

                    List<Group> groups = new ArrayList<Group>();
                    for (int nb = 0; nb < mArrayUsersGroupServers.length(); ++nb) {
                        Group group = JsonParser.parseGroup(mArrayUsersGroupServers.getJSONObject(nb));
                        groups.add(group);
                    }

                    // removes local groups that the server no longer returns
                    checkDBGroups(groups);

                } catch (JSONException e) {
                    // A parse failure is only logged. No local group is removed, and because
                    // exception is still null the refresh event is still posted.
                    Log.e(TAG, e.getMessage());
                }
            }

        } else {

            exception = new TaskException(context.getResources().getString(R.string.home_nointernet_popup_title),
                    context.getResources().getString(R.string.home_nointernet_popup_content));
        }

        if (!throwExceptionEnable) {
            exception = null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (isCancelled()) {
            return;
        }

        TaskLoader.release();

        if (exception == null) {

            // Mise à jour de la liste des groupes
            BusProvider.getInstance().post(new RefreshGroupListEvent());

        } else {

            ExceptionDialogLoader.load(context, exception);
        }

        ProgressDialogLoader.dismiss();
    }

    private void checkDBGroups(List<Group> groupsServer) {

        User ownerUser = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        String type = ownerUser.getType();

        // Users of any other type get no pruning. Teachers are matched as group owners through
        // their teacher id, and pupils through their user id.
        if ("teacher".equals(type)) {

            List<Group> groupsDB = HelperFactory.getHelper().getGroupDAO().getByOwnerId(ownerUser.getTeacherId());

            clearDB(groupsDB, groupsServer);

        } else if ("pupil".equals(type)) {

            List<Group> groupsDB = HelperFactory.getHelper().getGroupDAO().getByUserId(userId, true);

            clearDB(groupsDB, groupsServer);
        }
    }

    private void clearDB(List<Group> groupsDB, List<Group> groupsServer) {

        // Keying both lists by group id collapses duplicates and turns each check into a map
        // lookup. Example: local groups 1, 2, 3 and server groups 2, 3, 4 lead to deleting group 1
        // only, and group 4 is not added here.
        Map<Integer, Group> groupsDBMap = new HashMap<Integer, Group>();
        Map<Integer, Group> groupsServerMap = new HashMap<Integer, Group>();

        for (Group group : groupsDB) {

            groupsDBMap.put(group.getGroupId(), group);
        }

        for (Group group : groupsServer) {

            groupsServerMap.put(group.getGroupId(), group);
        }

        Set<Integer> groupIdsDB = groupsDBMap.keySet();

        for (int groupId : groupIdsDB) {

            if (!groupsServerMap.containsKey(groupId)) {

                // For each missing id, the group row, its member rows and its entry in the user's
                // sorting data are all removed.
                HelperFactory.getHelper().getGroupDAO().deleteByGroupId(groupId);
                HelperFactory.getHelper().getGroupMemberDAO().deleteByGroupId(groupId);
                SortingUtils.removeByUserId(userId, groupId);
            }
        }
    }

}
