/*
 * Wraps a single CaptureItemEntity so Gson can read and write it under the "capture" key as one
 * shape component.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;

public class CaptureEntity extends AbstractShapeEntity {

    public static final String FIELD_CAPTURE = "capture";

    /**
     * Null until it is set or deserialized, because no default is created.
     */
    @SerializedName(FIELD_CAPTURE)
    private CaptureItemEntity capture;

    public CaptureEntity() {
    }

    public CaptureItemEntity getCapture() {
        return capture;
    }

    public void setCapture(CaptureItemEntity capture) {
        this.capture = capture;
    }
}
