/*
 * Holds the signed-in user's account JSON and licence JSON as raw strings, shared through the
 * lazily built getCurrentUser instance and kept under two preference keys. connect and setLicences
 * store the new string, then copy it into native stores: account data goes to the ORM user record,
 * UserTable and CoreDataManager, while licences are filtered into UserEPUBTable. disconnect clears
 * both strings, logs the table user out and saves the empty state. toJson renders the account or
 * the licence list in a wrapper carrying success and errorMsg, and getEpubs turns licences into
 * EPUBInfo entries.
 */
package com.welvitia.service.hermione;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.welvitia.service.ServiceProvider;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPubScanner;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.db.UserTable;
import com.welvitia.documents.CoreDataManager;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.user.models.EntryCatalis;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.user.models.UserProduct;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.preference.PreferenceService;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.utils.HashUtils;
import com.welvitia.utils.JsonUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HermioneUser {

    // =================================================================================================================
    // Constants
    // =================================================================================================================
    public static final int TYPE_USER = 0;
    public static final int TYPE_LICENCES = 1;

    private static final String PREF_USER_KEY = "hermione.usr";
    private static HermioneUser currentUser;
    private static final String PREF_LICENCES_KEY = "hermione.lic";

    // =================================================================================================================
    // Members
    // =================================================================================================================
    private String data;
    private String licences;

    // =================================================================================================================
    // Constructor & Initialization
    // =================================================================================================================
    private HermioneUser() {
        super();
    }

    private String getRawData() {
        // Both raw getters return null while disconnected, so the wrappers hand on no payload even
        // if a string is still held.
        if (!isConnected())
            return null;

        return data;
    }

    private String getRawLicences() {
        if (!isConnected())
            return null;

        return licences;
    }

    public void setLicences(String value) {
        // Preferences are written before the database sync, so the stored licences are kept even
        // if the native copy fails partway.
        this.licences = value;

        saveCurrentUser();
        saveNativeLicences();
    }

    private void saveNativeLicences(){
        // region save licences
        Context context = getContext();
        UserEPUBTable db = new UserEPUBTable(context);
        db.open();

        // Blank or JSON-null licences, and text that is not a JSON array, wipe every stored
        // licence row instead of syncing.
        if (StringUtils.isJsonNullOrBlank(licences)) {
            db.removeAll();
        } else {

            UserAuthentification.UserDetails user = EPUBUtils.getConnectedUser();
            List<Object> list = JsonUtils.toArray(licences);
            if (list == null) {
                db.removeAll();
                db.close();
                // This path returns early, so it closes the table itself; the normal path closes
                // it after the sync below.
                return;
            }

            JSONObject obj;
            List<UserProduct> products = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                // Each array element is read as an object holding metaData.pne, and that inner map
                // is converted to a JSONObject for the UserProduct parser.
                obj = JsonUtils.toJSONObject((Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) list.get(i)).get("metaData")).get("pne"));

                UserProduct product;
                try {
                    product = new UserProduct(obj);
                } catch (Exception e) {
                    Logger.error(e);
                    continue;
                }

                // Only licences for the Android device type with an EPUB or ENEWEB reader type are
                // kept; anything else, including a missing type, is dropped.
                if (product.deviceType == null)
                    continue;
                if (!(product.deviceType.equals(UserProduct.ProductDeviceType.ANDROID)))
                    continue;

                if (product.readerType == null)
                    continue;
                if (!(product.readerType.equals(UserProduct.ProductReaderType.EPUB) || product.readerType.equals(UserProduct.ProductReaderType.ENEWEB)))
                    continue;

                products.add(product);

            }

            try {
                // db.sync receives the connected user and the filtered list, which is empty when
                // every licence was dropped.
                db.sync(user, products);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        db.close();
        // endregion save licences
    }

    public List<EPUBInfo> getEpubs() {
        List<EPUBInfo> epubs = new ArrayList<EPUBInfo>();

        // Reads the licence field directly, without the connection check in getRawLicences;
        // unparsable text gives an empty list.
        List<Object> list = JsonUtils.toArray(licences);
        if (list == null)
            return epubs;

        JSONObject obj;
        EPUBInfo epub;

        for (int i = 0; i < list.size(); i++) {
            obj = JsonUtils.toJSONObject((Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) list.get(i)).get("metaData")).get("pne"));

            UserProduct product;
            try {
                product = new UserProduct(obj);

                EntryCatalis e = product.getEntryCalalis();
                if (e == null)
                    continue;

                epub = new EPUBInfo();
                epub.setEAN(product.ean);
                epub.setTitle(e.title);
                epub.setAuthors(e.authors);
                epub.setSize(product.size);
                epub.setCover(e.cover);
                epub.setCategories(e.categories);
                epub.setEditors(e.idEditor);
                epub.setDateModified(product.dateModified);
                // Update availability is always reported false here, install state comes from
                // HermioneContext's isInstalled flag and download state from the scanner.
                epub.setUpdateAvailable(false);
                epub.setUrl(product.url);
                epub.setLicense(product.dateLimit);
                epub.setInstalled(HermioneContext.getInstance().getBoolValue(epub.getEAN(), "isInstalled"));

                EPubScanner scanner = new EPubScanner(Application.getContext());
                epub.setDownloaded(scanner.exists(epub));
            } catch (Exception e) {
                Logger.error(e);
                continue;
            }

            // Same device and reader filter as saveNativeLicences, applied after the entry is
            // built.
            if (product.deviceType == null)
                continue;
            if (!(product.deviceType.equals(UserProduct.ProductDeviceType.ANDROID)))
                continue;

            if (product.readerType == null)
                continue;
            if (!(product.readerType.equals(UserProduct.ProductReaderType.EPUB) || product.readerType.equals(UserProduct.ProductReaderType.ENEWEB)))
                continue;

            epubs.add(epub);
        }

        return epubs;
    }

    public void connect(String value) {
        // Native records are written before preferences, and saveNativeUser reads this string as
        // the account JSON.
        data = value;

        saveNativeUser();
        saveCurrentUser();
    }

    public void disconnect() {
        // Licences are cleared with the account, so the next saveCurrentUser stores both as null.
        data = null;
        licences = null;

        deleteNativeUser();
        saveCurrentUser();
    }

    private void saveNativeUser() {
        // region save user

        Map<String, Object> map = JsonUtils.toMap(data);
        if (map == null) {
            deleteNativeUser();
            return;
        }

        // The code reads an object with authToken, userToken and a user object holding _id and
        // thirdConnection.pne.DatasUser.
        Map<String, Object> user = (Map<String, Object>) map.get("user");
        Map<String, Object> peData = (Map<String, Object>) user.get("peData");
        // setUserId takes the int produced by HashUtils.toInt from the string _id, while
        // setUserIdEXB keeps the full string.
        int UIDUser = HashUtils.toInt(user.get("_id").toString());

        User u = new User();
        u.setUserId(UIDUser);
        u.setLastName("@");
        u.setFirstName("@");
        u.setLogin("@");
        u.setSchools("1");
        u.setEmail("@");
        u.setType("");
        u.setCGUVersion("");
        u.setToken(map.get("authToken").toString());
        u.setUserTokenEXB(map.get("userToken").toString());
        u.setUserIdEXB(user.get("_id").toString());

        // Creation is tried first, and an SQLException is logged and falls back to updating the
        // existing record.
        try {
            HelperFactory.getHelper().getUserDAO().create(u);

        } catch (SQLException ex) {
            Logger.error(ex);
            HelperFactory.getHelper().getUserDAO().updateUser(u);
        }

        Map<String, Object> thirdConnection = (Map<String, Object>) user.get("thirdConnection");
        Map<String, Object> pne = (Map<String, Object>) thirdConnection.get("pne");
        Map<String, Object> DatasUser = (Map<String, Object>) pne.get("DatasUser");

        UserAuthentification.UserDetails details = new UserAuthentification.UserDetails(DatasUser, u.getToken(), u.getUserTokenEXB());

        Context context = getContext();
        UserTable db = new UserTable(context);

        db.open();

        // The details row is inserted only when its UIDUser is not yet stored, and in both cases
        // it is then marked as the connected user.
        UserAuthentification.UserDetails dbUser = db.getById(details.UIDUser);
        if (dbUser == null) {
            db.insert(details);
        }

        db.setConnected(details);
        db.close();

        // CoreDataManager is switched last, after both stores hold the user; getIdentifier later
        // reads the id back from it.
        CoreDataManager.getInstance().changeUser(details);
        // endregion save user
    }

    private void deleteNativeUser() {
        Context context = getContext();
        UserTable db = new UserTable(context);

        db.open();
        db.logout();
        db.close();
    }

    public boolean isConnected() {
        // The literal text "null", in any case, counts as disconnected, which covers a JSON null
        // stored as a string.
        if (StringUtils.isSet(data))
            return !data.equalsIgnoreCase("null");

        return false;
    }

    private void saveCurrentUser() {
        // Both keys are rewritten on every save, including nulls after disconnect.
        getPreferenceService().put(PREF_USER_KEY, data);
        getPreferenceService().put(PREF_LICENCES_KEY, licences);
    }

    public String getIdentifier() {
        UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();
        // Returns an empty string rather than null when CoreDataManager has no connected user.
        if (user == null)
            return "";

        return user.getUIDUser();
    }

    public String getType() {
        return "TODO";
    }

    // =================================================================================================================
    // Public to Json
    // =================================================================================================================
    public String toJson() {
        return toJson(TYPE_USER);
    }

    public String toJson(int type) {
        if (type == HermioneUser.TYPE_LICENCES) {
            return new HermioneLicencesWrapper(this).toJson();
        } else {
            return new HermioneUserWrapper(this).toJson();
        }
    }

    private abstract class HermioneWrapper {

        // ============================================================
        // Members
        // ============================================================
        private final boolean success;
        private final String errorMsg;


        // ============================================================
        // Constructor & Initialization
        // ============================================================
        public HermioneWrapper(HermioneUser hiUser) {
            super();

            // success and errorMsg are set before onPrepare runs, and Gson later serializes these
            // inherited fields together with the subclass's own.
            success = hiUser.isConnected();
            errorMsg = success ? null : "user is currently not connected";

            // onPrepare runs inside this super constructor, so a field initializer added to a
            // subclass payload field would run afterwards and overwrite what onPrepare stored.
            onPrepare(hiUser);
        }

        protected abstract void onPrepare(HermioneUser hiUser);

        // ============================================================
        // Accessors
        // ============================================================
        public boolean isSuccess() {
            return success;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        // ============================================================
        // Public methods
        // ============================================================
        public String toJson() {
            return new GsonBuilder().create().toJson(this);
        }

    }

    private class HermioneUserWrapper extends HermioneWrapper {

        // ============================================================
        // Members
        // ============================================================
        private Map<String, Object> userData;

        // ============================================================
        // Constructor & Initialization
        // ============================================================
        public HermioneUserWrapper(HermioneUser hiUser) {
            super(hiUser);
        }

        @Override
        protected void onPrepare(HermioneUser hiUser) {
            setRawData(hiUser.getRawData());
        }

        void setRawData(String jsonP) {
            userData = JsonUtils.toMap(jsonP);
        }

        // ============================================================
        // Accessors
        // ============================================================
        public Map<String, Object> getUserData() {
            return userData;
        }

        // ============================================================
        // Public methods
        // ============================================================
        public String toJson() {
            return new GsonBuilder().create().toJson(this);
        }

    }

    private class HermioneLicencesWrapper extends HermioneWrapper {

        // ============================================================
        // Members
        // ============================================================
        private List<Object> licenses;

        // ============================================================
        // Constructor & Initialization
        // ============================================================
        public HermioneLicencesWrapper(HermioneUser hiUser) {
            super(hiUser);
        }

        @Override
        protected void onPrepare(HermioneUser hiUser) {
            setRawData(hiUser.getRawLicences());
        }

        void setRawData(String jsonP) {
            // The parsed licence array is emitted under the key "licenses", because Gson uses the
            // field name.
            licenses = JsonUtils.toArray(jsonP);
        }

        // ============================================================
        // Accessors
        // ============================================================
        public List<Object> getLicenses() {
            return licenses;
        }

        // ============================================================
        // Public methods
        // ============================================================
        public String toJson() {
            return new GsonBuilder().create().toJson(this);
        }

    }

    // =================================================================================================================
    // Public Static methods
    // =================================================================================================================
    public static HermioneUser getCurrentUser() {
        if (currentUser == null) {
            // Both strings are read from preferences only on first access; after that, connect,
            // disconnect and setLicences keep memory and preferences in step.
            currentUser = new HermioneUser();

            currentUser.data = getPreferenceService().get(PREF_USER_KEY);
            currentUser.licences = getPreferenceService().get(PREF_LICENCES_KEY);
        }

        return currentUser;
    }

    // =================================================================================================================
    // Private Static methods
    // =================================================================================================================
    private static PreferenceService getPreferenceService() {
        return ServiceProvider.get(PreferenceService.class);
    }

    private static Context getContext() {
        // The Android context is fetched from ContextService on each call, for the native table
        // helpers.
        return ServiceProvider.get(ContextService.class).getContext();
    }

}
