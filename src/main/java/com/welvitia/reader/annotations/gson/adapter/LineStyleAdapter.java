/*
 * Stores a LineStyle as its ordinal and restores it by indexing values(). Both FormEntityAdapter
 * and LineEntityAdapter use it, so reordering constants changes the meaning of stored data for
 * both.
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.reader.annotations.shape.LineStyle;

import java.lang.reflect.Type;

/**
 * Class managing {@link com.welvitia.reader.annotations.shape.LineStyle} objects serialization and deserialization
 * with Gson.
 */
public class LineStyleAdapter implements JsonSerializer<LineStyle>, JsonDeserializer<LineStyle> {

    @Override
    public JsonElement serialize(final LineStyle source, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(source.ordinal());
    }

    @Override
    public LineStyle deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // Out-of-range numbers throw ArrayIndexOutOfBoundsException, and non-numeric elements fail
        // in getAsInt.
        return LineStyle.values()[json.getAsInt()];
    }
}
