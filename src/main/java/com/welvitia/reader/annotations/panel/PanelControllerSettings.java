/*
 * Keeps one default shape per tool type and persists the whole set as a Gson file through
 * GsonFileUtils. Construction loads the file; if nothing is loaded, an empty holder is created and
 * written at once. Shapes are stored as ShapeEntity objects, converted in both directions by the
 * converter service with one shared IdenticalContext. Each saveSettingsShape call rewrites the
 * file, and each getSettingsShape call converts the stored entity into a new model.
 */
package com.welvitia.reader.annotations.panel;

import com.google.gson.reflect.TypeToken;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.annotations.converter.ConverterServiceFactory;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.GsonFileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds all panel controller settings. It is persisted in device.
 */
@SuppressWarnings("WeakerAccess")
public class PanelControllerSettings {

    private static final String SETTINGS_FILE = "panel_settings.dat";

    private static PanelControllerSettings INSTANCE;

    private final IdenticalContext context;

    private Holder holder;

    /**
     * The file is read on construction, so an instance built directly starts from the file's
     * contents, not from the singleton's in-memory state.
     */
    public PanelControllerSettings() {
        context = new IdenticalContext();
        load();
    }

    public void load() {
        holder = (Holder) GsonFileUtils.loadFromFile(Application.getContext(), SETTINGS_FILE,
                new TypeToken<Holder>() {
                }.getType());
        // Writing the empty holder at once means later loads find a file even before any tool has
        // saved settings.
        if (holder == null) {
            init();
            save();
        }
    }

    private void init() {
        holder = new Holder();
    }

    public void save() {
        GsonFileUtils.saveToFile(Application.getContext(), SETTINGS_FILE, holder);
    }

    public static PanelControllerSettings getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PanelControllerSettings();
        }
        return INSTANCE;
    }


    /**
     * Gets default panel controller shape.
     *
     * @param type The associated tool
     * @return Settings model shape
     */
    public Shape getSettingsShape(ToolType type) {
        Shape shape = null;
        // Returns null for a tool that has never saved settings, and the factory then keeps the
        // controller's init defaults.
        ShapeEntity shapeEntity = holder.tools.get(type);
        if (shapeEntity != null) {
            shape = ConverterServiceFactory.getInstance()
                    .getConverterService()
                    .convertEntityToModel(context, shapeEntity, Shape.class);
        }
        return shape;
    }

    /**
     * Persists default panel controller shape.
     *
     * @param type  The associated tool
     * @param shape Settings model shape
     */
    public void saveSettingsShape(ToolType type, Shape shape) {
        // A null shape is ignored: nothing is stored and the file is not rewritten.
        if (shape != null) {
            ShapeEntity shapeEntity = ConverterServiceFactory.getInstance().getConverterService()
                    .convertModelToEntity(context, shape, ShapeEntity.class);
            holder.tools.put(type, shapeEntity);
            // The whole holder is written on each call, so saving settings for n tools writes the
            // file n times.
            save();
        }
    }

    /**
     * Gson stores the field by name, so renaming tools changes what existing settings files map
     * onto.
     */
    static class Holder {

        Map<ToolType, ShapeEntity> tools = new HashMap<>();
    }
}
