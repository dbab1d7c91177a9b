package com.dralavio.misc;

import android.os.AsyncTask;

/**
 * Remembers the classroom task that is running, so that a screen leaving the foreground can
 * cancel it. Tasks register themselves in doInBackground and release in onPostExecute.
 */
public final class TaskLoader {

    private static volatile AsyncTask<?, ?, ?> task;

    private TaskLoader() {
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces any task held before.
     */
    public static void setTask(AsyncTask<?, ?, ?> runningTask) {
        task = runningTask;
    }

    /**
     * Cancels the held task, if any, and forgets it. A cancelled task skips its onPostExecute work.
     */
    public static void cancel() {
        AsyncTask<?, ?, ?> current = task;
        if (current != null) {
            current.cancel(true);
        }
        task = null;
    }

    /**
     * Forgets the held task without cancelling it.
     */
    public static void release() {
        task = null;
    }
}
