/*
 * Gson-mapped description of a user's group or class, with its owner, its list of pupils and its
 * school held as nested static classes. All fields are public and none of the classes has
 * constructor logic, so Gson fills them directly from the JSON keys named in the annotations.
 */
package com.welvitia.scoring.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserClassesModel {

    @SerializedName("groupId")
    public String groupId;

    @SerializedName("description")
    public String description;

    /**
     * isClass and isVisibleForPupils are ints rather than booleans, so Gson can parse these keys
     * only when their JSON values are numeric.
     */
    @SerializedName("isClass")
    public int isClass;

    @SerializedName("isVisibleForPupils")
    public int isVisibleForPupils;

    @SerializedName("name")
    public String name;

    @SerializedName("owner")
    public Owner owner;

    /**
     * The JSON key pupilGroupAssos maps to this list of Pupil entries; when the key is absent, the
     * list stays null.
     */
    @SerializedName("pupilGroupAssos")
    public List<Pupil> pupils;

    @SerializedName("school")
    public School school;

    public static class Owner {
        @SerializedName("email")
        public String email;

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("login")
        public String login;

        @SerializedName("teacherId")
        public String teacherId;

        @SerializedName("type")
        public String type;

        @SerializedName("userId")
        public String userId;
    }

    public static class Pupil {
        @SerializedName("email")
        public String email;

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("login")
        public String login;

        @SerializedName("pupilId")
        public String pupilId;

        @SerializedName("type")
        public String type;

        @SerializedName("userId")
        public String userId;
    }

    public static class School {
        /**
         * The JSON key codeRNE is read into the field named code.
         */
        @SerializedName("codeRNE")
        public String code;

        @SerializedName("name")
        public String name;

        @SerializedName("schoolId")
        public String schoolId;
    }
}
