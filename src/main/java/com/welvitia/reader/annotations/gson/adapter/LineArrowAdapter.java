/*
 * Encodes a LineArrow as its ordinal and decodes by indexing values(). Reordering or inserting
 * constants silently changes how numbers already stored are read back; LineEntityAdapter stores it
 * under "arrowStyle".
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.reader.annotations.shape.LineArrow;

import java.lang.reflect.Type;

/**
 * Class managing {@link com.welvitia.reader.annotations.shape.LineArrow} objects serialization and deserialization
 * with Gson.
 */
public class LineArrowAdapter implements JsonSerializer<LineArrow>, JsonDeserializer<LineArrow> {

    @Override
    public JsonElement serialize(final LineArrow source, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(source.ordinal());
    }

    @Override
    public LineArrow deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // An out-of-range number throws ArrayIndexOutOfBoundsException, and a non-numeric value
        // fails in getAsInt.
        return LineArrow.values()[json.getAsInt()];
    }

}
