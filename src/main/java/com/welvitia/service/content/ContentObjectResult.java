/*
 * Carries either a single content object or an error message as a JavascriptObject reply,
 * serialized with Gson.
 */
package com.welvitia.service.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvitia.service.javascript.JavascriptObject;

public class ContentObjectResult extends JavascriptObject {

    private ContentObject contentObject;

    public ContentObject getContentObject() {
        return contentObject;
    }

    public void setContentObject( ContentObject obj ) {
        this.contentObject = obj;
    }

    @Override
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        // Gson includes the fields inherited from JavascriptObject, so the success flag and error
        // message set below are written too.
        return gson.toJson( this );
    }

    public static ContentObjectResult success( ContentObject obj ) {

        ContentObjectResult result = new ContentObjectResult();
        result.setSuccess( true );
        result.setContentObject( obj );

        return result;
    }

    public static ContentObjectResult error( String errorMsg ) {

        ContentObjectResult result = new ContentObjectResult();
        result.setSuccess( false );
        // contentObject stays null here, and Gson omits null fields by default, so error replies
        // carry no content key.
        result.setErrorMsg( errorMsg );

        return result;
    }
}
