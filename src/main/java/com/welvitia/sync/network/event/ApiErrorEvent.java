package com.welvitia.sync.network.event;

import retrofit.RetrofitError;

/**
 * Posted when a sync API call fails with a Retrofit error (HTTP or network). Other failures are
 * posted as ErrorEvent.
 */
public class ApiErrorEvent {
    private RetrofitError error;

    public ApiErrorEvent(RetrofitError error) {
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
