/*
 * Nested value object of a scoring event, serialized by Gson with the keys itemId, duration, score
 * and dataAnswer. ScoringEvent.create builds it through create, which copies its four arguments
 * unchanged.
 */
package com.welvitia.scoring.model.request;

import com.google.gson.annotations.SerializedName;

public class ScoringValueRequest {

    @SerializedName("itemId")
    private String itemId;

    @SerializedName("duration")
    private int duration;

    @SerializedName("score")
    private int score;

    @SerializedName("dataAnswer")
    private String dataAnswer;

    public ScoringValueRequest() {
    }

    /**
     * No range checks are applied; duration and score pass through exactly as given.
     */
    public static ScoringValueRequest create(String itemId, int duration, int score, String dataAnswer) {
        ScoringValueRequest scoringValueRequest = new ScoringValueRequest();

        scoringValueRequest.itemId = itemId;
        scoringValueRequest.duration = duration;
        scoringValueRequest.score = score;
        scoringValueRequest.dataAnswer = dataAnswer;

        return scoringValueRequest;
    }
}
