/*
 * Serves folder rows through a runtime-exception DAO for FolderItemModel, taken lazily from the
 * inherited orm helper and cached in the inherited dao field. getSubFolders filters the loaded
 * items in memory rather than querying, and thumbnail file names are built from the item id.
 */
package com.welvitia.documents.folder;

import android.content.Context;

import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class FolderDataManager extends AbstractDocumentDataManager<FolderItemModel> {


	public FolderDataManager(Context context) {
		super(context);
	}

	
	@Override
	public RuntimeExceptionDao<FolderItemModel, Integer> getDao()
	{
		if (dao == null)
			dao = orm.getRuntimeExceptionDao(FolderItemModel.class);	
		return dao;
	}
	
	public List<FolderItemModel> getSubFolders(FolderItemModel root)
	{
		// TODO: prepare a query !
		List<FolderItemModel> items = new ArrayList<FolderItemModel>();
		
		for (FolderItemModel item : getItems())
		{
			// A null root selects top-level folders; otherwise parents are matched by id, not
			// reference, so root id 5 picks every item whose folder has id 5.
			if (root == null && item.getFolder() == null)
				items.add(item);
			else if (root != null && item.getFolder() != null && root.getId() == item.getFolder().getId())
				items.add(item);
		}
		
		return items;
	}
	
	@Override
	public String getThumbnailPathFor(AbstractDocumentItemModel item) {
		// Item id 12 gives "12-folder-preview.png".
		return item.getId() + "-folder-preview.png";
	}


	@Override
	protected FolderItemModel newItem() {
		return new FolderItemModel();
	}
}
