/*
 * Full preferences response: the preferences container, the owning user and the record's numeric
 * id, each under its SerializedName key.
 */
package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

public class UserPreferencesResponse {

    @SerializedName("jsonContainer")
    private UserPreferencesEntity jsonContainer;
    @SerializedName("user")
    private UserEntity user;
    /**
     * Primitive int, so it reads as 0 when the response leaves it out.
     */
    @SerializedName("userPreferenceId")
    private int userPreferenceId;

    public UserPreferencesEntity getJsonContainer() {
        return jsonContainer;
    }

    public void setJsonContainer(UserPreferencesEntity jsonContainer) {
        this.jsonContainer = jsonContainer;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public int getUserPreferenceId() {
        return userPreferenceId;
    }

    public void setUserPreferenceId(int userPreferenceId) {
        this.userPreferenceId = userPreferenceId;
    }
}
