/*
 * Converts between a list of Tag objects and one space-separated string, as stored on folders. A
 * null or empty list becomes null, and a null string becomes a null list.
 */
package com.welvitia.sync;

import android.text.TextUtils;

import com.welvitia.sync.model.Tag;

import java.util.ArrayList;
import java.util.List;

public final class TagUtils {
	
	private TagUtils() {
		throw new UnsupportedOperationException();
	}
	
	public static String tagsToString(List<Tag> tags) {
		String tagSentence = null;
		if (tags != null && !tags.isEmpty()) {
			List<String> tagsList = new ArrayList<String>();
			for (Tag tag : tags) {
				tagsList.add(tag.getName());
			}
			tagSentence = TextUtils.join(" ", tagsList);
		}
		return tagSentence;
	}
	
	public static List<Tag> stringToTags(String tagSentence) {
		if (tagSentence == null) {
			return null;
		}
		
		List<Tag> tags = new ArrayList<Tag>();
		// Splitting on single spaces means a tag name containing a space comes back as several
		// tags, e.g. "a b" gives two.
		for (String name : tagSentence.split(" ")) {
			tags.add(new Tag(name));
		}
		return tags;
	}

}
