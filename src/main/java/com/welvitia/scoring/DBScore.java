package com.welvitia.scoring;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Last score of one exercise item for one user, stored in the "scores" table. An item is named by
 * the book's EAN, the resource (page or activity) it belongs to and its own id. synced stays false
 * until the score has been sent to the scoring server.
 */
@DatabaseTable(tableName = DBScore.TABLE_NAME)
public class DBScore {

    public static final String TABLE_NAME = "scores";

    public static final String COL_ID = "id";
    public static final String COL_USER_UID = "user_uid";
    public static final String COL_EAN = "ean";
    public static final String COL_RESOURCE_ID = "resource_id";
    public static final String COL_ITEM_ID = "item_id";
    public static final String COL_VALUE = "value";
    public static final String COL_ANSWER = "answer";
    public static final String COL_DURATION = "duration";
    public static final String COL_DATE = "date";
    public static final String COL_SYNCED = "synced";

    @DatabaseField(columnName = COL_ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = COL_USER_UID, index = true)
    protected String userUid;

    @DatabaseField(columnName = COL_EAN)
    protected String ean;

    @DatabaseField(columnName = COL_RESOURCE_ID)
    protected String resourceId;

    @DatabaseField(columnName = COL_ITEM_ID)
    protected String itemId;

    /**
     * Score in percent of the maximum score.
     */
    @DatabaseField(columnName = COL_VALUE)
    protected int value;

    /**
     * Answer state as the exercise page gave it, kept as is.
     */
    @DatabaseField(columnName = COL_ANSWER)
    protected String answer;

    /**
     * Seconds spent on the item before the score was saved.
     */
    @DatabaseField(columnName = COL_DURATION)
    protected int duration;

    /**
     * Save time, "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    @DatabaseField(columnName = COL_DATE)
    protected String date;

    @DatabaseField(columnName = COL_SYNCED)
    protected boolean synced;

    /**
     * Needed by ORMLite to build rows read from the table.
     */
    public DBScore() {
    }

    public DBScore(String userUid, String ean, String resourceId, String itemId) {
        this.userUid = userUid;
        this.ean = ean;
        this.resourceId = resourceId;
        this.itemId = itemId;
    }

    public int getId() {
        return id;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getEan() {
        return ean;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getItemId() {
        return itemId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
