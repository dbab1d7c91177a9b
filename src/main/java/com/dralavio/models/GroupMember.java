package com.dralavio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Membership of a pupil (userId) in a group (groupId). A pupil who asked to join a class is a
 * member that is not validated yet. One row per user and group.
 */
@DatabaseTable(tableName = "pe_group_members")
public class GroupMember {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(uniqueCombo = true)
    private int userId;

    @DatabaseField(uniqueCombo = true)
    private int groupId;

    @DatabaseField
    private boolean isValidated;

    public GroupMember() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isValidated() {
        return isValidated;
    }

    public void setValidated(boolean validated) {
        isValidated = validated;
    }
}
