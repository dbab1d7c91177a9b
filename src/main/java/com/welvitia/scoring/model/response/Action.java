/*
 * Holds one action entry of a response, with id, method and route strings filled by Gson from the
 * annotated keys, and lets it move between Android components as a Parcelable. The parcel
 * constructor reads the three strings in the same order that writeToParcel writes them. CREATOR is
 * what the framework uses to rebuild instances.
 */
package com.welvitia.scoring.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Action implements Parcelable {

  @SerializedName("id") private String id;
  @SerializedName("method") private String method;
  @SerializedName("route") private String route;

  public Action() {
  }

  protected Action(Parcel in) {
    id = in.readString();
    method = in.readString();
    route = in.readString();
  }

  public static final Creator<Action> CREATOR = new Creator<Action>() {
    @Override
    public Action createFromParcel(Parcel in) {
      return new Action(in);
    }

    @Override
    public Action[] newArray(int size) {
      return new Action[size];
    }
  };

  public String getId() {
    return id;
  }

  public String getMethod() {
    return method;
  }

  public String getRoute() {
    return route;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(method);
    dest.writeString(route);
  }
}
