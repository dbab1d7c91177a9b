/*
 * Reads EPUB resource records from the "resources" table and turns each record's stored JSON back
 * into EPUBRessource objects with Gson. getDao builds the ORMLite DAO from the inherited orm
 * helper on first use and caches it in the inherited dao field. Both lookups go through that DAO:
 * findResource fetches one resource by id within a book, and loaEpubResources gathers every
 * resource of a book into an EPUBRessources wrapper. Rows whose JSON column is null are skipped
 * rather than decoded.
 */
package com.welvitia.documents.resources;

import android.content.Context;

import com.google.gson.Gson;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.EPUB.parser.EPUBRessources;
import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResourceDataManager extends AbstractDocumentDataManager<ResourceItemEntity> {

    public ResourceDataManager(Context context) {
        super(context);
    }

    @Override
    protected ResourceItemEntity newItem() {
        return null;
    }

    @Override
    public RuntimeExceptionDao<ResourceItemEntity, Integer> getDao() {
        // The DAO is created on the first call and reused afterwards, so every later caller shares
        // one instance.
        if (dao == null) {
            dao = orm.getRuntimeExceptionDao(ResourceItemEntity.class);
        }
        return dao;
    }

    public EPUBRessource findResource(final String epubUid, final String resourceId) {
        final RuntimeExceptionDao<ResourceItemEntity, Integer> dao = getDao();
        EPUBRessource resource = null;
        try {
            final QueryBuilder<ResourceItemEntity, Integer> builder = dao.queryBuilder();
            final Where<ResourceItemEntity, Integer> where = builder.where();
            // Both conditions must match, the resource id column and the book uid, and only the
            // first matching row is taken if several exist.
            ResourceItemEntity item = where
                    .eq(ResourceItemEntity.RESOURCE_ID, resourceId)
                    .and()
                    .eq("epubUid", epubUid)
                    .queryForFirst();
            if (item != null) {
                final Gson gson = new Gson();
                String json = item.getResourceJson();
                if (json != null) {
                    // Only the JSON column is decoded; the row's other columns (type, href,
                    // vignette) do not feed into the returned object.
                    resource = gson.fromJson(json, EPUBRessource.class);
                }
            }
        } catch (SQLException e) {
            // A query failure is printed and the method falls through to return null, the same
            // result as a missing row or a null JSON column.
            e.printStackTrace();
        }
        return resource;
    }

    public EPUBRessources loaEpubResources(final String epubUid) {
        final RuntimeExceptionDao<ResourceItemEntity, Integer> dao = getDao();
        List<ResourceItemEntity> resources = dao.queryForEq("epubUid", epubUid);

        Gson gson = new Gson();
        List<EPUBRessource> ressources = new ArrayList<>();
        if (resources != null && resources.size() > 0) {
            for (ResourceItemEntity item : resources) {
                String json = item.getResourceJson();
                if (json != null) {
                    EPUBRessource ressource = gson.fromJson(json, EPUBRessource.class);
                    ressources.add(ressource);
                }
            }
        }
        // Null, not an empty wrapper, is returned when the book has no rows or no row with JSON,
        // so callers must check for null.
        EPUBRessources res = null;
        if (ressources.size() > 0) {
            res = new EPUBRessources();
            res.ressources = ressources;
        }
        return res;
    }

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel model) {
        return null;
    }
}
