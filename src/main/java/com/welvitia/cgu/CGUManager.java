/*
 * Builds a Retrofit client for CGUApi against a fixed endpoint and exposes its file request as an
 * RxJava Observable of String.
 */
package com.welvitia.cgu;

import com.dralavio.utils.RetrofitUtils;

import retrofit.RestAdapter;

import rx.Observable;
import rx.functions.Func1;

public class CGUManager {

    private CGUApi api;

    public CGUManager() {
        api = RetrofitUtils.buildClient(CGUApi.class, new Func1<RestAdapter.Builder, RestAdapter.Builder>() {
            @Override
            public RestAdapter.Builder call(RestAdapter.Builder builder) {
                return builder.setEndpoint("http://cgu-server.example");
            }
        });
    }

    /**
     * Returns the API's Observable as is, with no added scheduling or mapping.
     */
    public Observable<String> getFile(){
       return api.getFile();
    }
}
