/*
 * Stores and loads reader bookmarks for the connected user. Each bookmark is kept in two places:
 * as a row through the ORM BookmarkItemDao, and as a page entry in the user's UserEPUBTable
 * record. The create, put and delete paths touch these stores and the inherited in-memory items
 * list. The loaders query bookmarks per book EAN and then enrich each one against the book's EPUB
 * manager. Bookmarks tied to a resource get their resource resolved by id, and page bookmarks get
 * a cover thumbnail from the spine item at their page index. Users and books come from the
 * CoreDataManager and BooksItemsManager singletons.
 */
package com.welvitia.documents.bookmark;

import android.content.Context;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.context.bookswithdocument.BookItem;
import com.welvitia.context.bookswithdocument.BooksItemsManager;
import com.welvitia.db.EPUBTable;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.dao.BookmarkItemDao;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookmarkDataManager extends AbstractDocumentDataManager<BookmarkItemModel> {

    public BookmarkDataManager(Context context) {
        super(context);
    }

    @Override
    public long getItemsCount() {
        long count = 0;
        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

            UserEPUBTable userEPUBTable = new UserEPUBTable(context);
            userEPUBTable.open();
            userEPUBTable.close();

            count = dao.getItemsCount(CoreDataManager.getInstance().getConnectedUser().getUIDUser());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Same count narrowed to one EPUB EAN and to rows whose origin flag matches the given value.
     */
    public long getItemsCount(String epubEAN, boolean origin) {
        long count = 0;
        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

            UserEPUBTable userEPUBTable = new UserEPUBTable(context);
            userEPUBTable.open();
            userEPUBTable.close();

            count = dao.getItemsCount(CoreDataManager.getInstance().getConnectedUser().getUIDUser(),epubEAN,origin);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public void push(BookmarkItemModel itemModel) {
        try {
            HelperFactory.getHelper().getBookmarkItemDao().update(itemModel);
        } catch (SQLException ignored) {
        }
    }

    @Override
    public void pushReorderAll() {
    }


    @Override
    public void delete(int id) {

    }

    @Override
    public void delete(BookmarkItemModel itemModel) {
        UserEPUBTable userEPUBTable = new UserEPUBTable(context);
        EPUBInfo epub = new EPUBInfo();
        epub.setUid(itemModel.getEpubUid());
        userEPUBTable.open();
        UserEPUBTable.UserEPUB userEPUB = userEPUBTable.get(CoreDataManager.getInstance().getConnectedUser(), epub);
        userEPUB.bookmarkedPages.remove(itemModel.getPageIndex());
        userEPUBTable.update(userEPUB);
        items.remove(itemModel);

        userEPUBTable.close();

        try {
            HelperFactory.getHelper().getBookmarkItemDao().delete(itemModel);
        } catch (SQLException ignored) {
        }

    }

    @Override
    protected BookmarkItemModel newItem() {
        return new BookmarkItemModel();
    }

    @Override
    public BookmarkItemModel create() {
        BookmarkItemModel bookmarkItemModel = newItem();
        UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();
        bookmarkItemModel.setUserUid(connectedUser.UIDUser);
        try {

            HelperFactory.getHelper().getBookmarkItemDao().create(bookmarkItemModel);
            items.add(bookmarkItemModel);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return bookmarkItemModel;
    }

    /**
     * Does nothing for a null model, or when no EPUB matches the bookmark's EAN.
     */
    public void put(BookmarkItemModel bookmarkItemModel) {
        if (bookmarkItemModel == null) {
            return;
        }

        EPUBTable epubTable = new EPUBTable(context);
        epubTable.open();
        EPUBInfo epubInfo = epubTable.getByEan(bookmarkItemModel.getEpubEan());
        epubTable.close();

        if (epubInfo != null) {

            UserEPUBTable userEPUBTable = new UserEPUBTable(context);
            userEPUBTable.open();

            UserEPUBTable.UserEPUB userEPUB = userEPUBTable.get(CoreDataManager.getInstance().getConnectedUser(), epubInfo);
            // The page index is recorded in the user-EPUB record before the DAO insert. An insert
            // failure is only printed, so the model is still added to items and the page stays
            // recorded.
            userEPUB.bookmarkedPages.add(bookmarkItemModel.getPageIndex());
            userEPUBTable.update(userEPUB);

            try {
                HelperFactory.getHelper().getBookmarkItemDao().create(bookmarkItemModel);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            items.add(bookmarkItemModel);

            userEPUBTable.close();
        }
    }

    /**
     * Replaces the in-memory items with the connected user's bookmarks for one book, resolving
     * each one as the other loaders do.
     */
    public void loadAllByEPUBEan(String ean) {
        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
            UserEPUBTable epubTable = new UserEPUBTable(context);
            epubTable.open();
            epubTable.close();

            UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

            if (items == null) {
                items = new ArrayList<>();
            }
            // Items are cleared before the book lookup, so an unknown EAN leaves the list empty
            // instead of keeping the old entries.
            items.clear();

            BookItem bookItem = BooksItemsManager.getInstance().getBook(ean);
            if (bookItem == null) {
                return;
            }

            List<BookmarkItemModel> bookmarkItemModels = new ArrayList<>();
            List<BookmarkItemModel> results = dao.queryAllByEan(connectedUser.getUIDUser(), bookItem.getEpubEan());
            if (results != null) {
                for (BookmarkItemModel bookmarkItemModel : results) {

                    // Resource bookmarks get their stored resource id resolved against the book.
                    // Page bookmarks take their cover from the spine item at pageIndex; for
                    // example, pageIndex 3 uses the fourth spine item's idref.
                    if (bookmarkItemModel.getRessource() != null) {
                        bookmarkItemModel.setRessource(EPUBRessource.find(bookItem.getEpubManager(), bookmarkItemModel.getRessource()
                                .id));
                    } else {
                        EPUBSpineItemref i = bookItem.getEpubManager().getEpubPackageDocument().getSpineItems().get(bookmarkItemModel
                                .getPageIndex());
                        bookmarkItemModel.setCover(bookItem.getEpubManager().getThumb(i.idref, bookmarkItemModel.getPageIndex()));
                    }

                    bookmarkItemModels.add(bookmarkItemModel);
                }
            }

            items.addAll(bookmarkItemModels);
        } catch (SQLException ignored) {
        }
    }

    /**
     * Same query and enrichment as loadAllByEPUBEan, but it fills and returns a fresh list and
     * leaves items alone. Any exception is logged, and the bookmarks collected so far are
     * returned.
     */
    public List<BookmarkItemModel> getAllOld(String ean) {
        List<BookmarkItemModel> cartItemModels = new ArrayList<>();

        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
            UserEPUBTable epubTable = new UserEPUBTable(context);
            epubTable.open();
            epubTable.close();
            UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

            BookItem bookItem = BooksItemsManager.getInstance().getBook(ean);
            if (bookItem == null) {
                return cartItemModels;
            }

            List<BookmarkItemModel> results = dao.queryAllByEan(connectedUser.getUIDUser(), bookItem.getEpubEan());
            if (results != null) {
                for (BookmarkItemModel bookmarkItemModel : results) {

                    if (bookmarkItemModel.getRessource() != null) {
                        bookmarkItemModel.setRessource(EPUBRessource.find(bookItem.getEpubManager(), bookmarkItemModel.getRessource()
                                .id));
                    } else {
                        EPUBSpineItemref i = bookItem.getEpubManager().getEpubPackageDocument().getSpineItems().get(bookmarkItemModel
                                .getPageIndex());
                        bookmarkItemModel.setCover(bookItem.getEpubManager().getThumb(i.idref, bookmarkItemModel.getPageIndex()));
                    }

                    cartItemModels.add(bookmarkItemModel);
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }

        return cartItemModels;
    }

    /**
     * Returns the first bookmark that matches. A non-null resourceId is compared
     * case-insensitively with resource bookmarks only. A null resourceId matches page bookmarks by
     * page index; for example, null and 5 return the first page bookmark whose pageIndex is 5.
     * Bookmarks visited before the match are enriched along the way. It returns null when nothing
     * matches or an exception is logged.
     */
    public BookmarkItemModel get(String epubEan, int pageIndex, String resourceId) {
        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

            UserEPUBTable epubTable = new UserEPUBTable(context);
            epubTable.open();
            epubTable.close();

            UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

            BookItem bookItem = BooksItemsManager.getInstance().getBook(epubEan);
            if (bookItem == null) {
                return null;
            }

            List<BookmarkItemModel> results = dao.queryAllByEan(connectedUser.getUIDUser(), bookItem.getEpubEan());
            if (results != null) {
                for (BookmarkItemModel bookmarkItemModel : results) {
                    if (bookmarkItemModel.getRessource() != null) {
                        EPUBRessource ressource = EPUBRessource.find(bookItem.getEpubManager(), bookmarkItemModel.getRessource().id);
                        bookmarkItemModel.setRessource(ressource);

                        if (resourceId != null && ressource.id.equalsIgnoreCase(resourceId)) {
                            return bookmarkItemModel;
                        }

                    } else {
                        EPUBSpineItemref i = bookItem.getEpubManager().getEpubPackageDocument().getSpineItems().get(bookmarkItemModel
                                .getPageIndex());
                        bookmarkItemModel.setCover(bookItem.getEpubManager().getThumb(i.idref, bookmarkItemModel.getPageIndex()));

                        if (resourceId == null && bookmarkItemModel.getPageIndex() == pageIndex) {
                            return bookmarkItemModel;
                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Gathers bookmarks across every known book that is downloaded. When ean is set, only that
     * book is included; when it is not set, all downloaded books are. The result is a new list,
     * and items is not touched.
     */
    public List<BookmarkItemModel> getAll(String ean) {
        List<BookmarkItemModel> bookmarkItemModels = new ArrayList<>();

        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

            UserEPUBTable epubTable = new UserEPUBTable(context);
            epubTable.open();
            epubTable.close();

            UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

            for (String e : BooksItemsManager.getInstance().getListEan()) {

                BookItem bookItem = BooksItemsManager.getInstance().getBook(e);

                if (bookItem == null) {
                    continue;
                }

                if (bookItem.getEpubManager().getEpub().isDownloaded() && (!StringUtils.isSet(ean) || bookItem.getEpubEan().equals(ean))) {

                    List<BookmarkItemModel> results = dao.queryAllByEan(connectedUser.getUIDUser(), bookItem.getEpubEan());

                    if (results != null) {
                        for (BookmarkItemModel bookmarkItemModel : results) {
                            if (bookmarkItemModel.getRessource() != null) {
                                bookmarkItemModel.setRessource(EPUBRessource.find(bookItem.getEpubManager(), bookmarkItemModel.getRessource()
                                        .id));
                            } else {
                                EPUBSpineItemref i = bookItem.getEpubManager().getEpubPackageDocument().getSpineItems().get(bookmarkItemModel
                                        .getPageIndex());
                                bookmarkItemModel.setCover(bookItem.getEpubManager().getThumb(i.idref, bookmarkItemModel.getPageIndex()));
                            }

                            bookmarkItemModels.add(bookmarkItemModel);
                        }
                    }

                }
            }

        } catch (Exception e) {
            Logger.error(e);
        }

        return bookmarkItemModels;
    }

    /**
     * Rebuilds items from every downloaded book. The inner try means a bookmark whose enrichment
     * throws, such as a page index outside the spine, is skipped alone while the rest are kept. An
     * SQLException aborts the loop and leaves items holding whatever was added before it.
     */
    @Override
    public void loadAll() {
        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
            UserEPUBTable epubTable = new UserEPUBTable(context);
            epubTable.open();
            epubTable.close();

            UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();
            if (items == null) {
                items = new ArrayList<>();
            }

            items.clear();

            for (String ean : BooksItemsManager.getInstance().getListEan()) {
                BookItem bookItem = BooksItemsManager.getInstance().getBook(ean);
                if (bookItem == null) {
                    continue;
                }
                if (bookItem.getEpubManager().getEpub().isDownloaded()) {
                    List<BookmarkItemModel> bookmarkItemModels = new ArrayList<>();
                    List<BookmarkItemModel> results = dao.queryAllByEan(connectedUser.getUIDUser(), bookItem.getEpubEan());
                    if (results != null) {
                        for (BookmarkItemModel bookmarkItemModel : results) {
                            try {
                                if (bookmarkItemModel.getRessource() != null) {
                                    bookmarkItemModel.setRessource(EPUBRessource.find(bookItem.getEpubManager(), bookmarkItemModel
                                            .getRessource().id));
                                } else {
                                    EPUBSpineItemref i = bookItem.getEpubManager().getEpubPackageDocument().getSpineItems().get
                                            (bookmarkItemModel
                                            .getPageIndex());
                                    bookmarkItemModel.setCover(bookItem.getEpubManager().getThumb(i.idref,
                                            bookmarkItemModel.getPageIndex()));
                                }

                                bookmarkItemModels.add(bookmarkItemModel);
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    items.addAll(bookmarkItemModels);
                }
            }
        } catch (SQLException ignored) {
        }
    }

    /**
     * Looks in the cached items first. The loop does not stop at the first hit, so if two entries
     * share an id the later one wins. On a miss it falls back to queryForId, and any exception
     * there yields null.
     */
    @Override
    public BookmarkItemModel read(int id) {
        BookmarkItemModel result = null;
        for (BookmarkItemModel itemModel : items) {
            if (itemModel.getId() == id) {
                result = itemModel;
            }
        }

        if (result == null) {
            try {
                result = HelperFactory.getHelper().getBookmarkItemDao().queryForId(id);
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel itemModel) {
        return null;
    }

    @Override
    public RuntimeExceptionDao<BookmarkItemModel, Integer> getDao() {
        return null;
    }

    /**
     * Empties the in-memory list and clears bookmarkedPages in the connected user's record for
     * every known book. DAO rows are not deleted here.
     */
    public void clearAll() {

        UserEPUBTable userEPUBTable = new UserEPUBTable(context);
        UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

        userEPUBTable.open();


        // clear memory
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        // Clear each epub
        for (String ean : BooksItemsManager.getInstance().getListEan()) {
            BookItem book = BooksItemsManager.getInstance().getBook(ean);
            if (book == null) {
                continue;
            }
            UserEPUBTable.UserEPUB userEpub = userEPUBTable.get(connectedUser, book.getEpubManager().getEpub());
            // Writes back only records that actually held pages, so books with no bookmarks are
            // not updated.
            if(userEpub.bookmarkedPages != null && !userEpub.bookmarkedPages.isEmpty()){
                userEpub.bookmarkedPages.clear();
                userEPUBTable.update(userEpub);
            }
        }

        userEPUBTable.close();

    }
}
