package com.welvitia.EPUB;

/**
 * interface used to work with activities listeners
 */
public interface IEPUBNavigation {
    /**
     * Navigates to the given page.
     */
    public void gotoPage(int page);
}
