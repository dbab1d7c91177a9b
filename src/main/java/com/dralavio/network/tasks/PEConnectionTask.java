/*
 * Logs a user in: it posts the login and password through PEUsersAPI.connect and builds a User
 * from the response. It then authorizes the same password with EXBUsersAPI and, on SUCCESS,
 * exchanges the returned authToken for a userToken and id stored on the User. The User is saved
 * locally, with create falling back to updateUser, and remote plugins are fetched unless the
 * constructor disabled that. doInBackground keeps any failure in the exception field and returns
 * the user id. onPostExecute then shows that error, or chains PECreateSchoolTask for teachers and
 * posts CheckCGUEvent. executeSync runs the same steps on the calling thread, without dialogs or
 * the plugin fetch.
 */
package com.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.webplugin.PluginService;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.User;
import com.dralavio.network.API.EXBUsersAPI;
import com.dralavio.network.API.PEUsersAPI;
import com.dralavio.network.events.CheckCGUEvent;
import com.dralavio.utils.ConnectionUtils;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PEConnectionTask extends AsyncTask<String, Void, Integer> {

    private static final String TAG = PEConnectionTask.class.getSimpleName();

    private Context context;
    /**
     * Null after doInBackground means success. Every failure branch stores a dialog title and
     * message here for onPostExecute.
     */
    private TaskException exception;
    /**
     * Built by doInBackground or executeSync and read by onPostExecute for its type and for
     * CheckCGUEvent.
     */
    private User user;

    /**
     * True by default; the two-argument constructor can skip the plugin refresh after a successful
     * save.
     */
    private boolean invokePluginServiceOnSuccess = true;

    public PEConnectionTask(Context context) {
        this.context = context;
    }

    public PEConnectionTask(Context context, boolean invokePluginServiceOnSuccess) {
        this.context = context;
        this.invokePluginServiceOnSuccess = invokePluginServiceOnSuccess;
    }

    /**
     * params[0] is the login without suffix and params[1] the password. Returns 0 when no User was
     * built, otherwise the server's userId.
     */
    @Override
    protected Integer doInBackground(String... params) {
        int result = 0;
        // Paired with TaskLoader.release in onPostExecute.
        TaskLoader.setTask(this);

        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject jsonObject = PEUsersAPI.connect(params[0], params[1]);
            // A null response or one without "token" goes to the error branch, which shows the
            // server's "errorMessage".
            if (jsonObject != null && jsonObject.has("token")) {
                Log.i(TAG, "Connection response received");
                try {
                    String token = jsonObject.getString("token");
                    // Each getX below throws JSONException when its key is missing. That lands in
                    // the catch at the end and shows the server-error dialog with the exception
                    // text.
                    JSONObject jsonConnectedUser = jsonObject.getJSONObject("connectedUser");
                    String lastName = jsonConnectedUser.getString("last_name");
                    String firstName = jsonConnectedUser.getString("first_name");
                    String email = jsonConnectedUser.getString("email");
                    JSONObject jsonUser = jsonConnectedUser.getJSONObject("user");
                    int userId = jsonUser.getInt("userId");
                    String login = jsonUser.getString("login");
                    String type = jsonUser.getString("type");
                    JSONObject jsonContainer = jsonUser.getJSONObject("jsonContainer");

                    user = new User();
                    // Only "teacher" and "pupil" read a matching id; any other type leaves both
                    // ids unset.
                    if ("teacher".equals(type)) {
                        user.setTeacherId(jsonConnectedUser.getInt("teacherId"));
                    } else if ("pupil".equals(type)) {
                        user.setPupilId(jsonConnectedUser.getInt("pupilId"));
                    }
                    user.setToken(token);
                    user.setLastName(lastName);
                    user.setFirstName(firstName);
                    user.setUserId(userId);
                    user.setLogin(login);
                    user.setType(type);
                    // The schools value is fixed to "1" whatever the response contains.
                    user.setSchools("1");
                    user.setEmail(email);
                    readCGU(jsonContainer, user);

                    // Second authorization with the login as returned by the server and the
                    // password the caller typed.
                    JSONObject jsonResponse = EXBUsersAPI.userAuthorize(user.getLogin(), params[1]);
                    // A null reply sets the error with "EXO BK" in the message and skips the
                    // database save and plugin fetch.
                    if (jsonResponse == null) {
                        exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                                context.getResources().getString(R.string.popup_server_error_content, "EXO BK"));
                    } else {
                        // A status other than SUCCESS still saves the User, only without the EXB
                        // token and id.
                        if (jsonResponse.getString("status").contentEquals("SUCCESS")) {
                            jsonResponse = EXBUsersAPI.userToken(jsonResponse.getJSONObject("data").getString("authToken"));
                            if (jsonResponse != null && jsonResponse.getString("status").contentEquals("SUCCESS")) {
                                JSONObject jsonResponseData = jsonResponse.getJSONObject("data");
                                String userToken = jsonResponseData.getString("userToken");
                                user.setUserTokenEXB(userToken);
                                String userIdEXB =jsonResponseData.getJSONObject("userId").getString("_id");
                                user.setUserIdEXB(userIdEXB);
                            }
                        }
                        // An insert that throws SQLException is retried as updateUser, so logging
                        // in again with a stored user still saves fresh values.
                        try {
                            HelperFactory.getHelper().getUserDAO().create(user);
                        } catch (SQLException e) {
                            HelperFactory.getHelper().getUserDAO().updateUser(user);
                        }
                        if (invokePluginServiceOnSuccess) {
                            ServiceProvider.get(PluginService.class).fetchRemotePlugins(true);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                            context.getResources().getString(R.string.popup_server_error_content, e.getMessage()));
                }
            } else {
                // Stays empty when the response is null or has no "errorMessage"; the catch
                // swallows that failure.
                String message = "";
                try {
                    message = jsonObject.get("errorMessage").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                        context.getResources().getString(R.string.popup_server_error_content, message));
            }
        } else {
            // No network: the dialog uses the no-internet strings instead of the server-error
            // ones.
            exception = new TaskException(context.getResources().getString(R.string.home_nointernet_popup_title),
                    context.getResources().getString(R.string.home_nointernet_popup_content));
        }

        // The id is returned whenever a User was built, even if a later step set exception;
        // onPostExecute decides by exception, not by this value.
        if (user != null) {
            result = user.getUserId();
        }

        return result;
    }

    /**
     * Does network I/O on the calling thread, so it must not run on the Android main thread.
     * Returns the User field; a JSON parse failure sets it to null.
     */
    public User executeSync(String... params) {
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject jsonObject = PEUsersAPI.connect(params[0], params[1]);
            if (jsonObject != null && jsonObject.has("token")) {
                Log.i(TAG, "Connection response received");
                try {
                    String token = jsonObject.getString("token");
                    JSONObject jsonConnectedUser = jsonObject.getJSONObject("connectedUser");
                    String lastName = jsonConnectedUser.getString("last_name");
                    String firstName = jsonConnectedUser.getString("first_name");
                    String email = jsonConnectedUser.getString("email");
                    JSONObject jsonUser = jsonConnectedUser.getJSONObject("user");
                    int userId = jsonUser.getInt("userId");
                    String login = jsonUser.getString("login");
                    String type = jsonUser.getString("type");
                    JSONObject jsonContainer = jsonUser.getJSONObject("jsonContainer");

                    user = new User();
                    if ("teacher".equals(type)) {
                        user.setTeacherId(jsonConnectedUser.getInt("teacherId"));
                    } else if ("pupil".equals(type)) {
                        user.setPupilId(jsonConnectedUser.getInt("pupilId"));
                    }
                    user.setToken(token);
                    user.setLastName(lastName);
                    user.setFirstName(firstName);
                    user.setUserId(userId);
                    user.setLogin(login);
                    user.setType(type);
                    user.setSchools("1");
                    user.setEmail(email);
                    readCGU(jsonContainer, user);

                    JSONObject jsonResponse = EXBUsersAPI.userAuthorize(user.getLogin(), params[1]);
                    if (jsonResponse == null) {
                        exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                                context.getResources().getString(R.string.popup_server_error_content, "EXO BK"));
                    } else {
                        if (jsonResponse.getString("status").contentEquals("SUCCESS")) {
                            jsonResponse = EXBUsersAPI.userToken(jsonResponse.getJSONObject("data").getString("authToken"));
                            if (jsonResponse != null && jsonResponse.getString("status").contentEquals("SUCCESS")) {
                                JSONObject jsonResponseData = jsonResponse.getJSONObject("data");
                                String userToken = jsonResponseData.getString("userToken");
                                user.setUserTokenEXB(userToken);
                                String userIdEXB =jsonResponseData.getJSONObject("userId").getString("_id");
                                user.setUserIdEXB(userIdEXB);
                            }
                        }
                        try {
                            HelperFactory.getHelper().getUserDAO().create(user);
                        } catch (SQLException e) {
                            HelperFactory.getHelper().getUserDAO().updateUser(user);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    // Clears the half-built User so the caller sees null for a malformed response.
                    user = null;
                }
            } else {
                try {
                    jsonObject.get("errorMessage").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return user;
    }

    /**
     * Runs on the UI thread after doInBackground. A cancelled task returns at once, with no dialog
     * or event.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }

        TaskLoader.release();
        if (exception == null) {
            // For teachers the progress dialog stays up for the chained PECreateSchoolTask, which
            // receives the user id. Other types dismiss the dialog here.
            if ("teacher".equals(user.getType())) {
                new PECreateSchoolTask(context).execute(result);
            } else {
                ProgressDialogLoader.dismiss();
            }
            // Posted for both account types on success so subscribers can check the User's CGU
            // state.
            BusProvider.getInstance().post(new CheckCGUEvent(user));
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }

    /**
     * The user's answer to the terms of use, kept in the jsonContainer of the publisher's user:
     * cgu-accepted (a boolean, or 1 for accepted) and cgu-version; missing ones leave false and "".
     */
    private static void readCGU(JSONObject jsonContainer, User user) throws JSONException {
        boolean cguAccepted = false;
        if (jsonContainer.has("cgu-accepted")) {
            Object jsonObjectCgu = jsonContainer.get("cgu-accepted");
            if (jsonObjectCgu instanceof Boolean) {
                cguAccepted = (Boolean) jsonObjectCgu;
            } else if (jsonObjectCgu instanceof Integer) {
                // Only the integer 1 counts as accepted. Other integers, and values of other types
                // such as the string "true", leave false.
                cguAccepted = ((Integer) jsonObjectCgu == 1);
            }
        }
        String cguVersion = "";
        if (jsonContainer.has("cgu-version")) {
            cguVersion = jsonContainer.getString("cgu-version");
        }
        user.setCGUAccepted(cguAccepted);
        user.setCGUVersion(cguVersion);
    }

}
