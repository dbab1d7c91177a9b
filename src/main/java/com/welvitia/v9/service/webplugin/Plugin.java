/*
 * Describes one web plugin and manages its files and its database row. A plugin comes from a
 * PluginTable cursor or is built in code, is unpacked from a downloaded zip (install) or an app
 * asset (installFromAssets) into a folder keyed by name and version, and is persisted with save. A
 * successful download deletes the other version folders, so only the current version stays on
 * disk; merge copies a newer descriptor onto this instance and saves it. Metadata is held as a map
 * and converted to and from JSON with Gson.
 */
package com.welvitia.v9.service.webplugin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.db.PluginTable;
import com.welvitia.v9.legacy.dralavio.misc.Constants;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.service.filesystem.FileSystemService;
import com.welvitia.v9.utils.FileUtils;
import com.welvitia.v9.utils.Logger;
import com.welvitia.v9.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Plugin {

    /**
     * Identifier of the bundled system plugin; isHermione compares against it.
     */
    public static final String HERMIONE_V9 = Constants.getHermioneId();
    /**
     * Version given to the bundled system plugin when it is unpacked from assets.
     */
    final static int HERMIONE_ASSETS_VERSION = Constants.getHermioneAssetsVersion();

    /**
     * Status codes; the cursor constructor yields only AVAILABLE or INSTALLED.
     */
    public static final int STATUS_AVAILABLE = 0;
    public static final int STATUS_INSTALLING = 1;
    public static final int STATUS_INSTALLED = 2;
    public static final int STATUS_UNINSTALLING = 3;

    private String identifier;
    private String name;
    private String packageUrl;
    private int version;
    private boolean readOnly;
    private int status;
    private int installedVersion;
    private String launcherUrl;

    private String hermioneId;
    /**
     * Identifier of the older system plugin, which the plugin service deletes at start-up.
     */
    public static final String HERMIONE_V8 = "hermione";
    private String hermioneVersion;
    private String hermioneCreationDate;
    private String hermioneUpdateDate;
    private int hermioneV;
    /**
     * Set to an empty map by setRawMetaData for blank input; a JSON parse failure keeps the
     * earlier map.
     */
    private Map<String, Object> metaData;

    public Plugin() {
    }

    /**
     * Column order is fixed by the query: text fields in 0-3, numbers in 4-7, the hermione fields
     * in 8-12 (column 11 holds hermioneV), raw JSON metadata in 13. Column 6 equal to 1 means
     * installed, and any other value maps to available.
     */
    public Plugin(Cursor c){
        identifier = c.getString(0);
        name = c.getString(1);
        packageUrl = c.getString(2);
        launcherUrl = c.getString(3);
        version = c.getInt(4);
        readOnly = (c.getInt(5) == 1);
        if (c.getInt(6) == 1)
            status = STATUS_INSTALLED;
        else
            status = STATUS_AVAILABLE;
        installedVersion = c.getInt(7);
        hermioneV = c.getInt(11);
        hermioneVersion = c.getString(8);
        hermioneCreationDate = c.getString(9);
        hermioneUpdateDate = c.getString(10);
        hermioneId = c.getString(12);
        String rmd = c.getString(13);

        setRawMetaData(rmd);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLauncherUrl() {
        return launcherUrl;
    }

    /**
     * Inserts a 2 before every .htm occurrence, e.g. /dist/index.html becomes /dist/index2.html;
     * throws if launcherUrl is null.
     */
    public String getAlternativeLauncherUrl(){
        return launcherUrl.replace(".htm", "2.htm");
    }
    /**
     * Resolves the launcher inside the version folder and returns it as a file URI string.
     */
    public String getAssetsUrl(){
        File launcher = new File(getFolder(), getLauncherUrl());
        return Uri.fromFile(launcher).toString();
    }
    public File getAssetsFile(){
        return new File(getFolder(), getLauncherUrl());
    }
    public File getLauncherFile(){

        return new File(getFolder(), getLauncherUrl());
    }
    /**
     * Target of the copy made by prepare.
     */
    public File getAlternativeLauncherFile(){
        return new File(getFolder(), getAlternativeLauncherUrl());
    }

    public void setLauncherUrl(String launcherUrl) {
        this.launcherUrl = launcherUrl;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public int getInstalledVersion() {
        return installedVersion;
    }

    void setInstalledVersion(int installedVersion) {
        this.installedVersion = installedVersion;
    }

    /**
     * The folder is webplugins/name/version, e.g. name reader and version 3 give
     * webplugins/reader/3, so changing name or version points at a different folder.
     */
    public File getFolder() {
        FileSystemService fs = ServiceProvider.get(FileSystemService.class);
        return fs.getDataDirectory("webplugins", getName(), String.valueOf(getVersion()));
    }

    public String getHermioneId() {
        return hermioneId;
    }

    public void setHermioneId(String hermioneId) {
        this.hermioneId = hermioneId;
    }

    public String getHermioneVersion() {
        return hermioneVersion;
    }

    public void setHermioneVersion(String hermioneVersion) {
        this.hermioneVersion = hermioneVersion;
    }

    public String getHermioneCreationDate() {
        return hermioneCreationDate;
    }

    public void setHermioneCreationDate(String hermioneCreationDate) {
        this.hermioneCreationDate = hermioneCreationDate;
    }

    public String getHermioneUpdateDate() {
        return hermioneUpdateDate;
    }

    public void setHermioneUpdateDate(String hermioneUpdateDate) {
        this.hermioneUpdateDate = hermioneUpdateDate;
    }

    public int getHermioneV() {
        return hermioneV;
    }

    public void setHermioneV(int hermioneV) {
        this.hermioneV = hermioneV;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    public void setMetaData(Map<String, Object> metaData) {
        this.metaData = metaData;
    }

    /**
     * Copies a newer descriptor onto this instance and saves it; readOnly and status are kept.
     * installedVersion takes the incoming version because the plugin service merges only after
     * that version was installed.
     */
    void merge(Plugin plugin) {
        setVersion(plugin.getVersion());
        setLauncherUrl(plugin.getLauncherUrl());
        setPackageUrl(plugin.getPackageUrl());
        setName(plugin.getName());
        setIdentifier(plugin.getIdentifier());
        setInstalledVersion(plugin.getVersion());
        setHermioneVersion(plugin.getHermioneVersion());
        setHermioneCreationDate(plugin.getHermioneCreationDate());
        setHermioneUpdateDate(plugin.getHermioneUpdateDate());
        setHermioneV(plugin.getHermioneV());
        setHermioneId(plugin.getHermioneId());
        setMetaData(plugin.getMetaData());
        save();
    }

    /**
     * Blank input resets to an empty map; invalid JSON is printed and leaves metaData as it was.
     */
    public void setRawMetaData(String rawMetaData){
        if (StringUtils.isNullOrBlank(rawMetaData)){
            metaData = new HashMap<String, Object>();
            return;
        }

        // The TypeToken keeps the generic map type for Gson; in an Object-valued map, JSON numbers
        // come back as Double.
        Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
        Gson gson = new GsonBuilder().create();

        try
        {
            metaData = gson.fromJson(rawMetaData, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null or empty metadata is stored as an empty string, which setRawMetaData turns back into an
     * empty map.
     */
    public String getRawMetaData(){
        if (metaData == null || metaData.size() == 0){
            return "";
        }
        Gson gson = new GsonBuilder().create();
        String res = gson.toJson(metaData);
        return res;
    }

    /**
     * Downloads the zip at packageUrl into the version folder. Only 200 and 201 responses count.
     * Any exception, including a zip entry rethrown by unzipPlugin, makes it return false. Status
     * and old-version cleanup change only on success.
     */
    public boolean install() {
        File folder = getFolder();
        URL url = null;
        try {
            url = new URL(getPackageUrl());
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.connect();
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) {
                c.disconnect();
                return false;
            }
            // The body is read through url.openStream after the status check on the first
            // connection.
            InputStream input = new BufferedInputStream(url.openStream());
            unzipPlugin(input, folder.getAbsolutePath());
            input.close();
            c.disconnect();
            // Runs after extraction, so the new version folder is kept while its older siblings
            // are removed.
            removeOldVersions();
            setStatus(STATUS_INSTALLED);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes every subdirectory of webplugins/name except the current version's, and keeps plain
     * files. With folders 2 and 3 and version 3, folder 2 is removed.
     */
    private void removeOldVersions() {
        FileSystemService fs = ServiceProvider.get(FileSystemService.class);

        File pluginRootFolder = fs.getDataDirectory("webplugins", getName());
        if (!pluginRootFolder.exists())
            return;
        File[] children = pluginRootFolder.listFiles();
        for (File file : children) {
            if (!file.isDirectory())
                continue;
            if (!file.getName().equals(String.valueOf(getVersion()))) {
                FileUtils.delete(file);
            }
        }
    }

    /**
     * packageUrl is read here as an asset path; failures are printed and not reported to the
     * caller.
     */
    void installFromAssets() {
        Context applicationContext = ServiceProvider.get(ContextService.class).getContext();
        File folder = getFolder();

        try {
            InputStream inputStream = applicationContext.getAssets().open(packageUrl);
            unzipPlugin(inputStream, folder.getAbsolutePath());
            inputStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void unzipPlugin(String path, String plugin_path) {
        try {
            InputStream input = new FileInputStream(path);
            unzipPlugin(input, plugin_path);
            input.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Chunk size for copying each zip entry.
     */
    int BUFFER_SIZE = 4096;
    /**
     * Extracts each entry under plugin_path. An IOException, including an entry that escapes the
     * folder, stops the whole extraction with a RuntimeException. Other exceptions are logged with
     * the entry path, and extraction moves on to the next entry.
     */
    private void unzipPlugin(InputStream input, String plugin_path) {
        try {
            ZipInputStream zipinput = new ZipInputStream(new BufferedInputStream(input));
            ZipEntry zipentry;
            while ((zipentry = zipinput.getNextEntry()) != null) {
                try {
                    if (zipentry.isDirectory() == false) {
                        String pathname = zipentry.getName();
                        // Parent folders are created because a file entry may come before, or
                        // without, its directory entry.
                        File dest = entryFile(plugin_path, zipentry.getName());
                        if (dest.getParentFile().exists() == false) {
                            dest.getParentFile().mkdirs();
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[BUFFER_SIZE];
                        pathname = zipentry.getName();
                        FileOutputStream output = new FileOutputStream(dest);
                        int len;
                        try {
                            // Each chunk is written straight to the file; read returns -1 at the
                            // end of the current entry.
                            while ((len = zipinput.read(buffer)) != -1) {
                                byteArrayOutputStream.write(buffer, 0, len);
                                output.write(byteArrayOutputStream.toByteArray());
                                byteArrayOutputStream.reset();
                            }
                        } finally {
                            output.close();
                        }
                    }
                    else {
                        File dest = entryFile(plugin_path, zipentry.getName());
                        dest.mkdir();
                    }
                    zipinput.closeEntry();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("**************");
                    Logger.error("**************");
                    if (zipentry.isDirectory() == true) {
                        Logger.error(plugin_path + File.separator + zipentry.getName());
                    }
                    else {
                        Logger.error(plugin_path + zipentry.getName());
                    }
                }
            }
            zipinput.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves name against the canonical base and rejects results outside it. Example: base
     * /data/p with name ../x resolves to /data/x, which lacks the /data/p/ prefix and throws;
     * a/b.js gives /data/p/a/b.js and passes. A name that resolves to the base itself is rejected
     * too, since the separator is required.
     */
    private File entryFile(String plugin_path, String name) throws IOException {
        File base = new File(plugin_path).getCanonicalFile();
        File dest = new File(base, name).getCanonicalFile();
        if (!dest.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside of plugin folder: " + name);
        }
        return dest;
    }

    /**
     * Makes the alternative launcher a copy of the launcher only once; an existing copy is never
     * refreshed, and copy errors are only logged.
     */
    public void prepare() {
        File launcher = getLauncherFile();
        File altLauncher = getAlternativeLauncherFile();
        if(altLauncher.exists())
            return;

        try
        {
            org.apache.commons.io.FileUtils.copyFile(launcher, altLauncher);
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    /**
     * Inserts or updates this plugin's row in PluginTable.
     */
    public void save() {
        ContextService ctxService = ServiceProvider.get(ContextService.class);
        Context context = ctxService.getContext();
        PluginTable.upsert(context, this);
    }

    /**
     * Removes the row, then the whole webplugins/name folder with every version in it.
     */
    public void delete() {
        ContextService ctxService = ServiceProvider.get(ContextService.class);
        Context context = ctxService.getContext();
        PluginTable.delete(context, this);
        FileSystemService fs = ServiceProvider.get(FileSystemService.class);
        File pluginRootFolder = fs.getDataDirectory("webplugins", getName());
        if (!pluginRootFolder.exists())
            return;

        FileUtils.delete(pluginRootFolder);
    }

    /**
     * Case-insensitive match on the system plugin identifier; a null identifier throws.
     */
    public final boolean isHermione() {
        return identifier.equalsIgnoreCase(HERMIONE_V9);
    }


}
