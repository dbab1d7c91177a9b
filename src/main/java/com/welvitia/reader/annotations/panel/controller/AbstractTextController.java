/*
 * Repeats AbstractFilledController's defaults (opacity 255, fill color palette_20, fill opacity
 * 255) after super.init, so the starting values equal the parent's.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;

/**
 * Panel controller for panel text editing
 */
public class AbstractTextController extends AbstractFilledController {

    @Override
    protected void init() {
        super.init();
        setOpacity(255);
        setFillingColor(Application.getContext()
                .getResources()
                .getColor(R.color.palette_20));
        setFillingOpacity(255);
    }
}
