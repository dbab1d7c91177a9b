/*
 * Joins the user passed to execute to a group identified by the code given to the constructor. The
 * server reply is sorted into three outcomes. A groupId means success and the reply is parsed. An
 * errorCode is mapped to either a user-correctable error or a generic server error, and anything
 * else is a server error. onPostExecute posts RefreshGroupListEvent on success, reopens the join
 * dialog for a correctable error, or shows a plain error dialog; the last two also close the wait
 * dialog.
 */
package com.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.JsonParser;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.User;
import com.dralavio.network.API.PEGroupsAPI;
import com.dralavio.network.events.RefreshGroupListEvent;
import com.dralavio.utils.ConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PEGroupSubscribeTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = PEGroupSubscribeTask.class.getSimpleName();

    private Context context;
    private TaskException exception;
    /**
     * Set in doInBackground from the execute argument and read later in onPostExecute, so the join
     * dialog can be reopened for the same user.
     */
    private int userId;
    /**
     * The code tried in this attempt; kept so it can be passed back to the retry dialog after a
     * rejection.
     */
    private String groupCode;

    public PEGroupSubscribeTask(Context context, String groupCode) {
        this.context = context;
        this.groupCode = groupCode;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Lock task to assure release at onPostExecute
        TaskLoader.setTask(this);
        userId = params[0];
        // The user row supplies the token and is loaded before the connectivity check.
        User currentUser = HelperFactory.getHelper().getUserDAO().getByUserId(userId);

        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject response = PEGroupsAPI.groupSubscribe(currentUser.getToken(), groupCode);
            if (response != null && response.has("groupId")) {
                Log.i(TAG, response.toString());
                // The parsed group is not used here; callers learn of success only through the bus
                // event.
                JsonParser.parseGroup(response);
            } else if (response != null && response.has("errorCode")) {
                try {
                    Log.i(TAG, response.toString());
                    String errorCode = response.getString("errorCode");
                    String errorMessage = response.getString("errorMessage");
                    // INCORRECT_PARAMETER carries the server's own message. Any other errorCode
                    // is reported as a generic server error.
                    if ("INCORRECT_PARAMETER".equals(errorCode)) {
                        exception = new TaskException(
                                context.getResources().getString(R.string.popup_error_title),
                                errorMessage
                        );
                    } else {
                        exception = new TaskException(
                                context.getResources().getString(R.string.popup_server_error_title),
                                context.getResources().getString(R.string.popup_server_error_content)
                        );
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    exception = new TaskException(
                            context.getResources().getString(R.string.popup_server_error_title),
                            context.getResources().getString(R.string.popup_server_error_content)
                    );
                }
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
            BusProvider.getInstance().post(new RefreshGroupListEvent());
        } else if (context.getResources().getString(R.string.popup_error_title).equals(exception.getTitle())) {
            ProgressDialogLoader.dismiss();
            AlertDialogLoader.reJoinClassDialog(context, userId, groupCode, exception.getMessage());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
