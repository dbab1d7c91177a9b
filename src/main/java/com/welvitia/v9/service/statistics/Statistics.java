/*
 * Holds usage counters for a user and an ean (downloads, failures, views while connected and
 * disconnected) plus an installed flag. It persists itself through StatisticsTable using the
 * context from ContextService. Instances are either built empty and filled through setters, or
 * loaded from a database cursor. toHashMap turns one into the key/value payload, with fixed
 * product and device entries.
 */
package com.welvitia.v9.service.statistics;

import android.content.Context;
import android.database.Cursor;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.db.StatisticsTable;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class Statistics {
    /**
     * Placeholder sent as uai when no school code is set.
     */
    private static final String UNKNOWN_EAI = "inconnu";
    private String userId;
    private String schoolEai;
    private String ean;
    private String userType;
    private int downloads;
    private int fails;
    private int viewConnected;
    private int viewDisconnected;
    private boolean installed;


    public Statistics() {

    }

    /**
     * Reads columns by position: 0 userId, 1 ean, 2 schoolEai, 3 userType, 4 installed (true only
     * when 1), 5 downloads, 6 fails, 7 viewConnected, 8 viewDisconnected. The cursor must already
     * point at a row.
     */
    public Statistics(Cursor cursor) {
        this.userId = cursor.getString(0);
        this.schoolEai = cursor.getString(2);
        this.ean = cursor.getString(1);
        this.userType = cursor.getString(3);
        this.installed = cursor.getInt(4) == 1;
        this.downloads = cursor.getInt(5);
        this.fails = cursor.getInt(6);
        this.viewConnected = cursor.getInt(7);
        this.viewDisconnected = cursor.getInt(8);

    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSchoolEai() {
        // Never returns null: an unset school code reads as an empty string.
        return schoolEai == null ? "" : schoolEai;
    }

    public void setSchoolEai(String value) {
        this.schoolEai = value;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void resetDownloads() {
        this.downloads = 0;
    }

    /**
     * Counters change only in memory; call save to persist them.
     */
    public void incrementDownloads() {
        this.downloads = this.downloads + 1;
    }

    public int getFails() {
        return fails;
    }

    public void setFails(int fails) {
        this.fails = fails;
    }

    public void resetFails() {
        this.fails = 0;
    }

    public void incrementFails() {
        this.fails = this.fails + 1;
    }

    public int getViewConnected() {
        return viewConnected;
    }

    public void resetViewConnected() {
        this.viewConnected = 0;
    }

    public void incrementViewConnected() {
        this.viewConnected = this.viewConnected + 1;
    }

    public void setViewConnected(int viewConnected) {
        this.viewConnected = viewConnected;
    }

    public int getViewDisconnected() {
        return viewDisconnected;
    }

    public void setViewDisconnected(int viewDisconnected) {
        this.viewDisconnected = viewDisconnected;
    }

    public void resetViewDisconnected() {
        this.viewDisconnected = 0;
    }

    public void incrementViewDisconnected() {
        this.viewDisconnected = this.viewDisconnected + 1;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean value) {
        this.installed = value;
    }

    /**
     * Writes this object through StatisticsTable. Each call looks up the context from
     * ContextService, so that service must be registered.
     */
    public void save() {
        Context context = ServiceProvider.get(ContextService.class).getContext();
        StatisticsTable.save(context, this);
    }

    /**
     * Removes the matching stored record; StatisticsServiceImpl calls this after a successful
     * upload.
     */
    public void delete() {
        Context context = ServiceProvider.get(ContextService.class).getContext();
        StatisticsTable.delete(context, this);
    }

    /**
     * Builds the upload payload: productId and device are fixed, and installed is sent as the text
     * true or false while the four counters stay integers. uai falls back to UNKNOWN_EAI when the
     * school code is null or blank.
     */
    public Map<String, Object> toHashMap() {

        Map<String, Object> map = new HashMap<>();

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
