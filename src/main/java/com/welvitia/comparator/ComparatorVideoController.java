/*
 * Prepares a VideoView to play the file at path, with a standard MediaController anchored on the
 * view. All setup runs from the constructor. The controller registers itself as the prepared
 * listener, so once the player is ready it moves playback to the start.
 */
package com.welvitia.comparator;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

public class ComparatorVideoController implements MediaPlayer.OnPreparedListener{

	private final String path;
	private final Context context;
	private final VideoView videoView;
	
	public ComparatorVideoController (Context context,VideoView videoView,String path)
	{		
		this.context = context;		
		this.videoView = videoView;
		this.path = path;
		init();
	}

	private void init() 
	{
		videoView.setOnPreparedListener(this);
		MediaController mediaController = new MediaController(context);
		mediaController.setAnchorView(videoView);
		videoView.setVideoPath(path);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// seekTo only positions playback at the start; nothing here starts playing.
		videoView.seekTo(0);		
	}
}
