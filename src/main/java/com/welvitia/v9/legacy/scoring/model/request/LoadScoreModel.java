/*
 * Copies one stored DBScore into a flat object that Gson serializes under the keys date,
 * resourceId, itemId, duration, value and dataAnswer. The fields are private and have no setters,
 * so create is the only way to fill them.
 */
package com.welvitia.v9.legacy.scoring.model.request;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.scoring.DBScore;

public class LoadScoreModel {


  @SerializedName("date") private String date;
  @SerializedName("resourceId") private String resourceId;
  @SerializedName("itemId") private String itemId;
  @SerializedName("duration") private int duration;
  @SerializedName("value") private int value;
  @SerializedName("dataAnswer") private String dataAnswer;

  public static LoadScoreModel create(DBScore dbScore) {
    LoadScoreModel scoreModel = new LoadScoreModel();
    scoreModel.date = dbScore.getDate();
    scoreModel.resourceId = dbScore.getResourceId();
    scoreModel.itemId = dbScore.getItemId();
    scoreModel.duration = dbScore.getDuration();
    scoreModel.value = dbScore.getValue();
    scoreModel.dataAnswer = dbScore.getAnswer();

    return scoreModel;
  }
}
