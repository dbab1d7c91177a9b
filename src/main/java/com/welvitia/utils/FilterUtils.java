/*
 * Filters document items by a case-sensitive substring of the search text and keeps them in their
 * original order.
 */
package com.welvitia.utils;

import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.note.NoteItemModel;

import java.util.LinkedList;

public class FilterUtils {

	public static LinkedList<AbstractDocumentItemModel> getFilteredList(final LinkedList<AbstractDocumentItemModel> globalList, final String search) {
		LinkedList<AbstractDocumentItemModel> localList = new LinkedList<AbstractDocumentItemModel>();
		for (AbstractDocumentItemModel element : globalList) {
			// Title and tag sentence are checked first, and note content only when neither
			// matches, so a note is never added twice.
			if (element.getTitle().contains(search) || (element.getTagSentence() != null && element.getTagSentence().contains(search))) {
				localList.add(element);
			} else if (element instanceof NoteItemModel) {
				NoteItemModel note = (NoteItemModel) element;
				if (note.getContent().contains(search))
					localList.add(note);
			}
		}
		return localList;
	}
}
