/*
 * Plays audio files from a path through a single MediaPlayer, with a MediaController anchored to a
 * given view as the playback controls. playSound either loads a new file or just reveals the
 * controls for the current one. Loading resets the player, hands it the file descriptor and
 * prepares it synchronously. onPrepared then attaches the controller and shows it without a
 * timeout through a posted runnable. The reset flag records whether the player is in its reset
 * state, and close, destroy and onCompletion all pass through resetPlayer.
 */
package com.welvitia.reader;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SoundController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaController.MediaPlayerControl
{
	private MediaPlayer			mediaPlayer	= null;
	private MediaController		mediaController	= null;
	private View				anchorView	= null;
	private Handler				handler			= new Handler();
	private Runnable			runnable;
	/**
	 * True while the player holds no data source; loadNewFile sets it to false and resetPlayer
	 * sets it back to true.
	 */
	private boolean				reset			= true;
	
	private EPUBReaderActivity	activity;
	private String				path;
	
	public SoundController(Activity activity, View anchorView)
	{
		this.activity = (EPUBReaderActivity)activity;
		this.anchorView = anchorView;
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		// The controls refuse to hide while audio plays; if isPlaying throws because of the
		// player's state, it counts as not playing and the controls hide.
		mediaController = new MediaController(activity, false)
		{
			@Override
			public void hide()
			{
				boolean playing = false;
				try
				{
					playing = mediaPlayer.isPlaying();
				}
				catch(IllegalStateException e) {}
				
				if(playing)
					return;
				else
					super.hide();
			}
		};
	}
	
	public void playSound(String path)
	{
		try
		{
			// Reloads when the player is reset, the path differs, or the position has reached the
			// duration; otherwise only the controls are shown. On the first call reset is true, so
			// the still-null path is never compared. Any exception leads to one reload attempt.
			if(reset == true || !this.path.equals(path)
			|| mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration())
				loadNewFile(path);
			else
				mediaController.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			try
			{
				loadNewFile(path);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		// Stored even when loading failed, so the next call compares against this path.
		this.path = path;
	}
	
	private void loadNewFile(String path) throws IOException
	{
		if(reset==false) resetPlayer();
		reset = false;
		
		File file = new File(path);
		// The descriptor only has to stay open until setDataSource returns, so the stream is
		// closed before prepare.
		FileInputStream fis = new FileInputStream(file);
		try
		{
			mediaPlayer.setDataSource(fis.getFD());
		}
		finally
		{
			fis.close();
		}
		// prepare blocks until the player is ready, and onPrepared then schedules the controls to
		// show.
		mediaPlayer.prepare();
		mediaController.show();
	}
	
	private void resetPlayer()
	{
		try
		{
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
		}
		catch(IllegalStateException e) {}
		
		if(reset == false)
		{
			mediaPlayer.reset();
			reset = true;
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		// When playback ends, the player is reset, the controls are hidden and the activity closes
		// its media players.
		close();
		activity.closeMediaPlayers();
	}

	public void close()
	{
		resetPlayer();
		if(mediaPlayer!=null && mediaController!=null &&
			mediaController.isShown())
			mediaController.hide();
	}
	
	public void destroy()
	{
		try
		{
			resetPlayer();
			if(mediaController!=null)
				mediaController.hide();
			mediaController = null;
			// Drops any pending show request before the player is released.
			handler.removeCallbacks(runnable);
			mediaPlayer.release();
		}
		catch(IllegalStateException e) {}
	}

	public boolean _onTouchEvent(MotionEvent event)
	{
		mediaController.show();
		return false;
	}

	@Override
	public void start() {
		mediaPlayer.start();
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int i) {
		mediaPlayer.seekTo(i);
		
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId()
	{
		return 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(anchorView);
		
		// Posting defers the show until the current call has returned; show(0) keeps the controls
		// up until they are hidden explicitly.
		runnable = new Runnable()
		{
			@Override
			public void run()
			{
				mediaController.setEnabled(true);
				mediaController.show(0);
			}
		};
		handler.post(runnable);
	}
}
