/*
 * Carries an install request from the page to the listeners: an EAN, an optional URL and an
 * onlyLocal flag that stays false unless the three-argument constructor sets it.
 */
package com.welvitia.service.javascriptinterface;

public class InstallOptions {
    private final String ean;
    private String url;
    private boolean onlyLocal = false;

    public InstallOptions(String ean) {
        this.ean = ean;
    }

    public InstallOptions(String ean, String url, boolean onlyLocal) {
        this.ean = ean;
        this.url = url;
        this.onlyLocal = onlyLocal;
    }

    public String getEan() {
        return ean;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOnlyLocal() {
        return onlyLocal;
    }
}
