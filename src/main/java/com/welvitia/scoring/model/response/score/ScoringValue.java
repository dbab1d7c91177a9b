/*
 * Base record for a scoring response: the JSON "nbExo" string plus the integers "score" and
 * "duration". Gson maps these by key, and they cross Parcels as one string and two ints. The
 * subclasses shown extend it by calling super in both directions, so these three values lead their
 * Parcel.
 */
package com.welvitia.scoring.model.response.score;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Boilerplate code for parsing response
 */

public class ScoringValue implements Parcelable {

  @SerializedName("nbExo")
  private String nbExo;
  @SerializedName("score")
  private int score;
  @SerializedName("duration")
  private int duration;

  public ScoringValue() {
  }

  protected ScoringValue(Parcel in) {
    nbExo = in.readString();
    score = in.readInt();
    duration = in.readInt();
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public String getNbExo() {
    return nbExo;
  }

  public void setNbExo(String nbExo) {
    this.nbExo = nbExo;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field order here fixes where subclass data starts; the Parcel constructor reads string, int,
    // int in the same sequence.
    dest.writeString(nbExo);
    dest.writeInt(score);
    dest.writeInt(duration);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<ScoringValue> CREATOR = new Creator<ScoringValue>() {
    @Override
    public ScoringValue createFromParcel(Parcel in) {
      return new ScoringValue(in);
    }

    @Override
    public ScoringValue[] newArray(int size) {
      return new ScoringValue[size];
    }
  };
}
