/*
 * Drawing payload of a FREE personal document: the editor frame and shapes plus background colour
 * and images. Frame and shapes come from the item's EditorEntity in GraphicDocumentConverter.
 */
package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.reader.annotations.model.RectEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;

import java.util.List;

public class PersonalGraphicDocument {

    /**
     * Editor frame, taken from and restored to EditorEntity.
     */
    @SerializedName("frame")
    private RectEntity frame;

    @SerializedName("backgroundColor")
    private String backgroundColor;

    /**
     * The JSON key is spelled "URL" while the Java name uses "Url". The key has to stay as written
     * to match the stored JSON.
     */
    @SerializedName("backgroundPortraitURL")
    private String backgroundPortraitUrl;

    /**
     * Same key spelling as the portrait URL.
     */
    @SerializedName("backgroundLandscapeURL")
    private String backgroundLandscapeUrl;

    /**
     * Stored under the "components" key even though the Java side calls them shapes.
     */
    @SerializedName("components")
    private List<ShapeEntity> shapes;

    public List<ShapeEntity> getShapes() {
        return shapes;
    }

    public void setShapes(List<ShapeEntity> shapes) {
        this.shapes = shapes;
    }

    public RectEntity getFrame() {
        return frame;
    }

    public void setFrame(RectEntity frame) {
        this.frame = frame;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundPortraitUrl() {
        return backgroundPortraitUrl;
    }

    public void setBackgroundPortraitUrl(String backgroundPortraitUrl) {
        this.backgroundPortraitUrl = backgroundPortraitUrl;
    }

    public String getBackgroundLandscapeUrl() {
        return backgroundLandscapeUrl;
    }

    public void setBackgroundLandscapeUrl(String backgroundLandscapeUrl) {
        this.backgroundLandscapeUrl = backgroundLandscapeUrl;
    }
}
