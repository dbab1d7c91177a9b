/*
 * Wraps one RecordingItemEntity under the Gson key "recording", so a recording can sit in a shape
 * like the capture and resource components.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;

public class RecordingEntity extends AbstractShapeEntity {

    public static final String FIELD_RECORDING = "recording";

    /**
     * Null until it is set or read from JSON.
     */
    @SerializedName(FIELD_RECORDING)
    private RecordingItemEntity recording;

    public RecordingEntity() {
    }

    public RecordingItemEntity getRecording() {
        return recording;
    }

    public void setRecording(RecordingItemEntity recording) {
        this.recording = recording;
    }
}
