/*
 * Text sub-controller that keeps every default from AbstractTextController unchanged.
 */
package com.welvitia.reader.annotations.panel.controller;

public class TextNoFrameController extends AbstractTextController {

    @Override
    protected void init() {
        super.init();
    }

}
