/*
 * A singleton holding up to MAX comparator entries in memory, mirrored row for row in the database
 * through an ORMLite DAO. initInstance must run once before getInstance returns a non-null value,
 * and construction loads every stored row. Each add method writes the row and appends it to the
 * list only while fewer than MAX entries exist, and silently does nothing otherwise. removeItem
 * and clear delete rows and list entries together. Each entry carries a slot position, chosen by
 * the caller or picked as the lowest unused one, and getSortedEntities orders the list by it.
 */
package com.welvitia.v9.legacy.comparator;

import android.content.Context;

import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.db.DatabaseHelper;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.resources.ResourceItemEntity;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorController extends DatabaseHelper {

    /**
     * getFreePosition only considers positions 0 to 3, so MAX and that range must agree.
     */
    public static int MAX = 4;
    private static ComparatorController instance;
    private List<ComparatorEntity> comparatorEntities;

    /**
     * Field initializers run after the superclass constructor returns and before refresh is
     * called, so the DAO exists by then. This requires orm to be set once the superclass
     * constructor has finished.
     */
    RuntimeExceptionDao<ComparatorEntity, Integer> dao = orm.getRuntimeExceptionDao(ComparatorEntity.class);

    private ComparatorController(Context context) {
        super(context, "", "");

        refresh();
    }

    /**
     * Replaces the list with a fresh query of every stored row.
     */
    public void refresh() {
        comparatorEntities = dao.queryForAll();
    }

    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new ComparatorController(context);
        }
    }

    public static ComparatorController getInstance() {
        return instance;
    }

    public List<ComparatorEntity> getComparatorEntities() {
        return comparatorEntities;
    }

    public List<ComparatorEntity> getSortedEntities() {
        // Sorts the shared list in place, so getComparatorEntities returns the new order
        // afterwards. The indices used by removeItem and openItem follow the current order.
        Collections.sort(comparatorEntities, COMPARATOR);
        return comparatorEntities;
    }


    public void addResource(EPUBManager epubManager, ResourceItemEntity resourceItemEntity) {
        if (comparatorEntities.size() < MAX) {
            ComparatorEntity comparatorEntity = ComparatorEntity.fromResource(new ComparatorResourceElement(epubManager, resourceItemEntity), getFreePosition());

            dao.create(comparatorEntity);

            comparatorEntities.add(comparatorEntity);
        }
    }

    /**
     * Removes the used positions from 0 to 3 and returns the smallest that is left. For example,
     * used {0, 2} leaves [1, 3], so 1 is returned. If all four are used, get(0) throws; callers
     * only reach this with fewer than MAX entries.
     */
    private int getFreePosition() {
        if (comparatorEntities == null || comparatorEntities.isEmpty()) return 0;

        List<Integer> range = new ArrayList<>();
        range.add(0);
        range.add(1);
        range.add(2);
        range.add(3);

        // On récupère les positions déjà utilisées
        List<Integer> existingRange = new ArrayList<>();
        for (ComparatorEntity comparatorEntity : comparatorEntities) {
            existingRange.add(comparatorEntity.position);
        }

        // On obtient les positions dispo
        range.removeAll(existingRange);

        return range.get(0);
    }

    /**
     * The caller's position is not checked against the positions already in use.
     */
    public void addResource(EPUBManager epubManager, ResourceItemEntity resourceItemEntity, int position) {
        if (comparatorEntities.size() < MAX) {
            ComparatorEntity comparatorEntity = ComparatorEntity.fromResource(new ComparatorResourceElement(epubManager, resourceItemEntity), position);

            dao.create(comparatorEntity);

            comparatorEntities.add(comparatorEntity);
        }
    }


    /**
     * The argument is an index into the list, not a slot position.
     */
    public void removeItem(int position) {
        dao.delete(comparatorEntities.get(position));
        comparatorEntities.remove(position);
    }

    public void addDocument(AbstractDocumentItemModel documentItemModel) {
        if (comparatorEntities.size() < MAX) {
            ComparatorEntity comparatorEntity = ComparatorEntity.fromDocument(documentItemModel, getFreePosition());

            dao.create(comparatorEntity);

            comparatorEntities.add(comparatorEntity);
        }
    }

    public void addDocument(AbstractDocumentItemModel documentItemModel, int position) {
        if (comparatorEntities.size() < MAX) {
            ComparatorEntity comparatorEntity = ComparatorEntity.fromDocument(documentItemModel, position);

            dao.create(comparatorEntity);

            comparatorEntities.add(comparatorEntity);
        }
    }

    /**
     * Dispatches only document entries whose docType is NoteItemModel or GraphicItemModel.
     * Resources and other document types do nothing.
     */
    public void openItem(Context ctx, int position) {
        ComparatorEntity comparatorEntity = comparatorEntities.get(position);

        if (!comparatorEntity.type.equals(ComparatorEntity.COMPARATOR_TYPE_RESOURCE)) {
            if (comparatorEntity.type.equals(ComparatorEntity.COMPARATOR_TYPE_DOCUMENT)) {
                if (comparatorEntity.docType.equals("NoteItemModel")) {
                    doOpenNoteItem(ctx, comparatorEntity.docId);
                } else if (comparatorEntity.docType.equals("GraphicItemModel")) {
                    doOpenGraphicItem(ctx, comparatorEntity.docId);
                }
            }
        }
    }

    private void doOpenGraphicItem(Context context, int docId) {

    }

    private void doOpenNoteItem(Context context, int docId) {
    }

    public void clear() {
        if (comparatorEntities == null || comparatorEntities.isEmpty()) return;

        for (ComparatorEntity comparatorEntity : comparatorEntities) {
            dao.delete(comparatorEntity);
        }

        comparatorEntities.clear();
    }


    /**
     * Orders entries by ascending position, so 2 against 0 gives 2 and position 0 sorts first.
     * Subtraction works because positions are small.
     */
    private final static Comparator<ComparatorEntity> COMPARATOR = new Comparator<ComparatorEntity>() {

        @Override
        public int compare(ComparatorEntity o1, ComparatorEntity o2) {
            return o1.position - o2.position;
        }
    };
}
