/*
 * Form component type; getClassUid reports the static CLASS_UID, 52.
 */
package com.welvitia.documents.components;

public class FormComponentModel extends AbstractComponentModel {

	public static int CLASS_UID = 52;
	
	@Override
	public int getClassUid() {
		return CLASS_UID;
	}

}
