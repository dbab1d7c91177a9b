/*
 * Sends a group's fields to the server, along with optional lists of validated and refused member
 * ids, using the token and school code of the user passed to execute. The three constructors and
 * two setters only fill fields; doInBackground turns them into request values. A reply with
 * groupId is success, an INCORRECT_PARAMETER errorCode is a correctable error, and anything else
 * is a server error. On success onPostExecute posts RefreshGroupEvent and clears the sorting
 * entries of refused pupils. On a correctable error it reopens the edit dialog with the sent
 * values; otherwise it shows an error dialog.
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
import com.dralavio.network.events.RefreshGroupEvent;
import com.dralavio.utils.ConnectionUtils;
import com.dralavio.utils.PreferencesUtils;
import com.dralavio.utils.SortingUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PEPutGroupTask extends AsyncTask<Integer, Void, Void> {

    private static final String TAG = PEPutGroupTask.class.getSimpleName();

    private Context context;
    private TaskException exception;
    private int id;
    private String name;
    private boolean isClass;
    private Date creationDate;
    private String code;
    private boolean isVisibleForPupils;
    private String description;
    /**
     * Optional; while null, no validated ids are sent. Read only in doInBackground.
     */
    private List<Integer> validatedIds;
    /**
     * Optional; also read in onPostExecute to clean up sorting entries after a success.
     */
    private List<Integer> refusedIds;
    /**
     * Filled from the execute argument in doInBackground and reused in onPostExecute for the retry
     * dialog.
     */
    private int userId;

    /**
     * Class-style form: sets the join code but leaves isVisibleForPupils false and both id lists
     * null.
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
     * Visibility form: sets isVisibleForPupils but leaves code null, so no code is sent and the
     * retry dialog gets a null code.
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
     * Copies every field the request uses from an existing Group, including both code and
     * visibility.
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
     * Must be called before execute for these ids to be sent.
     */
    public void setValidatedIds(List<Integer> validatedIds) {
        this.validatedIds = validatedIds;
    }

    /**
     * Must be called before execute; the same list is sent and is later used to remove sorting
     * entries for this group.
     */
    public void setRefusedIds(List<Integer> refusedIds) {
        this.refusedIds = refusedIds;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // Lock task to assure release at onPostExecute
        TaskLoader.setTask(this);
        userId = params[0];
        User currentUser = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        String token = currentUser.getToken();
        // The school code comes from local preferences for this user, not from the server.
        String school = PreferencesUtils.getSchoolCode(context, currentUser.getUserId());
        long ts = 0;
        if (creationDate != null) {
            ts = creationDate.getTime();
        }
        // Converts milliseconds to whole seconds by integer division, e.g. 1500 ms becomes 1; a
        // null date sends 0.
        ts = ts / 1000;
        JSONObject groupExtras = new JSONObject();
        try {
            groupExtras.put("creationDate", ts);
            // Visibility is only sent for non-class groups; for classes the key is left out
            // entirely.
            if (!isClass) {
                groupExtras.put("isVisibleForPupils", isVisibleForPupils);
            }
            if (description != null) {
                groupExtras.put("description", description);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        String validatedIdsCommaSeparated = null;
        if (validatedIds != null) {
            // Ids are joined with colons, e.g. [4, 7] becomes "4:7". A null list sends null rather
            // than a joined string.
            validatedIdsCommaSeparated = TextUtils.join(":", validatedIds);
        }

        String refusedIdsCommaSeparated = null;
        if (refusedIds != null) {
            refusedIdsCommaSeparated = TextUtils.join(":", refusedIds);
        }

        if (ConnectionUtils.isNetworkAvailable(context)) {
            JSONObject response = PEGroupsAPI.putGroup(token, id, name, code, isClass, school, validatedIdsCommaSeparated, refusedIdsCommaSeparated, groupExtras);
            if (response != null && response.has("groupId")) {
                Log.i(TAG, response.toString());
                JsonParser.parseGroup(response);
            } else if (response != null && response.has("errorCode")) {
                try {
                    Log.i(TAG, response.toString());
                    String errorCode = response.getString("errorCode");
                    String errorMessage = response.getString("errorMessage");
                    // INCORRECT_PARAMETER reopens the edit dialog. Any other errorCode is
                    // reported as a server error.
                    if ("INCORRECT_PARAMETER".equals(errorCode)) {
                        exception = new TaskException(
                                context.getResources().getString(R.string.popup_error_title),
                                errorMessage
                        );
                    } else {
                        exception = new TaskException(
                                context.getResources().getString(R.string.popup_server_error_title),
                                context.getResources().getString(R.string.popup_server_error_content)
                        );
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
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
        if (isCancelled()) {
            return;
        }
        TaskLoader.release();
        // This branch does not dismiss the wait dialog.
        if (exception == null) {
            BusProvider.getInstance().post(new RefreshGroupEvent());
            // Runs on the UI thread after a successful save. Each refused id drops its sorting
            // entries for this group, using the same list that was sent.
            if (refusedIds != null) {
                for (Integer refusedId : refusedIds) {
                    SortingUtils.removeByPupilId(refusedId, id);
                }
            }
        } else if (context.getResources().getString(R.string.popup_error_title).equals(exception.getTitle())) {
            ProgressDialogLoader.dismiss();
            AlertDialogLoader.reEditClassDialog(context, userId, id, name, creationDate, code, description, exception.getMessage());
        } else {
            ExceptionDialogLoader.load(context, exception);
            ProgressDialogLoader.dismiss();
        }
    }
}
