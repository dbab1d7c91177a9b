/*
 * Loads, caches and persists reader bookmarks for the connected user, combining the ORMLite
 * bookmark DAO with the per-user EPUB table that tracks bookmarked pages. Books come from the
 * BooksItemsManager registry, and for each book the DAO rows are queried by user id and book EAN.
 * Each row is then resolved against the book's EPUB package: resource bookmarks get their full
 * EPUBRessource, and page bookmarks get a thumbnail of the spine item at their page index. The
 * load methods rebuild the inherited items cache, while getAll, getAllOld and get return fresh
 * results. put and delete write to the user-EPUB record and the DAO; create and push only to the
 * DAO.
 */
package com.welvitia.v9.legacy.documents.bookmark;

import android.content.Context;

import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.EPUB.parser.EPUBRessource;
import com.welvitia.v9.legacy.EPUB.parser.EPUBSpineItemref;
import com.welvitia.v9.legacy.context.bookswithdocument.BookItem;
import com.welvitia.v9.legacy.context.bookswithdocument.BooksItemsManager;
import com.welvitia.v9.legacy.db.EPUBTable;
import com.welvitia.v9.legacy.db.UserEPUBTable;
import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.dao.BookmarkItemDao;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.utils.Logger;
import com.welvitia.v9.utils.StringUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookmarkDataManager extends AbstractDocumentDataManager<BookmarkItemModel> {

	public BookmarkDataManager(Context ctx) {
		super(ctx);
	}

    @Override
    public RuntimeExceptionDao<BookmarkItemModel, Integer> getDao() {
        return null;
    }

    @Override
	protected BookmarkItemModel newItem() {
		return new BookmarkItemModel();
	}

	/**
	 * Rebuilds the items cache from scratch with the bookmarks of every downloaded book in the
	 * registry. A book missing from the registry or not downloaded contributes nothing.
	 */
	@Override
	public void loadAll() {

		BookItem book;
		try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

            UserEPUBTable userEpubTable = new UserEPUBTable(context);
            userEpubTable.open();
            userEpubTable.close();

			UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

			if (items == null)
				items = new ArrayList<BookmarkItemModel>();

			items.clear();

			for (String bookEan : BooksItemsManager.getInstance().getListEan()) {

				book = BooksItemsManager.getInstance().getBook(bookEan);
				if (book == null || !book.getEpubManager().getEpub().isDownloaded())
					continue;

				// One book's bookmarks are collected here first and appended in one step, so the
				// cache holds each book's bookmarks together, in DAO order.
				List<BookmarkItemModel> temp = new ArrayList<BookmarkItemModel>();

				List<BookmarkItemModel> bookmarks = dao.queryAllByEan(connectedUser.getUIDUser(), book.getEpubEan());

				if (bookmarks != null) {
					for (BookmarkItemModel bookmarkModel : bookmarks) {
						// A bookmark whose resolution throws, for instance with a page index past
						// the end of the spine, is left out while the rest of the book still
						// loads.
						try {

							// Resource bookmarks hold only a placeholder resource carrying the id,
							// and find swaps in the full resource from the book's EPUB. Page
							// bookmarks instead take their cover from the thumbnail of the spine
							// item at pageIndex; for example, pageIndex 2 uses the idref of the
							// third spine itemref.
							if (bookmarkModel.getRessource() != null) {
								bookmarkModel.setRessource(EPUBRessource.find(book.getEpubManager(), bookmarkModel.getRessource().id));
							} else {
								String idref = ((EPUBSpineItemref) book.getEpubManager().getEpubPackageDocument().getSpineItems().get(bookmarkModel.getPageIndex())).idref;
								bookmarkModel.setCover(book.getEpubManager().getThumb(idref, bookmarkModel.getPageIndex()));
							}

							temp.add(bookmarkModel);
						} catch (Exception e) {
						}
					}
				}

				items.addAll(temp);

			}
		} catch (SQLException e) {
		}
	}

	/**
	 * Same resolution as loadAll, for a single book and without the downloaded check. The cache is
	 * cleared before the book lookup, so an unknown EAN leaves it empty. Only SQLException is
	 * caught, so a bookmark that fails to resolve ends the call with that exception and leaves the
	 * cache empty.
	 */
	public void loadAllByEPUBEan(String epubEan) {

        BookItem book;
        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

            UserEPUBTable userEpubTable = new UserEPUBTable(context);
            userEpubTable.open();
            userEpubTable.close();

			UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

			if (items == null)
				items = new ArrayList<BookmarkItemModel>();

			items.clear();

			book = BooksItemsManager.getInstance().getBook(epubEan);
			if (book == null)
				return;

			List<BookmarkItemModel> temp = new ArrayList<BookmarkItemModel>();

			List<BookmarkItemModel> bookmarks = dao.queryAllByEan(connectedUser.getUIDUser(), book.getEpubEan());

			if (bookmarks != null) {
				for (BookmarkItemModel bookmarkModel : bookmarks) {
					if (bookmarkModel.getRessource() != null) {
						bookmarkModel.setRessource(EPUBRessource.find(book.getEpubManager(), bookmarkModel.getRessource().id));
					} else {
						String idref = ((EPUBSpineItemref) book.getEpubManager().getEpubPackageDocument().getSpineItems().get(bookmarkModel.getPageIndex())).idref;
						bookmarkModel.setCover(book.getEpubManager().getThumb(idref, bookmarkModel.getPageIndex()));
					}

					temp.add(bookmarkModel);
				}
			}


			items.addAll(temp);
		} catch (SQLException e) {
		}
	}
	
	/**
	 * Returns one book's resolved bookmarks without touching the cache. Any exception is logged,
	 * and the bookmarks resolved before it are returned; an unknown EAN gives an empty list.
	 */
	public List<BookmarkItemModel> getAllOld(String epubEan) {
		List<BookmarkItemModel> temp = new ArrayList<BookmarkItemModel>();

        BookItem book;
        try {
			BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

			UserEPUBTable userEpubTable = new UserEPUBTable(context);
			userEpubTable.open();
			userEpubTable.close();

			UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

			book = BooksItemsManager.getInstance().getBook(epubEan);
			if (book == null)
				return temp;

			List<BookmarkItemModel> bookmarks = dao.queryAllByEan(connectedUser.getUIDUser(), book.getEpubEan());

			if (bookmarks != null) {
				for (BookmarkItemModel bookmarkModel : bookmarks) {
					if (bookmarkModel.getRessource() != null) {
						bookmarkModel.setRessource(EPUBRessource.find(book.getEpubManager(), bookmarkModel.getRessource().id));
					} else {
						String idref = ((EPUBSpineItemref) book.getEpubManager().getEpubPackageDocument().getSpineItems().get(bookmarkModel.getPageIndex())).idref;
						bookmarkModel.setCover(book.getEpubManager().getThumb(idref, bookmarkModel.getPageIndex()));
					}
                    temp.add(bookmarkModel);
                }
			}

		} catch (Exception e) {
			Logger.error(e);
		}
		return temp;
	}

	/**
	 * Finds one bookmark of a book. With a non-null ressourceId, it returns the first resource
	 * bookmark whose resolved id equals it, ignoring case. With a null ressourceId, it returns the
	 * first page bookmark whose index equals pageIndex; pageIndex is ignored otherwise. Bookmarks
	 * passed over on the way are still resolved. Null comes back when nothing matches, when the
	 * book is unknown or when an exception was logged.
	 */
	public BookmarkItemModel get(String epubEan, int pageIndex, String ressourceId) {

        BookItem book;
        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

            UserEPUBTable userEpubTable = new UserEPUBTable(context);
            userEpubTable.open();
            userEpubTable.close();

			UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

			book = BooksItemsManager.getInstance().getBook(epubEan);
			if (book == null)
				return null;

			List<BookmarkItemModel> bookmarks = dao.queryAllByEan(connectedUser.getUIDUser(), book.getEpubEan());

			if (bookmarks != null) {
				for (BookmarkItemModel bookmarkModel : bookmarks) {
					if (bookmarkModel.getRessource() != null) {
						EPUBRessource ressource = EPUBRessource.find(book.getEpubManager(), bookmarkModel.getRessource().id);
						bookmarkModel.setRessource(ressource);
						
						if(ressourceId != null && ressource.id.equalsIgnoreCase(ressourceId))
							return bookmarkModel;
						
					} else {
						String idref = ((EPUBSpineItemref) book.getEpubManager().getEpubPackageDocument().getSpineItems().get(bookmarkModel.getPageIndex())).idref;
						bookmarkModel.setCover(book.getEpubManager().getThumb(idref, bookmarkModel.getPageIndex()));
						
						// For a null ressourceId and pageIndex 3, resource bookmarks never match,
						// and the first page bookmark with index 3 is returned.
						if(ressourceId == null && bookmarkModel.getPageIndex() == pageIndex)
							return bookmarkModel;
					}
				}
			}

		} catch (Exception e) {
			Logger.error(e);
		} 
		return null;
	}
	
	/**
	 * Like loadAll, but it returns a new list and leaves the cache alone. A filterEan that
	 * StringUtils.isSet accepts limits the scan to the downloaded book with that EAN; otherwise
	 * every downloaded book is scanned. Any exception stops the whole scan and is logged, and the
	 * bookmarks gathered so far are returned.
	 */
	public List<BookmarkItemModel> getAll(String filterEan) {
		List<BookmarkItemModel> temp = new ArrayList<BookmarkItemModel>();

        BookItem book;
        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

            UserEPUBTable userEpubTable = new UserEPUBTable(context);
            userEpubTable.open();
            userEpubTable.close();

			UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();

			for (String bookEan : BooksItemsManager.getInstance().getListEan()) {

				book = BooksItemsManager.getInstance().getBook(bookEan);
				if (book == null || !book.getEpubManager().getEpub().isDownloaded())
					continue;

				if(StringUtils.isSet(filterEan) && !book.getEpubEan().equals(filterEan))
					continue;
				
				List<BookmarkItemModel> bookmarks = dao.queryAllByEan(connectedUser.getUIDUser(), book.getEpubEan());

				if (bookmarks != null) {
					for (BookmarkItemModel bookmarkModel : bookmarks) {
						if (bookmarkModel.getRessource() != null) {
							bookmarkModel.setRessource(EPUBRessource.find(book.getEpubManager(), bookmarkModel.getRessource().id));
						} else {
							String idref = ((EPUBSpineItemref) book.getEpubManager().getEpubPackageDocument().getSpineItems().get(bookmarkModel.getPageIndex())).idref;
							bookmarkModel.setCover(book.getEpubManager().getThumb(idref, bookmarkModel.getPageIndex()));
						}
						
						temp.add(bookmarkModel);
					}
					
				}
				
			}

		} catch (Exception e) {
			Logger.error(e);
		}
		return temp;
	}

	
	/**
	 * Looks in the cache first, where the last item with that id wins because the loop does not
	 * stop at a match. Only when none matches is the DAO queried; null is returned if neither
	 * finds it or the DAO query fails.
	 */
	@Override
	public BookmarkItemModel read(int id) {
		BookmarkItemModel bookmarkModel = null;
		for (BookmarkItemModel item : items) {
			if (item.getId() == id)
				bookmarkModel = item;
		}
		
		try {
		if (bookmarkModel == null) {
                BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
                bookmarkModel = dao.queryForId(id);

			}
		} catch (Exception e) {
		}
		
		return bookmarkModel;
	}

	/**
	 * The user-EPUB record is looked up with an EPUBInfo carrying only the model's EPUB uid. The
	 * model's page index is passed to that record's bookmarkedPages, and the record is saved
	 * before the model leaves the cache and its DAO row is deleted.
	 */
	@Override
	public void delete(BookmarkItemModel model) {
		UserEPUBTable userEpubTable = new UserEPUBTable(context);
		
		EPUBInfo epubInfo = new EPUBInfo();
		epubInfo.setUid(model.getEpubUid());
		
		userEpubTable.open();
		UserEPUBTable.UserEPUB userEPUB = userEpubTable.get(CoreDataManager.getInstance().getConnectedUser(), epubInfo);

		userEPUB.bookmarkedPages.remove(model.getPageIndex());
		userEpubTable.update(userEPUB);

		items.remove(model);
		
		userEpubTable.close();

		try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
            dao.delete(model);
		} catch (SQLException e) {
		}

	}

	@Override
	public void delete(int id) {
	}

	/**
	 * Persists a blank bookmark owned by the connected user and caches it. Returns null, without
	 * caching, when the insert fails.
	 */
	@Override
	public BookmarkItemModel create() {
		BookmarkItemModel model = newItem();
		model.setUserUid(CoreDataManager.getInstance().getConnectedUser().UIDUser);
		try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
            dao.create(model);
			items.add(model);

			return model;
		} catch (SQLException e) {
            e.printStackTrace();
		}

		return null;
	}

	/**
	 * Writes an edited bookmark back through the DAO only; the cache and the user-EPUB record are
	 * untouched.
	 */
	@Override
	public void push(BookmarkItemModel item) {

		try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
            dao.update(item);
        } catch (SQLException e) {
		}

	}

	/**
	 * Stores an already filled bookmark. Nothing happens for a null model or when no EPUB matches
	 * its EAN. Otherwise its page index is added to the user's bookmarkedPages, the row is
	 * inserted and the model is cached.
	 */
	public void put(BookmarkItemModel model) {
		if (model == null)
			return;
		
		EPUBTable epubTable;
		EPUBInfo epubInfo;

		epubTable = new EPUBTable(context);
		epubTable.open();
		epubInfo = epubTable.getByEan(model.getEpubEan());
		epubTable.close();

		if (epubInfo != null) {
			UserEPUBTable userEpubTable = new UserEPUBTable(context);
			userEpubTable.open();

			UserEPUBTable.UserEPUB userEPUB = userEpubTable.get(CoreDataManager.getInstance().getConnectedUser(), epubInfo);
			userEPUB.bookmarkedPages.add(model.getPageIndex());
			userEpubTable.update(userEPUB);

			try {
                BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
                dao.create(model);
			} catch (SQLException e) {
                e.printStackTrace();
			}

			items.add(model);

			userEpubTable.close();
		}

	}

	/**
	 * Empties the cache and the bookmarkedPages of each registered book in the user-EPUB table.
	 * Records already null or empty are not rewritten, and bookmark rows in the DAO are not
	 * deleted here.
	 */
	public void clearAll() {
		UserEPUBTable.UserEPUB userEPUB;

		UserEPUBTable userEpubTable = new UserEPUBTable(context);
		UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();
		userEpubTable.open();

		if (items == null)
			items = new ArrayList<BookmarkItemModel>();

		items.clear();

		BookItem bookItem;

		for (String bookEan : BooksItemsManager.getInstance().getListEan()) {
			bookItem = BooksItemsManager.getInstance().getBook(bookEan);
			
			if(bookItem == null)
				continue;

			userEPUB = userEpubTable.get(connectedUser, bookItem.getEpubManager().getEpub());
			if (userEPUB.bookmarkedPages == null || userEPUB.bookmarkedPages.isEmpty())
				continue;

			userEPUB.bookmarkedPages.clear();
			userEpubTable.update(userEPUB);
		}

		userEpubTable.close();
	}

	@Override
	public void pushReorderAll() {
	}

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel item) {
        return null;
    }


    /**
     * Counts the connected user's bookmarks in the DAO, not in the cache; 0 when the query fails.
     */
    @Override
	public long getItemsCount() {
		long count=0;
		
		try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
            UserEPUBTable userEpubTable = new UserEPUBTable(context);
            userEpubTable.open();
            userEpubTable.close();

			count = dao.getItemsCount(CoreDataManager.getInstance().getConnectedUser().getUIDUser());
			
		} catch (SQLException e) {
            e.printStackTrace();
		}
		
		return count;
	}
	
	
	/**
	 * Same count, narrowed to one book EAN and the isPrivate flag passed to the DAO.
	 */
	public long getItemsCount(String epubEan, boolean isPrivate) {
		long count=0;
		
		try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
            UserEPUBTable userEpubTable = new UserEPUBTable(context);
            userEpubTable.open();
            userEpubTable.close();

			count = dao.getItemsCount(CoreDataManager.getInstance().getConnectedUser().getUIDUser(), epubEan, isPrivate);
			
		} catch (SQLException e) {
            e.printStackTrace();
		}
		
		return count;
	}
}
