package com.welvitia.reader.annotations;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one recording file through a MediaPlayer. prepare opens the file and reports once the
 * player is ready; every other call does nothing, or returns 0 / false, while no file is prepared.
 */
public class PlaybackController {

    private static final String TAG = "PlaybackController";

    /**
     * Told when a file given to prepare is ready to be played.
     */
    public interface OnPreparedListener {
        void onPrepared();
    }

    private MediaPlayer mediaPlayer;

    public PlaybackController() {
    }

    /**
     * Releases the file played so far and opens source. Preparing is synchronous, so listener has
     * been told, and start may be called, by the time this returns. A file that cannot be opened
     * leaves the controller empty and the listener is not called.
     */
    public void prepare(String source, OnPreparedListener listener) {
        release();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(source);
            player.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Cannot prepare " + source, e);
            player.release();
            return;
        }
        mediaPlayer = player;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * @param position position in milliseconds, as getDuration counts them
     */
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * @return position in milliseconds
     */
    public int getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * @return duration in milliseconds
     */
    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    /**
     * Stops playback and frees the player. A later prepare opens a new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
