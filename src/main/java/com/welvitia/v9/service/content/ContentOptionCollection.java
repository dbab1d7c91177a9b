/*
 * String-to-string option map parsed from JSON, with lookups that return an empty string for
 * absent keys.
 */
package com.welvitia.v9.service.content;

import com.google.gson.GsonBuilder;
import com.welvitia.v9.utils.Logger;
import com.welvitia.v9.utils.StringUtils;

import java.util.HashMap;

public class ContentOptionCollection extends HashMap<String, String> {

    public boolean exists(String key) {
        return containsKey(key);
    }

    public String getValue(String key) {
        if (!exists(key)) {
            return "";
        }
        return get(key);
    }

    public static ContentOptionCollection fromJson(String json) {
        // Null or blank input gives an empty map, but unparseable JSON is logged and returns null,
        // so callers must check for null.
        if (StringUtils.isNullOrBlank(json)) {
            return new ContentOptionCollection();
        } else {
            ContentOptionCollection collection = null;
            try {
                collection = new GsonBuilder().create().fromJson(json, ContentOptionCollection.class);
            } catch (Exception ex) {
                Logger.error(ex);
            }
            return collection;
        }
    }
}
