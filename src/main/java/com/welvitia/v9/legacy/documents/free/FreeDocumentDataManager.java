/*
 * Manages page records for the connected user through the page DAO from HelperFactory, keeping the
 * inherited items list as a cache. loadAll refreshes that cache from the database. create()
 * inserts a new page owned by the user, while create(PageEntity) only appends an existing page to
 * the cache. Unlike the capture manager, delete and push wrap SQLException in RuntimeException.
 */
package com.welvitia.v9.legacy.documents.free;

import android.content.Context;

import com.welvitia.v9.legacy.db.UserEPUBTable;
import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.reader.annotations.EPUBUtils;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.shared.Application;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

public class FreeDocumentDataManager extends AbstractDocumentDataManager<PageEntity> {


    public FreeDocumentDataManager(Context context) {
        super(context);
    }

    @Override
    public void loadAll() {

	    UserEPUBTable userEpubTable = new UserEPUBTable(Application.getContext());
	    userEpubTable.open();
	    userEpubTable.close();
	    UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

	    try {
		    // Replaces the cached list with the user's pages. If the query throws, the old list
		    // stays.
		    items = HelperFactory.getHelper().getPageDao().queryForUser(user.getUIDUser());
	    } catch (Exception e) {
		    e.printStackTrace();
	    }

    }



	@Override
	public PageEntity create(PageEntity data) {
		// Does not write to the database. The page is appended only when the cache exists, and it
		// is returned either way.
		if(items != null) items.add(data);
		return data;
	}

    @Override
    public PageEntity read(int index) {

	    PageEntity model = null;
	    try {
		    // The index is used as the primary key. Any exception leaves the result null.
		    model =  HelperFactory.getHelper().getPageDao().queryForId(index);
	    } catch (Exception e) {
	    }

	    return model;
    }

    @Override
    public void delete(PageEntity data) {

        // The annotation cache is cleared once the row is deleted.

        try {
	        // The annotation cache is cleared only after the row delete succeeds. A SQLException
	        // skips the clear and surfaces as a RuntimeException.
	        HelperFactory.getHelper().getPageDao().delete(data);
	        EPUBUtils.clearAnnotationCache(data);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

	@Override
	public void delete(int id) {

	}

	@Override
    public PageEntity create() {
        // Create an empty page
        PageEntity data = newItem();

        // Add current user to page
        String userUid = CoreDataManager.getInstance().getConnectedUser().UIDUser;
        // The owner is set before insertion so the stored row carries the user's UID.
        data.setUserUid(userUid);

        try {
	        // The page joins the cache only after a successful insert; otherwise null is returned.
	        HelperFactory.getHelper().getPageDao().create(data);
	        items.add(data);
	        return data;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

	@Override
	public void push(PageEntity data) {

		try {
			// Update failures propagate as RuntimeException instead of being logged.
			HelperFactory.getHelper().getPageDao().update(data);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected PageEntity newItem() {
		return new PageEntity();
	}

	@Override
	public String getThumbnailPathFor(AbstractDocumentItemModel item) {
		return null;
	}

	@Override
	public RuntimeExceptionDao<PageEntity, Integer> getDao() {
		return null;
	}
}
