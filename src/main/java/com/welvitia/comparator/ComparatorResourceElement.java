/*
 * Pairs a book's EPUBManager with one of its resources. Both values are set only in the
 * constructor and are exposed through getters alone.
 */
package com.welvitia.comparator;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.documents.resources.ResourceItemEntity;

public class ComparatorResourceElement {

    private EPUBManager epubManager;

    private ResourceItemEntity resource;

    public ComparatorResourceElement(EPUBManager epubManager, ResourceItemEntity resource) {
        this.epubManager = epubManager;
        this.resource = resource;
    }

    public EPUBManager getEpubManager() {
        return epubManager;
    }

    public ResourceItemEntity getResource() {
        return resource;
    }
}
