/*
 * Looks up the schools linked to a user's login on the server and merges any new school ids into
 * the user's stored school list. doInBackground reads the user by the id passed to execute and
 * calls PESchoolsAPI.searchSchool with its token and login. It saves each usable school code to
 * preferences and updates the local user whenever an id is added. If anything was added,
 * onPostExecute starts a PEPutUserTask with the merged list to push it to the server, and that
 * task dismisses the progress dialog when it ends; otherwise this task dismisses it.
 */
package com.welvitia.v9.legacy.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.database.UserDAO;
import com.welvitia.v9.legacy.dralavio.misc.ExceptionDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.ProgressDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.TaskException;
import com.welvitia.v9.legacy.dralavio.misc.TaskLoader;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.PESchoolsAPI;
import com.welvitia.v9.utils.ConnectionUtils;
import com.welvitia.v9.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class PESearchSchoolsTask extends AsyncTask<Integer, Void, Void> {

    private final static String TAG = "PESearchSchoolsTask";
    private final Context context;

    private TaskException exception;
    /**
     * Kept from doInBackground so onPostExecute can read the updated profile when it chains the
     * put request.
     */
    private User user;
    /**
     * Becomes true once any school id has been appended during this run.
     */
    private boolean isChanged;

    public PESearchSchoolsTask(Context context) {

        this.context = context;
    }

    @Override
    protected Void doInBackground(Integer... params) {

        TaskLoader.setTask(this);

        int userId = params[0];
        UserDAO dao = HelperFactory.getHelper().getUserDAO();
        user = dao.getByUserId(userId);

        String token = user.getToken();
        String login = user.getLogin();

        if (ConnectionUtils.isNetworkAvailable(context)) {

            JSONObject response = PESchoolsAPI.searchSchool(token, login);

            if (response == null || !response.has("results")) {

                exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                        context.getResources().getString(R.string.popup_server_error_content));

            } else {

                Log.i(TAG, response.toString());

                try {
                    JSONArray JSONArray = response.getJSONArray("results");
                    for (int count = 0; count < JSONArray.length(); ++count) {
                        JSONObject school = JSONArray.getJSONObject(count);
                        String code = school.getString("rne_code");
                        int schoolId = school.getInt("schoolId");

                        // Entries whose "rne_code" reads as the text "null" are skipped entirely,
                        // including their school id. For each kept entry, the code is saved to
                        // preferences under the user id in turn.
                        if (!code.equals("null")) {

                            PreferencesUtils.saveSchoolCode(context, user.getUserId(), code);
                            String currentSchools = user.getSchools();

                            // School ids are stored joined by ":". Example: with "12:34", school
                            // 34 is already present and nothing changes, while school 56 gives
                            // "12:34:56".
                            if (!Arrays.asList(currentSchools.split(":")).contains(String.valueOf(schoolId))) {

                                String newSchools = currentSchools + ":" + schoolId;
                                user.setSchools(newSchools);
                                isChanged = true;
                                // Each added id is written to the database at once, and the next
                                // entry checks against the updated list through user.getSchools().
                                HelperFactory.getHelper().getUserDAO().updateUser(user);
                            }
                        }

                    }

                } catch (JSONException e) {

                    // A malformed entry stops the loop. Ids merged before it stay saved locally,
                    // but the error means the server update is not sent.
                    Log.e(TAG, e.getMessage());
                    exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                            context.getResources().getString(R.string.popup_server_error_content));
                }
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

            if (isChanged) {

                new PEPutUserTask(context, user.getLogin(), user.getEmail(), user.getSchools(),
                        user.getFirstName(), user.getLastName()).execute(user.getUserId());

            } else {

                ProgressDialogLoader.dismiss();
            }

        } else {

            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }

}
