/*
 * Holds one stored row of usage statistics for a publication. It records who the row is for (user
 * id, school code, user type), the publication's EAN, whether it counts as installed, and four
 * event counters. An instance is either built empty and filled through setters, or read from a
 * StatisticsTable cursor row. Counters change only in memory until save writes the object back,
 * and delete removes it. toHashMap flattens a row into a string-keyed map of the same values plus
 * fixed product and device entries.
 */
package com.welvitia.service.statistics;

import android.database.Cursor;

import com.welvitia.db.StatisticsTable;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class Statistics {

	private static final String UNKNOWN_EAI = "inconnu";
	private String userId;
	private String ean;
	private String schoolEai;
	private String userType;
	private int downloads;
	private int fails;
	private int viewConnected;
	private int viewDisconnected;
	private boolean installed;

	public Statistics() {
	}

	/**
	 * Reads the row the cursor is positioned on, using the column indexes from StatisticsTable.
	 * installed is true only when its column holds exactly 1, so 0 or any other number reads as
	 * false.
	 */
	public Statistics(final Cursor cursor) {
		userId = cursor.getString(StatisticsTable.NUM_COL_USER_ID);
		schoolEai = cursor.getString(StatisticsTable.NUM_COL_SCHOOL_EAI);
		ean = cursor.getString(StatisticsTable.NUM_COL_EAN);
		userType = cursor.getString(StatisticsTable.NUM_COL_USER_TYPE);
		installed = cursor.getInt(StatisticsTable.NUM_COL_INSTALLED) == 1;
		downloads = cursor.getInt(StatisticsTable.NUM_COL_DOWNLOADS);
		fails = cursor.getInt(StatisticsTable.NUM_COL_FAILS);
		viewConnected = cursor.getInt(StatisticsTable.NUM_COL_VIEW_CONNECTED);
		viewDisconnected = cursor.getInt(StatisticsTable.NUM_COL_VIEW_DISCONNECTED);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	/**
	 * A missing school code comes back as an empty string rather than null, which toHashMap then
	 * replaces with UNKNOWN_EAI.
	 */
	public String getSchoolEai() {
		if (schoolEai == null) {
			return "";
		}
		return schoolEai;
	}

	public void setSchoolEai(final String schoolEai) {
		this.schoolEai = schoolEai;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(final String userType) {
		this.userType = userType;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(final String ean) {
		this.ean = ean;
	}

	public int getDownloads() {
		return downloads;
	}

	public void setDownloads(final int downloads) {
		this.downloads = downloads;
	}

	/**
	 * The reset and increment methods only change this object; nothing reaches the table until
	 * save is called.
	 */
	public void resetDownloads() {
		downloads = 0;
	}

	public void incrementDownloads() {
		downloads++;
	}

	public int getFails() {
		return fails;
	}

	public void setFails(final int fails) {
		this.fails = fails;
	}

	public void resetFails() {
		fails = 0;
	}

	public void incrementFails() {
		fails++;
	}

	public int getViewConnected() {
		return viewConnected;
	}

	public void resetViewConnected() {
		viewConnected = 0;
	}

	public void incrementViewConnected() {
		viewConnected++;
	}

	public void setViewConnected(final int viewConnected) {
		this.viewConnected = viewConnected;
	}

	public int getViewDisconnected() {
		return viewDisconnected;
	}

	public void setViewDisconnected(final int viewDisconnected) {
		this.viewDisconnected = viewDisconnected;
	}

	public void resetViewDisconnected() {
		viewDisconnected = 0;
	}

	public void incrementViewDisconnected() {
		viewDisconnected++;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(final boolean installed) {
		this.installed = installed;
	}

	/**
	 * Both save and delete take the application context from ContextService and hand this object
	 * to StatisticsTable, which decides how the row is matched.
	 */
	public void save() {
		StatisticsTable.save(ServiceProvider.get(ContextService.class).getContext(), this);

	}

	public void delete() {
		StatisticsTable.delete(ServiceProvider.get(ContextService.class).getContext(), this);

	}

	/**
	 * Counters are stored as boxed Integers, while installed is stored as the string "true" or
	 * "false". Example: a null schoolEai makes getSchoolEai() return "", which is blank, so "uai"
	 * gets UNKNOWN_EAI.
	 */
	public Map<String, Object> toHashMap() {
		final Map<String, Object> map = new HashMap<String, Object>();

		map.put("productId", "educadhoc-v8");
		map.put("userId", getUserId());
		map.put("device", "android");
		map.put("uai", StringUtils.isNullOrBlank(getSchoolEai()) ? UNKNOWN_EAI : getSchoolEai());
		map.put("ean", getEan());
		map.put("userType", getUserType());
		map.put("installed", String.valueOf(isInstalled()));
		map.put("downloaded", getDownloads());
		map.put("failed", getFails());
		map.put("viewConnected", getViewConnected());
		map.put("viewDisconnected", getViewDisconnected());

		return map;
	}
}
