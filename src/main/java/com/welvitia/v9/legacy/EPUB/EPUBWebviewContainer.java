/*
 * Carries one piece of HTML to show in a web view, along with its enrichment type, size, optional
 * resource, page number and display flags; all of these are set through the constructors and
 * setters.
 */
package com.welvitia.v9.legacy.EPUB;

import com.welvitia.v9.legacy.EPUB.parser.EPUBRessource;

public class EPUBWebviewContainer {

    /**
     * Defaults are page 0, no annotation and single page.
     */
    private int page;
    private boolean withAnnotation = false;
    private boolean isSinglePage = true;

    public enum Enrichissement {ZOOM_IMAGE,ANALYSE_IMAGE,CALQUES,PLANS,AUDIO,HTML};

    private EPUBWebviewContainer.Enrichissement type;
    private String html;
    private int width;
    private int height;
    private EPUBRessource epubResource;

    /**
     * Same as the five-argument constructor with no resource, so getEpubResource returns null
     * until a resource is set.
     */
    public EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement type, String html, int width, int height){
        this(type, html, width, height, null);
    }

    public EPUBWebviewContainer(EPUBWebviewContainer.Enrichissement type, String html, int width, int height, EPUBRessource epubRessource){
        this.type = type;
        this.html = html;
        this.width = width;
        this.height = height;
        this.epubResource = epubRessource;
    }

    public boolean isSinglePage() {
        return isSinglePage;
    }

    public void setSinglePage(boolean singlePage) {
        isSinglePage = singlePage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setWithAnnotation(boolean withAnnotation) {
        this.withAnnotation = withAnnotation;
    }

    public boolean isWithAnnotation() {
        return withAnnotation;
    }

    public EPUBWebviewContainer.Enrichissement getType() {
        return type;
    }

    public void setType(EPUBWebviewContainer.Enrichissement type) {
        this.type = type;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public EPUBRessource getEpubResource() {
        return epubResource;
    }

    public void setEpubResource(EPUBRessource epubResource) {
        this.epubResource = epubResource;
    }
}
