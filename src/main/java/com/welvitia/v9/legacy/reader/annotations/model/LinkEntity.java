/*
 * Describes a link annotation on top of the inherited fill and line style: a link type, two page
 * numbers, an object id, a user uid, a title, a URL and an epubEan string, each bound by Gson to
 * the key in the matching constant.
 */
package com.welvitia.v9.legacy.reader.annotations.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.v9.legacy.reader.annotations.shape.LinkType;

public class LinkEntity extends AbstractFilledEntity {

    /**
     * The keys mix snake_case and camelCase, and FIELD_EPUB_EAN is the only camelCase one, so the
     * JSON must use these exact spellings.
     */
    public static final String FIELD_PAGE = "page";
    public static final String FIELD_PAGE_2 = "second_page";
    public static final String FIELD_OBJ_ID = "obj_id";
    public static final String FIELD_LINK_TYPE = "link_type";
    public static final String FIELD_USER_UID = "user_uid";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_URL = "url";
    public static final String FIELD_EPUB_EAN = "epubEan";

    /**
     * The int fields objId, secondPage and page default to 0 when their keys are missing, so a
     * stored 0 cannot be told apart from an absent value.
     */
    @SerializedName(FIELD_OBJ_ID)
    protected int objId;
    @SerializedName(FIELD_LINK_TYPE)
    protected LinkType linkType;
    @SerializedName(FIELD_PAGE_2)
    protected int secondPage;
    @SerializedName(FIELD_USER_UID)
    protected String userUid;
    @SerializedName(FIELD_TITLE)
    protected String title;
    /**
     * Stored as given, with no format check on the URL.
     */
    @SerializedName(FIELD_URL)
    protected String url;
    @SerializedName(FIELD_EPUB_EAN)
    protected String epubEan;
    @SerializedName(FIELD_PAGE)
    protected int page;

    public LinkEntity() {
    }

    public int getObjId() {
        return objId;
    }

    public void setObjId(int objId) {
        this.objId = objId;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    public int getSecondPage() {
        return secondPage;
    }

    public void setSecondPage(int secondPage) {
        this.secondPage = secondPage;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEpubEan() {
        return epubEan;
    }

    public void setEpubEan(String epubEan) {
        this.epubEan = epubEan;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
