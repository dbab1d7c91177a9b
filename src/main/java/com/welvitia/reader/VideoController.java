package com.welvitia.reader;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays one video of a book page on a SurfaceView, with a MediaController for its controls. The
 * file is prepared as soon as the controller is built; it starts by itself once prepared unless
 * setAutoStart(false) was called.
 */
public class VideoController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl {

    private static final String TAG = "VideoController";

    private final SurfaceView surfaceView;
    private final View container;
    private MediaPlayer mediaPlayer;
    private MediaController mediaController;

    private boolean prepared;
    private boolean autoStart = true;
    private boolean closeWhenFinished = true;

    /**
     * Box the video is fitted into; 0 leaves the surface size to its layout.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * @param displayer   host of the video, whose activity shows the controls
     * @param path        video file
     * @param surfaceView surface the video is drawn on
     * @param anchorView  view the controls are anchored to
     * @param container   view holding the video, hidden again by close
     */
    public VideoController(PopupDisplayer displayer, String path, SurfaceView surfaceView, View anchorView, View container) {
        this.surfaceView = surfaceView;
        this.container = container;

        mediaController = new MediaController(displayer.getActivity());
        mediaController.setMediaPlayer(this);
        mediaController.setAnchorView(anchorView);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // The surface may already exist when the view was shown before; otherwise surfaceCreated
        // attaches it. A holder may also have no surface object yet.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            mediaPlayer.setDisplay(holder);
        }

        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "Cannot open " + path, e);
        }
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * When true, the end of the video closes the player.
     */
    public void setCloseWhenFinished(boolean closeWhenFinished) {
        this.closeWhenFinished = closeWhenFinished;
    }

    /**
     * Fits the video into width x height, keeping its aspect ratio, as soon as its size is known.
     */
    public void setVideoSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        if (prepared) {
            fitSurface(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void showController() {
        if (prepared) {
            mediaController.show();
        }
    }

    public void hideMediaController() {
        mediaController.hide();
    }

    public void toggleControls() {
        if (mediaController.isShowing()) {
            hideMediaController();
        } else {
            showController();
        }
    }

    /**
     * Stops and frees the player, hides the controls and the video container. The controller
     * cannot play again afterwards.
     */
    public void close() {
        mediaController.hide();
        if (mediaPlayer != null) {
            surfaceView.getHolder().removeCallback(this);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        container.setVisibility(View.GONE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        fitSurface(mp.getVideoWidth(), mp.getVideoHeight());
        if (autoStart) {
            mp.start();
        }
        mediaController.setEnabled(true);
        mediaController.show();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (closeWhenFinished) {
            close();
        } else {
            mediaController.show(0);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        fitSurface(width, height);
    }

    private void fitSurface(int videoWidth, int videoHeight) {
        if (maxWidth <= 0 || maxHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        // The limiting side fills the box: a 1280x720 video in a 1000x1000 box gets 1000x562.
        float scale = Math.min((float) maxWidth / videoWidth, (float) maxHeight / videoHeight);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = (int) (videoWidth * scale);
        params.height = (int) (videoHeight * scale);
        surfaceView.setLayoutParams(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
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
    public int getAudioSessionId() {
        return prepared ? mediaPlayer.getAudioSessionId() : 0;
    }
}
