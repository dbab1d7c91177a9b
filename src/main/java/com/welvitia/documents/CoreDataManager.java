/*
 * Holds one process-wide registry that hands out the per-type document data managers and remembers
 * the signed-in user. Callers reach it through getInstance and must call init with a Context
 * before the first manager getter. After that, each getter builds its manager on first use with
 * the stored Context and returns that same object on later calls. changeUser replaces the cached
 * user and drops some managers so they are rebuilt for the new account. getConnectedUser reads the
 * connected user from the user table when none is cached.
 */
package com.welvitia.documents;

import android.content.Context;

import com.welvitia.db.UserTable;
import com.welvitia.documents.bookmark.BookmarkDataManager;
import com.welvitia.documents.capture.CaptureDataManager;
import com.welvitia.documents.folder.FolderDataManager;
import com.welvitia.documents.free.FreeDocumentDataManager;
import com.welvitia.documents.graphic.GraphicDataManager;
import com.welvitia.documents.note.NoteDataManager;
import com.welvitia.documents.pagecontext.PageContextDataManager;
import com.welvitia.documents.recording.RecordingDataManager;
import com.welvitia.documents.resources.ResourceDataManager;
import com.welvitia.documents.tag.TagDataManager;
import com.welvitia.user.models.UserAuthentification;

public class CoreDataManager {

    public static final String DATABASE_NAME = "datas.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Created by getInstance on its first call; every later call returns this same object.
     */
    private static CoreDataManager mInstance;
    private FolderDataManager folderDataManager;
    private NoteDataManager noteDataManager;
    private TagDataManager tagDataManager;
    private BookmarkDataManager bookmarkDataManager;
    private CaptureDataManager captureDataManager;
    private FreeDocumentDataManager freeDocumentDataManager;
    private GraphicDataManager graphicDataManager;
    private RecordingDataManager recordingDataManager;
    private ResourceDataManager resourceDataManager;
    private PageContextDataManager pageContextDataManager;
    /**
     * Set by init and passed to every manager constructor, so a manager built before init receives
     * null here.
     */
    private Context context;
    /**
     * Cache behind getConnectedUser; null means the next call reads it again from UserTable.
     */
    private UserAuthentification.UserDetails connectedUser;

    private CoreDataManager() {
    }

    public static CoreDataManager getInstance() {

        if (mInstance == null) {
            mInstance = new CoreDataManager();
        }

        return mInstance;
    }

    public FolderDataManager getFolderDataManager() {

        // Each getter follows this pattern: the first call builds the manager with the current
        // context and later calls reuse it, until changeUser clears the field (only the folder,
        // note, tag and bookmark managers are cleared there).
        if (folderDataManager == null) {
            folderDataManager = new FolderDataManager(context);
        }

        return folderDataManager;
    }

    public NoteDataManager getNoteDataManager() {

        if (noteDataManager == null) {
            noteDataManager = new NoteDataManager(context);
        }

        return noteDataManager;
    }

    public TagDataManager getTagDataManager() {

        if (tagDataManager == null) {
            tagDataManager = new TagDataManager(context);
        }

        return tagDataManager;
    }

    public BookmarkDataManager getBookmarkDataManager() {

        if (bookmarkDataManager == null) {
            bookmarkDataManager = new BookmarkDataManager(context);
        }

        return bookmarkDataManager;
    }

    public CaptureDataManager getCaptureDataManager() {

        if (captureDataManager == null) {
            captureDataManager = new CaptureDataManager(context);
        }

        return captureDataManager;
    }

    public FreeDocumentDataManager getFreeDocumentDataManager() {

        if (freeDocumentDataManager == null) {
            freeDocumentDataManager = new FreeDocumentDataManager(context);
        }

        return freeDocumentDataManager;
    }

    public GraphicDataManager getGraphicDataManager() {

        if (graphicDataManager == null) {
            graphicDataManager = new GraphicDataManager(context);
        }

        return graphicDataManager;
    }

    public RecordingDataManager getRecordingDataManager() {

        if (recordingDataManager == null) {
            recordingDataManager = new RecordingDataManager(context);
        }

        return recordingDataManager;
    }

    public ResourceDataManager getResourceDataManager() {

        if (resourceDataManager == null) {
            resourceDataManager = new ResourceDataManager(context);
        }

        return resourceDataManager;
    }

    public PageContextDataManager getPageContextDataManager() {

        if (pageContextDataManager == null) {
            pageContextDataManager = new PageContextDataManager(context);
        }

        return pageContextDataManager;
    }

    /**
     * Only stores the context; managers that were already built keep the context they were created
     * with.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Nulls exactly four managers (folder, bookmark, note, tag) so their next getter builds fresh
     * ones. The capture, free-document, graphic, recording, resource and page-context managers
     * stay cached.
     */
    public void changeUser(UserAuthentification.UserDetails user) {
        connectedUser = user;
        folderDataManager = null;
        bookmarkDataManager = null;
        noteDataManager = null;
        tagDataManager = null;
    }

    public UserAuthentification.UserDetails getConnectedUser() {
        // Loads the user lazily by opening the table, querying it and closing it again. If
        // getConnected returns null, the cache stays empty and the next call queries again.
        if (connectedUser == null) {
            UserTable userTable = new UserTable(context);
            userTable.open();
            connectedUser = userTable.getConnected();
            userTable.close();
        }
        return connectedUser;
    }
}
