/*
 * Second step after a teacher logs in, started from PEConnectionTask.onPostExecute with the user
 * id. It loads the stored User, calls PESchoolsAPI.createSchool with its token and login, and on
 * success starts PESearchSchoolsTask with the same id. Any non-null response counts as success. A
 * null response or no network is kept in exception; onPostExecute shows it and closes the progress
 * dialog.
 */
package com.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.User;
import com.dralavio.network.API.PESchoolsAPI;
import com.dralavio.utils.ConnectionUtils;

import org.json.JSONObject;

public class PECreateSchoolTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = PECreateSchoolTask.class.getSimpleName();

    private Context context;
    private TaskException exception;
    /**
     * Kept from params[0] so onPostExecute can pass it on to PESearchSchoolsTask.
     */
    private int userId;

    public PECreateSchoolTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        TaskLoader.setTask(this);
        userId = params[0];
        // The user must exist locally; PEConnectionTask saves it before chaining this task.
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject jsonObject = PESchoolsAPI.createSchool(user.getToken(), user.getLogin());
            // Only a null response is an error; its content is logged, not checked.
            if (jsonObject != null) {
                Log.i(TAG, jsonObject.toString());
            } else {
                exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                        context.getResources().getString(R.string.popup_server_error_content));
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
        if (isCancelled()) {
            return;
        }

        TaskLoader.release();
        if (exception == null) {
            // On success the progress dialog is left open for PESearchSchoolsTask.
            new PESearchSchoolsTask(context).execute(userId);
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
