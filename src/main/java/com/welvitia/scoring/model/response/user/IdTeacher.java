/*
 * Extends the id-only user with two nested Gson objects: "jsonContainer" as a teacher container
 * and "knewtonData" holding an account id. writeToParcel appends both after the id from IdUser,
 * container first, and the protected constructor reads them back in that order. Swapping either
 * pair would hand each reader the other's bytes.
 */
package com.welvitia.scoring.model.response.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IdTeacher extends IdUser implements Parcelable {

    @SerializedName("jsonContainer")
    private ModelUser.TeacherContainer container;

    @SerializedName("knewtonData")
    private TeacherKnewtonData knewtonData;

    public IdTeacher() {}

    protected IdTeacher(Parcel in) {
        super(in);
        container = in.readParcelable(ModelUser.TeacherContainer.class.getClassLoader());
        // Each nested object carries its own class name in the parcel, so a knewtonData left null
        // by the JSON reads back as null.
        knewtonData = in.readParcelable(TeacherKnewtonData.class.getClassLoader());
    }

    public static final Creator<IdTeacher> CREATOR = new Creator<IdTeacher>() {
        @Override
        public IdTeacher createFromParcel(Parcel in) {
            return new IdTeacher(in);
        }

        @Override
        public IdTeacher[] newArray(int size) {
            return new IdTeacher[size];
        }
    };

    public ModelUser.TeacherContainer getContainer() {
        return container;
    }

    public void setContainer(ModelUser.TeacherContainer container) {
        this.container = container;
    }

    public TeacherKnewtonData getKnewtonData() {
        return knewtonData;
    }

    public void setKnewtonData(TeacherKnewtonData knewtonData) {
        this.knewtonData = knewtonData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(container, flags);
        dest.writeParcelable(knewtonData, flags);
    }
}
