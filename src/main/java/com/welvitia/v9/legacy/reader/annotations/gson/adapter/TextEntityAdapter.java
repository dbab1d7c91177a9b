/*
 * Converts a TextEntity to and from JSON whose set of keys depends on the frame style. The same
 * three nested checks appear in serialize and deserialize, so both sides agree on which keys exist
 * for each style. Style and html are always present, the filling values appear unless the style is
 * NONE, border color and opacity appear unless it is also POST_IN, and thickness plus border line
 * style appear only for BORDER. Any change to one ladder must be mirrored in the other.
 */
package com.welvitia.v9.legacy.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.v9.legacy.reader.annotations.model.TextEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.LineStyle;
import com.welvitia.v9.legacy.reader.annotations.shape.TextFrameStyle;

import java.lang.reflect.Type;

/**
 * {@link TextEntity} {@link com.google.gson.TypeAdapter} for legacy data
 */
public class TextEntityAdapter implements JsonSerializer<TextEntity>, JsonDeserializer<TextEntity> {
    @Override
    public JsonElement serialize(TextEntity textEntity, Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        TextFrameStyle frameStyle = textEntity.getFrameStyle();

        // The style goes through the context, which turns it into an ordinal when
        // TextFrameStyleAdapter is registered, as createGson does.
        jsonObject.add("style", jsonSerializationContext.serialize(textEntity.getFrameStyle()));
        jsonObject.addProperty("html", textEntity.getText());

        // Example: for POST_IN only style, html, fillingColor and fillingOpacity are written; the
        // border fields are left out even if the entity holds values for them.
        if (frameStyle != TextFrameStyle.NONE) {
            jsonObject.addProperty("fillingColor", textEntity.getFillingColor());
            jsonObject.addProperty("fillingOpacity", textEntity.getFillingOpacity());

            if (frameStyle != TextFrameStyle.POST_IN) {
                jsonObject.addProperty("borderColor", textEntity.getColor());
                jsonObject.addProperty("borderOpacity", textEntity.getOpacity());

                // For any style other than NONE, POST_IN and BORDER, border color and opacity are
                // written but thickness and borderStyle are not.
                if (frameStyle == TextFrameStyle.BORDER) {
                    jsonObject.addProperty("thickness", textEntity.getThickness());
                    jsonObject.add("borderStyle", jsonSerializationContext.serialize(textEntity.getLineStyle()));
                }
            }
        }

        return jsonObject;
    }

    @Override
    public TextEntity deserialize(JsonElement jsonElement, Type type,
                                  JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {
        TextEntity textEntity = new TextEntity();
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        TextFrameStyle frameStyle = jsonDeserializationContext.deserialize(jsonObject.get("style"),
                TextFrameStyle.class);

        textEntity.setFrameStyle(frameStyle);
        // html is the only optional key: when it is absent the text is set to null instead of
        // failing.
        textEntity.setText(jsonObject.has("html") ? jsonObject.get("html").getAsString() : null);

        // Fields for which the style writes no key are never set here, so they keep whatever a new
        // TextEntity holds; a key that the style requires but is missing makes get return null and
        // the getAs call throw.
        if (frameStyle != TextFrameStyle.NONE) {
            textEntity.setFillingColor(jsonObject.get("fillingColor").getAsString());
            textEntity.setFillingOpacity(jsonObject.get("fillingOpacity").getAsFloat());

            if (frameStyle != TextFrameStyle.POST_IN) {
                textEntity.setColor(jsonObject.get("borderColor").getAsString());
                textEntity.setOpacity(jsonObject.get("borderOpacity").getAsFloat());

                if (frameStyle == TextFrameStyle.BORDER) {
                    textEntity.setThickness(jsonObject.get("thickness").getAsInt());
                    textEntity.setLineStyle(jsonDeserializationContext.deserialize(jsonObject.get("borderStyle"),
                            LineStyle.class));
                }
            }
        }

        return textEntity;
    }
}
