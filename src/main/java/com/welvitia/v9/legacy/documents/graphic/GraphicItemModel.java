/*
 * ORMLite entity stored in the "graphic" table. On top of the common document fields it adds a
 * background image URL for each orientation, a background colour and a JSON payload. Its static
 * create and read helpers and its getDataManager all go through the GraphicDataManager obtained
 * from CoreDataManager.getInstance(), so loading and saving happen in that manager rather than in
 * the entity.
 */
package com.welvitia.v9.legacy.documents.graphic;

import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "graphic")
public class GraphicItemModel extends AbstractDocumentItemModel {

    @DatabaseField
    public String backgroundLandscapeUrl;

    @DatabaseField
    public String backgroundPortraitUrl;

    @DatabaseField
    public String backgroundColor;

    /**
     * Kept as a plain string column; nothing in this class parses or checks its content.
     */
    @DatabaseField
    public String json;

    /**
     * Delegates to the manager's create, so whether the returned item is already stored depends on
     * that manager.
     */
    public static GraphicItemModel create() {
        return CoreDataManager.getInstance().getGraphicDataManager().create();
    }

    /**
     * Returns whatever the manager's read gives for this id.
     */
    public static GraphicItemModel read(int id) {
        return CoreDataManager.getInstance().getGraphicDataManager().read(id);
    }

    @Override
    public void copy(AbstractDocumentItemModel model) {
        super.copy(model);
        GraphicItemModel itemToCopy = (GraphicItemModel) model;
        this.backgroundColor = itemToCopy.backgroundColor;
        this.backgroundLandscapeUrl = itemToCopy.backgroundLandscapeUrl;
        this.backgroundPortraitUrl = itemToCopy.backgroundPortraitUrl;
        this.json = itemToCopy.json;
    }

    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getGraphicDataManager();
    }

    @Override
    public String getPrefix() {
        // Graphic documents use an empty prefix.
        return "";
    }

    @Override
    public String getShareContent() {
        // Sharing sends the cover value inherited from the base class, not the background or JSON
        // data.
        return getCover();
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundLandscapeUrl() {
        return backgroundLandscapeUrl;
    }

    public void setBackgroundLandscapeUrl(String backgroundLandscapeUrl) {
        this.backgroundLandscapeUrl = backgroundLandscapeUrl;
    }

    public String getBackgroundPortraitUrl() {
        return backgroundPortraitUrl;
    }

    public void setBackgroundPortraitUrl(String backgroundPortraitUrl) {
        this.backgroundPortraitUrl = backgroundPortraitUrl;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
