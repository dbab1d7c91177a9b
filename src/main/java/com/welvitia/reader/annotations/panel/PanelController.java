package com.welvitia.reader.annotations.panel;

import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Abstract interface for all panel controller
 */
public interface PanelController {

    /**
     * Is controller in edit mode
     *
     * @return The current state
     */
    boolean isEditMode();

    /**
     * Specify if this controller is in edit mode.
     *
     * @param editMode The edit mode state
     */
    void setEditMode(boolean editMode);

    /**
     * Gets attached fragment for this controller.
     * Creates a new fragment if none is created
     *
     * @return The attached fragment
     * @{link AbstractPanelFragment}
     */
    AbstractPanelFragment getFragment();

    /**
     * New model instance filled with panel data.
     *
     * @return Model shape
     * @{link Shape}
     */
    <T extends Shape> T create();

    /**
     * Used to sample view in settings tool chooser
     *
     * @return The sample shape to draw
     * @{link Shape}
     */
    Shape createSample();

    /**
     * Loads shape data to panel.
     *
     * @param shape Model shape
     * @{link Shape}
     */
    void load(Shape shape);

    /**
     * Loads shape data to panel.
     *
     * @param shape                 Model shape
     * @param isModificationAllowed If change notifications are enabled during this load
     * @{link Shape}
     */
    void load(Shape shape, boolean isModificationAllowed);

    /**
     * Saves data from panel to model shape.
     * This method is only used for general persistence.
     *
     * @param shape Model shape
     * @{link Shape}
     */
    void save(Shape shape);

    /**
     * Saves data from panel to model shape and return it for persistence.
     * This method is only used for settings persistence.
     *
     * @return Model shape
     * @{link Shape}
     */
    Shape saveSettings();

    /**
     * Loads shape data from settings and to panel.
     *
     * @param shape Model shape
     * @{link Shape}
     */
    void loadSettings(Shape shape);

    /**
     * True if shape model can be saved in database. Panel can use this mechanism to avoid such persistence.
     *
     * @param shape Model shape
     * @return True if this model shape can be persisted
     */
    boolean isSavable(Shape shape);

    /**
     * Enable/disable view change listener
     *
     * @param enabled The listener state
     */
    void setNotifyEnabled(boolean enabled);

    /**
     * Add a listener on view or data changes.
     *
     * @param onDataChangedListener Listener to add
     */
    void setOnDataChangedListener(OnDataChangedListener onDataChangedListener);

    /**
     * Reset panel controller content
     */
    void clearContent();

    /**
     * @return The panel icon
     */
    int getIconId();

    /**
     * @return The panel title
     */
    int getTitleId();

    /**
     * @return The EAN owner of created shape
     */
    String getEan();
}
