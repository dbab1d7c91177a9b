/*
 * Deletes a group on the server and, once the server confirms, removes the group, its member rows
 * and the user's sorting entry for it from local storage. It then posts an event asking for the
 * group list to be refreshed. The group id is fixed at construction, while the user id comes from
 * execute, and the user's stored token authorizes the call. Errors are kept in the exception field
 * for onPostExecute to show.
 */
package com.welvitia.v9.legacy.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.misc.BusProvider;
import com.welvitia.v9.legacy.dralavio.misc.ExceptionDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.ProgressDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.TaskException;
import com.welvitia.v9.legacy.dralavio.misc.TaskLoader;
import com.welvitia.v9.legacy.dralavio.network.API.PEGroupsAPI;
import com.welvitia.v9.legacy.dralavio.network.events.RefreshGroupListEvent;
import com.welvitia.v9.utils.ConnectionUtils;
import com.welvitia.v9.utils.SortingUtils;

public class PEDeleteGroupTask extends AsyncTask<Integer, Void, Void> {

    private final Context context;
    private final int groupId;
    private TaskException exception;

    public PEDeleteGroupTask(Context context, int groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        TaskLoader.setTask(this);
        int userId = params[0];
        // The token is read before the network check, so the user row must exist locally even when
        // the device is offline.
        String token = HelperFactory.getHelper().getUserDAO().getByUserId(userId).getToken();
        if (ConnectionUtils.isNetworkAvailable(context)) {
            // An empty (null) response means the group was deleted on the server
            Object response = PEGroupsAPI.deleteGroup(token, groupId);
            // Local rows are removed only after the server confirms, so a failed request leaves
            // the local group, its members and its sorting entry untouched.
            if (response == null) {
                HelperFactory.getHelper().getGroupDAO().deleteByGroupId(groupId);
                HelperFactory.getHelper().getGroupMemberDAO().deleteByGroupId(groupId);
                SortingUtils.removeByUserId(userId, groupId);
            } else {
                // Any non-null response is treated as an error. Its string form becomes the dialog
                // message, shown under the platform's generic alert title.
                String title = context.getResources().getString(android.R.string.dialog_alert_title);
                exception = new TaskException(title, String.valueOf(response));
            }
        } else {
            String title = context.getResources().getString(R.string.home_nointernet_popup_title);
            String text = context.getResources().getString(R.string.home_nointernet_popup_content);
            exception = new TaskException(title, text);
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
            // RefreshGroupListEvent is posted only after the local group and member rows have been
            // deleted.
            BusProvider.getInstance().post(new RefreshGroupListEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
