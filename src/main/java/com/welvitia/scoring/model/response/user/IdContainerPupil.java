/*
 * Holds a pupil record that Gson fills from the JSON keys "user" and "pupilId", on top of whatever
 * IdContainerUser maps. The record round-trips through an Android Parcel. The protected
 * constructor reads back exactly what writeToParcel writes, superclass part first, so the two
 * methods must change together.
 */
package com.welvitia.scoring.model.response.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IdContainerPupil extends IdContainerUser implements Parcelable {

    @SerializedName("user")
    private ModelUser.ModelTeacher user;

    @SerializedName("pupilId")
    private long pupilId;

    public IdContainerPupil() {}

    protected IdContainerPupil(Parcel in) {
        super(in);
        // writeParcelable records the runtime class, ModelTeacher here, and readParcelable
        // rebuilds the object with that class's CREATOR. ModelUser's loader can resolve it because
        // ModelTeacher is nested in ModelUser.
        user = in.readParcelable(ModelUser.class.getClassLoader());
        pupilId = in.readLong();
    }

    public static final Creator<IdContainerPupil> CREATOR = new Creator<IdContainerPupil>() {
        @Override
        public IdContainerPupil createFromParcel(Parcel in) {
            return new IdContainerPupil(in);
        }

        @Override
        public IdContainerPupil[] newArray(int size) {
            return new IdContainerPupil[size];
        }
    };

    public long getPupilId() {
        return pupilId;
    }

    public void setPupilId(long pupilId) {
        this.pupilId = pupilId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(user, flags);
        dest.writeLong(pupilId);
    }
}
