/*
 * Singleton client for the server copy of user preferences, offering load, restore and save
 * operations. It builds one Retrofit API with Gson conversion, an Authorization header and 401
 * handling. Each operation posts a start-loading event, then subscribes an AbstractSubscriber,
 * which posts finish-loading and then either a result event or an error event. Restore and save
 * hand the data to SyncService, which converts between local state and the entity received or
 * sent.
 */
package com.welvitia.sync.network;

import com.welvitia.reader.annotations.gson.GsonUtils;
import com.welvitia.sync.SyncService;
import com.welvitia.sync.model.ShortUserPreferencesEntity;
import com.welvitia.sync.model.ShortUserPreferencesResponse;
import com.welvitia.sync.model.UserPreferencesEntity;
import com.welvitia.sync.model.UserPreferencesResponse;
import com.welvitia.sync.network.api.UserPreferencesApi;
import com.welvitia.sync.network.event.StartLoadingEvent;
import com.welvitia.sync.network.event.SyncInfoLoadedEvent;
import com.welvitia.sync.network.event.SyncSavedEvent;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.BusProvider;
import com.dralavio.models.User;
import com.dralavio.utils.RetrofitUtils;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.AndroidLog;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Service to synchronize users' pupil components' states
 * based on rx.Observable and {@link retrofit.RestAdapter}
 */
public class UserPreferencesService {
    private static final String TAG = "UserPreferencesService";
    private static UserPreferencesService INSTANCE = null;
    /**
     * Retrofit proxy built once in the constructor and shared by the load, restore and save
     * operations.
     */
    private UserPreferencesApi api;

    private UserPreferencesService() {
        api = RetrofitUtils.buildClient(UserPreferencesApi.class, new Func1<RestAdapter.Builder, RestAdapter.Builder>() {
            @Override
            public RestAdapter.Builder call(RestAdapter.Builder builder) {

                builder.setEndpoint("https://sync.example")
                        .setConverter(new GsonConverter(GsonUtils.createGson()))
                        .setLog(new AndroidLog(TAG));
                // Runs for each request, so the header carries the token stored in the database at
                // call time, and a refreshed token is used by the next call.
                builder.setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", getUserToken());
                    }
                });
                //Handle error 401 and update new token
                builder.setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        Response r = cause.getResponse();
                        // A 401 starts a token refresh through UserService and wraps the error in
                        // a RuntimeException, so subscribers get an ErrorEvent rather than an
                        // ApiErrorEvent. The failed request is not repeated here.
                        if (r != null && r.getStatus() == 401) {
                            UserService.getInstance().updateUserToken();
                            return new RuntimeException("Got 401 http error", cause);
                        }
                        return cause;
                    }
                });
                return builder;
            }
        });
    }

    /**
     * Reads the connected user's id, then that user's record, and returns null when no such record
     * is stored.
     */
    private String getUserToken() {
        int userId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
        User userConnected = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        String token = null;
        if (userConnected != null) {
            token = userConnected.getToken();
        }
        return token;
    }

    /**
     * Static method uses this to get a current instance of
     *
     * @return {@link UserPreferencesService}
     */
    public static UserPreferencesService getInstance() {
        // Creates the single instance lazily on first use.
        if (INSTANCE == null) {
            INSTANCE = new UserPreferencesService();
        }
        return INSTANCE;
    }

    /**
     * Load short sync info and post the result as a
     * {@link com.welvitia.sync.network.event.SyncInfoLoadedEvent} object
     */
    public void loadSyncInfo() {
        showProgress();
        // The request is subscribed on the Android main thread, and the short response's container
        // is posted as a SyncInfoLoadedEvent.
        api.getShort().subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<ShortUserPreferencesResponse>() {

                    @Override
                    public void onSuccess(ShortUserPreferencesResponse response) {
                        ShortUserPreferencesEntity entity = response.getJsonContainer();
                        BusProvider.getInstance().post(new SyncInfoLoadedEvent(entity));
                    }
                });
    }

    /*
        Post loading start event
     */
    private void showProgress() {
        BusProvider.getInstance().post(new StartLoadingEvent());
    }

    /**
     * Call in background thread and get back result in a
     * background-thread as a {@link com.welvitia.sync.model.UserPreferencesResponse}
     * object
     */
    public void restorePreferences() {
        showProgress();
        api.getFull()
                .observeOn(Schedulers.newThread())
                .subscribe(new AbstractSubscriber<UserPreferencesResponse>() {
                    @Override
                    public void onSuccess(UserPreferencesResponse response) {
                        SyncService syncService = new SyncService();
                        syncService.restore(response.getJsonContainer());
                    }
                });
    }

    /**
     * Call to save all active all user components to server-side
     */
    public void savePreferences() {
        showProgress();
        // No subscribeOn is set, so SyncService.save runs synchronously on the calling thread
        // before the upload starts.
        Observable.create(new Observable.OnSubscribe<UserPreferencesEntity>() {
            @Override
            public void call(Subscriber<? super UserPreferencesEntity> subscriber) {
                SyncService syncService = new SyncService();
                subscriber.onNext(syncService.save());
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<UserPreferencesEntity, Observable<Response>>() {
            @Override
            public Observable<Response> call(UserPreferencesEntity userPreferencesEntity) {
                return api.set(userPreferencesEntity);
            }
        }).observeOn(Schedulers.newThread())
                .subscribe(new AbstractSubscriber<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        // Posted only after the upload call succeeds.
                        BusProvider.getInstance().post(new SyncSavedEvent());
                    }
                });
    }
}
