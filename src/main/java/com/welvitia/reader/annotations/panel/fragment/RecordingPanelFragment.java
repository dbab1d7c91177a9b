/*
 * Panel for the recording tool, which connects the recording controls widget to its own recording
 * and playback controllers and reports a save on that widget as a RecordingConfirmEvent on the
 * event bus. The widget is looked up in the hosting activity, not in this panel's view. Registered
 * on the bus from onStart to onStop, the fragment receives that event itself. If the panel's
 * controller already holds a recording it renames and pushes it; otherwise it saves the new audio
 * asynchronously and calls onAddClick. onStart also picks a default title and ties the widget's
 * close action to the drawer's close button, and onStop releases playback, resets recording and
 * hides the widget.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.annotations.PlaybackController;
import com.welvitia.reader.annotations.RecordingController;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.event.RecordingConfirmEvent;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.RecordingPanelController;
import com.welvitia.reader.annotations.panel.fragment.book.AbstractToolPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.book.RecordingAdapter;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.widget.PlaybackControlsView;
import com.welvitia.reader.annotations.widget.RecordingControlsView;
import com.dralavio.misc.BusProvider;
import com.squareup.otto.Subscribe;

import java.io.File;

import rx.functions.Action0;
import rx.functions.Action1;

public class RecordingPanelFragment extends AbstractToolPanelFragment {

    private LinearLayoutManager recordingLayoutManager;
    private RecordingAdapter recordingAdapter;

    private PlaybackControlsView playbackControlsView;
    private RecyclerView recordings;
    private Button takeRecording;
    private View recordingLayout;
    /**
     * Static so showRecordingView and hideRecordingView can reach it without an instance; it is
     * set in initController and keeps the last widget found.
     */
    private static RecordingControlsView recordingControls;
    /**
     * Each panel instance owns these two controllers and hands them to the widget in
     * initController.
     */
    private RecordingController recordingController = new RecordingController();
    private PlaybackController playbackController = new PlaybackController();
    private String defaultRecordingTitle = "";
    private String defaultRecordingPrefix = "";
    /**
     * Set in onStart when the host is EPUBReaderActivity and cleared in onClearFields; while it is
     * null, a new recording is saved without a book or page.
     */
    private EPUBManager currentEpubManager;
    /**
     * Captured once in initController and reapplied each time take-recording is tapped; it stays
     * null when the widget's params are not margin params.
     */
    private ViewGroup.MarginLayoutParams recordingControlsLayoutParams;

    public static void showRecordingView(){
        // Does nothing until some panel has run initController and found the widget.
        if (recordingControls!=null){
            recordingControls.show(true);
        }
    }

    public static void hideRecordingView(){
        if (recordingControls!=null) {
            recordingControls.resetView();
            recordingControls.show(false);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panel_recording, container, false);
        return view;
    }

    @Override
    protected void initController(View view) {
        super.initController(view);

        Context context = view.getContext();
        playbackControlsView = ButterKnife.findById(view, R.id.playback_controls_view);
        recordings = ButterKnife.findById(view, R.id.recordings);
        recordingLayout = ButterKnife.findById(view, R.id.recording_layout);
        // The widget is found in the activity, so the context of the inflated view is cast to
        // Activity here.
        recordingControls = ButterKnife.findById((Activity)context,R.id.recording_controls);
        takeRecording = ButterKnife.findById(view, R.id.take_recording);

        recordingLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recordings.setLayoutManager(recordingLayoutManager);
        recordings.setItemAnimator(null);


        if( recordingControls.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            recordingControlsLayoutParams = (ViewGroup.MarginLayoutParams)recordingControls.getLayoutParams();
        }

        takeRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordingControlsLayoutParams!=null){
                    recordingControls.setLayoutParams(recordingControlsLayoutParams);
                }
                recordingControls.setVisibility(View.VISIBLE);
            }
        });

        recordingControls.setRecordingController(recordingController);
        recordingControls.setPlaybackController(playbackController);

        // A save tap does not persist anything directly; it posts an event that
        // onRecordingConfirmEvent handles while the fragment is registered.
        recordingControls.setOnSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRecordingConfirmDialog();
            }
        });

        // Recording starts enabled; onUpdateFields turns it off when an existing recording is
        // loaded.
        recordingControls.setRecordingEnabled(true);
    }


    private void navigateTo(int position) {
        recordingAdapter.setCheckedPosition(position);
        recordingLayoutManager.scrollToPosition(position);
    }

    private void showPlaybackView(String recordingPath) {
        if (TextUtils.isEmpty(recordingPath)) {
            playbackControlsView.setVisibility(View.GONE);
            playbackControlsView.release();
        } else {
            playbackControlsView.setVisibility(View.VISIBLE);
            playbackControlsView.prepare(recordingPath);
        }
    }

    @Override
    protected boolean onValidate() {
        if (!super.onValidate()) {
            return false;
        }

        if (recordingAdapter == null) {
            return true;
        }
        // With no adapter the base result decides; with one, some item must be checked, since -1
        // means no selection.
        return recordingAdapter.getCheckedPosition() != -1;
    }

    @Override
    protected void onClearFields() {
        super.onClearFields();

        // After this, a save goes through the book-less branch until onStart sets the manager
        // again.
        currentEpubManager = null;
        recordings.setAdapter(null);
        recordingAdapter = null;
        recordingLayout.setVisibility(View.GONE);
        takeRecording.setVisibility(View.GONE);

    }

    private void launchRecordingConfirmDialog() {
        String title = recordingControls.getRecordingTitle();
        BusProvider.getInstance().post(new RecordingConfirmEvent(title));
    }

    @Override
    protected void onUpdateFields() {
        super.onUpdateFields();
        RecordingItemEntity recording = getController().getRecording();
        // An existing recording is put into the widget for playback under its own title, with
        // recording disabled.
        if (recording != null) {
            recordingControls.setPlaybackSrc(recording.getFilePath());
            recordingControls.setTitle(recording.getTitle());
            recordingControls.setRecordingEnabled(false);
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
    }

    @Override
    protected void updateControllerValues() {
        super.updateControllerValues();
        RecordingPanelController controller = getController();
        RecordingItemEntity recording = controller.getRecording();
        // After this the controller's recording is never null, so a later confirm event takes the
        // rename branch instead of saving new audio.
        controller.setRecording(recording != null ? recording : new RecordingItemEntity());
    }

    @Override
    protected  RecordingPanelController getController() {
        return (RecordingPanelController) PanelControllerFactory.getInstance().get(ToolType.RECORDING);
    }

    @Override
    protected void onEditClick() {
        super.onEditClick();
        RecordingItemEntity recording = getController().getRecording();
        getController().setRecording(recording);
        if (recordingAdapter != null) {
            recordingAdapter.notifyItemChanged(recording);
        }
    }

    @Subscribe
    public void onRecordingConfirmEvent(RecordingConfirmEvent recordingConfirmEvent){
        RecordingPanelController controller = getController();

        // The branch depends on whether the controller holds a recording: if it does, that
        // recording is renamed; if not, new audio is saved.
        if (controller!=null && controller.getRecording()!=null) { //edited recording

            RecordingItemEntity recording = controller.getRecording();
            recording.setTitle(recordingConfirmEvent.title);
            recording.push(); //update title in DB
            // The editor is invalidated after the push and before the widget is reset and hidden.
            editorInvalidate();
            hideRecordingView();

        } else if (recordingController!=null){ // new recording

            // An empty title discards the take with the same reset(true) that onStop uses.
            if (TextUtils.isEmpty(recordingConfirmEvent.title)){
                recordingController.reset(true);
            } else
            if (currentEpubManager != null) {
                //when a recording already exists come from file in rec folder else audio temp file
                if (!recordingControls.isRecordingEnabled() && recordingControls.getPlaybackSrc()!=null){
                    // When recording is disabled but the widget has a playback path, that file
                    // becomes the output, so the file already in the widget is saved instead of
                    // the temporary audio.
                    recordingController.setTempOutputFile(new File(recordingControls.getPlaybackSrc()));
                }
                // Saves with the book and its current page; each emitted entity becomes the
                // controller's recording and triggers onAddClick, and doOnTerminate resets the
                // widget whether the save completes or fails.
                recordingController.saveAsync(recordingConfirmEvent.title, currentEpubManager.getEpub(), currentEpubManager.getCurrentPageNb())
                        .doOnNext(new Action1<RecordingItemEntity>() {
                            @Override
                            public void call(RecordingItemEntity recordingItemEntity) {
                                getController().setRecording(recordingItemEntity);
                                onAddClick();
                            }
                        }).doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        recordingControls.reset();
                    }
                }).subscribe();

            } else {
                    // Same save chain as the book branch, without book and page arguments.
                    recordingController.saveAsync(recordingConfirmEvent.title)
                            .doOnNext(new Action1<RecordingItemEntity>() {
                                @Override
                                public void call(RecordingItemEntity recordingItemEntity) {
                                    getController().setRecording(recordingItemEntity);
                                    onAddClick();
                                }
                            }).doOnTerminate(new Action0() {
                        @Override
                        public void call() {
                            recordingControls.reset();
                        }
                    }).subscribe();
                }
        }
    }

    @Override
    public void onStart() {
        panelWidth = 1;
        super.onStart();
        // Registration here pairs with the unregister in onStop, so confirm events reach this
        // panel only while it is started.
        BusProvider.getInstance().register(this);
        String recordingTitle = "";
        //get info from epub if we are in the reader
        View contentView = getView();
        ViewParent parent = contentView.getParent();
        // Inside the reader the default title is the book's title; in any other host it is the
        // fixed panel_audio string.
        if (getActivity() instanceof EPUBReaderActivity){
            currentEpubManager = ((EPUBReaderActivity) getActivity()).getEpubManager();
            String pageNb = String.valueOf(currentEpubManager.getCurrentPageNb());
            getString(R.string.recording_title_formatter, pageNb, "");
            recordingTitle = currentEpubManager.getEpub().getTitle();
        } else  { //manage media visualisation
            recordingTitle = getString(R.string.panel_audio);
        }
        // The default is applied only when the widget has no title, so a title that is already set
        // is kept.
        if (TextUtils.isEmpty(recordingControls.getRecordingTitle()))
            recordingControls.setTitle(recordingTitle);
        View closeView = null;
        // Walks up the ancestors until it reaches the view with id drawer_left and takes the close
        // button inside it; if there is no such ancestor, closeView stays null and the close
        // callback does nothing.
        while (parent instanceof View){
            View view = (View)parent;
            if (view!=null && view.getId() == R.id.drawer_left){
                closeView = view.findViewById(R.id.drawer_close);
                break;
            }
            parent = parent.getParent();
        }
        final View finalCloseView = closeView;
        recordingControls.setCloseCallback(new OnToolbarCheckedCallback() {
            @Override
            public void onUnChecked(View toolbarButton) {

            }

            @Override
            public void onChecked(View toolbarButton) {
                // Closing from the widget simulates a tap on the drawer's close button.
                if (finalCloseView!=null) finalCloseView.performClick();
            }
        });

        showRecordingView();
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
        if (playbackController!=null)
            playbackController.release();
        if (recordingController!=null) {
            // Any take in progress is reset the same way as an empty-title confirm before the
            // widget is hidden.
            recordingController.reset(true);
        }
        hideRecordingView();
    }
}
