package com.welvitia.reader.annotations.database.dao;

import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.utils.StringUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Bookmarks are stored directly as BookmarkItemModel rows. Every method here catches SQLException.
 * Counts then return 0 and queries return null, while an empty result is an empty list.
 */
public class BookmarkItemDao extends BaseDaoImpl<BookmarkItemModel, Integer> {

	public BookmarkItemDao(final ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, BookmarkItemModel.class);
	}
	
	/***
	 * @param userUid
	 * @return the number of bookmarks
	 */
	public long getItemsCount(String userUid) {
		// Returns 0 on failure, the same as for a user with no bookmarks.
		try {
			QueryBuilder<BookmarkItemModel, Integer>  queryBuilder = queryBuilder();
			queryBuilder.where().eq("userUid", userUid);
			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/***
	 * @param userUid userId
     * @param epubId book key
     * @param dataInTheCart is the bookmark in the cart
	 * @return the number of bookmarks
	 */
	public long getItemsCount(String userUid, String epubId, boolean dataInTheCart) {
		// The three filters are ANDed. Unlike the capture and page counts, a null cart flag is not
		// counted as in the cart.
		try {
			QueryBuilder<BookmarkItemModel, Integer> queryBuilder = queryBuilder();
		   	Where<BookmarkItemModel, Integer> where = queryBuilder.where();
		   	where.eq("userUid", userUid)
            .and().eq("epubUid", epubId)
            .and().eq("data_in_carttable", dataInTheCart);
			
			return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/***
	 * @param userUid
	 * @param epubId
	 * @return bookmarks
	 */
	public List<BookmarkItemModel> queryAllByEan(String userUid, String epubId) {
		try {
			QueryBuilder<BookmarkItemModel, Integer> queryBuilder = queryBuilder();
		   	Where<BookmarkItemModel, Integer> where = queryBuilder.where();
		   	
			// A null or blank epubId drops the book filter, so every bookmark of the user is
			// returned.
			if (StringUtils.isNullOrBlank(epubId)) {
				where.eq("userUid", userUid);
			} else {
				where.eq("userUid", userUid)
                    .and()
                    .eq("epubUid", epubId);
			}
			return queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/***
	 * @param userUid
	 * @return bookmarks
	 */
	public List<BookmarkItemModel> queryAll(String userUid) {
		try {
			QueryBuilder<BookmarkItemModel, Integer> queryBuilder = queryBuilder();
			Where<BookmarkItemModel, Integer> where = queryBuilder.where();
		   	
			where.eq("userUid", userUid);
			return queryBuilder.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Queries item for given page index and epub uid.
	 * 
	 * @param pageIndex page index of wanted item.
	 * @param epubUid epub uid of wanted item.
	 * @return item for given page index and epub uid. Null if no item was found or if query failed.
	 */
	public BookmarkItemModel query(int pageIndex, String epubUid) {
		// There is no user filter here. The first row matching the page index and book is
		// returned, whoever owns it.
		try {
			QueryBuilder<BookmarkItemModel, Integer> queryBuilder = queryBuilder();
		   	Where<BookmarkItemModel, Integer> where = queryBuilder.where();

		   	where.eq("page_index", pageIndex)
		   		.and()
		   		.eq("epud_uid", epubUid);
		   	return queryBuilder.queryForFirst();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Queries bookmarks resources for the bookmarks of a user. 
	 * 
	 * @param epubUid book key.
	 * @param userUid user key.
	 * @return bookmarks resources for the bookmarks of a user. Null if query failed.
	 */
	public List<BookmarkItemModel> queryAllResource(String epubUid, String userUid) {
		// Only bookmarks that have a non-null resource id are returned.
		try {
			QueryBuilder<BookmarkItemModel, Integer> queryBuilder = queryBuilder();
		   	Where<BookmarkItemModel, Integer> where = queryBuilder.where();

		   	where.isNotNull("epud_resource_id")
		   		.and()
		   		.eq("epud_uid", epubUid).
		   		and()
		   		.eq("userUid", userUid);

		   	return queryBuilder.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Queries bookmark given a resource id, an ean and a cart state.
	 * 
	 * @param silentBookId resource id.
	 * @param epubUid ean.
	 * @param cart cart status.
	 * @return the corresponding bookmark. Null if query failed.
	 */
	public BookmarkItemModel query(final String silentBookId, final String epubUid, final boolean cart) {
		// Matches on resource id, book and cart flag, with no user filter. Only the first matching
		// row is returned.
		try {
			QueryBuilder<BookmarkItemModel, Integer> queryBuilder = queryBuilder();
		   	Where<BookmarkItemModel, Integer> where = queryBuilder.where();
		   	
		   	where.eq("epud_resource_id", silentBookId)
			   	.and()
			   	.eq("epud_uid", epubUid);        

		   	where.and().eq("data_in_carttable", cart);

		   	return queryBuilder.queryForFirst();
		   	
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets all bookmarks for the given user and epub.
	 * 
	 * @param userUid user uid.
	 * @param epubUid epub uid.
	 * @return all bookmarks for the given user and epub. Null if an exception is thrown.
	 */
	public List<BookmarkItemModel> getAll(final String userUid, final String epubUid) {
		try {
			QueryBuilder<BookmarkItemModel, Integer> queryBuilder = queryBuilder();
			Where<BookmarkItemModel, Integer> where = queryBuilder.where();
			where.eq("userUid", userUid);		
			// The book filter applies only when StringUtils.isSet accepts epubUid. Otherwise all
			// of the user's bookmarks are returned.
			if(StringUtils.isSet(epubUid)) {
				where.and().eq("epubUid", epubUid);
			}
			return queryBuilder.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
