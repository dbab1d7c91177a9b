/*
 * Capture component type; getClassUid returns the static CLASS_UID, 43.
 */
package com.welvitia.documents.components;

public class CaptureComponentModel extends AbstractComponentModel {

	public static int CLASS_UID = 43;
	
	@Override
	public int getClassUid() {
		return CLASS_UID;
	}

	
}
