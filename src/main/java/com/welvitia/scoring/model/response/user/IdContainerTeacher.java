/*
 * Holds a teacher record parsed by Gson: a list of pupil strings, a nested teacher user, a status
 * text and a numeric teacher id, on top of the fields IdContainerUser maps. The parcel form writes
 * the superclass part first and then these four fields. The protected constructor must read them
 * back in that same order, or every later value would shift.
 */
package com.welvitia.scoring.model.response.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdContainerTeacher extends IdContainerUser implements Parcelable {

    @SerializedName("pupils")
    private List<String> pupils;

    @SerializedName("user")
    private ModelUser.ModelTeacher user;

    @SerializedName("status")
    private String status;

    @SerializedName("teacherId")
    private long teacherId;

    public IdContainerTeacher() {}

    protected IdContainerTeacher(Parcel in) {
        super(in);
        // createStringArrayList pairs with writeStringList, so a null pupils list comes back as
        // null rather than as an empty list.
        pupils = in.createStringArrayList();
        // readParcelable returns null when writeParcelable was given a null user, so an absent
        // "user" object survives the round trip.
        user = in.readParcelable(ModelUser.ModelTeacher.class.getClassLoader());
        status = in.readString();
        teacherId = in.readLong();
    }

    public static final Creator<IdContainerTeacher> CREATOR = new Creator<IdContainerTeacher>() {
        @Override
        public IdContainerTeacher createFromParcel(Parcel in) {
            return new IdContainerTeacher(in);
        }

        @Override
        public IdContainerTeacher[] newArray(int size) {
            return new IdContainerTeacher[size];
        }
    };

    public List<String> getPupils() {
        return pupils;
    }

    public void setPupils(List<String> pupils) {
        this.pupils = pupils;
    }

    public ModelUser.ModelTeacher getUser() {
        return user;
    }

    public void setUser(ModelUser.ModelTeacher user) {
        this.user = user;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(pupils);
        dest.writeParcelable(user, flags);
        dest.writeString(status);
        dest.writeLong(teacherId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
