/*
 * Maps a class group as it arrives in JSON: the group's id, name and description, its owner, its
 * school, and the pupil entries under the pupilGroupAssos key. Every field is public, so Gson and
 * callers read the fields directly. Pupil and Owner have the same shape, except that Pupil carries
 * pupilId and Owner carries teacherId.
 */
package com.welvitia.v9.legacy.scoring.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserClassesModel {
    @SerializedName("groupId") public String groupId;
    @SerializedName("pupilGroupAssos") public List<Pupil> pupils;
    @SerializedName("owner") public Owner owner;
    @SerializedName("name") public String name;
    @SerializedName("description") public String description;
    /**
     * These two values are kept as ints rather than booleans, so they hold whatever number the
     * JSON gives.
     */
    @SerializedName("isClass") public int isClass;
    @SerializedName("isVisibleForPupils") public int isVisibleForPupils;
    @SerializedName("school") public School school;

    public static class Pupil {
        @SerializedName("firstName") public String firstName;
        @SerializedName("pupilId") public String pupilId;
        @SerializedName("lastName") public String lastName;
        @SerializedName("email") public String email;
        @SerializedName("login") public String login;
        @SerializedName("userId") public String userId;
        @SerializedName("type") public String type;
    }

    public static class Owner {
        @SerializedName("firstName") public String firstName;
        @SerializedName("teacherId") public String teacherId;
        @SerializedName("lastName") public String lastName;
        @SerializedName("email") public String email;
        @SerializedName("login") public String login;
        @SerializedName("userId") public String userId;
        @SerializedName("type") public String type;
    }

    public static class School {
        @SerializedName("name") public String name;
        /**
         * The Java name code differs from the JSON key codeRNE that fills it.
         */
        @SerializedName("codeRNE") public String code;
        @SerializedName("schoolId") public String schoolId;
    }
}
