/*
 * Turns a base64-encoded PNG screenshot into a JSON reply for callers of toJson. The outer object
 * only stores the string, and toJson builds a private wrapper whose fields Gson serializes as
 * success, errorMsg and captureData. When the string fails StringUtils.isSet, success is false, a
 * fixed error message is set and captureData stays null.
 */
package com.welvitia.service.hermione;

import com.google.gson.GsonBuilder;
import com.welvitia.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class HermioneCapture {

    private final String base64;

    public HermioneCapture(String value) {
        this.base64 = value;
    }

    public String toJson() {
        return new HermioneCaptureWrapper(this).toJson();
    }

    private class HermioneCaptureWrapper {

        // ============================================================
        // Members
        // ============================================================
        private final boolean success;
        private final String errorMsg;
        private Map<String, Object> captureData;

        // ============================================================
        // Constructor & Initialization
        // ============================================================
        public HermioneCaptureWrapper(HermioneCapture capture) {
            super();

            // Gson leaves null fields out by default, so a successful reply carries no errorMsg
            // and a failed one carries no captureData.
            success = StringUtils.isSet(capture.base64);
            errorMsg = success ? null : "An error occurred";

            if (!success)
                return;

            captureData = new HashMap<>();
            // The data URI header lets the value serve directly as an image source, so a string
            // "abc" becomes "data:image/png;base64,abc".
            captureData.put("screenshotSrc", "data:image/png;base64," + capture.base64);

        }

        // ============================================================
        // Accessors
        // ============================================================
        public boolean isSuccess() {
            return success;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public Map<String, Object> getCaptureData() {
            return captureData;
        }

        // ============================================================
        // Public methods
        // ============================================================
        public String toJson() {
            return new GsonBuilder().create().toJson(this);
        }

    }

}
