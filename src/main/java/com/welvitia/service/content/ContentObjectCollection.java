/*
 * Collects content objects built from page contexts, bookmarks, captures, recordings and
 * annotation pages into one list, which toJson turns into a success reply. Each add method wraps
 * the items of one source list, so several kinds can be mixed in one collection. removeUser then
 * blanks the user on every element before the list is serialized.
 */
package com.welvitia.service.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentObjectCollection extends ArrayList<ContentObject> {

    public String toJson() {

        HashMap<String, Object> result = new HashMap<>();
        result.put( "success", true );

        // The list itself becomes the "contents" array, giving JSON shaped like
        // {"success":true,"contents":[...]}; HashMap does not fix the key order.
        result.put( "contents", this ); // NB: this == collection

        Gson gson = new GsonBuilder().create();
        return gson.toJson( result );
    }

    public static ContentObjectCollection empty() {
        return new ContentObjectCollection();
    }

    public void addPageContexts( List<PageContextItemModel> pageContexts ) {

        // A null list is ignored and leaves the collection unchanged; each add method below
        // follows the same rule.
        if ( pageContexts == null )
            return;

        for ( PageContextItemModel pageContext : pageContexts ) {
            // Appends one wrapper per item in list order, and duplicates are kept.
            add( new ContentObject( pageContext ) );
        }
    }

    public void addBookmarks( List<BookmarkItemModel> bookmarks ) {

        if ( bookmarks == null )
            return;

        for ( BookmarkItemModel bookmark : bookmarks ) {
            add( new ContentObject( bookmark ) );
        }
    }

    public void addCaptures( List<CaptureItemEntity> captures ) {

        if ( captures == null )
            return;

        for ( CaptureItemEntity capture : captures ) {
            add( new ContentObject( capture ) );
        }
    }

    public void addAudios( List<RecordingItemEntity> audios ) {

        if ( audios == null )
            return;

        for ( RecordingItemEntity audio : audios ) {
            add( new ContentObject( audio ) );
        }
    }

    public void addAnnotations( List<PageEntity> annotations ) {

        if ( annotations == null )
            return;

        for ( PageEntity pageEntity : annotations ) {
            add( new ContentObject( pageEntity ) );
        }
    }


    /**
     * Clears the user of every content object in the collection
     */
    public void removeUser()
    {
        for ( ContentObject contentObject : this )
        {
            contentObject.setUser( null );
        }
    }
}
