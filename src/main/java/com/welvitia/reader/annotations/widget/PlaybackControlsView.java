/*
 * Audio playback bar wrapping a PlaybackController. prepare passes the source to the controller
 * with this view as its listener, and onPrepared then resets the time labels and seek bar to the
 * track length and wires up seeking. The play toggle and startPlay start the player and post
 * updatePositionRunnable on the main-thread handler, which copies the player position into the
 * seek bar, time label and toggle until playback stops. setToggle removes the toggle's listener
 * while it changes state, so these updates never feed back into start or pause. Detaching the view
 * releases the player.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.PlaybackController;
import com.welvitia.reader.annotations.util.TextUtils2;
import com.welvitia.utils.StringUtils;

public class PlaybackControlsView extends LinearLayout implements
		PlaybackController.OnPreparedListener {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextView titleView;
	private ToggleButton toggle;
	private ImageButton share;
	private ImageButton download;
	private ImageButton bookmark;
	private ImageButton close;
	private SeekBar seekbar;
	private TextView info_time;
	private TextView info_duration;

	private PlaybackController player = new PlaybackController();

	/**
	 * Drives the player from user taps on the toggle, and starts or stops the position polling to
	 * match.
	 */
	private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (player == null){
				return;
			}
			if (isChecked) {
				player.start();
				handler.post(updatePositionRunnable);
			} else {
				player.pause();
				handler.removeCallbacks(updatePositionRunnable);
			}
		}
	};

	public PlaybackControlsView(Context context) {
		super(context);
		init();
	}

	public PlaybackControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlaybackControlsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.widget_playback_controls, this);
		
		titleView = (TextView) ButterKnife.findById(this, R.id.titleView);
		toggle = (ToggleButton) ButterKnife.findById(this,
				R.id.button_playback);
		share = (ImageButton) ButterKnife.findById(this, R.id.button_share);
		download = (ImageButton) ButterKnife.findById(this, R.id.button_download);
		bookmark = (ImageButton) ButterKnife.findById(this, R.id.button_add_favoris);
		seekbar = (SeekBar) ButterKnife.findById(this, R.id.seekbar);
		info_time = (TextView) ButterKnife.findById(this, R.id.info_time);
		info_duration = (TextView) ButterKnife.findById(this, R.id.info_duration);
		close = (ImageButton) ButterKnife.findById(this, R.id.button_close);
	}

	public void prepare(String source) {
		player.prepare(source, this);
	}

	public void startPlay() {
		player.start();
		handler.post(updatePositionRunnable);
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		// A null listener hides both the share and download buttons, and any other listener shows
		// both.
		if (listener == null) {
			share.setVisibility(View.GONE);
			download.setVisibility(View.GONE);
			share.setOnClickListener(null);
		} else {
			share.setVisibility(View.VISIBLE);
			download.setVisibility(View.VISIBLE);
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	
	public void setOnBookmarkClickListener(final OnClickListener listener) {
		if (listener == null) {
			bookmark.setVisibility(View.GONE);
			bookmark.setOnClickListener(null);
		} else {
			bookmark.setVisibility(View.VISIBLE);
			bookmark.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					listener.onClick(view);
				}
			});
		}
	}
	
	public void setOnCloseClickListener(final OnCloseClickListener listener) {
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onCloseClick();
			}
		});
	}

	@Override
	public void onPrepared() {
		// Shows the paused state without calling pause on a player that has not started.
		setToggle(false);

		int duration = player.getDuration();
		info_time.setText(TextUtils2.formatDuration(0));
		info_duration.setText("/" + TextUtils2.formatDuration(duration));

		// The seek bar range and progress use the player's own position units, so a progress value
		// can be passed straight to seekTo.
		seekbar.setMax(duration);
		seekbar.setProgress(0);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Polling pauses while the thumb is dragged, so the runnable does not pull it back
				// to the playing position.
				handler.removeCallbacks(updatePositionRunnable);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				handler.post(updatePositionRunnable);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean isFromUser) {
				// Progress set by updateProgress is ignored here, so only user drags seek the
				// player.
				if (!isFromUser) {
					return;
				}
				player.seekTo(progress);
				info_time.setText(TextUtils2.formatDuration(progress));
			}

		});

	}

	public void setTitle(String title) {
		if (titleView == null){
			return;
		}
		// A null or blank title hides the view instead of leaving an empty line.
		titleView.setVisibility(StringUtils.isNullOrBlank(title) ? View.GONE : View.VISIBLE);
		titleView.setText(title);
	}

	// Updates the toggle state without triggering the playback listener.
	private void setToggle(boolean checked) {
		toggle.setOnCheckedChangeListener(null);
		toggle.setChecked(checked);
		toggle.setOnCheckedChangeListener(toggleListener);
	}

	private final Runnable updatePositionRunnable = new Runnable() {
		@Override
		public void run() {
			int currentPosition = updateProgress();
			if (player != null && player.isPlaying()) {
				// Delays so the next tick lands on the next multiple of 100 in position units; for
				// example, position 1234 waits 100 - 34 = 66. Rescheduling stops once the player
				// is not playing.
				handler.postDelayed(this, 100 - currentPosition % 100);
			}
		}

	};

	private int updateProgress() {
		if (player == null){
			return 0;
		}
		int currentPosition = player.getCurrentPosition();
		seekbar.setProgress(currentPosition);
		info_time.setText(TextUtils2.formatDuration(currentPosition));
		// Syncs the toggle with the real player state, so the toggle unchecks by itself once the
		// player stops playing.
		setToggle(player.isPlaying());
		return currentPosition;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the player whenever the view leaves the window.
		release();
	}
	
	public void release() {
		player.release();
	}

	public void setOnCompareClickListener(OnCompareClickListener listener) {
	}
	
	public interface OnShareClickListener {
		void onShareClick();
	}
	
	public interface OnCompareClickListener {
		void onCompareClick(View view);
	}
	
	public interface OnCloseClickListener {
		void onCloseClick();
	}

}
