/*
 * Copies one stored DBScore row into a request object that Gson serializes under the keys named in
 * the annotations. The fields are private and have no setters, so create is the only place they
 * get their values.
 */
package com.welvitia.scoring.model.request;

import com.google.gson.annotations.SerializedName;
import com.welvitia.scoring.DBScore;

public class LoadScoreModel {

    @SerializedName("resourceId")
    private String resourceId;

    @SerializedName("itemId")
    private String itemId;

    @SerializedName("date")
    private String date;

    @SerializedName("duration")
    private int duration;

    @SerializedName("value")
    private int value;

    @SerializedName("dataAnswer")
    private String dataAnswer;

    public LoadScoreModel() {
    }

    public static LoadScoreModel create(DBScore dbScore) {
        LoadScoreModel loadScoreModel = new LoadScoreModel();

        loadScoreModel.date = dbScore.getDate();
        loadScoreModel.resourceId = dbScore.getResourceId();
        loadScoreModel.itemId = dbScore.getItemId();
        loadScoreModel.duration = dbScore.getDuration();
        loadScoreModel.value = dbScore.getValue();
        // The stored answer is sent under the JSON key dataAnswer.
        loadScoreModel.dataAnswer = dbScore.getAnswer();

        return loadScoreModel;
    }
}
