/*
 * Deletes one group on the server for the user whose id is passed to execute, and on success
 * clears that group from the local database and sorting data. The group id comes from the
 * constructor and the user id from the execute argument; the user's stored token authorizes the
 * call. onPostExecute then posts RefreshGroupListEvent, or shows the error and dismisses a
 * progress dialog that this task does not open itself.
 */
package com.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.misc.TaskLoader;
import com.dralavio.network.API.PEGroupsAPI;
import com.dralavio.network.events.RefreshGroupListEvent;
import com.dralavio.utils.ConnectionUtils;
import com.dralavio.utils.SortingUtils;

import org.json.JSONObject;

public class PEDeleteGroupTask extends AsyncTask<Integer, Void, Void> {

    private Context context;
    private TaskException exception;
    /**
     * Fixed at construction and used both for the server call and for each local removal.
     */
    private int groupId;

    public PEDeleteGroupTask(Context context, int groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Lock task to assure release at onPostExecute
        TaskLoader.setTask(this);
        int userId = params[0];
        // The token is read from the local user row before the network check, so this database
        // lookup happens even when offline.
        String token = HelperFactory.getHelper().getUserDAO().getByUserId(userId).getToken();
        if (ConnectionUtils.isNetworkAvailable(context)) {
            // A null reply means the delete succeeded, and only then are the group, its members
            // and its sorting entries removed locally. A non-null reply is the server's error: local
            // data stays as is and the error is shown.
            JSONObject response = PEGroupsAPI.deleteGroup(token, groupId);
            if (response == null) {
                // remove from all db
                HelperFactory.getHelper().getGroupDAO().deleteByGroupId(groupId);
                HelperFactory.getHelper().getGroupMemberDAO().deleteByGroupId(groupId);
                SortingUtils.removeByUserId(userId, groupId);
            } else {
                // The server's errorMessage is passed as a format argument to the error text;
                // optString does not throw when the key is missing.
                exception = new TaskException(
                        context.getResources().getString(R.string.popup_server_error_title),
                        context.getResources().getString(R.string.popup_server_error_content, response.optString("errorMessage"))
                );
            }
        } else {
            exception = new TaskException(
                    context.getResources().getString(R.string.home_nointernet_popup_title),
                    context.getResources().getString(R.string.home_nointernet_popup_content)
            );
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
            // Only reached when the delete succeeded online, after the local rows are already
            // gone, so listeners reload a list without this group.
            BusProvider.getInstance().post(new RefreshGroupListEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
