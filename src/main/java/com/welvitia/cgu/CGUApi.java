package com.welvitia.cgu;

import retrofit.http.GET;

import rx.Observable;

/**
 * Terms-of-use server, built by CGUManager.
 */
public interface CGUApi {

    /**
     * The version of the terms of use in force, sent by the server as one JSON string.
     */
    @GET("/cgu")
    Observable<String> getFile();
}
