/*
 * Persists filled-in template documents through the base document manager. It supplies the base
 * class with three things: an ORMLite DAO for GraphicItemModel, built lazily; a fresh empty item
 * when one is needed; and a preview image name derived from the item id.
 */
package com.welvitia.v9.legacy.documents.graphic;

import android.content.Context;

import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Datamanger pour la sauvegarde du remplisage des documents de gabarit
 *
 * @see GraphicItemModel
 * @see AbstractDocumentDataManager
 */
public class GraphicDataManager extends AbstractDocumentDataManager<GraphicItemModel> {

    public GraphicDataManager(Context context) {
        super(context);
    }

    @Override
    public RuntimeExceptionDao<GraphicItemModel, Integer> getDao() {
        // The DAO is built on the first call and kept in the inherited field, so every later call
        // reuses the same instance.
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
        // For an item with id 12 this gives "12-graphic-preview.png", a bare file name with no
        // directory part.
        return item.getId() + "-graphic-preview.png";
    }
}
