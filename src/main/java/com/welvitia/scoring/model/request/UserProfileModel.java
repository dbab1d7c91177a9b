/*
 * Request body that pairs a user's credentials with an EAN and a role, serialized by Gson. create
 * sets every field and takes appId from a fixed string.
 */
package com.welvitia.scoring.model.request;

import com.google.gson.annotations.SerializedName;

public class UserProfileModel {

    @SerializedName("username")
    private String userName;

    @SerializedName("password")
    private String password;

    @SerializedName("appId")
    private String appId;

    @SerializedName("ean")
    private String ean;

    /**
     * The type argument is serialized under the JSON key role, just as userName goes out as
     * username.
     */
    @SerializedName("role")
    private String type;

    public UserProfileModel() {
    }

    public static UserProfileModel create(String userName, String password, String type, String ean) {

        UserProfileModel userProfileModel = new UserProfileModel();
        userProfileModel.userName = userName;
        userProfileModel.password = password;
        userProfileModel.appId = "YOUR_APP_ID";
        userProfileModel.ean = ean;
        userProfileModel.type = type;

        return userProfileModel;
    }
}
