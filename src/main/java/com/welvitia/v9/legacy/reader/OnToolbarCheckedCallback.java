/*
 * Receives the view that was just checked or unchecked.
 */
package com.welvitia.v9.legacy.reader;

import android.view.View;

public interface OnToolbarCheckedCallback {

    void onChecked(View view);
    void onUnChecked(View view);
}
