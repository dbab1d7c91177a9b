/*
 * Runs background jobs one at a time, in submission order, on a single worker thread. main posts
 * other jobs to the main thread's looper.
 */
package com.welvitia.fulltext;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FullTextQueue {

    public static void queue(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void main(Runnable runnable) {
        mainHandler.post(runnable);
    }

    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One core thread and one maximum thread keep jobs serialized, and the unbounded queue means
     * execute never refuses a job for lack of room.
     */
    static ExecutorService executor =
        new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
}
