/*
 * Builds and shows the app's modal dialogs: a profile view, EPUB scanner progress, forms to
 * create, edit, delete or join groups and classes, member removal, adding users to other groups, a
 * web page viewer, the CGU page with accept and refuse buttons, item renaming and an HTML warning.
 * Each show method inflates a layout and fills its views, replaces the shared static builder
 * through initializeBuilder, configures it, then calls initializeDialog and show. Because builder
 * and dialog are single static fields, each new dialog replaces the reference to the previous one,
 * and dismiss acts only on the most recently created dialog. Confirming a form passes the entered
 * values to a background task started with execute(userId), and forms with rules disable their
 * positive button once shown and re-enable it from text or checkbox listeners.
 */
package com.dralavio.misc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitia.EPUB.EPubScanner;
import com.welvitia.biblio.EpubScannerAdapter;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.user.models.UserAuthentification;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.Group;
import com.dralavio.models.User;
import com.dralavio.network.tasks.PECreateGroupTask;
import com.dralavio.network.tasks.PEDeleteGroupTask;
import com.dralavio.network.tasks.PEGroupSubscribeTask;
import com.dralavio.network.tasks.PEPutGroupTask;
import com.dralavio.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Loader for a simple AlertDialog.
 */
public final class AlertDialogLoader {
    /**
     * Most recently created dialog. Each initializeDialog call overwrites it, and dismiss and some
     * listeners read it when they run, so they act on whatever dialog was created last rather than
     * the one that registered them.
     */
    private static AlertDialog dialog;
    /**
     * Builder shared by every show method. initializeBuilder replaces it with a fresh instance at
     * the start of each one, so title, buttons and flags from an earlier dialog never carry over
     * to the next.
     */
    private static PopupBuilder builder;

    /**
     * Throws even when reached through reflection, so the class is only ever used through its
     * static methods.
     */
    private AlertDialogLoader() {
        throw new UnsupportedOperationException();
    }

    /**
     * Shows the profile dialog without account details; passing null skips the login line, so the
     * login TextView keeps whatever its layout defines.
     */
    public static void showEditProfileDialog(Context context, User user) {
        showEditProfileDialog(context, user, null);
    }

    /**
     * When user is null the form is hidden and the error view is shown instead, but the login line
     * is still filled whenever userDetails is given. The dialog has no buttons of its own.
     */
    public static void showEditProfileDialog(Context context, User user, UserAuthentification.UserDetails userDetails) {
        RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.fragment_profile_dialog, null);
        final TextView firstName = (TextView) layout.findViewById(R.id.fragment_profile_dialog_first_name);
        final TextView lastName = (TextView) layout.findViewById(R.id.fragment_profile_dialog_last_name);

        if (userDetails != null) {
            final TextView loginTextView = (TextView) layout.findViewById(R.id.profile_login);
            loginTextView.setText(userDetails.getUsername());
        }

