/*
 * Models one EPUB book: catalogue metadata, licence, download and install state, and two sets of
 * version data, the installed one and the remote one reported by an update check. Instances are
 * built from a database cursor, from a user product, or by mock, and they compare equal by uid
 * alone. setRemoteInfo and markAsComplete move remote version data toward the installed fields,
 * while save, uninstall and the static loadEpubInfo reach the EPUB tables directly. Item counts
 * and loadDocumentItems gather bookmarks, captures and page annotations for the book's EAN through
 * CoreDataManager and the annotation helper.
 */
package com.welvitia.v9.legacy.EPUB;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.db.DatabaseHelper;
import com.welvitia.v9.legacy.db.EPUBTable;
import com.welvitia.v9.legacy.db.UserEPUBTable;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.dao.PageDao;
import com.welvitia.v9.legacy.reader.annotations.database.model.BookEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.legacy.user.models.UserProduct;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.service.update.UpdateInfo;
import com.welvitia.v9.shared.Application;
import com.welvitia.v9.utils.FileUtils;
import com.welvitia.v9.utils.Logger;
import com.welvitia.v9.utils.StringUtils;
import com.welvitia.v9.utils.VersionUtils;

import java.io.File;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EPUBInfo {

    /**
     * Suffix appended after the EAN when building the alternative local binary path.
     */
    private static final String ENE_EPUB_FORMAT = ".datas.binary";

    private String uid;
    private String ean;
    private String title;
    private String url;
    private String name;
    private String token;
    private Boolean downloaded;
    private long size;
    private String cover;
    private String editors;
    private String authors;
    private String categories;
    private Date license;
    private Date dateModified;
    private Boolean installed;
    private String directory;
    private String version;
    private String readerLabel;
    /**
     * Computed from the installed and remote versions, and separate from hasUpdate, which comes
     * from the stored column and is cleared by the download-state setters.
     */
    public boolean updateAvailable;
    public Boolean hasUpdate;

    private String updateInfos;
    private String updateUrl;
    private Date updateDate;

    private String remoteVersion;
    private String remoteUrl;
    private String remoteInfos;
    private Date remoteDate;

    public boolean downloading = false;
    /**
     * Only read by isLicenseExpired, where EXPIRED marks the book expired whatever the licence
     * date.
     */
    public UserEPUBTable.Status status;
    public int progress = 0;
    public int position;

    public boolean autoDownload = false;
    private EPUBSavedContext savedContext;
    private boolean oneClick;
    /**
     * An empty string means no alternative binary path is set.
     */
    private String altLocalBinaryFilePath = "";
    /**
     * Stays true until setManuelBinaryFilePath sets it from the scheme of the path it builds.
     */
    private boolean deleteLater = true;

    public EPUBInfo() {}

    /**
     * Reads columns by fixed position, so the cursor's projection must keep this column order.
     * Column 15 holds the one-click flag and columns 16 to 23 hold the installed and remote
     * version data, from which updateAvailable is computed at the end.
     */
    public EPUBInfo(Cursor cursor) {
        this.uid = cursor.getString(0);
        this.ean = cursor.getString(1);
        this.title = cursor.getString(2);
        this.url = cursor.getString(3);
        this.name = cursor.getString(4);
        this.token = cursor.getString(5);
        // Any stored value other than 1 reads as not downloaded.
        this.downloaded = (cursor.getInt(6) == 1);
        this.size = cursor.getLong(7);
        this.cover = cursor.getString(8);
        this.editors = cursor.getString(9);
        this.authors = cursor.getString(10);
        this.categories = cursor.getString(11);
        this.dateModified = DatabaseHelper.parse(cursor.getString(12));
        this.hasUpdate = (cursor.getInt(13) == 1);
        this.readerLabel = cursor.getString(14);

        if (cursor.getColumnCount() >= 15) {
            this.oneClick = (cursor.getInt(15) == 1);
        }

        //new update columns
        this.version = cursor.getString(16);
        this.updateDate = DatabaseHelper.parse(cursor.getString(17));
        this.updateInfos = cursor.getString(18);
        this.updateUrl = cursor.getString(19);

        this.remoteVersion = cursor.getString(20);
        this.remoteDate = DatabaseHelper.parse(cursor.getString(21));
        this.remoteInfos = cursor.getString(22);
        this.remoteUrl = cursor.getString(23);

        detetermineUpdateAvailable();
    }

    /**
     * Only the first catalogue entry supplies title, cover, editors, authors and categories; with
     * no entries these stay null. installed, version and the remote fields are left unset.
     */
    public EPUBInfo(UserProduct product) {
        this.uid = product.UIDProDev;
        // String concatenation turns the product EAN into its text form.
        this.ean = product.ean + "";
        if (product.entryCatalis != null) {
            this.title = product.entryCatalis.get(0).title;
            this.cover = product.entryCatalis.get(0).cover;
            this.editors = product.entryCatalis.get(0).LIEDIISC;
            this.authors = product.entryCatalis.get(0).authors;
            this.categories = product.entryCatalis.get(0).categories;
        }
        this.url = product.url;
        this.token = product.hashKey;
        this.downloaded = false;
        this.license = product.dateLimit;
        this.dateModified = product.dateModified;
        this.size = product.size;
        this.readerLabel = product.readerType.name();
    }

    /**
     * Returns the first non-expired book of the connected user whose EAN equals epubEan, or null
     * when no user is connected or none matches.
     */
    public static EPUBInfo loadEpubInfo(String epubEan, Context base) {
        UserTable userReader = new UserTable(base);
        UserEPUBTable userEpubTable = new UserEPUBTable(base);
        EPUBInfo info = null;

        userReader.open();
        UserAuthentification.UserDetails user = userReader.getConnected();
        userReader.close();
        if (user == null) {
            return null;
        }
        userEpubTable.open();
        List<EPUBInfo> infos = userEpubTable.listByUser(user.UIDUser);
        // Expired books are skipped before their EAN is compared, so an expired copy never shadows
        // an active one. The first active match ends the loop.
        for (EPUBInfo info2 : infos) {
            if (!info2.isLicenseExpired()) {  //si est actif
                if (info2.getEAN().equals(epubEan)) {
                    info = info2;
                    break;
                }
            }
        }
        userEpubTable.close();

        return info;
    }

    public boolean isManuelBinaryExists() {
        String scheme = altLocalBinaryFilePath;
        boolean fileExists = false;
        // Only file URLs are checked; any other value returns false without touching the field.
        if (URLUtil.isFileUrl(scheme)) {
            altLocalBinaryFilePath = URI.create(altLocalBinaryFilePath).getPath();
            File file = new File(altLocalBinaryFilePath);
            fileExists = file.exists();
        }
        return fileExists;
    }

    public String getManuelBinaryFilePath() {
        return altLocalBinaryFilePath;
    }

    public String getRemotBinaryFilePath() {
        // A null or empty path is returned as the empty string.
        return TextUtils.isEmpty(altLocalBinaryFilePath) ? "" : altLocalBinaryFilePath;
    }

    public void setManuelBinaryFilePath(String url) {
        this.altLocalBinaryFilePath = url + getEAN() + ENE_EPUB_FORMAT;

        deleteLater = !URLUtil.isFileUrl(altLocalBinaryFilePath);
    }

    public void clearManuelBinaryFilePath() {
        this.altLocalBinaryFilePath = "";
    }

    public boolean isDeleteLater() {
        return deleteLater;
    }

    public long getTotalSize() {
        File target = new File(getDirectory());
        long totalSize = folderSize(target);
        return totalSize;
    }

    /**
     * Sums file lengths recursively, so nested folders count toward the total, and an empty or
     * missing folder gives 0.
     */
    private long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        // listFiles() returns null when the path is missing or not a directory
        if (files == null) {
            return length;
        }
        for (File file : files) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    public boolean isOnline() {
        // readerLabel holds an enum constant name, as set by the product constructor, so the check
        // is a name comparison.
        return readerLabel.equals(UserProduct.ProductReaderType.ENEWEB.name());
    }

    @Override
    public boolean equals(Object o){
        // Equality and hashCode both depend on uid only, so two instances with null uids are equal
        // and both hash to 0.
        return ((o instanceof EPUBInfo) && TextUtils.equals(((EPUBInfo) o).uid, uid));
    }

    @Override
    public int hashCode(){
        return uid!=null ? uid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UID : " + uid + "\nISBN : " + ean + "\nTitre : " + title + "\nUrl : " + url + "\nName : " + name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEAN() {
        return ean;
    }

    public void setEAN(String ean) {
        this.ean = ean;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean isDownloaded() {
        return this.downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getEditors() {
        return editors;
    }

    public void setEditors(String editors) {
        this.editors = editors;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public Date getLicense() {
        return license;
    }

    public void setLicense(Date license) {
        this.license = license;
    }

    public boolean isLicenseExpired() {
        // A null status with a null licence date counts as not expired. The date check is against
        // the current time, so the result can change between calls.
        if ((status != null && status.equals(UserEPUBTable.Status.EXPIRED)) || (license != null && license.before(new Date()))) {
            return true;
        } else {
            return false;
        }
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public Boolean isInstalled() {
        return this.installed;
    }

    public boolean exists() {
        // A book with no directory recorded is reported as not existing, without touching the file
        // system.
        if (directory == null) {
            return false;
        } else {
            File path = new File(directory);
            return path.exists();
        }
    }

    public void setInstalled(Boolean installed) {
        this.installed = installed;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public EPUBSavedContext getSavedContext() {
        return savedContext;
    }

    public void setSavedContext(EPUBSavedContext savedContext) {
        this.savedContext = savedContext;
    }

    public String getReaderLabel() {
        return readerLabel;
    }

    public void setReaderLabel(String readerLabel) {
        this.readerLabel = readerLabel;
    }

    public long getCaptureItemsCount(boolean cartable) {
        return CoreDataManager.getInstance().getCaptureDataManager().getItemsCount(getEAN(), cartable);
    }

    public long getBookmarkItemsCount(boolean cartable) {
        return CoreDataManager.getInstance().getBookmarkDataManager().getItemsCount(getEAN(), cartable);
    }

    public long getPageEntityItemsCount(boolean cartable) {
        // Returns 0 when the book has no annotation row for the connected user or when the query
        // throws SQLException. The user table is opened for the duration and closed in finally on
        // both paths.
        long res = 0;
        UserEPUBTable userEpubTable = new UserEPUBTable(Application.getContext());
        userEpubTable.open();
        try {

            UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();
            PageDao pageDao = HelperFactory.getHelper().getPageDao();
            BookEntity book = HelperFactory.getHelper().getBookDao().queryBook(connectedUser.getUIDUser(), getEAN());
            if (book != null) {
                res = pageDao.getItemsCount(book, cartable);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            userEpubTable.close();
        }
        return res;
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
     * The remote fields are always overwritten, but updateAvailable is recomputed only when the
     * update info reports an update.
     */
    public void setRemoteInfo(UpdateInfo info) {
        remoteInfos = info.getInfos();
        remoteDate = info.getDate();
        remoteVersion = info.getVersion();
        remoteUrl = info.getUrl();

        if (!info.hasUpdate()) return;

        detetermineUpdateAvailable();
    }

    /**
     * Only ever sets the flag to true, so an earlier true survives. A blank remote version changes
     * nothing, and a blank installed version with a remote one set marks an update. Otherwise the
     * flag is set when VersionUtils.compare of remote against installed is positive.
     */
    private void detetermineUpdateAvailable() {
        if (StringUtils.isNullOrBlank(remoteVersion)) return;
        if (StringUtils.isNullOrBlank(version)) {
            this.updateAvailable = true;
        } else {
            if (VersionUtils.compare(remoteVersion, version) > 0) {
                this.updateAvailable = true;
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
     * Sums page, bookmark and capture counts with the cartable filter off; getCarttableItemsCount
     * does the same with it on.
     */
    public long getItemsCount() {
        return getPageEntityItemsCount(false) + getBookmarkItemsCount(false) + getCaptureItemsCount(false);
    }

    public long getCarttableItemsCount() {
        return getPageEntityItemsCount(true) + getBookmarkItemsCount(true) + getCaptureItemsCount(true);
    }

    /**
     * Changes only in-memory state; save must be called to persist it. The remote version data is
     * copied into the installed fields, and the update flag cleared, only when a remote version is
     * set.
     */
    public void markAsComplete() {
        this.downloading = false;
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

    public void save() {
        ContextService contextService = ServiceProvider.get(ContextService.class);
        Context context = contextService.getContext();
        // Writes through the static upsert, using the context held by ContextService.
        EPUBTable.upsert(context, this);
    }

    /**
     * Leaves the version fields and files as they are; deleteFiles removes the directory
     * separately.
     */
    public void cancel() {
        this.downloading = false;
        setInstalled(false);
        setDownloaded(false);
    }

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

    //do not update if not installed
    public boolean isUpdateAvailable() {
        // Only an explicit false blocks the flag; a null installed value still lets
        // updateAvailable through.
        if (installed != null && !installed) return false;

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
     * Builds the list in three phases, bookmarks, then captures, then page annotations, logging
     * the time each takes. It then keeps only origin items, in the same order. A SQLException
     * while loading pages is logged and the bookmarks and captures gathered so far are still
     * returned.
     */
    public List<AbstractDocumentItemModel> loadDocumentItems() {
        long start = System.currentTimeMillis();
        Log.d("EPUBInfoLoadItems", "start loading items");
        UserEPUBTable userEpubTable = new UserEPUBTable(Application.getContext());
        userEpubTable.open();
        UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

        long t1 = System.currentTimeMillis();
        float sg1 = (t1 - start) / 1000.0f;
        Log.d("EPUBInfoLoadItems", "fin loading connectedUser, time used:" + sg1 + " seconds");

        ArrayList<AbstractDocumentItemModel> items = new ArrayList<AbstractDocumentItemModel>();
        ArrayList<AbstractDocumentItemModel> filtered = new ArrayList<AbstractDocumentItemModel>();
        //get bookmarks
        CoreDataManager.getInstance().getBookmarkDataManager().loadAllByEPUBEan(getEAN());
        for (BookmarkItemModel bookmarkItem : CoreDataManager.getInstance().getBookmarkDataManager().getItems()) {
            //double check that book eans are same
            if (bookmarkItem.getEpubEan().equals(getEAN())) {
                items.add(bookmarkItem);
            }
        }
        long t2 = System.currentTimeMillis();
        float sg2 = (t2 - t1) / 1000.0f;
        Log.d("EPUBInfoLoadItems", "fin loading bookmarks, time used:" + sg2 + " seconds");
        //get catpureItems
        CoreDataManager.getInstance().getCaptureDataManager().loadAll();
        for (CaptureItemEntity captureItem : CoreDataManager.getInstance().getCaptureDataManager().getItems()) {
            //double check that book eans are same
            if (captureItem.getEpubEan().equals(getEAN())) {
                items.add(captureItem);
            }
        }
        long t3 = System.currentTimeMillis();
        float sg3 = (t3 - t2) / 1000.0f;
        Log.d("EPUBInfoLoadItems", "fin loading captureItems, time used:" + sg3 + " seconds");
        //get page items
        try {
            PageDao pageDao = HelperFactory.getHelper().getPageDao();
            BookEntity book = HelperFactory.getHelper().getBookDao().queryBook(connectedUser.getUIDUser(), getEAN());
            if (book != null) {
                List<PageEntity> pageItems = pageDao.queryForBook(book);
                for (PageEntity pageItem : pageItems) {
                    //requires book entity to call getSaveXXX function
                    pageItem.setBook(book);
                }
                items.addAll(pageItems);
            }
        } catch (SQLException e) {
            Log.e(getClass().getCanonicalName(), "Error", e);
        }

        long t4 = System.currentTimeMillis();
        float sg4 = (t4 - t3) / 1000.0f;
        Log.d("EPUBInfoLoadItems", "fin loading annotations, time used:" + sg4 + " seconds");
        //keep only origin items (those without a parent)
        for (AbstractDocumentItemModel item : items) {
            if (item.isOrigin()) {
                filtered.add(item);
            }
        }
        long t5 = System.currentTimeMillis();
        float sg5 = (t5 - t4) / 1000.0f;
        Log.d("EPUBInfoLoadItems", "fin filter origins, time used:" + sg5 + " seconds");
        userEpubTable.close();
        return filtered;
    }

    /**
     * Clears the in-memory download flags and persists the not-downloaded state through a fresh
     * EPUBTable. installed and the files on disk are left unchanged.
     */
    public void uninstall() {
        hasUpdate = false;
        downloading = false;
        progress = 0;
        setDownloaded(false);
        ContextService contextService = ServiceProvider.get(ContextService.class);
        Context context = contextService.getContext();
        EPUBTable epubTable = new EPUBTable(context);
        epubTable.open();
        epubTable.setUndownloaded(this);
        epubTable.close();
    }

    /**
     * Only the EAN is set. downloaded, installed and hasUpdate stay null, and uid stays null, so
     * all mocks compare equal.
     */
    public static EPUBInfo mock(String ean) {
        EPUBInfo epubInfo = new EPUBInfo();

        epubInfo.setEAN(ean);

        return epubInfo;
    }

}
