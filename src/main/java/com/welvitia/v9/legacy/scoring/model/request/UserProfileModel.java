/*
 * Builds a request body for a user profile from a username, a password, a role, an EAN and a fixed
 * appId string.
 */
package com.welvitia.v9.legacy.scoring.model.request;

import com.google.gson.annotations.SerializedName;

public class UserProfileModel {

  @SerializedName("username") private String userName;
  @SerializedName("password") private String password;
  @SerializedName("appId") private String appId;
  @SerializedName("ean") private String ean;
  /**
   * The role argument is stored in the field named type but is serialized under the role key.
   */
  @SerializedName("role") private String type;

  public static UserProfileModel create(String userName, String password, String role, String ean) {
    UserProfileModel embeddedUser = new UserProfileModel();
    embeddedUser.userName = userName;
    embeddedUser.password = password;
    embeddedUser.appId = "APP_ID_PLACEHOLDER";
    embeddedUser.ean = ean;
    embeddedUser.type = role;

    return embeddedUser;
  }
}
