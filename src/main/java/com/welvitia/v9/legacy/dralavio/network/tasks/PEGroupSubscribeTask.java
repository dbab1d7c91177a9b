/*
 * Joins the user to a group identified by a code, passes the returned group to JsonParser and
 * refreshes the group list on success. The server reply falls into one of three outcomes: a group
 * body, an error body with an errorCode, or anything else. An INCORRECT_PARAMETER error is tagged
 * with the popup_error_title string. onPostExecute recognizes that title and offers a retry dialog
 * with the same user and code instead of the plain error dialog. userId is stored in a field so
 * the retry dialog can use it after the background step.
 */
package com.welvitia.v9.legacy.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.misc.AlertDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.BusProvider;
import com.welvitia.v9.legacy.dralavio.misc.ExceptionDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.JsonParser;
import com.welvitia.v9.legacy.dralavio.misc.ProgressDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.TaskException;
import com.welvitia.v9.legacy.dralavio.misc.TaskLoader;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.PEGroupsAPI;
import com.welvitia.v9.legacy.dralavio.network.events.RefreshGroupListEvent;
import com.welvitia.v9.utils.ConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PEGroupSubscribeTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = "PEGroupSubscribeTask";

    private final Context context;
    private final String groupCode;
    private int userId;
    private TaskException exception;

    public PEGroupSubscribeTask(Context context, String groupCode) {
        this.context = context;
        this.groupCode = groupCode;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        TaskLoader.setTask(this);
        userId = params[0];
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject data = PEGroupsAPI.groupSubscribe(user.getToken(), groupCode);
            // A groupId key in the reply marks a successful join.
            if (data != null && data.has("groupId")) {
                Log.i(TAG, data.toString());
                JsonParser.parseGroup(data);
            } else if (data != null && data.has("errorCode")) {
                try {
                    Log.i(TAG, data.toString());
                    String errorCode = data.getString("errorCode");
                    String errorMessage = data.getString("errorMessage");
                    // Only INCORRECT_PARAMETER shows the server's own message; every other code
                    // gets the generic server-error text. For example, a reply with errorCode
                    // INCORRECT_PARAMETER and errorMessage m produces a TaskException titled with
                    // popup_error_title and carrying message m.
                    if ("INCORRECT_PARAMETER".equals(errorCode)) {
                        String title = context.getResources().getString(R.string.popup_error_title);
                        exception = new TaskException(title, errorMessage);
                    } else {
                        String title = context.getResources().getString(R.string.popup_server_error_title);
                        String text = context.getResources().getString(R.string.popup_server_error_content);
                        exception = new TaskException(title, text);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    String title = context.getResources().getString(R.string.popup_server_error_title);
                    String text = context.getResources().getString(R.string.popup_server_error_content);
                    exception = new TaskException(title, text);
                }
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
            // The wait dialog is closed before the retry dialog opens. The retry dialog receives
            // the same user id and group code, plus the server's message.
            AlertDialogLoader.reJoinClassDialog(context, userId, groupCode, exception.getMessage());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
