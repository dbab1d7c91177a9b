/*
 * Wraps one account id string that Gson reads from the "accountId" key; IdTeacher uses it as its
 * "knewtonData" object. The parcel form is that single string, so the constructor and
 * writeToParcel each handle exactly one field.
 */
package com.welvitia.scoring.model.response.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TeacherKnewtonData implements Parcelable {

    @SerializedName("accountId")
    private String accountId;

    public TeacherKnewtonData() {}

    protected TeacherKnewtonData(Parcel in) {
        accountId = in.readString();
    }

    public static final Creator<TeacherKnewtonData> CREATOR = new Creator<TeacherKnewtonData>() {
        @Override
        public TeacherKnewtonData createFromParcel(Parcel in) {
            return new TeacherKnewtonData(in);
        }

        @Override
        public TeacherKnewtonData[] newArray(int size) {
            return new TeacherKnewtonData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null account id is written as a null marker and comes back as null.
        dest.writeString(accountId);
    }


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

}
