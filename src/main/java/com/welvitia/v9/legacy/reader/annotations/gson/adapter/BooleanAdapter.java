/*
 * Writes booleans as the numbers 1 and 0, and reads back either those numbers or real JSON
 * booleans.
 */
package com.welvitia.v9.legacy.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * {@link Boolean} {@link com.google.gson.TypeAdapter} for legacy data
 */
public class BooleanAdapter implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    @Override
    public JsonElement serialize(Boolean booleanValue, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        // true is written as 1 and false as 0.
        return new JsonPrimitive(booleanValue ? 1 : 0);
    }

    @Override
    public Boolean deserialize(JsonElement jsonElement, Type type,
                               JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();

        if (primitive.isNumber()) {
            // Only a value whose integer part is 1 counts as true: 1 gives true, while 0, 2 or -1
            // give false, and 1.5 is truncated to 1 and so also gives true.
            return primitive.getAsInt() == 1;
        }
        else if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }

        // Any other primitive, such as the string "1" or "true", reads as false rather than
        // raising an error.
        return false;
    }
}
