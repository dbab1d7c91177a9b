/*
 * Holds login credentials and the models parsed from login, token and product replies. The outer
 * object carries a username and password or a user token, plus the account type. UserAccountType
 * maps an account to its base url, ACL name and display label. UserDetails is built from a login
 * JSON reply, a database cursor or a map of user data, and equals and hashCode identify it by
 * UIDUser alone. UserToken reads a reply's Error flag and keeps only products meant for Android
 * epub or web readers, and both JSON models use the lookup helpers at the end.
 */
package com.welvitia.v9.legacy.user.models;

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

public class UserAuthentification  {

    public String username;
    public String password;
    public String usertoken;
    /**
     * Selects the base url and the form's acl_type for every request; UserAuthentificationAPI
     * rewrites it while trying login routes.
     */
    public UserAuthentification.UserAccountType accountType;

    public enum ACL_TYPE {
        ACL_EDUCADHOC,
        ACL_TEST
    }

    public enum UserRole {
        pupil,
        teacher
    }

    public enum UserAccountType {
        PUPIL,
        TEACHER,
        ADMIN,
        TEST,
        PROD;
        /**
         * Maps the server's role number: 2 is TEACHER, 4 ADMIN and 5 PUPIL; any other value,
         * including the -1 that getInt returns for a missing key, gives null.
         */
        public static UserAuthentification.UserAccountType fromUserRole(int userRole) {
            switch (userRole) {
                case 2: return TEACHER;
                case 4: return ADMIN;
                case 5: return PUPIL;
                default: return null;
            }
        }

        /**
         * Only TEST has its own host; PUPIL, TEACHER, ADMIN and PROD all fall to the default base
         * url.
         */
        public String getBaseAPIUrl() {
            switch (this) {
                case TEST:
                    return "https://test.educadhoc.fr/epub/departements";
                case PROD:
                default:
                    return "https://ws-pne.kiosque-edu.com/hews.php";
            }
        }

        /**
         * TEST yields ACL_TEST and every other constant ACL_EDUCADHOC; executePost sends the name
         * as the acl_type form field.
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
         * PROD has no label of its own and shows the pupil string.
         */
        public String toString(Resources resources) {
            switch (this){
                case TEACHER: return resources.getString(R.string.user_account_type_teacher);
                case ADMIN: return resources.getString(R.string.user_account_type_admin);
                case TEST: return resources.getString(R.string.user_account_type_test);
                case PUPIL:
                default: return resources.getString(R.string.user_account_type_pupil);
            }
        }
    }

    public static class UserDetails {

        public String UIDUser;
        public String firstName;
        public String lastName;

        public String usertoken;
        public String username;
        public String password;

        public String email;
        public Date dateCreated;
        public Date dateModified;
        public String idCountry;
        public String idSchool;
        public String role;
        public String schoolUAI;
        public String secondaryServer;
        public UserAuthentification.UserAccountType accountType;
        public ACL_TYPE UIDACL;

        // Cached infos
        public Date lastConnected;
        /**
         * Stays 0, so hasTokens is false until a cursor supplies a stored count.
         */
        public int tokens = 0;

        // Error dump
        public boolean error;
        /**
         * Filled from the user's Message key only when parsing the user object throws.
         */
        public String errorMessage;

