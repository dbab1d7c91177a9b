/*
 * Keeps extra EPUBWebviewContainer views in insertion order; the page count is the list size, and
 * lookups index it from zero.
 */
package com.welvitia.EPUB;

import java.util.ArrayList;
import java.util.List;

public class EPUBExtraWebviewManager {

	public List<EPUBWebviewContainer> views = new ArrayList<EPUBWebviewContainer>();
	
	public void addExtraWebview(EPUBWebviewContainer view) {
		views.add(view);
	}
	
	public EPUBWebviewContainer getExtraWebview(int i) {
		return views.get(i);
	}
	
	public int getPageCount() {
		return views.size();
	}
}
