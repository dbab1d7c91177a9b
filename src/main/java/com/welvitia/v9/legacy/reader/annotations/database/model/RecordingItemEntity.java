/*
 * Maps a recording attached to book pages to the ORMLite "recordings" table and to Gson JSON, with
 * a frame, page indexes, a duration and the audio file path. Removing an entry runs the inherited
 * removal first and then deletes the file at that path, ignoring any failure. The page label,
 * first-page lookup and pages column work as in CaptureItemEntity, while equality also weighs
 * duration, user uid and file path. getDataManager returns the recording data manager from
 * CoreDataManager.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A recording linked to book pages.
 */
@DatabaseTable(tableName = RecordingItemEntity.TABLE_NAME)
public class RecordingItemEntity extends AbstractDocumentItemModel {

    /**
     * Declared above FILE_PATH yet can use it, because a static final String constant is resolved
     * at compile time.
     */
    @SerializedName("filePath")
    @DatabaseField(columnName = FILE_PATH)
    private String filePath;

    public static final String TABLE_NAME = "recordings";

    public static final String FRAME = "frame";

    public static final String PAGES = "pages";

    public static final String FILE_PATH = "file_path";

    public static final String DURATION = "duration";

    public static final String IS_READY = "isReady";

    @SerializedName(FRAME)
    @DatabaseField(columnName = FRAME, dataType = DataType.SERIALIZABLE)
    private RectEntity frame;

    @SerializedName(PAGES)
    @DatabaseField(columnName = PAGES, dataType = DataType.SERIALIZABLE)
    private int[] pages;

    @SerializedName(DURATION)
    @DatabaseField(columnName = DURATION)
    private int duration;

    /**
     * Gson skips transient fields by default, so readiness never reaches the JSON form.
     */
    @DatabaseField(columnName = IS_READY)
    private transient boolean isReady;

    public int[] getPages() {
        return pages;
    }

    public void setPages(int[] pages) {
        this.pages = pages;
    }

    public int getPage() {
        // Returns the first selected page, or 0 when none are set. That fallback looks the same as
        // a recording that starts on page index 0.
        if (pages != null && pages.length > 0) {
            return pages[0];
        }
        return 0;
    }

    @Override
    public void remove() {
        // The inherited removal runs before the file is touched, so a failure while deleting the
        // file cannot prevent it.
        super.remove();
        try {
            // File.delete reports failure by returning false, which is ignored here. A null path
            // makes the File constructor throw NullPointerException, which the catch absorbs.
            new File(getFilePath()).delete();
        } catch (Exception e) {
            // do nothing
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
        List<Integer> pageList = new ArrayList<>();
        // Shifts zero-based indexes to page numbers, so pages {2, 3} are labelled "3, 4".
        for (int page : getPages()) {
            pageList.add(page + 1);
        }

        String pageString = TextUtils.join(", ", pageList);
        Context context = Application.getContext();
        return context.getString(R.string.cart_table_item_title, pageString, "");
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

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecordingItemEntity that = (RecordingItemEntity) o;

        // Equality covers duration, pages, epub uid, user uid, file path and frame but not id or
        // title, so two rows with the same content compare equal.
        if (duration != that.duration) return false;
        if (!Arrays.equals(pages, that.pages)) return false;
        if (epubUid != null ? !epubUid.equals(that.epubUid) : that.epubUid != null) return false;
        if (userUid != null ? !userUid.equals(that.userUid) : that.userUid != null) return false;
        if (filePath != null ? !filePath.equals(that.filePath) : that.filePath != null)
            return false;
        return !(frame != null ? !frame.equals(that.frame) : that.frame != null);

    }

    @Override
    public int hashCode() {
        // Seeded with the duration, then folds in the same fields as equals, so equal recordings
        // always get equal hashes.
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
