/*
 * App-wide constants grouped in nested static classes. getRootUrl picks the server root from the
 * first usable of three sources, in this order: a text file on external storage, the build's
 * fallback URL, then the current user's secondary server stored in the database. It returns null
 * when none of them yields a value.
 */
package com.welvitia.v9.shared;

import android.os.Environment;

import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.utils.FileUtils;
import com.welvitia.v9.utils.StringUtils;

import java.io.File;

public class Config
{
    public static final boolean DEBUG = false;

    public static final String WEBPLUGINS_DIRNAME = "webplugins";
    public static final String COVERS_DIRNAME = "covers";

    public static class Database
    {
        public static final int MAX_RETRIES = 10;
        public static final int DELAY_BETWEEN_RETRY = 50;
    }

    public static class Permissions
    {
        public static final int RESULT_OK = 0;
        public static final int RESULT_KO = 1;
        public static final int RESULT_PENDING = 2;
    }

    public static class Swipe
    {
        public static class Direction
        {
            public static final String TOP = "top";
            public static final String BOTTOM = "bottom";
            public static final String LEFT = "left";
            public static final String RIGHT = "right";
            public static final String NONE = "";
        }
    }

    public static class IO
    {
        public static final int BUFFER_SIZE = 4096;
        public static final String MOUNT_POINT_DIR = "/mnt/";
        public static final String DATAS_BINARY_EXTENSION = ".datas.binary";
    }

    public static class Ratio
    {
        public static final double EXPANDED_EPUB_FILE_SIZE = 2.5;
    }

    public static class Intent
    {
        public static final String EXTRA_SUCCESS_COUNT = "EXTRA_SUCCESS_COUNT";
        public static final String EXTRA_ERROR_COUNT = "EXTRA_ERROR_COUNT";
        public static final String EXTRA_SCANNED_FILES = "EXTRA_SCANNED_FILES";
        public static final String EDUCADHOC_INSTALLATION_END = "EDUCADHOC_INSTALLATION_END";
    }

    public static class Keys
    {
        public static final String TOKEN = "<TOKEN>";
    }

    public static class Reader
    {
        public static final boolean IS_THUMBNAIL_CONTROLLER_AVAILABLE = true;
    }

    public static class Thickness
    {
        public static final int MAX = 100 ,MIN = 15;
    }

    public static class Build
    {
        /**
         * CURRENT is used as an index into URL, so the order of that array must match the TYPE_
         * values. Entry 0 is URL_DEFAULT and entry 1 is URL_ILE_DE_FRANCE.
         */
        public static final int CURRENT = Build.TYPE_DEFAULT;

        public static final int TYPE_DEFAULT = 0;
        public static final int TYPE_ILE_DE_FRANCE = 1;

        final static String URL_DEFAULT = null;
        final static String URL_ILE_DE_FRANCE = "http://localserver.example/manuels/import_kne/";

        final static String[] URL = {
                URL_DEFAULT,
                URL_ILE_DE_FRANCE,
        };

        /**
         * With CURRENT set to TYPE_DEFAULT this returns URL[0], which is null, so getRootUrl moves
         * on to the database lookup.
         */
        public final static String getFallbackUrl()
        {
            return URL[CURRENT];
        }
    }

    public static String getRootUrl()
    {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();

        // trying secondary url
        File secondaryUrlFile = new File(externalStorageDirectory, "welvitia.url.alt");
        // The file's text is used only if it is set and starts with "http". A trailing slash is
        // added when missing, so a value ending in "/import" comes back ending in "/import/".
        if (secondaryUrlFile.exists())
        {
            String secondaryUrl = FileUtils.readFromFile(secondaryUrlFile.getAbsolutePath());
            if (StringUtils.isSet(secondaryUrl) && secondaryUrl.startsWith("http"))
            {
                secondaryUrl = secondaryUrl.endsWith("/") ? secondaryUrl : secondaryUrl + "/";
                return secondaryUrl;
            }
        }

        // trying fallback url
        String fallbackUrl = Build.getFallbackUrl();
        // StringUtils.isSet screens out a null fallback, as with the default build type, and the
        // lookup then moves on to the stored user.
        if (StringUtils.isSet(fallbackUrl))
        {
            return fallbackUrl;
        }

        // retrieving url stored in database
        UserAuthentification.UserDetails userDetail = UserTable.getCurrentUser();
        // No stored user, or a blank secondary server, gives null. Otherwise the server gets the
        // same trailing-slash handling as the file value.
        if (userDetail == null)
        {
            return null;
        }

        if (StringUtils.isNullOrBlank(userDetail.getSecondaryServer()))
        {
            return null;
        }

        if (!userDetail.getSecondaryServer().endsWith("/"))
        {
            return userDetail.getSecondaryServer() + "/";
        }

        return userDetail.getSecondaryServer();
    }
}
