/*
 * Extends the id-only user with the Gson "jsonContainer" object, read as a PupilContainer holding
 * a version string and an accepted flag. Parcelling appends the container after the id written by
 * IdUser, and the protected constructor reads them in that same order.
 */
package com.welvitia.scoring.model.response.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IdPupil extends IdUser implements Parcelable {

    @SerializedName("jsonContainer")
    private ModelUser.PupilContainer container;

    public IdPupil() {}

    protected IdPupil(Parcel in) {
        super(in);
        // A null container survives the round trip, because writeParcelable marks it and
        // readParcelable then returns null.
        container = in.readParcelable(ModelUser.PupilContainer.class.getClassLoader());
    }

    public static final Creator<IdPupil> CREATOR = new Creator<IdPupil>() {
        @Override
        public IdPupil createFromParcel(Parcel in) {
            return new IdPupil(in);
        }

        @Override
        public IdPupil[] newArray(int size) {
            return new IdPupil[size];
        }
    };

    public ModelUser.PupilContainer getContainer() {
        return container;
    }

    public void setContainer(ModelUser.PupilContainer container) {
        this.container = container;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(container, flags);
    }
}
