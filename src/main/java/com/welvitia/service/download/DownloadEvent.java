/*
 * Base event carrying the EAN of a download; the constructor throws IllegalArgumentException for
 * any EAN that StringUtils.isNullOrBlank flags.
 */
package com.welvitia.service.download;

import com.welvitia.utils.StringUtils;

public class DownloadEvent {

    private String ean;

    public DownloadEvent(String ean) {
        if (StringUtils.isNullOrBlank(ean)) {
            throw new IllegalArgumentException("ean");
        }

        this.ean = ean;
    }

    public String getEan() {
        return ean;
    }
}
