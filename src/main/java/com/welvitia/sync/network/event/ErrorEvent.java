/*
 * Bus event carrying a non-Retrofit failure from AbstractSubscriber.onError.
 */
package com.welvitia.sync.network.event;

public class ErrorEvent {
    private Throwable error;

    public ErrorEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
