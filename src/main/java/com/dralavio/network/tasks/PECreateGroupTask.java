/*
 * Creates a class or a group for a teacher on a background thread. It loads the stored User by the
 * id passed to execute and builds jsonData with the creation time, the description and, for groups
 * only, pupil visibility. It posts that through PEGroupsAPI.createGroup. On success the new group
 * is put first in the user's saved group order; failures are kept in the exception field.
 * onPostExecute posts RefreshGroupListEvent on success. On an INCORRECT_PARAMETER error it reopens
 * the class dialog with the entered values; otherwise it shows the generic error. setValidatedIds
 * must be called before execute for member ids to be sent.
 */
package com.dralavio.network.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.JsonParser;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.Group;
import com.dralavio.models.User;
import com.dralavio.network.API.PEGroupsAPI;
import com.dralavio.network.events.RefreshGroupListEvent;
import com.dralavio.utils.ConnectionUtils;
import com.dralavio.utils.PreferencesUtils;
import com.dralavio.utils.SortingUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PECreateGroupTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = PECreateGroupTask.class.getSimpleName();

    private Context context;
    private TaskException exception;
    private String name;
    private boolean isClass;
    private boolean isVisibleForPupils;
    private String description;
    /**
     * Set only by the class constructor; stays null for groups.
     */
    private String code;
    /**
     * Kept from params[0] so moveToTop and the retry dialog in onPostExecute can use it after
     * doInBackground.
     */
    private int userId;
    /**
     * Optional. When set, the ids are joined with ":", so [3, 7, 12] is sent as "3:7:12". When
     * null, ids stays null.
     */
    private List<Integer> validatedIds;

    //create class
    public PECreateGroupTask(Context context, String name, String code, boolean isClass,
                             String description) {
        this.context = context;
        this.name = name;
        this.code = code;
        this.isClass = isClass;
        // isVisibleForPupils keeps its default false for classes; it is never sent for them.
        this.description = description;
    }

    //create group
    public PECreateGroupTask(Context context, String name, boolean isClass,
                             boolean isVisibleForPupils, String description) {
        this.context = context;
        this.name = name;
        this.isClass = isClass;
        this.isVisibleForPupils = isVisibleForPupils;
        // code stays null for groups.
        this.description = description;
    }

    public void setValidatedIds(List<Integer> validatedIds) {
        this.validatedIds = validatedIds;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        TaskLoader.setTask(this);
        Group group = null;
        userId = params[0];
        // The user must already be stored locally; a null lookup fails at getToken on the next
        // line.
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        String token = user.getToken();
        String schoolCode = PreferencesUtils.getSchoolCode(context, user.getUserId());
        JSONObject jsonData = new JSONObject();
        try {
            // Creation time in whole seconds: 5500 ms divides to 5.
            jsonData.put("creationDate", System.currentTimeMillis() / 1000);
            // Visibility is sent only for groups, never for classes.
            if (! isClass) {
                jsonData.put("isVisibleForPupils", isVisibleForPupils);
            }
            jsonData.put("description", description);
        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent with whatever fields were
            // added.
            Log.e(TAG, e.getMessage());
        }

        String ids = null;
        if (validatedIds != null) {
            ids = TextUtils.join(":", validatedIds);
        }

        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject jsonResponse = PEGroupsAPI.createGroup(token, name, code, schoolCode, isClass, jsonData, ids);
            // Success is recognised by a "groupId" key; the parsed Group is then placed first in
            // the saved order.
            if (jsonResponse != null && jsonResponse.has("groupId")) {
                Log.i(TAG, jsonResponse.toString());
                group = JsonParser.parseGroup(jsonResponse);
                moveToTop(user, group); //save the order with the new group on top

            } else if (jsonResponse != null && jsonResponse.has("errorCode")) {
                try {
                    Log.i(TAG, jsonResponse.toString());
                    String errorCode = jsonResponse.getString("errorCode");
                    String errorMessage = jsonResponse.getString("errorMessage");
                    // Keeps the server's own message under popup_error_title. onPostExecute
                    // compares that title to choose the retry dialog.
                    if ("INCORRECT_PARAMETER".equals(errorCode)) {
                        exception = new TaskException(context.getResources().getString(R.string.popup_error_title), errorMessage);
                    } else {
                        exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                                context.getResources().getString(R.string.popup_server_error_content));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    // A response with "errorCode" but no "errorMessage" ends here with the generic
                    // server-error text.
                    exception = new TaskException(context.getResources().getString(R.string.popup_server_error_title),
                            context.getResources().getString(R.string.popup_server_error_content));
                }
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

    /**
     * Loads the groups owned by the user's teacherId, sorts them by the saved order and removes
     * any copy of the new group. It then puts the new group at index 0 and saves the order: saved
     * [A, B] plus new N gives [N, A, B].
     */
    private void moveToTop(User user, Group group) {
        // Raw cast so the Group list can be passed to SortingUtils, which works on Object lists.
        List<Object> groups = (List) HelperFactory.getHelper().getGroupDAO().getByOwnerId(user.getTeacherId());
        if (groups != null) {
            groups = SortingUtils.sort(user.getUserId(), groups);
            List<Object> newGroups = new ArrayList<Object>(groups);
            newGroups.remove(group);
            // Both branches put the group first; an empty list just gets it as its only element.
            if (newGroups.isEmpty()) {
                newGroups.add(group);
            } else {
                newGroups.add(0, group);
            }
            SortingUtils.saveOrder(userId, newGroups);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (isCancelled()) {
            return;
        }

        TaskLoader.release();
        if (exception == null) {
            BusProvider.getInstance().post(new RefreshGroupListEvent());
        } else {
            // The title picks the branch: only an INCORRECT_PARAMETER error carries
            // popup_error_title.
            if (context.getResources().getString(R.string.popup_error_title).equals(exception.getTitle())) {
                ProgressDialogLoader.dismiss();
                // Reopens the class-creation dialog with the same name, description and code, and
                // shows the server's message, so the teacher can correct the input.
                AlertDialogLoader.reCreateClassDialog(context, userId, name, description, code, exception.getMessage());
            } else {
                ExceptionDialogLoader.load(context, exception);
                ProgressDialogLoader.dismiss();
            }
        }
    }

}
