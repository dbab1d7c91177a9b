/*
 * A row of the "graphic" table that adds a background colour, landscape and portrait background
 * URLs and a JSON string to the base document fields. The static create and read delegate to the
 * graphic data manager held by CoreDataManager. getDataManager returns that same manager, so
 * base-class code reaches the right store. copy first copies the base fields and then the four
 * graphic fields.
 */
package com.welvitia.documents.graphic;

import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "graphic")
public class GraphicItemModel extends AbstractDocumentItemModel {

    /**
     * Each annotated field is persisted as a column under its own field name.
     */
    @DatabaseField
    public String backgroundColor;

    @DatabaseField
    public String backgroundLandscapeUrl;

    @DatabaseField
    public String backgroundPortraitUrl;

    /**
     * Stored and copied as an opaque string; nothing in this class parses it.
     */
    @DatabaseField
    public String json;

    /**
     * Whatever the manager's no-argument create returns is passed straight back, including null.
     */
    public static GraphicItemModel create(){
        return CoreDataManager.getInstance().getGraphicDataManager().create();
    }

    public static GraphicItemModel read( int id){
        return CoreDataManager.getInstance().getGraphicDataManager().read( id );
    }

    /**
     * ORMLite needs this no-argument constructor to instantiate rows when reading them back.
     */
    public GraphicItemModel() {

    }

    @Override
    public void copy(AbstractDocumentItemModel item) {
        // Base fields are copied first; the cast throws ClassCastException if item is not a
        // GraphicItemModel.
        super.copy( item );

        GraphicItemModel graphicItemModel = (GraphicItemModel) item;

        this.backgroundColor = graphicItemModel.backgroundColor;
        this.backgroundLandscapeUrl = graphicItemModel.backgroundLandscapeUrl;
        this.backgroundPortraitUrl = graphicItemModel.backgroundPortraitUrl;
        this.json = graphicItemModel.json;

    }

    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getGraphicDataManager();
    }

    @Override
    public String getShareContent() {
        // Sharing a graphic yields the cover value from the base class, not its JSON or its
        // backgrounds.
        return getCover();
    }


    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Gets landscape background URL user preference
     *
     * @return User preferenced landscape background URL
     */
    public String getBackgroundLandscapeUrl() {
        return backgroundLandscapeUrl;
    }

    /**
     * Sets landscape background URL user preference
     *
     * @param backgroundImageLandscapeUrl Reference to background
     */
    public void setBackgroundLandscapeUrl(String backgroundImageLandscapeUrl) {

        this.backgroundLandscapeUrl = backgroundImageLandscapeUrl;

    }

    /**
     * Gets portrait background URL user preference
     *
     * @return User preferenced portrait background URL
     */
    public String getBackgroundPortraitUrl() {
        return backgroundPortraitUrl;
    }

    /**
     * Sets portrait background URL user preference
     *
     * @param backgroundPortraitUrl Reference to background
     */
    public void setBackgroundPortraitUrl(String backgroundPortraitUrl) {

        this.backgroundPortraitUrl = backgroundPortraitUrl;

    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public String getPrefix() {
        // An empty prefix is returned for graphics.
        return "";
    }
}
