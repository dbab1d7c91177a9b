/*
 * Rubber component type; getClassUid returns its static CLASS_UID, 61.
 */
package com.welvitia.documents.components;

public class RubberComponentModel extends AbstractComponentModel {

	public static int CLASS_UID = 61;
	
	@Override
	public int getClassUid() {
		return CLASS_UID;
	}

}
