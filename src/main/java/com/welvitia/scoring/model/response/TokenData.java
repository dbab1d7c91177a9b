/*
 * Pairs a user token string with an IdUser object from a JSON response and parcels both. The
 * IdUser goes through writeParcelable, so the parcel constructor reads it back with readParcelable
 * and IdUser's class loader. The string must stay first in both methods, or every read after it
 * shifts.
 */
package com.welvitia.scoring.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvitia.scoring.model.response.user.IdUser;

public class TokenData implements Parcelable {

  @SerializedName("userToken") private String userToken;
  @SerializedName("userId") private IdUser userId;

  public TokenData() {
  }

  protected TokenData(Parcel in) {
    userToken = in.readString();
    userId = in.readParcelable(IdUser.class.getClassLoader());
  }

  public static final Creator<TokenData> CREATOR = new Creator<TokenData>() {
    @Override
    public TokenData createFromParcel(Parcel in) {
      return new TokenData(in);
    }

    @Override
    public TokenData[] newArray(int size) {
      return new TokenData[size];
    }
  };

  public String getUserToken() {
    return userToken;
  }

  public IdUser getUserId() {
    return userId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(userToken);
    dest.writeParcelable(userId, flags);
  }
}
