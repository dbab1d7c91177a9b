package com.welvitia.scoring.model.response.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the pupil and teacher response containers. It holds no field of its own: the
 * subclasses write theirs after calling writeToParcel here, and read them after super(in).
 */
public abstract class IdContainerUser implements Parcelable {

    public IdContainerUser() {}

    protected IdContainerUser(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
