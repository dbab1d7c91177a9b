/*
 * Parses content objects from JSON and stores, deletes or lists them for the current user.
 * setContent and deleteContent both check the content type, parse the JSON with
 * ContentObject.fromJson, and then split on isHermioneContent: those objects save or delete
 * themselves, while native ones are sent by content type to the bookmark, context, document (audio
 * or capture) and annotation handlers. Those handlers work through the CoreDataManager singleton's
 * data managers and the DAOs from HelperFactory. getContents merges the local lists for the
 * requested type with the user's web contents from ContentTable, optionally filtered by EAN.
 * Native handlers read a one-based pageId, treat -1 as missing, and store a zero-based page index.
 */
package com.welvitia.service.content;

import android.content.Context;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.db.ContentTable;
import com.welvitia.db.EPUBTable;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.db.UserTable;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.RecordingController;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.dao.BookDao;
import com.welvitia.reader.annotations.database.dao.BookmarkItemDao;
import com.welvitia.reader.annotations.database.dao.PageDao;
import com.welvitia.reader.annotations.database.model.BookEntity;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.model.RectEntity;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/**
 * Declares no fields; all state lives in the singletons, tables and DAOs it calls, so any instance
 * behaves the same.
 */
public class ContentServiceImpl implements ContentService {

    @Override
    public ContentObject setContent(String contentType, String serializedContent) {
        if (!validateType(contentType)) {
            return null;
        }

        ContentObject contentObject = ContentObject.fromJson(serializedContent);
        if (contentObject == null) {
            return null;
        }

        if (contentObject.isHermioneContent()) {
            setHermioneContent(contentObject);
        } else {
            setNativeContent(contentObject);
        }

        return contentObject;
    }

    private void setNativeContent(ContentObject contentObject) {
        // A content type outside these four branches is ignored without any error.
        if (contentObject.isContentTypeOf("bookmark")) {
            saveBookmark(contentObject);
        } else if (contentObject.isContentTypeOf("context")) {
            saveContext(contentObject);
        } else if (contentObject.isContentTypeOf("document")) {
            // Depending on the subtype, we can either have a capture or an audio recording
            if (contentObject.isTypeOf("audio")) {
                saveAudio(contentObject);
            } else {
                saveCapture(contentObject);
            }
        } else if (contentObject.isContentTypeOf("annotation")) {
            saveAnnotation(contentObject);
        }
    }

