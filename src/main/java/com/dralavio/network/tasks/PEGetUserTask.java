/*
 * Refreshes the locally stored profile of the user whose id is passed to execute, using data from
 * the server, behind a wait dialog. doInBackground loads the user row and asks the server with its
 * token. It copies the reply's fields onto that row and saves it with updateUser. onPostExecute
 * then posts RefreshUserEvent or shows the stored error.
 */
package com.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.User;
import com.dralavio.network.API.PEUsersAPI;
import com.dralavio.network.events.RefreshUserEvent;
import com.dralavio.utils.ConnectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PEGetUserTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = PEGetUserTask.class.getSimpleName();

    private Context context;
    private TaskException exception;

    public PEGetUserTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Lock task to assure release at onPostExecute
        TaskLoader.setTask(this);

        int userId = params[0];
        // The row is fetched before the network check and its token is used for the request; the
        // same object is updated and saved on success.
        User currentUser = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        String token = currentUser.getToken();
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject response = PEUsersAPI.getUser(userId, token);
            // The reply must carry a nested user object. last_name and first_name are read from
            // the top level, while type and login come from inside user.
            if (response != null && response.has("user")) {
                Log.i(TAG, response.toString());
                try {
                    currentUser.setLastName(response.getString("last_name"));
                    currentUser.setFirstName(response.getString("first_name"));
                    JSONObject user = response.getJSONObject("user");
                    currentUser.setType(user.getString("type"));
                    currentUser.setLogin(user.getString("login"));
                    // teacherId is checked first, so a reply holding both ids only sets the
                    // teacher id. With neither, both ids on the row are left as they were.
                    if (response.has("teacherId")) {
                        currentUser.setTeacherId(response.getInt("teacherId"));
                    } else if (response.has("pupilId")) {
                        currentUser.setPupilId(response.getInt("pupilId"));
                    }
                    HelperFactory.getHelper().getUserDAO().updateUser(currentUser);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            } else {
                String errorMessage = "";
                // When response is null the get call throws and is caught here, leaving
                // errorMessage as initialized; the same happens when errorMessage is absent.
                try {
                    errorMessage = response.get("errorMessage").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exception = new TaskException(
                        context.getResources().getString(R.string.popup_server_error_title),
                        context.getResources().getString(R.string.popup_server_error_content, errorMessage)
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
        // This branch does not dismiss the wait dialog.
        if (exception == null) {
            BusProvider.getInstance().post(new RefreshUserEvent());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