        if (user == null) {
            layout.findViewById(R.id.profile_form).setVisibility(View.GONE);
            layout.findViewById(R.id.profile_error).setVisibility(View.VISIBLE);
        } else {
            // Role label matching is case-insensitive, so "PUPIL" or "Teacher" both match; any
            // other type, including null, leaves the role text empty because equalsIgnoreCase
            // returns false for null.
            TextView apparitionText = (TextView) layout.findViewById(R.id.popup_profile_user_role);
            String userType = "";
            if ("pupil".equalsIgnoreCase(user.getType())) {
                userType = context.getString(R.string.user_account_type_pupil);
            } else if ("teacher".equalsIgnoreCase(user.getType())) {
                userType = context.getString(R.string.user_account_type_teacher);
            }
            apparitionText.setText(userType);

            final String firstNameText = user.getFirstName();
            final String lastNameText = user.getLastName();

            firstName.setText(firstNameText);
            lastName.setText(lastNameText);
        }

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_profile_title));
        builder.setContent(layout);

        initializeDialog();
        dialog.show();
    }

    /**
     * Returns the dialog so the caller can close it once scanning ends. The adapter reads from the
     * same scanner that the close action cancels.
     */
    public static Dialog showEpubScannerDialog(Context context, final EPubScanner epubScanner) {

        RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.fragment_epub_scanner_dialog, null);

        final EpubScannerAdapter epubScannerAdapter = new EpubScannerAdapter(context, epubScanner);

        final RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // With false, the RecyclerView re-measures itself when the adapter's content changes
        // instead of assuming its size stays fixed.
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(epubScannerAdapter);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_epub_scanner_installation_title));
        builder.setContent(layout);
        // Touches outside the dialog do not close it, so the user has to go through the close
        // action, which cancels the scan.
        builder.setCanceledOnTouchOutside(false);
        // Cancelling the scanner here keeps it from running on after the user has closed the
        // dialog.
        builder.setOnCloseDialogListener(new PopupBuilder.OnClickListener() {
            @Override
            public boolean handleClick() {
                epubScanner.cancel();
                return true;
            }
        });

        initializeDialog();
        dialog.show();
        return dialog;
    }

    /**
     * Always creates a new builder so no setting from a previous dialog leaks into the next one.
     */
    private static void initializeBuilder(Context context) {
        builder = new PopupBuilder(context);
    }

    /**
     * Must run after the builder is fully configured; the created dialog becomes the shared
     * current dialog.
     */
    private static void initializeDialog() {
        dialog = builder.create();
    }

    /**
     * Asks for confirmation, then deletes every selected group. The ids are copied into a new list
     * so later changes to the caller's selection do not change what the confirm button deletes.
     */
    public static void showDeleteGroupsDialog(final Context context, final int teacherId, List<Integer> selectedIds) {
        final List<Integer> ids = new ArrayList<>();
        ids.addAll(selectedIds);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.delete_class_dialog_title));
        builder.setMessage(context.getResources().getString(R.string.delete_class_dialog_confirm));

        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Starts one PEDeleteGroupTask per group id, each executed with the teacher id; an
                // empty selection makes confirm do nothing.
                for (int group_id : ids) {
                    new PEDeleteGroupTask(context, group_id).execute(teacherId);
                }
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();
    }

    /**
     * The caller performs the actual deletion in its listener, which receives a null View; if no
     * listener is given, confirm just closes the dialog.
     */
    public static void showDeletePupilDialog(final Context context, final View.OnClickListener listener) {
        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.delete_class_dialog_title));
        builder.setMessage(context.getResources().getString(R.string.delete_pupil_dialog_confirm));

        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();
    }

    /**
     * Loads the class from the local database and prefills name, description and code. If no group
     * has that id the method returns before touching the builder, so no dialog appears and the
     * shared fields keep their previous values.
     */
    public static void showEditClassDialog(final Context context, final int userId, final int groupId) {
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.fragment_class_dialog, null);
        final EditText name = (EditText) layout.findViewById(R.id.fragment_class_dialog_name);
        final EditText description = (EditText) layout.findViewById(R.id.fragment_class_dialog_description);
        final EditText code = (EditText) layout.findViewById(R.id.fragment_class_dialog_code);

        final Group group = HelperFactory.getHelper().getGroupDAO().getByGroupId(groupId);

        if (group == null) {
            return;
        }

        final String currentName = group.getName();
        final String currentDescription = group.getDescription();
        final String currentCode = group.getCode();

        name.setText(currentName);
        description.setText(currentDescription);
        code.setText(currentCode);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_edit_class_title));
        builder.setContent(layout);

        // Sends the edited values back through PEPutGroupTask. Class forms pass true together with
        // a code string, while group forms pass false together with a visibility boolean.
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String nameText = name.getText().toString();
                final String codeText = code.getText().toString();
                final String descriptionText = description.getText().toString();
                // The stored group id and creation date are resent unchanged; only name, code and
                // description come from the form.
                new PEPutGroupTask(context, group.getGroupId(), nameText, true, group.getCreationDate(), codeText, descriptionText).execute(userId);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();

        // Buttons are fetched only after show because AlertDialog creates them when it is first
        // shown.
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Starts disabled because the fields still hold the stored values, so there is nothing to
        // save yet.
        positiveButton.setEnabled(false);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads all three fields, not only the one that changed, so one watcher can judge
                // the whole form.
                String nameText = name.getText().toString();
                String descriptionText = description.getText().toString();
                String codeText = code.getText().toString();

                // Disabled when nothing differs from the stored values or when name or code is
                // empty. For example, stored "Math"/""/"X1": typing "a" as description enables the
                // button, but then clearing the code disables it again.
                if ((nameText.equals(currentName) && descriptionText.equals(currentDescription) && codeText.equals(currentCode)) || nameText.isEmpty() || codeText.isEmpty()) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The same watcher is attached to all three fields so an edit in any of them re-evaluates
        // the button.
        name.addTextChangedListener(watcher);
        description.addTextChangedListener(watcher);
        code.addTextChangedListener(watcher);
    }

    /**
     * Group variant of the edit form: a visibility checkbox takes the place of the code, and only
     * the name is required.
     */
    public static void showEditGroupDialog(final Context context, final int userId, final int groupId) {
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.fragment_group_dialog, null);
        final EditText name = (EditText) layout.findViewById(R.id.fragment_group_dialog_name);
        final EditText description = (EditText) layout.findViewById(R.id.fragment_group_dialog_description);
        final CheckBox visibility = (CheckBox) layout.findViewById(R.id.fragment_group_dialog_checkbox);

        final Group group = HelperFactory.getHelper().getGroupDAO().getByGroupId(groupId);

        if (group == null) {
            return;
        }

        final String currentName = group.getName();
        final String currentDescription = group.getDescription();
        final boolean currentIsVisibleForPupils = group.isVisibleForPupils();

        name.setText(currentName);
        description.setText(currentDescription);
        visibility.setChecked(currentIsVisibleForPupils);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_edit_group_title));
        builder.setContent(layout);

        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String nameText = name.getText().toString();
                // Whether pupils can see the group is read straight from the checkbox when the
                // user confirms.
                final boolean condsultableByStudents = visibility.isChecked();
                final String descriptionText = description.getText().toString();

                // Sends false with the visibility flag, the form used for groups rather than
                // classes, and keeps the stored id and creation date.
                new PEPutGroupTask(context, group.getGroupId(), nameText, false, group.getCreationDate(), condsultableByStudents, descriptionText).execute(userId);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();

        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String nameText = name.getText().toString();
                String descriptionText = description.getText().toString();

                // Disabled when name, description and visibility all match the stored values, or
                // when the name is empty. Example: stored "Team A", visible; unticking the box
                // enables the button, and ticking it again disables it.
                if ((nameText.equals(currentName) && descriptionText.equals(currentDescription) && visibility.isChecked() == currentIsVisibleForPupils) || nameText.isEmpty()) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        name.addTextChangedListener(watcher);
        description.addTextChangedListener(watcher);
        // TextWatchers do not fire on checkbox toggles, so the box gets its own listener applying
        // the same rule with the new checked state.
        visibility.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                String nameText = name.getText().toString();
                String descriptionText = description.getText().toString();

                boolean changedIsVisibleForPupils = visibility.isChecked();

                if ((nameText.equals(currentName) && descriptionText.equals(currentDescription) && changedIsVisibleForPupils == currentIsVisibleForPupils) || nameText.isEmpty()) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Removes the selected members by resending the group's current name, code, description and
     * creation date unchanged, with the selected ids passed as refused ids.
     */
    public static void showDeleteMembersDialog(final Context context, final int userId, final Group group, List<Integer> selectedIds) {

        // Copies the selection so the confirm action works on the ids as they were when the dialog
        // opened.
        final List<Integer> ids = new ArrayList<>();
        ids.addAll(selectedIds);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_delete_member_title));
        builder.setMessage(context.getResources().getString(R.string.dialog_delete_member_message));

        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Uses the class form, with true and the code, since every other field is resent
                // as stored.
                PEPutGroupTask task = new PEPutGroupTask(context, group.getGroupId(), group.getName(), true, group.getCreationDate(), group.getCode(), group.getDescription());
                task.setRefusedIds(ids);
                task.execute(userId);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();
    }


    /**
     * Lists the acting teacher's other groups that none of the selected users already belongs to;
     * tapping one adds all selected users to it. The button next to the list closes this dialog
     * and opens the create-group form with the same users.
     */
    public static void showAddToGroupDialog(final Context context, final int userId, final Group group, final List<User> selectedUsers) {
        final RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.fragment_add_to_group_dialog, null);
        Button newGroupButton = (Button) layout.findViewById(R.id.fragment_add_to_group_dialog_new_group_button);
        ListView listView = (ListView) layout.findViewById(R.id.fragment_add_to_group_dialog_groups_list);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_add_to_group_title));
        builder.setContent(layout);
        // The validate button only closes the dialog; adding happens as soon as a list item is
        // tapped.
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The dialog is shown before the list is filled; the adapter set afterwards fills the list
        // while the dialog is already on screen.
        initializeDialog();
        dialog.show();

        // Owned groups are looked up by the acting user's teacher id, so the list holds the groups
        // of that teacher.
        final User changedUser = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        int teacherId = changedUser.getTeacherId();
        final List<Group> groups = HelperFactory.getHelper().getGroupDAO().getGroupsByOwnerId(teacherId);
        Set<Integer> previousGroupsIds = new HashSet<>();

        // Collects into a set the ids of every group any selected user is already in, so a group
        // shared by several users is counted once.
        for (User user : selectedUsers) {
            List<Group> previousGroups = HelperFactory.getHelper().getGroupDAO().getByUserId(user.getUserId(), true);
            for (Group previousGroup : previousGroups) {
                previousGroupsIds.add(previousGroup.getGroupId());

            }
        }

        // Only keep groups other than the current one that the selected users are not already in
        List<String> groupNames = new ArrayList<>();
        // Removing through the iterator keeps groups and groupNames aligned by index, which
        // onItemClick relies on. Example: owned groups 1, 2 and 3, current group 1, a user already
        // in 3: only group 2 stays, at position 0 in both lists.
        for (Iterator<Group> iterator = groups.iterator(); iterator.hasNext(); ) {
            Group ownedGroup = iterator.next();
            if (ownedGroup.getGroupId() == group.getGroupId() || previousGroupsIds.contains(ownedGroup.getGroupId())) {
                iterator.remove();
            } else {
                groupNames.add(ownedGroup.getName());
            }
        }

        listView.setAdapter(new ArrayAdapter<>(context, R.layout.fragment_groups_list_item, groupNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into the filtered groups list because both lists were
                // built in the same order.
                final Group group = groups.get(position);
                // Resends the chosen group's stored values with the group form (false and the
                // visibility flag), adding members through validated ids.
                PEPutGroupTask task = new PEPutGroupTask(context, group.getGroupId(), group.getName(), false, group.getCreationDate(), group.isVisibleForPupils(), group.getDescription());
                List<Integer> validatedIds = new ArrayList<>();
                for (User user : selectedUsers) {
                    // Members are identified by pupil id here, not by user id.
                    validatedIds.add(user.getPupilId());
                }
                task.setValidatedIds(validatedIds);
                task.execute(userId);
                // Closes this dialog, which is still the current one because no other dialog was
                // opened in between.
                dismiss();
            }
        });

        newGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog and clears both shared fields before the create form builds
                // new ones.
                AlertDialogLoader.dismiss();
                AlertDialogLoader.dialog = null;
                AlertDialogLoader.builder = null;
                showCreateGroupDialog(context, userId, selectedUsers);
            }
        });


    }


    /**
     * Does nothing when no dialog was created yet or the current one is already hidden.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Group creation form with name, description and visibility. selectedUsers may be null;
     * otherwise their pupil ids are sent as validated members of the new group.
     */
    public static void showCreateGroupDialog(final Context context, final int userId, final List<User> selectedUsers) {
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.fragment_group_dialog, null);
        final EditText name = (EditText) layout.findViewById(R.id.fragment_group_dialog_name);
        final EditText description = (EditText) layout.findViewById(R.id.fragment_group_dialog_description);
        final CheckBox visibility = (CheckBox) layout.findViewById(R.id.fragment_group_dialog_checkbox);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_group_title));
        builder.setContent(layout);
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String nameText = name.getText().toString();
                final boolean canbebrowsed = visibility.isChecked();
                final String descriptionText = description.getText().toString();
                // Passes false with the visibility flag, the group form of PECreateGroupTask; the
                // class form passes a code and true.
                PECreateGroupTask task = new PECreateGroupTask(context, nameText, false, canbebrowsed, descriptionText);
                // With null selected users the group is created without members.
                if (selectedUsers != null) {
                    List<Integer> validatedIds = new ArrayList<>();
                    for (User user : selectedUsers) {
                        validatedIds.add(user.getPupilId());
                    }
                    task.setValidatedIds(validatedIds);
                }

                task.execute(userId);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();

        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

        // Only the name is watched, so description and visibility never affect whether the group
        // can be created.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String nameText = name.getText().toString();

                // Enabled exactly when the name is non-empty; a single space counts as non-empty.
                if (nameText.isEmpty()) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Class creation form; both name and code must be non-empty before the class can be created,
     * description is optional.
     */
    public static void showCreateClassDialog(final Context context, final int userId) {
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.fragment_class_dialog, null);
        final EditText name = (EditText) layout.findViewById(R.id.fragment_class_dialog_name);
        final EditText description = (EditText) layout.findViewById(R.id.fragment_class_dialog_description);
        final EditText code = (EditText) layout.findViewById(R.id.fragment_class_dialog_code);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_class_title));
        builder.setContent(layout);
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String nameText = name.getText().toString();
                final String descriptionText = description.getText().toString();
                final String codeText = code.getText().toString();
                // Uses the class form of PECreateGroupTask: the code string and true.
                new PECreateGroupTask(context, nameText, codeText, true, descriptionText).execute(userId);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        initializeDialog();
        dialog.show();

        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String nameText = name.getText().toString();
                String codeText = code.getText().toString();

                // The description field has no watcher because it is optional.
                if (nameText.isEmpty() || codeText.isEmpty()) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        name.addTextChangedListener(watcher);
        code.addTextChangedListener(watcher);
    }

    /**
     * Reopens the class creation form after a failed attempt with the previous values and the
     * error message shown. The positive button stays disabled until the code differs from the
     * rejected one.
     */
    public static void reCreateClassDialog(final Context context, final int userId, final String nameString, final String descriptionString, final String code, String errorMessage) {
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.fragment_class_dialog, null);
        final EditText name = (EditText) layout.findViewById(R.id.fragment_class_dialog_name);
        final EditText description = (EditText) layout.findViewById(R.id.fragment_class_dialog_description);
        final EditText codeEditText = (EditText) layout.findViewById(R.id.fragment_class_dialog_code);
        TextView errorTextView = (TextView) layout.findViewById(R.id.fragment_class_dialog_error);

        name.setText(nameString);
        description.setText(descriptionString);
        codeEditText.setText(code);

        // The error view is only made visible in the retry variants of the forms.
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMessage);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_class_title));
        builder.setContent(layout);
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String nameText = name.getText().toString();
                final String descriptionText = description.getText().toString();
                final String codeText = codeEditText.getText().toString();
                new PECreateGroupTask(context, nameText, codeText, true, descriptionText).execute(userId);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        initializeDialog();
        dialog.show();

        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Starts disabled even though the fields are filled, so the rejected values cannot be
        // resent unchanged.
        positiveButton.setEnabled(false);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String nameText = name.getText().toString();
                String codeText = codeEditText.getText().toString();

                // Disabled while name or code is empty or the code equals the rejected code.
                // Example: "ABC" was refused; typing "ABC" again keeps it disabled, "ABD" enables
                // it if the name is set.
                if (nameText.isEmpty() || codeText.isEmpty() || codeText.equals(code)) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        name.addTextChangedListener(watcher);
        codeEditText.addTextChangedListener(watcher);
    }

    /**
     * Joins a class by its code through PEGroupSubscribeTask; the only rule is that the code is
     * non-empty.
     */
    public static void showJoinClassDialog(final Context context, final int userId) {
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.fragment_join_class_dialog, null);
        final EditText codeEditText = (EditText) layout.findViewById(R.id.fragment_join_class_dialog_code);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_join_class_title));
        builder.setContent(layout);
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String codeText = codeEditText.getText().toString();
                new PEGroupSubscribeTask(context, codeText).execute(userId);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        initializeDialog();
        dialog.show();

        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String codeText = codeEditText.getText().toString();

                if (codeText.isEmpty()) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reopens the join form after a failed attempt with the rejected code and error message. The
     * code must not be null, since the watcher calls equals on it.
     */
    public static void reJoinClassDialog(final Context context, final int userId, final String code, String errorMessage) {
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.fragment_join_class_dialog, null);
        final EditText codeEditText = (EditText) layout.findViewById(R.id.fragment_join_class_dialog_code);
        TextView errorTextView = (TextView) layout.findViewById(R.id.fragment_join_class_dialog_error);

        codeEditText.setText(code);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMessage);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_join_class_title));
        builder.setContent(layout);
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String codeText = codeEditText.getText().toString();
                new PEGroupSubscribeTask(context, codeText).execute(userId);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        initializeDialog();
        dialog.show();

        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String codeText = codeEditText.getText().toString();

                // Resubmitting the same rejected code is blocked until the user changes it.
                if (codeText.isEmpty() || code.equals(codeText)) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reopens the class edit form after a failed save. The group id and creation date come from
     * the parameters instead of the database and are resent unchanged on confirm.
     */
    public static void reEditClassDialog(final Context context, final int userId, final int groupId, String nameString, final Date creationDate, final String code, String descriptionString, String errorMessage) {
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.fragment_class_dialog, null);
        final EditText name = (EditText) layout.findViewById(R.id.fragment_class_dialog_name);
        final EditText description = (EditText) layout.findViewById(R.id.fragment_class_dialog_description);
        final EditText codeEditText = (EditText) layout.findViewById(R.id.fragment_class_dialog_code);
        TextView errorTextView = (TextView) layout.findViewById(R.id.fragment_class_dialog_error);

        name.setText(nameString);
        description.setText(descriptionString);
        codeEditText.setText(code);

        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMessage);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_edit_class_title));
        builder.setContent(layout);
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String nameText = name.getText().toString();
                final String descriptionText = description.getText().toString();
                final String codeText = codeEditText.getText().toString();
                new PEPutGroupTask(context, groupId, nameText, true, creationDate, codeText, descriptionText).execute(userId);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        initializeDialog();
        dialog.show();

        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String nameText = name.getText().toString();
                String codeText = codeEditText.getText().toString();

                // Same rule as the retry create form: name and code required, and the code must
                // differ from the rejected one; the description is not checked.
                if (nameText.isEmpty() || codeText.isEmpty() || codeText.equals(code)) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        name.addTextChangedListener(watcher);
        codeEditText.addTextChangedListener(watcher);
    }

    /**
     * Shows a page in a WebView dialog with JavaScript off and cached content preferred. Links the
     * page tries to open go to an external viewer instead of loading inside the dialog.
     */
    public static void showWebViewDialog(final Context context, String title, String url) {

        final View dialogContent = View.inflate(context, R.layout.fragment_webview, null);
        WebView webView = (WebView) dialogContent.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(false);
        // Uses a cached copy whenever one exists, even an expired one, and only goes to the
        // network otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAppCacheEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself after handing it
                // to ACTION_VIEW; a null url is left to the WebView.
                if (url != null) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }

            }
        });

        initializeBuilder(context);
        // The dialog cannot be closed with the back button; it has no buttons of its own.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setContent(dialogContent);
        initializeDialog();
        dialog.show();

    }


    /**
     * Shows the CGU page from the app's assets. In accept mode it adds accept and refuse buttons,
     * and accept stays disabled until the user ticks the checkbox; otherwise the page is shown
     * without buttons.
     */
    public static void showCGUDialog(final Context context, boolean showAcceptOrRefuseButtons, DialogInterface.OnClickListener onAccept, DialogInterface.OnClickListener onRefuse) {

        final View dialogContent = View.inflate(context, R.layout.fragment_cgu, null);
        final WebView webView = (WebView) dialogContent.findViewById(R.id.web_view);
        final CheckBox acceptCheckBox = (CheckBox) dialogContent.findViewById(android.support.design.R.id.checkbox);
        final TextView errorText = (TextView) dialogContent.findViewById(R.id.error);

        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAppCacheEnabled(true);
        // Loads the bundled asset page, so it is shown even without a network connection.
        webView.loadUrl("file:///android_asset/cgu.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }

            }

            // The String variant covers older platforms; from API 24 this request variant is
            // called, and both send links to an external viewer the same way.
            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl() != null) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            request.getUrl()));
                    return true;
                } else {
                    return false;
                }
            }
        });

        initializeBuilder(context);
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.cgu_title));
        builder.setContent(dialogContent);

        // The same flag decides both the buttons and, after show, the checkbox row, so the two
        // always appear together.
        if (showAcceptOrRefuseButtons) {
            builder.setPositiveButton(R.string.accept, onAccept);
            builder.setNegativeButton(R.string.refuse, onRefuse);
        }

        initializeDialog();
        dialog.show();

        // Buttons can only be fetched after show; accept is greyed and disabled until the checkbox
        // is ticked.
        if (showAcceptOrRefuseButtons) {
            dialogContent.findViewById(R.id.cgu_check_accept).setVisibility(View.VISIBLE);
            final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
            positiveButton.setEnabled(false);

            // Refuse is coloured as active since it is always available.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.material_color_primary));

            acceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking enables accept and hides the error; unticking disables accept again
                    // and shows the error text.
                    if (isChecked) {
                        positiveButton.setTextColor(ContextCompat.getColor(context, R.color.material_color_accent));
                        positiveButton.setEnabled(true);
                        errorText.setVisibility(View.GONE);
                    } else {
                        positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
                        positiveButton.setEnabled(false);
                        errorText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Shows a rename form prefilled with the title minus its page label. Only the nullness of the
     * page indices matters, not their values: with both set, "Pages N, M" is removed, with only
     * the start, "Page N". With only the end index set nothing is removed.
     */
    public static void showRenameItemDialog(final Context context, String currentTitle, Integer startPageIdx, Integer endPageIdx, OnEditDialogClickListener onEditDialogClickListener) {

        View content = View.inflate(context, R.layout.dialog_rename, null);
        final EditText editTitle = (EditText) content.findViewById(R.id.edit_title);

        if (startPageIdx != null && endPageIdx != null) {
            // Example: "Intro - Pages 3, 5" loses "Pages 3, 5" to become "Intro - ", then " - " is
            // removed, leaving "Intro". Every " - " in the title is removed, so "A - B - Pages 1,
            // 2" becomes "AB".
            currentTitle = currentTitle.replaceAll("Pages \\d+, \\d+", "").replaceAll(" - ", "");
        } else if (startPageIdx != null) {
            currentTitle = currentTitle.replaceAll("Page \\d+", "").replaceAll(" - ", "");
        }
        editTitle.setText(currentTitle);
        initializeBuilder(context);
        builder.setTitle(context.getString(R.string.popup_menu_rename));
        builder.setContent(content);
        builder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String newTitle = editTitle.getText().toString();
                // The new title is passed on as typed, empty included; the listener must be
                // non-null because it is called without a check.
                onEditDialogClickListener.onClick(dialog, id, newTitle);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        initializeDialog();
        dialog.show();

    }

    /**
     * Warns about HTML resources. Tapping the text ticks the checkbox, and any change of the
     * checkbox saves the preference and closes the dialog.
     */
    public static void showHtmlReadabilityWarning(Context context) {
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.fragment_warning_html_resource_dialog, null);
        View dialogText = layout.findViewById(R.id.fragment_group_html_resource_checkbox);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.fragment_group_dialog_checkbox);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.popup_warning_html_ressource_title));
        builder.setContent(layout);

        // Tapping the text only ticks the box; it never unticks it.
        dialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(true);
            }
        });

        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stores the box's new state as the HTML warning preference before closing.
                PreferencesUtils.setHtmlWarningPopupDisplay(context, isChecked);
                // Reads the shared field at the moment of the click, so it closes whichever dialog
                // was created last.
                dialog.dismiss();
            }
        });

        initializeDialog();
        dialog.show();

    }

    /**
     * Callback for the rename dialog; receives the edited title along with the dialog and the
     * button id.
     */
    public interface OnEditDialogClickListener {
        void onClick(DialogInterface dialog, int id, String newTitle);
    }

}
