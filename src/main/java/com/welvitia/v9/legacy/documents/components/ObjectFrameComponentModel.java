/*
 * Frame component whose type code is this class's CLASS_UID constant.
 */
package com.welvitia.v9.legacy.documents.components;

public class ObjectFrameComponentModel extends AbstractComponentModel {
	public static int CLASS_UID = 58;

	@Override
	public int getClassUid() { return CLASS_UID;	}
}
