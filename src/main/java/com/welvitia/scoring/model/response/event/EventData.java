/*
 * Describes one event record deserialized by Gson: the id, the event type, the linear and
 * isKnewton flags, the "__v" value and a creation date kept as a string, each with a getter and a
 * setter. writeToParcel writes these fields in a fixed order. The protected constructor reads them
 * back in the same order, which subclasses rely on when they call it first.
 */
package com.welvitia.scoring.model.response.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventData implements Parcelable {

  @SerializedName("_id") private String id;
  @SerializedName("eventType") private String eventType;
  @SerializedName("linear") private boolean linear;
  @SerializedName("isKnewton") private boolean knewton;
  @SerializedName("__v") private String v;
  @SerializedName("creationDate") private String creationDate;

  public EventData() {
  }

  protected EventData(Parcel in) {
    id = in.readString();
    eventType = in.readString();
    // Each flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads back
    // as true.
    linear = in.readByte() != 0;
    knewton = in.readByte() != 0;
    v = in.readString();
    creationDate = in.readString();
  }

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public boolean isLinear() {
    return linear;
  }

  public void setLinear(boolean linear) {
    this.linear = linear;
  }

  public boolean isKnewton() {
    return knewton;
  }

  public void setKnewton(boolean knewton) {
    this.knewton = knewton;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getV() {
    return v;
  }

  public void setV(String v) {
    this.v = v;
  }

  public String getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(eventType);
    // These writes mirror the byte reads in the parcel constructor, and reordering them would
    // shift every later field.
    dest.writeByte((byte) (linear ? 1 : 0));
    dest.writeByte((byte) (knewton ? 1 : 0));
    dest.writeString(v);
    dest.writeString(creationDate);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
