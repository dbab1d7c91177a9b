/*
 * Sends a group's edited settings to the server, optionally approving and refusing pupils. On
 * success it parses the returned group and posts a RefreshGroupEvent. Settings come from one of
 * three constructors, membership decisions from the two setters, and the user id from execute. The
 * user's token and the school code stored in preferences for that user are sent with the request.
 * Extra fields are packed into a JSON object, id lists are joined into strings, and the reply is
 * sorted into success, INCORRECT_PARAMETER or generic error. The INCORRECT_PARAMETER case reopens
 * an edit dialog prefilled with the submitted values.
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
import com.welvitia.v9.legacy.dralavio.network.events.RefreshGroupEvent;
import com.welvitia.v9.utils.ConnectionUtils;
import com.welvitia.v9.utils.PreferencesUtils;
import com.welvitia.v9.utils.SortingUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PEPutGroupTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = "PEPutGroupTask";

    private final Context context;
    private final int id;
    private final String name;
    private final boolean isClass;
    private final Date creationDate;
    private final String description;
    /**
     * Not final because the second constructor leaves it null, while the other two set it.
     */
    private String code;
    private List<Integer> validatedIds;
    private List<Integer> refusedIds;
    /**
     * Stays false unless the second or third constructor sets it. It is sent only for groups that
     * are not classes.
     */
    private boolean isVisibleForPupils;
    private int userId;
    private TaskException exception;

    /**
     * Sets the group code and leaves isVisibleForPupils false.
     */
    public PEPutGroupTask(Context context, int id, String name, boolean isClass, Date creationDate, String code, String description) {
        this.context = context;
        this.id = id;
        this.name = name;
        this.isClass = isClass;
        this.creationDate = creationDate;
        this.code = code;
        this.description = description;
    }

    /**
     * Sets visibility but leaves code null, so the request is built without a group code.
     */
    public PEPutGroupTask(Context context, int id, String name, boolean isClass, Date creationDate, boolean isVisibleForPupils, String description) {
        this.context = context;
        this.id = id;
        this.name = name;
        this.isClass = isClass;
        this.creationDate = creationDate;
        this.isVisibleForPupils = isVisibleForPupils;
        this.description = description;
    }

    /**
     * Copies every field the request uses from an existing Group, including both the code and the
     * visibility flag.
     */
    public PEPutGroupTask(Context context, Group group) {
        this.context = context;
        this.id = group.getGroupId();
        this.name = group.getName();
        this.isClass = group.isClass();
        this.creationDate = group.getCreationDate();
        this.isVisibleForPupils = group.isVisibleForPupils();
        this.description = group.getDescription();
        this.code = group.getCode();
    }

    /**
     * Must be called before execute, since doInBackground reads the list when building the
     * request.
     */
    public void setValidatedIds(List<Integer> validatedIds) {
        this.validatedIds = validatedIds;
    }

    /**
     * Must be called before execute. The same list is walked again in onPostExecute to remove
     * refused pupils locally.
     */
    public void setRefusedIds(List<Integer> refusedIds) {
        this.refusedIds = refusedIds;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        TaskLoader.setTask(this);
        userId = params[0];
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        String token = user.getToken();
        String schoolCode = PreferencesUtils.getSchoolCode(context, user.getUserId());
        JSONObject data = new JSONObject();
        try {
            // A missing date is sent as 0. Otherwise milliseconds become whole seconds by integer
            // division, for example 90,500 ms becomes 90.
            long creationDateTimestamp = (this.creationDate == null) ? 0 : this.creationDate.getTime();
            data.put("creationDate", creationDateTimestamp / 1000);
            // Visibility applies only to groups that are not classes, so classes never send this
            // key.
            if (!isClass) {
                data.put("isVisibleForPupils", isVisibleForPupils);
            }
            if (description != null) {
                data.put("description", description);
            }
        } catch (JSONException exception) {
            Log.e(TAG, exception.getMessage());
        }

        // Lists become colon-separated strings, for example [3, 7, 12] gives "3:7:12". A list that
        // was never set stays null, and an empty list gives an empty string.
        String validatedIds = (this.validatedIds != null) ? TextUtils.join(":", this.validatedIds) : null;
        String refusedIds = (this.refusedIds != null) ? TextUtils.join(":", this.refusedIds) : null;
        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject result = PEGroupsAPI.putGroup(token, id, name, code, isClass, schoolCode, validatedIds, refusedIds, data);
            if (result != null && result.has("groupId")) {
                Log.i(TAG, result.toString());
                JsonParser.parseGroup(result);
            } else if (result != null && result.has("errorCode")) {
                try {
                    Log.i(TAG, result.toString());
                    String errorCode = result.getString("errorCode");
                    String errorMessage = result.getString("errorMessage");
                    // Only INCORRECT_PARAMETER keeps the server's message. Its title is the marker
                    // that onPostExecute checks to reopen the edit dialog.
                    if ("INCORRECT_PARAMETER".equals(errorCode)) {
                        String title = context.getResources().getString(R.string.popup_error_title);
                        exception = new TaskException(title, errorMessage);
                    } else {
                        String title = context.getResources().getString(R.string.popup_server_error_title);
                        String text = context.getResources().getString(R.string.popup_server_error_content);
                        exception = new TaskException(title, text);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    String title = context.getResources().getString(R.string.popup_server_error_title);
                    String text = context.getResources().getString(R.string.popup_server_error_content);
                    exception = new TaskException(title, text);
                }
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
        if (exception == null) {
            // On success the wait dialog is not dismissed here; only the two error branches close
            // it.
            BusProvider.getInstance().post(new RefreshGroupEvent());
            // Each refused pupil's sorting entry for this group is removed only after the server
            // accepts the change.
            if (refusedIds != null) {
                for (Integer pupilId : refusedIds) {
                    SortingUtils.removeByPupilId(pupilId, id);
                }
            }
        } else if (context.getResources().getString(R.string.popup_error_title).equals(exception.getTitle())) {
            // Reached when doInBackground tagged the error with popup_error_title, which means
            // INCORRECT_PARAMETER. The edit dialog is refilled with the submitted name, creation
            // date, code and description, so the user can correct them and resubmit.
            ProgressDialogLoader.dismiss();
            AlertDialogLoader.reEditClassDialog(context, userId, id, name, creationDate, code, description, exception.getMessage());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
