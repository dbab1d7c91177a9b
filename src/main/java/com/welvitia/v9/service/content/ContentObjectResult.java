/*
 * Wraps a single ContentObject together with the success and error fields inherited from
 * JavascriptObject; instances are built through the success and error factories.
 */
package com.welvitia.v9.service.content;

import com.google.gson.GsonBuilder;
import com.welvitia.v9.service.javascript.JavascriptObject;

public class ContentObjectResult extends JavascriptObject {

    private ContentObject contentObject;

    public ContentObject getContentObject() {
        return contentObject;
    }

    public void setContentObject(ContentObject contentObject) {
        this.contentObject = contentObject;
    }

    @Override
    public String toJson() {
        // Gson serializes inherited fields too; with its default settings a null contentObject, as
        // left by error, is omitted.
        return new GsonBuilder().create().toJson(this);
    }


    public static ContentObjectResult success(ContentObject content) {
        // The content may be null; success is still reported as true.
        ContentObjectResult result = new ContentObjectResult();
        result.setSuccess(true);
        result.setContentObject(content);
        return result;
    }

    public static ContentObjectResult error(String errorMsg) {
        ContentObjectResult result = new ContentObjectResult();
        result.setSuccess(false);
        result.setErrorMsg(errorMsg);
        return result;
    }
}
