/*
 * Creates a class or group for the user whose id is passed to execute, calling
 * PEGroupsAPI.createGroup with that user's stored token and school code. A jsonContainer carries
 * the creation time in seconds, the description and, for non-class groups only, the pupil
 * visibility flag. On success the new group is parsed and put first in the saved display order,
 * and onPostExecute posts RefreshGroupListEvent. An INCORRECT_PARAMETER error is tagged with
 * popup_error_title, which onPostExecute compares to reopen the class-creation dialog with the
 * entered values. Other errors show the standard exception dialog.
 */
package com.welvitia.v9.legacy.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.misc.AlertDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.BusProvider;
import com.welvitia.v9.legacy.dralavio.misc.ExceptionDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.JsonParser;
import com.welvitia.v9.legacy.dralavio.misc.ProgressDialogLoader;
import com.welvitia.v9.legacy.dralavio.misc.TaskException;
import com.welvitia.v9.legacy.dralavio.misc.TaskLoader;
import com.welvitia.v9.legacy.dralavio.models.Group;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.API.PEGroupsAPI;
import com.welvitia.v9.legacy.dralavio.network.events.RefreshGroupListEvent;
import com.welvitia.v9.utils.ConnectionUtils;
import com.welvitia.v9.utils.PreferencesUtils;
import com.welvitia.v9.utils.SortingUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PECreateGroupTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = "PECreateGroupTask";

    private final Context context;
    private TaskException exception;

    /**
     * Kept after the request so a parameter error can reopen the class dialog with the values the
     * user typed.
     */
    private final String name;
    private final String description;

    /**
     * Only set by the class constructor; the group constructor leaves it null, and that null is
     * passed to createGroup.
     */
    private String code;
    private final boolean isClass;

    /**
     * Copied from the execute argument in doInBackground and reused by moveToTop and the error
     * dialog in onPostExecute.
     */
    private int userId;

    /**
     * Only set by the group constructor; written into jsonContainer only when isClass is false.
     */
    private boolean isVisibleForPupils;

    /**
     * Optional ids joined into teacherIdReceiver; must be set before execute because
     * doInBackground reads them.
     */
    private List<Integer> validatedIds;

    /**
     * Constructor for Classe
     */
    public PECreateGroupTask(Context context, String name, String code,
                             boolean isClass, String description) {
        this.context = context;
        this.name = name;
        this.code = code;
        this.isClass = isClass;
        this.description = description;
    }

    /**
     * Constructor for group
     */
    public PECreateGroupTask(Context context, String name, boolean isClass, boolean isVisibleForPupils,
                             String description) {
        this.context = context;
        this.name = name;
        this.isClass = isClass;
        this.isVisibleForPupils = isVisibleForPupils;
        this.description = description;

    }

    public void setValidatedIds(List<Integer> validatedIds) {
        this.validatedIds = validatedIds;
    }


    /**
     * Expects the user id as params[0]; the user must already be stored locally, since its token
     * and id are read from the database row.
     */
    @Override
    protected Void doInBackground(Integer... params) {

        // Hold task instance in memory.
        TaskLoader.setTask(this);

        // Get user id passed by arguments.
        userId = params[0];

        // Get user from DB.
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        // Get token from user.
        String token = user.getToken();

        // Get school code according to user id.
        String schoolId = PreferencesUtils.getSchoolCode(context, user.getUserId());

        JSONObject jsonContainer = new JSONObject();
        try {
            // Creation time in whole seconds, e.g. 1234567 ms becomes 1234.
            long timestamp = System.currentTimeMillis() / 1000L;
            jsonContainer.put("creationDate", timestamp);

            //if group then visibility for pupils else empty
            if (!isClass) {
                jsonContainer.put("isVisibleForPupils", isVisibleForPupils);
            }
            jsonContainer.put("description", description);
        } catch (JSONException e) {
            // A failure while filling the container is only logged; the request still goes out
            // with whatever was added.
            Log.e(TAG, e.getMessage());
        }

        String teacherIdReceiver = null;

        if (validatedIds != null) {
            // For example, ids [12, 34, 56] become "12:34:56"; without ids, teacherIdReceiver
            // stays null.
            teacherIdReceiver = TextUtils.join(":", validatedIds);
        }


        // If there is no connection stop processing.
        if (!ConnectionUtils.isNetworkAvailable(context)) {
            // Prepare the exception.
            String title = context.getResources().getString(R.string.home_nointernet_popup_title);
            String message = context.getResources().getString(R.string.home_nointernet_popup_content);
            exception = new TaskException(title, message);
        } else {

            JSONObject jsonObject;

            // Create the group or class.
            jsonObject = PEGroupsAPI.createGroup(token, name, code, schoolId, isClass, jsonContainer, teacherIdReceiver);

            // A reply with groupId is a created group, one with errorCode but no groupId is a
            // reported error, and anything else, including null, is a generic server error.
            if (jsonObject != null && jsonObject.has("groupId")) {

                Log.i(TAG, jsonObject.toString());

                Group group = JsonParser.parseGroup(jsonObject);

                // Success leaves exception null, so onPostExecute posts RefreshGroupListEvent.
                moveToTop(user, group);

            } else if (jsonObject != null && jsonObject.has("errorCode")) {

                try {
                    Log.i(TAG, jsonObject.toString());

                    String errorCode = jsonObject.getString("errorCode");
                    String errorMessage = jsonObject.getString("errorMessage");

                    // Only INCORRECT_PARAMETER keeps the server's own message and uses
                    // popup_error_title, the title onPostExecute checks to reopen the class
                    // dialog.
                    if ("INCORRECT_PARAMETER".equals(errorCode)) {
                        String title = context.getResources().getString(R.string.popup_error_title);
                        String error = errorMessage;
                        exception = new TaskException(title, error);
                    } else {
                        String title = context.getResources().getString(R.string.popup_server_error_title);
                        String text = context.getResources().getString(R.string.popup_server_error_content);
                        exception = new TaskException(title, text);
                    }

                } catch (JSONException e) {
                    // A missing errorCode or errorMessage field falls back to the generic server
                    // error.
                    Log.e(TAG, e.getMessage());
                    String title = context.getResources().getString(R.string.popup_server_error_title);
                    String text = context.getResources().getString(R.string.popup_server_error_content);
                    exception = new TaskException(title, text);
                }


            } else {
                // Prepare the exception.
                String title = context.getResources().getString(R.string.popup_server_error_title);
                String message = context.getResources().getString(R.string.popup_server_error_content);
                exception = new TaskException(title, message);
            }
        }

        return null;
    }

    /**
     * Reads the groups owned by the user's teacherId, sorts them into the saved display order,
     * drops the new group, reinserts it at index 0 and saves that order under userId; when the DAO
     * returns null nothing is saved.
     */
    private void moveToTop(User user, Group group) {//put group in the first display position
        List<Group> groups = HelperFactory.getHelper().getGroupDAO().getByOwnerId(user.getTeacherId());

        //check for order (should be the same as on the screen)
        if (groups != null) {
            groups = SortingUtils.sort(user.getUserId(), groups);
            //now the list are the group(s) in the same order as on screen

            //create a copy of it
            List<Group> groupsResult = new ArrayList<>(groups);

            // remove uses Group.equals, so the new group is only dropped when an equal Group is
            // already in the list.
            groupsResult.remove(group);
            // On an empty list, add and add(0, ...) give the same one-element order.
            if (groupsResult.isEmpty()) {
                groupsResult.add(group);
            } else {
                groupsResult.add(0, group);
            }

            //and call the static order function
            SortingUtils.saveOrder(userId, groupsResult);
        }

    }

    /**
     * Success posts RefreshGroupListEvent; errors are split by comparing the exception title with
     * popup_error_title.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // When async task is cancelled stop proccessing.
        if (isCancelled())
            return;

        // Release task.
        TaskLoader.release();

        // If exception occurs, show the error dialog.
        if (exception == null) { //No exception or error
            //Refresh data
            BusProvider.getInstance().post(new RefreshGroupListEvent());
        } else {//error!
            // A matching title means a parameter error: the progress dialog is closed and the
            // class-creation dialog reopens with the typed name, description and code plus the
            // server's message.
            if (context.getResources().getString(R.string.popup_error_title).equals(exception.getTitle())) {
                //should load again the popup create class
                ProgressDialogLoader.dismiss();

                //reLoad the classCreation Popup with previously entered data & error
                AlertDialogLoader.reCreateClassDialog(context, userId, name, description, code, exception.getMessage());
            } else { //any other exception or server error: show the exception
                // Every other failure, including no network, shows the standard exception dialog.
                ExceptionDialogLoader.load(context, exception);
                ProgressDialogLoader.dismiss();
            }
        }
    }
}
