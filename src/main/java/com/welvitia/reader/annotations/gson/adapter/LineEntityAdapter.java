/*
 * Converts a LineEntity to a JSON object holding its curve list, three enum styles, and its
 * thickness, color and opacity, and converts it back. The curve list and the enums go through the
 * context, so their format comes from the adapters the Gson instance holds for those types. For
 * the enums, GsonUtils registers ordinal adapters, so they appear as numbers.
 */
package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.welvitia.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.reader.annotations.model.LineEntity;
import com.welvitia.reader.annotations.shape.LineArrow;
import com.welvitia.reader.annotations.shape.LineForm;
import com.welvitia.reader.annotations.shape.LineStyle;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Class managing {@link com.welvitia.reader.annotations.model.LineEntity} objects serialization and deserialization
 * with Gson.
 */
public class LineEntityAdapter implements JsonSerializer<LineEntity>, JsonDeserializer<LineEntity> {

    @Override
    public JsonElement serialize(final LineEntity src, final Type typeOfSrc, final JsonSerializationContext context) {
        // JSON object
        final JsonObject jsonObject = new JsonObject();

        // Add entity properties
        jsonObject.add("bezierPath", context.serialize(src.getCurves()));
        // The key names don't follow the types: formStyle carries the LineForm and arrowStyle
        // carries the LineArrow, and deserialize reads them back the same way.
        jsonObject.add("lineStyle", context.serialize(src.getLineStyle()));
        jsonObject.add("arrowStyle", context.serialize(src.getLineArrow()));
        jsonObject.add("formStyle", context.serialize(src.getLineForm()));
        jsonObject.addProperty("thickness", src.getThickness());
        jsonObject.addProperty("color", src.getColor());
        jsonObject.addProperty("opacity", src.getOpacity());

        // Return the JSON object
        return jsonObject;
    }

    /**
     * The anonymous TypeToken subclass keeps the full List<AbstractCurveEntity> type at runtime,
     * which a class literal cannot do because of erasure. This tells the context the element type
     * of bezierPath.
     */
    @Override
    public LineEntity deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // Entity
        final LineEntity entity = new LineEntity();

        // Get the JSON object
        final JsonObject jsonObject = json.getAsJsonObject();

        // Get properties
        entity.setCurves(context.<List<AbstractCurveEntity>>deserialize(jsonObject.get("bezierPath"), new TypeToken<List<AbstractCurveEntity>>() {}.getType()));
        entity.setLineStyle(context.<LineStyle>deserialize(jsonObject.get("lineStyle"), LineStyle.class));
        entity.setLineArrow(context.<LineArrow>deserialize(jsonObject.get("arrowStyle"), LineArrow.class));
        entity.setLineForm(context.<LineForm>deserialize(jsonObject.get("formStyle"), LineForm.class));
        // Thickness, color and opacity are read without checks. A missing key makes get return
        // null, and the getAs call then throws a NullPointerException.
        entity.setThickness(jsonObject.get("thickness").getAsInt());
        entity.setColor(jsonObject.get("color").getAsString());
        entity.setOpacity(jsonObject.get("opacity").getAsFloat());

        // Return the entity
        return entity;
    }
}
