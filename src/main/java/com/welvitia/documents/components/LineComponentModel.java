/*
 * Line component type; getClassUid returns its static CLASS_UID, 11.
 */
package com.welvitia.documents.components;

public class LineComponentModel extends AbstractComponentModel {

	public static int CLASS_UID = 11;
	
	@Override
	public int getClassUid() {
		return CLASS_UID;
	}

}
