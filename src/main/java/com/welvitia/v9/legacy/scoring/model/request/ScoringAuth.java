/*
 * Builds the login request body from a username, a password and a fixed appId string. newInstance
 * is the only way to set the private fields.
 */
package com.welvitia.v9.legacy.scoring.model.request;

import com.google.gson.annotations.SerializedName;

public class ScoringAuth {

  @SerializedName("appId") private String appId;
  @SerializedName("username") private String username;
  @SerializedName("password") private String password;

  public static ScoringAuth newInstance(final String username, final String password) {
    ScoringAuth scoringAuth = new ScoringAuth();
    scoringAuth.appId = "APP_ID_PLACEHOLDER";
    scoringAuth.username = username;
    scoringAuth.password = password;

    return scoringAuth;
  }
}
