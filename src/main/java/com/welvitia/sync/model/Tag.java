package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

/**
 * One tag of a personal document, one word of the model's tag sentence.
 */
public class Tag {

    @SerializedName("name")
    private String name;

    public Tag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
