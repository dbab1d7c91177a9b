/*
 * Keeps one shared registry of books keyed by EAN and rebuilds, on pullAll, which annotations
 * belong to each. Books enter the registry through addEpubManager; pullAll then clears every
 * registered book's lists, loads bookmarks, notes, captures, recordings and free-document pages,
 * and files each item under the book whose EAN it carries. Items with no EAN, or an EAN not
 * registered, are dropped. After pullAll the books list holds only registered books with at least
 * one item, sorted by EAN.
 */
package com.welvitia.v9.legacy.context.bookswithdocument;

import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.documents.note.NoteItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.dao.BookDao;
import com.welvitia.v9.legacy.reader.annotations.database.dao.PageDao;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class BooksItemsManager extends AbstractBaseContextItemsManager {

    private static BooksItemsManager instance = null;

    /**
     * Every book ever registered, by EAN; pullAll never removes entries, only clearBooks does.
     */
    private final Hashtable<String, BookItem> bookDico;

    /**
     * The books shown in the grid, handed out live through getBooks.
     */
    private final List<BookItem> books;

    // Constructeurs
    private BooksItemsManager() {
        bookDico = new Hashtable<String, BookItem>();
        books = new ArrayList<BookItem>();
    }

    // Singleton
    public static BooksItemsManager getInstance() {
        // Created on first call and shared by every later caller.
        if (instance == null) {
            instance = new BooksItemsManager();
        }
        return instance;
    }

    public List<BookItem> getBooks() {
        return books;
    }

    public Set<String> getListEan() {
        // A live view of the dictionary's keys, so later registrations show up in the returned
        // set.
        return bookDico.keySet();
    }

    @Override
    public void pullAll() {

        // Emptied first so a book with no remaining items drops out of the list.
        books.clear();

        CoreDataManager.getInstance().getBookmarkDataManager().loadAll();
        List<BookmarkItemModel> bookmarkList = CoreDataManager.getInstance().getBookmarkDataManager().getItems();
        // Each registered book's lists are cleared before refilling, since the loops below only
        // add.
        for(BookItem bookItem:bookDico.values()){
            bookItem.getBookmarks().clear();
            bookItem.getNotes().clear();
            bookItem.getCaptures().clear();
            bookItem.getFreeDocuments().clear();
            bookItem.getAudios().clear();

        }
        for(BookmarkItemModel b:bookmarkList){
            if(b.getEpubEan()!=null && bookDico.containsKey(b.getEpubEan())){
                BookItem bookItem = bookDico.get(b.getEpubEan());
                bookItem.getBookmarks().add(b);
                if(!books.contains(bookItem)){
                    books.add(bookItem);
                }
            }
        }

        // Uses the items the note manager already holds; unlike the other sources it is not
        // reloaded here.
        List<NoteItemModel> noteList = CoreDataManager.getInstance().getNoteDataManager().getItems();
        for(NoteItemModel n:noteList){
            if(n.getEpubEan()!=null && bookDico.containsKey(n.getEpubEan())){
                BookItem bookItem = bookDico.get(n.getEpubEan());
                // A note already in the list is not added twice, so duplicates in the source are
                // collapsed.
                if(!bookItem.getNotes().contains(n)){
                    bookItem.getNotes().add(n);
                }
                // books.contains compares entries one by one, adding a book at most once however
                // many items it has.
                if(!books.contains(bookItem)){
                    books.add(bookItem);
                }
            }
        }

        CoreDataManager.getInstance().getCaptureDataManager().loadAll();
        List<CaptureItemEntity> captureList = CoreDataManager.getInstance().getCaptureDataManager().getItems();
        for(CaptureItemEntity c : captureList){
            if(c.getEpubEan() !=null && bookDico.containsKey(c.getEpubEan())){
                BookItem bookItem = bookDico.get(c.getEpubEan());
                if(!bookItem.getCaptures().contains(c)){
                    bookItem.getCaptures().add(c);
                }
                if(!books.contains(bookItem)){
                    books.add(bookItem);
                }
            }
        }

        CoreDataManager.getInstance().getRecordingDataManager().loadAll();
        List<RecordingItemEntity> audioList = CoreDataManager.getInstance().getRecordingDataManager().getItems();
        for(RecordingItemEntity r:audioList){
            if(r.getEpubEan()!=null && bookDico.containsKey(r.getEpubEan())){
                BookItem bookItem = bookDico.get(r.getEpubEan());
                if(!bookItem.getAudios().contains(r)){
                    bookItem.getAudios().add(r);
                }
                if(!books.contains(bookItem)){
                    books.add(bookItem);
                }
            }
        }

        try {
            PageDao pageDao = HelperFactory.getHelper().getPageDao();
            BookDao bookDao = HelperFactory.getHelper().getBookDao();
            List<PageEntity> freeDocumentList = pageDao.queryForAll();
            for(PageEntity p:freeDocumentList){
                // Fills the page's book from the database before its EAN is read, so the match
                // below sees stored values.
                bookDao.refresh(p.getBook());
                if(p.getBook().getEan() != null && bookDico.containsKey(p.getBook().getEan())){
                    BookItem bookItem = bookDico.get(p.getBook().getEan());
                    if(!bookItem.getFreeDocuments().contains(p)){
                        bookItem.getFreeDocuments().add(p);
                    }
                    if(!books.contains(bookItem)){
                        books.add(bookItem);
                    }
                }
            }
        } catch (SQLException e) {

        }

        // Orders by EAN as strings, so "10" comes before "9".
        Collections.sort(books, new Comparator<BookItem>() {
            @Override
            public int compare(BookItem o1, BookItem o2) {
                return o1.getEpubEan().compareTo(o2.getEpubEan());
            }
        });
    }

    public BookItem getBook(String epubEan) {
        return bookDico.get(epubEan);
    }

    public void addEpubManager(EPUBManager epubManager) {
        BookItem bookItem = new BookItem(epubManager);
        // Registering the same EAN again replaces the entry and removes the old item from books,
        // so each EAN appears once; the new item starts with empty lists until the next pullAll.
        BookItem previous = bookDico.put(bookItem.getEpubEan(), bookItem);
        if (previous != null) {
            books.remove(previous);
        }
        books.add(bookItem);
    }

    /**
     * Empties both the registry and the list, so a later pullAll finds no books until some are
     * added again.
     */
    public void clearBooks() {
        bookDico.clear();
        books.clear();
    }

}
