/*
 * Registers a new account on the server from six string arguments and announces success on the
 * event bus. onPreExecute shows a wait dialog on the UI thread. doInBackground sends the values to
 * the users API when a network is available. Any failure is kept in the exception field, which
 * onPostExecute checks to either post a UserCreatedEvent or show the error and close the dialog.
 */
package com.welvitia.v9.legacy.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.dralavio.misc.BusProvider;
import com.welvitia.v9.legacy.dralavio.misc.ExceptionDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.ProgressDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.TaskException;
import com.welvitia.v9.legacy.dralavio.misc.TaskLoader;
import com.welvitia.v9.legacy.dralavio.network.API.PEUsersAPI;
import com.welvitia.v9.legacy.dralavio.network.events.UserCreatedEvent;
import com.welvitia.v9.utils.ConnectionUtils;

import org.json.JSONObject;

public class PECreateUserTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = "PECreateUserTask";

    private final Context context;
    private TaskException exception;

    public PECreateUserTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressDialogLoader.showDialog(context, context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected Void doInBackground(String... params) {
        TaskLoader.setTask(this);
        // Arguments are positional and all six are read: login, password, type, status, first name
        // and last name. Passing fewer than six throws ArrayIndexOutOfBoundsException on the
        // background thread before any network call.
        String login = params[0];
        String password = params[1];
        String type = params[2];
        String status = params[3];
        String firstName = params[4];
        String lastName = params[5];
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject data = PEUsersAPI.createUser(login, password, type, status, firstName, lastName);
            // A non-null reply is treated as success without inspecting its content.
            if (data != null) {
                Log.i(TAG, data.toString());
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
        // The wait dialog is not dismissed on this path; only the error branch closes it.
        if (exception == null) {
            BusProvider.getInstance().post(new UserCreatedEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
