/*
 * Retrofit interface for the one preferences endpoint. It has one multipart POST to store data and
 * three GETs of the same path, which differ only in the type the response is converted into.
 */
package com.welvitia.sync.network.api;

import com.google.gson.JsonObject;
import com.welvitia.sync.model.ShortUserPreferencesResponse;
import com.welvitia.sync.model.UserPreferencesEntity;
import com.welvitia.sync.model.UserPreferencesResponse;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;

import rx.Observable;

public interface UserPreferencesApi {
    String USER_PREFERENCES = "/userPreferences";

    @Multipart
    @POST(USER_PREFERENCES)
    Observable<Response> set(@Part(value = "jsonContainer") UserPreferencesEntity dataString);

    @GET(USER_PREFERENCES)
    Observable<JsonObject> getFullJson();

    @GET(USER_PREFERENCES)
    Observable<UserPreferencesResponse> getFull();

    @GET(USER_PREFERENCES)
    Observable<ShortUserPreferencesResponse> getShort();
}
