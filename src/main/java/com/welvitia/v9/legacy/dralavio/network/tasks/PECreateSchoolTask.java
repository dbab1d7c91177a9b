/*
 * Asks the server to create a school for a locally stored user, then, on success, starts a school
 * search for the same user. doInBackground loads the user by id from the local database and calls
 * the schools API with the user's token and login. Any failure is stored as a TaskException in a
 * field. onPostExecute runs on the UI thread and reads that field to decide between starting
 * PESearchSchoolsTask and showing an error dialog. The userId field carries the id from the
 * background step to the follow-up task.
 */
package com.welvitia.v9.legacy.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.misc.ExceptionDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.ProgressDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.TaskException;
import com.welvitia.v9.legacy.dralavio.misc.TaskLoader;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.PESchoolsAPI;
import com.welvitia.v9.utils.ConnectionUtils;

import org.json.JSONObject;

public class PECreateSchoolTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = "PECreateSchoolTask";

    private final Context context;
    private int userId;
    private TaskException exception;

    public PECreateSchoolTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Registers this task with TaskLoader before any work starts. onPostExecute releases it,
        // except when the task was cancelled, because that path returns before the release.
        TaskLoader.setTask(this);
        userId = params[0];
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject data = PESchoolsAPI.createSchool(user.getToken(), user.getLogin());
            // Any non-null reply counts as success, and its content is only logged.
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
        // On success the progress dialog is left open; only the error path dismisses it here.
        if (exception == null) {
            new PESearchSchoolsTask(context).execute(userId);
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
