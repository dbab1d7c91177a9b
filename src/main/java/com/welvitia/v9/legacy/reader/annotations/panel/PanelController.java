/*
 * Contract for a tool panel that moves Shape values in and out (load and save for content,
 * loadSettings and saveSettings for stored defaults), reports changes to an OnDataChangedListener
 * and carries an edit-mode flag. PanelControllerFactory sets edit mode and, outside edit mode,
 * loads settings right after it creates an instance.
 */
package com.welvitia.v9.legacy.reader.annotations.panel;

import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public interface PanelController {

    int getTitleId();

    int getIconId();

    void load(Shape shape, boolean needFire);

    void load(Shape shape);

    <T extends Shape> T create();

    void save(Shape shape);

    Shape createSample();

    void setOnDataChangedListener(OnDataChangedListener listener);

    boolean isSavable(Shape shape);

    void setEditMode(boolean isEdit);

    boolean isEditMode();

    String getEan();

    void setNotifyEnabled(boolean isNotifyEnabled);

    void clearContent();

    void loadSettings(Shape shape);

    Shape saveSettings();
}
