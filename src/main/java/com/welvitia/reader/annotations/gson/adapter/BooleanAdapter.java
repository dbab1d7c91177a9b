/*
 * Converts Boolean values to and from JSON numbers; GsonUtils registers it for both Boolean and
 * boolean. Writing always produces 1 or 0, while reading accepts either a number or a JSON
 * boolean.
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Class managing {@link Boolean} objects serialization and deserialization
 * with Gson.
 */
public class BooleanAdapter implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    @Override
    public JsonElement serialize(final Boolean bool, final Type type, final JsonSerializationContext context) {
        // true becomes 1 and false becomes 0.
        return new JsonPrimitive(bool ? 1 : 0);
    }

    @Override
    public Boolean deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        final JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            // Only exactly 1 reads as true, so 0, 2 or -1 all give false.
            return primitive.getAsInt() == 1;
        }
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        // Any other primitive, such as the string "true", reads as false.
        return false;
    }

}
