/*
 * Describes one web plugin, built from a database row or by the plugin service, and installs it by
 * unzipping a package into a data directory keyed by plugin name and version. install downloads
 * the package from packageUrl, while installFromAssets reads it from the app assets. Both feed the
 * same stream extractor, which skips entries that resolve outside the target folder. After a
 * download install, folders of other versions are deleted. save upserts the row through
 * PluginTable, and metadata is stored as a JSON string.
 */
package com.welvitia.service.webplugin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.db.PluginTable;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.filesystem.FileSystemService;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.Logger;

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
  public static final int STATUS_AVAILABLE = 0;
  public static final int STATUS_INSTALLING = 1;
  public static final int STATUS_INSTALLED = 2;
  public static final int STATUS_UNINSTALLING = 3;

  public static final String HERMIONE = "hermione";

  /**
   * Version the service assigns, as both version and installed version, to the plugin it unpacks
   * from the bundled asset.
   */
  static final int HERMIONE_ASSETS_VERSION = 108;
  private String name;
  private String identifier;
  private int version;
  private String launcherUrl;
  /**
   * Holds one of the STATUS_ constants; a database row yields only INSTALLED or AVAILABLE, and
   * install sets INSTALLED on success.
   */
  private int status;
  private int installedVersion;
  private String packageUrl;
  /**
   * Set for the bundled plugin; the service refuses to uninstall a read-only plugin.
   */
  private boolean readOnly;

  private String hermioneId;
  private String hermioneVersion;
  private String hermioneCreationDate;
  private String hermioneUpdateDate;
  private int hermioneV;
  /**
   * Filled by setRawMetaData and serialised by getRawMetaData; a blank input gives an empty map.
   */
  private Map<String, Object> metaData;

  public Plugin() {
  }

  public Plugin(Cursor cursor){
    identifier = cursor.getString(PluginTable.NUM_COL_UID);
    name = cursor.getString(PluginTable.NUM_COL_NAME);
    packageUrl = cursor.getString(PluginTable.NUM_COL_PACKAGE_URL);
    launcherUrl = cursor.getString(PluginTable.NUM_COL_LAUNCHER_URL);
    version =  cursor.getInt(PluginTable.NUM_COL_VERSION);
    readOnly =  cursor.getInt(PluginTable.NUM_COL_READONLY) ==1;
    // Any value other than 1 in the installed column reads as available, so the in-progress
    // statuses never come from a row.
    if(cursor.getInt(PluginTable.NUM_COL_INSTALLED)==1){
      status = Plugin.STATUS_INSTALLED;
    }else{
      status = Plugin.STATUS_AVAILABLE;
    }
    installedVersion = cursor.getInt(PluginTable.NUM_COL_INSTALLED_VERSION);
    hermioneV = cursor.getInt(PluginTable.NUM_COL_HERMIONE_V);
    hermioneVersion = cursor.getString(PluginTable.NUM_COL_HERMIONE_VERSION);
    hermioneCreationDate = cursor.getString(PluginTable.NUM_COL_HERMIONE_CREATION_DATE);
    hermioneUpdateDate = cursor.getString(PluginTable.NUM_COL_HERMIONE_UPDATE_DATE);
    hermioneId = cursor.getString(PluginTable.NUM_COL_HERMIONE_ID);
    // Parsed last; a blank column gives an empty map, and unreadable JSON leaves metaData null
    // because the field has no earlier value here.
    setRawMetaData(cursor.getString(PluginTable.NUM_COL_META_DATA));
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String value) {
    identifier = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String n) {
    this.name = n;
  }

  public String getPackageUrl() {
    return packageUrl;
  }

  public void setPackageUrl(String value) {
    packageUrl = value;
  }


  public int getVersion() {
    return version;
  }

  public void setVersion(int v) {
    version = v;
  }

  public String getLauncherUrl() {
    return launcherUrl;
  }

  public String getAlternativeLauncherUrl(){
    // Every ".htm" is replaced, so "/dist/index.html" becomes "/dist/index2.html"; a URL without
    // ".htm" comes back unchanged.
    return launcherUrl.replace(".htm","2.htm");
  }

  public String getAssetsUrl() {
    File folder = getFolder();
    // Returns the launcher file inside the version folder as a file URI string.
    return Uri.fromFile(new File(folder, getLauncherUrl())).toString();
  }

  public File getLauncherFile(){
    File folder = getFolder();
    return  new File(folder, getLauncherUrl());
  }

  public File getAlternativeLauncherFile(){
    File folder = getFolder();
    return  new File(folder, getAlternativeLauncherUrl());
  }

  public void setLauncherUrl(String value) {
    launcherUrl = value;
  }


  public boolean isReadOnly() {
    return readOnly;
  }

  void setReadOnly(boolean value) {
    readOnly = value;
  }

  public int getStatus() {
    return status;
  }

  void setStatus(int value) {
    status = value;
  }



  public int getInstalledVersion() {
    return installedVersion;
  }

  void setInstalledVersion(int value) {
    installedVersion = value;
  }

  public File getFolder() {
    FileSystemService fs = ServiceProvider.<FileSystemService>get(FileSystemService.class);
    // Resolves to the data directory under "webplugins", the plugin name and the version, so each
    // version unpacks into its own folder; removeOldVersions relies on this layout.
    return fs.getDataDirectory("webplugins", getName(), String.valueOf(getVersion()));
  }


  public String getHermioneId() {
    return hermioneId;
  }

  public String getHermioneVersion() {
    return hermioneVersion;
  }

  public String getHermioneCreationDate() {
    return hermioneCreationDate;
  }

  public String getHermioneUpdateDate() {
    return hermioneUpdateDate;
  }

  public int getHermioneV() {
    return hermioneV;
  }

  public Map<String, Object> getMetaData() {
    return metaData;
  }

  /**
   * A blank value gives an empty map; unreadable JSON is logged and leaves the map as it was.
   */
  public void setRawMetaData(String rawMetaData){
    if (rawMetaData == null || rawMetaData.trim().length() == 0){
      metaData = new HashMap<String, Object>();
      return;
    }

    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a HashMap of String
    // to Object.
    Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
    Gson gson = new GsonBuilder().create();

    try {
      metaData = gson.fromJson(rawMetaData, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The metadata as JSON, or "" when there is none.
   */
  public String getRawMetaData(){
    // An empty map also gives "", which setRawMetaData turns back into an empty map.
    if (metaData == null || metaData.size() == 0){
      return "";
    }
    Gson gson = new GsonBuilder().create();
    return gson.toJson(metaData);
  }

  /**
   * Copies version, launcher URL, name and identifier from the given plugin, records its version
   * as installed, then saves; status, package URL, read-only flag and metadata keep their current
   * values.
   */
  void merge(Plugin p){
    setVersion(p.getVersion());
    setLauncherUrl(p.getLauncherUrl());
    setName(p.getName());
    setIdentifier(p.getIdentifier());
    setInstalledVersion(p.getVersion());
    this.save();
  }

  /**
   * Returns true only when the server answered 200 or 201 and extraction finished; it does not
   * save the plugin, so callers save afterwards.
   */
  public boolean install() {
    File folder = getFolder();
    URL url = null;
    boolean retVal = false;

    try {
      url = new URL(getPackageUrl());
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.connect();
      // Any other response code returns false without unzipping or changing the status.
      int responseCode = connection.getResponseCode();

      if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
        // The package is read through a fresh stream from the URL and extracted into the version
        // folder.
        InputStream inputStream = new BufferedInputStream(url.openStream());
        unzipPlugin(inputStream, folder.getAbsolutePath());
        inputStream.close();
      }
      else {
        connection.disconnect();
        return false;
      }

      connection.disconnect();
      // Reached only when extraction returned normally; an extraction failure throws, is caught
      // below and leaves status and old version folders untouched.
      removeOldVersions();
      setStatus(STATUS_INSTALLED);
      retVal = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return retVal;
  }

  private void removeOldVersions() {
    FileSystemService fs = ServiceProvider.<FileSystemService>get(FileSystemService.class);
    File root = fs.getDataDirectory("webplugins", getName());
    if(root.exists() == false){
      return;
    }

    File[] plugins = root.listFiles();

    for(File f : plugins){
      // Deletes every subdirectory whose name differs from the current version: with folders 107
      // and 108 and version 108, only 108 remains; plain files stay.
      if(f.isDirectory() == true && f.getName().equals(String.valueOf(getVersion()))==false){
          FileUtils.delete(f);
      }
    }
  }



  /**
   * Treats packageUrl as a path inside the app assets; any failure, including an extraction error,
   * is only logged, so the caller cannot tell whether files were written.
   */
  void installFromAssets(){
    Context context = ServiceProvider.<ContextService>get(ContextService.class).getContext();
    File folder = getFolder();

    InputStream inputStream = null;
    try {
      inputStream = context.getAssets().open(packageUrl);
      unzipPlugin(inputStream, folder.getAbsolutePath());
      inputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Extracts a zip file at the given path through the stream extractor; failures are logged, not
   * rethrown.
   */
  private void unzipPlugin(String zipFile, String location) {
    try {
      InputStream inputStream = new FileInputStream(zipFile);
      unzipPlugin(inputStream, location);
      inputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles entries in order. An IOException on one entry aborts the whole extraction, while other
   * exceptions on an entry are logged and the next entry follows. Files written before a failure
   * stay on disk.
   */
  private void unzipPlugin(InputStream inputStream, String location){
    try
    {
      ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(inputStream));

      ZipEntry zipEntry;
      while ((zipEntry = zipStream.getNextEntry()) != null) {
        try {
          // An entry whose canonical path falls outside location is skipped without writing
          // anything.
          if (!isInsideFolder(location, new File(location, zipEntry.getName()))) {
            zipStream.closeEntry();
            continue;
          }
          if(zipEntry.isDirectory() == false) {
            File f = new File(location, zipEntry.getName());
            // Parent folders are created first because a file entry may come before its directory
            // entry, or without one.
            if (!f.getParentFile().exists()) {
              f.getParentFile().mkdirs();
            }

            ByteArrayOutputStream bos =  new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read = 0;
            String filename = zipEntry.getName();

            FileOutputStream fos = new FileOutputStream(location + File.separator + filename);

            try {
              while ((read = zipStream.read(buffer)) != -1)
              {
                bos.write(buffer, 0, read);
                // Each chunk goes through bos and is cleared at once, so bos never holds more than
                // one 4096-byte read.
                fos.write(bos.toByteArray());
                bos.reset();
              }
            } finally {
              fos.close();
            }
          }else{
            // mkdir creates only the last level; when the parent is missing it returns false
            // without an error.
            new File(location + File.separator + zipEntry.getName()).mkdir();
          }

          zipStream.closeEntry();
        } catch (IOException e) {
          e.printStackTrace();
          throw new RuntimeException(e);
        } catch (Exception e)  {
          e.printStackTrace();
        }
      }

      zipStream.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Any failure, including the rethrown IOException from an entry, reaches the caller as a
      // RuntimeException.
      throw new RuntimeException(e);
    }
  }

  /**
   * Canonical paths resolve ".." and symbolic links before comparing. With location /d/p, the
   * entry "../x" gives /d/x and fails; appending the separator also keeps /d/p2 from matching the
   * base /d/p.
   */
  private static boolean isInsideFolder(String location, File file) throws IOException {
    String base = new File(location).getCanonicalPath();
    String path = file.getCanonicalPath();
    return path.equals(base) || path.startsWith(base + File.separator);
  }

  public void prepare(){
    File origin = getLauncherFile();
    File alternative = getAlternativeLauncherFile();

    // The copy is made only once; an existing alternative file is kept even if the launcher
    // changed, and copy errors are only logged.
    if(alternative.exists()){
      return;
    }

    try {
      org.apache.commons.io.FileUtils.copyFile(origin, alternative);
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  public void save() {
    Context context = ServiceProvider.<ContextService>get(ContextService.class).getContext();
    PluginTable.upsert(context, this);
  }

  public final boolean isHermione() {
    // The comparison ignores case, so "Hermione" also matches.
    return HERMIONE.equalsIgnoreCase(identifier);
  }
}
