/*
 * Pupil-side event record that adds a user id, a scoring value and a module id to the fields of
 * EventData. Gson fills it from JSON, and as a Parcelable it can be passed between Android
 * components. The Parcel constructor and writeToParcel both handle EventData first and then the
 * three fields of this class in the same order; CREATOR relies on that shared order to rebuild
 * instances.
 */
package com.welvitia.scoring.model.response.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvitia.scoring.model.response.module.ModuleId;
import com.welvitia.scoring.model.response.score.PupilScoringValue;
import com.welvitia.scoring.model.response.user.IdPupil;

@SuppressWarnings("unused")
public class PupilEventData extends EventData implements Parcelable {

    @SerializedName("userId")
    private IdPupil userId;

    @SerializedName("value")
    private PupilScoringValue value;

    @SerializedName("moduleId")
    private ModuleId moduleId;

    public PupilEventData() {
    }

    protected PupilEventData(Parcel in) {
        super(in);
        // These reads must follow the write order in writeToParcel exactly. Each nested object is
        // read with its own class loader so that Parcel can create the right type.
        userId = in.readParcelable(IdPupil.class.getClassLoader());
        value = in.readParcelable(PupilScoringValue.class.getClassLoader());
        moduleId = in.readParcelable(ModuleId.class.getClassLoader());
    }

    /**
     * super.writeToParcel must come first because the Parcel constructor calls super(in) before it
     * reads these fields. writeParcelable also accepts null fields.
     */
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

    public static final Parcelable.Creator<PupilEventData> CREATOR = new Parcelable.Creator<PupilEventData>() {
        public PupilEventData createFromParcel(Parcel in) {
            return new PupilEventData(in);
        }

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
