package com.dralavio.audio;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone into one file, in pieces: each start records a new piece and each pause
 * (or stop) appends that piece to the file. The audio is AAC in ADTS frames, which stay playable
 * when pieces are put end to end, so a paused recording resumes into the same file.
 */
public class AudioRecorder {

    public interface OnStartListener {
        void onStarted();

        void onException(Exception e);
    }

    public interface OnPauseListener {
        /**
         * @param file the recording, holding everything recorded so far
         */
        void onPaused(File file);

        void onException(Exception e);
    }

    private final File recordFile;
    private final File pieceFile;
    private MediaRecorder mediaRecorder;
    private boolean recording;

    private AudioRecorder(File recordFile) {
        this.recordFile = recordFile;
        this.pieceFile = new File(recordFile.getPath() + ".part");
    }

    /**
     * Nothing is recorded until start.
     */
    public static AudioRecorder build(File recordFile) {
        return new AudioRecorder(recordFile);
    }

    public File getRecordFile() {
        return recordFile;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Same as start(null).
     */
    public void start() {
        start(null);
    }

    /**
     * Starts recording a new piece. Does nothing while already recording. An error goes to the
     * listener, or is thrown (as a RuntimeException) when there is none.
     */
    public void start(OnStartListener listener) {
        if (recording) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(pieceFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            if (listener == null) {
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
            listener.onException(e);
            return;
        }
        mediaRecorder = recorder;
        recording = true;
        if (listener != null) {
            listener.onStarted();
        }
    }

    /**
     * Stops the current piece and appends it to the recording; a later start goes on in the same
     * file. Does nothing unless recording. An error goes to the listener, when there is one.
     */
    public void pause(OnPauseListener listener) {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            appendPiece();
        } catch (IOException | RuntimeException e) {
            pieceFile.delete();
            if (listener != null) {
                listener.onException(e);
            }
            return;
        }
        if (listener != null) {
            listener.onPaused(recordFile);
        }
    }

    /**
     * Ends the recording: the file then holds everything recorded.
     */
    public void stop() {
        pause(null);
    }

    private void appendPiece() throws IOException {
        if (!pieceFile.exists()) {
            return;
        }
        InputStream in = new FileInputStream(pieceFile);
        try {
            OutputStream out = new FileOutputStream(recordFile, true);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        pieceFile.delete();
    }
}
