/*
 * Text sub-controller whose filling color starts from the palette_21 resource color, set after the
 * base initialization.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;

public class TextPostInFrameController extends AbstractTextController {

    @Override
    protected void init() {
        super.init();
        setFillingColor(Application.getContext().getResources().getColor(R.color.palette_21));
    }

}
