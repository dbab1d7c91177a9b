/*
 * Wraps one resource item from the documents package so it is written and read as a nested object
 * under the resource key.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.documents.resources.ResourceItemEntity;

/**
 * Objet ressource.
 */
public class ResourceEntity extends AbstractShapeEntity {
    public static final String FIELD_RESOURCE = "resource";

    /**
     * Null until it is set.
     */
    @SerializedName(FIELD_RESOURCE)
    private ResourceItemEntity resource;

    public ResourceItemEntity getResource() {
        return resource;
    }

    public void setResource(ResourceItemEntity pResource) {
        resource = pResource;
    }
}
