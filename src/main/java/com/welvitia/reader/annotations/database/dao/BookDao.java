package com.welvitia.reader.annotations.database.dao;

import com.welvitia.reader.annotations.database.model.BookEntity;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Book dao.
 */
public class BookDao extends BaseDaoImpl<BookEntity, Integer> {

	/**
	 * Constructor.
	 * 
	 * @param connectionSource connection source.
	 * @throws SQLException dao creation exception.
	 */
	public BookDao(final ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, BookEntity.class);
	}

	/**
	 * Queries book by ean and user id.
	 * 
	 * @param userId user key.
	 * @param ean book key.
	 * @return queried local book, null if the query failed.
	 */
	public BookEntity queryBook(final String  userId, final String  ean) {
		// This overload catches SQLException and returns null, so a failed query looks the same as
		// a missing book. queryBook(BookEntity) throws instead.
		try {
			QueryBuilder<BookEntity, Integer> queryBuilder = queryBuilder();
			Where<BookEntity, Integer> where = queryBuilder.where();
			where.eq("ean", ean).and().eq("user_id", userId);			
			// Only the first row is returned, even if several rows share this ean and user id.
			return queryBuilder.queryForFirst();
			
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * Queries all books for given user id.
	 * 
	 * @param userId user key.
	 * @return list of all books of given user.
	 * @throws SQLException if query failed.
	 */
	public List<BookEntity> queryForUser(final String userId) throws SQLException {
	QueryBuilder<BookEntity, Integer> queryBuilder = queryBuilder();
	Where<BookEntity, Integer> where = queryBuilder.where();
	return where.eq("user_id", userId).query();
}
	
	/**
	 * Creates the book passed as parameter if it not exists yet.
	 * 
	 * @param dummy Book we want to create if it not exists.
	 * @return Newly created book if not exists yes, otherwise pre-stored book instance.
	 * @throws SQLException if creation failed.
	 */
	public BookEntity createIfBookNotExists(final BookEntity dummy) throws SQLException {		
		// On a miss, the passed instance itself is inserted and returned, so create() fills in its
		// generated id.
		BookEntity book = queryBook(dummy);
		
		if(book == null) {
			// book object was not created yet (stored)
			create(dummy);
			return dummy;
			
		} else {
			// book already exists (stored)
			return book;
		}
	}
	
	/**
	 * Queries book by its ean and its user id equals the same fields of the parameter book object.
	 * 
	 * @param book book we want to query.
	 * @return queried book, null if not exist in database.
	 * @throws SQLException if query or call to where clause methods failed.
	 */
	public BookEntity queryBook(final BookEntity book) throws SQLException {		
		return queryBuilder().where()
				.eq("ean", book.getEan())
				.and()
				.eq("user_id", book.getUserId())
				.queryForFirst();
	}

	/**
	 * Delete book instances for given user id.
	 * 
	 * @param userId user id.
	 * @throws SQLException if deletion failed.
	 */
	public void deleteForUser(final String userId) throws SQLException {		
		// Removes only book rows for the user. Pages are deleted separately, by book, in
		// PageDao.deleteForBook.
		DeleteBuilder<BookEntity, Integer> deleteBuilder = deleteBuilder();
		Where<BookEntity, Integer> where = deleteBuilder.where();
		where.eq("user_id", userId);
		
		deleteBuilder.delete();
	}
}
