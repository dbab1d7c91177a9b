/*
 * Stores a FormStyle as its ordinal number and reads it back by indexing values(), so the JSON
 * holds positions, not constant names.
 */
package com.welvitia.v9.legacy.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.v9.legacy.reader.annotations.shape.FormStyle;

import java.lang.reflect.Type;

/**
 * {@link FormStyle} {@link com.google.gson.TypeAdapter} for legacy data
 */
public class FormStyleAdapter implements JsonSerializer<FormStyle>, JsonDeserializer<FormStyle> {
    @Override
    public JsonElement serialize(FormStyle formStyle, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // The ordinal follows declaration order: inserting or reordering FormStyle constants
        // changes what every already stored number means.
        return new JsonPrimitive(formStyle.ordinal());
    }

    @Override
    public FormStyle deserialize(JsonElement jsonElement, Type type,
                                 JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        // A number outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException; a
        // numeric string such as "1" also works because getAsInt parses strings.
        return FormStyle.values()[jsonElement.getAsInt()];
    }
}
