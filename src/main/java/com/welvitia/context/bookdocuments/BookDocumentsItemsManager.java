/*
 * Gathers one book's documents, identified by its ean, into a single list sorted by position.
 * Bookmarks, captures and recordings come from the shared core data managers and are kept when
 * their ean matches, and the free documents come straight from that book's record. Captures and
 * recordings are reloaded before being read, while bookmarks are read as currently held. A static
 * helper separately turns every bookmark, whatever its book, into a JSON string.
 */
package com.welvitia.context.bookdocuments;

import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.context.bookswithdocument.BooksItemsManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Data manager for all books items (bookmarks, captures, annotations(PageEntity) and audios)
 * Filter on epub ean
 */
public class BookDocumentsItemsManager extends AbstractBaseContextItemsManager {

    private String epubEan;

    public BookDocumentsItemsManager(String epubEan) {
        this.epubEan = epubEan;
    }

    /**
     * Extract items from models, filter on current epub ean and build item list
     */
    @Override
    public void pullAll() {
        // Built in a local list and assigned only at the end, so items keeps its previous contents
        // until the new list is complete.
        LinkedList<AbstractDocumentItemModel> items = new LinkedList<>();

        List<BookmarkItemModel> bookmarks = CoreDataManager.getInstance().getBookmarkDataManager().getItems();
        CoreDataManager.getInstance().getCaptureDataManager().loadAll();
        List<CaptureItemEntity> captures = CoreDataManager.getInstance().getCaptureDataManager().getItems();

        for(BookmarkItemModel bookmark : bookmarks)
        {
            // A bookmark without an ean matches no book.
            if(bookmark.getEpubEan() != null && bookmark.getEpubEan().equals(epubEan)) {
                items.add(bookmark);
            }
        }

        for(CaptureItemEntity capture : captures)
        {
            if(capture.getEpubEan().equals(epubEan)) {
                items.add(capture);
            }
        }

        // These come from the book's own record, so they need no ean check.
        List<PageEntity> annotations = BooksItemsManager.getInstance().getBook(epubEan).getFreeDocuments();
        for(PageEntity annotation : annotations)
        {
            items.add(annotation);
        }

        //get Audios
        CoreDataManager.getInstance().getRecordingDataManager().loadAll();
        for (RecordingItemEntity audio : CoreDataManager.getInstance().getRecordingDataManager().getItems()) {
            if(audio.getEpubEan().equals(epubEan))
                items.add(audio);
        }

        // Reorder items
        Collections.sort(items, new Comparator<AbstractDocumentItemModel>() {
            @Override
            public int compare(AbstractDocumentItemModel model, AbstractDocumentItemModel model2) {
                return Double.compare(model.getPosition(), model2.getPosition());
            }
        });

        this.items = items;
    }

    /**
     * Extract all bookmarks items and build json list
     * @return json formated string representing all bookmarks
     */
    public static String getJsonListBookMarks() {
        String json = "{\"bookmarks\": [";
        List<BookmarkItemModel> mark = CoreDataManager.getInstance().getBookmarkDataManager().getItems();
        int count = 0;

        // A bookmark with a resource uses its type, title and id; one without falls back to type
        // page, its page description and its page index.
        for (BookmarkItemModel bookmark : mark) {
            json += "{";
            json += "\"type\" : \"";

            json += escapeJson(bookmark.getRessource() != null ? bookmark.getRessource().type : "page");
            json +=  "\",\"ean\" : \"" + escapeJson(bookmark.getEpubEan());
            json +=  "\",\"bookTitle\" : \"" + escapeJson(bookmark.getTitle());
            json +=  "\",\"title\" : \"";
            json += escapeJson(bookmark.getRessource() != null ? bookmark.getRessource().titre : bookmark.getPageDesc());
            json +=  "\",\"id\" : \"";
            json += escapeJson(bookmark.getRessource() != null ? bookmark.getRessource().id : bookmark.getPageIndex());
            json +=  "\"}";

            // Puts a comma after every object but the last: with 3 bookmarks, count 1 and 2 get
            // commas and 3 does not.
            if (++count < mark.size()) {
                json += ",";
            }
        }
        json += "]}";

        return json;
    }

    // Escapes backslashes and quotes so values stay inside their JSON string
    private static String escapeJson(Object value) {
        // Backslashes are doubled before quotes are escaped, so a"b becomes a\"b; in the other
        // order the added backslash would be doubled as well. A null value turns into the text
        // null.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

}
