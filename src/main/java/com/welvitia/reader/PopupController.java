/*
 * Abstract base for reader popups that can hold the reader activity and must implement hide, show,
 * toggle and visibility checks.
 */
package com.welvitia.reader;

public abstract class PopupController {

    protected EPUBReaderActivity activity;

    public PopupController() {
    }

    public PopupController(EPUBReaderActivity a) {
        activity = a;
    }

    public abstract void hide();

    public abstract void show();

    public abstract void toggle();

    public abstract boolean isVisible();

}
