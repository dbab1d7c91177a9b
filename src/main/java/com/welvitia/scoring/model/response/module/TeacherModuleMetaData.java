/*
 * Models the "bankData" array of a JSON response as a list of items, each with an id and a nested
 * name/description value, and makes the whole tree Parcelable. Writing walks down the nesting: the
 * list is written as a typed list, each item writes its id and then its value, and the value
 * writes its two strings. Reading rebuilds the same tree through each class's CREATOR in the same
 * order. Gson fills the same fields from the JSON keys named in the annotations.
 */
package com.welvitia.scoring.model.response.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Boilerplate code for parsing response
 */
public class TeacherModuleMetaData implements Parcelable {

  @SerializedName("bankData")
  private List<BankDataItem> bankData;

  public TeacherModuleMetaData() {
  }

  protected TeacherModuleMetaData(Parcel in) {
    // Uses BankDataItem.CREATOR to rebuild each element; a list that was null when written by
    // writeTypedList comes back as null rather than empty.
    bankData = in.createTypedArrayList(BankDataItem.CREATOR);
  }

  public List<BankDataItem> getBankData() {
    return bankData;
  }

  public void setBankData(List<BankDataItem> bankData) {
    this.bankData = bankData;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the element count and then each item inline without its class name, so reading needs
    // the concrete CREATOR rather than a class loader.
    dest.writeTypedList(bankData);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<TeacherModuleMetaData> CREATOR =
      new Creator<TeacherModuleMetaData>() {
        @Override
        public TeacherModuleMetaData createFromParcel(Parcel in) {
          return new TeacherModuleMetaData(in);
        }

        @Override
        public TeacherModuleMetaData[] newArray(int size) {
          return new TeacherModuleMetaData[size];
        }
      };

  public static class BankDataItem implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("value")
    private Value value;

    public BankDataItem() {
    }

    protected BankDataItem(Parcel in) {
      id = in.readString();
      // writeParcelable stores the value's class name before its fields, so the class loader is
      // needed to find Value's CREATOR again; a null value round-trips as null.
      value = in.readParcelable(Value.class.getClassLoader());
    }

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public Value getValue() {
      return value;
    }

    public void setValue(Value value) {
      this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(id);
      dest.writeParcelable(value, flags);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public static final Creator<BankDataItem> CREATOR = new Creator<BankDataItem>() {
      @Override
      public BankDataItem createFromParcel(Parcel in) {
        return new BankDataItem(in);
      }

      @Override
      public BankDataItem[] newArray(int size) {
        return new BankDataItem[size];
      }
    };

    public static class Value implements Parcelable {

      @SerializedName("name")
      private String name;
      @SerializedName("description")
      private String description;

      public Value() {
      }

      protected Value(Parcel in) {
        name = in.readString();
        description = in.readString();
      }

      public String getName() {
        return name;
      }

      public void setName(String name) {
        this.name = name;
      }

      public String getDescription() {
        return description;
      }

      public void setDescription(String description) {
        this.description = description;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        // The two strings go in a fixed order; the Parcel constructor above reads them back name
        // first.
        dest.writeString(name);
        dest.writeString(description);
      }

      @Override
      public int describeContents() {
        return 0;
      }

      public static final Creator<Value> CREATOR = new Creator<Value>() {
        @Override
        public Value createFromParcel(Parcel in) {
          return new Value(in);
        }

        @Override
        public Value[] newArray(int size) {
          return new Value[size];
        }
      };
    }
  }
}