        /**
         * Starts with error true, so a null or malformed reply reads as failed, and only a
         * WebServiceReturn with an Error boolean changes it. Only the first element of the Result
         * array is read; an empty array throws into the outer catch and leaves every field unset.
         */
        public UserDetails(JSONObject json, String in_username, String in_password) {

            this.username = in_username;
            this.password = in_password;

            this.error = true;

            if (json != null) {
                try {
                    JSONObject result = json.getJSONObject("WebServiceReturn");
                    this.error = result.getBoolean("Error");
                    Object data = result.get("Result");
                    if (data != null && data instanceof JSONArray) {
                        JSONArray array = result.getJSONArray("Result");

                        JSONObject user = array.getJSONObject(0);
                        if (user != null) {
                            try {

                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                // UIDUser is read before the dates, so when connCreated or
                                // connModified is missing the parse throws: UIDUser stays set
                                // while the name, email and role fields remain null.
                                this.UIDUser = getString(user,"UIDUser");
                                this.dateCreated = dateFormat.parse(getString(user, "connCreated"));
                                this.dateModified = dateFormat.parse(getString(user, "connModified"));
                                JSONObject userDatas = user.getJSONObject("DatasUser");
                                if (userDatas != null) {
                                    this.firstName = getString(userDatas,"prenom");
                                    this.lastName = getString(userDatas,"nom");
                                    this.email = getString(userDatas,"email");
                                    this.idCountry = getString(userDatas,"identifiant_pays");
                                    this.idSchool = getString(userDatas,"identifiant_etablissement");

                                    // A missing or unknown role number leaves accountType null.
                                    this.accountType = UserAccountType.fromUserRole(getInt(userDatas, "RoleNumberUtilisateur"));

                                    this.role = getString(userDatas,"role");
                                    this.schoolUAI = getString(userDatas,"UAIEtablissement");
                                    this.secondaryServer = getString(userDatas,"URLRessourceLocale");
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                errorMessage = getString(user, "Message");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        public boolean hasTokens() {
            return tokens > 0;
        }

        /**
         * Requires a non-null accountType, since equals is called on it directly.
         */
        public boolean isAdmin(){
            return accountType.equals(UserAccountType.ADMIN);
        }

        public String getRole() {
            return role;
        }

        /**
         * role must be exactly pupil or teacher in lower case; other non-empty text makes valueOf
         * throw IllegalArgumentException, and null or empty returns null.
         */
        public UserRole getUserRole() {
            return TextUtils.isEmpty(role) ? null : UserRole.valueOf(role);
        }

        public String getSchoolUAI() {
            return schoolUAI;
        }

        public String getSecondaryServer() {
            return secondaryServer;
        }

        /**
         * Token variant with the same parsing as the credential constructor; it stores the token
         * and leaves username and password null.
         */
        public UserDetails(JSONObject json, String token) {
            usertoken = token;

            this.error = true;

            if (json != null) {
                try {
                    JSONObject result = json.getJSONObject("WebServiceReturn");
                    this.error = result.getBoolean("Error");
                    Object data = result.get("Result");
                    if (data != null && data instanceof JSONArray) {
                        JSONArray array = result.getJSONArray("Result");

                        JSONObject user = array.getJSONObject(0);
                        if (user != null) {
                            try {

                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                this.UIDUser = getString(user,"UIDUser");
                                this.dateCreated = dateFormat.parse(getString(user, "connCreated"));
                                this.dateModified = dateFormat.parse(getString(user, "connModified"));
                                JSONObject userDatas = user.getJSONObject("DatasUser");
                                if (userDatas != null) {
                                    this.firstName = getString(userDatas,"prenom");
                                    this.lastName = getString(userDatas,"nom");
                                    this.email = getString(userDatas,"email");
                                    this.idCountry = getString(userDatas,"identifiant_pays");
                                    this.idSchool = getString(userDatas,"identifiant_etablissement");

                                    this.accountType = UserAccountType.fromUserRole(getInt(userDatas, "RoleNumberUtilisateur"));

                                    this.role = getString(userDatas,"role");
                                    this.schoolUAI = getString(userDatas,"UAIEtablissement");
                                    this.secondaryServer = getString(userDatas,"URLRessourceLocale");
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                errorMessage = getString(user, "Message");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Column layout: 0 UIDUser, 1 username, 2 password, 3 account type name, 4 to 6 names and
         * email, 8 last connection in epoch milliseconds, 9 tokens, 10 role, 11 school UAI and 12
         * secondary server; index 7 is not read. An account type string that is not a constant
         * name makes valueOf throw.
         */
        public UserDetails(Cursor cursor) {
            this.UIDUser = cursor.getString(0);
            this.username = cursor.getString(1);
            this.password = cursor.getString(2);
            this.accountType = UserAccountType.valueOf(cursor.getString(3));
            this.firstName = cursor.getString(4);
            this.lastName = cursor.getString(5);
            this.email = cursor.getString(6);
            this.lastConnected = new Date(cursor.getLong(8));
            this.tokens = cursor.getInt(9);
            this.role = cursor.getString(10);
            this.schoolUAI = cursor.getString(11);
            this.secondaryServer =  cursor.getString(12);
        }

        /**
         * prenom, nom and email must be present and non-null because toString is called on them
         * directly, while the other keys are optional. accountType is set to PUPIL whatever role
         * the map holds.
         */
        public UserDetails(Map<String, Object> datasUser, String token, String uid) {

            this.usertoken = token;
            this.UIDUser = uid;
            this.firstName = datasUser.get("prenom").toString();
            this.lastName = datasUser.get("nom").toString();
            this.email = datasUser.get("email").toString();
            if (datasUser.containsKey("identifiant_pays"))
                this.idCountry = datasUser.get("identifiant_pays").toString();
            if (datasUser.containsKey("identifiant_etablissement"))
                this.idSchool = datasUser.get("identifiant_etablissement").toString();

            this.accountType = UserAccountType.PUPIL;

            if (datasUser.containsKey("RoleUtilisateur"))
                this.role = datasUser.get("RoleUtilisateur").toString();

            // Read after RoleUtilisateur, so when both keys exist the role key wins.
            if (datasUser.containsKey("role"))
                this.role = datasUser.get("role").toString();

            if (datasUser.containsKey("UAIEtablissement"))
                this.schoolUAI = datasUser.get("UAIEtablissement").toString();

            if (datasUser.containsKey("URLRessourceLocale"))
                this.secondaryServer = datasUser.get("URLRessourceLocale").toString();
        }

        public String getUIDUser() {
            return this.UIDUser;
        }

        public String getUsername() {
            return this.username;
        }

        /**
         * Identity is UIDUser alone, so a details object with a null UIDUser equals nothing, not
         * even itself.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof UserDetails) {
                if (this.UIDUser != null && this.UIDUser.equals(((UserDetails)obj).UIDUser)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Agrees with equals: a null UIDUser hashes to 0, and equal objects share their UIDUser's
         * hash.
         */
        @Override
        public int hashCode() {
            return this.UIDUser != null ? this.UIDUser.hashCode() : 0;
        }

        /**
         * First name Ana with an empty last name returns "Ana"; both set returns them joined by
         * one space; both empty returns an empty string.
         */
        public String getFullName() {
            boolean isFirstNameEmpty = TextUtils.isEmpty(this.firstName);
            boolean isLastNameEmpty = TextUtils.isEmpty(this.lastName);
            if (isFirstNameEmpty && isLastNameEmpty) return "";
            if (isLastNameEmpty) return this.firstName;
            if (isFirstNameEmpty) return this.lastName;

            return String.format("%s %s", this.firstName, this.lastName);
        }
    }

    public static class UserToken {

        public boolean error;
        public String errorMessage;
        public List<UserProduct> products;

        /**
         * A missing WebServiceReturn, Error or Result key throws JSONException to the caller; a
         * null json leaves error false and products null.
         */
        public UserToken(JSONObject json) throws JSONException, ParseException {
            if (json != null) {
                // Parse "WebServiceReturn"
                JSONObject result = json.getJSONObject("WebServiceReturn");
                this.error = result.getBoolean("Error");

                // Parse "Products"
                Object data = result.get("Result");

                // A Result that is not an array, such as an error object, leaves products null.
                if (data != null && data instanceof JSONArray) {
                    JSONArray array = result.getJSONArray("Result");
                    if (array != null) {
                        try {
                            products = new ArrayList<>();
                            int size = array.length();

                            Log.d("UserProductsSize", "size = " + array.length());

                            for (int i = 0; i < array.length(); i++) {
                                UserProduct product = new UserProduct(array.getJSONObject(i));

                                // Keeps a product only when its device type is ANDROID and its
                                // reader type is EPUB or ENEWEB; all others are logged and
                                // dropped.
                                if (
                                        product.deviceType != null && product.deviceType.equals(UserProduct.ProductDeviceType.ANDROID)
                                        && product.readerType != null && (product.readerType.equals(UserProduct.ProductReaderType.EPUB) || product.readerType.equals(UserProduct.ProductReaderType.ENEWEB))
                                        ) {
                                    products.add(product);
                                } else{
                                    Log.d("UserProductsSize", "non valide" + product.toString());
                                }
                            }
                        } catch (JSONException ex) {
                            // A failure partway through the loop keeps the products already added
                            // and takes the message from the first element; if that element has no
                            // Message, errorMessage is null.
                            this.errorMessage = getString(array.getJSONObject(0), "Message");
                        }
                    }
                }

            }
        }
    }

    public UserAuthentification(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * The single string is stored as usertoken, which the token login route reads; username and
     * password stay null.
     */
    public UserAuthentification(String username) {
        this.usertoken = username;
    }

    /**
     * Rebuilds credentials from stored details; usertoken is not copied.
     */
    public UserAuthentification(UserDetails userDetails) {
        this.username = userDetails.username;
        this.password = userDetails.password;
        this.accountType = userDetails.accountType;
    }

    /**
     * A missing key or an unconvertible value gives null, and a date parse given that null throws
     * inside the caller's try.
     */
    protected static String getString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns -1 on failure, which fromUserRole maps to null.
     */
    protected static int getInt(JSONObject json, String key) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            return -1;
        }
    }

}
