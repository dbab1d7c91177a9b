package com.welvitia.reader.annotations.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvitia.reader.annotations.gson.adapter.BooleanAdapter;
import com.welvitia.reader.annotations.gson.adapter.EpubDocumentTypeAdapter;
import com.welvitia.reader.annotations.gson.adapter.FormEntityAdapter;
import com.welvitia.reader.annotations.gson.adapter.FormStyleAdapter;
import com.welvitia.reader.annotations.gson.adapter.LineArrowAdapter;
import com.welvitia.reader.annotations.gson.adapter.LineEntityAdapter;
import com.welvitia.reader.annotations.gson.adapter.LineFormAdapter;
import com.welvitia.reader.annotations.gson.adapter.LineStyleAdapter;
import com.welvitia.reader.annotations.gson.adapter.PersonalDocumentTypeAdapter;
import com.welvitia.reader.annotations.gson.adapter.TextEntityAdapter;
import com.welvitia.reader.annotations.gson.adapter.TextFrameStyleAdapter;
import com.welvitia.reader.annotations.model.FormEntity;
import com.welvitia.reader.annotations.model.LineEntity;
import com.welvitia.reader.annotations.model.TextEntity;
import com.welvitia.reader.annotations.shape.FormStyle;
import com.welvitia.reader.annotations.shape.LineArrow;
import com.welvitia.reader.annotations.shape.LineForm;
import com.welvitia.reader.annotations.shape.LineStyle;
import com.welvitia.reader.annotations.shape.TextFrameStyle;
import com.welvitia.sync.model.EpubDocumentType;
import com.welvitia.sync.model.PersonalDocumentType;

/**
 * Utility class managing the {@link Gson} instance used to convert
 * annotation entities from/to JSON representation.
 */
public final class GsonUtils {

    /**
     * Constructor.
     *
     * @throws UnsupportedOperationException This class cannot be instantiated
     */
    private GsonUtils() {
        // Throwing here also blocks instantiation through reflection, which the private modifier
        // alone does not prevent.
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a {@link Gson} ready to be used with annotation entity classes.
     *
     * @return The created {@link Gson}
     */
    public static Gson createGson() {
        // Builder
        final GsonBuilder builder = new GsonBuilder();

        // Type adapters
        builder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
        // Gson matches adapters by exact type, so primitive boolean fields need their own
        // registration; without it they would bypass the 1/0 encoding used for Boolean.
        builder.registerTypeAdapter(boolean.class, new BooleanAdapter());
        // The enum adapters below store ordinals, so the stored JSON depends on the declaration
        // order of each enum.
        builder.registerTypeAdapter(LineStyle.class, new LineStyleAdapter());
        builder.registerTypeAdapter(TextFrameStyle.class, new TextFrameStyleAdapter());
        builder.registerTypeAdapter(LineForm.class, new LineFormAdapter());
        builder.registerTypeAdapter(LineArrow.class, new LineArrowAdapter());
        builder.registerTypeAdapter(FormStyle.class, new FormStyleAdapter());
        // These entity adapters write only chosen keys under their own names, replacing Gson's
        // reflective field mapping for these three types.
        builder.registerTypeAdapter(TextEntity.class, new TextEntityAdapter());
        builder.registerTypeAdapter(FormEntity.class, new FormEntityAdapter());
        builder.registerTypeAdapter(LineEntity.class, new LineEntityAdapter());
        builder.registerTypeAdapter(EpubDocumentType.class, new EpubDocumentTypeAdapter());
        builder.registerTypeAdapter(PersonalDocumentType.class, new PersonalDocumentTypeAdapter());

        // Date format
        builder.setDateFormat("dd/MM/yy HH:mm");

        // Return the built object
        return builder.create();
    }

}
