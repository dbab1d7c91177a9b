/*
 * Extends EventData with the pupil side of an event: the pupil's user id, a PupilScoringValue and
 * a ModuleId, all Parcelable objects read from JSON. Parceling hands off to the parent first and
 * then appends these three objects. The parcel constructor and writeToParcel must therefore keep
 * the same order.
 */
package com.welvitia.v9.legacy.scoring.model.response.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.scoring.model.response.module.ModuleId;
import com.welvitia.v9.legacy.scoring.model.response.score.PupilScoringValue;
import com.welvitia.v9.legacy.scoring.model.response.user.IdPupil;

public class PupilEventData extends EventData implements Parcelable {

  @SerializedName("userId") private IdPupil userId;
  @SerializedName("value") private PupilScoringValue value;
  @SerializedName("moduleId") private ModuleId moduleId;

  public PupilEventData() {
  }

  protected PupilEventData(Parcel in) {
    super(in);
    // readParcelable needs each class's loader to find the concrete type recorded in the parcel.
    // These reads must come after super(in) because the parent's fields are written first.
    userId = in.readParcelable(IdPupil.class.getClassLoader());
    value = in.readParcelable(PupilScoringValue.class.getClassLoader());
    moduleId = in.readParcelable(ModuleId.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(userId, flags);
    dest.writeParcelable(value, flags);
    dest.writeParcelable(moduleId, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Calls the protected constructor so that the framework rebuilds a PupilEventData rather than a
   * plain EventData.
   */
  public static final Creator<PupilEventData> CREATOR = new Creator<PupilEventData>() {
    @Override
    public PupilEventData createFromParcel(Parcel in) {
      return new PupilEventData(in);
    }

    @Override
    public PupilEventData[] newArray(int size) {
      return new PupilEventData[size];
    }
  };

  public IdPupil getUserId() {
    return userId;
  }

  public void setUserId(IdPupil userId) {
    this.userId = userId;
  }

  public PupilScoringValue getValue() {
    return value;
  }

  public void setValue(PupilScoringValue value) {
    this.value = value;
  }

  public ModuleId getModuleId() {
    return moduleId;
  }

  public void setModuleId(ModuleId moduleId) {
    this.moduleId = moduleId;
  }
}
