/*
 * Teacher counterpart of PupilEventData: it adds an IdTeacher user id, a TeacherScoringValue and a
 * TeacherModuleId, filled by Gson, to the EventData fields. In the parcel, the parent's fields
 * come first and these three follow. The constructor and writeToParcel handle them in the same
 * order.
 */
package com.welvitia.v9.legacy.scoring.model.response.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.scoring.model.response.module.TeacherModuleId;
import com.welvitia.v9.legacy.scoring.model.response.score.TeacherScoringValue;
import com.welvitia.v9.legacy.scoring.model.response.user.IdTeacher;

public class TeacherEventData extends EventData implements Parcelable {

  @SerializedName("userId") private IdTeacher userId;
  @SerializedName("value") private TeacherScoringValue value;
  @SerializedName("moduleId") private TeacherModuleId moduleId;

  public TeacherEventData() {
  }

  protected TeacherEventData(Parcel in) {
    super(in);
    userId = in.readParcelable(IdTeacher.class.getClassLoader());
    value = in.readParcelable(TeacherScoringValue.class.getClassLoader());
    moduleId = in.readParcelable(TeacherModuleId.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writing the parent first keeps the layout in step with the constructor, which runs super(in)
    // before it reads userId, value and moduleId. Swapping either side would make the reads land
    // on the wrong data.
    super.writeToParcel(dest, flags);
    dest.writeParcelable(userId, flags);
    dest.writeParcelable(value, flags);
    dest.writeParcelable(moduleId, flags);
  }

  /**
   * Returns TeacherEventData so the subtype survives a round trip through a Parcel, for example
   * inside a Bundle or an Intent.
   */
  public static final Creator<TeacherEventData> CREATOR = new Creator<TeacherEventData>() {
    @Override
    public TeacherEventData createFromParcel(Parcel in) {
      return new TeacherEventData(in);
    }

    @Override
    public TeacherEventData[] newArray(int size) {
      return new TeacherEventData[size];
    }
  };

  public IdTeacher getUserId() {
    return userId;
  }

  public void setUserId(IdTeacher userId) {
    this.userId = userId;
  }

  public TeacherScoringValue getValue() {
    return value;
  }

  public void setValue(TeacherScoringValue value) {
    this.value = value;
  }

  public TeacherModuleId getModuleId() {
    return moduleId;
  }

  public void setModuleId(TeacherModuleId moduleId) {
    this.moduleId = moduleId;
  }
}
