/*
 * Base Rx subscriber that turns each result or failure into bus events. Every item or error first
 * posts a finish-loading event. Items then go to the subclass's onSuccess, and errors become API
 * or generic error events.
 */
package com.welvitia.sync.network;

import android.util.Log;

import com.welvitia.sync.network.event.ApiErrorEvent;
import com.welvitia.sync.network.event.ErrorEvent;
import com.welvitia.sync.network.event.FinishLoadingEvent;
import com.dralavio.misc.BusProvider;

import retrofit.RetrofitError;

import rx.Subscriber;

public abstract class AbstractSubscriber<T extends Object> extends Subscriber<T> {
    private static final String TAG = "AbstractSubscriber";
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        onFinishLoading();
        // Only Retrofit failures become ApiErrorEvent. Anything else, including the wrapped 401
        // error, posts ErrorEvent.
        RetrofitError error = e instanceof RetrofitError ? (RetrofitError) e : null;
        if (error != null) {
            BusProvider.getInstance().post(new ApiErrorEvent(error));
        } else {
            BusProvider.getInstance().post(new ErrorEvent(e));
        }
        Log.e(TAG, "Error", e);
    }

    @Override
    public void onNext(T response) {
        onFinishLoading();
        onSuccess(response);
    }

    protected void onFinishLoading() {
        BusProvider.getInstance().post(new FinishLoadingEvent());
    }

    public abstract void onSuccess(T response);
}
