package com.dralavio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A class or a plain group of the publisher, kept in classrooms.sqlite. groupId is the publisher's
 * id and is unique; two Group objects with the same groupId are equal.
 */
@DatabaseTable(tableName = "pe_groups")
public class Group {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(unique = true)
    private int groupId;

    /**
     * teacherId of the owner.
     */
    @DatabaseField
    private int ownerId;

    @DatabaseField
    private String name;

    /**
     * Code pupils type to join a class.
     */
    @DatabaseField
    private String code;

    @DatabaseField
    private boolean isClass;

    @DatabaseField
    private Date creationDate;

    /**
     * Only meaningful for plain groups: pupils see a group only when it is set.
     */
    @DatabaseField
    private boolean isVisibleForPupils;

    @DatabaseField
    private String description;

    public Group() {
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isClass() {
        return isClass;
    }

    public void setClass(boolean isClass) {
        this.isClass = isClass;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isVisibleForPupils() {
        return isVisibleForPupils;
    }

    public void setVisibleForPupils(boolean visibleForPupils) {
        isVisibleForPupils = visibleForPupils;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Group)) {
            return false;
        }
        return groupId == ((Group) o).groupId;
    }

    @Override
    public int hashCode() {
        return groupId;
    }
}
