/*
 * Converts a FormEntity to and from a flat JSON object with seven fixed keys, written and read in
 * the same order. The form style and border line style go through the Gson context, so with the
 * Gson from createGson they are stored as enum ordinals.
 */
package com.welvitia.v9.legacy.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.v9.legacy.reader.annotations.model.FormEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.FormStyle;
import com.welvitia.v9.legacy.reader.annotations.shape.LineStyle;

import java.lang.reflect.Type;

/**
 * {@link FormEntity} {@link com.google.gson.TypeAdapter} for legacy data
 */
public class FormEntityAdapter implements JsonSerializer<FormEntity>, JsonDeserializer<FormEntity> {
    @Override
    public JsonElement serialize(FormEntity formEntity, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();

        // The JSON key names do not match the getter names: the entity's plain color and opacity
        // are the border values and are stored as "borderColor" and "borderOpacity", while its
        // filling color and opacity take the bare "color" and "opacity" keys.
        jsonObject.add("style", jsonSerializationContext.serialize(formEntity.getFormStyle()));
        jsonObject.addProperty("thickness", formEntity.getThickness());
        jsonObject.addProperty("borderColor", formEntity.getColor());
        jsonObject.addProperty("borderOpacity", formEntity.getOpacity());
        jsonObject.add("borderStyle", jsonSerializationContext.serialize(formEntity.getLineStyle()));
        jsonObject.addProperty("color", formEntity.getFillingColor());
        jsonObject.addProperty("opacity", formEntity.getFillingOpacity());

        return jsonObject;
    }

    @Override
    public FormEntity deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        FormEntity entity = new FormEntity();
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Every key is required here: a missing key makes get return null and the following getAs
        // call throws a NullPointerException, so these key names must stay identical to the ones
        // serialize writes.
        entity.setFormStyle(jsonDeserializationContext.deserialize(jsonObject.get("style"),
                FormStyle.class));
        entity.setThickness(jsonObject.get("thickness").getAsInt());
        entity.setColor(jsonObject.get("borderColor").getAsString());
        // Opacity is read as a float and thickness as an int, so a thickness stored as 2.5 comes
        // back as 2.
        entity.setOpacity(jsonObject.get("borderOpacity").getAsFloat());
        entity.setLineStyle(jsonDeserializationContext.deserialize(jsonObject.get("borderStyle"),
                LineStyle.class));
        entity.setFillingColor(jsonObject.get("color").getAsString());
        entity.setFillingOpacity(jsonObject.get("opacity").getAsFloat());

        return entity;
    }
}
