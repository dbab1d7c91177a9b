/*
 * Writes a TextFrameStyle as its ordinal number and reads it back by indexing values();
 * TextEntityAdapter then uses the decoded constant to decide which other keys exist.
 */
package com.welvitia.v9.legacy.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.v9.legacy.reader.annotations.shape.TextFrameStyle;

import java.lang.reflect.Type;

/**
 * {@link TextFrameStyle} {@link com.google.gson.TypeAdapter} for legacy data
 */
public class TextFrameStyleAdapter implements JsonSerializer<TextFrameStyle>, JsonDeserializer<TextFrameStyle> {
    @Override
    public JsonElement serialize(TextFrameStyle textFrameStyle, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // Because the number is the declaration position, reordering TextFrameStyle constants
        // would change both the stored style and which fields TextEntityAdapter expects beside it.
        return new JsonPrimitive(textFrameStyle.ordinal());
    }

    @Override
    public TextFrameStyle deserialize(JsonElement jsonElement, Type type,
                                      JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        // A number outside the range of values() throws ArrayIndexOutOfBoundsException; a numeric
        // string is parsed by getAsInt and accepted.
        return TextFrameStyle.values()[jsonElement.getAsInt()];
    }
}
