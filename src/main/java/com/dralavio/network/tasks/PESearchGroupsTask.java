/*
 * Refreshes a user's groups from the server on a background thread and reconciles the local
 * database with the result. doInBackground loads the user, fetches the group list, stores the raw
 * results in preferences and parses them into Group objects. It then passes them to checkDBGroups,
 * which picks the stored groups for a teacher or a pupil and hands both lists to clearDB. Failures
 * are recorded in the exception field, which onPostExecute reads on the UI thread to either show
 * an error dialog or post a RefreshGroupListEvent.
 */
package com.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.JsonParser;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.Group;
import com.dralavio.models.User;
import com.dralavio.network.API.PEGroupsAPI;
import com.dralavio.network.events.RefreshGroupListEvent;
import com.dralavio.utils.ConnectionUtils;
import com.dralavio.utils.PreferencesUtils;
import com.dralavio.utils.SortingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PESearchGroupsTask extends AsyncTask<Integer, Void, Void> {
    private static final String TAG = PESearchGroupsTask.class.getSimpleName();

    private Context context;
    private int userId;
    private TaskException exception;
    /**
     * When false, doInBackground discards any recorded error, so onPostExecute posts the refresh
     * event even after a network or server failure.
     */
    private boolean throwExceptionEnable = true;

    public PESearchGroupsTask(Context context) {
        this.context = context;
    }

    public PESearchGroupsTask setThrowExceptionEnable(boolean throwExceptionEnable) {
        this.throwExceptionEnable = throwExceptionEnable;
        return this;
    }

    @Override
    protected Void doInBackground(Integer... userIds) {
        TaskLoader.setTask(this);
        // Only the first id is used; checkDBGroups and clearDB read userId later, so it must be
        // set before they run.
        userId = userIds[0];
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        // A missing user ends the work with no exception recorded, so onPostExecute still posts
        // the refresh event.
        if (user == null) {
            return null;
        }
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject json =
                    PEGroupsAPI.searchGroups(user.getToken(), user.getTeacherId());
            if (json != null && json.has("results")) {
                Log.i(TAG, json.toString());
                try {
                    JSONArray resultArray = json.getJSONArray("results");
                    // The raw results array is saved before parsing, so preferences are updated
                    // even if a later element fails to parse.
                    PreferencesUtils.saveUserClasses(context, resultArray.toString());
                    List<Group> newGroups = new ArrayList<Group>();
                    for (int i = 0; i < resultArray.length(); i++) {
                        Group group = JsonParser.parseGroup(resultArray.getJSONObject(i));
                        newGroups.add(group);
                    }
                    checkDBGroups(newGroups);
                } catch (JSONException e) {
                    // A parse failure is only logged and sets no exception; the database is left
                    // untouched and the refresh event is still posted.
                    Log.e(TAG, e.getMessage());
                }
            } else {
                String error = "";
                // The server's errorMessage, when present, is inserted into the error text;
                // otherwise an empty string is used.
                if (json != null && json.has("errorMessage")) {
                    try {
                        error = json.getString("errorMessage");
                    } catch (JSONException ignored) {
                    }
                }
                exception = new TaskException(
                        context.getResources().getString(R.string.popup_server_error_title),
                        context.getResources().getString(R.string.popup_server_error_content, error)
                );
            }
        } else {
            exception = new TaskException(
                    context.getResources().getString(R.string.home_nointernet_popup_title),
                    context.getResources().getString(R.string.home_nointernet_popup_content)
            );
        }

        if (!throwExceptionEnable) {
            exception = null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (isCancelled()) return;
        TaskLoader.release();
        if (exception == null) {
            BusProvider.getInstance().post(new RefreshGroupListEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
        }
        ProgressDialogLoader.dismiss();
    }

    private void checkDBGroups(List<Group> newGroups) {
        // The user's type decides which stored groups are compared; any type other than teacher or
        // pupil leaves the database unchanged.
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        String userType = user.getType();
        if ("teacher".equals(userType)) {
            // A teacher's groups are found by owner, using the teacher id rather than the user id.
            List<Group> oldGroups = HelperFactory.getHelper().getGroupDAO().getByOwnerId(user.getTeacherId());
            clearDB(oldGroups, newGroups);
        } else if ("pupil".equals(userType)) {
            List<Group> oldGroups = HelperFactory.getHelper().getGroupDAO().getByUserId(userId, true);
            clearDB(oldGroups, newGroups);
        }
    }

    // Removes locally stored groups that are no longer returned by the server.
    private void clearDB(List<Group> oldGroups, List<Group> newGroups) {
        // Both lists are keyed by group id, so a duplicate id keeps only its last Group. Example:
        // stored ids 3, 5, 8 and server ids 5, 8, 9 delete group 3; group 9 is not inserted here.
        Map<Integer, Group> oldMap = new HashMap<>();
        Map<Integer, Group> newMap = new HashMap<>();
        for (Group group : oldGroups) {
            oldMap.put(group.getGroupId(), group);
        }
        for (Group group : newGroups) {
            newMap.put(group.getGroupId(), group);
        }

        Set<Integer> oldKeys = oldMap.keySet();
        for (int groupId : oldKeys) {
            if (!newMap.containsKey(groupId)) {
                // The group row, its member rows and the id in the user's saved group order are
                // removed together, so no stale reference to the group remains.
                HelperFactory.getHelper().getGroupDAO().deleteByGroupId(groupId);
                HelperFactory.getHelper().getGroupMemberDAO().deleteByGroupId(groupId);
                SortingUtils.removeByUserId(userId, groupId);
            }
        }
    }
}
