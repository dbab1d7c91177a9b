/*
 * Holds an ordered list of extra webview containers, one per page. The page count is the list
 * size, and getExtraWebview throws for an index outside it.
 */
package com.welvitia.v9.legacy.EPUB;

import java.util.ArrayList;
import java.util.List;

public class EPUBExtraWebviewManager {

    public List<EPUBWebviewContainer> views;

    public EPUBExtraWebviewManager() {
        this.views = new ArrayList<EPUBWebviewContainer>();
    }

    public void addExtraWebview(EPUBWebviewContainer webview) {
        this.views.add(webview);
    }

    public EPUBWebviewContainer getExtraWebview(int index) {
        return this.views.get(index);
    }

    public int getPageCount() {
        return this.views.size();
    }

}
