/*
 * Builds a product record from a JSON object, copying string fields by key and parsing enum
 * labels, catalogue entries, dates and size. Optional fields are read inside guarded blocks, so a
 * missing or malformed value leaves that field null (or size 0) instead of aborting. Only
 * Published and Expired must be present, since their getters throw out of the constructor.
 */
package com.welvitia.v9.legacy.user.models;

import android.text.TextUtils;

import com.welvitia.v9.legacy.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProduct {

    public static enum ProductDeviceType {ANDROID, ONLINE, IPAD, DESKTOP, WINRT}

    public static enum ProductReaderType {EPUB, MN2, ENEWEB}

    public String UIDProduct;
    public String UIDUserSatellite;
    public String url;
    public String hashKey;
    /**
     * Read from the EAN13 key; several fields differ from their JSON key names, such as UIReader,
     * which comes from UIDReader.
     */
    public String ean;
    public Long size;
    public Date dateLimit;
    public Boolean expired;
    public List<EntryCatalis> entryCatalis;
    public ProductDeviceType deviceType;
    public ProductReaderType readerType;
    public Date dateModified;
    public String UIReader;
    public String UIDProDev;
    public Integer published;

    public UserProduct(JSONObject json) throws JSONException {
        // A null object yields an instance with every field null.
        if (json == null) {
            return;
        }

        UIDProduct = getStringValue(json, "UIDProduct");
        UIDUserSatellite = getStringValue(json, "UIDUserSatellite");
        url = getStringValue(json, "URL");
        hashKey = getStringValue(json, "HashKey");
        ean = getStringValue(json, "EAN13");
        UIReader = getStringValue(json, "UIDReader");
        UIDProDev = getStringValue(json, "UIDProDev");
        published = json.getInt("Published");
        expired = json.getBoolean("Expired");
        dateLimit = DatabaseHelper.parse(getStringValue(json, "ExpireOn"));

        try {
            // valueOf needs the exact constant name, so "ANDROID" matches, but "android" or a
            // missing label leaves deviceType null.
            deviceType = ProductDeviceType.valueOf(getStringValue(json, "devices_Label"));
        } catch (Exception e) {
        }
        try {
            readerType = ProductReaderType.valueOf(getStringValue(json, "readers_Label"));
        } catch (Exception e) {
        }
        try {
            // If the key is absent the list stays null; if an element fails, the entries added
            // before it are kept.
            JSONArray jsonArray = json.getJSONArray("EntryCatalis");
            if (jsonArray != null) {
                entryCatalis = new ArrayList<EntryCatalis>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    entryCatalis.add(new EntryCatalis(jsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
        }

        try {
            String d = getStringValue(json, "productModified");
            JSONObject urlJson = json.optJSONObject("URLHeader");
            // productModified wins; the Last-Modified header is used only when it is empty or
            // absent.
            if (TextUtils.isEmpty(d)) {
                d = getStringValue(urlJson, "Last-Modified");
            }
            dateModified = DatabaseHelper.parse(d);
            Long l = urlJson.getLong("Content-Length");
            size = l;
        } catch (Exception e) {
            // Reached on any failure in this block, such as a missing URLHeader; dateModified
            // keeps any value assigned before the failure.
            size = 0L;
        }
    }

    public EntryCatalis getEntryCalalis() {
        if (entryCatalis != null && entryCatalis.size() > 0) {
            return entryCatalis.get(0);
        }
        return null;
    }

    /**
     * Returns null instead of throwing when the key is missing or the object itself is null.
     */
    private String getStringValue(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

}
