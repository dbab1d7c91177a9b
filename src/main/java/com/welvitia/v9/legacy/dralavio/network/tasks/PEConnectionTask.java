/*
 * Logs a user in with strings[0] as bare login and strings[1] as password through PEUsersAPI and
 * builds a User from the reply. It then authorizes against EXBUsersAPI in two steps, authorize
 * then token, and stores the User in the local database. As an AsyncTask, doInBackground records
 * any failure as a localized TaskException in the exception field and returns the user id.
 * onPostExecute reads that field to show an error, or to start school creation for teachers and
 * post a CheckCGUEvent. executeSync runs the same steps on the caller's thread, also reads the CGU
 * fields, and returns the User instead.
 */
package com.welvitia.v9.legacy.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.misc.BusProvider;
import com.welvitia.v9.legacy.dralavio.misc.ExceptionDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.ProgressDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.TaskException;
import com.welvitia.v9.legacy.dralavio.misc.TaskLoader;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.EXBUsersAPI;
import com.welvitia.v9.legacy.dralavio.network.API.PEUsersAPI;
import com.welvitia.v9.legacy.dralavio.network.events.CheckCGUEvent;
import com.welvitia.v9.service.webplugin.PluginService;
import com.welvitia.v9.utils.ConnectionUtils;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PEConnectionTask extends AsyncTask<String, Void, Integer> {

    private static final String TAG = "PEConnectionTask";

    /**
     * Used for the network check and to load localized dialog strings; onPostExecute also hands it
     * to the next task and the dialogs.
     */
    private final Context context;
    /**
     * Set on each failure in doInBackground; onPostExecute treats null as success, so every
     * failure path must assign it.
     */
    private TaskException exception;
    /**
     * Built by doInBackground or executeSync from the login reply; onPostExecute reads its type
     * only when exception is null.
     */
    private User user;
    /**
     * True with the one-argument constructor; when false, a successful login skips the remote
     * plugin fetch.
     */
    private boolean invokePluginServiceOnSuccess;

    public PEConnectionTask(Context context) {
        invokePluginServiceOnSuccess = true;
        this.context = context;
    }

    public PEConnectionTask(Context context, boolean invokePluginServiceOnSuccess) {
        this.context = context;
        this.invokePluginServiceOnSuccess = invokePluginServiceOnSuccess;
    }

    /**
     * Returns the logged-in user id, or 0 when no User was built; a User built before a later
     * failure still yields its id, so callers should check exception rather than the id.
     */
    @Override
    protected Integer doInBackground(String... strings) {

        // Hold task instance in memory.
        TaskLoader.setTask(this);

        // Default value on error.
        int userId = 0;

        // Without a network only the exception is set and user stays null, so the task returns 0.
        if (!ConnectionUtils.isNetworkAvailable(context)) {
            // Stop loading here if no connection are available.
            String title = context.getResources().getString(R.string.home_nointernet_popup_title);
            String message = context.getResources().getString(R.string.home_nointernet_popup_content);
            exception = new TaskException(title, message);
        } else {

            JSONObject jsonObject;

            // Log to API.
            jsonObject = PEUsersAPI.connect(strings[0], strings[1]);

            if (jsonObject == null || !jsonObject.has("token")) {
                String title, message;
                String error = "";
                try {
                    // The server's errorMessage, when present, is placed inside the generic error
                    // text; a null reply or a missing key throws here and leaves error as the
                    // empty string.
                    error = jsonObject.get("errorMessage").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                title = context.getResources().getString(R.string.popup_server_error_title);
                message = context.getResources().getString(R.string.popup_server_error_content, error);
                exception = new TaskException(title, message);
            } else {
                // Success.
                Log.i(TAG, "Connection succeeded.");
                try {
                    // Each getString or getInt throws JSONException on a missing key, which the
                    // catch below turns into a server-error dialog carrying the parser message.
                    String token = jsonObject.getString("token");
                    JSONObject connectedUser = jsonObject.getJSONObject("connectedUser");
                    String lastName = connectedUser.getString("last_name");
                    String firstName = connectedUser.getString("first_name");
                    String email = connectedUser.getString("email");
                    JSONObject user = connectedUser.getJSONObject("user");
                    int connectedUserId = user.getInt("userId");
                    String login = user.getString("login");
                    String type = user.getString("type");

                    this.user = new User();
                    // teacherId and pupilId are read from connectedUser, not from the nested user
                    // object; a type other than teacher or pupil sets neither.
                    if ("teacher".equals(type)) {
                        // Set teacher id
                        JSONObject teacherJsonObject = connectedUser;
                        this.user.setTeacherId(teacherJsonObject.getInt("teacherId"));
                    } else if ("pupil".equals(type)) {
                        // Set pupil id
                        JSONObject pupilJsonObject = connectedUser;
                        this.user.setPupilId(pupilJsonObject.getInt("pupilId"));
                    }
                    this.user.setToken(token);
                    this.user.setLastName(lastName);
                    this.user.setFirstName(firstName);
                    this.user.setUserId(connectedUserId);
                    this.user.setLogin(login);
                    this.user.setType(type);
                    this.user.setSchools("1");
                    this.user.setEmail(email);

                    /* Authenticate user to the EXBK */

                    // Call Webservice to authenticate user
                    JSONObject jsonObjectEXB = EXBUsersAPI.userAuthorize(this.user.getLogin(), strings[1]);

                    // A null reply here sets the exception after the User exists, so the user is
                    // not saved and the task still returns its id.
                    if (jsonObjectEXB == null) {
                        String title;
                        String message;
                        title = context.getResources().getString(R.string.popup_server_error_title);
                        message = context.getResources().getString(R.string.popup_server_error_content, "EXO BK");
                        exception = new TaskException(title, message);
                    } else {
                        // Only a SUCCESS status leads to the token request; any other status, or a
                        // failed token request, leaves the EXB token and id unset while the user
                        // is still saved below.
                        if (jsonObjectEXB.getString("status").contentEquals("SUCCESS")) { // if authentication succeed, send the token to another webservice to get the user token
                            String authToken = jsonObjectEXB.getJSONObject("data").getString("authToken");
                            jsonObjectEXB = EXBUsersAPI.userToken(authToken);
                            if (jsonObjectEXB != null && jsonObjectEXB.getString("status").contentEquals("SUCCESS")) {
                                JSONObject data = jsonObjectEXB.getJSONObject("data");
                                String userToken = data.getString("userToken");
                                this.user.setUserTokenEXB(userToken);
                                String userIdEXB = data.getJSONObject("userId").getString("_id");
                                this.user.setUserIdEXB(userIdEXB);
                            }
                        }
                        // If create throws SQLException, the same User is written with updateUser
                        // instead.
                        try {
                            // Save user to DB.
                            HelperFactory.getHelper().getUserDAO().create(this.user);
                        } catch (SQLException e) {
                            HelperFactory.getHelper().getUserDAO().updateUser(this.user);
                        }

                        // Runs on the background thread right after the save, only when both the
                        // login and the first second-service call returned a reply.
                        if (invokePluginServiceOnSuccess) {
                            // Trigger plugin service to fetch remote plugins
                            ServiceProvider.get(PluginService.class).fetchRemotePlugins(true);
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    String title = context.getResources().getString(R.string.popup_server_error_title);
                    String message = context.getResources().getString(R.string.popup_server_error_content, e.getMessage());
                    exception = new TaskException(title, message);
                }
            }
        }
        // For example, a user with userId 42 returns 42, which onPostExecute passes on to
        // PECreateSchoolTask for teachers.
        return this.user != null ? this.user.getUserId() : userId;
    }


    /**
     * execute the task synchronously and directly return a user authenticated
     */
    public User executeSync(String... strings) {
        // Same steps as doInBackground but without TaskLoader, dialogs or the plugin fetch; with
        // no network nothing is requested and the current user field, null on a fresh task, is
        // returned.
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject jsonObject;

            // Log to API.
            jsonObject = PEUsersAPI.connect(strings[0], strings[1]);

            if (jsonObject != null && jsonObject.has("token")) {
                // Success.
                Log.i(TAG, "Connection succeeded.");
                try {
                    String token = jsonObject.getString("token");
                    JSONObject connectedUser = jsonObject.getJSONObject("connectedUser");
                    String lastName = connectedUser.getString("last_name");
                    String firstName = connectedUser.getString("first_name");
                    String email = connectedUser.getString("email");
                    JSONObject userObject = connectedUser.getJSONObject("user");
                    int userId = userObject.getInt("userId");
                    String login = userObject.getString("login");
                    String type = userObject.getString("type");
                    // Here jsonContainer is required: if it is missing, getJSONObject throws and
                    // the method returns null.
                    JSONObject jsonContainer = userObject.getJSONObject("jsonContainer");
                    boolean isCguAccepted = false;
                    // cgu-accepted may be a Boolean or an Integer: true or 1 give true, while 0, a
                    // string such as "1", or an absent key give false.
                    if(jsonContainer.has("cgu-accepted")) {
                        Object cguAcceptedValue = jsonContainer.get("cgu-accepted");
                        if (cguAcceptedValue instanceof Boolean) {
                            isCguAccepted = (boolean) cguAcceptedValue;
                        } else if (cguAcceptedValue instanceof Integer) {
                            isCguAccepted = ((int) cguAcceptedValue) == 1;
                        }
                    }

                    // An absent cgu-version is stored as an empty string rather than null.
                    String cguVersion = "";
                    if(jsonContainer.has("cgu-version")) {
                        cguVersion = jsonContainer.getString("cgu-version");
                    }

                    user = new User();
                    if ("teacher".equals(type)) {
                        // Set teacher id
                        JSONObject teacherJsonObject = connectedUser;
                        user.setTeacherId(teacherJsonObject.getInt("teacherId"));
                    } else if ("pupil".equals(type)) {
                        // Set pupil id
                        JSONObject pupilJsonObject = connectedUser;
                        user.setPupilId(pupilJsonObject.getInt("pupilId"));
                    }
                    user.setToken(token);
                    user.setLastName(lastName);
                    user.setFirstName(firstName);
                    user.setUserId(userId);
                    user.setLogin(login);
                    user.setType(type);
                    user.setSchools("1");
                    user.setEmail(email);
                    user.setCGUAccepted(isCguAccepted);
                    user.setCGUVersion(cguVersion);

                    /* Authenticate user to the EXBK */

                    // Call Webservice to authenticate user
                    JSONObject jsonObjectEXB = EXBUsersAPI.userAuthorize(user.getLogin(), strings[1]);

                    // A null reply sets exception and skips the save, yet the unsaved User is
                    // still returned.
                    if (jsonObjectEXB == null) {
                        String title;
                        String message;
                        title = context.getResources().getString(R.string.popup_server_error_title);
                        message = context.getResources().getString(R.string.popup_server_error_content, "EXO BK");
                        exception = new TaskException(title, message);
                    } else {
                        if (jsonObjectEXB.getString("status").contentEquals("SUCCESS")) { // if authentication succeed, send the token to another webservice to get the user token
                            String authToken = jsonObjectEXB.getJSONObject("data").getString("authToken");
                            jsonObjectEXB = EXBUsersAPI.userToken(authToken);
                            if (jsonObjectEXB != null && jsonObjectEXB.getString("status").contentEquals("SUCCESS")) {
                                JSONObject data = jsonObjectEXB.getJSONObject("data");
                                String userToken = data.getString("userToken");
                                user.setUserTokenEXB(userToken);
                                String userIdEXB = data.getJSONObject("userId").getString("_id");
                                user.setUserIdEXB(userIdEXB);
                            }
                        }
                        // Same insert-then-update fallback as in doInBackground.
                        try {
                            // Save user to DB.
                            HelperFactory.getHelper().getUserDAO().create(user);
                        } catch (SQLException e) {
                            HelperFactory.getHelper().getUserDAO().updateUser(user);
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    // A parse failure discards any partly built User so the caller gets null.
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
     * Runs on the main thread with the id from doInBackground; teachers go on to school creation,
     * other users have the progress dialog closed here, and both get a CheckCGUEvent.
     */
    @Override
    protected void onPostExecute(Integer userId) {
        super.onPostExecute(userId);

        // When async task is cancelled stop proccessing.
        if (isCancelled())
            return;

        // Release task.
        TaskLoader.release();

        // If exception occurs, show the error dialog.
        if (exception == null) {
            // user is non-null here because every path that leaves exception null builds a User
            // first.
            if ("teacher".equals(user.getType())) {
                // On this branch the progress dialog is left open.
                PECreateSchoolTask task = new PECreateSchoolTask(context);
                task.execute(userId);
            } else {
                ProgressDialogLoader.dismiss();
            }
            // If task succeed, since connection is OK launch a new check
            BusProvider.getInstance().post(new CheckCGUEvent(user));
        } else {
            // Errors show the exception's title and message, and no CheckCGUEvent is posted.
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
