/*
 * Wraps one recording item so it is written and read as a nested object under the recording key.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;

/**
 * Objet enregistrement.
 */
public class RecordingEntity extends AbstractShapeEntity {
    public static final String FIELD_RECORDING = "recording";

    /**
     * Private, so only the accessors below reach it; null until set.
     */
    @SerializedName(FIELD_RECORDING)
    private RecordingItemEntity recording;

    public RecordingItemEntity getRecording() {
        return recording;
    }

    public void setRecording(RecordingItemEntity pRecording) {
        recording = pRecording;
    }
}
