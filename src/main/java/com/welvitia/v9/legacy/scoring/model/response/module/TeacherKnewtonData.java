/*
 * Flat Parcelable model for a "knewtonData" JSON object: seven strings, one int and two string
 * lists, each bound to its JSON key for Gson and exposed through getters and setters. The Parcel
 * layout is the field sequence in writeToParcel, and the Parcel constructor reads every value back
 * in that exact order. Adding or moving a field therefore means changing both places together.
 */
package com.welvitia.v9.legacy.scoring.model.response.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Boilerplate code for parsing response
 */

public class TeacherKnewtonData implements Parcelable {

  @SerializedName("correctAnswer")
  private String correctAnswer;
  @SerializedName("moduleType2")
  private String moduleType2;
  @SerializedName("moduleType")
  private String moduleType;
  @SerializedName("learningObjective")
  private String learningObjective;
  /**
   * This is a plain int, so a missing "poolSize" key leaves it at 0 after Gson parsing.
   */
  @SerializedName("poolSize")
  private int poolSize;
  @SerializedName("taxonRecommendable")
  private String taxonRecommendable;
  @SerializedName("knewtonGraphId")
  private String knewtonGraphId;
  @SerializedName("id")
  private String id;
  /**
   * The lists stay null when the JSON lacks the key; Gson does not create an empty one.
   */
  @SerializedName("taxons")
  private List<String> taxons;
  @SerializedName("componentModules")
  private List<String> componentModules;

  public TeacherKnewtonData() {
  }

  protected TeacherKnewtonData(Parcel in) {
    correctAnswer = in.readString();
    moduleType2 = in.readString();
    moduleType = in.readString();
    learningObjective = in.readString();
    // This is the one int in the sequence and it sits between strings; reading it with readString
    // would misalign every later field.
    poolSize = in.readInt();
    taxonRecommendable = in.readString();
    knewtonGraphId = in.readString();
    id = in.readString();
    // Rebuilds the lists written by writeStringList; a list that was null when written comes back
    // as null, not as an empty list.
    taxons = in.createStringArrayList();
    componentModules = in.createStringArrayList();
  }

  public String getCorrectAnswer() {
    return correctAnswer;
  }

  public void setCorrectAnswer(String correctAnswer) {
    this.correctAnswer = correctAnswer;
  }

  public String getModuleType2() {
    return moduleType2;
  }

  public void setModuleType2(String moduleType2) {
    this.moduleType2 = moduleType2;
  }

  public String getModuleType() {
    return moduleType;
  }

  public void setModuleType(String moduleType) {
    this.moduleType = moduleType;
  }

  public String getLearningObjective() {
    return learningObjective;
  }

  public void setLearningObjective(String learningObjective) {
    this.learningObjective = learningObjective;
  }

  public int getPoolSize() {
    return poolSize;
  }

  public void setPoolSize(int poolSize) {
    this.poolSize = poolSize;
  }

  public String getTaxonRecommendable() {
    return taxonRecommendable;
  }

  public void setTaxonRecommendable(String taxonRecommendable) {
    this.taxonRecommendable = taxonRecommendable;
  }

  public String getKnewtonGraphId() {
    return knewtonGraphId;
  }

  public void setKnewtonGraphId(String knewtonGraphId) {
    this.knewtonGraphId = knewtonGraphId;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public List<String> getTaxons() {
    return taxons;
  }

  public void setTaxons(List<String> taxons) {
    this.taxons = taxons;
  }

  public List<String> getComponentModules() {
    return componentModules;
  }

  public void setComponentModules(List<String> componentModules) {
    this.componentModules = componentModules;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes in declaration order; the constructor relies on this exact order because the Parcel
    // holds no field names.
    dest.writeString(correctAnswer);
    dest.writeString(moduleType2);
    dest.writeString(moduleType);
    dest.writeString(learningObjective);
    dest.writeInt(poolSize);
    dest.writeString(taxonRecommendable);
    dest.writeString(knewtonGraphId);
    dest.writeString(id);
    // Each list is written as its size and then its strings, with -1 standing for a null list.
    dest.writeStringList(taxons);
    dest.writeStringList(componentModules);
  }

  @Override
  public int describeContents() {
    return 0;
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
}
