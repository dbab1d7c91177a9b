/*
 * Holds one user's licensed EPUB book. It carries catalog data, download and install flags,
 * licence expiry, the local directory, and two sets of version fields: the installed ones and the
 * remote ones from an update check. Instances are built from a database cursor row or a user
 * product, are looked up per connected user through the static loaders, and are written back with
 * save or uninstall. The remote fields feed the updateAvailable flag, and markAsComplete copies
 * them over the installed ones once a download finishes. Annotation, bookmark and capture counts
 * and items are read by EAN from the shared data managers and the ORM helper.
 */
package com.welvitia.EPUB;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.welvitia.db.DatabaseHelper;
import com.welvitia.db.EPUBTable;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.db.UserTable;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.dao.PageDao;
import com.welvitia.reader.annotations.database.model.BookEntity;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.update.UpdateInfo;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.user.models.UserProduct;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;
import com.dralavio.utils.VersionUtils;

import java.io.File;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EPUBInfo
{
  /**
   * Set from outside this class; an EXPIRED value makes isLicenseExpired true whatever the licence
   * date.
   */
  public  UserEPUBTable.Status status;
  private String        uid;
  private String        ean;
  private String        title;
  private String        url;
  private String        name;
  private String        token;
  private Boolean       downloaded;
  private long          size;
  private String        cover;
  private String        editors;
  private String        authors;
  private String        categories;
  private Date          dateModified;
  /**
   * Read from cursor column 13 and cleared by uninstall; it is kept apart from updateAvailable,
   * which is derived from the version fields.
   */
  public  Boolean       hasUpdate;
  /**
   * Licence end date; a date before now makes isLicenseExpired true, and null skips the date
   * check.
   */
  private Date          license;
  /**
   * Null means unknown; isUpdateAvailable treats only an explicit false as not installed.
   */
  private Boolean       installed;
  private String        directory;
  private String        readerLabel;
  private EPUBSavedContext	savedContext;
  private boolean oneClick;

  /**
   * Version of the installed copy, compared against remoteVersion; markAsComplete replaces it and
   * the other three installed update fields with the remote values.
   */
  private String        version;
  private Date updateDate;
  /**
   * Derived flag: detetermineUpdateAvailable only ever sets it to true, so only markAsComplete or
   * setUpdateAvailable clear it.
   */
  public boolean         updateAvailable;
  private String        updateInfos;
  private String        updateUrl;

  /**
   * Latest version reported by an update check, filled by setRemoteInfo or by cursor columns 20 to
   * 23.
   */
  private String          remoteVersion;
  private String          remoteUrl;
  private Date            remoteDate;
  private String          remoteInfos;
  
  public int position;
  
  @Override
  public boolean equals(Object o)
  {
    boolean result = false;
    {
      if (o instanceof EPUBInfo)
      {
        // Identity is the uid alone, matching hashCode, so two objects for the same uid with
        // different EAN or title are equal.
        result = ((EPUBInfo)o).uid.equals(uid);
      }
    }
    return result;
  }

  @Override
  public int hashCode()
  {
    int res = 0;
    // A null uid hashes to 0.
    if(uid != null)
    {
      res = uid.hashCode();
    }
    return res;
  }

  @Override
  public String toString()
  {
    return "UID : " + uid + "\n" +
           "ISBN : " + ean + "\n" +
           "Titre : " + title + "\n" +
           "Url : " + url + "\n" +
           "Name : " + name;
  }

  public EPUBInfo()
  {
    
  }
  
  public EPUBInfo(Cursor cursor)
  {
    // Columns are read by fixed position, so the query behind this cursor must select them in this
    // order: uid, ean, title, url, name, token, downloaded, size, cover, editors, authors,
    // categories, modified date, hasUpdate, reader label, one-click, then the four installed and
    // the four remote update fields.
    this.uid			  = cursor.getString(0);
    this.ean			  = cursor.getString(1);
    this.title			= cursor.getString(2);
    this.url			  = cursor.getString(3);
    this.name			  = cursor.getString(4);
    this.token			= cursor.getString(5);
    // Boolean columns are stored as integers, and only 1 counts as true.
    this.downloaded 	= (cursor.getInt(6) == 1);
    this.size			  = cursor.getLong(7);
    this.cover			= cursor.getString(8);
    this.editors        = cursor.getString(9);
    this.authors        = cursor.getString(10);
    this.categories		= cursor.getString(11);
    // Dates are stored as strings and parsed by DatabaseHelper.parse.
    this.dateModified	= DatabaseHelper.parse(cursor.getString(12));
    this.hasUpdate		= (cursor.getInt(13) == 1);
    this.readerLabel	= cursor.getString(14);
    if (cursor.getColumnCount() >= 15)
      this.oneClick 	= (cursor.getInt(15) == 1);
    this.version  = cursor.getString(16);
    this.updateDate = DatabaseHelper.parse(cursor.getString(17));
    this.updateInfos = cursor.getString(18);
    this.updateUrl = cursor.getString(19);
    this.remoteVersion  = cursor.getString(20);
    this.remoteDate = DatabaseHelper.parse(cursor.getString(21));
    this.remoteInfos = cursor.getString(22);
    this.remoteUrl = cursor.getString(23);
    // Runs last so both version strings are already set; license and status are not read from the
    // row and stay null.
    detetermineUpdateAvailable();
  }
  
  public EPUBInfo(UserProduct product)
  {
    super();
    this.uid 		  = product.UIDProDev;
    // Concatenating with an empty string stores the EAN as text, the form the EAN lookups compare
    // with equals.
    this.ean 		  = product.ean + "";
    
    // Only the first catalog entry is used; when entryCatalis is null, the title, cover, editors,
    // authors and categories stay null.
    if (product.entryCatalis != null)
    {
      this.title		    = product.entryCatalis.get(0).title;
      this.cover		    = product.entryCatalis.get(0).cover;
      this.editors      = product.entryCatalis.get(0).LIEDIISC;
      this.authors      = product.entryCatalis.get(0).authors;
      this.categories 	= product.entryCatalis.get(0).categories;
    }
    this.url		      = product.url;
    this.token	      = product.hashKey;
    // A product always starts as not downloaded; installed and directory are left unset.
    this.downloaded   = false;
    this.license	    = product.dateLimit;
    this.dateModified = product.dateModified;
    this.size		      = product.size;
    // Stores the enum constant's name, which isOnline compares against ENEWEB.
    this.readerLabel  = product.readerType.name();
  }
  
  public boolean isOnline()
  {
    return readerLabel.equals(UserProduct.ProductReaderType.ENEWEB.name());
  }


  /**
   * Returns the connected user's first book with this EAN whose licence has not expired and whose
   * downloaded flag is set, or null when none matches. Each table is opened only around its own
   * query and closed before the next is used.
   */
  public static EPUBInfo loadEpubInfo(String mEpubEan, Context context) {
    UserTable mUserTable = new UserTable(context);
    UserEPUBTable mUserEPUBTable = new UserEPUBTable(context);
    mUserTable.open();
    String mCurrentUserUID = mUserTable.getConnected().UIDUser;
    mUserTable.close();
    EPUBInfo mEpubInfo = null;
    mUserEPUBTable.open();
    for (EPUBInfo i : mUserEPUBTable.listByUser(mCurrentUserUID))
    {
      // isDownloaded returns a Boolean, so the null check comes before unboxing it.
      if (!i.isLicenseExpired() && i.isDownloaded() != null && i.isDownloaded() && i.getEAN().equals(mEpubEan))
      {
        mEpubInfo = i;
        break;
      }
    }
    mUserEPUBTable.close();
    return mEpubInfo;
  }

  /**
   * The installer's lookup (moved from the other version's copy): the connected user's first
   * unexpired book with that EAN, downloaded or not, or null when no user is connected or none
   * matches.
   */
  public static EPUBInfo loadLicensedEpubInfo(String epubEan, Context base) {
    UserTable userReader = new UserTable(base);
    UserEPUBTable userEpubTable = new UserEPUBTable(base);
    EPUBInfo info = null;

    // The user table is closed before the book table is opened, and when no user is connected the
    // method returns without opening the book table.
    userReader.open();
    UserAuthentification.UserDetails user = userReader.getConnected();
    userReader.close();
    if (user == null) {
      return null;
    }
    userEpubTable.open();
    List<EPUBInfo> infos = userEpubTable.listByUser(user.UIDUser);
    for (EPUBInfo info2 : infos) {
      // Unlike loadEpubInfo, the downloaded flag is not checked here.
      if (!info2.isLicenseExpired() && info2.getEAN().equals(epubEan)) {
        info = info2;
        break;
      }
    }
    userEpubTable.close();

    return info;
  }

  /**
   * Suffix appended to the EAN to name the manually supplied binary file.
   */
  private static final String ENE_EPUB_FORMAT = ".datas.binary";

  /**
   * Empty until setManuelBinaryFilePath runs; the getters return it as is or as an empty string.
   */
  private  String altLocalBinaryFilePath = "";
  /**
   * True unless the manual path is a file: URL; setManuelBinaryFilePath recomputes it.
   */
  private boolean deleteLater = true;


  public boolean isManuelBinaryExists() {
    if (URLUtil.isFileUrl(altLocalBinaryFilePath)) {
      altLocalBinaryFilePath = URI.create(altLocalBinaryFilePath).getPath();
      File localBinary = new File(altLocalBinaryFilePath);
      return localBinary.exists();
    } else {
      return false;
    }
  }

  public String getManuelBinaryFilePath() {
    return altLocalBinaryFilePath;
  }
  /**
   * Null and empty both give an empty string.
   */
  public String getRemotBinaryFilePath() {
    return TextUtils.isEmpty(altLocalBinaryFilePath) ? "" : altLocalBinaryFilePath;
  }

  public void setManuelBinaryFilePath(String binaryRootPath) {
    this.altLocalBinaryFilePath = binaryRootPath + getEAN() + ENE_EPUB_FORMAT;
    this.deleteLater = !URLUtil.isFileUrl(altLocalBinaryFilePath);
  }

  /**
   * Leaves deleteLater at its last value.
   */
  public void clearManuelBinaryFilePath() {
    this.altLocalBinaryFilePath = "";
  }

  public boolean isDeleteLater() {
    return deleteLater;
  }

  /**
   * Sums the byte lengths of every file under the book directory, recursing into subfolders; a
   * 100-byte file plus a folder holding a 50-byte file gives 150.
   */
  public long getTotalSize() {
    return folderSize(new File(getDirectory()));
  }

  private long folderSize(File directory) {
    long length = 0;
    for (File file : directory.listFiles()) {
      if (file.isFile())
        length += file.length();
      else
        length += folderSize(file);
    }
    return length;
  }


  public String getUid()	{     return uid;	  }
  public void setUid( String uid)  {	  this.uid = uid;	  }
  
  public String getEAN() {	  return ean;	  }
  public void setEAN(String ean)	{ this.ean = ean;	  }
  
  public String getTitle() {	  return title;	  }
  public void setTitle(String title) { this.title = title; }
  
  public String getUrl() {	  return url;	  }
  public void setUrl(String url) { this.url = url; }
  
  public String getName() {	  return name;	  }
  public void setName(String name) { this.name = name; }
  
  public String getToken() {	  return token;	  }
  public void setToken(String token) { this.token = token; }
  
  public Boolean isDownloaded() {	  return downloaded;	  }
  public void setDownloaded(Boolean downloaded) { this.downloaded = downloaded; }
  
  public long getSize() {	  return size;	  }
  public void setSize(long size) { this.size = size; }
  
  public String getCover() {	  return cover;	  }
  public void setCover(String cover) { this.cover = cover; }
  
  public String getEditors() {	  return editors;	  }
  public void setEditors(String editors) { this.editors = editors; }
  
  public String getAuthors() {	  return authors;	  }
  public void setAuthors(String authors) { this.authors = authors; }
  
  public String getCategories() {	  return categories;	  }
  public void setCategories(String categories) { this.categories = categories; }
  
  public Date getLicense() {	  return license;	  }
  public void setLicense(Date license) { this.license = license; }

  /**
   * True when the status is EXPIRED or the licence date lies before now; with both status and
   * licence null, the book never counts as expired.
   */
  public boolean isLicenseExpired()
  {
    return ((status != null && status.equals(UserEPUBTable.Status.EXPIRED)) ||
            (license != null && license.before(new Date())));
  }
  
  public Date getDateModified() {	  return dateModified;	  }
  public void setDateModified(Date dateModified) { this.dateModified = dateModified; }
  
  public Boolean isInstalled()	{	  return installed;	}
  /**
   * False when no directory is set; otherwise reports only whether that path exists on disk, not
   * what it contains.
   */
  public boolean exists()
  {
    if (directory == null)
      return false;
    File file = new File(directory);
    return file.exists();
  }
  public void setInstalled(Boolean installed) {	  this.installed = installed;	}
  
  public String getDirectory() {	  return directory;	}
  public void setDirectory(String directory) {	  this.directory = directory;	}

  public EPUBSavedContext getSavedContext() {	  return savedContext;	}
  public void setSavedContext(EPUBSavedContext contextSaver) {	  this.savedContext = contextSaver;	}

  public String getReaderLabel() { return readerLabel; }
  public void setReaderLabel(String readerLabel) { this.readerLabel = readerLabel; }

  /**
   * Counts captures for this EAN through the shared capture data manager, passing cartableOnly
   * through unchanged.
   */
  public long getCaptureItemsCount(boolean cartableOnly) {
    return CoreDataManager
        .getInstance()
        .getCaptureDataManager()
        .getItemsCount(getEAN(), cartableOnly);
  }

  public long getBookmarkItemsCount(boolean cartableOnly) {
    return CoreDataManager
        .getInstance()
        .getBookmarkDataManager()
        .getItemsCount(getEAN(), cartableOnly);
  }

  /**
   * Looks up the ORM book row for the connected user and this EAN and counts its page entities;
   * returns 0 when no such book exists or a SQLException is caught.
   */
  public long getPageEntityItemsCount(boolean cartableOnly) {
    long count = 0;
    try {
      UserEPUBTable table = new UserEPUBTable(Application.getContext());
      table.open();
      table.close();
      UserAuthentification.UserDetails connectedUser = CoreDataManager.
          getInstance()
          .getConnectedUser();

      PageDao pageDao = HelperFactory.getHelper().getPageDao();
      BookEntity bookEntity = HelperFactory.getHelper().getBookDao().queryBook(connectedUser.getUIDUser(), getEAN());

      if (bookEntity != null) {
        count = pageDao.getItemsCount(bookEntity, cartableOnly);
      }

    } catch (SQLException e) {
      e.printStackTrace();
    }

    return count;
  }

  public String getRemoteVersion() {
    return remoteVersion;
  }

  public void setRemoteVersion(String remoteVersion) {
    this.remoteVersion = remoteVersion;
  }

  public String getRemoteUrl() {
    return remoteUrl;
  }

  public void setRemoteUrl(String remoteUrl) {
    this.remoteUrl = remoteUrl;
  }

  public Date getRemoteDate() {
    return remoteDate;
  }

  public void setRemoteDate(Date remoteDate) {
    this.remoteDate = remoteDate;
  }

  public String getRemoteInfos() {
    return remoteInfos;
  }

  public void setRemoteInfos(String remoteInfos) {
    this.remoteInfos = remoteInfos;
  }

  /**
   * All four remote fields are copied even when the info reports no update; in that case
   * updateAvailable keeps its previous value.
   */
  public void setRemoteInfo(UpdateInfo info) {
    remoteInfos = info.getInfos();
    remoteDate = info.getDate();
    remoteVersion = info.getVersion();
    remoteUrl = info.getUrl();
    if (!info.hasUpdate()) {
      return;
    }
    detetermineUpdateAvailable();
  }

  /**
   * Leaves the flag untouched when no remote version is known, and sets it when no local version
   * is recorded. Otherwise it sets the flag only when VersionUtils.compare(remoteVersion, version)
   * is positive; it never resets the flag to false.
   */
  private void detetermineUpdateAvailable() {
    if (StringUtils.isNullOrBlank(remoteVersion)) {
      return;
    }
    if (StringUtils.isNullOrBlank(version)) {
      updateAvailable = true;
    } else {
      final int currentVersusRemote = VersionUtils.compare(remoteVersion, version);
      if (currentVersusRemote > 0) {
        updateAvailable = true;
      }
    }
  }

  public boolean isOneClick() {
    return oneClick;
  }

  public void setOneClick(boolean oneClick) {
    this.oneClick = oneClick;
  }

  /**
   * Total of page entities, bookmarks and captures for this book, each from a separate data
   * lookup.
   */
  public long getItemsCount()
  {
    return getPageEntityItemsCount(false) + getBookmarkItemsCount(false) + getCaptureItemsCount(false);
  }

  /**
   * Same sum with cartableOnly set to true for each source.
   */
  public long getCarttableItemsCount()
  {
    return getPageEntityItemsCount(true) + getBookmarkItemsCount(true) + getCaptureItemsCount(true);
  }

  /**
   * Marks the download finished in memory only; call save to persist. When a remote version is
   * known, the installed version, date, notes and URL take the remote values and the update flag
   * is cleared.
   */
  public void markAsComplete() {
    downloading = false;
    setInstalled(true);
    setDownloaded(true);
    if (StringUtils.isSet(getRemoteVersion())) {
      setVersion(getRemoteVersion());
      setUpdateDate(getRemoteDate());
      setUpdateInfos(getRemoteInfos());
      setUpdateUrl(getRemoteUrl());
      updateAvailable = false;
    }
  }

  /**
   * Upserts this whole object into the EPUB table, using the application context from the service
   * provider.
   */
  public void save() {
    EPUBTable
        .upsert(
            ServiceProvider
                .get(ContextService.class)
                .getContext(),
            this
        );
  }

  /**
   * Resets the in-memory flags only; nothing is written to the database or removed from disk.
   */
  public void cancel() {
    downloading = false;
    setInstalled(false);
    setDownloaded(false);
  }

  /**
   * Removes the book directory through FileUtils; the database row is not changed.
   */
  public void deleteFiles() {
    Logger.info("epubInfo.deleteFiles(), ean = " + getEAN() + ", path = " + getDirectory());
    FileUtils.delete(getDirectory());
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public Date getUpdateDate() {
    return updateDate;
  }

  public void setUpdateDate(Date updateDate) {
    this.updateDate = updateDate;
  }

  /**
   * An explicit installed value of false hides any pending update; a null installed flag passes
   * the stored value through.
   */
  public boolean isUpdateAvailable() {
    if (installed != null && !installed) {
      return false;
    }
    return updateAvailable;
  }

  public void setUpdateAvailable(boolean updateAvailable) {
    this.updateAvailable = updateAvailable;
  }

  public String getUpdateInfos() {
    return updateInfos;
  }

  public void setUpdateInfos(String updateInfos) {
    this.updateInfos = updateInfos;
  }

  public String getUpdateUrl() {
    return updateUrl;
  }

  public void setUpdateUrl(String updateUrl) {
    this.updateUrl = updateUrl;
  }

  /**
   * Transient download state set by callers; cancel, markAsComplete and uninstall reset
   * downloading, and uninstall also sets progress back to 0.
   */
  public boolean downloading = false;
  public int progress = 0;
  public boolean autoDownload = false;

  /**
   * Collects bookmarks, captures and annotation pages for this EAN, in that order, and returns
   * only those whose isOrigin is true. Each phase logs its elapsed time.
   */
  public List<AbstractDocumentItemModel> loadDocumentItems() {
    List<AbstractDocumentItemModel> documentItems = new ArrayList<>();
    List<AbstractDocumentItemModel> originItems = new ArrayList<>();

    long startTime = System.currentTimeMillis();
    Log.d("EPUBInfoLoadItems", "start loading items");


    UserEPUBTable mUserEPUBTable = new UserEPUBTable(Application.getContext());
    mUserEPUBTable.open();
    mUserEPUBTable.close();
    UserAuthentification.UserDetails connectedUser = CoreDataManager.
        getInstance()
        .getConnectedUser();
    long endTime = System.currentTimeMillis();
    Log.d("EPUBInfoLoadItems", "fin loading connectedUser, time used:" + ((float)(endTime - startTime))/1000+" seconds");
    startTime = endTime;

    CoreDataManager
        .getInstance()
        .getBookmarkDataManager()
        .loadAllByEPUBEan(getEAN());

    // The manager's items are read after loading and still filtered by EAN, so only this book's
    // bookmarks are kept.
    for (BookmarkItemModel bookmarkItemModel : CoreDataManager.getInstance().getBookmarkDataManager().getItems()) {
      if (bookmarkItemModel.getEpubEan().equals(getEAN())) {
        documentItems.add(bookmarkItemModel);
      }
    }
    endTime = System.currentTimeMillis();
    Log.d("EPUBInfoLoadItems", "fin loading bookmarks, time used:" + ((float)(endTime - startTime))/1000+" seconds");
    startTime = endTime;

    // All captures are loaded, not only this book's, so the EAN check below is what restricts
    // them.
    CoreDataManager
        .getInstance()
        .getCaptureDataManager()
        .loadAll();

    for (CaptureItemEntity captureItem : CoreDataManager
        .getInstance()
        .getCaptureDataManager()
        .getItems()) {
      if (captureItem.getEpubEan().equals(getEAN())) {
        documentItems.add(captureItem);
      }
    }
    endTime = System.currentTimeMillis();
    Log.d("EPUBInfoLoadItems", "fin loading captureItems, time used:" + ((float)(endTime - startTime))/1000+" seconds");
    startTime = endTime;

    try {
      PageDao pageDao = HelperFactory.getHelper().getPageDao();
      BookEntity bookEntity = HelperFactory.getHelper().getBookDao().queryBook(connectedUser.getUIDUser(), getEAN());

      // When no book row matches the user and EAN, no pages are added.
      if (bookEntity != null) {
        List<PageEntity> pageEntities = pageDao.queryForBook(bookEntity);

        for (PageEntity page : pageEntities) {
          // Each page gets the book entity set on it before it is returned with the other items.
          page.setBook(bookEntity);
        }

        documentItems.addAll(pageEntities);
      }
    } catch (SQLException e) {
      // SQL failures are logged, and the bookmarks and captures found so far are still returned.
      Log.e(getClass().getCanonicalName(), "Error", e);
    }

    endTime = System.currentTimeMillis();
    Log.d("EPUBInfoLoadItems", "fin loading annotations, time used:" + ((float)(endTime - startTime))/1000+" seconds");
    startTime = endTime;

    for (AbstractDocumentItemModel item : documentItems) {
      if (item.isOrigin()) {
        originItems.add(item);
      }
    }

    endTime = System.currentTimeMillis();
    Log.d("EPUBInfoLoadItems", "fin filter origins, time used:" + ((float)(endTime - startTime))/1000+" seconds");

    return originItems;
  }

  /**
   * Clears the in-memory download state and marks the stored row as not downloaded through
   * EPUBTable.setUndownloaded; files on disk are left for deleteFiles.
   */
  public void uninstall() {
    hasUpdate = false;
    downloading = false;
    progress = 0;
    setDownloaded(false);
    Context context = ServiceProvider.get(ContextService.class).getContext();
    EPUBTable epubTable = new EPUBTable(context);
    epubTable.open();
    epubTable.setUndownloaded(this);
    epubTable.close();
  }

  /**
   * Builds an instance carrying only an EAN, with the uid and every other field null or at its
   * default.
   */
  public static EPUBInfo mock(String ean) {
    EPUBInfo mock = new EPUBInfo();
    mock.setEAN(ean);

    return mock;
  }
}
