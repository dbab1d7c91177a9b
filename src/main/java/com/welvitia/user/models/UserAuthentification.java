/*
 * Turns authentication web-service replies into model objects. Every JSON reply is read from a
 * WebServiceReturn object holding an Error flag and a Result array. UserToken keeps the user's
 * products from that array, and UserDetails takes profile data from the first Result element.
 * UserDetails can also be rebuilt from a local database cursor or from a launcher's user map.
 * UserAccountType maps the numeric role code from the profile to an account type, and derives from
 * it the API base URL, the ACL type and a display label. The outer class only holds credentials or
 * a token and reads no JSON itself.
 */
package com.welvitia.user.models;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper to manage User authentification.
 */
public class UserAuthentification {

    /**
     * ACL_TEST is returned by UserAccountType.toACL for TEST, and ACL_EDUCADHOC for every other
     * type.
     */
    public enum ACL_TYPE {
        ACL_EDUCADHOC,

        ACL_TEST
    }

    /**
     * Product list from one web-service reply; products stays null when Result is not an array.
     */
    public static class UserToken {

        public boolean error;

        public String errorMessage;

        /** Liste des produits numériques de l'utilisateur. */
        public List<UserProduct> products;

        /**
         * A reply without WebServiceReturn, Error or Result makes the get calls throw
         * JSONException out of this constructor, as does a ParseException raised while building a
         * product.
         */
        public UserToken(final JSONObject obj) throws JSONException,
                ParseException {
            if (obj != null) {

                final JSONObject jsonobj = obj.getJSONObject("WebServiceReturn");

                this.error = jsonobj.getBoolean("Error");
                final Object jsonObj = jsonobj.get("Result");

                // Result may be a non-array value in a reply; the early return then leaves error
                // set but products null.
                if (jsonObj == null || !(jsonObj instanceof JSONArray)) {
                    return;
                }

                final JSONArray array = jsonobj.getJSONArray("Result");

                if (array != null) {
                    try {
                        this.products = new ArrayList<UserProduct>();

                        Log.d("UserProductsSize", "size = " + array.length());

                        // Only Android products read as EPUB or ENEWEB are kept
                        for (int i = 0; i < array.length(); i++) {
                            // A product whose device or reader label did not match an enum
                            // constant has a null type and is dropped by the test below.
                            final UserProduct p = new UserProduct(array.getJSONObject(i));
                            if (p.deviceType != null && p.deviceType.equals(UserProduct.ProductDeviceType.ANDROID)
                                    && p.readerType != null
                                    && (p.readerType.equals(UserProduct.ProductReaderType.EPUB)
                                            || p.readerType.equals(UserProduct.ProductReaderType.ENEWEB))) {
                                this.products.add(p);
                            } else {
                                Log.d("UserProductsSize", "non valide" + p.toString());
                            }
                        }
                    } catch (final JSONException e) {
                        // Products added before the failing element stay in the list. The message
                        // is read from element 0 of the same array, and if that element is not an
                        // object this call throws out of the constructor.
                        this.errorMessage = UserAuthentification.getString(array
                                .getJSONObject(0), "Message");
                    }
                }
            }
        }
    }

    public static enum UserAccountType {
        PUPIL, TEACHER, ADMIN, TEST, PROD;

        /**
         * Only codes 2, 4 and 5 are mapped; any other code, including the -1 that getInt returns
         * for a missing key, gives null.
         */
        public static UserAccountType fromUserRole(final int role) {
            switch (role) {
                case 2:
                    return TEACHER;
                case 4:
                    return ADMIN;
                case 5:
                    return PUPIL;
            }
            return null;
        }

        /**
         * Only TEST uses the test endpoint; PROD and every role-based type fall through to the
         * default URL.
         */
        public String getBaseAPIUrl() {
            switch (this) {
                case TEST:
                    return "https://test.edu-portal.example/epub/departements";
                case PROD:
                default:
                    return "https://ws.reader-service.example/hews.php";
            }
        }

        /**
         * Like getBaseAPIUrl, only TEST is distinguished; all other constants map to
         * ACL_EDUCADHOC.
         */
        public ACL_TYPE toACL() {
            switch (this) {
                case TEST:
                    return ACL_TYPE.ACL_TEST;
                case PROD:
                default:
                    return ACL_TYPE.ACL_EDUCADHOC;
            }
        }

        /**
         * Resolves a localized label. PROD breaks out of the switch and, like any unmatched case,
         * receives the pupil label.
         */
        public String toString(final Resources resources) {
            switch (this) {
                case TEST:
                    return resources.getString(R.string.user_account_type_test);
                case PROD:
                    break;
                case ADMIN:
                    return resources.getString(R.string.user_account_type_admin);
                case TEACHER:
                    return resources.getString(R.string.user_account_type_teacher);
                case PUPIL:
                    return resources.getString(R.string.user_account_type_pupil);
            }
            return resources.getString(R.string.user_account_type_pupil);
        }
    }
    
