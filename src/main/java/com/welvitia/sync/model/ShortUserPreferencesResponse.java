/*
 * Response wrapper whose "jsonContainer" holds only the short form of the user preferences.
 */
package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

public class ShortUserPreferencesResponse {
    @SerializedName("jsonContainer")
    private ShortUserPreferencesEntity jsonContainer;

    public ShortUserPreferencesEntity getJsonContainer() {
        return jsonContainer;
    }

    public void setJsonContainer(ShortUserPreferencesEntity jsonContainer) {
        this.jsonContainer = jsonContainer;
    }
}
