/*
 * Callback interface through which a task reports its progress as a float value.
 */
package com.welvitia.shared;

public interface OnProgressListener {

	void onProgressChanged(float progress);

}