    /**
     * Adds a bookmark only if none exists for the same EAN, page index and resource id, and only
     * if the book is known to EPUBTable. It records the page in the user's USER_EPUB row and then
     * creates the BookmarkItemModel row.
     */
    private void saveBookmark(ContentObject contentObject) {
        String ean = contentObject.getEan();
        int pageId = contentObject.getDataIntValue("pageId");
        String ressourceId = null;

        // There are 2 kind of bookmarks: the ones on a specific resource
        // and the ones on regular pages
        if (contentObject.getSource().equals("resource")) {
            ressourceId = contentObject.getId();
        }

        // If nothing is set, then we have a bookmark on a regular page
        if (StringUtils.isNullOrBlank(ressourceId)) {
            pageId = contentObject.getIntValue(contentObject.getId());
        }

        // if there is no page info, there's nothing to be done
        if (pageId == -1) {
            return;
        }

        // Converts the one-based page id to the zero-based index used for lookup and storage; for
        // example, pageId 5 gives index 4.
        int pageIndex = pageId - 1;

        // if the bookmark already exist, let's not do anything
        BookmarkItemModel bookmark = CoreDataManager.getInstance().getBookmarkDataManager().get(ean, pageIndex, ressourceId);
        if (bookmark != null) {
            return;
        }

        // Let's build a bookmark
        Context context = ServiceProvider.get(ContextService.class).getContext();
        EPUBInfo epubInfo = EPUBTable.getEpubInfo(context, ean);
        if (epubInfo == null) {
            return;
        }

        // The root directory is set on epubInfo before the EPUBManager is built from it, and the
        // bookmark later copies the directory back from epubManager.getEpub().
        epubInfo.setDirectory(EPUBManager.getEpubRootDirectory(epubInfo.getEAN()).getAbsolutePath());
        EPUBManager epubManager = new EPUBManager(epubInfo, context);
        // ressourceId is null for page bookmarks; when no resource is found, the page description
        // below falls back to an empty string.
        EPUBRessource epubRessource = EPUBRessource.find(epubManager, ressourceId);

        try {
            // update USER_EPUB Table
            UserAuthentification.UserDetails userDetails = CoreDataManager.getInstance().getConnectedUser();
            UserEPUBTable UETable = new UserEPUBTable(context);
            UETable.open();
            UserEPUBTable.UserEPUB userEpub = UETable.get(userDetails, epubInfo);
            userEpub.bookmarkedPages.add(pageIndex);
            UETable.open();
            UETable.update(userEpub);
            UETable.close();

            // create related bookmark item
            BookmarkItemDao bookmarkItemDao = HelperFactory.getHelper().getBookmarkItemDao();
            BookmarkItemModel bookmarkItem = new BookmarkItemModel();
            bookmarkItem.setOrigin(true);
            bookmarkItem.setUserUid(userDetails.getUIDUser());
            bookmarkItem.setEpubEan(ean);
            bookmarkItem.setDirectory(epubManager.getEpub().getDirectory());
            bookmarkItem.setTitle(contentObject.getTitle());
            bookmarkItem.setUserUid(userDetails.getUIDUser());
            bookmarkItem.setPageIndex(pageIndex);
            bookmarkItem.setEpubUid(epubManager.getEpub().getUid());
            bookmarkItem.setPageDesc(epubRessource == null ? "" : epubRessource.titre);
            bookmarkItem.setRessource(epubRessource);
            bookmarkItemDao.create(bookmarkItem);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads an image from the object's url into the book's captures directory and stores a
     * one-page capture. It is skipped if pageId is missing, if a capture already exists for the
     * same EAN and page index, if the book is unknown, or if the download fails.
     */
    private void saveCapture(ContentObject contentObject) {
        String ean = contentObject.getEan();
        String url = contentObject.getUrl();
        int pageId = contentObject.getDataIntValue("pageId");

        // If there is no pageId, then there's nothing we can do with the content
        if (pageId == -1) {
            return;
        }

        int pageIndex = pageId - 1;

        // If a capture with the exact same params(ean and pageIndex) already exist, there's nothing to be done
        CaptureItemEntity captureItem = CoreDataManager.getInstance().getCaptureDataManager().get(ean, pageIndex);
        if (captureItem != null) {
            return;
        }

        Context context = ServiceProvider.get(ContextService.class).getContext();
        EPUBInfo epubInfo = EPUBTable.getEpubInfo(context, ean);
        if (epubInfo == null) {
            return;
        }

        // Here the manager is built before setDirectory is called. Only getCurrentPageNb is read
        // from it, and that value is used in the file name below.
        EPUBManager epubManager = new EPUBManager(epubInfo, context);
        File rootDir = EPUBManager.getEpubRootDirectory(epubInfo.getEAN());
        epubInfo.setDirectory(rootDir.getAbsolutePath());

        UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

        try {
            CaptureItemEntity newCaptureItem = new CaptureItemEntity();
            newCaptureItem.setOrigin(true);
            newCaptureItem.setTitle(contentObject.getTitle());
            newCaptureItem.setEpubEan(ean);
            newCaptureItem.setIsReady(true);

            File capturesDir = new File(rootDir, "captures");
            capturesDir.mkdirs();

            // The name combines the manager's current page number with the current time in
            // milliseconds, so page 3 at time t gives "3-t.jpg".
            String filename = String.format("%s-%s.jpg", epubManager.getCurrentPageNb(), System.currentTimeMillis());
            File localCaptureFile = new File(capturesDir, filename);
            // When the download fails, the method returns before any database row is created.
            if (!FileUtils.download(url, localCaptureFile)) {
                return;
            }

            newCaptureItem.setFilePath(localCaptureFile.getPath());
            newCaptureItem.setUserUid(user.UIDUser);
            newCaptureItem.setIsLandscapeMode(false);

            // Set up pages
            int[] pages = new int[]{pageIndex};
            newCaptureItem.setPages(pages);
            newCaptureItem.setFrame(new RectEntity());

            // Persist capture in the database
            HelperFactory.getHelper().getCaptureItemDao().create(newCaptureItem);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Stores an audio recording under the numeric id taken from the object's id. It is skipped
     * when that id or the pageId is missing, when a recording already exists for the same EAN and
     * page index, or when a recording already has that id.
     */
    private void saveAudio(ContentObject contentObject) {
        String ean = contentObject.getEan();
        String url = contentObject.getUrl();
        String audioId = contentObject.getId();

        // If the id is not set, then there is nothing to be done
        int id = contentObject.getIntValue(audioId);
        if (id == -1) {
            return;
        }

        int pageId = contentObject.getDataIntValue("pageId");

        // If there is no pageId, then there is nothing we can do with the content
        if (pageId == -1) {
            return;
        }

        int pageIndex = pageId - 1;

        // If a recording with the exact same params(ean and pageIndex) already exist, there's nothing to be done
        RecordingItemEntity recordingItem = CoreDataManager.getInstance().getRecordingDataManager().get(ean, pageIndex);
        if (recordingItem != null) {
            return;
        }

        // Also, if a recording with the same id already exist, there's nothing to be done
        recordingItem = CoreDataManager.getInstance().getRecordingDataManager().read(id);
        if (recordingItem != null) {
            return;
        }

        Context context = ServiceProvider.get(ContextService.class).getContext();
        EPUBInfo epubInfo = EPUBTable.getEpubInfo(context, ean);
        if (epubInfo == null) {
            return;
        }

        File rootDir = EPUBManager.getEpubRootDirectory(epubInfo.getEAN());
        epubInfo.setDirectory(rootDir.getAbsolutePath());

        UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

        try {
            RecordingItemEntity newRecordingItem = new RecordingItemEntity();
            newRecordingItem.setId(id);
            newRecordingItem.setTitle(contentObject.getTitle());
            newRecordingItem.setUserUid(user.getUIDUser());
            newRecordingItem.setEpubEan(contentObject.getEan());

            int[] pages = new int[]{pageIndex};
            newRecordingItem.setPages(pages);

            // Download file under recording directory
            File recordingsDirectory = new File(rootDir, "recordings");
            recordingsDirectory.mkdirs();

            // epubInfo's directory was just set to rootDir, so this path points inside the
            // recordings directory created above. The file name is the current milliseconds with
            // an .m4a extension, formatted with Locale.US.
            File file = org.apache.commons.io.FileUtils.getFile(epubInfo.getDirectory(),
                    "recordings",
                    String.format(Locale.US, "%s.m4a", System.currentTimeMillis()));
            if (!FileUtils.download(url, file)) {
                return;
            }

            newRecordingItem.setFilePath(file.getPath());
            // The duration is read from the downloaded file, so it must run after the download
            // succeeds.
            newRecordingItem.setDuration(RecordingController.getDuration(file.getPath()));

            newRecordingItem.setIsReady(true);
            // The row is created first and then given the incoming id through updateId, so a later
            // read(id) duplicate check can find it.
            HelperFactory.getHelper().getRecordingItemDao().create(newRecordingItem);
            HelperFactory.getHelper().getRecordingItemDao().updateId(newRecordingItem, id);

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Saves the annotation text for one page or a pair of pages in the user's book. Nothing
     * happens when androidfirstPage is missing or the annotation text is blank.
     */
    private void saveAnnotation(ContentObject contentObject) {
        String ean = contentObject.getEan();
        String androidannotation = contentObject.getDataValue("androidannotation");
        int androidfirstPage = contentObject.getDataIntValue("androidfirstPage");


        if (androidfirstPage == -1|StringUtils.isNullOrBlank(androidannotation)) {
            return;
        }

        // Unlike the bookmark, capture and audio handlers, this one takes the user from
        // UserTable.getCurrentUser.
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();

        PageEntity pageItem = new PageEntity();
        pageItem.setOrigin(true);
        pageItem.setFirstPage(androidfirstPage);
        pageItem.setTitle(contentObject.getTitle());
        pageItem.setUserUid(user.getUIDUser());
        pageItem.setEpubEan(ean);
        pageItem.setSinglePage(contentObject.getDataBoolValue("androidisSinglePage"));

        int androidsecondPage = contentObject.getDataIntValue("androidsecondPage");
        // A second page marks a double-page spread and overrides the androidisSinglePage flag. For
        // example, first page 4 and second page 5 give a two-page entry even if the flag was true.
        if (androidsecondPage > -1) {
            pageItem.setSinglePage(false);
            pageItem.setSecondPage(androidsecondPage);
        }

        BookEntity book = new BookEntity();
        book.setEan(ean);
        book.setUserId(user.getUIDUser());

        try {
            BookDao bookDao = HelperFactory.getHelper().getBookDao();
            PageDao pageDao = HelperFactory.getHelper().getPageDao();
            // The book row for this EAN and user is created when missing, so the page can be
            // linked to it before queryPage searches for a match.
            pageItem.setBook(bookDao.createIfBookNotExists(book));

            PageEntity foundPage = pageDao.queryPage(pageItem);
            // An existing page is rewritten only when its stored annotation is set and differs
            // from the incoming text. If an existing page has no annotation, nothing is changed.
            if (foundPage != null) {
                if (StringUtils.isSet(foundPage.getAnnotation()) && !foundPage.getAnnotation().equals(androidannotation)) {
                    foundPage.setAnnotation(androidannotation);
                    pageDao.update(foundPage);
                }

            } else {
                pageItem.setAnnotation(androidannotation);
                pageDao.create(pageItem);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private void saveContext(ContentObject contentObject) {
        // Context values are keyed by EAN and the object's id, and the stored value is the data
        // field "value".
        CoreDataManager.getInstance().getPageContextDataManager()
                .save(contentObject.getEan(), contentObject.getId(), contentObject.getDataValue("value"));
    }

    @Override
    public ContentObjectResult deleteContent(String contentType, String serializedContent) {
        if (!validateType(contentType)) {
            return ContentObjectResult.error("Invalid contentType");
        }

        ContentObject co = ContentObject.fromJson(serializedContent);
        if (co == null) {
            return ContentObjectResult.error("Invalid contentObject");
        }

        boolean result;
        if (co.isHermioneContent()) {
            result = deleteHermioneContent(co);
        } else {
            result = deleteNativeContent(co);
        }

        if (result) {
            return ContentObjectResult.success(co);
        }

        return ContentObjectResult.error("error while deleting contentObject");
    }

    /**
     * Returns false for an unknown content type, which deleteContent turns into an error result.
     */
    private boolean deleteNativeContent(ContentObject co) {
        if (co.isContentTypeOf("context")) {
            return deleteContext(co);
        } else if (co.isContentTypeOf("bookmark")) {
            return deleteBookmark(co);
        } else if (co.isContentTypeOf("document")) {
            if (co.isTypeOf("audio")) {
                return deleteAudio(co);
            } else {
                return deleteCapture(co);
            }
        } else if (co.isContentTypeOf("annotation")) {
            return deleteAnnotation(co);
        }

        return false;
    }

    /**
     * Looks up the context by EAN and id and returns false when none is found, so deleting an
     * absent context counts as an error.
     */
    private boolean deleteContext(ContentObject co) {
        PageContextItemModel deleteContext = CoreDataManager.getInstance().getPageContextDataManager().load(
                co.getEan(),
                co.getId()
        );

        if (deleteContext == null) {
            return false;
        }

        CoreDataManager.getInstance().getPageContextDataManager().delete(deleteContext);

        return true;
    }

    /**
     * Builds the same page key as saveAnnotation (EAN, first page, optional second page, book) so
     * that queryPage finds the stored row. The annotation cache for the page is cleared before the
     * row is deleted. As in saving, the book row may be created as a side effect.
     */
    private boolean deleteAnnotation(ContentObject co) {
        String ean = co.getEan();
        int androidfirstPage = co.getDataIntValue("androidfirstPage");
        if (androidfirstPage == -1) {
            return false;
        }

        UserAuthentification.UserDetails user = UserTable.getCurrentUser();

        PageEntity pageItem = new PageEntity();
        pageItem.setEpubEan(ean);
        pageItem.setFirstPage(androidfirstPage);
        pageItem.setSinglePage(co.getDataBoolValue("androidisSinglePage"));

        int androidsecondPage = co.getDataIntValue("androidsecondPage");
        if (androidsecondPage > -1) {
            pageItem.setSinglePage(false);
            pageItem.setSecondPage(androidsecondPage);
        }

        BookEntity book = new BookEntity();
        book.setEan(ean);
        book.setUserId(user.getUIDUser());

        PageEntity foundPage;
        try {
            BookDao bookDao = HelperFactory.getHelper().getBookDao();
            PageDao pageDao = HelperFactory.getHelper().getPageDao();
            pageItem.setBook(bookDao.createIfBookNotExists(book));

            foundPage = pageDao.queryPage(pageItem);
            if (foundPage != null) {
                EPUBUtils.clearAnnotationCache(foundPage);
                pageDao.delete(foundPage);
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }

        // True only when a matching page was found and deleted without an exception.
        return foundPage != null;
    }

    /**
     * Finds the bookmark using the same resource-id and page rules as saveBookmark, and deletes it
     * only through the bookmark data manager.
     */
    private boolean deleteBookmark(ContentObject co) {
        BookmarkItemModel bookmarkItem = null;

        String ean = co.getEan();
        int pageId = co.getDataIntValue("pageId");
        String ressourceId = null;

        // There are 2 kind of bookmarks: the ones on a specific resource
        // and the ones on regular pages
        if (co.getSource().equals("resource")) {
            ressourceId = co.getId();
        }

        // If nothing is set, then we have a bookmark on a regular page
        if (StringUtils.isNullOrBlank(ressourceId)) {
            pageId = co.getIntValue(co.getId());
        }

        // if there is no page info, there's nothing to be done
        if (pageId == -1) {
            return false;
        }

        // The one-based pageId becomes a zero-based index here, just as when saving.
        bookmarkItem = CoreDataManager.getInstance().getBookmarkDataManager().get(ean, pageId - 1, ressourceId);
        if (bookmarkItem == null) {
            return false;
        }

        CoreDataManager.getInstance().getBookmarkDataManager().delete(bookmarkItem);

        // TODO: handle removal of bookmark in User_Epub table

        return true;
    }

    /**
     * Captures are matched by EAN and zero-based page index only. The url and id of the incoming
     * object play no part in the match.
     */
    private boolean deleteCapture(ContentObject co) {
        CaptureItemEntity toDelete = null;

        String ean = co.getEan();
        int pageId = co.getDataIntValue("pageId");

        // if there is no page info, there's nothing to be done
        if (pageId == -1) {
            return false;
        }

        toDelete = CoreDataManager.getInstance().getCaptureDataManager().get(ean, pageId - 1);
        if (toDelete == null) {
            return false;
        }

        CoreDataManager.getInstance().getCaptureDataManager().delete(toDelete);

        return true;
    }

    /**
     * Recordings are matched by EAN and page index, not by the numeric id used when saving. Of the
     * recordings on a page, only the one that get returns is removed.
     */
    private boolean deleteAudio(ContentObject co) {
        RecordingItemEntity toDelete = null;

        String ean = co.getEan();
        int pageId = co.getDataIntValue("pageId");

        // if there is no page info, there's nothing to be done
        if (pageId == -1) {
            return false;
        }

        toDelete = CoreDataManager.getInstance().getRecordingDataManager().get(ean, pageId - 1);
        if (toDelete == null) {
            return false;
        }

        CoreDataManager.getInstance().getRecordingDataManager().delete(toDelete);

        return true;
    }

    private boolean deleteHermioneContent(ContentObject co) {
        return co.delete();
    }

    /**
     * Sets the current user's UID on the object before it saves itself. Failures are logged, and
     * setContent still returns the object.
     */
    private void setHermioneContent(ContentObject contentObject) {
        try {
            UserAuthentification.UserDetails user = UserTable.getCurrentUser();
            contentObject.setUser(user.UIDUser);
            contentObject.save();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public ContentObjectCollection getContents(String contentType, ContentOptionCollection _options) {
        if (!validateType(contentType)) {
            return ContentObjectCollection.empty();
        }

        String ean = _options.getValue("ean");
        // The literal string "null", in any case, is treated as no EAN filter, so the queries
        // below cover all of the user's books.
        if (ean != null && ean.equalsIgnoreCase("null")) {
            ean = null;
        }

        ContentObjectCollection contents = new ContentObjectCollection();

        // "all" selects every local category. "document" maps to captures and "audio" maps to
        // recordings.
        if (contentType.equals("all") | contentType.equals("context")) {
            contents.addPageContexts(getPageContext(ean));
        }

        if (contentType.equals("all") | contentType.equals("bookmark")) {
            contents.addBookmarks(getBookmarks(ean));
        }

        if (contentType.equals("all") | contentType.equals("document")) {
            contents.addCaptures(getCaptures(ean));
        }

        if (contentType.equals("all") | contentType.equals("audio")) {
            contents.addAudios(getAudios(ean));
        }

        if (contentType.equals("all") | contentType.equals("annotation")) {
            contents.addAnnotations(getAnnotations(ean));
        }

        // Web contents are added whatever contentType was requested, filtered only by EAN.
        ContentObjectCollection remoteContents = getWebContents(ean);
        if (remoteContents != null) {
            contents.addAll(remoteContents);
        }

        // removeUser runs on the merged collection, so it covers the remote entries too.
        contents.removeUser();

        return contents;
    }

    /**
     * Package-private so that all three public entry points share the same
     * ContentObject.isSupported check.
     */
    boolean validateType(String contentType) {
        return ContentObject.isSupported(contentType);
    }

    private List<PageContextItemModel> getPageContext(String ean) {
        return CoreDataManager.getInstance().getPageContextDataManager().getAll(ean);
    }

    private List<BookmarkItemModel> getBookmarks(String ean) {
        return CoreDataManager.getInstance().getBookmarkDataManager().getAll(ean);
    }

    private List<CaptureItemEntity> getCaptures(String ean) {
        return CoreDataManager.getInstance().getCaptureDataManager().getAll(ean);
    }

    private List<RecordingItemEntity> getAudios(String ean) {
        return CoreDataManager.getInstance().getRecordingDataManager().getAll(ean);
    }

    /**
     * Uses the current user's UID. ean may be null here when no filter was given.
     */
    private ContentObjectCollection getWebContents(String ean) {
        String uidUser = UserTable.getCurrentUser().UIDUser;
        return ContentTable.getAllWebContents(uidUser, ean);
    }

    /**
     * With a null or blank EAN, returns every annotated page of the user. Otherwise it looks up
     * the user's book for that EAN and returns its pages. Returns null when that book does not
     * exist or when a query throws.
     */
    private List<PageEntity> getAnnotations(String ean) {
        UserAuthentification.UserDetails user=UserTable.getCurrentUser();
        BookEntity book = null;
        List<PageEntity> pages = null;

        try {
            if (StringUtils.isNullOrBlank(ean)) {
                // get all annotations of the user
                pages = HelperFactory.getHelper().getPageDao().queryForUser(user.getUIDUser());
            } else {
                book = HelperFactory.getHelper().getBookDao().queryBook(user.getUIDUser(), ean);
                if (book == null) {
                    return null;
                }
                pages = HelperFactory.getHelper().getPageDao().queryForBookUser(book, user.getUIDUser());
            }

        } catch (Exception e) {
            Logger.error(e);
        }

        return pages;
    }

    /**
     * Both lifecycle hooks are empty, so the service needs no setup or teardown before its methods
     * are called.
     */
    @Override
    public void initialize() {
    }

    @Override
    public void uninitialize() {
    }
}
