/*
 * Lazily builds and caches one panel controller per tool type, in two separate caches picked by a
 * global edit-mode flag, so a tool has distinct tool-mode and edit-mode controllers. Controllers
 * are created reflectively from the CLASSES map, and a new tool-mode controller is first seeded
 * with the default shape kept by PanelControllerSettings. saveSettings writes tool-mode state back
 * to those settings, except for text and form, whose defaults come from the edit-mode controllers
 * and are then pushed into the tool-mode ones. setEditMode must be called before get so that the
 * intended cache is used.
 */
package com.welvitia.reader.annotations.panel;

import android.util.Log;

import com.welvitia.reader.annotations.panel.controller.AttachmentsController;
import com.welvitia.reader.annotations.panel.controller.CaptureController;
import com.welvitia.reader.annotations.panel.controller.FormController;
import com.welvitia.reader.annotations.panel.controller.HighlightController;
import com.welvitia.reader.annotations.panel.controller.LineController;
import com.welvitia.reader.annotations.panel.controller.LinkController;
import com.welvitia.reader.annotations.panel.controller.PencilController;
import com.welvitia.reader.annotations.panel.controller.RecordingPanelController;
import com.welvitia.reader.annotations.panel.controller.ResourcesPanelController;
import com.welvitia.reader.annotations.panel.controller.RubberController;
import com.welvitia.reader.annotations.panel.controller.TextController;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.tool.ToolType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton factory of panel controllers
 */
public class PanelControllerFactory {

    private static final String TAG = "PanelControllerFactory";

    private static PanelControllerFactory INSTANCE;

    /**
     * Only chooses the cache used by get and the mode given to newly created controllers;
     * controllers already cached keep the mode they were created with.
     */
    private boolean isEditMode;

    private final Map<ToolType, PanelController> toolControllers = new HashMap<>();

    private final Map<ToolType, PanelController> editControllers = new HashMap<>();

    /**
     * Each registered class needs an accessible no-argument constructor because newInstance builds
     * controllers reflectively; a tool type missing here cannot get a controller.
     */
    private static final Map<ToolType, Class<? extends PanelController>> CLASSES = new HashMap<ToolType, Class<? extends PanelController>>() {{
        put(ToolType.PENCIL, PencilController.class);
        put(ToolType.RUBBER, RubberController.class);
        put(ToolType.HIGHLIGHT, HighlightController.class);
        put(ToolType.TEXT, TextController.class);
        put(ToolType.LINE, LineController.class);
        put(ToolType.FORM, FormController.class);
        put(ToolType.RECORDING, RecordingPanelController.class);
        put(ToolType.LINK, LinkController.class);
        put(ToolType.CAPTURE, CaptureController.class);
        put(ToolType.RESOURCES, ResourcesPanelController.class);
        put(ToolType.ATTACHMENTS, AttachmentsController.class);
    }};

    private PanelControllerFactory() {
    }

    public static PanelControllerFactory getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PanelControllerFactory();
        }
        return INSTANCE;
    }

    /**
     * @param editMode Set global edit mode state
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public <T extends PanelController> T get(ToolType toolType) {
        // Unchecked cast: the caller's type argument must match the class registered for toolType,
        // otherwise a ClassCastException is raised at the call site.
        return (T) get(toolType, isEditMode ? editControllers : toolControllers);
    }

    /**
     * Matches when a registered class is the controller's class or one of its superclasses, and
     * returns the first match found in HashMap key order, or null when none matches.
     */
    public <T extends PanelController> ToolType getToolType(T controller) {
        ToolType type = null;
        for (ToolType toolType : CLASSES.keySet()) {
            if (CLASSES.get(toolType).isAssignableFrom(controller.getClass())) {
                type = toolType;
                break;
            }
        }
        return type;
    }

    /**
     * On a cache miss the controller is created, seeded, given its mode and only then cached, so
     * later calls with the same type return that same instance.
     */
    private PanelController get(ToolType toolType, Map<ToolType, PanelController> controllers) {
        PanelController controller = controllers.get(toolType);
        if (controller == null) {
            controller = newInstance(toolType);
            // Only tool-mode controllers start from saved settings; edit-mode controllers keep the
            // defaults set in their init until a shape is loaded into them.
            if (!isEditMode) {
                Shape shape = PanelControllerSettings.getInstance().getSettingsShape(toolType);
                if (shape != null) {
                    controller.loadSettings(shape);
                }
            }
            controller.setEditMode(isEditMode);
            controllers.put(toolType, controller);
        }
        return controller;
    }

    private PanelController newInstance(ToolType toolType) {
        // Returns null, after logging, when construction fails; a type with no registered class
        // leaves clazz null, and the resulting exception is caught here in the same way.
        PanelController instance = null;
        Class<? extends PanelController> clazz = CLASSES.get(toolType);
        try {
            instance = clazz.newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Cannot create new panel controller", e);
        }
        return instance;
    }

    /**
     * Save controllers settings as default shapes model
     */
    public void saveSettings() {
        // For FORM and TEXT the saved defaults come from the edit-mode controllers, so the first
        // loop skips their tool-mode controllers.
        List<ToolType> dynamicTextTypes = Arrays.asList(ToolType.FORM, ToolType.TEXT);
        for (Map.Entry<ToolType, PanelController> entry : toolControllers.entrySet()) {
            if (!dynamicTextTypes.contains(entry.getKey())) {
                // Controllers that keep the base saveSettings return null, and saveSettingsShape
                // stores nothing for a null shape.
                Shape shape = entry.getValue().saveSettings();
                PanelControllerSettings.getInstance().saveSettingsShape(entry.getKey(), shape);
            }
        }
        // Text and form settings come from the edit controllers
        for (ToolType type : dynamicTextTypes) {
            // If no edit-mode controller was ever created for the type, the stored text or form
            // settings stay as they were.
            PanelController controller = editControllers.get(type);
            if (controller != null) {
                PanelControllerSettings.getInstance().saveSettingsShape(type, controller.saveSettings());
                PanelController toolController = toolControllers.get(type);
                if (toolController != null) {
                    // The tool-mode controller reloads the shape just stored, so the tool panel
                    // starts from the values the edit panel last had.
                    toolController.loadSettings(PanelControllerSettings.getInstance().getSettingsShape(type));
                }
            }
        }
    }

    /**
     * Release all controller content
     */
    public void clearAllControllerContent() {
        // Only the content is cleared; both caches keep their controllers, so get goes on
        // returning the same instances.
        for (ToolType type : toolControllers.keySet()) {
            toolControllers.get(type).clearContent();
        }

        for (ToolType type : editControllers.keySet()) {
            editControllers.get(type).clearContent();
        }
    }
}
