package com.dralavio.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One group of the classroom API's answer, as Gson reads it (PreferencesUtils.saveUserClasses).
 * The keys are those of the group JSON that JsonParser.parseGroup reads.
 */
public class UserClasses {

    @SerializedName("groupId")
    public int groupId;

    @SerializedName("name")
    public String name;

    @SerializedName("isClass")
    public boolean isClass;

    @SerializedName("school")
    public School school;

    @SerializedName("owner")
    public Owner owner;

    /**
     * The group's extra data; absent for some groups.
     */
    @SerializedName("jsonContainer")
    public Container container;

    @SerializedName("pupilGroupAssos")
    public List<PupilGroupAsso> pupils;

    public static class School {
        @SerializedName("schoolId")
        public int id;

        @SerializedName("name")
        public String name;

        /**
         * RNE code of the school.
         */
        @SerializedName("rne_code")
        public String code;
    }

    /**
     * The publisher account nested in a teacher or pupil.
     */
    public static class UserData {
        @SerializedName("userId")
        public int userId;

        @SerializedName("login")
        public String login;

        @SerializedName("type")
        public String type;
    }

    public static class Owner {
        @SerializedName("teacherId")
        public int teacherId;

        @SerializedName("first_name")
        public String firstName;

        @SerializedName("last_name")
        public String lastName;

        @SerializedName("email")
        public String email;

        @SerializedName("user")
        public UserData user;
    }

    public static class Container {
        @SerializedName("isVisibleForPupils")
        public boolean isVisibleForPupils;

        @SerializedName("description")
        public String description;
    }

    /**
     * A pupil's membership of the group.
     */
    public static class PupilGroupAsso {
        @SerializedName("pupil")
        public PupilData pupilData;
    }

    public static class PupilData {
        @SerializedName("pupilId")
        public int pupilId;

        @SerializedName("first_name")
        public String firstName;

        @SerializedName("last_name")
        public String lastName;

        @SerializedName("email")
        public String email;

        @SerializedName("user")
        public UserData user;
    }
}
