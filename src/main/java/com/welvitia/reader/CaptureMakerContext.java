/*
 * Holds a CaptureMaker and the capture entity paired with it, both set only in the constructor and
 * only read back.
 */
package com.welvitia.reader;

import com.welvitia.reader.annotations.database.model.CaptureItemEntity;

public class CaptureMakerContext {
    private CaptureMaker maker;
    private CaptureItemEntity item;

    public CaptureMakerContext(CaptureMaker maker, CaptureItemEntity item) {
        this.maker = maker;
        this.item = item;
    }

    public CaptureMaker getMaker() {
        return maker;
    }

    public CaptureItemEntity getItem() {
        return item;
    }
}
