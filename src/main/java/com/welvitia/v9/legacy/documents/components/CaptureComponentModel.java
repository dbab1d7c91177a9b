/*
 * Capture component whose type code is this class's CLASS_UID constant.
 */
package com.welvitia.v9.legacy.documents.components;

public class CaptureComponentModel extends AbstractComponentModel {
	public static int CLASS_UID = 43;

	@Override
	public int getClassUid() { return CLASS_UID;	}
}
