/*
 * Holds constants grouped in nested classes and resolves the server root URL. getRootUrl tries
 * three sources in turn: an override read from a file named welvitia.url.alt at the top of
 * external storage, then the Build table entry returned by getFallbackUrl, then the current user's
 * secondary server from UserTable. It returns null when none of them applies. URLs taken from the
 * file or the user record get a trailing slash when they lack one.
 */
package com.welvitia.shared;

import android.os.Environment;

import com.welvitia.db.UserTable;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.StringUtils;

import java.io.File;

public class Config {

    /////////////////////////////////////////////
    // MAIN
    /////////////////////////////////////////////

    public static final boolean DEBUG = false;
    public static final String WEBPLUGINS_DIRNAME = "webplugins";

    /**
     * Example: a file holding a value that starts with http and has no trailing slash is returned
     * with one appended. Content that does not start with http is ignored, and the later sources
     * are tried.
     */
    public static String getRootUrl() {

        File dir = Environment.getExternalStorageDirectory();
        // Starts from URL_DEFAULT, so without a valid override file root keeps that value.
        String root = Build.URL_DEFAULT;
        if (new File(dir, "welvitia.url.alt").exists()) {
            String content = FileUtils.readFromFile(new File(dir, "welvitia.url.alt").getAbsolutePath());
            if (StringUtils.isSet(content) && content.startsWith("http")) {
                root = content;
            }
        }

        if (StringUtils.isSet(root))
            return root.endsWith("/") ? root : root + "/";

        // To set the fallback URL
        if (StringUtils.isSet(Build.getFallbackUrl()))
            return Build.getFallbackUrl();

        // The last resort reads the stored current user; having no user, or a blank secondary
        // server, gives null, so callers must handle a missing root.
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        if (user == null)
            return null;

        if (StringUtils.isNullOrBlank(user.getSecondaryServer()))
            return null;

        return user.getSecondaryServer().endsWith("/") ? user.getSecondaryServer() : user.getSecondaryServer() + "/";
    }

    /////////////////////////////////////////////
    // Reader
    /////////////////////////////////////////////

    public static class Reader {
        public static final boolean IS_THUMBNAIL_CONTROLLER_AVAILABLE = true;
    }

    /////////////////////////////////////////////
    // Build
    /////////////////////////////////////////////

    public static class Build {

        /**
         * The TYPE_ constants index the URL table: TYPE_DEFAULT is 0 and TYPE_ILE_DE_FRANCE is 1,
         * matching the array order below.
         */
        public static final int CURRENT = 0;
        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_ILE_DE_FRANCE = 1;

        final static String URL_DEFAULT = null;
        final static String URL_ILE_DE_FRANCE = "http://localserver.example/manuels/import_kne/";

        /**
         * Order matters, because each TYPE_ constant is used as an index into this array.
         */
        final static String URL[] = {

                /** 0. TYPE_DEFAULT */
                URL_DEFAULT,
                /** 1. TYPE_ILE_DE_FRANCE */
                URL_ILE_DE_FRANCE,
        };

        public static final String getFallbackUrl() {
            // Reads the TYPE_DEFAULT slot; CURRENT is not consulted.
            return URL[TYPE_DEFAULT];
        }
    }

    /////////////////////////////////////////////
    // Keys
    /////////////////////////////////////////////

    public static class Keys {
        public static final String TOKEN = "TOKEN_PLACEHOLDER";
    }

    /////////////////////////////////////////////
    // IO
    /////////////////////////////////////////////

    public static class IO {
        public static final String MOUNT_POINT_DIR = "/mnt/";
        public static final String DATAS_BINARY_EXTENSION = ".datas.binary";
        public static final int BUFFER_SIZE = 4096;
    }

    /////////////////////////////////////////////
    // Thickness
    /////////////////////////////////////////////
    public static class Thickness {
        public static final int MIN = 15;
        public static final int MAX = 100;
    }

    /////////////////////////////////////////////
    // Ratio
    /////////////////////////////////////////////

    public static class Ratio {
        public static final double EXPANDED_EPUB_FILE_SIZE = 2.5d;
    }

    /////////////////////////////////////////////
    // Intent
    /////////////////////////////////////////////

    public static class Intent {
        /**
         * Intent extra keys, each equal to its own constant name.
         */
        public static final String EXTRA_ERROR_COUNT   = "EXTRA_ERROR_COUNT";
        public static final String EXTRA_SUCCESS_COUNT = "EXTRA_SUCCESS_COUNT";
        public static final String EXTRA_SCANNED_FILES = "EXTRA_SCANNED_FILES";

        public static final String EDUCADHOC_INSTALLATION_END = "EDUCADHOC_INSTALLATION_END";
    }
}
