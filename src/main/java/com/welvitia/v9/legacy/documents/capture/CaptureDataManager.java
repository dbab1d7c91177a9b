/*
 * Manages capture records for the connected user, reading and writing them through the capture DAO
 * from HelperFactory rather than an inherited DAO. The count, list and lookup queries are scoped
 * by the connected user's UID. loadAll fills the inherited items list, and create appends to that
 * same list. Query failures are logged or printed and become 0, null or an unchanged list, while
 * read ignores them.
 */
package com.welvitia.v9.legacy.documents.capture;

import android.content.Context;

import com.welvitia.v9.legacy.db.UserEPUBTable;
import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.utils.Logger;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class CaptureDataManager extends AbstractDocumentDataManager<CaptureItemEntity> {

    public CaptureDataManager(Context context) {
        super(context);
    }

    @Override
    public long getItemsCount() {
        UserEPUBTable userEpubTable = new UserEPUBTable(context);
        userEpubTable.open();
        userEpubTable.close();

        long itemsCount;
	    UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();
	    try {
		    // Counts every capture row owned by the user. On SQLException the method returns 0, so
		    // an error and an empty table give the same result.
		    itemsCount = HelperFactory.getHelper().getCaptureItemDao().getItemsCount(user.getUIDUser());
	    } catch (SQLException e) {
		    e.printStackTrace();
		    return 0L;
	    }

	    return itemsCount;
    }

	public long getItemsCount(String ean, boolean isReady) {
		UserEPUBTable userEpubTable = new UserEPUBTable(context);
		userEpubTable.open();
		userEpubTable.close();

		long itemsCount;
		UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();
		try {
			// Narrows the count to one book's EAN and the isReady flag. Like the overload, it
			// returns 0 on SQLException.
			itemsCount = HelperFactory.getHelper().getCaptureItemDao().getItemsCount(user.getUIDUser(),ean,isReady);
		} catch (SQLException e) {
			e.printStackTrace();
			return 0L;
		}

		return itemsCount;
	}

    @Override
    public void loadAll() {
        UserEPUBTable userEpubTable = new UserEPUBTable(context);
        userEpubTable.open();
        userEpubTable.close();

	    UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

	    try {
		    // Replaces the cached items list with the user's captures. If the query throws, the
		    // error is logged and the previous list stays.
		    items = HelperFactory.getHelper().getCaptureItemDao().queryForUser(user.getUIDUser());
	    } catch (Exception e) {
		    Logger.error(e);
	    }

    }

	public List<CaptureItemEntity> getAll(String ean) {
		List<CaptureItemEntity> captureEntities = null;

		UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();
		try {
			// Queries the database directly without touching the cached items list. Returns null
			// when the query throws.
			captureEntities = HelperFactory.getHelper().getCaptureItemDao().getItems(user.getUIDUser(), ean);
		} catch (Exception e) {
			Logger.error(e);
		}

		return captureEntities;
	}

	public CaptureItemEntity get(String ean, int index) {

		CaptureItemEntity entity = null;

		UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();
		try {
			// Looks up one capture of the given book by index for this user. Returns null when the
			// query throws.
			entity = HelperFactory.getHelper().getCaptureItemDao().queryForBook(user.getUIDUser(), ean, index);
		} catch (Exception e) {
			Logger.error(e);
		}

		return entity;
	}

	@Override
    public CaptureItemEntity read(int index) {

	    CaptureItemEntity model = null;
	    try {
		    // The index is used as the primary key. Any exception leaves the result null.
		    model =  HelperFactory.getHelper().getCaptureItemDao().queryForId(index);
	    } catch (Exception e) {
	    }

	    return model;
    }

    @Override
    public void delete(CaptureItemEntity data) {
        try {
	        // Removes the database row only; the cached items list is not changed here.
	        HelperFactory.getHelper().getCaptureItemDao().delete(data);
        } catch (SQLException e) {
	        Logger.error(e);
        }
    }

	@Override
	public void delete(int id) {

	}

	@Override
    public CaptureItemEntity create() {
        // Create an empty capture
        CaptureItemEntity data = newItem();

	    // Add current user to capture
        String userUid = CoreDataManager.getInstance().getConnectedUser().UIDUser;
        // The owner is stamped before insertion so the row is stored with the user's UID.
        data.setUserUid(userUid);

	    try {
		    // The entity joins the cached list only after the insert succeeds; on SQLException,
		    // null is returned instead.
		    HelperFactory.getHelper().getCaptureItemDao().create(data);
		    items.add(data);
		    return data;
	    } catch (SQLException e) {
		    e.printStackTrace();
		    return null;
	    }


    }

	@Override
    public void push(CaptureItemEntity data) {

	     try {
		     // Writes the entity's current fields over its existing row, matched by id. Failures
		     // are only logged.
		     HelperFactory.getHelper().getCaptureItemDao().update(data);
	     } catch (SQLException e) {
		     Logger.error(e);
	     }

    }

	@Override
    protected CaptureItemEntity newItem() {
        return new CaptureItemEntity();
    }

	@Override
	public String getThumbnailPathFor(AbstractDocumentItemModel item) {
		return null;
	}


	@Override
	public RuntimeExceptionDao<CaptureItemEntity, Integer> getDao() {
		return null;
	}

}
