package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Summary of a saved snapshot: when it was saved and from which device. UserPreferencesEntity adds
 * the saved documents.
 */
public class ShortUserPreferencesEntity {

    @SerializedName("date")
    protected Date date;

    @SerializedName("device")
    protected String device;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
