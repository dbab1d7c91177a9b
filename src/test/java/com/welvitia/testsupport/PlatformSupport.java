package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.context;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import stubservers.PublisherAccounts;

/**
 * The signed-in user's account on the publisher's platform, the library screen as the program
 * opens it, the device's network as the system reports it.
 */
public final class PlatformSupport {

    private PlatformSupport() {
    }

    /**
     * Gives the signed-in user an account on the platform (login = UID + the app's suffix,
     * password = UID, as the app creates it), logs it in there, and stores the platform user with
     * its token and content-platform ids in classrooms.sqlite as the connected one, as the app's
     * platform log-in leaves it.
     */
    public static User platformUser(UserDetails user) throws Exception {
        PublisherAccounts.Account account = PublisherAccounts.add(user.UIDUser + ".v2@school.example", user.UIDUser,
                "pupil", user.firstName, user.lastName, user.email);
        PublisherAccounts.logIn(account.login, account.password);
        User platform = new User();
        platform.setUserId(account.userId);
        platform.setPupilId(account.pupilId);
        platform.setLogin(account.login);
        platform.setType(account.type);
        platform.setToken(account.token);
        platform.setUserIdEXB("exb-" + account.userId);
        platform.setUserTokenEXB("exb-token-" + account.userId);
        HelperFactory.getHelper().getUserDAO().create(platform);
        HelperFactory.getHelper().getConnectionDAO().setConnectedUserId(account.userId);
        return platform;
    }

    /** The device's active network as the system reports it: none, or a connected one of the type. */
    public static void network(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** As TestSupport.waitFor, for conditions that take up to the given time. */
    public static void waitLonger(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            TestSupport.settle(100);
        }
    }
}
