/*
 * Wraps one capture item so it is written and read as a nested object under the capture key.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;

/**
 * Objet capture.
 */
public class CaptureEntity extends AbstractShapeEntity {
    public static final String FIELD_CAPTURE = "capture";

    /**
     * Private, so only the accessors below reach it; null until set.
     */
    @SerializedName(FIELD_CAPTURE)
    private CaptureItemEntity capture;

    public CaptureItemEntity getCapture() {
        return capture;
    }

    public void setCapture(CaptureItemEntity pCapture) {
        capture = pCapture;
    }
}
