/*
 * Builds a Gson-serialized request body that describes one EPUB from an EPUBInfo. It copies the
 * reader label, URL, title, cover and EAN, points the base directory at the app-private extraction
 * folder for that EAN, and flattens the installed flag to 0 or 1.
 */
package com.welvitia.scoring.model.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.Application;

public class EPUBModel {

    @SerializedName("reader")
    private String reader;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    @SerializedName("urlBaseDirectory")
    private String urlBaseDirectory;
    @SerializedName("coverUrl")
    private String coverUrl;
    @SerializedName("installed")
    private int installed;
    @SerializedName("ean")
    private String ean;

    public EPUBModel() {
    }

    public static EPUBModel create(EPUBInfo epubInfo) {
        EPUBModel model = new EPUBModel();

        model.reader = epubInfo.getReaderLabel();
        model.url = epubInfo.getUrl();
        model.title = epubInfo.getTitle();
        model.urlBaseDirectory = epubInfo.getDirectory();
        // Overridden with the extracted EPUB directory of this EAN
        model.urlBaseDirectory = "file://"+ Application.getContext()
                .getDir("extractedepubs", Context.MODE_PRIVATE)
                .getAbsolutePath() + "/" + epubInfo.getEAN() + "/";
        model.coverUrl = epubInfo.getCover();
        // isInstalled() returns a nullable Boolean, so it is checked before unboxing; null and
        // false both become 0 and only true becomes 1, which keeps the JSON field numeric.
        if(epubInfo.isInstalled() == null) model.installed = 0;
        else model.installed = epubInfo.isInstalled() ? 1 : 0;
        model.ean = epubInfo.getEAN();


        return model;
    }
}
