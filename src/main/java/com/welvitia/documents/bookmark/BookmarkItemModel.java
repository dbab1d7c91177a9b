/*
 * ORM-mapped bookmark row that points at a page or a resource of an EPUB, with the page index,
 * description, resource id, EPUB uid, directory and origin flag as columns. The resource object is
 * rebuilt lazily from the stored id. Sharing uses the resource's own share when there is one, and
 * otherwise builds text with a local deep link and a web link keyed by EAN and page index. copy
 * merges fields from another document model and marks the result as not original, and
 * getDataManager routes persistence back to the shared BookmarkDataManager.
 */
package com.welvitia.documents.bookmark;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = BookmarkItemModel.TABLE_NAME)
public class BookmarkItemModel extends AbstractDocumentItemModel {

    public static final String EPUB_UID_COLUMN = "epud_uid";
    public static final String PAGE_INDEX_COLUMN = "page_index";
    public static final String RESOURCE_ID = "epud_resource_id";
    public static final String ORIGIN = "data_in_carttable";
    public static final String SOURCE = "source";

    public static final String TABLE_NAME = "bookmark";

    /**
     * Defaults to true both as the column default and as the field value. isOrigin also reads a
     * null as true.
     */
    @DatabaseField(columnName = ORIGIN, defaultValue = "true")
    private Boolean origin = true;

    @SerializedName("pagedesc")
    @DatabaseField
    private String pageDesc;

    @SerializedName("pageindex")
    @DatabaseField(columnName = PAGE_INDEX_COLUMN)
    private int pageIndex;

    @SerializedName("resourceid")
    @DatabaseField(columnName = RESOURCE_ID)
    private String resourceId;

    @DatabaseField(columnName = EPUB_UID_COLUMN)
    private String uid;

    /**
     * Not a database column; only resourceId is persisted, and getRessource rebuilds this object
     * from it.
     */
    private EPUBRessource ressource;

    /**
     * Java transient keeps this out of Gson serialization, while DatabaseField still stores it as
     * a column.
     */
    @DatabaseField
    private transient String directory;

    private String source;

    @Override
    public boolean isOrigin() {
        return origin == null ? true : origin;
    }

    @Override
    public void setOrigin(boolean value) {
        origin = value;
    }

    /**
     * When an id is stored but no object is cached, this creates a stub resource that carries only
     * that id. It returns null only when no resource id is stored.
     */
    public EPUBRessource getRessource() {
        if (resourceId != null && ressource == null) {
            ressource = new EPUBRessource();
            ressource.id = resourceId;
        }

        return ressource;
    }

    /**
     * A null argument is ignored, so this setter cannot clear a resource that is already set.
     */
    public void setRessource(EPUBRessource ressource) {
        if (ressource != null) {
            resourceId = ressource.id;
            this.ressource = ressource;
        }
    }

    public String getPageDesc() {
        return pageDesc;
    }

    public void setPageDesc(String pageDesc) {
        this.pageDesc = pageDesc;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getEpubUid() {
        return uid;
    }

    public void setEpubUid(String uid) {
        this.uid = uid;
    }

    /**
     * A null or blank source falls back to the fixed value "fxl".
     */
    public String getSource() {
        if (StringUtils.isNullOrBlank(source)) {
            return "fxl";
        }
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Shows a one-based page number: pageIndex 0 is displayed as "1".
     */
    @Override
    public String getPrefix() {
        String pageNumber = String.valueOf(getPageIndex() + 1);
        return Application.getContext().getString(R.string.cart_table_item_title, pageNumber, "");
    }

    @Override
    public void copy(AbstractDocumentItemModel b) {

        if (b instanceof BookmarkItemModel) {
            BookmarkItemModel bookmark = (BookmarkItemModel) b;

            setCover(bookmark.getCover());
            uid = bookmark.uid;
            pageDesc = bookmark.pageDesc;
            pageIndex = bookmark.pageIndex;
            directory = bookmark.directory;
            resourceId = bookmark.resourceId;
            ressource = bookmark.getRessource();
            source = bookmark.source;
        }

        title = b.getTitle();
        position = b.getPosition();
        folder = b.getFolder();
        tagSentence = b.getTagSentence();
        userUid = b.getUserUid();
        epubUid = b.getEpubEan();
        origin = false;

    }

    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getBookmarkDataManager();
    }

    /**
     * Both links carry the EAN and the zero-based pageIndex, so a bookmark shown as page 5 is
     * shared with page=4.
     */
    @Override
    public String getShareContent() {
        String localeUri = getLocalUri(getEpubEan(), pageIndex).toString();
        String webUri = getOnlineUri(getEpubEan(), pageIndex).toString();
        return Application.getContext().getString(R.string.document_share_text, localeUri, webUri);

    }

    private static Uri getLocalUri(String ean, int pageIndex) {
        return new Uri.Builder().scheme("ene").authority("open").appendQueryParameter("ean", ean).appendQueryParameter("page", String
                .valueOf(pageIndex)).build();
    }

    private static Uri getOnlineUri(String ean, int pageIndex) {
        return new Uri.Builder().scheme("http").authority("reader.example").path("open").appendQueryParameter("ean", ean)
                .appendQueryParameter("page", String.valueOf(pageIndex)).build();
    }

    /**
     * Page bookmarks use the base share. Resource bookmarks delegate to the resource's own share
     * with the cached EPUB manager, and nothing is shared when that manager is not cached.
     */
    @Override
    public void doShare(Context context) {
        if (getRessource() == null) {
            super.doShare(context);
        } else {
            EPUBManager epubManager = EpubManagerCache.get(getEpubEan());
            if (epubManager != null) {
                getRessource().share(context, epubManager);
            }
        }
    }

}
