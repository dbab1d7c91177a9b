/*
 * Loads and creates the notes that belong to one book, identified by the ean given at
 * construction. pullAll rebuilds the inherited items list from the shared note data manager,
 * keeping only notes with a matching ean and ordering them by position. createNote stamps a new
 * note with that ean and pushes it, but does not add it to items; a later pullAll is what brings
 * it in.
 */
package com.welvitia.context.booknotes;

import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.note.NoteItemModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class BookNotesItemsManager extends AbstractBaseContextItemsManager {

	private String epubEan;
	
	public BookNotesItemsManager(String epubEan) {
		this.epubEan = epubEan;
	}
	
	@Override
	public NoteItemModel createNote(String title) {				
		NoteItemModel createdNote = NoteItemModel.create();
		createdNote.setTitle(title);
		createdNote.setEpubEan(epubEan);
		// Without the ean set before the push, the note would never pass the filter in pullAll.
		createdNote.push();

		return createdNote;
	}
	
	@Override
	public void pullAll() {
		LinkedList<AbstractDocumentItemModel> retrievedItems = new LinkedList<AbstractDocumentItemModel>();
		
		List<NoteItemModel> noteItems = CoreDataManager.getInstance().getNoteDataManager().getItems();
		
		// A null source list leaves an empty result rather than failing.
		if (noteItems != null) {
			for (NoteItemModel item : noteItems) {
				// Notes without an ean are skipped, as are notes of other books.
				if (item.getEpubEan() != null && item.getEpubEan().equals(epubEan))
					retrievedItems.add(item);
			}
		}
		
		Collections.sort(retrievedItems, new Comparator<AbstractDocumentItemModel>() {
	        @Override
	        public int compare(AbstractDocumentItemModel doc1, AbstractDocumentItemModel doc2) {
	        	// Ascending by position; for example positions 3.0, 1.5, 2.0 come out as 1.5, 2.0,
	        	// 3.0. Collections.sort is stable, so equal positions keep the source order.
	        	return Double.compare(doc1.getPosition(), doc2.getPosition());
	        }
	    });
		
		// The whole list is replaced rather than merged, so earlier items that no longer match
		// disappear.
		items = retrievedItems;
	}

}
