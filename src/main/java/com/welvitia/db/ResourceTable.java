/*
 * Records which books each EPUB resource can fall back to, and finds a downloaded book to open a
 * resource from. Importing a book writes, through ORMLite, one alternative row per resource and
 * alternate EAN plus one resource entity holding the resource as JSON. Deleting a book removes its
 * alternative rows, its resource entities without a user and its comparator entities, all matched
 * by EAN. Lookups try the requested book first, then the books whose alternatives name it,
 * returning the first one found among downloaded books.
 */
package com.welvitia.db;

import com.google.gson.Gson;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.comparator.ComparatorController;
import com.welvitia.comparator.ComparatorEntity;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.hereaderepubv2.Application;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResourceTable {

    public static void insertEpub(EPUBManager epub, EPUBManager.OnProgressListener listener){

        Gson gson = new Gson();

        RuntimeExceptionDao<DBResourceAlternative, Long> dao = getDao();
        String ean =  epub.getEpub().getEAN();

        // dao de la table des resources
        RuntimeExceptionDao<ResourceItemEntity,Integer> dao2 = CoreDataManager.getInstance().getResourceDataManager().getDao();

        // With no resource list nothing is written and the listener is never called.
        if( epub.getEpubRessources() == null || epub.getEpubRessources().ressources == null )
            return;

        int total = epub.getEpubRessources().ressources.size();
        int current = 0;

        // parcourt les ressources de l'epub
        for(EPUBRessource ress : epub.getEpubRessources().ressources){

            // traite les alternatifs
            if( epub.getEpubAlternates() != null ){
                DBResourceAlternative resAlter;
                int index = 0;

                // traite les ean alternatif pour cette resource
                for(String alterEan : epub.getEpubAlternates().ean.asList()){
                    resAlter = new DBResourceAlternative();
                    resAlter.ean = ean;
                    resAlter.resourceId = ress.id;
                    resAlter.alternativeIndex = index;
                    resAlter.alternativeEan = alterEan;
                    dao.create( resAlter );
                    ++index;
                }
            }

            // insert la resource (quelque soit son type)
            ResourceItemEntity entity = ResourceItemEntity.create(null,epub,ress);
            entity.setResourceJson(gson.toJson(ress));
            dao2.create(entity);

            // Progress is reported after each resource, counting from 1 up to total.
            if( listener != null )
                listener.updateProgress(++current, total);
        }

    }

    public static void deleteEpub(EPUBManager epub){

        String ean =  epub.getEpub().getEAN();

        try{
            DeleteBuilder<DBResourceAlternative,Long> builder = getDao().deleteBuilder();
            builder.where().eq( DBResourceAlternative.COL_EAN, ean );

            // exec la requete
            builder.delete();

            // supprime les resources de l'epub
            DeleteBuilder<ResourceItemEntity,Integer> builder2 = CoreDataManager.getInstance().getResourceDataManager().getDao().deleteBuilder();
            // Only the book's own resources, with userUid null, are removed; rows tied to a user
            // uid stay.
            builder2.where().eq("epubUid", ean).and().isNull("userUid");
            builder2.delete();

            // supprime les comparateurs de l'epub

            DeleteBuilder builder3 = ComparatorController.getInstance().orm.getRuntimeExceptionDao(ComparatorEntity.class).deleteBuilder();
            builder3.where().eq("resourceEpubEan", ean);
            builder3.delete();

        }
        catch(SQLException e){
            // ORMLite's checked SQLException leaves as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }

    }


    public static RuntimeExceptionDao<DBResourceAlternative,Long> getDao(){
        // A new helper is built on each call and used only to reach its orm for the DAO.
        DatabaseHelper db = new DatabaseHelper( Application.getContext(), "" ,"" ){};
        return db.orm.getRuntimeExceptionDao(DBResourceAlternative.class);
    }


    public static EPUBInfo findAlternative( String ean, String resourceId ){

        EPUBInfo epub = null;

        // verifie si l'ean est dispo
        epub = EPUBUtils.getDownloadedBookByEAN(ean);
        if( epub != null )
            return epub;

        // recherche les ean alternatif en base
        List<String> alternatives = getAlternative(ean, resourceId);

        // compare les alternative avec books dipo dans l'app
        for(String ean2 : alternatives ){
            epub = EPUBUtils.getDownloadedBookByEAN(ean2);
            if( epub != null )
                return epub;
        }

        // rien
        return null;
    }

    public static List<String> getAlternative( String ean, String resourceId ){
        RuntimeExceptionDao<DBResourceAlternative,Long> dao = getDao();
        try{

            QueryBuilder<DBResourceAlternative,Long> builder = dao.queryBuilder();

            Where<DBResourceAlternative,Long> where = builder.where();
            where.eq(DBResourceAlternative.COL_ALTERNATIVE_EAN, ean);

            // A null resourceId drops the resource filter and matches every resource.
            if( resourceId != null ){
                where.and().eq(DBResourceAlternative.COL_RESOURCE_ID, resourceId);
            }

            // extract les ean
            List<DBResourceAlternative> l = builder.query();

            // remonte tous les ean lié à cette resource
            List<String> list = new ArrayList<>();
            for(DBResourceAlternative entity : l){
                // Repeats are skipped, so each ean appears once, in first-seen order.
                if( list.contains(entity.ean) )
                    continue;

                list.add(entity.ean);
            }
            return list;
        }
        catch(SQLException e){
            throw new RuntimeException(e);
        }
    }


    /**
     * One row per owning book, resource and alternate EAN; the database generates id.
     */
    @DatabaseTable(tableName = DBResourceAlternative.TABLE)
    public static class DBResourceAlternative{

        public static final String TABLE = "resource_alternative";
        public static final String COL_ID = "id";
        public static final String COL_EAN = "ean";
        public static final String COL_ALTERNATIVE_EAN = "alternative_ean";
        public static final String COL_RESOURCE_ID = "resource_id";
        public static final String COL_ALTERNATIVE_INDEX = "alternative_index";

        @DatabaseField(columnName = COL_ID, generatedId = true)
        public long id;

        @DatabaseField(columnName = COL_EAN)
        public String ean;

         @DatabaseField(columnName = COL_RESOURCE_ID)
        public String resourceId;

        @DatabaseField(columnName = COL_ALTERNATIVE_EAN)
        public String alternativeEan;

        @DatabaseField(columnName = COL_ALTERNATIVE_INDEX)
        public int alternativeIndex;
    }


}
