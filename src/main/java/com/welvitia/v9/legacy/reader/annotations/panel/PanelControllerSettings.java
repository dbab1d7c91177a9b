/*
 * Stores one settings Shape per tool type in a Gson-backed file, held as a map inside Holder.
 * Shapes are converted to entities on write and back to Shape on read through the converter
 * service, using one shared IdenticalContext. The file is read when the object is constructed and
 * rewritten in full on each successful saveSettingsShape.
 */
package com.welvitia.v9.legacy.reader.annotations.panel;

import com.google.gson.reflect.TypeToken;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterServiceFactory;
import com.welvitia.v9.legacy.reader.annotations.converter.IdenticalContext;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;
import com.welvitia.v9.legacy.reader.annotations.util.GsonFileUtils;
import com.welvitia.v9.shared.Application;

import java.util.HashMap;
import java.util.Map;

public class PanelControllerSettings {
    private static final String SETTINGS_FILE = "panel_settings.dat";

    /**
     * Root object passed to GsonFileUtils, so its field name and types decide the stored format.
     */
    static class Holder {
        Map<ToolType, ShapeEntity> tools;

        Holder() {
            this.tools = new HashMap<>();
        }

    }

    /**
     * Filled on the first getInstance call. Because the constructor is public, other instances can
     * exist, and each one reads the file for itself.
     */
    private static PanelControllerSettings INSTANCE;

    public static PanelControllerSettings getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PanelControllerSettings();
        }
        return INSTANCE;
    }

    private Holder holder;

    /**
     * The same context is passed to every conversion in both directions.
     */
    private final IdenticalContext context = new IdenticalContext();

    public PanelControllerSettings() {
        load();
    }


    /**
     * When loading gives null, an empty holder is created and written at once, so the file exists
     * afterwards and holder is never null.
     */
    public void load() {
        holder = (Holder) GsonFileUtils.loadFromFile(Application.getContext(), SETTINGS_FILE, new TypeToken<Holder>() {
        }.getType());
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

    /**
     * Converts the stored entity back to a Shape on every call. Returns null when nothing is
     * stored for that tool type.
     */
    public Shape getSettingsShape(ToolType toolType) {
        ShapeEntity shapeEntity = holder.tools.get(toolType);
        if (shapeEntity != null) {
            return ConverterServiceFactory.getInstance().getConverterService().convertEntityToModel(context, shapeEntity, Shape.class);
        }

        return null;
    }

    /**
     * A null shape is ignored, which keeps any earlier entry. Each non-null shape replaces that
     * type's entry and then saves the whole holder.
     */
    public void saveSettingsShape(ToolType toolType, Shape shape) {
        if (shape != null) {
            ShapeEntity entity = ConverterServiceFactory.getInstance().getConverterService().convertModelToEntity(context, shape, ShapeEntity.class);
            holder.tools.put(toolType, entity);
            save();
        }
    }

}
