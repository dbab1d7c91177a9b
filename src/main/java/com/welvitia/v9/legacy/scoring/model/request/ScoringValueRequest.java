/*
 * Holds the nested value object of a scoring event: item id, duration, score and answer, each
 * serialized under its own key. create copies its four arguments exactly as given and does not
 * check them.
 */
package com.welvitia.v9.legacy.scoring.model.request;

import com.google.gson.annotations.SerializedName;

public class ScoringValueRequest {

  @SerializedName("itemId") private String itemId;
  @SerializedName("duration") private int duration;
  @SerializedName("score") private int score;
  @SerializedName("dataAnswer") private String dataAnswer;

  public static ScoringValueRequest create(String itemId, int duration, int score, String dataAnswer) {
    ScoringValueRequest scoringValueRequest = new ScoringValueRequest();
    scoringValueRequest.itemId = itemId;
    scoringValueRequest.duration = duration;
    scoringValueRequest.score = score;
    scoringValueRequest.dataAnswer = dataAnswer;
    return scoringValueRequest;
  }
}
