package com.welvitia.reader.annotations.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterServiceFactory;
import com.welvitia.reader.annotations.database.model.EditorEntity;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.gson.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Page utils
 */
public final class PageUtils {

    /**
     * Only static helpers live here. The throwing constructor also blocks instantiation through
     * reflection.
     */
    private PageUtils() {
        throw new UnsupportedOperationException();
    }

    private static final String TAG = "PageUtils";

    /**
     * Loads an editor model from a JSON.
     *
     * @param context Context.
     * @param json    JSON.
     * @return Editor model.
     */
    public static EditorModel loadModel(Context context, String json) {
        // converts JSON to entity
        EditorEntity entity = GsonUtils.createGson().fromJson(json, EditorEntity.class);

        // converts entity to model
        return ConverterServiceFactory.getInstance().getConverterService().convertEntityToModel(context, entity, EditorModel.class);
    }

    /**
     * Saves an editor model to a JSON.
     *
     * @param context Context.
     * @param model   Editor model.
     * @return JSON.
     */
    public static String saveModel(Context context, EditorModel model) {
        // converts model to entity
        EditorEntity entity = ConverterServiceFactory.getInstance().getConverterService().convertModelToEntity(context, model, EditorEntity.class);

        return GsonUtils.createGson().toJson(entity);
    }

    /**
     * Compares two JSON when should be equal.
     *
     * @param json1 First JSON.
     * @param json2 Second JSON.
     * @return true if they are equal, false otherwise.
     */
    public static boolean equals(String json1, String json2) {

        // Both strings are parsed into EditorEntity before comparison. Gson ignores members that
        // EditorEntity does not map, so such members never affect the result. A null JSON string
        // gives a null entity, which toJsonTree turns into JsonNull.
        Gson gson = GsonUtils.createGson();

        EditorEntity entity1 = GsonUtils.createGson().fromJson(json1, EditorEntity.class);
        EditorEntity entity2 = GsonUtils.createGson().fromJson(json2, EditorEntity.class);

        JsonElement elt1 = gson.toJsonTree(entity1);
        JsonElement elt2 = gson.toJsonTree(entity2);

        // Numbers must differ by less than 0.01. For example, 2.004 matches 2.0 (difference
        // 0.004), but 2.02 does not match 2.0.
        return equals(elt1, elt2, 1.0e-2);
    }

    /**
     * Recursively compares two JSON objects, allowing return strings to contain commas/periods (decimal separators) as
     * long as they are within the tolerance given by precision.
     *
     * @param elt1      First JSON element.
     * @param elt2      Second JSON element.
     * @param precision Precision used when comparing numbers and strings which may be numbers.
     * @return true if objects are equal, false otherwise.
     */
    private static boolean equals (JsonElement elt1, JsonElement elt2, double precision) {

        // we suppose that elt1 is the "reference" element, meaning that elt2 should be equal to elt1

        // if reference is null
        if (elt1.isJsonNull()) {
            // nulls are equal (no need of further inspections)
            return elt2.isJsonNull();
        }

        // if Array
        if (elt1.isJsonArray()) {

            // if second element is not an array
            if (!elt2.isJsonArray()) {
                return false;
            }

            // converts JSON elements to arrays and compares
            JsonArray array1 = elt1.getAsJsonArray();
            JsonArray array2 = elt2.getAsJsonArray();

            // Arrays must have the same length and match element by element in the same order.
            // Reordered elements count as different.
            if (array1.size() != array2.size()) {
                return false;
            }

            // tests each element
            for (int i = 0; i < array1.size(); ++i) {
                if (!equals(array1.get(i), array2.get(i), precision)) {
                    return false;
                }
            }
            return true;
        }

        // if it's an Object
        if (elt1.isJsonObject()) {

            // if second element is not an object
            if (!elt2.isJsonObject()) {
                return false;
            }

            // Members are copied into maps, so member order does not matter. A member present on
            // only one side makes the objects unequal.
            JsonObject obj1 = elt1.getAsJsonObject();
            Map<String, JsonElement> map1 = new HashMap<String, JsonElement>();
            for (Map.Entry<String, JsonElement> entry : obj1.entrySet()) {
                map1.put(entry.getKey(), entry.getValue());
            }

            JsonObject obj2 = elt2.getAsJsonObject();
            Map<String, JsonElement> map2 = new HashMap<String, JsonElement>();
            for (Map.Entry<String, JsonElement> entry : obj2.entrySet()) {
                map2.put(entry.getKey(), entry.getValue());
            }

            // same members ?
            if (!map1.keySet().equals(map2.keySet())) {
                return false;
            }

            // tests each value
            for (String key : map1.keySet()) {
                // map2.get(key) cannot miss here because the two key sets were just checked to be
                // identical.
                if (!equals(map1.get(key), map2.get(key), precision)) {
                    return false;
                }
            }
            return true;
        }

        // if it's a primitive object
        if (elt1.isJsonPrimitive()) {

            if (!elt2.isJsonPrimitive()) {
                return false;
            }

            JsonPrimitive primitive1 = elt1.getAsJsonPrimitive();
            JsonPrimitive primitive2 = elt2.getAsJsonPrimitive();

            // The first element decides the branch. A number never matches a string, so 1.5 and
            // "1.5" are unequal.
            if (primitive1.isNumber()) {
                // number
                if (!primitive2.isNumber()) {
                    return false;
                }
                Number number1 = primitive1.getAsNumber();
                Number number2 = primitive2.getAsNumber();

                // The less-than test is strict, so a difference equal to the precision fails.
                if (Math.abs(number1.doubleValue() - number2.doubleValue()) < precision) {
                    return true;
                }
                return false;

            } else if (primitive1.isString()) {
                // string
                if (!primitive2.isString()) {
                    return false;
                }

                String string1 = primitive1.getAsString();
                String string2 = primitive2.getAsString();
                // - because we want to allow for strings to be numbers with ',' or '.' as decimal separators
                // - of course we also might have "regular"-strings and in that case, they must be equal

                try {
                    // Commas become periods before parsing. "3,14" and "3.14" both read as 3.14.
                    // "1,000" reads as 1.0 and so matches "1".
                    Double double1 = Double.valueOf(string1.replaceAll(",", "."));
                    Double double2 = Double.valueOf(string2.replaceAll(",", "."));

                    return (Math.abs(double1 - double2)) < precision;
                } catch (NumberFormatException ex) {
                    // If either string fails to parse as a number, the strings must be exactly
                    // equal, including case.
                    return string1.equals(string2);
                }

            } else {
                // primitive but not a number and not a string (boolean?)
                return primitive1.equals(primitive2);
            }
        }

        // non-matching element type
        return false;
    }
}
