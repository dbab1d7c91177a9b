/*
 * Registers a new account on the server in the background while a wait dialog is shown, then
 * reports the outcome on the UI thread. doInBackground does not throw on failure; it records the
 * failure in the exception field. onPostExecute reads that field to choose between posting
 * UserCreatedEvent on the bus and showing an error dialog.
 */
package com.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.misc.TaskLoader;
import com.dralavio.network.API.PEUsersAPI;
import com.dralavio.network.events.UserCreatedEvent;
import com.dralavio.utils.ConnectionUtils;

import org.json.JSONObject;

public class PECreateUserTask extends AsyncTask<String, Void, Void> {

    private static final String TAG = PECreateUserTask.class.getSimpleName();

    /**
     * Used both for the network check and to load dialog titles and texts, so it must stay usable
     * until onPostExecute has run.
     */
    private Context context;
    /**
     * Null means success. It is set at most once in doInBackground and read in onPostExecute,
     * which AsyncTask runs only after doInBackground has returned.
     */
    private TaskException exception;

    public PECreateUserTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Lock task to assure release at onPostExecute
        TaskLoader.setTask(this);
        // Expects exactly this positional order: login, school, email, first name, last name,
        // password. Fewer than six values throw ArrayIndexOutOfBoundsException.
        String login = params[0];
        String school = params[1];
        String email = params[2];
        String firstName = params[3];
        String lastName = params[4];
        String password = params[5];
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject response = PEUsersAPI.createUser(login, school, email, firstName, lastName, password);
            // Any non-null reply counts as success; its content is only logged and is not checked.
            if (response != null) {
                Log.i(TAG, response.toString());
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
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressDialogLoader.showDialog(context, context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        TaskLoader.release();
        if (exception == null) {
            BusProvider.getInstance().post(new UserCreatedEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
