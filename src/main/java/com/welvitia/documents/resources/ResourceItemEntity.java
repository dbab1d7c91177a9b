/*
 * ORMLite entity for one row of the "resources" table, describing a single resource of an EPUB
 * book by id, type, nature, href, vignette and a JSON copy. The create factories copy these fields
 * from a parsed EPUBRessource, taking the book uid either as given or from the EAN of a manager's
 * EPUB. getResourceFile resolves the href against the root directory of an EPUB manager found in
 * EpubManagerCache, and getResourcePath turns that file into an absolute path. Equality and
 * hashing rest only on resource id, type and href.
 */
package com.welvitia.documents.resources;

import com.google.gson.annotations.SerializedName;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.db.ResourceTable;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@SuppressWarnings("unused")
@DatabaseTable(tableName = ResourceItemEntity.TABLE_NAME)
public class ResourceItemEntity extends AbstractDocumentItemModel {

    public static final String TABLE_NAME = "resources";

    /**
     * Column names shared by the field annotations below and by queries such as
     * ResourceDataManager.findResource.
     */
    public static final String RESOURCE_ID = "resource_id";
    public static final String RESOURCE_JSON = "resource_json";
    public static final String RESOURCE_TYPE = "resource_type";
    public static final String RESOURCE_NATURE = "resource_nature";
    public static final String RESOURCE_HREF = "resource_href";
    public static final String RESOURCE_VIGNETTE = "resource_vignette";

    /**
     * The book uid is the EAN of the manager's EPUB; everything else is delegated to the other
     * factory.
     */
    public static ResourceItemEntity create(final String userUid, final EPUBManager epubManager, final EPUBRessource resource) {
        String epubUid = epubManager.getEpub().getEAN();

        return create(userUid, epubUid, resource);
    }

    /**
     * The JSON column is not filled here; the readers in ResourceDataManager skip rows whose JSON
     * is null, so a caller that wants the row found must also call setResourceJson before saving.
     */
    public static ResourceItemEntity create(final String userUid, final String epubUid, final EPUBRessource resource) {
        final ResourceItemEntity item = new ResourceItemEntity();
        item.setTitle(resource.titre);
        item.setEpubEan(epubUid);
        item.setUserUid(userUid);
        item.setResourceId(resource.id);
        item.setResourceType(resource.getType());
        item.setResourceNature(resource.getNature());
        item.setResourceHref(resource.href);
        item.setResourceVignette(resource.vignette);
        return item;
    }


    /**
     * SerializedName sets the Gson key; the column is indexed because lookups filter on the
     * resource id.
     */
    @SerializedName("resourceId")
    @DatabaseField(columnName = RESOURCE_ID, index = true)
    private String resourceId;

    /**
     * Type and nature use ORMLite's SERIALIZABLE data type, so the enum values are stored as
     * Java-serialized bytes rather than as names.
     */
    @SerializedName("resourceType")
    @DatabaseField(columnName = RESOURCE_TYPE, dataType = DataType.SERIALIZABLE)
    private EPUBRessource.Type resourceType;

    @SerializedName("resourceNature")
    @DatabaseField(columnName = RESOURCE_NATURE, dataType = DataType.SERIALIZABLE)
    private EPUBRessource.Nature resourceNature;

    @SerializedName("resourceHref")
    @DatabaseField(columnName = RESOURCE_HREF)
    private String resourceHref;

    @SerializedName("resourceVignette")
    @DatabaseField(columnName = RESOURCE_VIGNETTE)
    private String resourceVignette;

    /**
     * Marked transient, so Gson leaves this field out when it serializes or deserializes the
     * entity itself.
     */
    @DatabaseField(columnName = RESOURCE_JSON, dataType = DataType.SERIALIZABLE)
    private transient String resourceJson;

    public void setResourceJson(String json) {
        this.resourceJson = json;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public EPUBRessource.Type getResourceType() {
        return resourceType;
    }

    public void setResourceType(EPUBRessource.Type resourceType) {
        this.resourceType = resourceType;
    }

    public EPUBRessource.Nature getResourceNature() {
        return resourceNature;
    }

    public void setResourceNature(EPUBRessource.Nature resourceNature) {
        this.resourceNature = resourceNature;
    }

    public String getResourceHref() {
        return resourceHref;
    }

    public void setResourceHref(String resourceHref) {
        this.resourceHref = resourceHref;
    }

    public String getResourceVignette() {
        return resourceVignette;
    }

    public void setResourceVignette(String resourceVignette) {
        this.resourceVignette = resourceVignette;
    }

    public String getResourcePath() {
        File file = getResourceFile();

        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * The manager is looked up by the key ResourceTable.findAlternative gives for the book EAN and
     * resource id. With root "/data/book" and href "images/a.png" the result is
     * "/data/book/images/a.png"; without a cached manager or href the result is null, and
     * getResourcePath then returns null too.
     */
    public File getResourceFile() {
        EPUBManager manager = EpubManagerCache.get(ResourceTable.findAlternative(getEpubEan(), resourceId));
        if (manager != null && resourceHref != null) {
            String rootDirectory = manager.getEpubPackageDocument().getRootDirectory();
            return new File(rootDirectory, resourceHref);
        }
        return null;
    }

    @Override
    public String toString() {
        return String.format("ResourceItemEntity{resourceId='%s', resourceType=%s, resourceHref='%s'}", resourceId, resourceType, resourceHref);
    }

    @Override
    public ResourceDataManager getDataManager() {
        return CoreDataManager.getInstance().getResourceDataManager();
    }

    @Override
    public String getPrefix() {
        return "";
    }

    /**
     * Only id, type and href are compared; title, nature, vignette, user, book uid and JSON are
     * ignored, so the same resource stored for two books counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourceItemEntity that = (ResourceItemEntity) o;

        if (resourceId != null ? !resourceId.equals(that.resourceId) : that.resourceId != null)
            return false;
        if (resourceType != that.resourceType) return false;
        return resourceHref != null ? resourceHref.equals(that.resourceHref) : that.resourceHref == null;

    }

    /**
     * Mixes the same three fields as equals with the factor 31, keeping equal entities on equal
     * hashes; with all three null the result is 0.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (resourceId != null ? resourceId.hashCode() : 0);
        result = 31 * result + (resourceType != null ? resourceType.hashCode() : 0);
        result = 31 * result + (resourceHref != null ? resourceHref.hashCode() : 0);
        return result;
    }
}
