/*
 * Binds the ComparatorController's sorted entities onto the four panel containers of a
 * ProjectorActivity layout. Each update first calls switchView with the entity count, then frees
 * and rebinds the containers in sorted order.
 */
package com.welvitia.comparator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ComparatorPanelController
        implements View.OnClickListener {

    private ProjectorActivity activity;
    private ViewGroup layout;

    private ViewGroup[] panels;
    private ComparatorElementContainer[] containers;
    private ImageView[] closeButtons;
    private ImageView[] previewButtons;
    private ComparatorController controller;
    private boolean isHorizontalOnTwo = true;

    public ComparatorPanelController(ProjectorActivity activity, ViewGroup layout) {
        panels = new ViewGroup[4];
        containers = new ComparatorElementContainer[4];
        closeButtons = new ImageView[4];
        previewButtons = new ImageView[4];
        controller = ComparatorController.getInstance();

        this.activity = activity;
        this.layout = layout;
    }

    public void setHorizontalOnTwo(boolean isHorizontalOnTwo) {
        this.isHorizontalOnTwo = isHorizontalOnTwo;
    }

    public void update() {
        List<ComparatorEntity> entities = controller.getSortedEntities();
        int count = entities.size();

        switchView(count);

        int i = 0;
        for (ComparatorEntity entity : entities) {
            containers[i].free();
            containers[i].bind(entity);
            // The index wraps modulo 4, so a fifth entity goes back to container 0 and replaces
            // what was bound there.
            i = ++i % 4;
        }
    }

    @Override
    public void onClick(View view) {

    }

    public void switchView(int count) { }
}
