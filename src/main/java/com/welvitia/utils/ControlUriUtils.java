/*
 * Turns control URIs into app actions: store keeps an incoming URI in private preferences, and
 * parse later reads it back, picks an Action from its authority and fills an Info from its query
 * fields. Other helpers search the mounted storage for local binary book files and redirect book
 * URLs to a saved alternative folder. They also flag books for download, mail an HTML diagnostic
 * report, delete one book's folder and reset the app. Reset first releases the tokens of stored
 * users on a background thread when online, then wipes app data, so token release has to come
 * before the wipe.
 */
package com.welvitia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.user.UserAuthentificationAPI;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.user.models.UserAuthentification.UserAccountType;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ControlUriUtils {

    /**
     * Preference key for the folder URI that modityEpubUrl puts in place of a book URL's location;
     * saveAltPath writes it.
     */
    private static final String PREFS_ALT_PATH = "altPath";
    /**
     * Preference key holding the last control URI as a string; when the key is absent, no URI is
     * pending.
     */
    private static final String PREFS_LAST_URI = "LastUri";

    /**
     * Maps a URI authority, compared exactly and case-sensitively, to its Action; the scheme is
     * never checked. Note that "install" yields INSTALL_OFF_LINE while "connectionAndInstall"
     * yields INSTALL.
     */
    private static final HashMap<String, Action> ACTIONS = new HashMap<String, Action>();

    static {
        ACTIONS.put("clean"                , Action.CLEAN            );
        ACTIONS.put("diag"                 , Action.DIAGNOSE         );
        ACTIONS.put("connection"           , Action.CONNECT          );
        ACTIONS.put("connectionAndInstall" , Action.INSTALL          );
        ACTIONS.put("install"              , Action.INSTALL_OFF_LINE );
        ACTIONS.put("open"                 , Action.OPEN             );
        ACTIONS.put("open-resource"        , Action.OPEN_RESOURCE    );
        ACTIONS.put("logout"               , Action.LOGOUT           );
        ACTIONS.put("removebooks"          , Action.REMOVE_BOOKS);
    }

    private static final String TAG = "ControlUriUtils";

    private ControlUriUtils() {
    }

    /**
     * Stores the intent's data URI; an intent without data clears the stored value.
     */
    public static void store(Context context, Intent intent) {
        store(context, intent.getData());
    }

    public static void store(Context context, Uri uri) {
        String value = uri == null ? null : uri.toString();
        // Passing a null string to putString removes the key, so clear leaves nothing for parse to
        // read; apply updates memory at once and writes to disk asynchronously.
        ControlUriUtils.getPreferences(context).edit().putString(PREFS_LAST_URI, value).apply();
    }

    /**
     * All stored state lives in one private preferences file named after this class, shared by the
     * last-URI and alternative-path entries.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(ControlUriUtils.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Clear stored URI.
     *
     * @param context the context
     */
    public static void clear(Context context) {
        ControlUriUtils.store(context, (Uri)null);
    }

    /**
     * Re-parses the last stored URI and returns null when none is stored, when it is empty, or
     * when parse(Uri) rejects it.
     */
    public static Info parse(Context context) {
        String lastUri = getPreferences(context).getString(PREFS_LAST_URI, null);
        return !TextUtils.isEmpty(lastUri) ? parse(Uri.parse(lastUri)) : null;
    }

    public static Info parse(Uri uri) {
        if (uri == null || !uri.isHierarchical()) return null;

        Action action = ACTIONS.get(uri.getAuthority());
        if (action == null) return null;


        Info info = new Info(uri, action);

        // Credentials are read only for these three actions; hasCredentials later decides whether
        // they are enough.
        if (action == Action.CONNECT ||  action == Action.INSTALL || action == Action.OPEN) {
            info.username = uri.getQueryParameter("userID");
            info.password = uri.getQueryParameter("password");
            info.usertoken = uri.getQueryParameter("token");
        }

        if (action == Action.DIAGNOSE) {
            info.target = handleQuotes(uri.getQueryParameter("email"));

        } else if (action == Action.INSTALL) {

            // The quoted form path='...' is preferred over the plain query value.
            info.target = getQuotedArg(uri, "path");

            // A missing path, or the literal "auto" in any case, falls back to a scan of /mnt/,
            // which still leaves target null when no binary file is found.
            if( info.target == null )
            {
                info.target = searchLocalBinaryPath();
            }
            else if( info.target.equalsIgnoreCase("auto"))
            {
                info.target = searchLocalBinaryPath();
            }

        } else if (action == Action.OPEN) {
            info.ean = uri.getQueryParameter("ean");
            try {
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric page;
                // the exception is swallowed, so page stays 0.
                info.page = Integer.parseInt(uri.getQueryParameter("page"));
            } catch (NumberFormatException e) {

            }

        }else if (action == Action.OPEN_RESOURCE){
            try
            {
                info.ean = uri.getQueryParameter("ean");
                info.resourceID = uri.getQueryParameter("resourceID");
            }
            catch (NumberFormatException e) {

            }
        }else if( action == Action.CLEAN ){
            info.ean = uri.getQueryParameter("ean");
        }

        return info;
    }

    /**
     * Returns the first file from searchLocalBinaryFiles whose absolute path contains ean
     * anywhere, folder names included, or null. The ean must not be null, because indexOf rejects
     * null. When several files match, listing order decides which one is returned.
     */
    public static File searchLocalBinaryFile(String ean) {
        ArrayList<File> files = searchLocalBinaryFiles();
        for (int i = 0; i < files.size(); i++) {
            String filename = files.get(i).getAbsolutePath();
            if (-1 != filename.indexOf(ean)) {
                return files.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the folder of the first binary file found, as a file URI string such as
     * file:/mnt/sdcard/books/, or null when no file is found.
     */
    public static String searchLocalBinaryPath() {
        ArrayList<File> files = searchLocalBinaryFiles();
        if (files.size() > 0) {
            boolean b = URLUtil.isFileUrl(files.get(0).getAbsolutePath());
            String path = files.get(0).getParentFile().toURI().toString();
            b = URLUtil.isFileUrl(path);
            return path;
        }
        return null;
    }

    /**
     * Walks the whole /mnt/ tree on the calling thread; the result is never null but may be empty.
     */
    public static ArrayList<File> searchLocalBinaryFiles() {
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File rootfiles = new File("/mnt/");
        ArrayList<File> foundfiles = new ArrayList<File>();
        getFiles(rootfiles, foundfiles);
        return foundfiles;
    }

    /**
     * Depth-first walk that appends every entry whose name ends in ".datas.binary" to files.
     * listFiles returns null for unreadable folders and non-directories, and those are skipped.
     * The order follows listFiles, which the platform does not sort.
     */
    public static void getFiles(File root, ArrayList<File> files) {
        File[] f = root.listFiles();
        if (f != null && f.length > 0) {
            for (int i = 0; i < f.length; i++) {
                if (f[i].isDirectory())
                    getFiles(f[i], files);
                else if (f[i].getName().endsWith(".datas.binary"))
                    files.add(f[i]);
            }
        }
    }

    /**
     * Strips one pair of matching outer quotes, single or double: 'a' becomes a and "b" becomes b,
     * while 'c" or a lone quote stay unchanged. Null and strings shorter than two characters are
     * returned as given.
     */
    private static String handleQuotes(String value) {
        if (value == null) return null;
        if (value.length() < 2) return value;

        char first = value.charAt(0);
        char last = value.charAt(value.length() - 1);

        if ((first == '\'' && last == '\'') || (first == '"' && last == '"')) {
            return value.substring(1, value.length() - 1);
        }

        return value;
    }

    /**
     * Looks for arg='...' anywhere in the raw URI text and URL-decodes the quoted part as UTF-8,
     * so path='%2Fmnt%2Fsd' gives /mnt/sd. Without a quoted form it falls back to the ordinary
     * query parameter, which Uri decodes itself. Because arg is compiled into the regex, it must
     * not contain regex metacharacters.
     */
    private static String getQuotedArg(Uri uri, String arg) {
        String value = null;

        String regex = arg + "='([^']*)'";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(uri.toString());

        if (matcher.find()) {
            value = matcher.group(1);
        } else {
            return uri.getQueryParameter(arg);
        }

        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 should be always supported
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses an intent's data URI directly, without storing it; a null intent or null data gives
     * null.
     */
    public static Info parse(Intent intent) {
        return intent == null ? null : parse(intent.getData());
    }

    /**
     * Saves the folder URI that modityEpubUrl uses; a null path removes the entry, and book URLs
     * are then returned unchanged.
     */
    public static void saveAltPath(Context context, String path) {
        getPreferences(context).edit().putString(PREFS_ALT_PATH, path).apply();
    }

    public static String modityEpubUrl(Context context, String url) {
        String path = getPreferences(context).getString(PREFS_ALT_PATH, null);
        if (path == null) return url;
        List<String> segments = Uri.parse(url).getPathSegments();
        String file = segments.get(segments.size() - 1);
        return Uri.parse(path).buildUpon().appendPath(file).build().toString();
    }

    /**
     * Flags every book that is not both downloaded and installed for automatic download; null or
     * empty lists are ignored.
     */
    public static void markForDownload(List<EPUBInfo> list) {
        if (list == null || list.isEmpty()) return;

        for (EPUBInfo info : list) {
            if (!info.isDownloaded() || !info.isInstalled())
                info.autoDownload = true;
        }
    }

    /**
     * Points the same set of books, those not both downloaded and installed, at a manually chosen
     * binary path.
     */
    public static void setEpubRootPath(List<EPUBInfo> list, String path) {
        if (list == null || list.isEmpty()) return;

        for (EPUBInfo info : list) {
            if (!info.isDownloaded() || !info.isInstalled())
                info.setManuelBinaryFilePath(path);
        }
    }

    /**
     * Picks the backend label from the account type: TEST gives "Test" and any other type gives
     * "Prod". activeUser must not be null.
     */
    public static void sendReport(Context context, UserDetails activeUser,
                                  List<EPUBInfo> epubList, String email) {
        sendReport(context, activeUser.accountType == UserAccountType.TEST ? "Test" : "Prod", epubList, email);
    }

    /** type: the backend the report names ("Test" or "Prod" for a signed-in user). */
    public static void sendReport(Context context, String type,
                                  List<EPUBInfo> epubList, String email) {
        // A SENDTO intent with a mailto URI limits the choice to mail apps and fills in the
        // recipient.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.diag_mail_subject));

        // Formats each book's licence end date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        ReportHelper helper = new ReportHelper(context);

        helper.addHeader(R.string.diag_mail_hardware_header);
        helper.addItem(R.string.diag_mail_hardware_model, Build.MODEL);
        helper.addItem(R.string.diag_mail_hardware_system, "Android ", Build.VERSION.RELEASE);


        helper.addItem(R.string.diag_mail_config_version, "8.1.09221030");

        // Divides the measured size by 1,000,000 before formatting, so 2,500,000 becomes 2.5.
        String diskUsageFormatted = context.getString(R.string.diag_mail_config_disk_usage_fmt, (double) measureEpubFolder(context) / 1000000);

        helper.addHeader(R.string.diag_mail_config_header);
        helper.addItem(R.string.diag_mail_config_backend, type);
        helper.addItem(R.string.diag_mail_config_disk_usage, diskUsageFormatted);

        // The book section is left out entirely for a null or empty list.
        if (epubList != null && !epubList.isEmpty()) {
            helper.addHeader(R.string.diag_mail_epubs_header);

            for (EPUBInfo info : epubList) {
                helper.addTitle(info.getTitle(), info.isDownloaded(), info.isInstalled());

                helper.addItem(R.string.diag_mail_epubs_ean, info.getEAN());
                helper.addItem(R.string.diag_mail_epubs_authors, info.getAuthors());
                helper.addItem(R.string.diag_mail_epubs_compressed_size, info.getSize());
                helper.addLastPathSegment(R.string.diag_mail_epubs_cover_file_name, info.getCover());
                helper.addItem(R.string.diag_mail_epubs_cover_url, info.getCover());
                helper.addItem(R.string.diag_mail_epubs_device, "ANDROID");
                helper.addItem(R.string.diag_mail_epubs_desc, info.getCategories());
                helper.addItem(R.string.diag_mail_epubs_editor, info.getEditors());
                helper.addLastPathSegment(R.string.diag_mail_epubs_file_name, info.getUrl());
                helper.addItem(R.string.diag_mail_epubs_hash_key, info.getUid());
                helper.addItem(R.string.diag_mail_epubs_last_modified, info.getDateModified());
                helper.addItem(R.string.diag_mail_epubs_need_update, info.hasUpdate);
                helper.addItem(R.string.diag_mail_epubs_reader, "EPUB");
                helper.addItem(R.string.diag_mail_epubs_url, info.getUrl());
                helper.addItem(R.string.diag_mail_epubs_fin_licence, sdf.format(info.getLicense()));
            }
        }

        // The HTML built by ReportHelper is turned into styled text, so mail apps show the
        // headings and paragraphs.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(helper.toString()));
        context.startActivity(emailIntent);
    }

    /**
     * Size of the EPUB storage directory as FileUtils.measure reports it; the context is not used.
     */
    private static long measureEpubFolder(Context context) {
        return FileUtils.measure(EPUBManager.getEpubStorageDirectory());
    }

    /**
     * True only when an active network exists and reports itself connected; the call needs the
     * network-state permission.
     */
    private static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Deletes the root folder of the book with this ean. A non-null ean must be a single file
     * name, so values like "../x" or "a/b" return without deleting anything. A null or missing
     * folder is also left alone.
     */
    public static void performCleanup(Context context, String ean) {
        if (ean != null && !isSingleNameSegment(ean)) return;
        File dir = EPUBManager.getEpubRootDirectory(ean);
        if (dir == null || !dir.exists()) return;

        FileUtils.delete(dir);
    }

    /**
     * Accepts only a plain name: rejects "." and "..", any forward or back slash, and anything
     * that File.getName would change.
     */
    private static boolean isSingleNameSegment(String name) {
        if (".".equals(name) || "..".equals(name)) return false;
        if (name.indexOf('/') != -1 || name.indexOf('\\') != -1) return false;
        return new File(name).getName().equals(name);
    }

    /**
     * Hard reset that leaves the calling screen open.
     */
    public static void reset(Context context) {
        reset(context, false, false);
    }

    /**
     * soft deletes the app's data folder, otherwise "pm clear" wipes the package, and finish first
     * closes the calling activity when the context is one. Online, stored user tokens are freed on
     * a background AsyncTask before the wipe. Offline, the wipe runs at once on the calling thread
     * and no tokens are freed.
     */
    public static void reset(final Context context, final boolean soft, final boolean finish) {
        if( finish && context instanceof Activity )
        {
            Activity activity = (Activity) context;
            activity.finish();
        }
        if (checkInternetConnection(context)) {
            UserTable userTable = new UserTable(context);
            // The table is opened and closed around this one read, so the list is already in
            // memory before the background work that may delete the database.
            userTable.open();
            final List<UserDetails> userList = userTable.getUsersWithToken();
            userTable.close();

            if (userList != null) {
                // Token release and the wipe run in order on one background thread, so the wipe
                // starts only after every freeToken call returns. pm clear stops the app, so it
                // has to come last.
                new AsyncTask<List, Integer, Void>() {
                    @Override
                    protected Void doInBackground(List... params) {
                        List<UserDetails> list = params[0];
                        for (UserDetails userDetail : list) {
                            UserAuthentification ua = new UserAuthentification(userDetail);
                            UserAuthentificationAPI userAuthenticationAPI = new UserAuthentificationAPI(ua);
                            Log.d("ControlUrlUtils", "reset-free token:" + ua.username);
                            userAuthenticationAPI.freeToken(userDetail);
                        }

                        if (soft) {
                            resetSoft(context);
                        } else {
                            // A failure to start the clear command is logged, not rethrown.
                            try {
                                resetHard(context);
                            } catch (Exception e) {
                                Log.e(TAG, "Failed to reset the app", e);
                            }
                        }

                        return null;
                    }


                }.execute(userList);
            }
        } else {
            if (soft) {
                resetSoft(context);
            } else {
                try {
                    resetHard(context);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to reset the app", e);
                }
            }
        }
    }

    /**
     * Deletes the parent of the files folder, which is the app's whole private data folder,
     * databases and preferences included.
     */
    private static void resetSoft(Context context) {
        FileUtils.delete(context.getFilesDir().getParentFile());

    }

    /**
     * Runs "pm clear <package>" through a shell. exec returns as soon as the process starts, and
     * IOException is thrown only when it cannot be started.
     */
    private static void resetHard(Context context) throws IOException {
        String packageName = context.getApplicationInfo().packageName;
        String cmd = "pm clear " + packageName;
        String[] execString = new String[] {"sh", "-c", cmd};
        Runtime.getRuntime().exec(execString);
    }

    /**
     * Chosen by parse from the URI authority through ACTIONS; INSTALL_OFF_LINE, LOGOUT and
     * REMOVE_BOOKS get no fields beyond source and action.
     */
    public static enum Action {
        CLEAN,            // cleaning
        DIAGNOSE,         // export mail
        CONNECT,          // connection only
        INSTALL,          // install books
        INSTALL_OFF_LINE, // install books off-line
        OPEN,             // open a book
        OPEN_RESOURCE,    // open a book resource
        LOGOUT,           // log out
        REMOVE_BOOKS
    }

    /**
     * Result of parse: source and action are fixed, while the other fields are public and filled
     * per action, staying null or 0 when the URI lacks them.
     */
    public static final class Info {

        public final Uri source;
        public final Action action;

        public String username;
        public String password;
        public String usertoken;
        public String target;
        public String ean;
        public int page;
        public String resourceID;

        private Info(Uri uri, Action a) {
            this.source = uri;
            this.action = a;
        }

        @Override
        public String toString() {
            return source.toString();
        }

        /**
         * Check if username & password or token is not empty.
         *
         */
        public boolean hasCredentials() {
            // With username and password set this gives true; a username alone gives false unless
            // a token is present.
            return (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
                    || !TextUtils.isEmpty(usertoken);
        }

    }

    /**
     * Builds the report as an HTML string: headers as h1, book titles as h2 and each label and
     * value as a paragraph, with labels taken from string resources.
     */
    private static class ReportHelper {

        StringBuilder builder = new StringBuilder();
        Context context;

        ReportHelper(Context context) {
            this.context = context;
        }

        void addHeader(int resid) {
            builder.append("<h1>").append(context.getString(resid)).append("</h1>");
        }

        void addLastPathSegment(int resid, String url) {
            try {
                addItem(resid, Uri.parse(url).getLastPathSegment());
            } catch (Exception e) {
                // unparsable url: item is skipped
            }
        }

        void addItem(int resid, Object value) {
            this.addItem(resid, null, value);
        }

        /**
         * Writes "<p>label: prefix value</p>"; an empty prefix is dropped, and a null value is
         * appended as the text "null".
         */
        void addItem(int resid, String prefix, Object value) {
            builder.append("<p>").append(context.getString(resid)).append(": ");
            if (!TextUtils.isEmpty(prefix)) builder.append(prefix);
            builder.append(value).append("</p>");
        }

        /**
         * Marks the title with "(downloaded, installed)", "(downloaded)" or "(installed)" from
         * localized strings, or with nothing when neither flag is set.
         */
        void addTitle(String title, boolean isDownloaded, boolean isInstalled) {
            builder.append("<h2>").append(title);

            // downloaded or installed
            if (isDownloaded || isInstalled) {
                builder.append(" (");

                if (isDownloaded) {
                    builder.append(context.getString(R.string.diag_mail_epubs_info_downloaded));

                    if (isInstalled) {
                        builder.append(", ")
                                .append(context.getString(R.string.diag_mail_epubs_info_installed));
                    }
                } else {
                    builder.append(context.getString(R.string.diag_mail_epubs_info_installed));
                }

                builder.append(")");
            }

            builder.append("</h2>");
        }

        @Override
        public String toString() {
            return builder.toString();
        }

    }

}
