/*
 * Object frame component type; getClassUid returns its CLASS_UID, 58.
 */
package com.welvitia.documents.components;

public class ObjectFrameComponentModel extends AbstractComponentModel {

	public static int CLASS_UID = 58;
	
	@Override
	public int getClassUid() {
		return CLASS_UID;
	}

}
