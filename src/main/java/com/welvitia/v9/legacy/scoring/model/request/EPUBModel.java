/*
 * Builds a JSON request body that describes an EPUB from an EPUBInfo: the reader label, url,
 * title, cover, EAN, an installed flag sent as 0 or 1, and a base directory URL that points at the
 * book's extracted files in app storage.
 */
package com.welvitia.v9.legacy.scoring.model.request;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.shared.Application;

public class EPUBModel {


  @SerializedName("reader") private String reader;
  @SerializedName("url") private String url;
  @SerializedName("title") private String title;
  @SerializedName("urlBaseDirectory") private String urlBaseDirectory;
  @SerializedName("coverUrl") private String coverUrl;
  @SerializedName("installed") private int installed;
  @SerializedName("ean") private String ean;

  public static EPUBModel create(EPUBInfo epubInfo) {
    EPUBModel epubModel = new EPUBModel();
    epubModel.reader = epubInfo.getReaderLabel();
    epubModel.url = epubInfo.getUrl();
    epubModel.title = epubInfo.getTitle();
    epubModel.urlBaseDirectory = epubInfo.getDirectory();
    final String pathToEpubs =  Application.getContext().getDir("extractedepubs", 0).getAbsolutePath();
    epubModel.urlBaseDirectory = "file://" +pathToEpubs +  "/" +epubInfo.getEAN() +  "/";
    epubModel.coverUrl = epubInfo.getCover();
    // A null Boolean is sent as 0, the same as false, and checking it first avoids an unboxing
    // NullPointerException.
    if (epubInfo.isInstalled() == null) {
      epubModel.installed = 0;
    } else {
      epubModel.installed = epubInfo.isInstalled() ? 1 : 0;
    }
    epubModel.ean = epubInfo.getEAN();


    return epubModel;
  }

}
