/*
 * Holds the settings for one text frame style, with the line color starting from the palette_4
 * resource color. Its filling color and filling opacity setters store the value in the inherited
 * fields and then call notifyDataChanged.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;

public class TextBubbleFrameController extends AbstractTextController {

    @Override
    protected void init() {
        super.init();
        // Runs after super.init, so this color replaces any color the base initialization set.
        setColor(Application.getContext().getResources().getColor(R.color.palette_4));
    }

    @Override
    public int getFillingColor() {
        return fillingColor;
    }

    @Override
    public void setFillingColor(int fillingColor) {
        this.fillingColor = fillingColor;
        notifyDataChanged();
    }

    @Override
    public int getFillingOpacity() {
        return fillingOpacity;
    }

    @Override
    public void setFillingOpacity(int fillingOpacity) {
        this.fillingOpacity = fillingOpacity;
        notifyDataChanged();
    }

}
