/*
 * Modal dialog that shows when preferences were last synced and from which device, and lets the
 * user save or restore them through UserPreferencesService. Button handlers only start service
 * calls; results come back as Otto bus events, received only between onStart and onStop while the
 * fragment is registered. Loading start and finish events show or hide the progress bar and
 * disable or re-enable all three buttons. A save or user-created event triggers a fresh load of
 * the sync info, and restoring asks for confirmation first.
 */
package com.welvitia.sync;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.reader.annotations.NoTitleDialogFrament;
import com.welvitia.sync.model.ShortUserPreferencesEntity;
import com.welvitia.sync.network.UserPreferencesService;
import com.welvitia.sync.network.event.ApiErrorEvent;
import com.welvitia.sync.network.event.FinishLoadingEvent;
import com.welvitia.sync.network.event.StartLoadingEvent;
import com.welvitia.sync.network.event.SyncInfoLoadedEvent;
import com.welvitia.sync.network.event.SyncSavedEvent;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.TaskException;
import com.dralavio.network.events.UserCreatedEvent;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class SyncDialogFragment extends NoTitleDialogFrament {

    private ImageButton cancelButton;
    private Button saveButton;
    private Button restoreButton;
    private TextView syncInfo;
    private ProgressBar progress;

    public static SyncDialogFragment newInstance() {
        return new SyncDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so a back press or an outside tap does not dismiss it; the close button
        // is the way out.
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop ties the bus subscription to the
        // visible lifetime, so events posted while stopped are not delivered here.
        BusProvider.getInstance().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_sync, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.popup_title)).setText(R.string.popup_sync_title);
        // These fields are set here, which comes before onStart in the fragment lifecycle, so they
        // are in place once bus events can arrive.
        cancelButton = ButterKnife.findById(view, R.id.popup_title_close);
        saveButton = ButterKnife.findById(view, R.id.save);
        restoreButton = ButterKnife.findById(view, R.id.restore);
        syncInfo = ButterKnife.findById(view, R.id.sync_info);
        progress = ButterKnife.findById(view, R.id.progress);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving does not update the label directly; the later SyncSavedEvent triggers a
                // reload.
                UserPreferencesService.getInstance().savePreferences();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });

        // Initial load of the last-sync info, whose result arrives as SyncInfoLoadedEvent.
        UserPreferencesService.getInstance().loadSyncInfo();
    }


    /**
     * Builds the confirmation with PopupBuilder from a content layout and a yes/no footer. No only
     * closes this confirmation, while yes starts the restore and then closes it, leaving the sync
     * dialog open.
     */
    private void showConfirmDialog() {

        PopupBuilder builder = new PopupBuilder(getActivity());
        builder.setTitle(getString(R.string.popup_sync_restore_dialog_title));
        builder.setContent(View.inflate(getActivity(), R.layout.popup_sync_content, null));
        View footerView = View.inflate(getActivity(), R.layout.popup_shared_footer_yes_no, null);
        builder.setFooter(footerView);
        final AlertDialog dialog = builder.create();

        footerView.findViewById(R.id.popup_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        footerView.findViewById(R.id.popup_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferencesService.getInstance().restorePreferences();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Subscribe
    public void onSyncInfoEvent(SyncInfoLoadedEvent event) {
        ShortUserPreferencesEntity sync = event.getUserPreferences();
        // The pattern is a two-digit day, month and year followed by 24-hour hours and minutes.
        // The result fills popup_sync_status_formatter, with the device name as the second
        // argument.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm");
        syncInfo.setText(getString(R.string.popup_sync_status_formatter, sdf.format(sync.getDate()), sync.getDevice()));
    }

    @Subscribe
    public void onApiErrorEvent(ApiErrorEvent event) {
        // Every API error shows the same server error title and content, and the event's own
        // contents are not read.
        ExceptionDialogLoader.load(getActivity(), new TaskException(getString(R.string.popup_server_error_title), getString(R.string.popup_server_error_content)));
    }

    @Subscribe
    public void onSyncSavedEvent(SyncSavedEvent event) {
        UserPreferencesService.getInstance().loadSyncInfo();
    }

    @Subscribe
    public void onUserCreatedEvent(UserCreatedEvent event) {
        // A newly created user also triggers a reload of the sync info.
        UserPreferencesService.getInstance().loadSyncInfo();
    }

    @Subscribe
    public void onStartLoadingEvent(StartLoadingEvent event) {
        progress.setVisibility(View.VISIBLE);
        // Close is disabled too, so the dialog cannot be shut while a request is running.
        enableButtons(false);
    }

    private void enableButtons(boolean enabled) {
        // ButterKnife.apply runs the setter on each of the three buttons with the same enabled
        // value.
        ButterKnife.apply(Arrays.asList(new View[] { cancelButton, saveButton, restoreButton }), new ButterKnife.Setter<View, Boolean>() {
            @Override
            public void set(View view, Boolean value, int index) {
                view.setEnabled(value);
            }
        }, enabled);
    }

    @Subscribe
    public void onFinishLoadingEvent(FinishLoadingEvent event) {
        // Hides the bar entirely and re-enables the buttons that onStartLoadingEvent disabled.
        progress.setVisibility(View.GONE);
        enableButtons(true);
    }
}
