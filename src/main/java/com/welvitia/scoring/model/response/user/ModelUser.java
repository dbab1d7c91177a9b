/*
 * Describes a user account as Gson parses it: connection date strings, a type string, a login and
 * a numeric user id. Nested teacher and pupil variants add a typed "jsonContainer" object, and the
 * two container types are defined alongside them. Each subclass writes the base fields through
 * super.writeToParcel before its container and reads them back in that order through super(in).
 * Because writeParcelable records the runtime class, a ModelTeacher or ModelPupil stored inside
 * another parcel comes back as the same subclass through its own CREATOR.
 */
package com.welvitia.scoring.model.response.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ModelUser implements Parcelable {

    /**
     * Both dates are kept as the raw JSON strings; nothing here parses them.
     */
    @SerializedName("currentConnectionDate")
    private String currentConnectionDate;

    @SerializedName("lastConnectionDate")
    private String lastConnectionDate;

    @SerializedName("type")
    private String type;

    @SerializedName("login")
    private String login;

    /**
     * Parcelled with writeLong, so the full 64-bit range round-trips; Gson leaves it at 0 when the
     * key is absent.
     */
    @SerializedName("userId")
    private long userId;

    public ModelUser() {}

    /**
     * Reads the five fields in the exact order writeToParcel writes them, strings first and the
     * long last. Subclasses rely on this block ending right before their container.
     */
    protected ModelUser(Parcel in) {
        currentConnectionDate = in.readString();
        lastConnectionDate = in.readString();
        type = in.readString();
        login = in.readString();
        userId = in.readLong();
    }

    public static final Creator<ModelUser> CREATOR = new Creator<ModelUser>() {
        @Override
        public ModelUser createFromParcel(Parcel in) {
            return new ModelUser(in);
        }

        @Override
        public ModelUser[] newArray(int size) {
            return new ModelUser[size];
        }
    };

    public String getCurrentConnectionDate() {
        return currentConnectionDate;
    }

    public void setCurrentConnectionDate(String currentConnectionDate) {
        this.currentConnectionDate = currentConnectionDate;
    }

    public String getLastConnectionDate() {
        return lastConnectionDate;
    }

    public void setLastConnectionDate(String lastConnectionDate) {
        this.lastConnectionDate = lastConnectionDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written with a marker and read back as null, so an unset date, type or
        // login survives parcelling.
        dest.writeString(currentConnectionDate);
        dest.writeString(lastConnectionDate);
        dest.writeString(type);
        dest.writeString(login);
        dest.writeLong(userId);
    }

    /**
     * Teacher variant, where the "jsonContainer" key is parsed as a TeacherContainer. Its CREATOR
     * hides the base one, so readParcelable builds this subclass.
     */
    public static class ModelTeacher extends ModelUser implements Parcelable {

        @SerializedName("jsonContainer")
        private TeacherContainer container;

        public ModelTeacher() {}

        /**
         * After the base fields, the container is read as a nested parcelable, and it is null if
         * none was written.
         */
        protected ModelTeacher(Parcel in) {
            super(in);
            container = in.readParcelable(TeacherContainer.class.getClassLoader());
        }

        public static final Creator<ModelTeacher> CREATOR = new Creator<ModelTeacher>() {
            @Override
            public ModelTeacher createFromParcel(Parcel in) {
                return new ModelTeacher(in);
            }

            @Override
            public ModelTeacher[] newArray(int size) {
                return new ModelTeacher[size];
            }
        };

        public TeacherContainer getContainer() {
            return container;
        }

        public void setContainer(TeacherContainer container) {
            this.container = container;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(container, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Pupil variant, where the same "jsonContainer" key is parsed as a PupilContainer. The class
     * Gson is asked for therefore decides the container's shape.
     */
    public static class ModelPupil extends ModelUser implements Parcelable {

        @SerializedName("jsonContainer")
        private PupilContainer container;

        public ModelPupil() {}

        protected ModelPupil(Parcel in) {
            super(in);
            // Reads the PupilContainer written after the base fields. Passing its loader lets the
            // nested class be resolved.
            container = in.readParcelable(PupilContainer.class.getClassLoader());
        }

        public static final Creator<ModelPupil> CREATOR = new Creator<ModelPupil>() {
            @Override
            public ModelPupil createFromParcel(Parcel in) {
                return new ModelPupil(in);
            }

            @Override
            public ModelPupil[] newArray(int size) {
                return new ModelPupil[size];
            }
        };

        public PupilContainer getContainer() {
            return container;
        }

        public void setContainer(PupilContainer container) {
            this.container = container;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(container, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Holds three string fields from the teacher's "jsonContainer" object, parcelled in
     * declaration order: required, format, info.
     */
    public static class TeacherContainer implements Parcelable {

        @SerializedName("required")
        private String required;

        @SerializedName("format")
        private String format;

        @SerializedName("info")
        private String info;

        public TeacherContainer() {}

        protected TeacherContainer(Parcel in) {
            required = in.readString();
            format = in.readString();
            info = in.readString();
        }

        public static final Creator<TeacherContainer> CREATOR = new Creator<TeacherContainer>() {
            @Override
            public TeacherContainer createFromParcel(Parcel in) {
                return new TeacherContainer(in);
            }

            @Override
            public TeacherContainer[] newArray(int size) {
                return new TeacherContainer[size];
            }
        };

        public String getRequired() {
            return required;
        }

        public void setRequired(String required) {
            this.required = required;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in the same order as the reads in TeacherContainer(Parcel); null strings
            // round-trip as null.
            dest.writeString(required);
            dest.writeString(format);
            dest.writeString(info);
        }
    }

    public static class PupilContainer implements Parcelable {

        @SerializedName("cgu-version")
        private String cguVersion;

        /**
         * Stays false when the key is missing from the JSON or when the object is built with the
         * no-arg constructor.
         */
        @SerializedName("cgu-accepted")
        private boolean cguAccepted;

        public PupilContainer() {}

        protected PupilContainer(Parcel in) {
            cguVersion = in.readString();
            // The flag travels as one byte, 1 for true and 0 for false; any non-zero byte reads
            // back as true.
            cguAccepted = in.readByte() != 0;
        }

        public static final Creator<PupilContainer> CREATOR = new Creator<PupilContainer>() {
            @Override
            public PupilContainer createFromParcel(Parcel in) {
                return new PupilContainer(in);
            }

            @Override
            public PupilContainer[] newArray(int size) {
                return new PupilContainer[size];
            }
        };

        public String getCguVersion() {
            return cguVersion;
        }

        public void setCguVersion(String cguVersion) {
            this.cguVersion = cguVersion;
        }

        public boolean isCguAccepted() {
            return cguAccepted;
        }

        public void setCguAccepted(boolean cguAccepted) {
            this.cguAccepted = cguAccepted;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cguVersion);
            dest.writeByte((byte) (cguAccepted ? 1 : 0));
        }
    }
}
