/*
 * A reader bookmark, persisted by ORMLite in the bookmark table and serialized by Gson under short
 * field names. A bookmark points either at an EPUB resource, when resourceId is set, or at a page
 * by its zero-based pageIndex. The data manager resolves the resource or a page thumbnail after
 * loading. The model also builds share text with a custom-scheme link and a web link to the page,
 * and can copy its fields from another document item.
 */
package com.welvitia.v9.legacy.documents.bookmark;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.EPUB.parser.EPUBRessource;
import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.reader.annotations.util.EpubManagerCache;
import com.welvitia.v9.shared.Application;
import com.welvitia.v9.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = BookmarkItemModel.TABLE_NAME)
public class BookmarkItemModel extends AbstractDocumentItemModel {

    public static final String TABLE_NAME = "bookmark";

    public static final String RESOURCE_ID = "epud_resource_id";
    public static final String PAGE_INDEX_COLUMN = "page_index";
    public static final String EPUB_UID_COLUMN = "epud_uid";
    public static final String SOURCE = "source";
    public static final String ORIGIN = "data_in_carttable";

    @SerializedName("resourceid")
    @DatabaseField(columnName = RESOURCE_ID)
    private String resourceId;
    @SerializedName("pagedesc")
    @DatabaseField
    private String pageDesc;
    @SerializedName("pageindex")
    @DatabaseField(columnName = PAGE_INDEX_COLUMN)
    private int pageIndex;
    /**
     * Marked transient, so Gson leaves it out of serialized output, while it is still mapped as a
     * database column.
     */
    @DatabaseField
    private transient String directory;
    @DatabaseField(columnName = EPUB_UID_COLUMN)
    private String uid;
    /**
     * Not mapped as a column, so a bookmark read back from the table has it null and getSource
     * reports the default.
     */
    private String source;
    /**
     * A null value is read as true by isOrigin; copy sets it to false.
     */
    @DatabaseField(columnName = ORIGIN, defaultValue = "true")
    private Boolean origin = true;

    public BookmarkItemModel() {
    }

    @Override
    public boolean isOrigin() {
        if (origin == null) {
            return true;
        } else {
            return origin;
        }
    }

    @Override
    public void setOrigin(boolean b) {
        this.origin = b;
    }

    /**
     * Not a column: only resourceId is stored, and getRessource rebuilds a placeholder from it.
     */
    private EPUBRessource ressource;

    /**
     * When a resourceId exists but no resource was set, returns a placeholder holding only the id,
     * which the data manager replaces with the full resource through EPUBRessource.find. Null
     * means a page bookmark.
     */
    public EPUBRessource getRessource() {
        if (resourceId != null && ressource == null) {
            ressource = new EPUBRessource();
            ressource.id = resourceId;
        }
        return ressource;
    }

    /**
     * A null argument is ignored, so this setter cannot turn a resource bookmark back into a page
     * bookmark.
     */
    public void setRessource(EPUBRessource ressource) {
        if (ressource != null) {
            this.resourceId = ressource.id;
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
     * Falls back to "fxl" when the value is null or blank.
     */
    public String getSource() {
        if (StringUtils.isNullOrBlank(source)) {
            return "fxl";
        }
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Page indexes are zero-based but shown one-based: pageIndex 4 puts page "5" into the title
     * string, with an empty second argument.
     */
    @Override
    public String getPrefix() {
        String page = String.valueOf(getPageIndex() + 1);
        String prefix = Application.getContext().getString(R.string.cart_table_item_title, page, "");
        return prefix;
    }

    /**
     * Bookmark-only fields are taken only from another BookmarkItemModel. The shared document
     * fields are always copied, and origin is set to false.
     */
    @Override
    public void copy(AbstractDocumentItemModel model) {

        if (model instanceof BookmarkItemModel) {
            BookmarkItemModel bookmarkModel = (BookmarkItemModel) model;
            setCover(bookmarkModel.getCover());

            this.uid = bookmarkModel.uid;
            this.pageDesc = bookmarkModel.pageDesc;
            this.pageIndex = bookmarkModel.pageIndex;
            this.directory = bookmarkModel.directory;
            this.resourceId = bookmarkModel.resourceId;
            // Uses the getter, so a source holding only a resourceId still yields a placeholder
            // resource.
            this.ressource = bookmarkModel.getRessource();
            this.source = bookmarkModel.source;
        }

        this.title = model.getTitle();
        this.position = model.getPosition();
        this.folder = model.getFolder();
        this.tagSentence = model.getTagSentence();
        this.userUid = model.getUserUid();
        this.epubUid = model.getEpubEan();
        this.origin = false;
    }

    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getBookmarkDataManager();
    }


    /**
     * Both links carry the EPUB EAN and the zero-based page index unchanged; for example,
     * pageIndex 4 gives page=4, unlike the one-based number from getPrefix.
     */
    @Override
    public String getShareContent() {

        String localUri = getLocalUri(getEpubEan(), pageIndex).toString();
        String onlineUri = getOnlineUri(getEpubEan(), pageIndex).toString();

        return Application.getContext().getString(R.string.document_share_text, localUri, onlineUri);

    }

    private static Uri getLocalUri(String epubEan, int pageIndex) {
        Uri.Builder ub = new Uri.Builder().scheme("ene").authority("open");
        ub.appendQueryParameter("ean", epubEan);
        ub.appendQueryParameter("page", String.valueOf(pageIndex));

        return ub.build();
    }

    private static Uri getOnlineUri(String epubEan, int pageIndex) {
        Uri.Builder ub = new Uri.Builder().scheme("http").authority("reader.example").path("open");
        ub.appendQueryParameter("ean", epubEan);
        ub.appendQueryParameter("page", String.valueOf(pageIndex));

        return ub.build();
    }

    /**
     * Page bookmarks use the inherited share. Resource bookmarks share the resource through the
     * cached EPUBManager for this EAN, and nothing is shared when the cache has none.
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
