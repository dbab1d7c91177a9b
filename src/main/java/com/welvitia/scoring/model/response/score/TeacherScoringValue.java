/*
 * Extends the shared score record with a teacher-side answer made of a component string and a
 * top/left position, all filled from JSON by Gson. Parcelling nests three levels: first the
 * parent's fields, then DataAnswer written with its class name, which in turn writes component and
 * then Position. Reading mirrors each step with the matching class loader and CREATOR. This
 * DataAnswer is a different nested class from the one in the pupil variant, even though the simple
 * name is the same.
 */
package com.welvitia.scoring.model.response.score;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Boilerplate code for parsing response
 */

public class TeacherScoringValue extends ScoringValue implements Parcelable {

  @SerializedName("dataAnswer")
  private DataAnswer dataAnswer;

  public TeacherScoringValue() {
  }

  protected TeacherScoringValue(Parcel in) {
    // Parent fields come first in the Parcel, so super must read them before dataAnswer.
    super(in);
    dataAnswer = in.readParcelable(DataAnswer.class.getClassLoader());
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
    dest.writeParcelable(dataAnswer, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Hides ScoringValue.CREATOR so that a Parcel written for this class is rebuilt as this
   * subclass, including dataAnswer.
   */
  public static final Creator<TeacherScoringValue> CREATOR = new Creator<TeacherScoringValue>() {
    @Override
    public TeacherScoringValue createFromParcel(Parcel in) {
      return new TeacherScoringValue(in);
    }

    @Override
    public TeacherScoringValue[] newArray(int size) {
      return new TeacherScoringValue[size];
    }
  };

  public static class DataAnswer implements Parcelable {

    @SerializedName("component")
    private String component;
    @SerializedName("position")
    private Position position;

    public DataAnswer() {
    }

    protected DataAnswer(Parcel in) {
      component = in.readString();
      // Passing Position's class loader lets the stored class name resolve to Position.CREATOR; a
      // null position is written as null and read back as null.
      position = in.readParcelable(Position.class.getClassLoader());
    }

    public Position getPosition() {
      return position;
    }

    public void setPosition(Position position) {
      this.position = position;
    }

    public String getComponent() {
      return component;
    }

    public void setComponent(String component) {
      this.component = component;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(component);
      dest.writeParcelable(position, flags);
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

    public static class Position implements Parcelable {

      @SerializedName("top")
      private int top;
      @SerializedName("left")
      private int left;

      public Position() {
      }

      /**
       * Reads top before left, matching writeToParcel; the getters below are declared in the other
       * order, but their order has no effect.
       */
      protected Position(Parcel in) {
        top = in.readInt();
        left = in.readInt();
      }

      public int getLeft() {
        return left;
      }

      public void setLeft(int left) {
        this.left = left;
      }

      public int getTop() {
        return top;
      }

      public void setTop(int top) {
        this.top = top;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(top);
        dest.writeInt(left);
      }

      @Override
      public int describeContents() {
        return 0;
      }

      public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
          return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
          return new Position[size];
        }
      };
    }
  }
}
