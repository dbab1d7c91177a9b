/*
 * Wraps one product as a property map plus the ean taken from that map's "ean" entry. Both parsing
 * constructors leave ean and properties null when the input is null, fails to parse or has no
 * "ean" key, and isValid reports such records as unusable. getValue then answers an empty string
 * instead of failing.
 */
package com.welvitia.service.hermione;

import com.welvitia.utils.JsonUtils;
import com.welvitia.utils.StringUtils;

import java.util.Map;

public class HermioneProduct {

    // =================================================================================================================
    // Members
    // =================================================================================================================
    private String ean;
    private Map<String, Object> properties;

    // =================================================================================================================
    // Constructor & Initialization
    // =================================================================================================================
    public HermioneProduct() {
        super();
    }

    public HermioneProduct(String value) {
        super();

        Map<String, Object> map = JsonUtils.toMap(value);
        if (map == null)
            return;

        if (!map.containsKey("ean"))
            return;

        // toString is applied whatever the value's type, so a non-string ean is stored as its text
        // form.
        ean = map.get("ean").toString();
        // The ean stays in the map too, so it is still readable as the "ean" property.
        properties = map;
    }

    public HermioneProduct(Map<String, Object> map) {
        super();

        if (map == null)
            return;

        if (!map.containsKey("ean"))
            return;

        ean = map.get("ean").toString();
        // The given map is kept as is, so later addValue calls also change the caller's map.
        properties = map;
    }

    // =================================================================================================================
    // Public methods
    // =================================================================================================================
    public final boolean isValid() {
        // Valid means a non-blank ean and at least one property; HermioneContext skips invalid
        // records when merging and when building JSON.
        if (StringUtils.isNullOrBlank(ean))
            return false;

        if (properties == null)
            return false;
        if (properties.size() == 0)
            return false;

        return true;
    }

    public final void addValueIfNull(String key, Object value) {
        // Checks key presence, not value, so a key already mapped to null stays null. Requires
        // properties to be set, which the map constructors do only when an ean was found.
        if (properties.containsKey(key)) {
            return;
        }
        properties.put(key, value);
    }

    public final void addValue(String key, Object value) {
        properties.put(key, value);
    }

    public final String getValue(String key) {
        if (StringUtils.isNullOrBlank(ean))
            return "";
        if (properties == null)
            return "";
        if (properties.size() == 0)
            return "";
        // A missing key and a key mapped to null both give an empty string.
        if (properties.get(key) == null)
            return "";
        return properties.get(key).toString();
    }

    // =================================================================================================================
    // Accessors
    // =================================================================================================================
    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
