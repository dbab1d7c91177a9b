/*
 * Maps a FormEntity to a flat JSON object of seven keys and back. Scalar fields are written
 * directly. The FormStyle and LineStyle values go through the context, so the ordinal adapters
 * registered in GsonUtils encode them as numbers. Both methods use the same key names, so renaming
 * a key means changing it in both places.
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.reader.annotations.model.FormEntity;
import com.welvitia.reader.annotations.shape.FormStyle;
import com.welvitia.reader.annotations.shape.LineStyle;

import java.lang.reflect.Type;

/**
 * Class managing {@link com.welvitia.reader.annotations.model.FormEntity} objects serialization and deserialization
 * with Gson.
 */
public class FormEntityAdapter implements JsonSerializer<FormEntity>, JsonDeserializer<FormEntity> {

    @Override
    public JsonElement serialize(final FormEntity src, final Type typeOfSrc, final JsonSerializationContext context) {
        // JSON object
        final JsonObject jsonObject = new JsonObject();

        // Add entity properties
        jsonObject.add("style", context.serialize(src.getFormStyle()));
        jsonObject.addProperty("thickness", src.getThickness());
        // The entity's own color and opacity are the border values and are stored as borderColor
        // and borderOpacity. The filling values take the plain color and opacity keys.
        jsonObject.addProperty("borderColor", src.getColor());
        jsonObject.addProperty("borderOpacity", src.getOpacity());
        jsonObject.add("borderStyle", context.serialize(src.getLineStyle()));
        jsonObject.addProperty("color", src.getFillingColor());
        jsonObject.addProperty("opacity", src.getFillingOpacity());

        // Return the JSON object
        return jsonObject;
    }

    @Override
    public FormEntity deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // Entity
        final FormEntity entity = new FormEntity();

        // Get the JSON object
        final JsonObject jsonObject = json.getAsJsonObject();

        // Get properties
        entity.setFormStyle(context.<FormStyle>deserialize(jsonObject.get("style"), FormStyle.class));
        // Every key is read without a presence check. If thickness, borderColor, borderOpacity,
        // color or opacity is missing, get returns null and the getAs call throws a
        // NullPointerException.
        entity.setThickness(jsonObject.get("thickness").getAsInt());
        entity.setColor(jsonObject.get("borderColor").getAsString());
        entity.setOpacity(jsonObject.get("borderOpacity").getAsFloat());
        entity.setLineStyle(context.<LineStyle>deserialize(jsonObject.get("borderStyle"), LineStyle.class));
        // The color key maps back to the filling color, matching the swap made when writing.
        entity.setFillingColor(jsonObject.get("color").getAsString());
        entity.setFillingOpacity(jsonObject.get("opacity").getAsFloat());

        // Return the entity
        return entity;
    }

}
