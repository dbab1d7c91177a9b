/*
 * Measures wall-clock time with System.currentTimeMillis, and stop logs the elapsed milliseconds
 * only when start was given a method name.
 */
package com.welvitia.utils;

public class Stopwatch {
    private long startTime = 0L;
    private long stopTime = 0L;
    private boolean running = false;
    private String methodName = null;

    public void start() {
        start(null);
    }

    public void start(String methodName) {
        this.startTime = System.currentTimeMillis();
        this.running = true;
        this.methodName = methodName;
    }

    public void stop() {
        this.stopTime = System.currentTimeMillis();
        this.running = false;
        if (methodName != null) {
            Logger.info(String.format("%s(), %d ms", methodName, getElapsedMilliseconds()));
        }
    }

    /**
     * While running this measures up to now; after stop it returns the frozen interval, so a start
     * at 1000 and a stop at 1250 give 250. If start was never called it gives 0.
     */
    public long getElapsedMilliseconds() {
        if (running) {
            return (System.currentTimeMillis() - startTime);
        } else {
            return (stopTime - startTime);
        }
    }
}
