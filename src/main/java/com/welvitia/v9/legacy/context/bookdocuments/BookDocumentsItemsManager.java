/*
 * Gathers the documents of one book, identified by its ean, from four sources and keeps them
 * sorted by stored position. pullAll reads bookmarks, captures, the book's free page documents and
 * recordings, keeps those whose ean matches, sorts them and replaces items in one assignment. A
 * static helper writes every bookmark, of any book, into a JSON text with escaped title fields.
 */
package com.welvitia.v9.legacy.context.bookdocuments;

import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;
import com.welvitia.v9.legacy.context.bookswithdocument.BooksItemsManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Manager of all documents of book (captures, bookmarks, annptations and audios)
 *
 */
public class BookDocumentsItemsManager extends AbstractBaseContextItemsManager {
    /** Epub ean of documents */
    private final String epubEan;

    public BookDocumentsItemsManager(String epubEan) {
        this.epubEan = epubEan;
    }

    /** Pull all EPubEan items of dataManager in the database. */
    @Override
    public void pullAll() {
        LinkedList<AbstractDocumentItemModel> docs = new LinkedList<>();

        // Bookmarks are read as already held, while captures and recordings are reloaded with
        // loadAll before their lists are read.
        List<BookmarkItemModel> allBookmarks = CoreDataManager.getInstance().getBookmarkDataManager().getItems();
        CoreDataManager.getInstance().getCaptureDataManager().loadAll();
        List<CaptureItemEntity> allCaptures = CoreDataManager.getInstance().getCaptureDataManager().getItems();


        for (BookmarkItemModel bookmark :
                allBookmarks) {
            // A bookmark without an ean matches nothing.
            if (bookmark.getEpubEan() != null && bookmark.getEpubEan().equals(this.epubEan)) {
                docs.add(bookmark);
            }
        }

        for (CaptureItemEntity capture :
                allCaptures) {
            if (capture.getEpubEan().equals(this.epubEan)) {
                docs.add(capture);
            }
        }

        // Page documents come from the book's own record, so no ean test is applied to them.
        for (PageEntity annotation : BooksItemsManager.getInstance().getBook(epubEan).getFreeDocuments()) {
            docs.add(annotation);
        }

        CoreDataManager.getInstance().getRecordingDataManager().loadAll();
        List<RecordingItemEntity> allRecording = CoreDataManager.getInstance().getRecordingDataManager().getItems();
        for (RecordingItemEntity record:allRecording
             ) {
            if (record.getEpubEan().equals(this.epubEan)){
                docs.add(record);
            }

        }

        // Reoder all items
        Collections.sort(docs, new Comparator<AbstractDocumentItemModel>() {
            // Collections.sort is stable, so items with equal positions keep their gathering
            // order: bookmarks, captures, pages, then recordings. A capture at position 0 still
            // precedes a bookmark at position 1.
            @Override
            public int compare(AbstractDocumentItemModel item1, AbstractDocumentItemModel item2) {
                return Double.compare(item1.getPosition(), item2.getPosition());
            }
        });

        // Unlike reorderAll, this does not renumber positions, and filteredItems stays as it was
        // until filter is called again.
        this.items = docs;
    }

    /** Return all bookmarks converted in JSON content. */
    public static String getJsonListBookMarks() {
        List<BookmarkItemModel> bookmarks = CoreDataManager.getInstance().getBookmarkDataManager().getItems();

        // Every value is written as a quoted string, ids included.
        String json = "{\"bookmarks\": [";

        int size = 0;
        for (BookmarkItemModel bookmark :
                bookmarks) {
            json += "{";
            json += "\"type\" : \"";
            // When the bookmark has no resource, each field falls back: the type becomes page, the
            // title becomes the page description and the id becomes the page index.
            json += bookmark.getRessource() != null ? bookmark.getRessource().type : "page";
            json += "\",\"ean\" : \"";
            json += bookmark.getEpubEan();
            json += "\",\"bookTitle\" : \"";
            json += escapeJson(bookmark.getTitle());
            json += "\",\"title\" : \"";
            json += escapeJson(bookmark.getRessource() != null ? bookmark.getRessource().titre : bookmark.getPageDesc());
            json += "\",\"id\" : \"";
            if (bookmark.getRessource() != null) {
                json += bookmark.getRessource().id;
            } else {
                json += bookmark.getPageIndex();
            }
            json += "\"}";

            // Counting written entries puts a comma after each entry but the last. With two
            // bookmarks, the first gets one since 1 < 2 and the second gets none. No bookmarks
            // give {"bookmarks": []}.
            size ++;
            if (size < bookmarks.size()) {
                json += ",";
            }
        }
        json += "]}";

        return json;
    }

    /** Escapes a value for use inside a JSON string literal; null is written as before. */
    private static String escapeJson(Object value) {
        // Null becomes the four letters null, which the caller wraps in quotes, so a reader sees a
        // string rather than a JSON null.
        if (value == null) {
            return "null";
        }
        String text = value.toString();
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
