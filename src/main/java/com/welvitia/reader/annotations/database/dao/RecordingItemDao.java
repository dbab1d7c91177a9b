package com.welvitia.reader.annotations.database.dao;

import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.utils.StringUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * getItems() catches SQLException and returns null. The other queries throw it to the caller.
 */
public class RecordingItemDao extends BaseDaoImpl<RecordingItemEntity, Integer> {


    public RecordingItemDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, RecordingItemEntity.class);
    }
    
    /**
     * @param userUid
     * @param epubUid
     * @return the list of recordings
     * @throws SQLException
     */
    public List<RecordingItemEntity> queryForBook(String userUid, String epubUid) throws SQLException {
    		
	   	QueryBuilder<RecordingItemEntity, Integer> queryBuilder = queryBuilder();
	   	Where<RecordingItemEntity, Integer> where = queryBuilder.where();
	   	where.eq("userUid", userUid);
	    where.and().eq("epubUid", epubUid);
	   	return where.query();
    }
    
    /**
     * Query a recording item
     * 
     * @param item the recording item you want to query.
     * @return a recording item queried. 
     */
    public RecordingItemEntity query(RecordingItemEntity item) throws SQLException { 	
    	// The database narrows candidates by user, book and title. The final pick relies on
    	// RecordingItemEntity.equals, and null is returned when no candidate is equal.
    	List<RecordingItemEntity> items = queryBuilder().
	    		where().
	    		eq("userUid", item.getUserUid())
	    		.and()
	    		.eq("epubUid", item.getEpubEan())
	    		.and()
	    		.eq("title", item.getTitle()).
	    		query();
    	
    	if (items != null && !items.isEmpty()) {
    		for (RecordingItemEntity _item : items) {
    			if (_item.equals(item)) {
    				return _item;
    			}
    		}
    	}
    	
    	return null;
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
    public List<RecordingItemEntity> queryForUser(final String userId) throws SQLException {

      return queryBuilder().where().eq("userUid", userId).query();
    }
    
    /**
     * 
     * @param userUid
     * @param epubUid
     * @param pageIndex
     * @return the recording item
     * @throws SQLException
     */
    public RecordingItemEntity getItem(String userUid, String epubUid, int pageIndex) throws SQLException {		
	   	// Loads all of the user's recordings for the book and filters by page in memory. The first
	   	// item with that page wins, and null is returned when none matches.
	   	List<RecordingItemEntity> list = queryBuilder()
	   			.where()
	   			.eq("userUid", userUid)
	   			.and()
	   			.eq("epubUid", epubUid)
	   			.query();
	   	
	   	if(list == null || list.size() == 0) {
	   		return null;
	   	}
	   	
	   	for(RecordingItemEntity item : list) {
	   		if(item.getPage() == pageIndex) {
	   			return item;
	   		}
	   	}
	   	return null;
	}
    /***
	 * @param userUid
	 * @return the list of recordings
	 */
	public List<RecordingItemEntity> getItems(String userUid, String epubUid) {
		// Stays null if the query throws. Without an epubUid that StringUtils.isSet accepts, every
		// recording of the user is returned.
		List<RecordingItemEntity> list = null;
		try {
			QueryBuilder<RecordingItemEntity, Integer> queryBuilder = queryBuilder();
		   	Where<RecordingItemEntity, Integer> where = queryBuilder.where();
			where.eq("userUid", userUid);
			if(StringUtils.isSet(epubUid)){
				where.and().eq("epubUid", epubUid);
			}
			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}    
}
