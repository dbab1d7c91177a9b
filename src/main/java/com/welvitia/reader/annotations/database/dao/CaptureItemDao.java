package com.welvitia.reader.annotations.database.dao;

import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.utils.StringUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * getItemsCount() and getItems() catch SQLException and return 0 or null. The other queries throw
 * it to the caller.
 */
public class CaptureItemDao extends BaseDaoImpl<CaptureItemEntity, Integer> {

    public CaptureItemDao(final ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CaptureItemEntity.class);
    }
    
	/***
	 * @param userUid
	 * @param epubUid
	 * @return the number of captures
	 */
    public long getItemsCount(String userUid, String epubUid, boolean dataInTheCart) {
        try {
            QueryBuilder<CaptureItemEntity, Integer>  queryBuilder = queryBuilder();

            Where<CaptureItemEntity, Integer> where = queryBuilder.where();
            where.eq("userUid", userUid)
                    .and()
                    .eq("epubUid", epubUid);

            // With true, rows whose flag is null count as well. With false, only rows stored as
            // false are counted, so null-flag rows appear only in the true count.
            if (dataInTheCart) {
                // rows without a cart flag count as in the cart
                where.or(where.eq("data_in_carttable", dataInTheCart), where.isNull("data_in_carttable"));
                where.and(2);
            } else {
                where.and().eq("data_in_carttable", dataInTheCart);
            }

            return queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }    
    
    /***
	 * @param userUid
	 * @return the number of captures
	 */
	public long getItemsCount(String userUid) {
		try {
			QueryBuilder<CaptureItemEntity, Integer>  queryBuilder = queryBuilder();
			Where<CaptureItemEntity, Integer> where = queryBuilder.where();
			where.eq("userUid", userUid);		   	
            return queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}   
   
    /**
     * Queries all local captures/recordings (our items) of a book given its ean (epub uid).
     * 
     * @param userUid user key
     * @param ean book key
     * @return captures/recordings of given epub uid (ean).
     * @throws SQLException if query failed.
     */
    public List<CaptureItemEntity> queryForBook(String userUid, String ean) throws SQLException {
	   	QueryBuilder<CaptureItemEntity, Integer> queryBuilder = queryBuilder();
	   	Where<CaptureItemEntity, Integer> where = queryBuilder.where();
	   	
	   	where.eq("userUid", userUid)
	   		.and()
	   		.eq("epubUid", ean);
	   	
	   	return where.query();
    }

    /**
     * Queries local capture/recording for given user, ean (book id) and page (breathing).
     * 
     * @param userUid user key.
     * @param ean ean (book id).
     * @param page page (breathing).
     * @return capture/recording corresponding.
     * @throws SQLException from called methods.
     */
    public CaptureItemEntity queryForBook(final String userUid, final String ean, final int page) throws SQLException {
    	// Loads all of the user's items for the book and filters by page in memory. The first item
    	// with that page wins, and null is returned when none matches.
    	List<CaptureItemEntity> items = queryForBook(userUid, ean);
    	if(items == null || items.size() == 0) {
    		return null;
    	}
    	
    	for(CaptureItemEntity item : items) {
    		if(item.getPage() == page) {
    			return item;
    		}
    	}
    	return null;
    }

    /**
     * Query a capture item
     * 
     * @param item the capture item you want to query.
     * @return a capture item queried. 
     */
    public CaptureItemEntity query(CaptureItemEntity item) throws SQLException {
    	// The database narrows candidates by user, book and title. The final pick relies on
    	// CaptureItemEntity.equals against the passed item, and null is returned when no candidate
    	// is equal.
    	List<CaptureItemEntity> items = queryBuilder().
    	    		where()
    	    		.eq("userUid", item.getUserUid())
    	    		.and()
    	    		.eq("epubUid", item.getEpubEan())
    	    		.and()
    	    		.eq("title", item.getTitle())
    	    		.query();
    	
    	if (items != null && !items.isEmpty()) {
    		for (CaptureItemEntity _item : items) {
    			if (_item.equals(item)) {
    				return _item;
    			}
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Query a capture item by Id.
     * @param id the item id.
     * @return the corresponding row of database.
     * @throws SQLException if query failed.
     */
    public CaptureItemEntity queryForId(final int id) throws SQLException {
        // Returns null when no row has this id. An int argument binds to this overload, while an
        // Integer binds to the inherited queryForId(Integer).
        return queryBuilder()
                .where()
                .eq("id", id)
                .queryForFirst();
    }
    
    /**
	   * Queries all entities for the specified user.
	   * 
	   * @param userId
	   *            user identifier.
	   * @return All entities for the specified user.
	   * @throws SQLException
	   *             from main query method.
	   */
	  public List<CaptureItemEntity> queryForUser(final String userId) throws SQLException {

	    return queryBuilder().where().eq("userUid", userId).query();
	  }
	
	/***
	 * @param userUid
	 * @return the list of captures
	 */
	public List<CaptureItemEntity> getItems(String userUid, String epubUid) {
		// Stays null if the query throws. An empty list means nothing matched.
		List<CaptureItemEntity> list = null;
		try {
			QueryBuilder<CaptureItemEntity, Integer> queryBuilder = queryBuilder();
		   	Where<CaptureItemEntity, Integer> where = queryBuilder.where();
			where.eq("userUid", userUid);		
			// The book filter applies only when StringUtils.isSet accepts epubUid. Otherwise every
			// capture of the user is returned.
			if(StringUtils.isSet(epubUid)) {
				where.and().eq("epubUid", epubUid);
			}

			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
}
