/*
 * Holds a record's JSON "_id" and "partnerId" strings, which Gson fills through the
 * @SerializedName keys, and lets the record travel through Android Parcels. The constructor that
 * reads a Parcel must take the two strings in the same order that writeToParcel puts them.
 */
package com.welvitia.scoring.model.response.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Boilerplate code for parsing response
 */

public class ModuleId implements Parcelable {

  @SerializedName("_id")
  private String id;
  @SerializedName("partnerId")
  private String partnerId;

  public ModuleId() {
  }

  protected ModuleId(Parcel in) {
    id = in.readString();
    partnerId = in.readString();
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPartnerId() {
    return partnerId;
  }

  public void setPartnerId(String partnerId) {
    this.partnerId = partnerId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the wire format: subclasses append their own fields after these two.
    dest.writeString(id);
    dest.writeString(partnerId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<ModuleId> CREATOR = new Creator<ModuleId>() {
    @Override
    public ModuleId createFromParcel(Parcel in) {
      return new ModuleId(in);
    }

    @Override
    public ModuleId[] newArray(int size) {
      return new ModuleId[size];
    }
  };
}
