/*
 * Holds one plugin record in the shape Gson reads and writes, with the JSON names "_id" and "__v"
 * mapped to id and hv. Gson fills it through the empty constructor, or it is copied field by field
 * from a Plugin, and it exposes only getters.
 */
package com.welvitia.service.hermione;

import com.google.gson.annotations.SerializedName;
import com.welvitia.service.webplugin.Plugin;

import java.util.Map;

public class HermionePlugin {

    @SerializedName("_id")
    private String id;

    private String name;

    private String urlPackage;

    private String version;

    private String updateDate;

    private String creationDate;

    @SerializedName("__v")
    private int hv;

    private String urlLaunch;

    private Map<String, Object> metaData;


    public HermionePlugin() {

    }

    /**
     * The Plugin's package URL becomes urlPackage and its assets URL becomes urlLaunch; the other
     * fields come from its Hermione-prefixed getters.
     */
    public HermionePlugin(final Plugin p) {
        this.id = p.getHermioneId();
        this.name = p.getName();
        this.urlPackage = p.getPackageUrl();
        this.version = p.getHermioneVersion();
        this.updateDate = p.getHermioneUpdateDate();
        this.creationDate = p.getHermioneCreationDate();
        this.hv = p.getHermioneV();
        this.urlLaunch = p.getAssetsUrl();
        this.metaData = p.getMetaData();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrlPackage() {
        return urlPackage;
    }

    public String getUrlLaunch() {
        return urlLaunch;
    }

    public String getVersion() {
        return version;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public int getHv() {
        return hv;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }
}