    public static enum UserRole {
        pupil,
        teacher;
    }

    /**
     * Profile of one user; equality and hash code depend only on UIDUser.
     */
    public static class UserDetails {

        public String UIDUser;

        public String username;

        /** Mot de passe de l'utilisateur. */
        public String password;

        public String usertoken;

        public ACL_TYPE UIDACL;

        public String firstName;

        public String lastName;

        public String idCountry;

        public String idSchool;

        public String email;

        public Date lastConnected;
        public int tokens;
        public Date dateCreated;
        public Date dateModified;

        /**
         * Null when the server's role code is not 2, 4 or 5; the cursor and map constructors fill
         * it differently.
         */
        public UserAccountType accountType;
        public String role;
        public String schoolUAI;
        public String secondaryServer;
        public String errorMessage;

        public boolean error;

        @SuppressLint("SimpleDateFormat")
        public UserDetails(final JSONObject obj, final String username, final String password) {
            this.username = username;
            this.password = password;
            // Starts as an error, so a null object or a reply that cannot be read keeps error
            // true; only a readable Error flag overwrites it.
            this.error = true;

            if (obj != null) {
                try {
                    final JSONObject jsonobj = obj.getJSONObject("WebServiceReturn");
                    this.error = jsonobj.getBoolean("Error");
                    final Object jsonObj = jsonobj.get("Result");
                    // Returns before any profile field is set; error already holds the server's
                    // flag at this point.
                    if (jsonObj == null || !(jsonObj instanceof JSONArray)) {
                        return;
                    }
                    // An empty Result array makes getJSONObject(0) throw, which the outer catch
                    // only logs.
                    final JSONObject object = jsonobj.getJSONArray("Result").getJSONObject(0);
                    if (object != null) {
                        try {
                            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            this.UIDUser = getString(object, "UIDUser");
                            // The two dates are parsed before DatasUser is read. If either is
                            // missing or malformed, the exception skips the whole profile and the
                            // server's Message is stored instead.
                            this.dateCreated = format.parse(getString(object, "connCreated"));
                            this.dateModified = format.parse(getString(object, "connModified"));
                            final JSONObject user = object.getJSONObject("DatasUser");
                            if (user != null) {
                                this.firstName = getString(user, "prenom");
                                this.lastName = getString(user, "nom");
                                this.email = getString(user, "email");
                                this.idCountry = getString(user, "identifiant_pays");
                                this.idSchool = getString(user, "identifiant_etablissement");
                                this.accountType = UserAccountType.fromUserRole(getInt(user,
                                        "RoleNumberUtilisateur"));
                                this.role = getString(user, "role");
                                this.schoolUAI = getString(user, "UAIEtablissement");
                                this.secondaryServer = getString(user, "URLRessourceLocale");
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            this.errorMessage = getString(object, "Message");
                        }
                    }

                } catch (final Exception e) {
                    // Covers a missing WebServiceReturn, Error or Result element; the fields set
                    // so far are kept.
                    e.printStackTrace();
                }
            }
        }

        @SuppressLint("SimpleDateFormat")
        public UserDetails(final JSONObject obj, final String usertoken) {
            // Same parsing as the credential constructor, but stores the token instead of a
            // username and password.
            this.usertoken = usertoken;
            // Set default
            this.error = true;
            if (obj != null) {
                try {
                    final JSONObject jsonobj = obj.getJSONObject("WebServiceReturn");
                    this.error = jsonobj.getBoolean("Error");
                    final Object jsonObj = jsonobj.get("Result");
                    if (jsonObj == null || !(jsonObj instanceof JSONArray)) {
                        return;
                    }

                    final JSONObject object = jsonobj.getJSONArray("Result").getJSONObject(0);
                    if (object != null) {
                        try {
                            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            this.UIDUser = getString(object, "UIDUser");
                            this.dateCreated = format.parse(getString(object, "connCreated"));
                            this.dateModified = format.parse(getString(object, "connModified"));
                            final JSONObject user = object.getJSONObject("DatasUser");
                            if (user != null) {
                                this.firstName = getString(user, "prenom");
                                this.lastName = getString(user, "nom");
                                this.email = getString(user, "email");
                                this.idCountry = getString(user, "identifiant_pays");
                                this.idSchool = getString(user, "identifiant_etablissement");
                                this.accountType = UserAccountType.fromUserRole(getInt(user,
                                        "RoleNumberUtilisateur"));
                                this.role = getString(user, "role");
                                this.schoolUAI = getString(user, "UAIEtablissement");
                                this.secondaryServer = getString(user, "URLRessourceLocale");
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            this.errorMessage = getString(object, "Message");
                        }
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads columns by fixed position, so the query must return them in this order; column 7
         * is not read.
         */
        public UserDetails(final Cursor c) {
            this.UIDUser = c.getString(0);
            this.username = c.getString(1);
            this.password = c.getString(2);
            // valueOf needs the exact constant name stored in column 3, for example "TEACHER"; any
            // other text throws IllegalArgumentException.
            this.accountType = UserAuthentification.UserAccountType.valueOf(c.getString(3));
            this.firstName = c.getString(4);
            this.lastName = c.getString(5);
            this.email = c.getString(6);
            // Column 8 holds milliseconds since the epoch.
            this.lastConnected = new Date(c.getLong(8));
            this.tokens = c.getInt(9);
            this.role = c.getString(10);
            this.schoolUAI = c.getString(11);
            this.secondaryServer = c.getString(12);
        }

        /**
         * From the user data that the web launcher hands over (its DatasUser map).
         */
        public UserDetails(final Map<String, Object> datasUser, final String usertoken, final String uid) {
            this.usertoken = usertoken;
            this.UIDUser = uid;
            // prenom, nom and email are read without a containsKey check, so a map lacking one of
            // them throws NullPointerException here; the remaining keys are optional.
            this.firstName = datasUser.get("prenom").toString();
            this.lastName = datasUser.get("nom").toString();
            this.email = datasUser.get("email").toString();
            if (datasUser.containsKey("identifiant_pays"))
                this.idCountry = datasUser.get("identifiant_pays").toString();
            if (datasUser.containsKey("identifiant_etablissement"))
                this.idSchool = datasUser.get("identifiant_etablissement").toString();

            // Fixed to PUPIL whatever role the map carries.
            this.accountType = UserAuthentification.UserAccountType.PUPIL;

            if (datasUser.containsKey("RoleUtilisateur"))
                this.role = datasUser.get("RoleUtilisateur").toString();
            // Checked after RoleUtilisateur, so when both keys exist the value of "role" wins.
            if (datasUser.containsKey("role"))
                this.role = datasUser.get("role").toString();
            if (datasUser.containsKey("UAIEtablissement"))
                this.schoolUAI = datasUser.get("UAIEtablissement").toString();
            if (datasUser.containsKey("URLRessourceLocale"))
                this.secondaryServer = datasUser.get("URLRessourceLocale").toString();
        }

        public String getRole() {
            return this.role;
        }

        public String getSchoolUAI() {
            return this.schoolUAI;
        }

        public String getSecondaryServer() {
            return this.secondaryServer;
        }

        public boolean hasTokens() {
            // Zero or negative counts, including the default 0, mean no tokens.
            return this.tokens > 0;
        }

        public boolean isAdmin() {
            // False when accountType is null, as it is when the role code was not 2, 4 or 5.
            return UserAccountType.ADMIN.equals(this.accountType);
        }

        public UserRole getUserRole() {
            // valueOf needs the exact lowercase text "pupil" or "teacher"; any other non-empty
            // role throws IllegalArgumentException.
            return TextUtils.isEmpty(this.role) ? null : UserRole.valueOf(this.role);
        }

        public String getUIDUser() {
            return this.UIDUser;
        }

        public String getUsername() {
            return this.username;
        }

        @Override
        public boolean equals(final Object o) {
            // With a null UIDUser the result is false even when o is this same object.
            return o instanceof UserDetails && this.UIDUser != null
                    && this.UIDUser.equals(((UserDetails) o).UIDUser);
        }

        @Override
        public int hashCode() {
            // Returns 0 for a null UIDUser, matching equals, which never reports such objects as
            // equal.
            return this.UIDUser != null ? this.UIDUser.hashCode() : 0;
        }

        /**
         * Joins the non-empty name parts with one space, for example "first" and null gives
         * "first", while "first" and "last" gives "first last".
         */
        public String getFullName() {
            final boolean noFirstName = TextUtils.isEmpty(this.firstName);
            final boolean noLastName = TextUtils.isEmpty(this.lastName);
            if (noFirstName && noLastName) {
                return "";
            } else if (noLastName) {
                return this.firstName;
            } else if (noFirstName) {
                return this.lastName;
            } else {
                return String.format("%s %s", this.firstName, this.lastName);
            }
        }
    }

    /**
     * Filled only by the credential and UserDetails constructors; the token constructor leaves
     * them null.
     */
    public String username, password;

    public UserAccountType accountType;

    public String usertoken;

    public UserAuthentification(final String username, final String password) {
        this.username = username;
        this.password = password;
    }

    public UserAuthentification(final String usertoken) {
        super();
        this.usertoken = usertoken;
    }

    /**
     * Copies credentials and account type but not usertoken, which stays null.
     */
    public UserAuthentification(final UserDetails details) {
        this.username = details.username;
        this.password = details.password;
        this.accountType = details.accountType;
    }

    /**
     * Returns null for a missing key instead of throwing, so callers receive null fields rather
     * than failing.
     */
    protected static String getString(final JSONObject obj, final String key) {
        try {
            return obj.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns -1 for a missing or non-numeric key, which fromUserRole then maps to a null account
     * type.
     */
    protected static int getInt(final JSONObject obj, final String key) {
        try {
            return obj.getInt(key);
        } catch (JSONException e) {
            return -1;
        }
    }
}
