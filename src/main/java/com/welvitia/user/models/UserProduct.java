/*
 * Maps one product entry of the user's product list onto public fields. The string identifiers use
 * a helper that yields null on any failure, while Published and Expired are required and their
 * absence throws JSONException out of the constructor. Device type, reader type, catalogue entries
 * and the modification date with the size are each parsed in their own try block, so a failure in
 * one leaves only its own fields unset. UserToken builds one instance per Result element and keeps
 * it only when deviceType and readerType match its filter.
 */
package com.welvitia.user.models;

import android.text.TextUtils;

import com.welvitia.db.DatabaseHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProduct {

    public static enum ProductReaderType {
        EPUB,

        MN2,
        ENEWEB
    }

    public static enum ProductDeviceType {
        /** A product runing on an Android device */
        ANDROID,
        ONLINE,
        /** A product running on an Ios device */
        IPAD,
        DESKTOP,
        /** A product running on a WindowsRT device */
        WINRT,
    }

    public String UIDProduct;

    public String UIDUserSatellite;

    public String ean;

    public List<EntryCatalis> entryCatalis;

    public String UIDProDev;

    public String UIReader;

    public String hashKey;

    /** Lien du download du fichier du produit. */
    public String url;

    public Boolean expired;

    public Integer published;

    public Date dateLimit; // "ExpireOn"

    public ProductDeviceType deviceType;

    public ProductReaderType readerType;

    public Date dateModified;

    public Long size;

    public UserProduct(final JSONObject obj) throws JSONException,
            ParseException {
        if (obj != null) {
            this.UIDProduct = getStringValue(obj, "UIDProduct");
            this.UIDUserSatellite = getStringValue(obj, "UIDUserSatellite");
            this.url = getStringValue(obj, "URL");
            this.hashKey = getStringValue(obj, "HashKey");
            this.ean = getStringValue(obj, "EAN13");
            this.UIReader = getStringValue(obj, "UIDReader");
            this.UIDProDev = getStringValue(obj, "UIDProDev");
            this.published = obj.getInt("Published");
            this.expired = obj.getBoolean("Expired");
            this.dateLimit = DatabaseHelper.parse(getStringValue(obj, "ExpireOn"));

            // valueOf needs the label to match a constant name exactly; an unknown or missing
            // label leaves the type null.
            try {
                // Device type
                this.deviceType = ProductDeviceType.valueOf(getStringValue(obj, "devices_Label"));
            } catch (final Exception e) {
            }

            try {
                // Reader Type
                this.readerType = ProductReaderType.valueOf(getStringValue(obj, "readers_Label"));
            } catch (final Exception e) {
            }

            try {
                // A missing key leaves entryCatalis null. An element that is not a JSON object
                // stops the loop and keeps the entries built so far.
                final JSONArray array = obj.getJSONArray("EntryCatalis");
                if (array != null) {
                    this.entryCatalis = new ArrayList<EntryCatalis>();
                    for (int i = 0; i < array.length(); i++) {
                        this.entryCatalis.add(new EntryCatalis(array.getJSONObject(i)));
                    }
                }
            } catch (final Exception e) {
            }

            // productModified takes precedence over the Last-Modified header. Without URLHeader,
            // size becomes 0.
            try {
                final String productModified = getStringValue(obj, "productModified");
                // optJSONObject returns null when URLHeader is absent; getStringValue then catches
                // the failure on that null and returns null.
                final JSONObject header = obj.optJSONObject("URLHeader");
                this.dateModified = DatabaseHelper.parse(TextUtils.isEmpty(productModified) ? getStringValue(header,
                        "Last-Modified") : productModified);
                this.size = header.getLong("Content-Length");
            } catch (final Exception e) {
                this.size = 0L;
            }

        }
    }

    /**
     * Returns the first catalogue entry, or null when the list is null or empty.
     */
    public EntryCatalis getEntryCalalis() {
        if (entryCatalis != null && entryCatalis.size() > 0) {
            return entryCatalis.get(0);
        }
        return null;
    }

    /**
     * Catches every exception, so a null obj or a missing key both give null.
     */
    private String getStringValue(final JSONObject obj, final String key) {
        try {
            return obj.getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
