/*
 * Wraps the auth token taken from an AuthData in a request body whose only key is authToken.
 */
package com.welvitia.v9.legacy.scoring.model.request;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.scoring.model.response.AuthData;

public class ScoringToken {

  @SerializedName("authToken") private String authToken;

  public static ScoringToken create(AuthData authData) {
    ScoringToken scoringToken = new ScoringToken();
    scoringToken.authToken = authData.getAuthToken();

    return scoringToken;
  }
}
