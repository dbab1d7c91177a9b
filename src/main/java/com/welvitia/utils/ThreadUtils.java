package com.welvitia.utils;

public final class ThreadUtils {

    private ThreadUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sleeps the current thread; an interruption ends the sleep early and is kept on the thread.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
