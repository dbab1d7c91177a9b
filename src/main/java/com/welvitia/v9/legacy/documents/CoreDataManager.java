/*
 * A process-wide singleton that hands out one data manager per document kind (folders, notes,
 * tags, bookmarks, captures and others), each created lazily from the context given to init. It
 * also caches the connected user, read from the user table on first request. changeUser replaces
 * that user and drops the user-dependent managers, so the next getter call rebuilds them.
 */
package com.welvitia.v9.legacy.documents;

import android.content.Context;

import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkDataManager;
import com.welvitia.v9.legacy.documents.capture.CaptureDataManager;
import com.welvitia.v9.legacy.documents.folder.FolderDataManager;
import com.welvitia.v9.legacy.documents.free.FreeDocumentDataManager;
import com.welvitia.v9.legacy.documents.graphic.GraphicDataManager;
import com.welvitia.v9.legacy.documents.note.NoteDataManager;
import com.welvitia.v9.legacy.documents.pagecontext.PageContextDataManager;
import com.welvitia.v9.legacy.documents.recording.RecordingDataManager;
import com.welvitia.v9.legacy.documents.resources.ResourceDataManager;
import com.welvitia.v9.legacy.documents.tag.TagDataManager;
import com.welvitia.v9.legacy.user.models.UserAuthentification;

public class CoreDataManager {

	/**
	 * Created on the first getInstance call and never reset by the shown code.
	 */
	private static CoreDataManager instance;
	public final static String DATABASE_NAME = "datas.db";
	public final static int DATABASE_VERSION = 1;

	private FolderDataManager folderDataManager;
	private BookmarkDataManager bookmarkDataManager;
	private NoteDataManager noteDataManager;
	private CaptureDataManager captureDataManager;
	private TagDataManager tagDataManager;
	
	private RecordingDataManager recordingDataManager;
	private ResourceDataManager resourceDataManager;
	private FreeDocumentDataManager freeDocumentDataManager;
	private GraphicDataManager graphicDataManager;
	private PageContextDataManager pageContextDataManager;

	/**
	 * Set by init and handed to each manager at construction; a manager built before init keeps
	 * the null context it received, because it is cached.
	 */
	private Context context;

	private CoreDataManager() {
	}
	
	public static CoreDataManager getInstance() {
		if (instance == null)
			instance = new CoreDataManager();
		return instance;
	}

	/**
	 * Every getter follows one pattern: build the manager on first use with the current context,
	 * then return the cached one until changeUser clears it (folder, bookmark, note and tag only).
	 */
	public FolderDataManager getFolderDataManager() {
		if (folderDataManager == null)
			folderDataManager = new FolderDataManager(context);
		return folderDataManager;
	}

	public NoteDataManager getNoteDataManager() {
		if (noteDataManager == null)
			noteDataManager = new NoteDataManager(context);
		return noteDataManager;
	}

    public TagDataManager getTagDataManager() {
        if (tagDataManager == null)
            tagDataManager = new TagDataManager(context);
        return tagDataManager;
    }

	public BookmarkDataManager getBookmarkDataManager() {
		if (bookmarkDataManager == null)
			bookmarkDataManager = new BookmarkDataManager(context);
		return bookmarkDataManager;
	}
	
	public CaptureDataManager getCaptureDataManager() {
		if (captureDataManager == null)
			captureDataManager = new CaptureDataManager(context);
		return captureDataManager;
	}
	
	public FreeDocumentDataManager getFreeDocumentDataManager() {
		if (freeDocumentDataManager == null)
			freeDocumentDataManager = new FreeDocumentDataManager(context);
		return freeDocumentDataManager;
	}
	
	public GraphicDataManager getGraphicDataManager() {
		if (graphicDataManager == null)
			graphicDataManager = new GraphicDataManager(context);
		return graphicDataManager;
	}
	
	
	public RecordingDataManager getRecordingDataManager() {
		if (recordingDataManager == null)
			recordingDataManager = new RecordingDataManager(context);
		return recordingDataManager;
	}
	
	public ResourceDataManager getResourceDataManager() {
		if (resourceDataManager == null)
			resourceDataManager = new ResourceDataManager(context);
		return resourceDataManager;
	}

	public PageContextDataManager getPageContextDataManager() {
		if (pageContextDataManager == null)
			pageContextDataManager = new PageContextDataManager(context);
		return pageContextDataManager;
	}
	
	/**
	 * Must run before the first getter call, since managers capture the context when they are
	 * built and are then reused.
	 */
	public void init(Context context) {
		this.context = context;
	}

	/**
	 * Swaps the cached user and nulls the folder, bookmark, note and tag managers so the next
	 * getter call rebuilds them. The capture, recording, resource, free-document, graphic and
	 * page-context managers keep their instances.
	 */
	public void changeUser(UserAuthentification.UserDetails user) {
		connectedUser = user;
		folderDataManager = null;
		bookmarkDataManager = null;
		noteDataManager = null;
		tagDataManager = null;
	}

	private UserAuthentification.UserDetails connectedUser;
	
	
	
	/**
	 * Reads the connected user from the user table on the first call and caches it. If the table
	 * yields null, the lookup is repeated on each call until a user is found or changeUser sets
	 * one.
	 */
	public UserAuthentification.UserDetails getConnectedUser() {
		if (connectedUser == null) {
			UserTable table = new UserTable(context);
			table.open();
			connectedUser = table.getConnected();
			table.close();
		}
		return connectedUser;
	}

}
