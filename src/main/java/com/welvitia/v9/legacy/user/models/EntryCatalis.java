/*
 * Builds a catalogue entry from one JSON object by copying its values into public members. Through
 * the three helpers, missing integer and decimal keys become -1 and missing strings become null.
 * The first exception that escapes them stops parsing and leaves every later field at its default.
 */
package com.welvitia.v9.legacy.user.models;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryCatalis {

	public static final String HE_COVER_URL = "http://www.images.welvitia-livre.fr/media/imgArticle";

	public int idInternalArticleWelvitia;
	public int weightInGrams;
	public String titleCapital; // ALL CAPS
	public String title;
	public String cover;
	public int widthCover;
	public int heightCover;
	public String LIEDIISC; // Editor name
	public String categoriesCapital; // ALL CAPS
	public String categories;

	public String ean13; // Code EAN 13
	public String authorsCapital; // ALL CAPS
	public String authors;

	public int numberOfPages; // NBREPAGE

	public String idDivision;
	public String idCollection;
	public String idEditor;
	public String idReturnType;
	/**
	 * Boxed, but getDouble never returns null, so a missing key gives -1.0 rather than null.
	 */
	public Double PXTEUISC;
	public Double PXTFRISC;
	public Double PXPEUISC;
	public Double PXPFRISC;

	public String TEREFIMG;
	public String COEDIISC;

	public String LISCEISC;

	public String TEPETIMG;
	public int NBTAGMAL;
	public int NBTAGMIL;
	public int weengrow;
	public int BOARTNED;
	public int BOARTNOU;
	public String IDSYSEDU;
	public boolean authorisedPublishedImage;
	public boolean published;
	public Date publishedDate; // DAPARISC
	public Date previsionalPublishedDate; // DADATTRI
	public String CODARISC;
	public String COSCDISC;
	public String COCEDISC;
	public String COISBISC;

	public EntryCatalis(JSONObject json) {

		if (json != null) {
			try {

				// The pattern names no time zone, so values are read in the device's default zone.
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				this.idInternalArticleWelvitia = getInt(json, "IDENTART");
				this.weightInGrams = getInt(json, "NBPOIART");
				this.titleCapital = getString(json, "IXTITISC");
				this.title = getString(json, "TETITISC");
				// Uses TEREFIMG when it is non-empty; a null or empty TEREFIMG falls through to
				// TEGRDIMG.
				this.cover = getString(json, (!TextUtils.isEmpty(getString(json, "TEREFIMG")) ? "TEREFIMG"
						: "TEGRDIMG"));
				// Relative paths get the cover host prefixed, so "/a.jpg" becomes HE_COVER_URL +
				// "/a.jpg"; a value containing http in any case is kept as is.
				if (this.cover != null && !this.cover.toLowerCase().contains("http"))
					this.cover = HE_COVER_URL + cover;
				this.widthCover = getInt(json, "NBLARIMG");
				this.heightCover = getInt(json, "NBHAUIMG");
				this.LIEDIISC = getString(json, "LIEDIISC");
				this.categoriesCapital = getString(json, "IXCEDISC");
				this.categories = getString(json, "LICEDISC");
				this.ean13 = getString(json, "COEANISC");
				this.authorsCapital = getString(json, "IXPNAISC");
				this.authors = getString(json, "TEPNAISC");

				this.numberOfPages = getInt(json, "NBREPAGE");
				this.PXTEUISC = getDouble(json, "PXTEUISC");
				this.PXTFRISC = getDouble(json, "PXTFRISC");
				this.PXPEUISC = getDouble(json, "PXPEUISC");
				this.PXPFRISC = getDouble(json, "PXPFRISC");
				this.LISCEISC = getString(json, "LISCEISC");

				// parseBoolean is true only for "true" in any case; a missing key yields null and
				// therefore false.
				this.published = Boolean.parseBoolean(getString(json, "COPUBGPU"));
				// A missing date key passes null to parse, which throws and ends parsing here, so
				// previsionalPublishedDate stays null as well.
				this.publishedDate = dateFormat.parse(getString(json, "DAPARISC"));
				this.previsionalPublishedDate = dateFormat.parse(getString(json, "DADATTRI"));

			} catch (Exception e) {
				// Fields parsed before the failure are kept
			}
		}
	}

	/**
	 * Returns -1 when the key is absent or not numeric, so that case cannot be told apart from a
	 * real -1.
	 */
	protected static int getInt(JSONObject json, String key) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			return -1;
		}
	}

	protected static String getString(JSONObject json, String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns -1.0 when the key is absent, and the constructor boxes it into the Double fields.
	 */
	protected static double getDouble(JSONObject json, String key) {
		try {
			return json.getDouble(key);
		} catch (JSONException e) {
			return -1;
		}
	}
}
