/*
 * Holds one classroom user as a row of the pe_users table. ORMLite maps every annotated field to a
 * column and rebuilds the object from a row through the empty constructor. The accessors only read
 * and write fields, except getFullName, which joins the two names.
 */
package com.dralavio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A publisher user (teacher or pupil) kept in classrooms.sqlite. userId is the publisher's id and
 * is unique: creating a second row with the same userId fails, and callers then update the row.
 */
@DatabaseTable(tableName = "pe_users")
public class User {

    /**
     * Row key generated by the database on insert, separate from userId; a new object holds 0 here
     * until it is created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(unique = true)
    private int userId;

    /**
     * An int column cannot hold null, so teacherId and pupilId stay 0 unless a setter fills them,
     * as JsonParser does only when the answer has the id.
     */
    @DatabaseField
    private int teacherId;

    @DatabaseField
    private int pupilId;

    @DatabaseField
    private String login;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    /**
     * May be null, since JsonParser stores null for a missing or JSON-null email.
     */
    @DatabaseField
    private String email;

    /**
     * "teacher" or "pupil".
     */
    @DatabaseField
    private String type;

    @DatabaseField
    private String token;

    /**
     * School ids joined by ":".
     */
    @DatabaseField
    private String schools;

    /**
     * Group ids joined by ":", in the order the user arranged the grid.
     */
    @DatabaseField
    private String groupsOrder;

    @DatabaseField
    private String userTokenEXB;

    @DatabaseField
    private String userIdEXB;

    /**
     * The column names are set explicitly, so the table uses cgu_accepted and cgu_version rather
     * than the field names.
     */
    @DatabaseField(columnName = "cgu_accepted")
    private boolean cguAccepted;

    @DatabaseField(columnName = "cgu_version")
    private String cguVersion;

    /**
     * ORMLite needs this no-argument constructor to create the object before filling its fields
     * from a row.
     */
    public User() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public int getPupilId() {
        return pupilId;
    }

    public void setPupilId(int pupilId) {
        this.pupilId = pupilId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name separated by a space, e.g. "Anne Martin".
     */
    public String getFullName() {
        // Null parts are not skipped: firstName "Anne" with lastName null gives "Anne null".
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSchools() {
        return schools;
    }

    public void setSchools(String schools) {
        this.schools = schools;
    }

    public String getGroupsOrder() {
        return groupsOrder;
    }

    public void setGroupsOrder(String groupsOrder) {
        this.groupsOrder = groupsOrder;
    }

    public String getUserTokenEXB() {
        return userTokenEXB;
    }

    public void setUserTokenEXB(String userTokenEXB) {
        this.userTokenEXB = userTokenEXB;
    }

    public String getUserIdEXB() {
        return userIdEXB;
    }

    public void setUserIdEXB(String userIdEXB) {
        this.userIdEXB = userIdEXB;
    }

    public boolean isCGUAccepted() {
        return cguAccepted;
    }

    public String getCGUVersion() {
        return cguVersion;
    }

    public void setCGUAccepted(boolean cguAccepted) {
        this.cguAccepted = cguAccepted;
    }

    public void setCGUVersion(String cguVersion) {
        this.cguVersion = cguVersion;
    }
}
