/*
 * Builds and shows the app's modal dialogs on top of PopupBuilder: profile display, EPUB scanner
 * progress, confirmation prompts, forms that create, edit, join or fill groups and classes, web
 * pages, terms acceptance, item renaming and an HTML warning. Each dialog is built in the same
 * order: inflate a layout and fill its views, call initializeBuilder to replace the shared static
 * builder, set title, content and buttons, call initializeDialog to store a new AlertDialog in the
 * shared static field, show it, and only then, where needed, look up its buttons and attach input
 * watchers. Because builder and dialog are single static fields, opening a dialog overwrites the
 * reference to the previous one, so dismiss() and any code that reads the field later reach only
 * the most recent dialog. In most group and class dialogs the confirm button reads the form and
 * starts a network task, passing the user id to execute.
 */
package com.welvitia.v9.legacy.dralavio.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvitia.biblio.EpubScannerAdapter;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPubScanner;
import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.models.Group;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.welvitia.v9.legacy.dralavio.network.tasks.PECreateGroupTask;
import com.welvitia.v9.legacy.dralavio.network.tasks.PEDeleteGroupTask;
import com.welvitia.v9.legacy.dralavio.network.tasks.PEGroupSubscribeTask;
import com.welvitia.v9.legacy.dralavio.network.tasks.PEPutGroupTask;
import com.welvitia.v9.legacy.reader.PopupBuilder;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AlertDialogLoader {
    /**
     * Builder for the dialog being assembled; each initializeBuilder call replaces it, so it only
     * ever holds the latest configuration.
     */
    private static PopupBuilder builder;
    /**
     * Most recently created dialog; dismiss() and the HTML warning's checkbox listener act on
     * whatever this holds at the moment they run.
     */
    private static AlertDialog dialog;

    /**
     * Static-only holder; the throw makes instantiation fail even when the constructor is reached
     * through reflection.
     */
    private AlertDialogLoader() {
        throw new UnsupportedOperationException();
    }
    /**
     * Shows the profile without login details, so the login view keeps whatever the layout gives
     * it.
     */
    public static void showEditProfileDialog(Context context, User userToEdit){
        showEditProfileDialog(context, userToEdit,null);
    }
    /**
     * Fills the profile layout from two optional sources: the login comes only from userDetails,
     * while names and role come only from userToEdit. When userToEdit is null the form is hidden
     * and the error view shown, but the dialog still opens.
     */
    public static void showEditProfileDialog(Context context, User userToEdit, UserAuthentification.UserDetails userDetails) {
        final RelativeLayout contentView =(RelativeLayout) View.inflate(context,R.layout.fragment_profile_dialog, null);

        final TextView userFirstName = contentView.findViewById(R.id.fragment_profile_dialog_first_name);
        final TextView userLastName = contentView.findViewById(R.id.fragment_profile_dialog_last_name);

        String userLogin ;
        String userFirstNameString;
        String userLastNameString;
        String userRole;
        if(userDetails != null){
            userLogin = userDetails.getUsername();
            ((TextView)contentView.findViewById(R.id.profile_login)).setText(userLogin);
        }
        if(userToEdit == null){
            contentView.findViewById(R.id.profile_form).setVisibility(View.GONE);
            contentView.findViewById(R.id.profile_error).setVisibility(View.VISIBLE);
        }else{
            userFirstNameString = userToEdit.getFirstName();
            userLastNameString = userToEdit.getLastName();
            userRole = userToEdit.getType();
            // Role text defaults to empty, so a type other than pupil or teacher, or a null type,
            // leaves the role view blank; the comparison ignores case, so "Teacher" maps to the
            // teacher string.
            String userRoleToShow = "";
            if("pupil".equalsIgnoreCase(userRole)) {
                userRoleToShow = context.getString(R.string.user_account_type_pupil);
            } else if("teacher".equalsIgnoreCase(userRole)) {
                userRoleToShow = context.getString(R.string.user_account_type_teacher);
            }
            ((TextView)contentView.findViewById(R.id.popup_profile_user_role)).setText(userRoleToShow);
            userFirstName.setText(userFirstNameString);
            userLastName.setText(userLastNameString);
        }

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_profile_title));
        builder.setContent(contentView);

        initializeDialog();
        dialog.show();
    }


    /**
     * Shows the scanner's entries in a vertical list and returns the dialog so the caller can
     * close it itself; the adapter receives the scanner directly.
     */
    public static Dialog showEpubScannerDialog(Context context, EPubScanner ePubScanner) {
        final RelativeLayout contentView =(RelativeLayout) View.inflate(context,R.layout.fragment_epub_scanner_dialog, null);
        EpubScannerAdapter epubScannerAdapter = new EpubScannerAdapter(context, ePubScanner);

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // With fixed size off, the RecyclerView re-measures itself whenever the adapter's item
        // count changes.
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(epubScannerAdapter);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_epub_scanner_installation_title));
        builder.setContent(contentView);
        // Touch-outside dismissal is off, so a stray tap outside cannot close the popup without
        // going through the close listener below.
        builder.setCanceledOnTouchOutside(false);


        builder.setOnCloseDialogListener(new PopupBuilder.OnClickListener() {
            @Override
            public boolean handleClick() {
                // Closing the popup from its close control cancels the scanner before the close is
                // handled.
                ePubScanner.cancel();

                return true;
            }
        });


        initializeDialog();
        dialog.show();
        return dialog;
    }

    /**
     * Must run before any builder setter in a show method; it discards the previous dialog's
     * title, content, buttons and listeners.
     */
    private static void initializeBuilder(Context context) {
        builder = new PopupBuilder(context);
    }

    /**
     * Called once the builder is fully configured; the result goes into the shared field that the
     * show calls and dismiss() use.
     */
    private static void initializeDialog() {
        dialog = builder.create();
    }

    /**
     * Demande de confirmation pour supprimer un ou plusieurs groupes
     */
    public static void showDeleteGroupsDialog(final Context context, final int userId, final List<Integer> groupIds) {
        // The ids are copied when the dialog opens, so confirm deletes exactly the groups selected
        // at that moment even if the caller later changes its list.
        final List<Integer> ids = new ArrayList<>();
        ids.addAll(groupIds);
        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.delete_class_dialog_title));
        builder.setMessage(context.getResources().getString(R.string.delete_class_dialog_confirm));
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // One PEDeleteGroupTask per group, each run with the user id; with an empty list,
                // confirm starts no task.
                for (int id : ids) {
                    new PEDeleteGroupTask(context, id).execute(userId);
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel closes the dialog without starting any task.
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();
    }

    /**
     * Demande de confirmation pour supprimer un élève
     */
    public static void showDeletePupilDialog(final Context context, final View.OnClickListener listener) {
        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.delete_class_dialog_title));
        builder.setMessage(context.getResources().getString(R.string.delete_pupil_dialog_confirm));
        builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listener != null) {
                    // The callback receives a null View, so the listener must not rely on its
                    // argument; a null listener is simply skipped.
                    listener.onClick(null);
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();
    }

    /**
     * Edit form for a class, prefilled from the locally stored group; confirm stays disabled until
     * the input differs from the stored values and both name and code are filled.
     */
    public static void showEditClassDialog(final Context context, final int userId, final int groupId) {
        final LinearLayout contentView =(LinearLayout) View.inflate(context,R.layout.fragment_class_dialog, null);
        final EditText name = (EditText)contentView.findViewById(R.id.fragment_class_dialog_name);
        final EditText desc = (EditText)contentView.findViewById(R.id.fragment_class_dialog_description);
        final EditText code = (EditText)contentView.findViewById(R.id.fragment_class_dialog_code);

        // The group comes from the local database; if it is missing, the method returns before any
        // dialog is built, so nothing appears.
        final Group group = HelperFactory.getHelper().getGroupDAO().getByGroupId(groupId);
        if (group == null) {
            return;
        }

        // Snapshot of the stored values that every later edit is compared against.
        final String currentName = group.getName();
        final String currentDesc = group.getDescription();
        final String currentCode = group.getCode();

        // Fields are filled before the watcher is attached, so this prefill does not enable the
        // confirm button.
        name.setText(currentName);
        desc.setText(currentDesc);
        code.setText(currentCode);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_edit_class_title));
        builder.setContent(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newName = name.getText().toString();
                        String newCode = code.getText().toString();
                        String newDesc =  desc.getText().toString();

                        // Sends the edited name, code and description with the group's id and
                        // original creation date; the true flag goes with the class variant, while
                        // the group edit passes false with a visibility flag instead of a code.
                        new PEPutGroupTask(context, group.getGroupId(), newName, true,
                                group.getCreationDate(), newCode, newDesc).execute(userId);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        initializeDialog();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_NEGATIVE);
        // AlertDialog creates its buttons when it is shown, so the positive button is looked up
        // after show() and starts disabled.
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String newName = name.getText().toString();
                String newDesc = desc.getText().toString();
                String newCode = code.getText().toString();
                // Enabled only if some field changed and neither name nor code is empty; the
                // description may be empty. Example: stored name "Maths", code "M1"; typing "Maths
                // B" enables, clearing the code disables, and restoring "Maths" with "M1" disables
                // again.
                positiveButton.setEnabled(((newName.equals(currentName) && newDesc.equals(currentDesc)
                        && newCode.equals(currentCode)) || newName.isEmpty() || newCode.isEmpty())? false : true);

            }
        };
        // One watcher is shared by all three fields, so an edit in any of them re-evaluates the
        // whole rule.
        name.addTextChangedListener(textWatcher);
        desc.addTextChangedListener(textWatcher);
        code.addTextChangedListener(textWatcher);
    }

    /**
     * Edit form for a group: name, description and a checkbox bound to isVisibleForPupils; confirm
     * needs a non-empty name and at least one change.
     */
    public static void showEditGroupDialog(final Context context, final int userId, final int groupId) {
        final LinearLayout contentView =(LinearLayout) View.inflate(context,R.layout.fragment_group_dialog, null);
        final EditText name = (EditText)contentView.findViewById(R.id.fragment_group_dialog_name);
        final EditText desc = (EditText)contentView.findViewById(R.id.fragment_group_dialog_description);
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.fragment_group_dialog_checkbox);

        final Group group = HelperFactory.getHelper().getGroupDAO().getByGroupId(groupId);
        if (group == null) {
            return;
        }

        final String currentName = group.getName();
        final String currentDesc = group.getDescription();
        boolean isPrivate = group.isVisibleForPupils();
        final boolean currentIsPrivate = isPrivate;

        name.setText(currentName);
        desc.setText(currentDesc);
        // The box is set before its change listener is attached, so restoring the stored state
        // does not trigger the rule.
        checkBox.setChecked(isPrivate);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_edit_group_title));
        builder.setContent(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newName = name.getText().toString();
                        boolean newIsPrivate = checkBox.isChecked();
                        String newDesc =  desc.getText().toString();

                        // Group variant of the update: false flag, the checkbox state in place of
                        // a code, and the original creation date.
                        new PEPutGroupTask(context, group.getGroupId(), newName, false, group.getCreationDate(), newIsPrivate, newDesc).execute(userId);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String newName = name.getText().toString();
                String newDesc = desc.getText().toString();
                // Example: stored name "Lecture", empty description and box checked; unchecking
                // the box alone enables confirm, checking it again disables it, and an empty name
                // always disables it.
                positiveButton.setEnabled(((newName.equals(currentName) && newDesc.equals(currentDesc)
                        && checkBox.isChecked() == currentIsPrivate) || newName.isEmpty())? false : true);
            }
        };
        name.addTextChangedListener(textWatcher);
        desc.addTextChangedListener(textWatcher);
        // Checkbox toggles never reach the TextWatcher, so this listener repeats the same rule for
        // box changes.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                String newName = name.getText().toString();
                String newDesc = desc.getText().toString();
                boolean newIsPrivate = checkBox.isChecked();
                positiveButton.setEnabled(((newName.equals(currentName) && newDesc.equals(currentDesc)
                        && newIsPrivate == currentIsPrivate) || newName.isEmpty())? false : true);
            }
        });
    }


    /**
     * Removes members by re-sending the group's current fields unchanged through PEPutGroupTask,
     * with the given ids set as refused.
     */
    public static void showDeleteMembersDialog(final Context context, final int userId, final Group group, final List<Integer> refusedId) {
        final List<Integer> ids = new ArrayList<Integer>();
        // Copied when the dialog opens, so later changes to the caller's list do not alter the
        // request.
        ids.addAll(refusedId);
        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_delete_member_title));
        builder.setMessage(context.getResources().getString(R.string.dialog_delete_member_message));
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                PEPutGroupTask task = new PEPutGroupTask(context, group.getGroupId(), group.getName(), true,
                        group.getCreationDate(), group.getCode(), group.getDescription());
                task.setRefusedIds(ids);
                task.execute(userId);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();
    }


    /**
     * Lists the teacher's other groups that none of the given users already belong to; tapping one
     * adds all users to it, and the new-group button switches to the create form with the same
     * users.
     */
    public static void showAddToGroupDialog(final Context context, final int userId, final Group group,
                                            final List<User> users) {
        final RelativeLayout contentView =(RelativeLayout) View.inflate(context,R.layout.fragment_add_to_group_dialog, null);
        Button newGroupButton = (Button)contentView.findViewById(R.id.fragment_add_to_group_dialog_new_group_button);
        final ListView listView = (ListView)contentView.findViewById(R.id.fragment_add_to_group_dialog_groups_list);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_add_to_group_title));
        builder.setContent(contentView);
        // The positive button only closes the dialog; adding happens on a list tap.
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();
        // Runs after show(), so the list is filled inside the visible dialog; the current user
        // must exist locally, since its teacher id selects the owned groups.
        final User currentUser = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        final List<Group> groups = HelperFactory.getHelper().getGroupDAO().getGroupsByOwnerId(currentUser.getTeacherId());
        // Union of group ids over all given users; a group is excluded if even one of them is
        // already in it.
        final Set<Integer> groupsUserIsPartOf = new HashSet<>();
        for (User user : users) {
            List<Group> userGroups = HelperFactory.getHelper().getGroupDAO().getByUserId(user.getUserId(), true);
            for(Group g : userGroups) {
                groupsUserIsPartOf.add(g.getGroupId());
            }
        }
        List<String> groupNames = new ArrayList<>();
        // Removing excluded groups from groups itself keeps it index-aligned with groupNames, so a
        // tapped position maps straight back to its group. Example: owned groups 1, 2, 3, current
        // group 2, one user already in 3: groups becomes [1], groupNames holds only group 1's
        // name, and position 0 selects group 1.
        Iterator<Group> it = groups.iterator();
        while(it.hasNext()) {
            Group g = it.next();
            // on enlève le groupe courant et les groupes dans lequels
            // au moins un des élèves est déjà inscrit
            if (g.getGroupId() != group.getGroupId() && !groupsUserIsPartOf.contains(g.getGroupId())) {
                groupNames.add(g.getName());
            } else {
                it.remove();
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.fragment_groups_list_item, groupNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local group shadows the parameter and is the tapped target, not the group
                // the dialog was opened for.
                Group group = groups.get(position);
                // Keeps the target's own name, description and visibility and only attaches the
                // users' pupil ids as validated members.
                PEPutGroupTask task = new PEPutGroupTask(context, group.getGroupId(), group.getName(), false,
                        group.getCreationDate(), group.isVisibleForPupils(), group.getDescription());
                List<Integer> ids = new ArrayList<Integer>();
                for(User u : users) {
                    ids.add(u.getPupilId());
                }
                task.setValidatedIds(ids);
                task.execute(userId);
                // Closes this dialog through the shared field, which refers to it as long as no
                // other dialog has been shown since.
                dismiss();
            }
        });
        newGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog and clears both shared fields before the create form rebuilds
                // them, carrying the same users over so the new group gets them as members.
                dismiss();
                dialog = null;
                builder = null;
                showCreateGroupDialog(context, userId, users);
            }
        });
    }

    /**
     * Acts only on the most recently created dialog; does nothing when there is none or it is
     * already hidden.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Create form for a group; users may be null, in which case no validated members are attached,
     * otherwise their pupil ids are.
     */
    public static void showCreateGroupDialog(final Context context, final int userId, final List<User> users) {
        final LinearLayout contentView =(LinearLayout) View.inflate(context,R.layout.fragment_group_dialog, null);
        final EditText name = (EditText)contentView.findViewById(R.id.fragment_group_dialog_name);
        final EditText desc = (EditText)contentView.findViewById(R.id.fragment_group_dialog_description);
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.fragment_group_dialog_checkbox);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_group_title));
        builder.setContent(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.validate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = name.getText().toString();
                boolean newIsPrive = checkBox.isChecked();
                String newDesc =  desc.getText().toString();

                // The false flag marks the group variant, and the checkbox state is passed as
                // newIsPrive.
                PECreateGroupTask task = new PECreateGroupTask(context, newName, false, newIsPrive, newDesc);
                if (users != null) {
                    List<Integer> validatedIds = new ArrayList<Integer>();
                    for(User u : users) {
                        validatedIds.add(u.getPupilId());
                    }
                    task.setValidatedIds(validatedIds);
                }
                task.execute(userId);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        initializeDialog();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_NEGATIVE);
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        name.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String newName = name.getText().toString();
                // Only the name is required; description and checkbox never affect the button.
                positiveButton.setEnabled(newName.isEmpty() ? false : true);
            }
        });
    }


    /**
     * Create form for a class; both name and code must be non-empty before confirm is enabled,
     * while the description is optional.
     */
    public static void showCreateClassDialog(final Context context, final int userId) {
        final LinearLayout contentView =(LinearLayout) View.inflate(context,R.layout.fragment_class_dialog, null);
        final EditText name = (EditText)contentView.findViewById(R.id.fragment_class_dialog_name);
        final EditText desc = (EditText)contentView.findViewById(R.id.fragment_class_dialog_description);
        final EditText code = (EditText)contentView.findViewById(R.id.fragment_class_dialog_code);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_class_title));
        builder.setContent(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newName = name.getText().toString();
                        String newDesc = desc.getText().toString();
                        String newCode = code.getText().toString();

                        // Class variant of creation: a code and a true flag, where the group
                        // variant passes false and a checkbox state.
                        new PECreateGroupTask(context, newName, newCode, true, newDesc).execute(userId);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        initializeDialog();
        dialog.show();
        dialog.getButton(Dialog.BUTTON_NEGATIVE);
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String newName = name.getText().toString();
                String newCode = code.getText().toString();
                positiveButton.setEnabled((newName.isEmpty() || newCode.isEmpty())? false : true);

            }
        };
        name.addTextChangedListener(textWatcher);
        code.addTextChangedListener(textWatcher);
    }


    /**
     * Reopens the class creation form filled with the given input and an error text; confirm stays
     * disabled until name and code are filled and the code differs from currentCode.
     */
    public static void reCreateClassDialog(final Context context, final int userId, String currentName,
                                           String currentDesc, String currentCode, String error) {
        final LinearLayout contentView =(LinearLayout) View.inflate(context,R.layout.fragment_class_dialog, null);
        final EditText name = (EditText)contentView.findViewById(R.id.fragment_class_dialog_name);
        final EditText desc = (EditText)contentView.findViewById(R.id.fragment_class_dialog_description);
        final EditText code = (EditText)contentView.findViewById(R.id.fragment_class_dialog_code);
        TextView inputError = (TextView)contentView.findViewById(R.id.fragment_class_dialog_error);

        name.setText(currentName);
        desc.setText(currentDesc);
        code.setText(currentCode);
        // The error view is made visible here; elsewhere it keeps the layout's default.
        inputError.setVisibility(View.VISIBLE);
        inputError.setText(error);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_class_title));
        builder.setContent(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newName = name.getText().toString();
                        String newDesc = desc.getText().toString();
                        String newCode = code.getText().toString();

                        new PECreateGroupTask(context, newName, newCode, true, newDesc).execute(userId);
                    }
                });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        initializeDialog();
        dialog.show();
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // Starts disabled even though the fields are prefilled, since the prefilled code equals
        // currentCode.
        positiveButton.setEnabled(false);
        TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String newName = name.getText().toString();
                String newCode = code.getText().toString();

                // Example: code "ABC" was rejected; typing "ABD" enables confirm, returning to
                // "ABC" disables it, and changing only the name never enables it while the code is
                // still "ABC".
                positiveButton.setEnabled((newName.isEmpty() || newCode.isEmpty() || newCode.equals(currentCode))? false : true);
            }
        };
        name.addTextChangedListener(textWatcher);
        code.addTextChangedListener(textWatcher);
    }



    /**
     * Join form: the typed code is sent by PEGroupSubscribeTask, and confirm is enabled once the
     * code is non-empty.
     */
    public static void showJoinClassDialog(final Context context, final int userId) {
        final LinearLayout contentView =(LinearLayout) View.inflate(context,R.layout.fragment_join_class_dialog, null);
        final EditText code = (EditText)contentView.findViewById(R.id.fragment_join_class_dialog_code);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_join_class_title));
        builder.setContent(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newCode = code.getText().toString();
                        new PEGroupSubscribeTask(context, newCode).execute(userId);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        initializeDialog();
        dialog.show();
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        code.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String newCode = code.getText().toString();
                positiveButton.setEnabled(newCode.isEmpty() ? false : true);
            }
        });
    }


    /**
     * Join form reopened with a previous code and its error; confirm stays off until the code is
     * non-empty and different from currentCode, which must not be null because equals is called on
     * it.
     */
    public static void reJoinClassDialog(final Context context, final int userId,
                                         String currentCode, String error) {
        final LinearLayout contentView =(LinearLayout) View.inflate(context,R.layout.fragment_join_class_dialog, null);
        final EditText code = (EditText)contentView.findViewById(R.id.fragment_join_class_dialog_code);
        TextView inputError = (TextView)contentView.findViewById(R.id.fragment_join_class_dialog_error);

        code.setText(currentCode);
        inputError.setVisibility(View.VISIBLE);
        inputError.setText(error);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_join_class_title));
        builder.setContent(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newCode = code.getText().toString();
                        new PEGroupSubscribeTask(context, newCode).execute(userId);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        initializeDialog();
        dialog.show();
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        code.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String newCode = code.getText().toString();
                positiveButton.setEnabled(newCode.isEmpty() || currentCode.equals(newCode) ? false : true);
            }
        });
    }


    /**
     * Class edit form reopened with given values and an error; unlike showEditClassDialog it does
     * not reload the group, but sends the passed id and creation date.
     */
    public static void reEditClassDialog(final Context context, final int userId, final int groupId,
                                         String currentName, final Date currentCreationDate, String currentCode, String currentDesc,
                                         String error) {
        final LinearLayout contentView =(LinearLayout) View.inflate(context,R.layout.fragment_class_dialog, null);
        final EditText name = (EditText)contentView.findViewById(R.id.fragment_class_dialog_name);
        final EditText desc = (EditText)contentView.findViewById(R.id.fragment_class_dialog_description);
        final EditText code = (EditText)contentView.findViewById(R.id.fragment_class_dialog_code);
        TextView inputError = (TextView)contentView.findViewById(R.id.fragment_class_dialog_error);

        // Prefilled before the watcher is attached, so these calls do not touch the confirm
        // button.
        name.setText(currentName);
        desc.setText(currentDesc);
        code.setText(currentCode);
        inputError.setVisibility(View.VISIBLE);
        inputError.setText(error);

        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.dialog_edit_class_title));
        builder.setContent(contentView);
        builder.setPositiveButton(context.getResources().getString(R.string.validate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newName = name.getText().toString();
                        String newDesc = desc.getText().toString();
                        String newCode = code.getText().toString();

                        new PEPutGroupTask(context, groupId, newName, true, currentCreationDate, newCode, newDesc).execute(userId);
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        initializeDialog();
        dialog.show();
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        TextWatcher textWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String newName = name.getText().toString();
                String newCode = code.getText().toString();

                // Same rule as reCreateClassDialog: name and code must be filled and the code must
                // differ from currentCode, so editing only the name or description keeps confirm
                // disabled.
                positiveButton.setEnabled((newName.isEmpty() || newCode.isEmpty() || newCode.equals(currentCode))? false : true);
            }
        };
        name.addTextChangedListener(textWatcher);
        code.addTextChangedListener(textWatcher);
    }

    /**
     * Shows a page in a WebView inside a non-cancelable popup, with JavaScript off and cached
     * content preferred over the network.
     */
    public static void showWebViewDialog(final Context context, String title, String url) {
        final View webViewContent = View.inflate(context,R.layout.fragment_webview, null);

        final WebView webView = (WebView)webViewContent.findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(false);
        // LOAD_CACHE_ELSE_NETWORK serves cached content even when it has expired and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });

        initializeBuilder(context);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setContent(webViewContent);

        initializeDialog();
        dialog.show();
    }

    /**
     * Terms dialog; when validation is required, accept and refuse buttons are added and accept
     * stays disabled and gray until the box is checked; otherwise no buttons are set.
     */
    public static void showCGUDialog(final Context context, boolean requireValidation,
                                     DialogInterface.OnClickListener validation, DialogInterface.OnClickListener refusal) {

        final View contentView =View.inflate(context,R.layout.fragment_cgu, null);
        final WebView webView = (WebView)contentView.findViewById(R.id.web_view);
        final CheckBox checkBox = (CheckBox)contentView.findViewById(androidx.appcompat.R.id.checkbox);
        final TextView errorView = (TextView)contentView.findViewById(R.id.error);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }

            // Request-based overload of the same handler, which newer platform versions call; both
            // overloads send links out to an external viewer.
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
                if (request.getUrl() != null) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    return true;
                } else {
                    return false;
                }
            }
        });

        initializeBuilder(context);
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.cgu_title));
        builder.setContent(contentView);
        // Buttons exist only in the validation case, and the caller's listeners decide what accept
        // and refuse do.
        if (requireValidation) {
            builder.setPositiveButton(R.string.accept, validation);
            builder.setNegativeButton(R.string.refuse, refusal);
        }

        initializeDialog();
        dialog.show();

        // Done after show() because the dialog's buttons exist only from then on.
        if (requireValidation) {
            contentView.findViewById(R.id.cgu_check_accept).setVisibility(View.VISIBLE);
            final Button buttonPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
            buttonPositive.setTextColor(context.getResources().getColor(R.color.gray));
            buttonPositive.setEnabled(false);
            dialog.getButton(Dialog.BUTTON_NEGATIVE).
                    setTextColor(ContextCompat.getColor(context, R.color.material_color_primary));
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Checking enables accept in the accent color and hides the error; unchecking
                    // disables it, grays it and shows the error again.
                    if (isChecked) {
                        buttonPositive.setTextColor(ContextCompat.getColor(context,
                                R.color.material_color_accent));
                        buttonPositive.setEnabled(true);
                        errorView.setVisibility(View.GONE);
                    } else {
                        buttonPositive.setTextColor(context.getResources().getColor(R.color.gray));
                        buttonPositive.setEnabled(false);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Callback for showRenameItemDialog that also receives the edited text.
     */
    public interface OnEditDialogClickListener {

        /**
         * This method will be invoked when a button in the dialog is clicked.
         *
         * @param dialog
         *            The dialog that received the click.
         * @param which
         *            The button that was clicked.
         * @param newTitle
         *            The title entered in the dialog.
         */
        void onClick(DialogInterface dialog, int which, String newTitle);
    }

    /**
     * Rename dialog; page markers are stripped from the title before prefilling. Example: with
     * both pages given, "Notes - Pages 12, 14" becomes "Notes - " and then "Notes"; with only
     * pageStart, "Notes - Page 5" becomes "Notes"; with only pageEnd nothing is stripped.
     * currentItemTitle must be non-null whenever pageStart is given.
     */
    public static void showRenameItemDialog(Context context, String currentItemTitle, Integer pageStart, Integer pageEnd, final OnEditDialogClickListener listener) {
        final View viewContent =View.inflate(context, R.layout.dialog_rename, null);
        final EditText title = (EditText)viewContent.findViewById(R.id.edit_title);

        if(pageStart != null && pageEnd != null) {
            currentItemTitle = currentItemTitle.replaceAll("Pages \\d+, \\d+", "").replaceAll(" - ", "");
        } else if(pageStart != null) {
            currentItemTitle = currentItemTitle.replaceAll("Page \\d+", "").replaceAll(" - ", "");
        }
        title.setText(currentItemTitle);


        initializeBuilder(context);
        builder.setTitle(context.getString(R.string.popup_menu_rename));
        builder.setContent(viewContent);
        builder.setPositiveButton(R.string.validate,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newTitle = title.getText().toString();
                        // The listener must be non-null; it receives the text as typed, possibly
                        // empty, since confirm is never disabled here.
                        listener.onClick(dialog, whichButton,newTitle);
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        initializeDialog();
        dialog.show();

    }
    /**
     * Warning with a checkbox; tapping the row checks the box, and any change of the box saves its
     * state to preferences and closes the dialog.
     */
    public static void showHtmlReadabilityWarning(final Context context) {
        final LinearLayout contentView =(LinearLayout) View.inflate(context,R.layout.fragment_warning_html_resource_dialog, null);
        final View viewToCheck = contentView.findViewById(R.id.fragment_group_html_resource_checkbox);
        final CheckBox checkBox = contentView.findViewById(R.id.fragment_group_dialog_checkbox);
        initializeBuilder(context);
        builder.setTitle(context.getResources().getString(R.string.popup_warning_html_ressource_title));
        builder.setContent(contentView);
       // The row acts as a larger tap target that checks the box and so fires the listener below;
       // if the box is already checked, setChecked(true) changes nothing and fires no listener.
       viewToCheck.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               checkBox.setChecked(true);
           }
       });
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PreferencesUtils.setHtmlWarningPopupDisplay(context,isChecked);
                // Dismisses through the shared field, which refers to this warning unless another
                // dialog has been shown since.
                dialog.dismiss();
            }
        });

        initializeDialog();
        dialog.show();

    }
}
