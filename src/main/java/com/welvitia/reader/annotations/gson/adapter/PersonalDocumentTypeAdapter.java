/*
 * Encodes a PersonalDocumentType as its ordinal number and decodes it by indexing values().
 * Serialized values therefore depend on declaration order, so inserting or reordering constants
 * changes the meaning of numbers already saved.
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.sync.model.PersonalDocumentType;

import java.lang.reflect.Type;

/**
 * Class managing {@link com.welvitia.sync.model.PersonalDocumentType} objects serialization and deserialization
 * with Gson.
 */
public class PersonalDocumentTypeAdapter implements JsonSerializer<PersonalDocumentType>, JsonDeserializer<PersonalDocumentType> {

    @Override
    public JsonElement serialize(final PersonalDocumentType source, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(source.ordinal());
    }

    @Override
    public PersonalDocumentType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // An index outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
        return PersonalDocumentType.values()[json.getAsInt()];
    }

}
