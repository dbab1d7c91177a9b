/*
 * Teacher variant of a module identifier that extends ModuleId with metadata, a graph id, a lookup
 * URL, a version string, update and creation dates and a nested TeacherKnewtonData, all mapped
 * from JSON by Gson. As a Parcelable it writes ModuleId's fields first and then its own in a fixed
 * order. Only metaData has accessors in this class.
 */
package com.welvitia.scoring.model.response.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class TeacherModuleId extends ModuleId implements Parcelable {

    @SerializedName("metaData")
    private TeacherModuleMetaData metaData;

    @SerializedName("graphId")
    private String graphId;

    @SerializedName("urlLookup")
    private String urlLookup;

    /**
     * The JSON key _v is stored in the field v.
     */
    @SerializedName("_v")
    private String v;

    @SerializedName("updateDate")
    private String updateDate;

    @SerializedName("creationDate")
    private String creationDate;

    @SerializedName("knewtonData")
    private TeacherKnewtonData knewtonData;

    public TeacherModuleId() {
    }

    /**
     * The reads mirror writeToParcel one for one: the two nested parcelables come before and after
     * the five strings, and each nested read uses its own class's loader.
     */
    protected TeacherModuleId(Parcel in) {
        super(in);
        metaData = in.readParcelable(TeacherModuleMetaData.class.getClassLoader());
        graphId = in.readString();
        urlLookup = in.readString();
        v = in.readString();
        updateDate = in.readString();
        creationDate = in.readString();
        knewtonData = in.readParcelable(TeacherKnewtonData.class.getClassLoader());
    }

    public static final Parcelable.Creator<TeacherModuleId> CREATOR = new Parcelable.Creator<TeacherModuleId>() {
        public TeacherModuleId createFromParcel(Parcel in) {
            return new TeacherModuleId(in);
        }

        public TeacherModuleId[] newArray(int size) {
            return new TeacherModuleId[size];
        }
    };

    public TeacherModuleMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(TeacherModuleMetaData metaData) {
        this.metaData = metaData;
    }

    /**
     * super.writeToParcel runs first so that ModuleId's part sits at the front of the Parcel,
     * where super(in) expects it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(metaData, flags);
        dest.writeString(graphId);
        dest.writeString(urlLookup);
        dest.writeString(v);
        dest.writeString(updateDate);
        dest.writeString(creationDate);
        dest.writeParcelable(knewtonData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
