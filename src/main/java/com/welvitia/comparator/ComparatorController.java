/*
 * Keeps up to four comparison slots, each a ComparatorEntity stored through ORMLite and mirrored
 * in an in-memory list. initInstance must run once before getInstance returns anything but null,
 * and the constructor loads every row through refresh. Each add, remove and clear writes to the
 * DAO first and then updates the list, so the list and the table stay in step. openItem launches
 * the reader or an editor for the entry at a list index.
 */
package com.welvitia.comparator;

import android.content.Context;
import android.content.Intent;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.DatabaseHelper;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.editors.graphic.GraphicEditorActivity;
import com.welvitia.editors.note.NoteEditorActivity;
import com.welvitia.reader.EPUBReaderActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorController extends DatabaseHelper {

    private static ComparatorController instance;
    /**
     * Orders entries by slot number, lowest first; subtracting slot numbers in the range 0 to 3
     * cannot overflow.
     */
    private static final Comparator<ComparatorEntity> COMPARATOR = new Comparator<ComparatorEntity>() {
        @Override
        public int compare(ComparatorEntity o1, ComparatorEntity o2) {
            return o1.position - o2.position;
        }
    };

    private List<ComparatorEntity> comparatorEntities;

    /**
     * Java runs this initializer after the super constructor returns and before refresh is called
     * in the constructor body, so refresh can already use the DAO.
     */
    RuntimeExceptionDao<ComparatorEntity, Integer> dao =
            orm.getRuntimeExceptionDao(ComparatorEntity.class);
    /**
     * Slot limit checked by every add method; the candidate list in getFreePosition covers slots 0
     * to 3 to match it.
     */
    public static int MAX = 4;

    private ComparatorController(Context context) {
        super(context, "", "");
        refresh();
    }

    /**
     * Replaces the list object with a fresh query of all rows, so a list obtained earlier from
     * getComparatorEntities no longer follows later changes.
     */
    public void refresh(){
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
        // Sorts the shared list in place, so getComparatorEntities also returns the sorted order
        // afterwards.
        Collections.sort(comparatorEntities, COMPARATOR);
        return comparatorEntities;
    }

    public void addResource(EPUBManager epubManager, ResourceItemEntity resource) {
        // When four slots are already filled, the call does nothing.
        if (comparatorEntities.size() < MAX) {
            ComparatorEntity comparatorEntity = ComparatorEntity.fromResource(new ComparatorResourceElement(epubManager, resource), getFreePosition());
            dao.create(comparatorEntity);
            comparatorEntities.add(comparatorEntity);
        }
    }

    /**
     * Returns the lowest slot in 0 to 3 that no entry uses. Example: with entries at slots 0 and
     * 2, removeAll leaves [1, 3] and 1 is returned.
     */
    private int getFreePosition() {
        if (comparatorEntities == null || comparatorEntities.isEmpty())
            return 0;

        List<Integer> range = new ArrayList<>();
        range.add(0);
        range.add(1);
        range.add(2);
        range.add(3);
        List<Integer> existingRange = new ArrayList<>();
        for (ComparatorEntity c : comparatorEntities) {
            existingRange.add(c.position);
        }
        range.removeAll(existingRange);

        return range.get(0);
    }

    /**
     * Uses the given slot as is, without checking whether another entry already holds it.
     */
    public void addResource(EPUBManager epubManager, ResourceItemEntity resource, int position) {
        if (comparatorEntities.size() < MAX) {
            ComparatorEntity comparatorEntity = ComparatorEntity.fromResource(new ComparatorResourceElement(epubManager, resource), position);
            dao.create(comparatorEntity);
            comparatorEntities.add(comparatorEntity);
        }

    }

    /**
     * The argument is an index into the current list, not the slot number stored in an entity.
     */
    public void removeItem(int position) {
        dao.delete(comparatorEntities.get(position));
        comparatorEntities.remove(position);
    }

    public void addDocument(AbstractDocumentItemModel docItem) {
        if (comparatorEntities.size() < MAX) {
            ComparatorEntity comparatorEntity = ComparatorEntity.fromDocument(docItem, getFreePosition());
            dao.create(comparatorEntity);
            comparatorEntities.add(comparatorEntity);
        }
    }

    public void addDocument(AbstractDocumentItemModel docItem, int position) {
        if (comparatorEntities.size() < MAX) {
            ComparatorEntity comparatorEntity = ComparatorEntity.fromDocument(docItem, position);
            dao.create(comparatorEntity);
            comparatorEntities.add(comparatorEntity);
        }
    }

    public void openItem(Context context, int position) {

        // The index refers to the list in its current order, which getSortedEntities may have
        // rearranged.
        ComparatorEntity entity = comparatorEntities.get(position);
        if (entity.type.equals(ComparatorEntity.COMPARATOR_TYPE_RESOURCE)) {
            EPUBReaderActivity.showResource(entity.getResourceEpubEan(), entity.getResourceId());
        } else if (entity.type.equals(ComparatorEntity.COMPARATOR_TYPE_DOCUMENT)) {
            // docType holds the simple class name recorded by ComparatorEntity.fromDocument, so
            // documents of any other class are not opened.
            if (entity.docType.equals(NoteItemModel.class.getSimpleName()))
                doOpenNoteItem(context, entity.docId);
            else if (entity.docType.equals(GraphicItemModel.class.getSimpleName()))
                doOpenGraphicItem(context, entity.docId);
        }
    }

    public void clear() {
        if (comparatorEntities == null || comparatorEntities.isEmpty())
            return;
        // Every row is deleted one at a time before the in-memory list is emptied.
        for (ComparatorEntity c : comparatorEntities) {
            dao.delete(c);
        }
        comparatorEntities.clear();
    }

    private void doOpenNoteItem(Context context, int uid) {
        Intent i = new Intent(context, NoteEditorActivity.class);
        i.putExtra(Intent.EXTRA_UID, uid);
        // Opens the note with editing mode turned off.
        i.putExtra("isEditionMode",
                false);
        context.startActivity(i);
    }

    private void doOpenGraphicItem(Context context, int uid) {
        context.startActivity(GraphicEditorActivity.createIntent(uid));
    }

}
