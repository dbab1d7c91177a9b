/*
 * Extends the module identifier with teacher metadata, several descriptive strings and the nested
 * Knewton data, all bound to JSON keys for Gson. Its Parcel form is the parent's id and partnerId,
 * followed by the metadata tree, five strings and the Knewton object. The Parcel constructor must
 * read them in that order after calling super.
 */
package com.welvitia.v9.legacy.scoring.model.response.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Boilerplate code for parsing response
 */

public class TeacherModuleId extends ModuleId implements Parcelable {

  @SerializedName("metaData")
  private TeacherModuleMetaData metaData;
  @SerializedName("graphId")
  private String graphId;
  @SerializedName("urlLookup")
  private String urlLookup;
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

  protected TeacherModuleId(Parcel in) {
    // Runs first because ModuleId wrote id and partnerId at the front of the Parcel.
    super(in);
    metaData = in.readParcelable(TeacherModuleMetaData.class.getClassLoader());
    graphId = in.readString();
    urlLookup = in.readString();
    v = in.readString();
    updateDate = in.readString();
    creationDate = in.readString();
    // Both nested objects go through writeParcelable, so each is prefixed by its class name and
    // resolved here with that class's loader; null survives the round trip.
    knewtonData = in.readParcelable(TeacherKnewtonData.class.getClassLoader());
  }

  public TeacherModuleMetaData getMetaData() {
    return metaData;
  }

  public void setMetaData(TeacherModuleMetaData metaData) {
    this.metaData = metaData;
  }

  @Override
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

  public static final Creator<TeacherModuleId> CREATOR = new Creator<TeacherModuleId>() {
    @Override
    public TeacherModuleId createFromParcel(Parcel in) {
      return new TeacherModuleId(in);
    }

    @Override
    public TeacherModuleId[] newArray(int size) {
      return new TeacherModuleId[size];
    }
  };
}
