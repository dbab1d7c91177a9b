/*
 * A string-to-string option map parsed from JSON, where getValue treats absent keys as empty
 * strings.
 */
package com.welvitia.service.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;

import java.util.HashMap;

public class ContentOptionCollection extends HashMap<String, String> {

    public boolean exists( String key ) {
        return containsKey( key );
    }

    public String getValue( String key ) {
        if ( !exists( key ) )
            return "";

        // A key that is present but mapped to null still returns null.
        return get( key );
    }

    public static ContentOptionCollection fromJson( String json ) {

        if ( StringUtils.isNullOrBlank( json ) )
            return new ContentOptionCollection();

        ContentOptionCollection collection = null;
        try {
            Gson gson = new GsonBuilder().create();
            collection = gson.fromJson( json, ContentOptionCollection.class );
        }
        catch ( Exception ex ) {
            // A parse failure is only logged, so the method returns null and callers must handle
            // that case separately from blank input.
            Logger.error( ex );
        }

        return collection;
    }
}
