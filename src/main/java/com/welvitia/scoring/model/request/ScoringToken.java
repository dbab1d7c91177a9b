/*
 * Wraps the auth token from an AuthData response so it can be sent back as a JSON body under the
 * key authToken.
 */
package com.welvitia.scoring.model.request;

import com.google.gson.annotations.SerializedName;
import com.welvitia.scoring.model.response.AuthData;

public class ScoringToken {

    @SerializedName("authToken")
    private String authToken;

    public ScoringToken() {
    }

    public static ScoringToken create(AuthData authData) {
        ScoringToken scoringToken = new ScoringToken();
        scoringToken.authToken = authData.getAuthToken();

        return scoringToken;
    }
}
