/*
 * Binds the generic document data manager to GraphicItemModel. getDao builds a runtime-exception
 * DAO for that class from the inherited orm on first use and caches it in the inherited dao field,
 * newItem supplies blank models, and thumbnail names are derived from the item id.
 */
package com.welvitia.documents.graphic;

import android.content.Context;

import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class GraphicDataManager extends AbstractDocumentDataManager<GraphicItemModel> {

    public GraphicDataManager(Context context) {
        super(context);
    }

    @Override
    public RuntimeExceptionDao<GraphicItemModel, Integer> getDao() {
        if (dao == null) {
            dao = orm.getRuntimeExceptionDao(GraphicItemModel.class);
        }

        return dao;
    }

    @Override
    protected GraphicItemModel newItem() {
        return new GraphicItemModel();
    }

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel item) {
        // Only a bare file name is built, with no directory; for example, id 7 gives
        // "7-graphic-preview.png".
        return item.getId() + "-graphic-preview.png";
    }


}
