/*
 * Stores a TextFrameStyle as its ordinal and restores it by indexing values(). TextEntityAdapter
 * branches on the decoded value (NONE, POST_IN, BORDER) to choose which keys it reads. Reordering
 * the constants would therefore change which keys are expected for stored data.
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.reader.annotations.shape.TextFrameStyle;

import java.lang.reflect.Type;

/**
 * Class managing {@link com.welvitia.reader.annotations.shape.TextFrameStyle} objects serialization and deserialization
 * with Gson.
 */
public class TextFrameStyleAdapter implements JsonSerializer<TextFrameStyle>, JsonDeserializer<TextFrameStyle> {

    @Override
    public JsonElement serialize(final TextFrameStyle source, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(source.ordinal());
    }

    @Override
    public TextFrameStyle deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // A number outside the range of values() throws ArrayIndexOutOfBoundsException.
        return TextFrameStyle.values()[json.getAsInt()];
    }

}
