/*
 * Fetches one group from the server, parses it through JsonParser and signals listeners with a
 * RefreshGroupEvent. The group id comes from the constructor and the user id from execute, and the
 * user's token authorizes the request. A wait dialog is shown before the background step and is
 * dismissed after both success and failure.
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
import com.welvitia.v9.legacy.dralavio.network.events.RefreshGroupEvent;
import com.welvitia.v9.utils.ConnectionUtils;

import org.json.JSONObject;

public class PEGetGroupTask extends AsyncTask<Integer, Void, Group> {

    private static final String TAG = "PEGetGroupTask";

    private final Context context;
    private final int groupId;
    private TaskException exception;

    public PEGetGroupTask(int groupId, Context context) {
        this.groupId = groupId;
        this.context = context;
    }

    @Override
    protected Group doInBackground(Integer... params) {
        TaskLoader.setTask(this);
        Group group = null;
        // The user is looked up before the network check, but its token is only read when a
        // network is available.
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(params[0]);
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject data = PEGroupsAPI.getGroup(user.getToken(), groupId);
            // A reply counts as a group only if it carries a groupId key. A null reply, or one
            // without that key such as an error body, falls through to the generic server-error
            // message.
            if (data != null && data.has("groupId")) {
                Log.i(TAG, data.toString());
                // The parsed group becomes the task result passed to onPostExecute; on every error
                // path the result stays null.
                group = JsonParser.parseGroup(data);
            } else {
                String title = context.getResources().getString(R.string.popup_server_error_title);
                String text = context.getResources().getString(R.string.popup_server_error_content);
                exception = new TaskException(title, text);
            }
        } else {
            String title = context.getResources().getString(R.string.home_nointernet_popup_title);
            String text = context.getResources().getString(R.string.home_nointernet_popup_content);
            exception = new TaskException(title, text);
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
            BusProvider.getInstance().post(new RefreshGroupEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
        }
        // Dismissed on both paths, after the event or the error dialog has been issued.
        ProgressDialogLoader.dismiss();
    }
}
