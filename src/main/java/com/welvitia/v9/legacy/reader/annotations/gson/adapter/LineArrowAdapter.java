/*
 * Stores a LineArrow as its position in the enum and reads it back by using the stored number as
 * an index into values().
 */
package com.welvitia.v9.legacy.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.v9.legacy.reader.annotations.shape.LineArrow;

import java.lang.reflect.Type;

/**
 * {@link LineArrow} {@link com.google.gson.TypeAdapter} for legacy data
 */
public class LineArrowAdapter implements JsonSerializer<LineArrow>, JsonDeserializer<LineArrow> {
    @Override
    public JsonElement serialize(LineArrow lineArrow, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // Example: the third declared constant is written as 2, so adding or moving LineArrow
        // constants silently remaps stored data.
        return new JsonPrimitive(lineArrow.ordinal());
    }

    @Override
    public LineArrow deserialize(JsonElement jsonElement, Type type,
                                 JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        // Negative or too large numbers throw ArrayIndexOutOfBoundsException rather than a
        // JsonParseException.
        return LineArrow.values()[jsonElement.getAsInt()];
    }
}
