/*
 * Reads and writes capture items for the connected user through the capture-item DAO from
 * HelperFactory's helper. Most methods first fetch the connected user from CoreDataManager and
 * pass its uid so queries only touch that user's rows; read and delete go by id or entity alone.
 * Failures are caught and logged or printed, and callers get 0, null or an unchanged list instead
 * of an exception. loadAll replaces the inherited items list, and create appends each newly
 * inserted entity to it.
 */
package com.welvitia.documents.capture;

import android.content.Context;

import com.welvitia.db.UserEPUBTable;
import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.Logger;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class CaptureDataManager extends AbstractDocumentDataManager<CaptureItemEntity>
{

	public CaptureDataManager(Context context) {
		super(context);
	}

	@Override
	public RuntimeExceptionDao<CaptureItemEntity, Integer> getDao() {
		return null;
	}

	@Override
	public long getItemsCount()
	{
		UserEPUBTable table = new UserEPUBTable(context);
		
		table.open();
		table.close();
		
		// If getConnectedUser returns null, the call below throws NullPointerException, which
		// escapes because only SQLException is caught.
		UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();
		
		try {
			return HelperFactory.getHelper().getCaptureItemDao().getItemsCount(connectedUser.getUIDUser());
		} catch (SQLException e) {
			e.printStackTrace();
			// Returning 0 on a database error means callers cannot tell a failed count from a user
			// with no captures.
			return(0L);
		}
	}	
	
	/**
	 * Same count as above, narrowed to one book's EAN; getReadyItemsOnly is passed unchanged to
	 * the DAO, which decides how the ready filter applies.
	 */
	public long getItemsCount(String epubEan, boolean getReadyItemsOnly)
	{
		UserEPUBTable table = new UserEPUBTable(context);
		
		table.open();
		table.close();
		
		UserAuthentification.UserDetails connectedUser = CoreDataManager.getInstance().getConnectedUser();
		
		try {
			return HelperFactory.getHelper().getCaptureItemDao().getItemsCount(connectedUser.getUIDUser(), epubEan, getReadyItemsOnly);
		} catch (SQLException e) {
			e.printStackTrace();
			return(0L);
		}
	}
	
	@Override
	public void loadAll()
	{
		
		UserEPUBTable table = new UserEPUBTable(context);
		
		table.open();
		table.close();
		
		UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();
		
		try {
			// Any failure is logged, and items keeps whatever it held before.
			this.items = HelperFactory.getHelper().getCaptureItemDao().queryForUser(user.getUIDUser());
		} catch (Exception e) {
			Logger.error(e);
		}
		
	}
	
	
	/**
	 * Returns null, not an empty list, when the query throws, because the local list starts as
	 * null and is only replaced on success.
	 */
	public List<CaptureItemEntity> getAll(String eanID)
	{
		List<CaptureItemEntity> items = null;
		
		UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();
		
		try {
			items = HelperFactory.getHelper().getCaptureItemDao().getItems(user.getUIDUser(), eanID);
			
		} catch (Exception e) {
			Logger.error(e);
		}
		
		
		return items;
	}
	
	/**
	 * Looks up the single entity for this user, book EAN and page; gives null when the query
	 * throws.
	 */
	public CaptureItemEntity get(String eanID, int page)
	{
		CaptureItemEntity item = null;
		
		UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();
		
		try {
			item = HelperFactory.getHelper().getCaptureItemDao().queryForBook(user.getUIDUser(), eanID, page);
			
		} catch (Exception e) {
			Logger.error(e);
		}
		
	
		return item;
	}
	
	/**
	 * Queries by primary key with no user filter; any exception yields null and is not logged.
	 */
	@Override
	public CaptureItemEntity read(int id)
	{
		try{
			CaptureItemEntity item = HelperFactory.getHelper().getCaptureItemDao().queryForId(id);
			return item;	
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Only the database row is removed; the in-memory items list is not updated here, unlike in
	 * create.
	 */
	@Override
	public void delete(CaptureItemEntity item)
	{
		try{
			HelperFactory.getHelper().getCaptureItemDao().delete(item);
		}catch(SQLException e){
			Logger.error(e);
		}
	}
	
	/**
	 * newItem builds the entity, the connected user's uid is stamped on it before the insert, and
	 * it joins items only after the insert succeeds; on SQLException the list is untouched and
	 * null is returned.
	 */
	@Override
	public CaptureItemEntity create()
	{
		CaptureItemEntity newCaptureItemtModel = newItem();
		UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();
		newCaptureItemtModel.setUserUid(user.UIDUser);
		try {
			HelperFactory.getHelper().getCaptureItemDao().create(newCaptureItemtModel);
			this.items.add(newCaptureItemtModel);
			return newCaptureItemtModel;
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void push(CaptureItemEntity item)
	{
		try{
			// Update failures are logged, not thrown.
			HelperFactory.getHelper().getCaptureItemDao().update(item);
		}catch(SQLException e){
			Logger.error(e);
		}
	}

	@Override
	public String getThumbnailPathFor(AbstractDocumentItemModel item) {
		return null;
	}

	/**
	 * Factory used by create, so every new capture starts as a blank CaptureItemEntity.
	 */
	@Override
	protected CaptureItemEntity newItem() {
		return new CaptureItemEntity();
	}

	@Override
	public void delete(int id) {
		
	}
}
