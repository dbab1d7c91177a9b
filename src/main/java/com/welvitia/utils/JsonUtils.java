/*
 * Converts JSON text to Gson maps, lists and HermioneProduct lists, and converts objects into JSON
 * strings or org.json types. The parsers return null for null or blank input and for parse errors,
 * logging the exception, so callers must check for null.
 */
package com.welvitia.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welvitia.service.hermione.HermioneProduct;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils
{
    public static Map<String,Object> toMap(String json) {
        if(StringUtils.isNullOrBlank(json)) {
            return null;
        }
        // Gson fills Object values with Double for numbers, Boolean, String, nested maps and
        // lists.
        Type mapType = new TypeToken<HashMap<String,Object>>() {}.getType();
        try {
            return new GsonBuilder().create().fromJson(json, mapType);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static List<Object> toArray(String json) {
        if(StringUtils.isNullOrBlank(json)) {
            return null;
        }
        // The literal text "null" is rejected before parsing, so it gives null like blank input.
        if (json.equalsIgnoreCase("null")) {
            return null;
        }
        Type listType = new TypeToken<ArrayList<Object>>(){}.getType();

        try {
            return new GsonBuilder().create().fromJson(json, listType);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(json);
        }
        return null;
    }


    public static List<HermioneProduct> toHermioneProducts(String json) {
        if(StringUtils.isNullOrBlank(json)) {
            return null;
        }
        Type listType = new TypeToken<ArrayList<HermioneProduct>>(){}.getType();

        try {
            return new GsonBuilder().create().fromJson(json, listType);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
    /**
     * Serializes with Gson and reparses with org.json. An object that does not serialize to a JSON
     * array makes JSONArray throw, which is logged and returns null; toJSONObject works the same
     * way for objects.
     */
    public static JSONArray toJSONArray(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        try {
            return new JSONArray(json);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    public static JSONObject toJSONObject(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        try {
            return new JSONObject(json);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return null;
    }

    public static String toJSON(Object object) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(object);
    }
}
