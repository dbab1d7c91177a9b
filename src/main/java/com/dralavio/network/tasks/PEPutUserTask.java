/*
 * Sends profile changes for the user passed to execute to the server with that user's stored
 * token. Constructors fill the profile fields and an optional setPassword adds a password. The cgu
 * pair is only sent when both parts were given. A reply with a user key is parsed by
 * JsonParser.parseUser; anything else becomes a server error. onPostExecute posts RefreshUserEvent
 * or shows the error, then closes a wait dialog that this task does not open.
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
import com.dralavio.network.API.PEUsersAPI;
import com.dralavio.network.events.RefreshUserEvent;
import com.dralavio.utils.ConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PEPutUserTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = PEPutUserTask.class.getSimpleName();

    private String login;
    /**
     * Null unless setPassword is called before execute; then it is passed to putUser as is.
     */
    private String password;
    private String email;
    private String schools;
    private String firstName;
    private String lastName;
    /**
     * Boxed so null can mean not provided. The six-argument constructor leaves it null, so no cgu
     * object is sent.
     */
    private Boolean cguAccepted;
    private String cguVersion;
    private Context context;
    private TaskException exception;

    public PEPutUserTask(Context context, String login, String email, String schools, String firstName, String lastName) {
        this.context = context;
        this.login = login;
        this.email = email;
        this.schools = schools;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Same as the shorter form plus the cgu values, which take effect only if both are non-null.
     */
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
        // Lock task to assure release at onPostExecute
        TaskLoader.setTask(this);
        int userId = params[0];
        String token = HelperFactory.getHelper().getUserDAO().getByUserId(userId).getToken();
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject cgu = null;
            // Both values are required; with either one null, putUser receives a null cgu object.
            if (cguAccepted != null && cguVersion != null) {
                try {
                    cgu = new JSONObject();
                    cgu.put("cgu-accepted", cguAccepted);
                    cgu.put("cgu-version", cguVersion);
                } catch (JSONException e) {
                }
            }
            // The null passed after schools is a fixed argument of putUser that this task never
            // fills.
            JSONObject response = PEUsersAPI.putUser(token, userId, login, password, email, schools, null, firstName, lastName, cgu);
            if (response != null && response.has("user")) {
                Log.i(TAG, response.toString());
                // The parsed result is not used here; success is signalled only by the event.
                JsonParser.parseUser(response);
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
            BusProvider.getInstance().post(new RefreshUserEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
        }
        ProgressDialogLoader.dismiss();
    }
}
