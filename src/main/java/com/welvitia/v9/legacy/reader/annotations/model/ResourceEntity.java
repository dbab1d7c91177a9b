/*
 * Wraps one ResourceItemEntity from the documents resources package under the Gson key "resource",
 * as a shape component.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.documents.resources.ResourceItemEntity;

public class ResourceEntity extends AbstractShapeEntity {

    public static final String FIELD_RESOURCE = "resource";

    /**
     * Left null when the key is absent from the JSON.
     */
    @SerializedName(FIELD_RESOURCE)
    private ResourceItemEntity resource;

    public ResourceEntity() {
    }

    public ResourceItemEntity getResource() {
        return resource;
    }

    public void setResource(ResourceItemEntity resource) {
        this.resource = resource;
    }
}
