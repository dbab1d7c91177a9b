/*
 * Credentials request body for the scoring service, serialized by Gson with the keys appId,
 * username and password. newInstance fills all three and takes the app id from a fixed string
 * constant.
 */
package com.welvitia.scoring.model.request;

import com.google.gson.annotations.SerializedName;

public class ScoringAuth {

    @SerializedName("appId")
    private String appId;

    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public ScoringAuth() {
    }

    public static ScoringAuth newInstance(String username, String password) {
        ScoringAuth scoringAuth = new ScoringAuth();

        scoringAuth.appId = "YOUR_APP_ID";
        scoringAuth.username = username;
        scoringAuth.password = password;

        return scoringAuth;
    }
}
