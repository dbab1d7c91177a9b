/*
 * Holds an EPUB manager and one resource item in final fields. It is passed to
 * ComparatorEntity.fromResource, which reads the resource's fields and the EPUB's root directory
 * and identifier from it.
 */
package com.welvitia.v9.legacy.comparator;

import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.documents.resources.ResourceItemEntity;

/**
 * Element that represent a resource in a comparator
 */

public class ComparatorResourceElement {

    private final EPUBManager epubManager;
    private final ResourceItemEntity resource;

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
