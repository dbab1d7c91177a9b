/*
 * Teacher-side counterpart of the pupil event record: it extends EventData with a teacher user id,
 * a TeacherScoringValue and a TeacherModuleId, all mapped from JSON by Gson. It implements
 * Parcelable so instances can cross Android component boundaries. Parcelling runs EventData's part
 * first and then writes or reads the three nested parcelables in one fixed order.
 */
package com.welvitia.scoring.model.response.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvitia.scoring.model.response.module.TeacherModuleId;
import com.welvitia.scoring.model.response.score.TeacherScoringValue;
import com.welvitia.scoring.model.response.user.IdTeacher;

@SuppressWarnings("unused")
public class TeacherEventData extends EventData implements Parcelable {

    @SerializedName("userId")
    private IdTeacher userId;

    @SerializedName("value")
    private TeacherScoringValue value;

    @SerializedName("moduleId")
    private TeacherModuleId moduleId;

    public TeacherEventData() {
    }

    protected TeacherEventData(Parcel in) {
        super(in);
        // The read order mirrors writeToParcel; changing one side without the other makes later
        // reads pick up the wrong data.
        userId = in.readParcelable(IdTeacher.class.getClassLoader());
        value = in.readParcelable(TeacherScoringValue.class.getClassLoader());
        moduleId = in.readParcelable(TeacherModuleId.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field to unparcel the type; it only delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<TeacherEventData> CREATOR = new Parcelable.Creator<TeacherEventData>() {
        public TeacherEventData createFromParcel(Parcel in) {
            return new TeacherEventData(in);
        }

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

    public void writeToParcel(Parcel dest, int flags) {
        // EventData's fields are written before the subclass fields, to match the Parcel
        // constructor calling super(in) first.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(userId, flags);
        dest.writeParcelable(value, flags);
        dest.writeParcelable(moduleId, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
