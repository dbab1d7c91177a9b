/*
 * Manages folder records through a lazily created ORMLite DAO. It derives folder hierarchy and
 * thumbnail file names from the inherited cached items list.
 */
package com.welvitia.v9.legacy.documents.folder;

import android.content.Context;

import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class FolderDataManager extends AbstractDocumentDataManager<FolderItemModel> {

    public FolderDataManager(Context context) {
        super(context);
    }


	@Override
	public RuntimeExceptionDao<FolderItemModel,Integer> getDao() {
		if (dao == null) {
			// The DAO is created on first use and kept in the inherited dao field, so later calls
			// reuse it.
			dao = orm.getRuntimeExceptionDao(FolderItemModel.class);
		}

		return dao;
	}

    public List<FolderItemModel> getSubFolders(FolderItemModel folder) {
        List<FolderItemModel> results = new ArrayList<FolderItemModel>();

        for (FolderItemModel item : getItems()) {
            // A null folder selects top-level folders. Otherwise children are matched by parent
            // id: passing folder id 4 returns every cached folder whose parent has id 4.
            if (folder == null && item.getFolder() == null)
                results.add(item);
            else if (folder != null && item.getFolder() != null && folder.getId() == item.getFolder().getId()){
                results.add(item);
            }
        }
        return results;
    }

    @Override
	protected FolderItemModel newItem() {
		return new FolderItemModel();
	}

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel item) {
        // For example, id 7 gives "7-folder-preview.png".
        return item.getId()+"-folder-preview.png";
    }
}
