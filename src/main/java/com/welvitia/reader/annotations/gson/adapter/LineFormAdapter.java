/*
 * Writes a LineForm as its ordinal and reads it back by indexing values(). The stored value
 * depends on declaration order; LineEntityAdapter keeps it under the "formStyle" key.
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.reader.annotations.shape.LineForm;

import java.lang.reflect.Type;

/**
 * Class managing {@link com.welvitia.reader.annotations.shape.LineForm} objects serialization and deserialization
 * with Gson.
 */
public class LineFormAdapter implements JsonSerializer<LineForm>, JsonDeserializer<LineForm> {

    @Override
    public JsonElement serialize(final LineForm source, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(source.ordinal());
    }

    @Override
    public LineForm deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // A number outside the range of values() throws ArrayIndexOutOfBoundsException rather than
        // falling back to a default.
        return LineForm.values()[json.getAsInt()];
    }

}
