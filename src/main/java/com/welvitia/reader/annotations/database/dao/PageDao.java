package com.welvitia.reader.annotations.database.dao;

import android.text.TextUtils;

import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.BookEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.utils.StringUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Book page (breathing) dao.
 */
public class PageDao extends BaseDaoImpl<PageEntity, Integer> {
    /**
     * Constructor.
     *
     * @param connectionSource connection source.
     * @throws SQLException dao creation exception.
     */
    public PageDao(final ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, PageEntity.class);
    }

    /***
     * @param book
     * @param dataInTheCart is the record in the cart
     * @return  the number of records
     */
    public long getItemsCount(BookEntity book, boolean dataInTheCart) {
        // book must be non-null and already stored, since its id is the filter. With true, rows
        // whose cart flag is null are counted as in the cart. With false, only rows stored as
        // false are counted.
        try {
            QueryBuilder<PageEntity, Integer> queryBuilder = queryBuilder();
            Where<PageEntity, Integer> where = queryBuilder.where();
            where.eq("book_id", book.getId());
            if (dataInTheCart) {
                where.and(where, where.or(where.eq("data_in_carttable", dataInTheCart), where.isNull("data_in_carttable")));
            } else {
                where.and().eq("data_in_carttable", dataInTheCart);
            }
            return queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int update(PageEntity data) throws SQLException {
        // When the page has no user uid, its book is reloaded from the database before the update.
        // This path needs HelperFactory.setHelper() to have run, because getHelper() returns null
        // otherwise.
        if(TextUtils.isEmpty(data.getUserUid()))
        {
            BookEntity book = data.getBook();
            HelperFactory.getHelper().getBookDao().refresh(book);

        }
        data.setUserUid(data.getUserUid());
        return super.update(data);
    }

    /**
     * Creates dummy page if page instance does not exist.
     *
     * @param dummy dummy (unprepared) page instance.
     * @return newly created or pre-stored page instance corresponding to the dummy one.
     * @throws SQLException creation exception.
     */
    public PageEntity createIfPageNotExists(final PageEntity dummy) throws SQLException {
        // On a miss, the passed instance itself is inserted and returned. On a hit, the stored
        // instance is returned and the passed one stays unsaved.
        PageEntity page = queryPage(dummy);

        if (page == null) {
            // page object was not created yet (stored)
            create(dummy);
            return dummy;

        } else {
            // page already exists (stored)
            return page;
        }
    }

    /**
     * Queries page by given stub. The method used for the query depends on isSinglePage's return value.
     *
     * @param page page entity stub.
     * @return page instance matching page stub.
     * @throws SQLException query exception.
     */
    public PageEntity queryPage(final PageEntity page) throws SQLException {
        // A single page matches on book and first page only. It can therefore also return a stored
        // double page that starts on the same page. A double page must also match the second page.
        if (page.isSinglePage()) {
            // simple page
            return queryBuilder()
                    .where()
                    .eq("book_id", page.getBook().getId()).and().eq("first_page", page.getFirstPage())
                    .queryForFirst();
        } else {
            // double page
            return queryBuilder()
                    .where()
                    .eq("book_id", page.getBook().getId()).and().eq("first_page", page.getFirstPage())
                    .and()
                    .eq("second_page", page.getSecondPage())
                    .queryForFirst();
        }
    }

    /**
     * Queries all page instances corresponding to the book passed as parameter.
     *
     * @param book book.
     * @return all pages for the book.
     * @throws SQLException query exception.
     */
    public List<PageEntity> queryForBook(final BookEntity book) throws SQLException {
        // book.getId() is the filter, so the book must already be stored.
        return queryBuilder()
                .where()
                .eq("book_id", book.getId())
                .query();
    }

    /**
     * Queries all page instances corresponding to the user passed as parameter.
     *
     * @param userUid user.
     * @return all pages for the user.
     * @throws SQLException query exception.
     */
    public List<PageEntity> queryForUser(final String userUid) throws SQLException {
        return queryBuilder()
                .where()
                .eq("userUid", userUid)
                .query();
    }

    /**
     * Queries all pages for the book and user passed as parameters.
     *
     * @param book book.
     * @param user user.
     * @return pages for the book and user.
     * @throws SQLException query exception.
     */
    public List<PageEntity> queryForBookUser(final BookEntity book, final String user) throws SQLException {
        return queryBuilder()
                .where()
                .eq("book_id", book.getId()).and().eq("userUid", user)
                .query();
    }

    /**
     * Deletes all pages corresponding to the given book.
     *
     * @param book book.
     * @throws SQLException deletion exception.
     */
    public void deleteForBook(final BookEntity book) throws SQLException {
        // Deletes every page of the book, whatever user the pages belong to.
        DeleteBuilder<PageEntity, Integer> deleteBuilder = deleteBuilder();
        deleteBuilder.where().eq("book_id", book.getId());
        deleteBuilder.delete();
    }

    /**
     * Gets all pages for the given user and epub.
     * 
     * @param userUid user uid.
     * @param epubUid epub uid.
     * @return all pages for the given user and epub. Null if an exception is thrown.
     */
    public List<PageEntity> getAll(String userUid, String epubUid) {    	
		// Returns null on failure. The book filter applies only when StringUtils.isSet accepts
		// epubUid.
		try {
			QueryBuilder<PageEntity, Integer> queryBuilder = queryBuilder();
			Where<PageEntity, Integer> where = queryBuilder.where();
			where.eq("userUid", userUid);		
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
