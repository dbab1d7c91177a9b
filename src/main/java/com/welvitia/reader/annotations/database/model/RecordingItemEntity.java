/*
 * Persists an audio recording attached to book pages as a row in the recordings table through
 * ORMLite, and as JSON through Gson. The frame and page array are stored as serialized objects. It
 * plugs into the document item model by supplying the recording data manager, a share payload that
 * is the audio file path, and a prefix of one-based page numbers. Removing an item also deletes
 * its file from disk, after the base removal.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@DatabaseTable(tableName = RecordingItemEntity.TABLE_NAME)
public class RecordingItemEntity extends AbstractDocumentItemModel {
    public static final String TABLE_NAME = "recordings";
    public static final String FRAME = "frame";
    public static final String PAGES = "pages";
    public static final String IS_READY = "isReady";
    public static final String DURATION = "duration";
    public static final String FILE_PATH = "file_path";

    @SerializedName("frame")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = RecordingItemEntity.FRAME)
    private RectEntity frame;
    @SerializedName("pages")
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = PAGES)
    private int[] pages;
    @SerializedName("duration")
    @DatabaseField(columnName = DURATION)
    private int duration;
    /**
     * Being transient hides this flag from Gson, while ORMLite still saves it in the isReady
     * column.
     */
    @DatabaseField(columnName = IS_READY)
    private transient boolean isReady;
    /**
     * Unlike captures, the path starts without a default and may be null; it serves as the share
     * content and names the file that remove deletes.
     */
    @SerializedName("filePath")
    @DatabaseField(columnName = FILE_PATH)
    private String filePath;

    public int[] getPages() {
        return pages;
    }

    public void setPages(final int[] pages) {
        this.pages = pages;
    }

    /**
     * Returns the first page index, or 0 when pages is null or empty.
     */
    public int getPage() {
        if (pages != null && pages.length > 0) {
            return pages[0];
        }
        return 0;
    }

    @Override
    public void remove() {
        super.remove();
        try {
            new File(getFilePath()).delete();
        } catch (Exception e) {
        }
    }

    public RectEntity getFrame() {
        return frame;
    }

    public void setFrame(RectEntity frame) {
        this.frame = frame;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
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
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getRecordingDataManager();
    }

    @Override
    public String getShareContent() {
        return getFilePath();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final RecordingItemEntity entity = (RecordingItemEntity) obj;

        if (duration != entity.duration) {
            return false;
        }
        if (!Arrays.equals(pages, entity.pages)) {
            return false;
        }
        if (((epubUid == null) ? (entity.epubUid != null) : !epubUid.equals(entity.epubUid))) {
            return false;
        }
        if (((userUid == null) ? (entity.userUid != null) : !userUid.equals(entity.userUid))) {
            return false;
        }
        if (((filePath == null) ? (entity.filePath != null) : !filePath.equals(entity.filePath))) {
            return false;
        }
        return !((frame == null) ? (entity.frame != null) : !frame.equals(entity.frame));
    }

    @Override
    public int hashCode() {
        int result = duration;
        result = 31 * result + (pages != null ? Arrays.hashCode(pages) : 0);
        result = 31 * result + (epubUid != null ? epubUid.hashCode() : 0);
        result = 31 * result + (userUid != null ? userUid.hashCode() : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        result = 31 * result + (frame != null ? frame.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RecordingItemEntity{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", duration='" + duration + '\'' +
                ", pages=" + Arrays.toString(pages) +
                ", isReady=" + isReady +
                ", epubEan='" + epubUid + '\'' +
                ", userId='" + userUid + '\'' +
                ", filePath='" + filePath + '\'' +
                ", frame='" + frame + '\'' +
                '}';
    }
}
