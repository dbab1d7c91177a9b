/*
 * Holds one book's identity (EAN, cover, title and, when built from a manager, its directory and
 * UID) together with five lists of the annotations attached to it: bookmarks, notes, captures,
 * free documents and audio recordings. The lists are created empty and never replaced. Their
 * getters hand out the live lists, so BooksItemsManager fills and clears them in place and
 * BooksAdapter reads their sizes for the grid counters.
 */
package com.welvitia.v9.legacy.context.bookswithdocument;

import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.documents.note.NoteItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;

import java.util.ArrayList;
import java.util.List;

public class BookItem {

    /**
     * Key under which BooksItemsManager registers this book and matches annotations to it, and the
     * value the book list is sorted on.
     */
    private String epubEan;

    private String cover;

    private String title;

    private final List<BookmarkItemModel> bookmarks;

    private final List<NoteItemModel> notes;

    private final List<CaptureItemEntity> captures;

    private final List<PageEntity> freeDocuments;

    private final List<RecordingItemEntity> audios;

    private EPUBManager epubManager;

    private String directory;

    private String epubUid;

    /**
     * Built from the EPUB info alone, so epubManager, directory and epubUid stay null.
     */
    public BookItem(EPUBInfo epub) {
        this.epubEan = epub.getEAN();
        this.cover = epub.getCover();
        this.title = epub.getTitle();
        this.bookmarks = new ArrayList<>();
        this.notes = new ArrayList<>();
        this.captures = new ArrayList<>();
        this.freeDocuments = new ArrayList<>();
        this.audios = new ArrayList<>();
    }

    /**
     * Copies each field from the manager's current EPUB at construction, so a later change of that
     * EPUB does not reach these copies; the manager itself is kept for getEpubManager.
     */
    public BookItem(EPUBManager manager) {
        this.epubManager = manager;
        this.epubEan = epubManager.getEpub().getEAN();
        this.cover = epubManager.getEpub().getCover();
        this.title = epubManager.getEpub().getTitle();
        this.directory = epubManager.getEpub().getDirectory();
        this.epubUid = epubManager.getEpub().getUid();
        this.bookmarks = new ArrayList<>();
        this.notes = new ArrayList<>();
        this.captures = new ArrayList<>();
        this.freeDocuments = new ArrayList<>();
        this.audios = new ArrayList<>();
    }

    public String getEpubEan() {
        return epubEan;
    }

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
     * Returns the list itself, not a copy, so additions and clears by the caller change this
     * book's contents.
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
