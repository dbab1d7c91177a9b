/*
 * Stores a FormStyle as its ordinal and rebuilds it by indexing values(). Saved numbers stay valid
 * only while the constants keep their declaration order; FormEntityAdapter reaches this adapter
 * through its "style" key.
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.reader.annotations.shape.FormStyle;

import java.lang.reflect.Type;

/**
 * Class managing {@link com.welvitia.reader.annotations.shape.FormStyle} objects serialization and deserialization
 * with Gson.
 */
public class FormStyleAdapter implements JsonSerializer<FormStyle>, JsonDeserializer<FormStyle> {

    @Override
    public JsonElement serialize(final FormStyle src, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(src.ordinal());
    }

    @Override
    public FormStyle deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // A number outside the range of values() throws ArrayIndexOutOfBoundsException instead of
        // returning null.
        return FormStyle.values()[json.getAsInt()];
    }

}
