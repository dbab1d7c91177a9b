/*
 * Builds the Gson instance used to read and write the legacy annotation models. It turns booleans
 * into 0/1 numbers and the five style and arrow enums into their ordinal numbers. TextEntity and
 * FormEntity become hand-built JSON objects. The two entity adapters pass their nested enum fields
 * back to the serialization context, which finds the ordinal adapters only because they are
 * registered on this same builder. Each call returns a new instance with fresh adapter objects.
 */
package com.welvitia.v9.legacy.reader.annotations.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvitia.v9.legacy.reader.annotations.gson.adapter.BooleanAdapter;
import com.welvitia.v9.legacy.reader.annotations.gson.adapter.FormEntityAdapter;
import com.welvitia.v9.legacy.reader.annotations.gson.adapter.FormStyleAdapter;
import com.welvitia.v9.legacy.reader.annotations.gson.adapter.LineArrowAdapter;
import com.welvitia.v9.legacy.reader.annotations.gson.adapter.LineFormAdapter;
import com.welvitia.v9.legacy.reader.annotations.gson.adapter.LineStyleAdapter;
import com.welvitia.v9.legacy.reader.annotations.gson.adapter.TextEntityAdapter;
import com.welvitia.v9.legacy.reader.annotations.gson.adapter.TextFrameStyleAdapter;
import com.welvitia.v9.legacy.reader.annotations.model.FormEntity;
import com.welvitia.v9.legacy.reader.annotations.model.TextEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.FormStyle;
import com.welvitia.v9.legacy.reader.annotations.shape.LineArrow;
import com.welvitia.v9.legacy.reader.annotations.shape.LineForm;
import com.welvitia.v9.legacy.reader.annotations.shape.LineStyle;
import com.welvitia.v9.legacy.reader.annotations.shape.TextFrameStyle;

/**
 * Utility class to obtain a {@link Gson} instance for the library legacy support
 */
public final class GsonUtils {

    /**
     * Throwing here, rather than only hiding the constructor, also blocks creating an instance
     * through reflection, so the class is used only through its static factory.
     */
    private GsonUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a {@link Gson} instance, using adapters for boolean and ordinal enum values
     * @return a {@link Gson} instance for parsing legacy data models
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson looks adapters up by exact type, so the boxed and primitive boolean need separate
        // registrations; without the second one, plain boolean fields would keep Gson's default
        // true/false handling instead of 0/1.
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
        gsonBuilder.registerTypeAdapter(boolean.class, new BooleanAdapter());
        gsonBuilder.registerTypeAdapter(LineStyle.class, new LineStyleAdapter());
        gsonBuilder.registerTypeAdapter(TextFrameStyle.class, new TextFrameStyleAdapter());
        gsonBuilder.registerTypeAdapter(LineForm.class, new LineFormAdapter());
        gsonBuilder.registerTypeAdapter(LineArrow.class, new LineArrowAdapter());
        gsonBuilder.registerTypeAdapter(FormStyle.class, new FormStyleAdapter());
        gsonBuilder.registerTypeAdapter(TextEntity.class, new TextEntityAdapter());
        gsonBuilder.registerTypeAdapter(FormEntity.class, new FormEntityAdapter());
        // Date fields are written and parsed with this pattern: day/month/two-digit year, then
        // hour and minute on a 24-hour clock.
        gsonBuilder.setDateFormat("dd/MM/yy HH:mm");
        return gsonBuilder.create();
    }
}
