/*
 * Holds one book's identifying data together with the bookmarks, notes, captures, free-document
 * pages and recordings attached to it, so that the books grid can show a count for each category.
 * BooksItemsManager builds items from an EPUBManager, keys them by EAN and refills the five lists
 * on each pull, while the adapter only reads their sizes. Both constructors create the five lists
 * empty, and the getters return them by reference, so callers change them in place.
 */
package com.welvitia.context.bookswithdocument;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;

import java.util.ArrayList;
import java.util.List;

public class BookItem {

	private String epubEan;
	private String epubUid;
	private String title;
	private String cover;
	private String directory;
	private List<BookmarkItemModel> bookmarks;
	private List<NoteItemModel> notes;
	private List<CaptureItemEntity> captures;
	private List<PageEntity> freeDocuments;
	private List<RecordingItemEntity> audios;
	private EPUBManager epubManager;

	/**
	 * Built from an EPUBInfo alone, so directory, uid and the manager stay null: getEpubUid,
	 * getDirectory and getEpubManager return null for items made this way.
	 */
	public BookItem(EPUBInfo epub) {
		this.epubEan = epub.getEAN();
		this.cover = epub.getCover();
		this.title = epub.getTitle();
		this.bookmarks = new ArrayList<BookmarkItemModel>();
		this.notes = new ArrayList<NoteItemModel>();
		this.captures = new ArrayList<CaptureItemEntity>();
		this.freeDocuments = new ArrayList<PageEntity>();
		this.audios = new ArrayList<RecordingItemEntity>();
	}

	/**
	 * EAN, cover, title, directory and uid are read from the manager's EPUB once, here; later
	 * changes to that EPUB are not copied into this item.
	 */
	public BookItem(EPUBManager epubManager){
		this.epubManager = epubManager;
		this.epubEan = epubManager.getEpub().getEAN();
		this.cover = epubManager.getEpub().getCover();
		this.title = epubManager.getEpub().getTitle();
		this.directory =  epubManager.getEpub().getDirectory();
		this.epubUid = epubManager.getEpub().getUid();
		this.bookmarks = new ArrayList<BookmarkItemModel>();
		this.notes = new ArrayList<NoteItemModel>();
		this.captures = new ArrayList<CaptureItemEntity>();
		this.freeDocuments = new ArrayList<PageEntity>();
		this.audios = new ArrayList<RecordingItemEntity>();
	}
	
	public String getEpubEan() {
		return epubEan;
	}

	/**
	 * Changing the EAN does not re-key BooksItemsManager's table, which still finds the item under
	 * the EAN it had when it was added.
	 */
	public void setEpubEan(String epubEan) {
		this.epubEan = epubEan;
	}

	public String getEpubUid() {
		return epubUid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Returns the live list, which the manager clears and refills in place on each pull, so a held
	 * reference sees the new contents.
	 */
	public List<BookmarkItemModel> getBookmarks() {
		return bookmarks;
	}

	public List<NoteItemModel> getNotes() {
		return notes;
	}

	public List<CaptureItemEntity> getCaptures() {
		return captures;
	}

	public List<RecordingItemEntity> getAudios() {
		return audios;
	}

	public List<PageEntity> getFreeDocuments() {
		return freeDocuments;
	}

	public EPUBManager getEpubManager() {
		return epubManager;
	}

}
