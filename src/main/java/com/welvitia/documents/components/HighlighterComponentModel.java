/*
 * Highlighter component type; getClassUid reports its CLASS_UID, 96.
 */
package com.welvitia.documents.components;

public class HighlighterComponentModel extends AbstractComponentModel {

	public static int CLASS_UID = 96;
	
	@Override
	public int getClassUid() {
		return CLASS_UID;
	}

}
