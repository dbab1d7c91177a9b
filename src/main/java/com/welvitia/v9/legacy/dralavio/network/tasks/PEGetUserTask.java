/*
 * Refreshes a stored user's profile from the server, writes the changes back to the local database
 * and then posts a RefreshUserEvent. The user id passed to execute selects both the local row and
 * the remote record, and the saved token authorizes the request. Name fields are read from the top
 * level of the reply, while type and login come from a nested user object. Failures go to the
 * exception field and are shown by onPostExecute.
 */
package com.welvitia.v9.legacy.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.misc.BusProvider;
import com.welvitia.v9.legacy.dralavio.misc.ExceptionDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.ProgressDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.TaskException;
import com.welvitia.v9.legacy.dralavio.misc.TaskLoader;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.PEUsersAPI;
import com.welvitia.v9.legacy.dralavio.network.events.RefreshUserEvent;
import com.welvitia.v9.utils.ConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PEGetUserTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = "PEGetUserTask";

    private final Context context;
    private TaskException exception;

    public PEGetUserTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressDialogLoader.showDialog(context, context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected Void doInBackground(Integer... params) {
        TaskLoader.setTask(this);
        int userId = params[0];
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        String token = user.getToken();
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject data = PEUsersAPI.getUser(userId, token);
            // Only a reply with a nested user object is parsed; anything else, including null, is
            // handled as a server error.
            if (data != null && data.has("user")) {
                Log.i(TAG, data.toString());
                try {
                    user.setLastName(data.getString("last_name"));
                    user.setFirstName(data.getString("first_name"));
                    JSONObject sub = data.getJSONObject("user");
                    user.setType(sub.getString("type"));
                    user.setLogin(sub.getString("login"));
                    // teacherId takes precedence when both ids are present. A reply with neither
                    // id leaves both stored ids unchanged.
                    if (data.has("teacherId")) {
                        user.setTeacherId(data.getInt("teacherId"));
                    } else if (data.has("pupilId")) {
                        user.setPupilId(data.getInt("pupilId"));
                    }
                    // Reached only if every required key was read. A missing key jumps to the
                    // catch before updateUser, so the database row is not changed.
                    HelperFactory.getHelper().getUserDAO().updateUser(user);
                } catch (JSONException exception) {
                    Log.e(TAG, exception.getMessage());
                }
            } else {
                String title = context.getResources().getString(R.string.popup_server_error_title);
                String text = "";
                try {
                    // Pulls the server's errorMessage into the text. When data is null or lacks
                    // that key, the lookup throws, the exception is caught, and text stays empty.
                    text = data.get("errorMessage").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server message, possibly empty, is passed as a format argument to the
                // localized server-error string.
                text = context.getResources().getString(R.string.popup_server_error_content, text);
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
            BusProvider.getInstance().post(new RefreshUserEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
