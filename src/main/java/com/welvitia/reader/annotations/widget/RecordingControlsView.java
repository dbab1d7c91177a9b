/*
 * A floating, draggable panel for recording an audio note and then playing it back. The record
 * toggle starts and pauses an injected RecordingController and runs a wall-clock timer that leaves
 * pauses out. Pausing calls preparePlayer, which hands the temporary output path, or playbackSrc,
 * to the PlaybackController. That controller's onPrepared callback enables play and wires the seek
 * bar. All timers are Runnables on one main-looper Handler that reschedule themselves.
 * Programmatic button state goes through setToggleRecording and setTogglePlayback, which detach
 * the listeners so the controllers are not started or paused by it. Both controllers must be set
 * before the buttons are used.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.custome.widget.CheckableImageButton;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.annotations.PlaybackController;
import com.welvitia.reader.annotations.RecordingController;
import com.welvitia.reader.annotations.util.TextUtils2;

public class RecordingControlsView extends LinearLayout implements PlaybackController.OnPreparedListener, View.OnTouchListener {
    /**
     * Static, so one pair is shared by every instance, and each constructor overwrites it with
     * that instance's getX/getY. show() moves the view back to these values, which undoes any drag
     * made through onTouch.
     */
    private static float position_x;
    private static float position_y;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread and can touch the
     * views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditText editTitle;
    private CheckableImageButton bToggleRecording;
    private Button bSave;
    private Button bCancel;
    private ImageButton bReset;
    private CheckableImageButton bTogglePlayback;
    private TextView playbackDuration;
    private TextView playbackPosition;
    private SeekBar seekBar;
    private RecordingController recordingController;
    private PlaybackController playbackController;
    private View.OnClickListener onSaveListener;
    private String playbackSrc = null;
    private boolean recordingEnabled = true;
    private String defaultTitle = "";
    /**
     * Timer to update the position and the SeekBar
     */
    private final Runnable updatePlayerStateRunnable = new Runnable() {
        @Override
        public void run() {
            int pos = updateProgress();
            if (playbackController.isPlaying()) {
                // Aligns the next tick to the next 100 ms boundary of the playback position. At
                // pos 1230 the delay is 70, so the next update lands near 1300.
                handler.postDelayed(this, 100 - (pos % 100));
            } else {
                // Playback has stopped, so the button goes back to the play state. It is set with
                // its listener detached, so playbackController.pause is not called on a finished
                // track.
                setTogglePlayback(false);
            }
        }
    };
    private CheckableImageButton.OnCheckedChangeListener bRecordingListener;
    private CheckableImageButton.OnCheckedChangeListener bPlaybackListener;
    /**
     * Wall-clock time of the first recording start, shifted forward by each paused interval; 0
     * means no recording has started yet.
     */
    private long startTime = 0;
    /**
     * Wall-clock time of the last pause, used to shift startTime when recording resumes.
     */
    private long pauseTime = 0;
    private final Runnable updateRecordingTimerState = new Runnable() {
        @Override
        public void run() {
            // Time recorded since the first start, pauses left out: 125000 ms shows "02:05". It
            // ticks every 500 ms while the controller reports recording.
            long millis = System.currentTimeMillis() - startTime;
            // Integer division drops the leftover milliseconds, so the display only changes on
            // whole seconds.
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            String time = String.format("%02d:%02d", minutes, seconds);
            // The same recording_timer view that setPlaybackSrc and resetView write to, so the
            // display shows whichever wrote last.
            TextView timer = (TextView) findViewById(R.id.recording_timer);
            timer.setText(time);

            // Rescheduling stops by itself once the controller no longer reports recording; pause
            // also removes the callback explicitly.
            if (recordingController.isRecording()) {
                handler.postDelayed(this, 500);
            }
        }
    };
    private final Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            // Updates the position while playing. Seek bar drags pause and resume the playback
            // timer instead, so the timer does not move the thumb under the finger.
            int pos = updateProgress();
            if (playbackController != null && playbackController.isPlaying()) {
                handler.postDelayed(this, 100 - (pos % 100));
            }
        }
    };

    private OnToolbarCheckedCallback bCloseCallback;

    public RecordingControlsView(Context context) {
        super(context);
        init();
        position_x = this.getX();
        position_y = this.getY();

    }

    public RecordingControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        position_x = this.getX();
        position_y = this.getY();
    }

    public RecordingControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        position_x = this.getX();
        position_y = this.getY();

    }

    public void setPlaybackSrc(String src) {
        playbackSrc = src;
        // Shows the file's length in minutes and seconds: 95000 ms gives 95 s, 1 min 35 s,
        // "01:35".
        int durationMilis = RecordingController.getDuration(src);
        int durationSeconds = durationMilis / 1000;
        int min = durationSeconds / 60;
        int sec = durationSeconds % 60;
        String time = String.format("%02d:%02d", min, sec);
        TextView timer = (TextView) findViewById(R.id.recording_timer);
        timer.setText(time);
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public String getPlaybackSrc() {
        return playbackSrc;
    }

    public String getRecordingTitle() {
        // Returns the raw field text, which may be empty; Save is the only path here that checks
        // it.
        return editTitle.getText().toString();
    }

    public void setCloseCallback(OnToolbarCheckedCallback bCloseCallback) {
        this.bCloseCallback = bCloseCallback;
    }

    /**
     * Set the title of the record or clears the current title for a new record
     *
     * @param title The title. Null to clear it.
     */
    public void setTitle(String title) {
        // Kept as defaultTitle so reset() can restore it, while Save clears the field to empty.
        defaultTitle = title;
        editTitle.setText(title);
    }

    /**
     * Reset the panel to its default state.
     */
    public void resetView() {
        setTitle("");
        // Hides the playback bar and shows the elapsed-time display, the same layout that
        // recording uses.
        findViewById(R.id.recording_playback).setVisibility(GONE);
        findViewById(R.id.recording_time_display).setVisibility(VISIBLE);
        ((TextView) findViewById(R.id.recording_timer)).setText("0:00");
    }

    /**
     * Set whether the panel is in recording or playback mode. One mode must be active at a time.
     *
     * @param enable True for recording mode, false for playback mode
     */
    public void setRecordingEnabled(boolean enable) {
        // Only stored here; the buttons switch modes on the next show(true).
        recordingEnabled = enable;
    }

    /**
     * Init the view
     */
    private void init() {
        // The layout must be inflated before any findViewById below, or the lookups return null.
        inflate(getContext(), R.layout.widget_recording_controls, this);
        // The panel handles its own touches so it can be dragged around the screen; see onTouch.
        this.setOnTouchListener(this);

        //Close button
        ButterKnife.findById(this, R.id.button_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bCloseCallback != null) {
                    bCloseCallback.onChecked(v);
                }
                // Hiding also restores the position captured at construction, so a dragged panel
                // reopens in its start place.
                RecordingControlsView.this.show(false);
            }
        });

        //Title
        editTitle = (EditText) findViewById(R.id.recording_title);
        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error background that Save sets when the title is empty.
                editTitle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        });

        //Playback bar
        bToggleRecording = (CheckableImageButton) ButterKnife.findById(this, R.id.button_recording);
        playbackDuration = (TextView) ButterKnife.findById(this, R.id.recording_playback_duration);
        playbackPosition = (TextView) ButterKnife.findById(this, R.id.recording_playback_current_position);
        seekBar = (SeekBar) ButterKnife.findById(this, R.id.recording_playback_seekbar);

        //Buttons
        bToggleRecording = (CheckableImageButton) ButterKnife.findById(this, R.id.button_recording);
        bReset = (ImageButton) ButterKnife.findById(this, R.id.button_reset);
        bTogglePlayback = (CheckableImageButton) ButterKnife.findById(this, R.id.button_playback);

        bCancel = (Button) ButterKnife.findById(this, R.id.button_cancel);
        // Reuses Reset's click handler, so Cancel resets the controller, timer, player and buttons
        // the same way. That handler never touches editTitle, so the typed title stays.
        bCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset without clearing the title
                bReset.callOnClick();
            }
        });

        bSave = (Button) ButterKnife.findById(this, R.id.button_save);

        bRecordingListener = new CheckableImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableImageButton checkableImageButton, boolean isChecked) {
                // The whole listener does nothing until setRecordingController has been called.
                if (RecordingControlsView.this.recordingController != null) {
                    findViewById(R.id.recording_playback).setVisibility(View.GONE);
                    findViewById(R.id.recording_time_display).setVisibility(View.VISIBLE);
                    if (isChecked) {
                        // start the recording if it just started
                        recordingController.start();
                        // resets the player in case it was paused before
                        resetPlayer();
                        // Set on the first start and shifted by the paused interval on resume, so
                        // resuming continues the count. Reset and Save set it back to 0.
                        if (startTime == 0)
                            startTime = System.currentTimeMillis();
                        else
                            startTime += System.currentTimeMillis() - pauseTime;
                        // Example of the startTime shift: start at 1000, pause at 6000, resume at
                        // 9000 gives startTime 4000, so the display shows 00:05 again and keeps
                        // counting. post runs the first tick at once.
                        handler.post(updateRecordingTimerState);
                    } else {
                        // pause recording if it is paused
                        recordingController.pause(new RecordingController.OnPauseListener() {
                            @Override
                            public void onPause() {
                                preparePlayer();
                            }
                        });
                        // Stops the display ticking; pauseTime is kept so the next resume can
                        // shift startTime.
                        handler.removeCallbacks(updateRecordingTimerState);
                        pauseTime = System.currentTimeMillis();
                        // In this branch isChecked is false, so this enables Save once a recording
                        // has been paused.
                        bSave.setEnabled(!isChecked);
                    }
                    // After any start or pause there is something to discard, so Reset becomes
                    // available.
                    bReset.setEnabled(true);
                }
            }
        };

        bPlaybackListener = new CheckableImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableImageButton checkableImageButton, boolean isChecked) {
                // Switches to the playback bar. playbackController is not null-checked here, so
                // setPlaybackController must have been called.
                findViewById(R.id.recording_playback).setVisibility(View.VISIBLE);
                findViewById(R.id.recording_time_display).setVisibility(View.GONE);
                if (isChecked) {
                    // start the playback if it just started
                    playbackController.start();
                    // Starts the position timer, which keeps rescheduling itself while playing and
                    // resets the button when playback ends.
                    handler.post(updatePlayerStateRunnable);
                } else {
                    // pause playback if it is paused
                    playbackController.pause();
                    handler.removeCallbacks(updatePlayerStateRunnable);
                }
            }
        };

        // set the listeners
        bReset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset order: discard the recording, stop the display timer, and zero startTime
                // so the next start counts from 00:00. Then release the player and return the
                // buttons to their initial state.
                resetRecordingController();
                handler.removeCallbacks(updateRecordingTimerState);
                startTime = 0;
                resetPlayer();
                resetButtons();
            }
        });

        bSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save proceeds only with a non-empty title. Otherwise the input gets the error
                // colour, which the TextWatcher clears on the next edit.
                if (!TextUtils.isEmpty(editTitle.getText())) {
                    // The player is released and the timer stopped before the save listener runs.
                    resetPlayer();
                    handler.removeCallbacks(updateRecordingTimerState);
                    startTime = 0;
                    if (onSaveListener != null) {
                        onSaveListener.onClick(v);
                    }
                    // clears the input after saving
                    editTitle.setText("");
                } else {
                    editTitle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.error_dim));
                }
            }
        });

        // reset the buttons and seek bar for the first time
        resetButtons();
    }

    public void show(boolean show) {
        // Every show or hide first moves the panel back to the static captured position.
        this.setX(position_x);
        this.setY(position_y);

        if (show) {
            // Recording mode clears playbackSrc, so preparePlayer will play the controller's
            // temporary output. Playback mode prepares the given source at once.
            if (recordingEnabled) {
                bReset.setEnabled(true);
                bTogglePlayback.setEnabled(false);
                bToggleRecording.setEnabled(true);
                bSave.setEnabled(false);
                playbackSrc = null;
            } else {
                bReset.setEnabled(false);
                bTogglePlayback.setEnabled(true);
                bToggleRecording.setEnabled(false);
                bSave.setEnabled(true);
                // Prepares only if a recordingController is set, even though the source may be
                // playbackSrc.
                preparePlayer();
            }
        }
        // INVISIBLE, not GONE, so the panel keeps its place in the layout while hidden.
        setVisibility(show ? View.VISIBLE : INVISIBLE);
    }

    private void resetRecordingController() {
        if (recordingController != null) {
            recordingController.reset(true);
        }
    }

    /**
     * Resets the media player when the recording is resumed, deleted or saved.
     */
    private void resetPlayer() {
        // The toggle is unchecked with its listener detached, the position timer is removed, and
        // then the controller is released. playbackController has no null check here.
        setTogglePlayback(false);
        handler.removeCallbacks(updatePlayerStateRunnable);
        playbackController.release();
    }

    /**
     * Prepares the media player to be used
     */
    private void preparePlayer() {
        if (recordingController != null) {
            // An explicit playbackSrc from setPlaybackSrc wins; otherwise the file being recorded
            // is played.
            String src = playbackSrc == null ? recordingController.getTempOutputPath() : playbackSrc;
            // Passes this view as the listener, so onPrepared runs when the player is ready.
            playbackController.prepare(src, this);
        }
    }

    /**
     * Reset the panel.
     */
    public void reset() {
        // Unlike Save, which clears the title, reset brings back the title last given to setTitle.
        editTitle.setText(defaultTitle);
        resetRecordingController();
        resetPlayer();
        resetButtons();
    }

    private void resetButtons() {
        // the buttons start disabled except the recording button
        setToggleRecording(false);
        setTogglePlayback(false);
        bReset.setEnabled(false);
        bTogglePlayback.setEnabled(false);
        bSave.setEnabled(false);

        findViewById(R.id.recording_playback).setVisibility(View.GONE);
        findViewById(R.id.recording_time_display).setVisibility(View.VISIBLE);
    }

    /**
     * Set the play/pause button in a certain state
     *
     * @param enabled True for pause button state, false for play button state
     */
    private void setTogglePlayback(boolean enabled) {
        // Detach, set, reattach: a programmatic change must not reach bPlaybackListener, which
        // would start or pause playback.
        bTogglePlayback.setOnCheckedChangeListener(null);
        bTogglePlayback.setChecked(enabled);
        bTogglePlayback.setOnCheckedChangeListener(bPlaybackListener);
    }

    private void setToggleRecording(boolean enabled) {
        bToggleRecording.setOnCheckedChangeListener(null);
        bToggleRecording.setChecked(enabled);
        bToggleRecording.setOnCheckedChangeListener(bRecordingListener);
    }

    /**
     * Updates the seek bar and the position text with the current playback position.
     *
     * @return the current position of the playback
     */
    private int updateProgress() {
        // Without a controller the position is 0, so a timer calling this waits the full 100 ms.
        if (playbackController == null) {
            return 0;
        }

        int position = playbackController.getCurrentPosition();
        seekBar.setProgress(position);
        playbackPosition.setText(TextUtils2.formatDuration(position));
        return position;
    }

    /**
     * Callback for when the player is prepared
     */
    @Override
    public void onPrepared() {
        // Play becomes usable only once the player is ready.
        bTogglePlayback.setEnabled(true);

        int duration = playbackController.getDuration();
        playbackDuration.setText(TextUtils2.formatDuration(duration));
        playbackPosition.setText(TextUtils2.formatDuration(0));

        // The seek bar's max is the duration in milliseconds, so progress values are positions in
        // milliseconds and go straight to seekTo.
        seekBar.setMax(duration);
        seekBar.setProgress(0);
        // A new listener is set on each prepare and replaces the previous one.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips the changes that updateProgress makes through setProgress, so only user
                // drags seek the player.
                if (!fromUser)
                    return;
                playbackController.seekTo(progress);
                playbackPosition.setText(TextUtils2.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the timers during a drag so they don't move the thumb out from under the
                // finger.
                handler.removeCallbacks(updatePositionRunnable);
                handler.removeCallbacks(updatePlayerStateRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Remove then post keeps a single queued copy. It resumes position updates, and if
                // playback is not running it resets the play button.
                handler.removeCallbacks(updatePlayerStateRunnable);
                handler.post(updatePlayerStateRunnable);
            }
        });
    }

    public void setRecordingController(RecordingController recordingController) {
        this.recordingController = recordingController;
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void setOnSaveListener(View.OnClickListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    public void setRecordingFile(String uri) {
    }

    /**
     * Offset between the view's position and the raw touch point, set on ACTION_DOWN and applied
     * on every ACTION_MOVE.
     */
    float dX;
    float dY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: view at x 200 touched at rawX 350 gives dX -150; moving the finger to
                // rawX 400 puts the view at x 250.
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // A zero-duration animation moves the view at once to follow the finger.
                view.animate()
                        .x(event.getRawX() + dX)
                        .y(event.getRawY() + dY)
                        .setDuration(0)
                        .start();
                break;

            default:
                // Other actions such as ACTION_UP are not consumed and return false.
                return false;
        }
        return true;
    }
}
