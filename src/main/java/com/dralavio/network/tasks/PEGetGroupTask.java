/*
 * Fetches one group from the server with the token of the user passed to execute, behind a wait
 * dialog. A reply counts as valid only when it has a groupId key. A valid reply is parsed by
 * JsonParser.parseGroup and returned as the task result. onPostExecute posts RefreshGroupEvent on
 * success or shows the stored error, and in both cases closes the wait dialog.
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
import com.dralavio.network.events.RefreshGroupEvent;
import com.dralavio.utils.ConnectionUtils;

import org.json.JSONObject;

public class PEGetGroupTask extends AsyncTask<Integer, Void, Group> {

    private static final String TAG = PEGetGroupTask.class.getSimpleName();

    private Context context;
    private TaskException exception;
    private int groupId;

    /**
     * The group id given here, not the execute argument, selects which group is fetched; the
     * execute argument is the user id.
     */
    public PEGetGroupTask(int groupId, Context context) {
        this.groupId = groupId;
        this.context = context;
    }

    @Override
    protected Group doInBackground(Integer... params) {
        // Lock task to assure release at onPostExecute
        TaskLoader.setTask(this);

        int userId = params[0];
        User currentUser = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        String token = currentUser.getToken();

        // Stays null on each failure path, where exception is set instead.
        Group group = null;
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject response = PEGroupsAPI.getGroup(token, groupId);
            // A reply without groupId is treated like no reply: the generic server error is shown
            // and no server message is passed on.
            if (response != null && response.has("groupId")) {
                Log.i(TAG, response.toString());
                group = JsonParser.parseGroup(response);
            } else {
                exception = new TaskException(
                        context.getResources().getString(R.string.popup_server_error_title),
                        context.getResources().getString(R.string.popup_server_error_content)
                );
            }
        } else {
            exception = new TaskException(
                    context.getResources().getString(R.string.home_nointernet_popup_title),
                    context.getResources().getString(R.string.home_nointernet_popup_content)
            );
        }

        return group;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressDialogLoader.showDialog(context, context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPostExecute(Group result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        TaskLoader.release();
        if (exception == null) {
            // The parsed Group passed in as result is not forwarded; the event carries no data.
            BusProvider.getInstance().post(new RefreshGroupEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
        }
        // Placed outside the if, so the wait dialog opened in onPreExecute is closed on success
        // and on error alike.
        ProgressDialogLoader.dismiss();
    }
}
