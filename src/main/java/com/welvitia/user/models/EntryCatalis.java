/*
 * Maps one catalogue item from a JSON object onto public fields, reading each value by its
 * upper-case key through three lenient helpers that return null, -1 or -1.0 instead of throwing.
 * The constructor fills the fields in a fixed order inside one try block. The first step that
 * throws, typically a date that cannot be parsed, ends parsing and leaves every later field at its
 * Java default. UserProduct builds one of these for each element of its EntryCatalis array.
 */
package com.welvitia.user.models;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryCatalis {

    /**
     * Prefix joined straight onto relative cover paths with no separator added, so a value such as
     * "/x.jpg" becomes this string followed by "/x.jpg".
     */
    public static final String HE_COVER_URL = "http://images.publisher.example/media/imgArticle";

    public String ean13;
    public Date publishedDate, previsionalPublishedDate;
    public int idInternalArticleWelvitia;
    public int weightInGrams;
    public String titleCapital;
    public String title;
    public String cover;
    public int widthCover;
    public int heightCover;
    public String categoriesCapital;
    public String categories;
    public String IDSYSEDU;
    public String LIEDIISC;
    public String authorsCapital;
    public String authors;
    public int numberOfPages;
    public String COCEDISC;
    public String CODARISC;

    public String COEDIISC;
    public String COISBISC;
    public String COSCDISC;
    public int BOARTNOU;
    public int BOARTNED;
    public Double PXTEUISC;
    public Double PXPEUISC;
    public Double PXTFRISC;
    public Double PXPFRISC;
    public String LISCEISC;
    public int NBTAGMAL;
    public int NBTAGMIL;
    public String TEPETIMG;
    public String TEREFIMG;

    public boolean authorisedPublishedImage;
    public boolean published;
    public int weengrow;

    public String idCollection, idDivision, idEditor, idReturnType;

    @SuppressLint("SimpleDateFormat")
    public EntryCatalis(final JSONObject item) {
        // A null item leaves every field at its default: null references, 0 for ints and false for
        // booleans.
        if (item != null) {
            try {
                // One formatter serves both dates below; each date string must match this pattern
                // or parse throws, and the empty catch swallows it.
                final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                idInternalArticleWelvitia = getInt(item, "IDENTART");
                weightInGrams = getInt(item, "NBPOIART");
                titleCapital = getString(item, "IXTITISC");
                title = getString(item, "TETITISC");
                // TextUtils.isEmpty treats a missing TEREFIMG (null from getString) the same as an
                // empty one, so either case falls back to TEGRDIMG.
                cover = getString(item, TextUtils.isEmpty(getString(item, "TEREFIMG")) ? "TEGRDIMG" : "TEREFIMG");
                // Relative cover paths are resolved against the image server
                if (cover != null && !cover.toLowerCase().contains("http")) {
                    cover = HE_COVER_URL + cover;
                }
                widthCover = getInt(item, "NBLARIMG");
                heightCover = getInt(item, "NBHAUIMG");
                LIEDIISC = getString(item, "LIEDIISC");
                categoriesCapital = getString(item, "IXCEDISC");
                categories = getString(item, "LICEDISC");
                ean13 = getString(item, "COEANISC");
                authorsCapital = getString(item, "IXPNAISC");
                authors = getString(item, "TEPNAISC");
                numberOfPages = getInt(item, "NBREPAGE");
                PXTEUISC = getDouble(item, "PXTEUISC");
                PXTFRISC = getDouble(item, "PXTFRISC");
                PXPEUISC = getDouble(item, "PXPEUISC");
                PXPFRISC = getDouble(item, "PXPFRISC");
                LISCEISC = getString(item, "LISCEISC");
                // parseBoolean yields true only for the text "true" in any letter case; a missing
                // key gives null and so false.
                published = Boolean.parseBoolean(getString(item, "COPUBGPU"));
                // Parsed before the provisional date, so a failure here also leaves
                // previsionalPublishedDate null.
                publishedDate = format.parse(getString(item, "DAPARISC"));
                previsionalPublishedDate = format.parse(getString(item, "DADATTRI"));
            } catch (final Exception e) {

            }
        }
    }

    /**
     * Returns -1 when the key is missing or its value cannot be read as a number, so -1 serves as
     * the absent marker for every int field.
     */
    protected static int getInt(final JSONObject item, final String key) {
        try {
            return item.getInt(key);
        } catch (JSONException e) {
            return -1;
        }
    }

    protected static String getString(final JSONObject item, final String key) {
        try {
            return item.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns -1.0 on a missing or non-numeric key; the value is autoboxed into the Double price
     * fields, so a price is null only when parsing stopped before reaching it.
     */
    protected static double getDouble(final JSONObject item, final String key) {
        try {
            return item.getDouble(key);
        } catch (JSONException e) {
            return -1.0;
        }
    }

}
