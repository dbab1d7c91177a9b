/*
 * Stores an EpubDocumentType as its ordinal and restores it by indexing values(). The JSON
 * therefore depends on the enum's declaration order, so reordering or inserting constants changes
 * what stored numbers mean.
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.sync.model.EpubDocumentType;

import java.lang.reflect.Type;

/**
 * Class managing {@link EpubDocumentType} objects serialization and deserialization
 * with Gson.
 */
public class EpubDocumentTypeAdapter implements JsonSerializer<EpubDocumentType>, JsonDeserializer<EpubDocumentType> {

    @Override
    public JsonElement serialize(final EpubDocumentType source, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(source.ordinal());
    }

    @Override
    public EpubDocumentType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // An index outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException, and a
        // non-numeric element fails inside getAsInt.
        return EpubDocumentType.values()[json.getAsInt()];
    }

}
