/*
 * Persists a captured region of book pages as a row in the captures table through ORMLite, and to
 * JSON through Gson. The frame and page array are stored as serialized objects. It plugs into the
 * shared document item model by supplying its data manager, a share payload that is the captured
 * file's path, and a list prefix built from its page numbers. Copies made with copy are flagged as
 * not original, while rows whose origin column is null read back as original.
 */
package com.welvitia.reader.annotations.database.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.model.RectEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;

@DatabaseTable(tableName = CaptureItemEntity.TABLE_NAME)
public class CaptureItemEntity extends AbstractDocumentItemModel {
    public static final String TABLE_NAME = "captures";
    public static final String FRAME = "frame";
    public static final String PAGES = "pages";
    public static final String TITLE = "title";
    public static final String IS_READY = "isReady";
    public static final String EAN = "epubUid";
    public static final String ID = "id";
    public static final String USER_ID = "userUid";
    public static final String IS_LANDSCAPE_MODE = "isLandscapeMode";
    public static final String FILE_PATH = "file_path";
    public static final String ORIGIN = "data_in_carttable";
    /**
     * Rectangle of the capture on the page; DataType.SERIALIZABLE requires RectEntity to implement
     * Serializable for the row to be written and read.
     */
    @SerializedName("frame")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = CaptureItemEntity.FRAME)
    private RectEntity frame;
    /**
     * Zero-based page indexes covered by the capture; getPrefix adds one to each before display.
     */
    @SerializedName("pages")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = PAGES)
    private int[] pages;
    @SerializedName("isLandscapeMode")
    @DatabaseField(columnName = CaptureItemEntity.IS_LANDSCAPE_MODE)
    private boolean isLandscapeMode;
    /**
     * Carried only in JSON: the field has no DatabaseField, so its value is lost once the row is
     * saved and loaded again.
     */
    @SerializedName("is_image_form")
    private boolean isImageForm;
    /**
     * Being transient keeps Gson from reading or writing this flag, but ORMLite still stores it in
     * the isReady column.
     */
    @DatabaseField(columnName = IS_READY)
    private transient boolean isReady;
    @DatabaseField(columnName = FILE_PATH)
    private String filePath = "";

    /**
     * Boxed so a null column value can be seen; isOrigin reads null as true, and defaultValue sets
     * the column default in the table definition.
     */
    @DatabaseField(columnName = ORIGIN, defaultValue = "true")
    private Boolean origin = true;

    public boolean isImageForm() {
        return isImageForm;
    }

    public void setImageForm(boolean imageForm) {
        isImageForm = imageForm;
    }

    @Override
    public boolean isOrigin() {
        return origin == null ? true : origin;
    }

    @Override
    public void setOrigin(boolean isOrigin) {
        origin = isOrigin;
    }

    @Override
    public void copy(AbstractDocumentItemModel source) {
        if (source instanceof CaptureItemEntity) {
            CaptureItemEntity st = (CaptureItemEntity) source;
            frame = new RectEntity();
            frame.setX(st.frame.getX());
            frame.setY(st.frame.getY());
            frame.setHeight(st.frame.getHeight());
            frame.setWidth(st.frame.getWidth());
            pages = st.pages;
            isLandscapeMode = st.isLandscapeMode;
            isReady = st.isReady;
            filePath = st.filePath;
            title = st.title;
            position = st.position;
            folder = st.folder;
            this.tagSentence = st.tagSentence;
            userUid = st.userUid;
            epubUid = st.epubUid;
            origin = false;
        }
    }

    @Override
    public String getPrefix() {
        final ArrayList<Integer> numbers = new ArrayList<>();
        for (final int number : getPages()) {
            numbers.add(number + 1);
        }
        final String pagesString = TextUtils.join(", ", numbers);
        return Application.getContext().getString(R.string.cart_table_item_title, pagesString, "");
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
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final CaptureItemEntity entity = (CaptureItemEntity) obj;

        if (!Arrays.equals(pages, entity.pages)) {
            return false;
        }
        if (((title == null) ? (entity.title != null) : !title.equals(entity.title))) {
            return false;
        }
        if (((epubUid == null) ? (entity.epubUid != null) : !epubUid.equals(entity.epubUid))) {
            return false;
        }
        return !((frame == null) ? (entity.frame != null) : !frame.equals(entity.frame));
    }

    @Override
    public int hashCode() {
        int result = pages != null ? Arrays.hashCode(pages) : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (epubUid != null ? epubUid.hashCode() : 0);
        result = 31 * result + (frame != null ? frame.hashCode() : 0);
        return result;
    }

    public boolean isLandscapeMode() {
        return isLandscapeMode;
    }

    public void setIsLandscapeMode(final boolean value) {
        this.isLandscapeMode = value;
    }

    public int[] getPages() {
        return pages;
    }

    public void setPages(final int[] pages) {
        this.pages = pages;
    }

    /**
     * Returns the first page index, or 0 when pages is null or empty, so a capture without pages
     * reads as page 0.
     */
    public int getPage() {
        if (pages != null && pages.length > 0) {
            return pages[0];
        }
        return 0;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setIsReady(final boolean ready) {
        this.isReady = ready;
    }

    public RectEntity getFrame() {
        return frame;
    }

    public void setFrame(final RectEntity frame) {
        this.frame = frame;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(final String filePath) {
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
