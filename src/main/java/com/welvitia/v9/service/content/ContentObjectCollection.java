/*
 * Gathers reader content (page contexts, bookmarks, captures, recordings and annotation pages)
 * into one list by wrapping each item in a ContentObject, then serializes it with Gson. Callers
 * start from empty(), append through the typed add methods in any order, and may clear user
 * references with removeUser before calling toJson.
 */
package com.welvitia.v9.service.content;

import com.google.gson.GsonBuilder;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.documents.pagecontext.PageContextItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentObjectCollection extends ArrayList<ContentObject> {

    public String toJson() {
        // The output has the shape {"success":true,"contents":[...]}. Because a HashMap is used,
        // the order of the two keys in the text is not fixed.
        Map<String, Object> contentsMap = new HashMap<>();
        contentsMap.put("success", true);
        contentsMap.put("contents", this);
        return new GsonBuilder().create().toJson(contentsMap);
    }


    public static ContentObjectCollection empty() {
        // Each call returns a new mutable instance, so appending to it never affects another
        // caller.
        return new ContentObjectCollection();
    }

    public void addPageContexts(List<PageContextItemModel> pageContextItemModels) {
        // A null list is a no-op. Items are appended in list order with no duplicate check, and
        // the other add methods follow the same rule.
        if (pageContextItemModels == null) {
            return;
        }

        for (PageContextItemModel pageContextItemModel : pageContextItemModels) {
            add(new ContentObject(pageContextItemModel));
        }
    }

    public void addBookmarks(List<BookmarkItemModel> bookmarkItemModels) {
        if (bookmarkItemModels == null) {
            return;
        }

        for (BookmarkItemModel bookmarkItemModel : bookmarkItemModels) {
            add(new ContentObject(bookmarkItemModel));
        }
    }

    public void addCaptures(List<CaptureItemEntity> captureItemEntities) {
        if (captureItemEntities == null) {
            return;
        }
        for (CaptureItemEntity captureItemEntity : captureItemEntities) {
            add(new ContentObject(captureItemEntity));
        }
    }

    public void addAudios(List<RecordingItemEntity> recordingItemEntities) {
        if (recordingItemEntities == null) {
            return;
        }
        for (RecordingItemEntity recordingItemEntity : recordingItemEntities) {
            add(new ContentObject(recordingItemEntity));
        }
    }

    public void addAnnotations(List<PageEntity> pageEntities) {
        if (pageEntities == null) {
            return;
        }
        for (PageEntity pageEntity : pageEntities) {
            add(new ContentObject(pageEntity));
        }
    }

    public void removeUser() {
        // on parcourt chaque contenu
        for (ContentObject contentObject : this) {
            // Mutates the elements in place, so any ContentObject also held elsewhere loses its
            // user too.
            contentObject.setUser(null);
        }
    }
}
