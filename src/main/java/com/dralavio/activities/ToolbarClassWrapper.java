/*
 * Subclass of AbstractToolbarWrapper built from an AppCompatActivity, with no behaviour of its
 * own.
 */
package com.dralavio.activities;

import android.support.v7.app.AppCompatActivity;

import com.welvitia.components.toolbar.AbstractToolbarWrapper;

public class ToolbarClassWrapper extends AbstractToolbarWrapper {

    protected ToolbarClassWrapper(AppCompatActivity activity) {
        super(activity);
    }

}
