/*
 * Carries an auth token string and a list of Action entries from a JSON response, and parcels
 * both. writeToParcel writes the token and then the typed list, and the parcel constructor reads
 * them back in that order.
 */
package com.welvitia.scoring.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthData implements Parcelable {

  @SerializedName("authToken") private String authToken;
  @SerializedName("actions") private List<Action> actions;

  public AuthData() {
  }

  protected AuthData(Parcel in) {
    authToken = in.readString();
    // Each element is rebuilt through Action.CREATOR, so this read must stay paired with the
    // writeTypedList call in writeToParcel.
    actions = in.createTypedArrayList(Action.CREATOR);
  }

  public static final Creator<AuthData> CREATOR = new Creator<AuthData>() {
    @Override
    public AuthData createFromParcel(Parcel in) {
      return new AuthData(in);
    }

    @Override
    public AuthData[] newArray(int size) {
      return new AuthData[size];
    }
  };

  public String getAuthToken() {
    return authToken;
  }

  public List<Action> getActions() {
    return actions;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(authToken);
    dest.writeTypedList(actions);
  }
}
