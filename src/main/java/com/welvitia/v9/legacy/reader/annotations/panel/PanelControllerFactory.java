/*
 * Process-wide registry that creates panel controllers by reflection and caches them by tool type,
 * in one cache for normal mode and one for edit mode. The mode set by setEditMode decides which
 * cache get reads and fills, and whether stored settings from PanelControllerSettings are applied
 * to a new controller. saveSettings writes each controller's settings back to that store, and
 * clearAllControllerContent empties every cached controller without dropping it.
 */
package com.welvitia.v9.legacy.reader.annotations.panel;

import android.util.Log;

import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelControllerFactory {
    private static final String TAG = "PanelControllerFactory";

    private static PanelControllerFactory INSTANCE;

    /**
     * Created on the first call. Later calls return the same instance.
     */
    public static PanelControllerFactory getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PanelControllerFactory();
        }
        return INSTANCE;
    }

    /**
     * Maps each tool type to the controller class that newInstance instantiates. getToolType
     * searches it in the other direction.
     */
    private static final Map<ToolType, Class<? extends PanelController>> CLASSES = new HashMap<ToolType, Class<? extends PanelController>>() {};

    /**
     * Chooses the cache used by get. Changing it does not move or reset controllers that are
     * already cached.
     */
    private boolean isEditMode;

    /**
     * Kept separate from editControllers, so one tool type can have two independent controller
     * instances, one per mode.
     */
    private final Map<ToolType, PanelController> toolControllers = new HashMap<>();
    private final Map<ToolType, PanelController> editControllers = new HashMap<>();

    private PanelControllerFactory() {
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Unchecked cast: the caller's choice of T is not checked here, so a wrong type fails with
     * ClassCastException at the call site. The method returns null when creation fails.
     */
    public <T extends PanelController> T get(ToolType type) {
        return (T) get(type, isEditMode ? editControllers : toolControllers);
    }

    /**
     * Linear scan over CLASSES. If t matches more than one registered class, the key returned
     * depends on HashMap iteration order. Returns null when nothing matches.
     */
    public <T extends PanelController> ToolType getToolType(T t) {
        for (ToolType key : CLASSES.keySet()) {
            if (CLASSES.get(key).isAssignableFrom(t.getClass())) {
                return key;
            }
        }
        return null;
    }

    /**
     * Creates a controller lazily. A failed creation returns null and caches nothing, so the next
     * call tries again. Stored settings are applied only in normal mode, before setEditMode is
     * called on the new controller.
     */
    private PanelController get(ToolType type, Map<ToolType, PanelController> controllers) {
        PanelController panelController = controllers.get(type);

        if (panelController == null) {
            panelController = newInstance(type);
            if (panelController == null) {
                return null;
            }
            if (!isEditMode) {
                Shape shape = PanelControllerSettings.getInstance().getSettingsShape(type);
                if (shape != null) {
                    panelController.loadSettings(shape);
                }
            }
            panelController.setEditMode(isEditMode);
            controllers.put(type, panelController);
        }

        return panelController;
    }

    /**
     * Needs an accessible no-argument constructor. Any exception, including one caused by a type
     * with no class registered, is logged and turns into null.
     */
    private PanelController newInstance(ToolType type) {
        Class<? extends PanelController> aClass = CLASSES.get(type);
        try {
            return aClass.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Cannot create new panel controller", e);
        }
        return null;
    }

    /**
     * FORM and TEXT take their settings from the edit-mode controller, and every other type takes
     * them from the normal one. After a FORM or TEXT save, the normal controller reloads the
     * stored shape, so settings chosen in edit mode carry over to normal mode. A null shape from
     * saveSettings leaves the stored entry unchanged.
     */
    public void saveSettings() {
        List<ToolType> saveInEdit = Arrays.asList(ToolType.FORM, ToolType.TEXT);

        for (Map.Entry<ToolType, PanelController> entry : toolControllers.entrySet()) {
            if (!saveInEdit.contains(entry.getKey())) {
                Shape shape = entry.getValue().saveSettings();
                PanelControllerSettings.getInstance().saveSettingsShape(entry.getKey(), shape);
            }
        }

        for (ToolType toolType : saveInEdit) {
            PanelController editController = editControllers.get(toolType);
            if (editController != null) {
                Shape settingsShape = editController.saveSettings();
                PanelControllerSettings.getInstance().saveSettingsShape(toolType, settingsShape);

                PanelController panelController = toolControllers.get(toolType);
                if (panelController != null) {
                    panelController.loadSettings(PanelControllerSettings.getInstance().getSettingsShape(toolType));
                }
            }
        }
    }

    /**
     * Only content is cleared. The controllers stay cached in both maps.
     */
    public void clearAllControllerContent() {
        for (ToolType key : toolControllers.keySet()) {
            toolControllers.get(key).clearContent();
        }

        for (ToolType key : editControllers.keySet()) {
            editControllers.get(key).clearContent();
        }
    }
}
