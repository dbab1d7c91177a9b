/*
 * Sends an update of a stored user's profile to the server on a background thread, then notifies
 * the rest of the app on the main thread. doInBackground looks up the user's token by the id
 * passed to execute, calls PEUsersAPI.putUser and passes a reply carrying "user" to
 * JsonParser.parseUser. Any failure is kept in the exception field instead of being thrown.
 * onPostExecute reads that field to post a RefreshUserEvent or show an error dialog, and dismisses
 * the progress dialog in both cases. setPassword must be called before execute for a password to
 * be included.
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
import com.welvitia.v9.legacy.dralavio.network.API.PEUsersAPI;
import com.welvitia.v9.legacy.dralavio.network.events.RefreshUserEvent;
import com.welvitia.v9.utils.ConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PEPutUserTask extends AsyncTask<Integer, Void, Void> {

    private final static String TAG = "PEPutUserTask";
    private final Context context;

    private final String login;
    private String password;
    private final String email;
    private final String schools;
    private final String firstName;
    private final String lastName;

    /**
     * These stay null when the six-argument constructor is used, so doInBackground sends no
     * terms-acceptance object and putUser receives null for it.
     */
    private Boolean cguAccepted;
    private String cguVersion;

    /**
     * Set on the background thread and read in onPostExecute; null there means the update
     * succeeded.
     */
    private TaskException exception;

    public PEPutUserTask(Context context, String login, String email, String schools, String firstName, String lastName) {

        this.context = context;
        this.login = login;
        this.email = email;
        this.schools = schools;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public PEPutUserTask(Context context, String login, String email, String schools, String firstName, String lastName, Boolean cguAccepted, String cguVersion) {

        this.context = context;
        this.login = login;
        this.email = email;
        this.schools = schools;
        this.firstName = firstName;
        this.lastName = lastName;

        this.cguAccepted = cguAccepted;
        this.cguVersion = cguVersion;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected Void doInBackground(Integer... params) {

        // Registers this task with TaskLoader; onPostExecute releases it unless the task was
        // cancelled.
        TaskLoader.setTask(this);

        // The first execute argument is the local user id, and the token that authenticates the
        // request comes from that stored user.
        int userId = params[0];
        String token = HelperFactory.getHelper().getUserDAO().getByUserId(userId).getToken();

        if (ConnectionUtils.isNetworkAvailable(context)) {

            JSONObject responseJSONCGU = null;
            // Both values are required; if either is missing, the request goes without the terms
            // object.
            if (cguAccepted != null && cguVersion != null) {
                try {
                    JSONObject cguJSONObject = new JSONObject();
                    responseJSONCGU = cguJSONObject;
                    cguJSONObject.put("cgu-accepted", cguAccepted);
                    cguJSONObject.put("cgu-version", cguVersion);
                } catch (JSONException e) {
                    // the object is sent as far as it was filled
                }
            }

            JSONObject response = PEUsersAPI.putUser(token, userId, login, password, email, schools, null, firstName, lastName, responseJSONCGU);

            // A reply without a "user" key is handled the same way as no reply at all.
            if (response == null || !response.has("user")) {

                exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                        context.getResources().getString(R.string.popup_server_error_content));

            } else {

                Log.i(TAG, response.toString());
                JsonParser.parseUser(response);
            }

        } else {

            exception = new TaskException(context.getResources().getString(R.string.home_nointernet_popup_title),
                    context.getResources().getString(R.string.home_nointernet_popup_content));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // A cancelled task returns here without releasing TaskLoader or dismissing the progress
        // dialog.
        if (isCancelled()) {
            return;
        }

        TaskLoader.release();

        if (exception == null) {

            BusProvider.getInstance().post(new RefreshUserEvent());

        } else {

            ExceptionDialogLoader.load(context, exception);
        }

        ProgressDialogLoader.dismiss();
    }

}
