/*
 * Gson-mapped metadata block of a teacher module, holding an answer, module types, a learning
 * objective, a pool size, a graph id, an id, taxons and component modules, with plain getters and
 * setters. It implements Parcelable directly, without a superclass, so the Parcel constructor and
 * writeToParcel alone define its layout: seven strings and one int in fixed order, then two string
 * lists. TeacherModuleId reads and writes it as a nested parcelable.
 */
package com.welvitia.scoring.model.response.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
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
     * poolSize is a primitive int, so a missing JSON key leaves it at 0 after parsing. It travels
     * through the Parcel with writeInt and readInt.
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
     * taxons and componentModules stay null when their JSON keys are absent. Parcel writes a null
     * list as length -1 and createStringArrayList returns null for it, so a null list survives a
     * round trip.
     */
    @SerializedName("taxons")
    private List<String> taxons;

    @SerializedName("componentModules")
    private List<String> componentModules;

    public TeacherKnewtonData() {
    }

    /**
     * Reads follow writeToParcel exactly: four strings, the int poolSize, three more strings, then
     * the two lists. Parcel stores no field names, so swapping two string reads would silently
     * exchange their values.
     */
    protected TeacherKnewtonData(Parcel in) {
        correctAnswer = in.readString();
        moduleType2 = in.readString();
        moduleType = in.readString();
        learningObjective = in.readString();
        poolSize = in.readInt();
        taxonRecommendable = in.readString();
        knewtonGraphId = in.readString();
        id = in.readString();
        // createStringArrayList always builds a new ArrayList, whatever List type was written.
        taxons = in.createStringArrayList();
        componentModules = in.createStringArrayList();
    }

    public static final Parcelable.Creator<TeacherKnewtonData> CREATOR = new Parcelable.Creator<TeacherKnewtonData>() {
        public TeacherKnewtonData createFromParcel(Parcel in) {
            return new TeacherKnewtonData(in);
        }

        public TeacherKnewtonData[] newArray(int size) {
            return new TeacherKnewtonData[size];
        }
    };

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

    /**
     * The list getters return the stored list itself, so changes made by callers show up in this
     * object.
     */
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
        dest.writeString(correctAnswer);
        dest.writeString(moduleType2);
        dest.writeString(moduleType);
        dest.writeString(learningObjective);
        dest.writeInt(poolSize);
        dest.writeString(taxonRecommendable);
        dest.writeString(knewtonGraphId);
        dest.writeString(id);
        dest.writeStringList(taxons);
        dest.writeStringList(componentModules);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
