package com.welvitia.testsupport;

import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.dralavio.network.API.PEUsersAPI;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import stubservers.PublisherAccounts;

/** The users of the publisher's platform, as the app creates and signs them in. */
public final class PlatformUsers {

    private PlatformUsers() {
    }

    /**
     * A user's account on the platform as the app creates it for the reader's user of that UID:
     * login = UID + the app's suffix, password = UID.
     */
    public static PublisherAccounts.Account account(String uid, String type, String firstName, String lastName) {
        return PublisherAccounts.add(uid + PEUsersAPI.LOGIN_SUFFIX, uid, type, firstName, lastName, uid + "@school.example");
    }

    /** The token of a user who signed in on another device. */
    public static String tokenOf(String uid) {
        return PublisherAccounts.logIn(uid + PEUsersAPI.LOGIN_SUFFIX, uid).token;
    }

    /**
     * Signs the reader's signed-in user in on the platform as the app's platform log-in leaves it:
     * its account there, of its role, logged in, and the platform user with its ids, names, token
     * and content-platform id and token ("exb-UID", "exb-token-UID") stored in classrooms.sqlite as
     * the connected one.
     */
    public static User signIn(UserDetails reader, String firstName, String lastName) throws Exception {
        PublisherAccounts.Account a = account(reader.UIDUser, reader.role, firstName, lastName);
        PublisherAccounts.logIn(a.login, a.password);
        User user = new User();
        user.setUserId(a.userId);
        user.setTeacherId(a.teacherId);
        user.setPupilId(a.pupilId);
        user.setLogin(a.login);
        user.setType(a.type);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setToken(a.token);
        user.setUserIdEXB("exb-" + reader.UIDUser);
        user.setUserTokenEXB("exb-token-" + reader.UIDUser);
        HelperFactory.getHelper().getUserDAO().create(user);
        HelperFactory.getHelper().getConnectionDAO().setConnectedUserId(a.userId);
        return user;
    }
}
