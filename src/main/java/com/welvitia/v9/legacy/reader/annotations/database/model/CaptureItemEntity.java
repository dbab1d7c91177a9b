/*
 * Stores a captured page region in the ORMLite "captures" table and serializes it with Gson. It
 * ties a rectangle frame and a set of page indexes to the fields inherited from the shared
 * document item model (id, title, position, folder, tag sentence and the user and epub uids). copy
 * marks the result as not being the origin. Equality rests on pages, title, epub uid and frame.
 * getDataManager returns the capture data manager from CoreDataManager, and the file path is what
 * gets shared.
 */
package com.welvitia.v9.legacy.reader.annotations.database.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.reader.annotations.model.RectEntity;
import com.welvitia.v9.shared.Application;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A captured image of a page.
 */
@DatabaseTable(tableName = CaptureItemEntity.TABLE_NAME)
public class CaptureItemEntity extends AbstractDocumentItemModel {

    public static final String TABLE_NAME = "captures";

    public static final String ORIGIN = "data_in_carttable";

    public static final String ID = "id";

    public static final String TITLE = "title";

    public static final String EAN = "epubUid";

    public static final String USER_ID = "userUid";

    public static final String FRAME = "frame";

    public static final String PAGES = "pages";

    public static final String FILE_PATH = "file_path";

    public static final String IS_READY = "isReady";

    public static final String IS_LANDSCAPE_MODE = "isLandscapeMode";

    /**
     * Starts as an empty string, so getShareContent returns "" rather than null for a new capture
     * whose path was never set.
     */
    @DatabaseField(columnName = FILE_PATH)
    private String filePath = "";

    /**
     * Stored as a serialized object blob, so RectEntity must be Serializable for ORMLite to write
     * this column.
     */
    @SerializedName(FRAME)
    @DatabaseField(columnName = FRAME, dataType = DataType.SERIALIZABLE)
    private RectEntity frame;

    /**
     * The selected captured pages
     */
    @SerializedName(PAGES)
    @DatabaseField(columnName = PAGES, dataType = DataType.SERIALIZABLE)
    private int[] pages;

    /**
     * Gson skips transient fields by default, so readiness never appears in the JSON form.
     */
    @DatabaseField(columnName = IS_READY)
    private transient boolean isReady;

    @SerializedName("isLandscapeMode")
    @DatabaseField(columnName = IS_LANDSCAPE_MODE)
    private boolean isLandscapeMode;

    /**
     * Has no DatabaseField annotation, so this flag travels only through Gson and is not saved in
     * the captures table.
     */
    @SerializedName("is_image_form")
    private boolean isImageForm;

    /**
     * Boxed so a missing value can be read as null; isOrigin treats null as true, matching the
     * column default.
     */
    @DatabaseField(columnName = ORIGIN, defaultValue = "true")
    private Boolean origin = true;

    public boolean isImageForm() {
        return isImageForm;
    }

    public void setImageForm(boolean imageForme) {
        isImageForm = imageForme;
    }

    @Override
    public boolean isOrigin() {
        if (origin == null) {
            return true;
        }
        return origin;
    }

    @Override
    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    @Override
    public void copy(AbstractDocumentItemModel other) {
        // Any other type leaves this object untouched, including its origin flag.
        if (other instanceof CaptureItemEntity) {
            CaptureItemEntity capture = (CaptureItemEntity) other;
            // A fresh RectEntity with copied coordinates keeps the two captures from sharing one
            // frame. The pages array below is assigned by reference, so changing its elements
            // affects both captures.
            frame = new RectEntity();
            frame.setX(capture.frame.getX());
            frame.setY(capture.frame.getY());
            frame.setHeight(capture.frame.getHeight());
            frame.setWidth(capture.frame.getWidth());
            pages = capture.pages;
            isLandscapeMode = capture.isLandscapeMode;
            isReady = capture.isReady;
            filePath = capture.filePath;
            title = capture.title;
            position = capture.position;
            folder = capture.folder;
            tagSentence = capture.tagSentence;
            userUid = capture.userUid;
            epubUid = capture.epubUid;
            // Marks the result as a copy. Unlike PageEntity.copy, super.copy is not called and the
            // id is not copied, so the copy keeps its own row id.
            origin = false;
        }
    }

    @Override
    public String getPrefix() {
        // Page indexes are zero-based, so each is shifted by one for display. For example, pages
        // {0, 4} give "1, 5", which becomes the first argument of cart_table_item_title with an
        // empty second argument.
        List<Integer> pageList = new ArrayList<>();
        for (int page : getPages()) {
            pageList.add(page + 1);
        }

        String pageString = TextUtils.join(", ", pageList);
        Context context = Application.getContext();
        return context.getString(R.string.cart_table_item_title, pageString, "");
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getCaptureDataManager();
    }

    @Override
    public String getShareContent() {
        return filePath;
    }

    @Override
    public boolean equals(Object o) {
        // Two captures are equal when pages, title, epub uid and frame match. Id, file path, flags
        // and user uid are ignored, so two rows with the same content compare equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CaptureItemEntity that = (CaptureItemEntity) o;

        if (!Arrays.equals(pages, that.pages)) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (epubUid != null ? !epubUid.equals(that.epubUid) : that.epubUid != null) return false;
        return !(frame != null ? !frame.equals(that.frame) : that.frame != null);

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, so equal captures always produce the same hash.
        int result = 0;
        result = 31 * result + (pages != null ? Arrays.hashCode(pages) : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (epubUid != null ? epubUid.hashCode() : 0);
        result = 31 * result + (frame != null ? frame.hashCode() : 0);
        return result;
    }

    public boolean isLandscapeMode() {
        return isLandscapeMode;
    }

    public void setIsLandscapeMode(boolean landscapeMode) {
        isLandscapeMode = landscapeMode;
    }

    public int[] getPages() {
        return pages;
    }

    public void setPages(int[] pages) {
        this.pages = pages;
    }

    public int getPage() {
        // Returns the first selected page, or 0 when there are none. That fallback cannot be told
        // apart from a capture whose first page is index 0.
        if (pages != null && pages.length > 0) {
            return pages[0];
        }
        return 0;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
    }

    public RectEntity getFrame() {
        return frame;
    }

    public void setFrame(RectEntity frame) {
        this.frame = frame;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "CaptureItemEntity{" +
                "id=" + id +
                ", isLandscapeMode=" + isLandscapeMode +
                ", pages=" + Arrays.toString(pages) +
                ", title='" + title + '\'' +
                ", isReady=" + isReady +
                ", epubEan='" + epubUid + '\'' +
                ", userId='" + userUid + '\'' +
                ", filePath='" + filePath + '\'' +
                ", frame=" + frame +
                ", isImageForme=" + isImageForm +
                '}';
    }
}
