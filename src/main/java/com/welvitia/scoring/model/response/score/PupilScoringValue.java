/*
 * Extends the shared score record with the item a pupil answered and four true/false answer flags
 * under the JSON keys response0a to response0d. Parcelling layers the subclass on the parent: the
 * parent's string and two ints go first, then itemId, then the nested DataAnswer. The Parcel
 * constructor must consume them in that same sequence after calling super. DataAnswer stores each
 * flag as one byte.
 */
package com.welvitia.scoring.model.response.score;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Boilerplate code for parsing response
 */

public class PupilScoringValue extends ScoringValue {

  @SerializedName("itemId")
  private String itemId;
  @SerializedName("dataAnswer")
  private DataAnswer dataAnswer;

  public PupilScoringValue() {
  }

  protected PupilScoringValue(Parcel in) {
    // Must run first because the parent's fields lead the Parcel; reading itemId before them would
    // shift every later value.
    super(in);
    itemId = in.readString();
    dataAnswer = in.readParcelable(DataAnswer.class.getClassLoader());
  }

  public String getItemId() {
    return itemId;
  }

  public void setItemId(String itemId) {
    this.itemId = itemId;
  }

  public DataAnswer getDataAnswer() {
    return dataAnswer;
  }

  public void setDataAnswer(DataAnswer dataAnswer) {
    this.dataAnswer = dataAnswer;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(itemId);
    dest.writeParcelable(dataAnswer, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Shadows the parent's CREATOR so that unparcelling through this class yields a
   * PupilScoringValue with its extra fields.
   */
  public static final Creator<PupilScoringValue> CREATOR = new Creator<PupilScoringValue>() {
    @Override
    public PupilScoringValue createFromParcel(Parcel in) {
      return new PupilScoringValue(in);
    }

    @Override
    public PupilScoringValue[] newArray(int size) {
      return new PupilScoringValue[size];
    }
  };

  public static class DataAnswer implements Parcelable {

    @SerializedName("response0a")
    private boolean aResponse;
    @SerializedName("response0b")
    private boolean bResponse;
    @SerializedName("response0c")
    private boolean cResponse;
    @SerializedName("response0d")
    private boolean dResponse;

    public DataAnswer() {
    }

    protected DataAnswer(Parcel in) {
      // Each flag is one byte: writeToParcel stores 1 for true and 0 for false, and any nonzero
      // byte reads back as true, so a stored 1 gives true.
      aResponse = in.readByte() != 0;
      bResponse = in.readByte() != 0;
      cResponse = in.readByte() != 0;
      dResponse = in.readByte() != 0;
    }

    public boolean isaResponse() {
      return aResponse;
    }

    public void setaResponse(boolean aResponse) {
      this.aResponse = aResponse;
    }

    public boolean isbResponse() {
      return bResponse;
    }

    public void setbResponse(boolean bResponse) {
      this.bResponse = bResponse;
    }

    public boolean iscResponse() {
      return cResponse;
    }

    public void setcResponse(boolean cResponse) {
      this.cResponse = cResponse;
    }

    public boolean isdResponse() {
      return dResponse;
    }

    public void setdResponse(boolean dResponse) {
      this.dResponse = dResponse;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Keeps the same a, b, c, d order as the reader; swapping two lines would silently exchange
      // answers, because all four values are the same size.
      dest.writeByte((byte) (aResponse ? 1 : 0));
      dest.writeByte((byte) (bResponse ? 1 : 0));
      dest.writeByte((byte) (cResponse ? 1 : 0));
      dest.writeByte((byte) (dResponse ? 1 : 0));
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public static final Creator<DataAnswer> CREATOR = new Creator<DataAnswer>() {
      @Override
      public DataAnswer createFromParcel(Parcel in) {
        return new DataAnswer(in);
      }

      @Override
      public DataAnswer[] newArray(int size) {
        return new DataAnswer[size];
      }
    };
  }
}
