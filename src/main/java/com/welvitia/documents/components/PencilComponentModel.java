/*
 * Pencil component type; getClassUid returns its static CLASS_UID, 42.
 */
package com.welvitia.documents.components;

public class PencilComponentModel extends AbstractComponentModel {

	public static int CLASS_UID = 42;
	
	@Override
	public int getClassUid() {
		return CLASS_UID;
	}
	
}
