/*
 * Handles user sign-in for the library activity. It builds the login or logout dialog,
 * authenticates over the network, records the connected user in the local UserTable, and asks the
 * server to free the tokens of stored users. The login path runs from the form through
 * connectUser(), then connectUser(u, p, true), removeAllUsersToken and ConnectionTask, and ends in
 * connectionTaskResult, which stores the user and reloads products or shows the failure message.
 * connectedUser mirrors the table's connected row through refreshConnectedUser, and the table is
 * opened and closed around each use. build() caches its dialog in mDialog until a button or a
 * successful login clears it.
 */
package com.welvitia.biblio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitia.comparator.ComparatorController;
import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.user.UserAuthentificationAPI;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.ContextUtils;
import com.welvitia.utils.DisplayUtils;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;

import java.util.List;

public class UserConnectionController implements View.OnFocusChangeListener {

    private BiblioActivity activity;
    private UserTable database;

    private View form;
    private View connectedView;
    private EditText username;
    private EditText password;

    private UserAuthentification.UserDetails connectedUser;
    private UserAuthentification userAuth;

    private ProgressDialog progressDialog;

    private Dialog mDialog = null;

    /**
     * The cast means the activity passed in must be a BiblioActivity; the connected user is loaded
     * at once so getConnectedUser is valid right after construction.
     */
    public UserConnectionController(Activity a) {
        activity = (BiblioActivity)a;
        database = new UserTable(a);

        refreshConnectedUser();
    }

