/*
 * Base for the user id types: Gson maps the JSON "_id" key to a string id, and the Parcel form is
 * just that one string.
 */
package com.welvitia.scoring.model.response.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class IdUser implements Parcelable {

    @SerializedName("_id")
    private String id;

    public IdUser() {}

    /**
     * Subclasses call this first so the id is read before their own fields, which matches their
     * writeToParcel calling super first.
     */
    protected IdUser(Parcel in) {
        id = in.readString();
    }

    public static final Creator<IdUser> CREATOR = new Creator<IdUser>() {
        @Override
        public IdUser createFromParcel(Parcel in) {
            return new IdUser(in);
        }

        @Override
        public IdUser[] newArray(int size) {
            return new IdUser[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
