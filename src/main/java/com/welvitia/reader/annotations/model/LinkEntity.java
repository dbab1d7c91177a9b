/*
 * Stores the data of a link annotation on top of the filled base: an object id, a link type, two
 * page numbers, a user id, a title, a URL and an EAN string. Each field is annotated with the key
 * in its FIELD_ constant; most keys are snake_case while epubEan keeps camel case, so editing a
 * constant changes the stored format.
 */
package com.welvitia.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.reader.annotations.shape.LinkType;

/**
 * Objet de lien (liens internes ou externes)
 */
public class LinkEntity extends AbstractFilledEntity {
    public static final String FIELD_OBJ_ID = "obj_id";
    public static final String FIELD_LINK_TYPE = "link_type";
    public static final String FIELD_PAGE = "page";
    public static final String FIELD_PAGE_2 = "second_page";
    public static final String FIELD_USER_UID = "user_uid";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_URL = "url";
    public static final String FIELD_EPUB_EAN = "epubEan";

    /**
     * objId, page and secondPage are primitives, so they hold 0 rather than null until set; a
     * stored 0 cannot be told apart from a missing value by these fields alone.
     */
    @SerializedName(FIELD_OBJ_ID)
    protected int objId;

    /**
     * Gson reads an unrecognised link type name as null.
     */
    @SerializedName(FIELD_LINK_TYPE)
    protected LinkType linkType;

    @SerializedName(FIELD_PAGE)
    protected int page;

    @SerializedName(FIELD_PAGE_2)
    protected int secondPage;

    /**
     * The string fields are stored as given, with no trimming or validation.
     */
    @SerializedName(FIELD_USER_UID)
    protected String userUid;

    @SerializedName(FIELD_TITLE)
    protected String title;

    @SerializedName(FIELD_URL)
    protected String url;

    @SerializedName(FIELD_EPUB_EAN)
    protected String epubEan;

    public int getObjId() {
        return objId;
    }

    public void setObjId(int pObjId) {
        objId = pObjId;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkType pLinkType) {
        linkType = pLinkType;
    }

    public int getSecondPage() {
        return secondPage;
    }

    public void setSecondPage(int pSecondPage) {
        secondPage = pSecondPage;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String pUserUid) {
        userUid = pUserUid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String pTitle) {
        title = pTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String pUrl) {
        url = pUrl;
    }

    public String getEpubEan() {
        return epubEan;
    }

    public void setEpubEan(String pEpubEan) {
        epubEan = pEpubEan;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int pPage) {
        page = pPage;
    }
}
