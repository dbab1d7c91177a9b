/*
 * Routes content objects that arrive as a type string plus JSON to save, delete and query
 * operations. setContent and deleteContent check the type with ContentObject.isSupported and parse
 * the JSON. Items flagged by isHermioneContent use their own save or delete. All others are
 * dispatched by content type (bookmark, context, document split into audio or capture, and
 * annotation) to helpers that write through CoreDataManager, the legacy tables and the
 * HelperFactory DAOs. getContents reads only web contents from ContentTable for the current user
 * and strips user ids before returning.
 */
package com.welvitia.v9.service.content;

import android.content.Context;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.EPUB.parser.EPUBRessource;
import com.welvitia.v9.legacy.db.ContentTable;
import com.welvitia.v9.legacy.db.EPUBTable;
import com.welvitia.v9.legacy.db.UserEPUBTable;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.documents.pagecontext.PageContextItemModel;
import com.welvitia.v9.legacy.reader.annotations.EPUBUtils;
import com.welvitia.v9.legacy.reader.annotations.RecordingController;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.dao.BookDao;
import com.welvitia.v9.legacy.reader.annotations.database.dao.BookmarkItemDao;
import com.welvitia.v9.legacy.reader.annotations.database.dao.PageDao;
import com.welvitia.v9.legacy.reader.annotations.database.model.BookEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.v9.legacy.reader.annotations.model.RectEntity;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.utils.FileUtils;
import com.welvitia.v9.utils.Logger;
import com.welvitia.v9.utils.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/**
 * Holds no fields, so every call works only from its arguments and the shared singletons
 * (ServiceProvider, CoreDataManager, HelperFactory, UserTable).
 */
public class ContentServiceImpl implements ContentService {


    /**
     * Does nothing, as does uninitialize, so no call order is needed before using the other
     * methods.
     */
    @Override
    public void initialize() {

    }

    @Override
    public void uninitialize() {

    }

    @Override
    public ContentObject setContent(String type, String jsonContentObject) {
        // An unsupported type gives null here, whereas deleteContent reports the same case as an
        // error result.
        if (!validateType(type)) return null;

        ContentObject item = ContentObject.fromJson(jsonContentObject);
        // JSON that ContentObject.fromJson cannot turn into an item also gives null.
        if (item == null) return null;

        if (item.isHermioneContent()) {
            setHermioneContent(item);

        } else {
            setNativeContent(item);
        }

        // The parsed item is returned even when a native save skipped it as a duplicate, or
        // dropped it on a missing book or failed download, so a non-null result does not prove
        // anything was stored.
        return item;
    }

    private void setNativeContent(ContentObject item) {
        // Content types matching none of these branches are silently ignored.
        if (item.isContentTypeOf("bookmark")) {
            saveBookmark(item);

        } else if (item.isContentTypeOf("context")) {
            saveContext(item);

        } else if (item.isContentTypeOf("document")) {
            // Within documents, only the "audio" type goes to recordings; every other document
            // type is saved as an image capture.
            if(item.isTypeOf("audio")){
                saveAudio(item);
            }else{
                saveCapture(item);
            }
        } else if (item.isContentTypeOf("annotation")){
            saveAnnotation(item);
        }
    }

