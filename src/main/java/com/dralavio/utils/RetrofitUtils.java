/*
 * Builds Retrofit REST clients that share one OkHttp-backed client with a 30 second connect
 * timeout, a 60 second read timeout and logging off. The second overload hands the default builder
 * to a caller-supplied function and builds whatever builder that function returns.
 */
package com.dralavio.utils;

import com.jakewharton.retrofit.Ok3Client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

import rx.functions.Func1;

public final class RetrofitUtils {

    /**
     * Created once when the class loads and shared by every adapter, so the timeouts apply to all
     * clients.
     */
    private static final Ok3Client OK_CLIENT_INSTANCE =
            new Ok3Client(makeOkHttpClient());

    private RetrofitUtils() {
        throw new UnsupportedOperationException("Can't instantiate Utils class");
    }

    public static <T> T buildClient(Class<T> clientClass) {
        return makeDefaultBuilderConfig().build().create(clientClass);
    }

    public static <T> T buildClient(Class<T> clientClass, Func1<RestAdapter.Builder, RestAdapter.Builder> builderConfigurator) {
        return builderConfigurator.call(makeDefaultBuilderConfig()).build().create(clientClass);
    }

    private static RestAdapter.Builder makeDefaultBuilderConfig() {
        return new RestAdapter.Builder()
                .setClient(OK_CLIENT_INSTANCE)
                .setLogLevel(RestAdapter.LogLevel.NONE);
    }

    private static OkHttpClient makeOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

}
