/*
 * Looks up the schools linked to a user's login, records each school code in preferences and adds
 * new school ids to the user's colon-separated school list. doInBackground keeps the user and sets
 * isChanged when that list grows. onPostExecute then launches PEPutUserTask with the updated
 * fields, shows an error dialog, or just dismisses the progress dialog.
 */
package com.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.database.UserDAO;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.User;
import com.dralavio.network.API.PESchoolsAPI;
import com.dralavio.utils.ConnectionUtils;
import com.dralavio.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class PESearchSchoolsTask extends AsyncTask<Integer, Void, Void> {
    private static final String TAG = PESearchSchoolsTask.class.getSimpleName();

    private Context context;
    private TaskException exception;
    /**
     * Set once any school id is appended; it decides whether onPostExecute starts PEPutUserTask.
     */
    private boolean isChanged = false;
    /**
     * Kept after doInBackground so onPostExecute can pass its updated fields to PEPutUserTask.
     */
    private User user;

    public PESearchSchoolsTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Integer... userIds) {
        TaskLoader.setTask(this);
        UserDAO userDao = HelperFactory.getHelper().getUserDAO();
        user = userDao.getByUserId(userIds[0]);
        String token = user.getToken();
        String login = user.getLogin();

        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject json = PESchoolsAPI.searchSchool(token, login);
            if (json != null && json.has("results")) {
                Log.i(TAG, json.toString());
                try {
                    JSONArray resultArray = json.getJSONArray("results");
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject jsonObject = resultArray.getJSONObject(i);
                        String rneCode = jsonObject.getString("rne_code");
                        int schoolId = jsonObject.getInt("schoolId");
                        // Entries whose rne_code is the literal text null are skipped entirely, so
                        // their schoolId is not added either.
                        if (!rneCode.equals("null")) {
                            // The code is stored per user id, so when several results carry a code
                            // the last one in the array wins.
                            PreferencesUtils.saveSchoolCode(context, user.getUserId(), rneCode);
                            String schools = user.getSchools();
                            // Membership is checked on the split parts, so ids match whole: with
                            // schools 4:17, id 7 is absent and the list becomes 4:17:7.
                            if (!Arrays.asList(schools.split(":")).contains(String.valueOf(schoolId))) {
                                schools += ":" + schoolId;
                                user.setSchools(schools);
                                isChanged = true;
                                // The user row is written on every append, not once after the
                                // loop.
                                HelperFactory.getHelper().getUserDAO().updateUser(user);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    // Unlike the groups task, a malformed element here produces a server error,
                    // though appends made before it are already saved.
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
        if (isCancelled()) return;
        TaskLoader.release();
        if (exception == null) {
            // When the list changed, the progress dialog is not dismissed here; PEPutUserTask is
            // started instead.
            if (isChanged) {
                new PEPutUserTask(
                        context,
                        user.getLogin(),
                        user.getEmail(),
                        user.getSchools(),
                        user.getFirstName(),
                        user.getLastName()
                )
                        .execute(user.getUserId());
            } else {
                ProgressDialogLoader.dismiss();
            }
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
