/*
 * Holds the notes that belong to one book. pullAll reads every note from the shared note store,
 * keeps those whose EAN equals this book's, sorts them by position, and replaces the items list in
 * one assignment. createNote makes a note stamped with the same EAN and pushes it. It does not add
 * the note to items, so the note appears after the next pullAll.
 */
package com.welvitia.v9.legacy.context.booknotes;

import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.documents.note.NoteItemModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Manage notes's data control for a Book.
 * 
 */
public class BookNotesItemsManager extends AbstractBaseContextItemsManager {

	/**
	 * Used both to filter notes in pullAll and to stamp notes made by createNote.
	 */
	private final String epubEan;

	public BookNotesItemsManager(String epubEan) {
		this.epubEan = epubEan;
	}

	@Override
	public void pullAll() {
		// A new list on every pull, so an earlier result is never changed in place.
		List collection = new LinkedList<>();

		List<NoteItemModel> datas = CoreDataManager.getInstance().getNoteDataManager().getItems();

		// A null result from the store leaves the collection empty instead of failing.
		if (datas != null) {
			for (NoteItemModel i : datas) {
				// Notes without an EAN never match; the equals call runs only on a non-null note
				// EAN.
				if (i.getEpubEan() != null && i.getEpubEan().equals(epubEan))
					collection.add(i);
			}
		}

		// Sorts ascending by position, so 1.5 comes before 2.0. Collections.sort is stable, so
		// notes with equal positions keep the store's order.
		Collections.sort(collection, new Comparator<AbstractDocumentItemModel>() {
			@Override
			public int compare(AbstractDocumentItemModel o1, AbstractDocumentItemModel o2) {
				return Double.compare(o1.getPosition(), o2.getPosition());
			}
		});
		// Assigned only after sorting, so items never holds a partly built or unsorted list.
		this.items = collection;
	}

	@Override
	public NoteItemModel createNote(String title) {
		NoteItemModel note = NoteItemModel.create();
		note.setTitle(title);
		note.setEpubEan(epubEan);
		// Pushed after the title and EAN are set, so the pushed note carries both.
		note.push();
		return note;
	}

}
