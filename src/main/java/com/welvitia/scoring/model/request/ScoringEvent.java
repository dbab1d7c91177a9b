/*
 * Builds the JSON body for a graded scoring event. create fixes the event type to GRADED, marks
 * the event linear and not Knewton, sends the EAN as both ean and graphId, and takes the user id
 * from the token data. A nested ScoringValueRequest carries the module id, duration, score and
 * answer.
 */
package com.welvitia.scoring.model.request;

import com.google.gson.annotations.SerializedName;
import com.welvitia.scoring.model.response.TokenData;

public class ScoringEvent {

    @SerializedName("eventType")
    private String eventType;

    @SerializedName("value")
    private ScoringValueRequest value;

    @SerializedName("linear")
    private boolean linear;

    @SerializedName("isKnewton")
    private boolean isKnewton;

    @SerializedName("ean")
    private String ean;

    @SerializedName("graphId")
    private String graphId;

    @SerializedName("partnerId")
    private String partnerId;

    @SerializedName("userId")
    private String userId;

    public ScoringEvent() {
    }

    public static ScoringEvent create(TokenData tokenData,
                                      String ean,
                                      String partnerId,
                                      String moduleId,
                                      int duration,
                                      int score,
                                      String dataAnswer) {

        ScoringEvent scoringEvent = new ScoringEvent();

        scoringEvent.eventType = "GRADED";
        scoringEvent.linear =  true;
        scoringEvent.isKnewton = false;
        scoringEvent.ean = ean;
        scoringEvent.graphId = ean;
        scoringEvent.partnerId = partnerId;
        // tokenData and its user id object must be non-null, or this chained call throws a
        // NullPointerException.
        scoringEvent.userId = tokenData.getUserId().getId();

        // The moduleId argument becomes the itemId of the nested value object.
        scoringEvent.value = ScoringValueRequest.create(moduleId, duration, score, dataAnswer);

        return scoringEvent;
    }
}
