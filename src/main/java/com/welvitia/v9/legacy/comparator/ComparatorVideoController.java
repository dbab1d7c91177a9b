/*
 * Sets a VideoView up from the constructor to play a file path with standard media controls
 * anchored to the view.
 */
package com.welvitia.v9.legacy.comparator;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

public class ComparatorVideoController  implements MediaPlayer.OnPreparedListener {

    private final Context context;

    private final VideoView videoView;
    private final String path;

    public ComparatorVideoController(Context ctx, VideoView videoView, String path) {
        super();

        this.context = ctx;
        this.videoView = videoView;
        this.path = path;
        
        init();
    }

    private void init() {

        // Registered before the path is set, so the callback is in place when preparation starts.
        videoView.setOnPreparedListener(this);

        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView);

        videoView.setVideoPath(path);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Moves to the start once prepared. Nothing here starts playback.
        videoView.seekTo(0);
    }
}
