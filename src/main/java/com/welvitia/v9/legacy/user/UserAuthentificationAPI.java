/*
 * Logs a user in by trying three routes in order, then fetches tokens and products for that
 * account or frees its token. connect first posts the credentials as a pupil, then falls back to a
 * token login through PEUsersAPI, and last posts against the TEST base url after clearing the
 * shared bearer token. A route counts as successful only when its result carries a UIDUser. Each
 * successful route clears the book list and passes the details to CoreDataManager. getToken,
 * getProducts and freeToken build their urls from user.accountType, which connect overwrites on
 * every route.
 */
package com.welvitia.v9.legacy.user;

import android.util.Log;

import com.welvitia.v9.legacy.context.bookswithdocument.BooksItemsManager;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.dralavio.network.API.PEUsersAPI;
import com.welvitia.v9.legacy.user.models.UserAuthentification;

import java.text.ParseException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthentificationAPI extends BaseAPI {

    private final String AUTH_URL = "/UserAuthentificationV2";
    private final String TOKEN_URL = "/UserGetGlobalTokenV2";
    private final String USER_TOKEN = "/UserTokenV2";
    private final String FREE_TOKEN_URL = "/UserFreeGlobalTokenV2";
    private final String PRODUCTS_URL = "/UserGetProductsV2";
    /**
     * Shared credentials; connect and the private helpers write its accountType, which then picks
     * the base url for every later call.
     */
    private final UserAuthentification user;

    public UserAuthentificationAPI(UserAuthentification user) {
        this.user = user;
    }

    /**
     * Success is judged by a non-null UIDUser, not by the reply's Error flag; returns null when
     * all three routes fail.
     */
    public UserAuthentification.UserDetails connect() {

        // Try pupil connexion
        UserAuthentification.UserDetails userDetails = connect(UserAuthentification.UserAccountType.PUPIL);

        // If failed, try teacher connexion
        if (userDetails == null || userDetails.UIDUser == null) {
            // Try teacher connexion
            userDetails = connectByToken();

            // Whatever role number the reply held, a token login is recorded as TEACHER.
            if (userDetails != null && userDetails.UIDUser != null) {
                // Teacher connected.
                userDetails.accountType = UserAuthentification.UserAccountType.TEACHER;
                // Switch library configuration according to account type
                BooksItemsManager.getInstance().clearBooks();
                // Change datamanager configuration for user project
                CoreDataManager.getInstance().changeUser(userDetails);

                return userDetails;
            }
        } else {
            // Pupil connect. Switch library configuration according to account type
            user.accountType = userDetails.accountType;
            // user.accountType takes the type decoded from the role number: TEACHER, ADMIN, PUPIL,
            // or null when the number is unknown.
            BooksItemsManager.getInstance().clearBooks();
            // Change datamanager configuration for user project
            CoreDataManager.getInstance().changeUser(userDetails);

            return userDetails;
        }

        try {

            // Cleared so the TEST login does not send a token granted by the earlier attempts.
            resetBearerToken();

            user.accountType = UserAuthentification.UserAccountType.TEST;
            // The form's acl_type is ACL_TEST because accountType was set to TEST just before.
            JSONObject json = (JSONObject)doPost(UserAuthentification.UserAccountType.TEST.getBaseAPIUrl() + AUTH_URL, user);
            if (json != null) {
                userDetails = new UserAuthentification.UserDetails(json, user.username, user.password);
                if (userDetails.UIDUser != null) {
                    userDetails.accountType = UserAuthentification.UserAccountType.TEST;
                    user.accountType = userDetails.accountType;
                    // Clear books configuration
                    BooksItemsManager.getInstance().clearBooks();
                    // Change datamanager configuration for user project
                    CoreDataManager.getInstance().changeUser(userDetails);

                    return userDetails;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

    private UserAuthentification.UserDetails connect(UserAuthentification.UserAccountType accountType) {
        // Set before posting because executePost derives acl_type from it and the url uses its
        // base.
        user.accountType = accountType;

        String url = user.accountType.getBaseAPIUrl() + AUTH_URL;
        try {
            JSONObject json = (JSONObject)doPost(url, user);
            if (json != null) {
                // Parse failures are swallowed, so the caller sees null and moves on to the next
                // route.
                return new UserAuthentification.UserDetails(json, user.username, user.password);
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }

        return null;
    }

    private UserAuthentification.UserDetails connectByToken() {
        try {
            // Uses only usertoken; the two-argument UserDetails constructor keeps that token
            // instead of a username and password.
            JSONObject json = PEUsersAPI.connect(user.usertoken);
            if (json != null) {
                return new UserAuthentification.UserDetails(json, user.usertoken);
            }
        } catch (Exception e) {

        }
        return null;
    }

    public UserAuthentification.UserToken getToken(UserAuthentification.UserDetails userDetails) throws JSONException, ParseException {
        // Url shape is base + /UserGetGlobalTokenV2/<UIDUser>/ANDROID. A failed request makes json
        // null, and UserToken then keeps its defaults (error false, products null) instead of
        // throwing.
        JSONObject json = (JSONObject)doGet(user.accountType.getBaseAPIUrl() + TOKEN_URL + "/" + userDetails.UIDUser + "/ANDROID");
        UserAuthentification.UserToken userToken = new UserAuthentification.UserToken(json);
        return userToken;
    }

    public UserAuthentification.UserToken getProducts(UserAuthentification.UserDetails userDetails) throws JSONException, ParseException {
        // Same pattern without the device suffix; the products reply is parsed by the same
        // UserToken class.
        JSONObject json = (JSONObject)doGet(user.accountType.getBaseAPIUrl() + PRODUCTS_URL + "/" + userDetails.UIDUser);
        UserAuthentification.UserToken userToken = new UserAuthentification.UserToken(json);
        return userToken;
    }

    public boolean freeToken(UserAuthentification.UserDetails userDetails) {
        String url = user.accountType.getBaseAPIUrl() + FREE_TOKEN_URL + "/" + userDetails.UIDUser + "/ANDROID";
        try {
            Log.d(getClass().getCanonicalName(), "freeTocken:"+url);
            // A null reply throws NullPointerException on the next line, which is caught and
            // reported as false.
            JSONObject json = (JSONObject)doGet(url);
            // Only an explicit Error false counts as freed; the shared bearer token is then
            // cleared so later requests no longer send it.
            if (!json.getJSONObject("WebServiceReturn").getBoolean("Error")) {
                // Token freed successfully. Reset bearer auth header
                resetBearerToken();
                return true;
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }

        return false;
    }
}
