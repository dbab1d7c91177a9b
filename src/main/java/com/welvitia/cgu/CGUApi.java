package com.welvitia.cgu;

import retrofit.http.GET;

import rx.Observable;

/**
 * Terms-of-use server, built by CGUManager.
 */
public interface CGUApi {

    /**
     * The terms of use, sent by the server as one JSON string.
     */
    @GET("/cgu")
    Observable<String> getFile();
}
