package com.welvitia.reader.annotations.gson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.welvitia.reader.annotations.model.TextEntity;
import com.welvitia.reader.annotations.shape.LineStyle;
import com.welvitia.reader.annotations.shape.TextFrameStyle;

import java.lang.reflect.Type;

/**
 * Class managing {@link com.welvitia.reader.annotations.model.TextEntity} objects serialization and deserialization
 * with Gson.
 */
public class TextEntityAdapter implements JsonSerializer<TextEntity>, JsonDeserializer<TextEntity> {

    /**
     * The keys written depend on the frame style: NONE writes only style and html, POST_IN adds
     * the filling, other styles add border color and opacity, and BORDER alone adds thickness and
     * borderStyle.
     */
    @Override
    public JsonElement serialize(final TextEntity src, final Type typeOfSrc, final JsonSerializationContext context) {
        // JSON object
        final JsonObject jsonObject = new JsonObject();

        // Frame style
        final TextFrameStyle frameStyle = src.getFrameStyle();
        // style is always written because deserialize reads it first to decide which other keys to
        // expect.
        jsonObject.add("style", context.serialize(src.getFrameStyle()));

        // HTML code
        jsonObject.addProperty("html", src.getText());

        // Serialize frame style if not NONE
        if (frameStyle != TextFrameStyle.NONE) {
            // Filling info
            jsonObject.addProperty("fillingColor", src.getFillingColor());
            jsonObject.addProperty("fillingOpacity", src.getFillingOpacity());

            // Serialize border if POST_IN is not selected
            if (frameStyle != TextFrameStyle.POST_IN) {
                // Color & opacity
                jsonObject.addProperty("borderColor", src.getColor());
                jsonObject.addProperty("borderOpacity", src.getOpacity());

                // Serialize thickness & style for BORDER style
                if (frameStyle == TextFrameStyle.BORDER) {
                    // Thickness
                    jsonObject.addProperty("thickness", src.getThickness());

                    // Line style
                    jsonObject.add("borderStyle", context.serialize(src.getLineStyle()));
                }
            }
        }

        // Return the JSON object
        return jsonObject;
    }

    /**
     * Mirrors serialize: each key is read only for the styles that write it, so fields of lesser
     * styles keep TextEntity's defaults.
     */
    @Override
    public TextEntity deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        // Create the entity
        final TextEntity entity = new TextEntity();

        // Get the JSON object
        final JsonObject jsonObject = json.getAsJsonObject();

        // Frame style
        final TextFrameStyle frameStyle = context.<TextFrameStyle>deserialize(jsonObject.get("style"), TextFrameStyle.class);
        // Decoded from its ordinal by TextFrameStyleAdapter.
        entity.setFrameStyle(frameStyle);

        // HTML code (can be null)
        entity.setText((jsonObject.has("html")) ? jsonObject.get("html").getAsString() : null);

        // Frame style
        if (frameStyle != TextFrameStyle.NONE) {
            // Filling properties
            entity.setFillingColor(jsonObject.get("fillingColor").getAsString());
            // Within the active style these keys are required; a missing one throws
            // NullPointerException.
            entity.setFillingOpacity(jsonObject.get("fillingOpacity").getAsFloat());

            // Border nodes
            if (frameStyle != TextFrameStyle.POST_IN) {
                // Line color & opacity
                entity.setColor(jsonObject.get("borderColor").getAsString());
                entity.setOpacity(jsonObject.get("borderOpacity").getAsFloat());

                // Only BORDER carries thickness and borderStyle; reading them for other styles
                // would fail, since serialize never writes them.
                if (frameStyle == TextFrameStyle.BORDER) {
                    // Line thickness
                    entity.setThickness(jsonObject.get("thickness").getAsInt());

                    // Line style
                    entity.setLineStyle(context.<LineStyle>deserialize(jsonObject.get("borderStyle"), LineStyle.class));
                }
            }
        }

        // Return the entity
        return entity;
    }
}