    /**
     * Works without a controller instance and uses its own UserTable. Its logout only clears the
     * stored connection and then calls the listener with a null view; it does not free tokens,
     * reload products or clear the comparator.
     */
    public static Dialog buildDisconnectDialog(Context context, final View.OnClickListener onDisconnectListener){
        final UserTable database = new UserTable(context);

        PopupBuilder builder = new PopupBuilder(context);

        View v = LayoutInflater.from(context).inflate(R.layout.popup_user_connection_content, null);
        View connectedView = v.findViewById(R.id.user_connection_view_connected);

        builder.setContent(v);
        builder.setTitle(context.getString(R.string.user_connection_dialog_connected_title));

        database.open();
        // The name shown is read once, when the dialog is built.
        final UserAuthentification.UserDetails connectedUser = database.getConnected();
        database.close();

        builder.setPositiveButton(R.string.user_connection_dialog_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                database.open();
                database.logout();
                database.close();
                if(onDisconnectListener != null) onDisconnectListener.onClick(null);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(false);



        ((TextView)connectedView.findViewById(R.id.user_name)).setText(connectedUser.getUsername());

        connectedView.setVisibility(View.VISIBLE);

        return d;
    }

    /**
     * The connected user is refreshed on every call, but a cached dialog is returned unchanged, so
     * a login-state change shows up only after mDialog has been cleared.
     */
    public Dialog build(){
        refreshConnectedUser();

        if(mDialog != null) return mDialog;

        LayoutInflater inflater = activity.getLayoutInflater();

        View v = inflater.inflate(R.layout.popup_user_connection_content, null);

        // These views are kept in fields because logoutConnectedUser, onFocusChange and
        // connectUser() use them later.
        connectedView = v.findViewById(R.id.user_connection_view_connected);

        form = v.findViewById(R.id.user_connection_view_form);

        username = (EditText)v.findViewById(R.id.popup_username);
        password = (EditText)v.findViewById(R.id.popup_password);
        password.setOnFocusChangeListener(this);
        username.setOnFocusChangeListener(this);

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard hides it and submits the form, just as the connect
                // button does.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                    connectUser();
                    return true;
                }
                return false;
            }
        });

        // With no one connected, a plain dialog shows the login form and hides the connected view.
        if(connectedUser == null) {
            mDialog = new Dialog(activity, R.style.Popup);
            form.setVisibility(View.VISIBLE);
            connectedView.setVisibility(View.GONE);

            v.findViewById(R.id.popup_connect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                    connectUser();
                }
            });

            mDialog.setContentView(v);
            mDialog.setCanceledOnTouchOutside(false);

            Point size = DisplayUtils.getScreenSize();
            // The width is capped at 500dp or the screen width, then raised to at least half the
            // screen, e.g. at density 2 on a 1080px screen: min(1000, 1080) = 1000 and max(1000,
            // 540) = 1000.
            int width = Math.min((int) ContextUtils.dpToPixels(activity, 500), size.x);

            mDialog.getWindow().setLayout(Math.max(width, size.x / 2), WindowManager.LayoutParams.WRAP_CONTENT);

            Window dialogWindow = mDialog.getWindow();

            // NOT_TOUCH_MODAL lets touches outside the dialog reach the activity, clearing the dim
            // keeps the activity visible, and ADJUST_NOTHING stops the keyboard from moving or
            // resizing the window.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            mDialog.setCancelable(false);
        } else {
            PopupBuilder builder = new PopupBuilder(activity);

            builder.setContent(v);
            builder.setTitle(activity.getString(R.string.user_connection_dialog_connected_title));

            // Logging out leaves admin mode, resets the form and stored connection, and drops the
            // cached dialog, so the activity's login dialog is built fresh.
            builder.setPositiveButton(R.string.user_connection_dialog_logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.exitAdminMode();
                    logoutConnectedUser();
                    dialog.dismiss();
                    mDialog = null;


                    activity.showUserLoginDialog();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clearing the cache makes the next build() create a new dialog for the
                    // current state.
                    mDialog = null;
                }
            });

            // The displayed name comes from the HelperFactory user store, not from connectedUser;
            // if no user is found there, the name is left empty.
            int edcUserId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
            Log.d("EDC","edcuid = " + edcUserId);

            User currentUser = HelperFactory.getHelper().getUserDAO().getByUserId(edcUserId);

            mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(false);

            if(currentUser != null)
                ((TextView)connectedView.findViewById(R.id.user_name)).setText(currentUser.getFullName());
            else
                ((TextView)connectedView.findViewById(R.id.user_name)).setText("");

            form.setVisibility(View.GONE);
            connectedView.setVisibility(View.VISIBLE);

            // This overrides the earlier setCancelable(false), so the back key can close the
            // logout dialog.
            mDialog.setCancelable(true);
        }

        return mDialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing either field hides the failure message left by an earlier attempt.
        switch (v.getId()) {
            case R.id.popup_username:
            case R.id.popup_password:
                if (hasFocus) {
                    form.findViewById(R.id.user_connection_fail_view).setVisibility(View.GONE);
                }
                break;
        }
    }

    public UserAuthentification.UserDetails getConnectedUser() {
        return connectedUser;
    }

    /**
     * If getConnected throws, connectedUser keeps its previous value; the table is closed in
     * either case.
     */
    public void refreshConnectedUser() {
        database.open();

        try {
            connectedUser = database.getConnected();
        }
        catch(Exception ex) {
        }

        database.close();
    }

    public void logoutConnectedUser() {
        logoutConnectedUser(true);
    }

    public void addUserToken(){
        database.open();
        database.addToken(connectedUser);
        database.close();
    }

    /**
     * With addError false, empty credentials log the user out without touching the form, instead
     * of showing an error.
     */
    public void connectUser(String username, String password) {
        connectUser(username, password, false);
    }

    public void connectUser(String token) {
        connectUserByToken(token);
    }

    /**
     * Nothing happens without internet. Stored tokens are freed before the credentials are
     * checked, so even empty credentials clear them; empty input then shows the failure view or
     * logs out, depending on addError.
     */
    private void connectUser(String username, String password, boolean addError) {

        if(activity.checkHasInternet(true)){
            removeAllUsersToken();
            userAuth = new UserAuthentification(username, password);

            if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
                new ConnectionTask().execute();
            else if(addError){
                form.findViewById(R.id.user_connection_fail_view).setVisibility(View.VISIBLE);
            }
            else {
                logoutConnectedUser(false);
            }
        }
    }

    /**
     * Unlike password login, the token is not checked for emptiness before the task starts.
     */
    private void connectUserByToken(String token){

        if(activity.checkHasInternet(true)){
            removeAllUsersToken();
            userAuth = new UserAuthentification(token);

            new ConnectionTask().execute();
        }
    }

    /**
     * Each stored user with a token gets its own LogoutTask, so several can run at once against
     * the shared table.
     */
    public void removeAllUsersToken(){

        if(activity.checkHasInternet(false)){
            database.open();
            List<UserAuthentification.UserDetails> users = database.getUsersWithToken();
            database.close();
            if(users != null){
                for(UserAuthentification.UserDetails u : users)
                    new LogoutTask(u).execute();
            }
        }
    }

    /**
     * When startBiblioFragment is true, the form is reset, and the dialog is built first if it
     * never was so that the fields exist. In every case the stored connection is cleared, products
     * are reloaded for no user, tokens are freed and the comparator is emptied.
     */
    public void logoutConnectedUser(boolean startBiblioFragment) {
        if(startBiblioFragment) {
            if (form == null) {
                build();
            }

            form.setVisibility(View.VISIBLE);
            connectedView.setVisibility(View.GONE);
            username.setText("");
            username.clearFocus();
            password.setText("");
            username.clearFocus();
        }

        database.open();
        database.logout();
        database.close();

        connectedUser = null;

        refreshProducts();

        removeAllUsersToken();
        ComparatorController.getInstance().clear();

    }

    /**
     * Called after both login and logout so that the activity loads the products of whoever is now
     * connected.
     */
    private void refreshProducts() {
        activity.loadConnectedUserProducts();
    }

    private void connectUser() {
        String u = username.getText().toString();
        String p = password.getText().toString();

        connectUser(u, p, true);
    }

    /**
     * Any exception from connect is passed to activity.onError from the background thread and
     * leaves details null, which connectionTaskResult treats as a failed login; the progress
     * dialog is shown and dismissed on the UI thread around the request.
     */
    private class ConnectionTask extends AsyncTask<String, Integer, String> {

        private UserAuthentification.UserDetails details;

        @Override
        protected String doInBackground(String... params) {

            UserAuthentificationAPI userApi = new UserAuthentificationAPI(userAuth);
            try{
                details = userApi.connect();
            }catch(Exception e){
                activity.onError(e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            createProgressDialog(activity.getResources().getString(R.string.user_connection_dialog_form_connecting));
        }

        @Override
        protected void onPostExecute(String result) {
            dissmissProgressDialog();
            connectionTaskResult(details);
        }
    }

    /**
     * The local token is removed only after the server call succeeds; on an exception the token
     * stays stored and will be retried the next time tokens are freed.
     */
    private class LogoutTask extends AsyncTask<String, Integer, String> {

        private UserAuthentification.UserDetails userFreeToken;

        public LogoutTask(UserAuthentification.UserDetails user){
            userFreeToken = user;
        }

        @Override
        protected String doInBackground(String... params) {

            UserAuthentification u = new UserAuthentification(userFreeToken);
            UserAuthentificationAPI userApi = new UserAuthentificationAPI(u);
            try {
                userApi.freeToken(userFreeToken);
                // Opened only when needed, because several LogoutTasks share this single
                // UserTable.
                if(!database.isOpen())
                    database.open();
                database.removeToken(userFreeToken);
                database.close();
            }catch(Exception e){
                activity.onError(e);
            }

            return null;
        }
    }

    /**
     * A login succeeds only with a non-null result whose error flag is clear. Non-admin users are
     * inserted if absent and marked connected, while admin users are kept only in memory and not
     * written to the table.
     */
    private void connectionTaskResult(UserAuthentification.UserDetails result) {
        if(result!=null && !result.error) {
            Log.d("UserController", "type: " + result.accountType);
            if(mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            connectedUser = result;

            if(!connectedUser.isAdmin()){
                database.open();
                if(database.getById(connectedUser.UIDUser) == null){
                    database.insert(connectedUser);
                }
                database.setConnected(connectedUser);
                database.close();
            }

            refreshProducts();
        }else{
            // A failure shows the message in the existing form, or, if the form was never built,
            // builds the login dialog and shows it.
            if(form != null) {
                form.findViewById(R.id.user_connection_fail_view).setVisibility(View.VISIBLE);
            }else{
                Dialog d = build();
                d.show();
            }
        }
    }

    /**
     * Replaces any previous progress dialog in the field with an indeterminate horizontal bar that
     * has no number or percent text and cannot be cancelled.
     */
    public void createProgressDialog(String title){
        progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(title);
        progressDialog.setMessage(null);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Errors from dismissing are ignored and the field is always cleared, so repeated calls do no
     * harm.
     */
    public void dissmissProgressDialog() {
        try
        {
            if(progressDialog!=null)
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e) {}

        progressDialog = null;
    }
}
