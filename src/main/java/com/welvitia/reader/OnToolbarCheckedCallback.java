/*
 * Callbacks for when a view becomes checked and when it becomes unchecked.
 */
package com.welvitia.reader;

import android.view.View;

public interface OnToolbarCheckedCallback {
	void onChecked(View view);
	void onUnChecked(View view);
}
