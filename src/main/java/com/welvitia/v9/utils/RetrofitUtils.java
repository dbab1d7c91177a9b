package com.welvitia.v9.utils;

import com.jakewharton.retrofit.Ok3Client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

import rx.functions.Func1;

/**
 * Utility class for making up retrofit rest adapters
 * instantiation.
 */
public final class RetrofitUtils {
    /**
     * A single OkHttp client, with a 30 s connect and a 60 s read timeout, backs every adapter
     * built here, so all of them share its connection pool.
     */
    private final static Ok3Client OK_CLIENT_INSTANCE = new Ok3Client(makeOkHttpClient());

    private RetrofitUtils() {
        throw new UnsupportedOperationException("Can't instantiate Utils class");
    }

    public static <T> T buildClient(Class<T> serviceClass) {
        return makeDefaultBuilderConfig()
                .build()
                .create(serviceClass);
    }

    /**
     * config receives the default builder (shared client, no logging) and must return the
     * builder to build. It may change that builder and return the same instance.
     */
    public static <T> T buildClient(Class<T> serviceClass, Func1<RestAdapter.Builder, RestAdapter.Builder> config) {
        return config.call(makeDefaultBuilderConfig())
                .build()
                .create(serviceClass);
    }

    /**
     * NONE keeps the headers and bodies of requests and responses out of the log.
     */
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
