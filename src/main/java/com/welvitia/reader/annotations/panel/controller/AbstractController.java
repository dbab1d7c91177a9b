package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.reader.annotations.panel.OnDataChangedListener;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Basic controller class.
 * This class contains the main routines.
 */
public abstract class AbstractController implements PanelController {

    protected boolean isEditMode;

    private AbstractPanelFragment fragment;

    private OnDataChangedListener onDataChangedListener;

    private boolean isNotifyEnabled;

    /**
     * init is overridable and runs inside this constructor, before subclass field initializers and
     * constructor bodies run.
     */
    public AbstractController() {
        init();
    }

    /**
     * Controller initialization.
     */
    protected void init() {
        setNotifyEnabled(true);
    }

    /**
     * @return The current fragment
     */
    public AbstractPanelFragment getFragment() {
        // Created once and then reused. If newFragment returns null, creation is retried on every
        // call.
        if (fragment == null) {
            fragment = newFragment();
        }
        return fragment;
    }

    /**
     * Creates and returns a new fragment instance.
     *
     * @return An attached fragment for this controller.
     */
    protected AbstractPanelFragment newFragment() {
        return null;
    }

    /**
     * Creates a new shape instance.
     *
     * @return A shape corresponding to this controller
     */
    protected Shape newShapeInstance() {
        return null;
    }

    /**
     * Creates a new panel shape.
     *
     * @return Created shape or null
     */
    @Override
    public <T extends Shape> T create() {
        // Returns null unless newShapeInstance is overridden. The cast to T is unchecked.
        Shape shape = newShapeInstance();
        if (shape != null) {
            save(shape);
        }
        return (T) shape;
    }

    /**
     * create view sample
     *
     * @return Shape instance or null
     */
    @Override
    public Shape createSample() {
        // Panel style is saved first, then initSample adds the sample geometry.
        Shape shape = newSampleShapeInstance();
        if (shape != null) {
            save(shape);
            initSample(shape);
        }
        return shape;
    }

    /**
     * Creates a new shape sample instance.
     *
     * @return A shape corresponding to this sample controller
     */
    protected Shape newSampleShapeInstance() {
        return newShapeInstance();
    }

    /**
     * Initialize model before sample creation.
     *
     * @param shape The shape to init
     */
    protected void initSample(Shape shape) {
        // To override
    }

    /**
     * Loads shape data to panel.
     *
     * @param shape Model shape
     * @{link Shape}
     */
    @Override
    public void load(Shape shape) {
        // To override
    }

    @Override
    public void loadSettings(Shape shape) {
        // To override
    }

    /**
     * save panel data to shape
     *
     * @param shape Shape to persist
     */
    @Override
    public void save(Shape shape) {
        // Every transform is allowed by default. Subclasses restrict this after calling
        // super.save.
        shape.setCanMove(true);
        shape.setCanFreeResize(true);
        shape.setCanProportionallyResize(true);
        shape.setCanRotate(true);
    }

    @Override
    public Shape saveSettings() {
        // To override
        return null;
    }

    /**
     * @return true if shape model can be saved in database. Panel can use this mechanism to avoid such persistence.
     */
    @Override
    public boolean isSavable(Shape shape) {
        return true;
    }

    @Override
    public void load(Shape shape, boolean isModificationAllowed) {
        setNotifyEnabled(isModificationAllowed);
        load(shape);
        setNotifyEnabled(!isModificationAllowed);
    }

    /**
     * Enable/disable view change listener
     *
     * @param enable The enabled state
     */
    @Override
    public void setNotifyEnabled(boolean enable) {
        isNotifyEnabled = enable;
    }

    /**
     * Add a listener on view or data changes.
     *
     * @param onDataChangedListener Listener to add
     */
    @Override
    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    /**
     * @return The edit mode state
     */
    @Override
    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Specify if this controller is associated to edit mode.
     *
     * @param editMode The edit mode state
     */
    @Override
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    /**
     * Release all controller content
     */
    public void clearContent() {
        // To be overriden
    }

    /**
     * Force fragment to refresh its UI
     */
    protected void refreshView() {
        // Does nothing until getFragment has created the fragment.
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /**
     * Notify listener that model has changed
     */
    protected void notifyDataChanged() {
        // Both notifications must be enabled and a listener set. setOnDataChangedListener keeps
        // only one listener.
        if (isNotifyEnabled && onDataChangedListener != null) {
            onDataChangedListener.onChanged(this);
        }
    }

    /**
     * Convert parameter shape
     *
     * @return The casted shape
     */
    protected <T extends Shape> T castShape(Shape shape) {
        // Unchecked. A wrong type only fails at the caller's assignment.
        return (T) shape;
    }

    @Override
    public String getEan() {
        return "";
    }

    @Override
    public int getIconId() {
        return 0;
    }

    @Override
    public int getTitleId() {
        return 0;
    }
}
