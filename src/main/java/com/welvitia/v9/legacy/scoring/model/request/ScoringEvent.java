/*
 * Builds the JSON body for a graded scoring event. create fixes eventType to "GRADED", linear to
 * true and isKnewton to false, and uses the EAN as both ean and graphId. It nests the item,
 * duration, score and answer in a ScoringValueRequest.
 */
package com.welvitia.v9.legacy.scoring.model.request;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.scoring.model.response.TokenData;

public class ScoringEvent {

  @SerializedName("eventType") private String eventType;
  @SerializedName("linear") private boolean linear;
  @SerializedName("isKnewton") private boolean isKnewton;
  @SerializedName("ean") private String ean;
  @SerializedName("graphId") private String graphId;
  @SerializedName("partnerId") private String partnerId;
  @SerializedName("userId") private String userId;
  @SerializedName("value") private ScoringValueRequest value;

  public static ScoringEvent create(TokenData tokenData, String ean, String partnerId, String itemId,
                                    int duration, int score, String dataAnswer) {
    ScoringEvent scoringEvent = new ScoringEvent();
    scoringEvent.eventType = "GRADED";
    scoringEvent.linear = true;
    scoringEvent.isKnewton = false;
    scoringEvent.ean = ean;
    scoringEvent.graphId = ean;
    scoringEvent.partnerId = partnerId;
    // The user id comes from the token data's nested user object, so tokenData and its user id
    // must be non-null or this throws a NullPointerException.
    scoringEvent.userId = tokenData.getUserId().getId();
    scoringEvent.value = ScoringValueRequest.create(itemId, duration, score, dataAnswer);

    return scoringEvent;
  }
}
