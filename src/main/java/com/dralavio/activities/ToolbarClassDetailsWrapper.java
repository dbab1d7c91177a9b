/*
 * A toolbar wrapper for an AppCompatActivity; it adds only a protected constructor to
 * AbstractToolbarWrapper.
 */
package com.dralavio.activities;

import android.support.v7.app.AppCompatActivity;

import com.welvitia.components.toolbar.AbstractToolbarWrapper;

public class ToolbarClassDetailsWrapper extends AbstractToolbarWrapper {

    protected ToolbarClassDetailsWrapper(AppCompatActivity activity) {
        super(activity);
    }

}
