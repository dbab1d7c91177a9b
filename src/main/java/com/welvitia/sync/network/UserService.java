/*
 * Singleton that refreshes the connected user's API token. On a new thread, it reconnects the
 * currently authenticated user through PEUsersAPI, stores the returned token in the local user
 * record, and posts UserCreatedEvent. UserPreferencesService calls it after a 401 response.
 */
package com.welvitia.sync.network;

import android.util.Log;

import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.user.models.UserAuthentification;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.BusProvider;
import com.dralavio.models.User;
import com.dralavio.network.API.PEUsersAPI;
import com.dralavio.network.events.UserCreatedEvent;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Send logged user token to server-side then update the token
 *
 */
public class UserService {
    private static final String TAG = "UserService";
    private static UserService INSTANCE = null;

    private UserService() {
    }

    /**
     * Call this to get a current instance of {@link UserService}
     *
     * @return the shared {@link UserService}
     */
    public static UserService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserService();
        }
        return INSTANCE;
    }

    public void updateUserToken() {
        // Only an item callback is given, so the event is posted only when the observable emits a
        // user.
        createConnectObservable().subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                BusProvider.getInstance().post(new UserCreatedEvent());
            }
        });
    }

    private Observable<User> createConnectObservable() {
        return Observable.create(new Observable.OnSubscribe<User>() {
            @Override
            public void call(Subscriber<? super User> subscriber) {
                UserAuthentification.UserDetails currentUser = EPUBUtils.getConnectedUser();
                // Without a connected user, or when the response has no token field, nothing is
                // emitted and the stream never completes, so no event is posted.
                if (currentUser != null) {
                    JSONObject jsonUser = PEUsersAPI.connect(currentUser.UIDUser, currentUser.UIDUser);
                    if (jsonUser != null && jsonUser.has("token")) {
                        int userId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
                        User user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
                        // If reading the token fails, the error is logged and the user is still
                        // emitted with its old token.
                        try {
                            user.setToken(jsonUser.getString("token"));
                            HelperFactory.getHelper().getUserDAO().updateUser(user);

                        } catch (JSONException e) {
                            Log.e(TAG, "Error", e);
                        }
                        subscriber.onNext(user);
                        subscriber.onCompleted();
                    }
                }
            }
        }).subscribeOn(Schedulers.newThread());
    }
}