    /**
     * Stores a bookmark in two places: the page index in the user's UserEPUB bookmarkedPages, then
     * a BookmarkItemModel row through the bookmark DAO.
     */
    private void saveBookmark(ContentObject item){
        String epubEan = item.getEan();
        int pageId = item.getDataIntValue("pageId");
        String resourceId = null;
        // A "resource" source means the item id names an EPUB resource, and that id becomes part
        // of the bookmark key.
        if(item.getSource().equals("resource")){
            resourceId = item.getId();
        }
        // Without a resource id, the page number comes from getIntValue applied to the item id,
        // replacing the data "pageId" read above.
        if(StringUtils.isNullOrBlank(resourceId)){
            pageId = item.getIntValue(item.getId());
        }
        // -1 is the sentinel for a missing page, so nothing is written.
        if(pageId == -1){
            return;
        }
        // Incoming page ids are 1-based and stored indexes 0-based, so pageId 5 becomes pageIndex
        // 4.
        int pageIndex = pageId-1;
        // Lookup by ean, page index and resource id; an existing bookmark makes the call a no-op,
        // so repeated syncs add no duplicates.
        BookmarkItemModel existingBookmarkItem = CoreDataManager.getInstance().getBookmarkDataManager().get(epubEan, pageIndex, resourceId);
        if(existingBookmarkItem != null){
            return;
        }

        Context context = ServiceProvider.get(ContextService.class).getContext();
        EPUBInfo epubInfo = EPUBTable.getEpubInfo(context, epubEan);
        // A book not in EPUBTable cannot be bookmarked, so the item is dropped.
        if(epubInfo == null) return;
        // The root directory is set before building EPUBManager, so the manager and the resource
        // lookup below work from the book's local folder.
        epubInfo.setDirectory(EPUBManager.getEpubRootDirectory(epubInfo.getEAN()).getAbsolutePath());
        EPUBManager epub = new EPUBManager(epubInfo,context);
        // The resource may come back null; the page description then falls back to an empty
        // string.
        EPUBRessource ressource = EPUBRessource.find(epub,resourceId);


        try {
            UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

            UserEPUBTable dao = new UserEPUBTable(context);
            dao.open();
            UserEPUBTable.UserEPUB userEPUB = dao.get(user, epubInfo);
            userEPUB.bookmarkedPages.add(pageIndex);
            dao.open();
            dao.update(userEPUB);
            dao.close();

            BookmarkItemDao bookmarkItemDao = HelperFactory.getHelper().getBookmarkItemDao();
            BookmarkItemModel bookmarkItemModel = new BookmarkItemModel();
            bookmarkItemModel.setOrigin(true);
            bookmarkItemModel.setUserUid(user.getUIDUser());
            bookmarkItemModel.setEpubEan(epubEan);
            bookmarkItemModel.setDirectory(epub.getEpub().getDirectory());
            bookmarkItemModel.setTitle(item.getTitle());
            bookmarkItemModel.setUserUid(user.getUIDUser());
            bookmarkItemModel.setPageIndex(pageIndex);
            bookmarkItemModel.setEpubUid(epub.getEpub().getUid());
            bookmarkItemModel.setPageDesc(ressource == null? "": ressource.titre);
            bookmarkItemModel.setRessource(ressource);
            bookmarkItemDao.create(bookmarkItemModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads a page capture image into the book's "captures" folder and records it as a
     * CaptureItemEntity on the target page.
     */
    private void saveCapture(ContentObject item){
        String epubEan = item.getEan();
        String remoteUrl = item.getUrl();
        int pageId = item.getDataIntValue("pageId");
        if(pageId == -1){
            return;
        }
        int pageIndex = pageId-1;
        // At most one capture is kept per ean and page index; an existing one stops the save
        // before any download.
        CaptureItemEntity existingCaptureItem = CoreDataManager.getInstance().getCaptureDataManager().get(epubEan, pageIndex);
        if(existingCaptureItem != null){
            return;
        }
        Context context = ServiceProvider.get(ContextService.class).getContext();

        EPUBInfo epubInfo = EPUBTable.getEpubInfo(context, epubEan);
        if(epubInfo == null) return;

        EPUBManager epub = new EPUBManager(epubInfo,context);

        File epubRootDirectory = EPUBManager.getEpubRootDirectory(epubInfo.getEAN());

        // The directory is set after EPUBManager is built here, unlike saveBookmark; the page
        // number used in the file name comes from that manager.
        epubInfo.setDirectory(epubRootDirectory.getAbsolutePath());
        UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

        try {
            CaptureItemEntity capture = new CaptureItemEntity();
            capture.setOrigin(true);
            capture.setTitle(item.getTitle());
            capture.setEpubEan(epubEan);
            capture.setIsReady(true);
            File capturesDirectory = new File(epubRootDirectory, "captures");
            // mkdirs creates the folder if needed; its result is not checked, so a failure only
            // shows up when the download fails.
            capturesDirectory.mkdirs();
            // Names follow "<current page>-<millis>.jpg"; the timestamp keeps repeated captures
            // from overwriting each other.
            File localFile = new File(capturesDirectory,String.format("%s-%s.jpg", epub.getCurrentPageNb(), System.currentTimeMillis()));
            boolean success = FileUtils.download(remoteUrl,localFile);
            // A failed download returns before the entity is created, so no record ever points at
            // a missing file.
            if(!success){
                return;
            }
            capture.setFilePath(localFile.getPath());
            capture.setUserUid(user.UIDUser);
            capture.setIsLandscapeMode(false);
            capture.setPages(new int[]{pageIndex});
            // Captures from this path are always stored in portrait mode with a default empty
            // frame rectangle.
            capture.setFrame(new RectEntity());

            HelperFactory.getHelper().getCaptureItemDao().create(capture);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Downloads an audio recording into the book's "recordings" folder and stores it under the id
     * it had at its origin.
     */
    private void saveAudio(ContentObject item){
        String epubEan = item.getEan();
        String remoteUrl = item.getUrl();
        // The origin id is read with getIntValue on the item id; -1 means it could not be read.
        int idRecordingOrigin = item.getIntValue(item.getId());
        if(idRecordingOrigin == -1){
            return;
        }
        int pageId = item.getDataIntValue("pageId");
        if(pageId == -1){
            return;
        }
        int pageIndex = pageId-1;
        // Two duplicate checks: one by ean and page index, one by origin id, so a recording
        // already stored under that id is not downloaded again.
        RecordingItemEntity existingRecording = CoreDataManager.getInstance().getRecordingDataManager().get(epubEan, pageIndex);
        if(existingRecording != null){
            return;
        }
        if(CoreDataManager.getInstance().getRecordingDataManager().read(idRecordingOrigin) != null){
            return;
        }
        Context context = ServiceProvider.get(ContextService.class).getContext();
        EPUBInfo epubInfo = EPUBTable.getEpubInfo(context, epubEan);
        if(epubInfo == null) return;

        // The directory must be set on epubInfo before the file path is built, because that path
        // uses epubInfo.getDirectory().
        File epubRootDirectory = EPUBManager.getEpubRootDirectory(epubInfo.getEAN());

        epubInfo.setDirectory(epubRootDirectory.getAbsolutePath());
        UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

        try {
            RecordingItemEntity recording = new RecordingItemEntity();
            recording.setId(idRecordingOrigin);
            recording.setTitle(item.getTitle());
            recording.setUserUid(user.getUIDUser());
            recording.setEpubEan(item.getEan());
            recording.setPages(new int[]{pageIndex});
            File recordingDirectory = new File(epubRootDirectory, "recordings");
            recordingDirectory.mkdirs();
            // This path is the root's "recordings" folder created above; Locale.US keeps the
            // millisecond digits ASCII in the "<millis>.m4a" name.
            File localFile = org.apache.commons.io.FileUtils.getFile(epubInfo.getDirectory(),"recordings", String.format(Locale.US,  "%s.m4a",System.currentTimeMillis()));
            boolean success = FileUtils.download(remoteUrl,localFile);
            if(!success){
                return;
            }
            recording.setFilePath(localFile.getPath());
            // The duration is measured from the downloaded file, so it must run after a successful
            // download.
            recording.setDuration(RecordingController.getDuration(localFile.getPath()));
            recording.setIsReady(true);
            HelperFactory.getHelper().getRecordingItemDao().create(recording);
            // After creation, updateId rewrites the stored id to the origin id, so later reads by
            // that id (as in the check above) find this row.
            HelperFactory.getHelper().getRecordingItemDao().updateId(recording,idRecordingOrigin);

        } catch (Exception e) {
            Logger.error(e);
        }

    }
    /**
     * Stores a page's annotation JSON, creating the page row or updating it only when the stored
     * JSON differs.
     */
    private void saveAnnotation(ContentObject item){
        String epubEan = item.getEan();
        String pageJSON = item.getDataValue("androidannotation");
        int firstPage = item.getDataIntValue("androidfirstPage");
        // Requires both a first page and non-blank annotation JSON; either missing drops the item.
        if(firstPage==-1 | StringUtils.isNullOrBlank(pageJSON)){
            return;
        }
        // The user comes from UserTable here, while the bookmark, capture and audio savers use
        // CoreDataManager's connected user.
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        PageEntity page = new PageEntity();
        page.setOrigin(true);
        page.setFirstPage(firstPage);
        page.setTitle(item.getTitle());
        page.setUserUid(user.getUIDUser());
        page.setEpubEan(epubEan);
        // The single-page flag from the data is overridden by any second page: firstPage 4 with
        // secondPage 5 is stored as a two-page spread, and secondPage -1 keeps the flag as sent.
        page.setSinglePage(item.getDataBoolValue("androidisSinglePage"));

        int secondPage = item.getDataIntValue("androidsecondPage");
        if(secondPage>-1){
            page.setSinglePage(false);
            page.setSecondPage(secondPage);
        }
        BookEntity book = new BookEntity();
        book.setEan(epubEan);
        book.setUserId(user.getUIDUser());
        try {
            BookDao bookDao = HelperFactory.getHelper().getBookDao();
            PageDao pageDao = HelperFactory.getHelper().getPageDao();
            // The book is created if missing and attached to the page before queryPage, so the
            // lookup matches pages of this user's book.
            page.setBook(bookDao.createIfBookNotExists(book));
            PageEntity existingPage = pageDao.queryPage(page);
            if(existingPage != null){
                // only update when the stored annotation differs
                if(!pageJSON.equals(existingPage.getAnnotation())){
                    existingPage.setAnnotation(pageJSON);
                    pageDao.update(existingPage);
                }
            }else{
                page.setAnnotation(pageJSON);
                pageDao.create(page);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Saves a key/value page context for a book, using the item id as the key and the data "value"
     * entry as the value.
     */
    private void saveContext(ContentObject item){
        String ean = item.getEan();
        String name = item.getId();
        String value = item.getDataValue("value");
        CoreDataManager.getInstance().getPageContextDataManager().save(ean,name,value);
    }

    @Override
    public ContentObjectResult deleteContent(String type, String jsonContentObject) {
        if (!validateType(type)) return ContentObjectResult.error("Invalid contentType");

        ContentObject item = ContentObject.fromJson(jsonContentObject);
        if (item == null) return ContentObjectResult.error("Invalid contentObject");


        boolean success = false;
        if (item.isHermioneContent()) success = deleteHermioneContent(item);
        else success = deleteNativeContent(item);
        // The natives report false for unknown content types and for items not found, so deleting
        // something absent is also reported as an error.
        if (!success) return ContentObjectResult.error("error while deleting contentObject");

        return ContentObjectResult.success(item);
    }

    private boolean deleteNativeContent(ContentObject item) {
        if (item.isContentTypeOf("context")) {
            return deleteContext(item);

        } else if (item.isContentTypeOf("bookmark")) {
            return deleteBookmark(item);

        } else if (item.isContentTypeOf("document")) {
            if(item.isTypeOf("audio")){
                return deleteAudio(item);
            }else{
                return deleteCapture(item);
            }

        } else if (item.isContentTypeOf("annotation")) {
            return deleteAnnotation(item);
        }
        return false;
    }

    /**
     * Looks up the context by ean and id and deletes it; false when no such context exists.
     */
    private boolean deleteContext(ContentObject item){
        String ean = item.getEan();
        String id = item.getId();
        PageContextItemModel pageContextItemModel = CoreDataManager.getInstance().getPageContextDataManager().load(ean, id);
        if(pageContextItemModel==null){
            return false;
        }
        CoreDataManager.getInstance().getPageContextDataManager().delete(pageContextItemModel);

        return true;
    }

    /**
     * Rebuilds the same page key as saveAnnotation (ean, first page, single or second page, book)
     * to find the stored page.
     */
    private boolean deleteAnnotation(ContentObject item){
        String epubEan = item.getEan();
        int firstPage = item.getDataIntValue("androidfirstPage");
        if(firstPage==-1 ){
            return false;
        }
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        PageEntity page = new PageEntity();
        page.setEpubEan(epubEan);
        page.setFirstPage(firstPage);
        page.setSinglePage(item.getDataBoolValue("androidisSinglePage"));
        int secondPage = item.getDataIntValue("androidsecondPage");
        if(secondPage>-1){
            page.setSinglePage(false);
            page.setSecondPage(secondPage);
        }
        BookEntity book = new BookEntity();
        book.setEan(epubEan);
        book.setUserId(user.getUIDUser());
        try {
            BookDao bookDao = HelperFactory.getHelper().getBookDao();
            PageDao pageDao = HelperFactory.getHelper().getPageDao();
            // The book is created if it does not exist yet, even though this path only deletes.
            page.setBook(bookDao.createIfBookNotExists(book));
            PageEntity existingPage = pageDao.queryPage(page);
            if(existingPage != null){
                // The cached annotation for the page is cleared before the row is deleted.
                EPUBUtils.clearAnnotationCache(existingPage);
                pageDao.delete(existingPage);
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Derives the page index and resource id exactly as saveBookmark does, so a bookmark is found
     * by the same key it was stored under.
     */
    private boolean deleteBookmark(ContentObject item){
        String epubEan = item.getEan();
        int pageId = item.getDataIntValue("pageId");
        String resourceId = null;
        if(item.getSource().equals("resource")){
            resourceId = item.getId();
        }

        if(StringUtils.isNullOrBlank(resourceId)){
            pageId = item.getIntValue(item.getId());
        }
        if(pageId == -1){
            return false;
        }
        int pageIndex = pageId-1;
        BookmarkItemModel existingBookmarkItem = CoreDataManager.getInstance().getBookmarkDataManager().get(epubEan, pageIndex, resourceId);
        if(existingBookmarkItem == null){
            return false;
        }
        CoreDataManager.getInstance().getBookmarkDataManager().delete(existingBookmarkItem);
        return true;
    }

    /**
     * Finds a capture by ean and 0-based page index and deletes it through the capture data
     * manager; false when none exists.
     */
    private boolean deleteCapture(ContentObject item){
        String epubEan = item.getEan();
        int pageId = item.getDataIntValue("pageId");
        if(pageId == -1){
            return false;
        }
        int pageIndex = pageId-1;
        CaptureItemEntity existingCaptureItem = CoreDataManager.getInstance().getCaptureDataManager().get(epubEan, pageIndex);
        if(existingCaptureItem == null){
            return false;
        }
        CoreDataManager.getInstance().getCaptureDataManager().delete(existingCaptureItem);

        return true;
    }

    /**
     * Audio is matched only by ean and page index here, not by origin id, and pageId is again
     * shifted from 1-based to 0-based.
     */
    private boolean deleteAudio(ContentObject item) {
        String epubEan = item.getEan();
        int pageId = item.getDataIntValue("pageId");

        if(pageId == -1){
            return false;
        }
        RecordingItemEntity recordingItem = CoreDataManager.getInstance().getRecordingDataManager().get(epubEan,pageId-1);
        if(recordingItem == null){
            return false;
        }

        CoreDataManager.getInstance().getRecordingDataManager().delete(recordingItem);
        return true;
    }

    /**
     * The object's own delete result decides whether deleteContent reports success.
     */
    private boolean deleteHermioneContent(ContentObject item) {
        return item.delete();
    }

    /**
     * Stamps the current user's uid on the item before saving; any failure is only logged.
     */
    private void setHermioneContent(ContentObject item) {
        try {
            item.setUser(UserTable.getCurrentUser().UIDUser);
            item.save();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public ContentObjectCollection getContents(String type, ContentOptionCollection options) {

        // Unsupported types return an empty collection instead of null.
        if (!validateType(type)) return ContentObjectCollection.empty();

        String ean = options.getValue("ean");
        // The literal text "null" in any letter case counts as no ean.
        if (ean != null && ean.equalsIgnoreCase("null")) ean = null;


        ContentObjectCollection items = new ContentObjectCollection();

        // WEB
        ContentObjectCollection results;
        // "all" fetches every web content of the user; other types filter by that type.
        if (type.equals("all")) results = getWebContents(ean);
        else results = getWebContents(ean, type);
        if (results == null) return ContentObjectCollection.empty();
        // User ids are stripped from every item after collecting, so results never carry the
        // owner's uid.
        items.addAll(results);

        // remove user id
        items.removeUser();

        return items;
    }

    /**
     * Package-private, so other classes in this package can check a type the same way.
     */
    boolean validateType(String type) {
        return ContentObject.isSupported(type);
    }

    /**
     * These four getters pass the ean straight to their data manager and return its full list for
     * that book.
     */
    private List<PageContextItemModel> getPageContext(String epubEan){
        return CoreDataManager.getInstance().getPageContextDataManager().getAll(epubEan);
    }

    private List<BookmarkItemModel> getBookmarks(String epubEan){
        return CoreDataManager.getInstance().getBookmarkDataManager().getAll(epubEan);
    }


    private List<CaptureItemEntity> getCaptures(String epubEan){
        return CoreDataManager.getInstance().getCaptureDataManager().getAll(epubEan);
    }

    private List<RecordingItemEntity> getAudios(String epubEan) {
        return CoreDataManager.getInstance().getRecordingDataManager().getAll(epubEan);
    }

    /**
     * Both overloads fetch web contents for the user currently in UserTable; the second also
     * filters by type.
     */
    private ContentObjectCollection getWebContents(String ean) {
        return ContentTable.getAllWebContents(UserTable.getCurrentUser().UIDUser, ean);
    }

    private ContentObjectCollection getWebContents(String ean, String type) {
        return ContentTable.getAllWebContents(UserTable.getCurrentUser().UIDUser, ean, type);
    }

    /**
     * A blank ean returns every page of the current user; an ean with no stored book returns null,
     * as does any exception.
     */
    private List<PageEntity> getAnnotations(String epubEan){
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        try {
            if(StringUtils.isNullOrBlank(epubEan)){
                return  HelperFactory.getHelper().getPageDao().queryForUser(user.getUIDUser());
            }

            BookEntity book = HelperFactory.getHelper().getBookDao().queryBook(user.getUIDUser(), epubEan);
            if(book==null){
                return  null;
            }
            return  HelperFactory.getHelper().getPageDao().queryForBookUser(book,user.getUIDUser());
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }


}
