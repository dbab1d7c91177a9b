/*
 * Writes a LineStyle as its ordinal number and rebuilds it by indexing values(); both entity
 * adapters rely on it for their border line style.
 */
package com.welvitia.v9.legacy.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.v9.legacy.reader.annotations.shape.LineStyle;

import java.lang.reflect.Type;

/**
 * {@link LineStyle} {@link com.google.gson.TypeAdapter} for legacy data
 */
public class LineStyleAdapter implements JsonSerializer<LineStyle>, JsonDeserializer<LineStyle> {
    @Override
    public JsonElement serialize(LineStyle lineStyle, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // Declaration order is the wire format: reordering LineStyle constants makes existing JSON
        // decode to different styles.
        return new JsonPrimitive(lineStyle.ordinal());
    }

    @Override
    public LineStyle deserialize(JsonElement jsonElement, Type type,
                                 JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        // A number such as 5 with fewer than six constants throws ArrayIndexOutOfBoundsException.
        return LineStyle.values()[jsonElement.getAsInt()];
    }
}
