/*
 * Text area component type; getClassUid returns its CLASS_UID, 82.
 */
package com.welvitia.documents.components;

public class TextAreaComponentModel extends AbstractComponentModel
{
	public static int CLASS_UID = 82;
	
	@Override
	public int getClassUid() {
		return CLASS_UID;
	}
}
