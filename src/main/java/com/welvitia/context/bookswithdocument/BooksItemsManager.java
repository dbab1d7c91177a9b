/*
 * Keeps a process-wide registry of books keyed by EAN and builds from it the list of books that
 * have at least one bookmark, note, capture, recording or free-document page. addEpubManager
 * registers a book. pullAll clears every registered book's five lists, refills them from the core
 * data managers and the page DAO, and rebuilds books from only those that received something,
 * sorted by EAN. Items with a null or unregistered EAN are skipped. The adapter reads books
 * directly, so these calls change what the grid shows.
 */
package com.welvitia.context.bookswithdocument;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.dao.BookDao;
import com.welvitia.reader.annotations.database.dao.PageDao;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class BooksItemsManager extends AbstractBaseContextItemsManager {

    /**
     * bookDico holds every registered book; books is the displayed subset after pullAll, although
     * addEpubManager also appends to it until the next pull.
     */
    private Hashtable<String, BookItem> bookDico;
	private List<BookItem> books;
    private static BooksItemsManager instance = null;

    private BooksItemsManager() {
        bookDico = new Hashtable<String, BookItem>();
        books = new ArrayList<BookItem>();
    }

    /** Static 'instance' method */
    public static BooksItemsManager getInstance() {
        if( instance == null ) {
            instance = new BooksItemsManager();
        }
        return instance;
    }

    public List<BookItem> getBooks() {
        return books;
    }

    public Set<String> getListEan() {
        return bookDico.keySet();
    }

	/**
	 * Pull all books then update local data according to retrieved data.
	 */
	@Override
	public void pullAll() {
        // books is emptied first, and only books that receive an item during this pull are put
        // back; registered books with nothing attached leave the list but stay in the table.
        books.clear();

        // Bookmarks, captures and recordings are reloaded with loadAll before they are read; notes
        // are read with no load call here, so they reflect whatever the note manager last loaded.
        CoreDataManager.getInstance().getBookmarkDataManager().loadAll();
        List<BookmarkItemModel> bookmarks = CoreDataManager.getInstance().getBookmarkDataManager().getItems();

        // Clearing the lists keeps repeated pulls from piling up; the contains checks below only
        // catch duplicates within one pull.
        for(BookItem book : bookDico.values()){
            book.getBookmarks().clear();
            book.getNotes().clear();
            book.getCaptures().clear();
            book.getFreeDocuments().clear();
            book.getAudios().clear();
        }

        // Bookmarks are added without a contains check, so each entry the bookmark manager returns
        // is counted.
        for(BookmarkItemModel bookmark : bookmarks){
            if(bookmark.getEpubEan() == null)
                continue;

            if(bookDico.containsKey(bookmark.getEpubEan())) {
                BookItem book = bookDico.get(bookmark.getEpubEan());
                book.getBookmarks().add(bookmark);

                // Keeps each book in books once: a book with two bookmarks and one note is added
                // on its first bookmark and skipped afterwards.
                if(!books.contains(book)){
                    books.add(book);
                }
            }
        }

        List<NoteItemModel> notes = CoreDataManager.getInstance().getNoteDataManager().getItems();
        for(NoteItemModel note : notes){
            if(note.getEpubEan() == null)
                continue;

            if(bookDico.containsKey(note.getEpubEan())) {
                BookItem book = bookDico.get(note.getEpubEan());
                if (!book.getNotes().contains(note)) {
                    book.getNotes().add(note);
                }
                if(!books.contains(book)){
                    books.add(book);
                }
            }
        }

        CoreDataManager.getInstance().getCaptureDataManager().loadAll();
        List<CaptureItemEntity> captures = CoreDataManager.getInstance().getCaptureDataManager().getItems();
        for(CaptureItemEntity capture : captures){
            if(capture.getEpubEan() == null)
                continue;

            if(bookDico.containsKey(capture.getEpubEan())) {
                BookItem book = bookDico.get(capture.getEpubEan());
                if (!book.getCaptures().contains(capture)) {
                    book.getCaptures().add(capture);
                }
                if(!books.contains(book)){
                    books.add(book);
                }
            }
        }

        CoreDataManager.getInstance().getRecordingDataManager().loadAll();
        List<RecordingItemEntity> recordings = CoreDataManager.getInstance().getRecordingDataManager().getItems();
        for(RecordingItemEntity record : recordings){
            if(record.getEpubEan() == null)
                continue;

            if(bookDico.containsKey(record.getEpubEan())) {
                BookItem book = bookDico.get(record.getEpubEan());
                if (!book.getAudios().contains(record)) {
                    book.getAudios().add(record);
                }
                if(!books.contains(book)){
                    books.add(book);
                }
            }
        }

        try {
            PageDao pageDao = HelperFactory.getHelper().getPageDao();
            BookDao bookDao = HelperFactory.getHelper().getBookDao();

            List<PageEntity> freeDocuments = pageDao.queryForAll();
            for (PageEntity page : freeDocuments) {
                // The page's book is refreshed from the database before its EAN is read and
                // matched against the table.
                bookDao.refresh(page.getBook());
                if (page.getBook().getEan() != null && bookDico.containsKey(page.getBook().getEan())) {
                    BookItem book = bookDico.get(page.getBook().getEan());
                    if (!book.getFreeDocuments().contains(page)) {
                        book.getFreeDocuments().add(page);
                    }
                    if(!books.contains(book)){
                        books.add(book);
                    }
                }
            }
        } catch (SQLException e) {}

        Collections.sort(books, new Comparator<BookItem>() {
            @Override
            public int compare(BookItem i1, BookItem i2) {
                // EANs are compared as strings, so "10" sorts before "9". They are never null
                // here, because every item comes from Hashtable keys, which cannot be null.
                return (i1.getEpubEan().compareTo(i2.getEpubEan()));
            }
        });
	}

    public BookItem getBook(String ean){
        return bookDico.get(ean);
    }

    /**
     * Adding an EAN again replaces the table entry and the earlier item in books.
     */
    public void addEpubManager(EPUBManager epubManager){
        BookItem book = new BookItem(epubManager);
        BookItem previous = bookDico.put(book.getEpubEan(), book);
        if (previous != null) {
            books.remove(previous);
        }
        books.add(book);
    }

    /**
     * Empties both collections; the instance itself stays in use.
     */
    public void clearBooks(){
        bookDico.clear();
        books.clear();
    }
}
