/*
 * Keeps one in-memory list of product records and mirrors it to a single preference entry as JSON.
 * getInstance lazily builds the shared object, and its constructor loads the stored list. clear,
 * install, remove and setProducts each change the list and then call save, which rewrites the
 * whole list under one key. Lookups by ean compare case-insensitively, except the filtered
 * getProducts.
 */
package com.welvitia.service.hermione;

import com.welvitia.service.ServiceProvider;
import com.welvitia.service.preference.PreferenceService;
import com.welvitia.utils.JsonUtils;
import com.welvitia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HermioneContext {

    // =================================================================================================================
    // Constants
    // =================================================================================================================
    private static final String PREF_PRODUCTS_KEY = "hermione.context.products";

    private static HermioneContext sharedContext;

    // =================================================================================================================
    // Members
    // =================================================================================================================
    private List<HermioneProduct> products = new ArrayList<>();

    // =================================================================================================================
    // Constructor & Initialization
    // =================================================================================================================
    private HermioneContext() {
        super();

        load();
    }

    // =================================================================================================================
    // Public Static methods
    // =================================================================================================================
    public static HermioneContext getInstance() {
        // Built on first call, and the constructor reads preferences, so that first call does
        // storage work.
        if (sharedContext == null)
            sharedContext = new HermioneContext();

        return sharedContext;
    }

    // =================================================================================================================
    // Public methods
    // =================================================================================================================
    public List<HermioneProduct> getProducts(List<String> eans) {
        // An empty ean list selects every product. Otherwise List.contains uses equals, so this
        // match is case-sensitive, unlike getProduct and remove: for eans ["A1"], a product stored
        // as "a1" is not returned.
        List<HermioneProduct> list = new ArrayList<>();
        for (HermioneProduct product : products) {
            if (eans.size() == 0)
                list.add(product);
            else if (eans.contains(product.getEan()))
                list.add(product);
        }

        return list;
    }

    public List<HermioneProduct> getProducts() {
        // Returns the live list, not a copy, so changes made through it reach preferences only
        // when a saving method next runs.
        return products;
    }

    public void clear() {
        products = new ArrayList<>();
        save();
    }

    public void install(String ean) {
        // An unknown ean gets a new record whose properties hold the ean and a local path built
        // from it.
        HermioneProduct p = getProduct(ean);
        if (p == null) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("ean", ean);
            properties.put("localProductPath", "app_extractedepubs/" + ean);
            p = new HermioneProduct(properties);
            products.add(p);
        }

        // addValueIfNull only adds keys that are absent, so version and updateDate survive a
        // reinstall, while the install flag and dates below are overwritten every time.
        p.addValueIfNull("updateDate", 0);
        p.addValueIfNull("version", "1");
        p.addValue("isInstalled", true);
        p.addValue("uninstallDate", 0);
        // Stored in whole seconds, so 5,250 milliseconds since the epoch becomes 5.
        p.addValue("installDate", new Date().getTime() / 1000L);
        p.addValueIfNull("localProductPath", "");

        save();
    }

    public void remove(String ean) {
        // Only the first case-insensitive match is removed, and breaking right after the removal
        // keeps the for-each loop from stepping on the changed list. save runs even when nothing
        // matched.
        for (HermioneProduct p : products) {
            if (p.getEan() != null && p.getEan().equalsIgnoreCase(ean)) {
                products.remove(p);
                break;
            }
        }
        save();
    }

    public List<String> setProducts(String jsonP) {
        // Text that does not parse as a JSON array empties the whole context and returns null.
        List<Object> list = JsonUtils.toArray(jsonP);
        if (list == null) {
            clear();
            return null;
        }

        List<String> ean = new ArrayList<>();
        HermioneProduct p;
        // Each element is merged, so stored products missing from the input are kept. The returned
        // eans follow input order and include null for an element without an ean key.
        for (Object obj : list) {
            p = new HermioneProduct((Map<String, Object>) obj);
            merge(p);
            ean.add(p.getEan());
        }

        save();
        return ean;
    }

    private void merge(HermioneProduct product) {
        boolean done = false;
        HermioneProduct p;
        for (int i = 0; i < products.size(); i++) {
            p = products.get(i);

            // Stored entries without an ean or without properties are skipped, so they are never
            // replaced, and an incoming product with the same ean is appended beside them.
            if (!p.isValid())
                continue;

            // Replacing at index i keeps the product's position. An incoming product with a null
            // ean never matches, since equalsIgnoreCase(null) is false, so it is appended.
            if (p.getEan().equalsIgnoreCase(product.getEan())) {
                products.set(i, product);
                done = true;
                break;
            }
        }

        if (!done)
            products.add(product);
    }

    public HermioneProduct getProduct(String ean) {
        for (HermioneProduct p : products) {
            if (p.getEan() != null && p.getEan().equalsIgnoreCase(ean))
                return p;
        }

        return null;
    }

    /**
     * Returns an empty string both when no product has the ean and when the product lacks the key,
     * so callers cannot tell the two apart.
     */
    public String getValue(String ean, String key) {
        for (HermioneProduct p : products) {
            if (p.getEan() == null || !p.getEan().equalsIgnoreCase(ean))
                continue;

            return p.getValue(key);
        }

        return "";
    }

    public boolean getBoolValue(String ean, String key) {
        String value = getValue(ean, key);
        if (StringUtils.isNullOrBlank(value))
            return false;

        // Only "1" or "true", in any case, count as true; "yes" or "0" give false.
        return value.equalsIgnoreCase("1") | value.equalsIgnoreCase("true");
    }

    // =================================================================================================================
    // Private methods
    // =================================================================================================================
    private void load() {
        String jsonP = getPreferenceService().get(PREF_PRODUCTS_KEY);
        // A missing or unparsable entry leaves the list empty, as it was built.
        if (StringUtils.isNullOrBlank(jsonP))
            return;

        List<HermioneProduct> list = JsonUtils.toHermioneProducts(jsonP);
        if (list == null)
            return;

        products.clear();
        products.addAll(list);
    }

    private void save() {
        String jsonP = JsonUtils.toJSON(products);
        getPreferenceService().put(PREF_PRODUCTS_KEY, jsonP);
    }

    // =================================================================================================================
    // Public to Json
    // =================================================================================================================
    public String toJson() {
        List<HermioneProduct> products = getProducts();

        return new HermioneProductsWrapper(products).toJson();
    }

    public String toJson(List<String> ean) {
        List<HermioneProduct> products = getProducts(ean);

        return new HermioneProductsWrapper(products).toJson();
    }

    private class HermioneProductsWrapper {

        // ============================================================
        // Members
        // ============================================================
        private List<Object> products = new ArrayList<>();
        private final boolean success;

        // ============================================================
        // Constructor & Initialization
        // ============================================================
        public HermioneProductsWrapper(List<HermioneProduct> items) {
            super();

            // Invalid products are dropped, and only the property maps of the rest are emitted,
            // not the product objects.
            for (HermioneProduct p : items) {
                if (!p.isValid())
                    continue;

                products.add(p.getProperties());
            }

            // Always true; getErrorMsg likewise always returns null.
            success = true;
        }

        // ============================================================
        // Accessors
        // ============================================================
        public List<Object> getProducts() {
            return products;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getErrorMsg() {
            return null;
        }

        // ============================================================
        // Public methods
        // ============================================================
        public String toJson() {
            return JsonUtils.toJSON(this);
        }

    }

    // =================================================================================================================
    // Private Static methods
    // =================================================================================================================
    private static PreferenceService getPreferenceService() {
        return ServiceProvider.get(PreferenceService.class);
    }

}
