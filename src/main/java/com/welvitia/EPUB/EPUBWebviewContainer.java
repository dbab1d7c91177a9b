/*
 * Describes one piece of enriched content shown in a web view: its kind, its HTML, its width and
 * height, an optional parsed resource, and page, single-page and annotation flags. It only stores
 * the values callers give it.
 */
package com.welvitia.EPUB;

import com.welvitia.EPUB.parser.EPUBRessource;

public class EPUBWebviewContainer
{
  /**
   * Kinds of enrichment a container can hold; the constructor stores one and getType returns it.
   */
  public enum Enrichissement
  {
    ZOOM_IMAGE, ANALYSE_IMAGE, CALQUES, PLANS, AUDIO, HTML
  }
  
  private Enrichissement  type;
  private String            html;
  private int               width;
  private int               height;
  
  private EPUBRessource	epubResource;
  /**
   * Defaults are no annotation and a single page, and page stays 0 until setPage is called.
   */
  private boolean withAnnotation = false;
  private boolean isSinglePage = true;

  private int page;

  public boolean isSinglePage()
  {
    return isSinglePage;
  }

  public void setSinglePage(boolean singlePage)
  {
    isSinglePage = singlePage;
  }

  public int getPage()
  {
    return page;
  }

  public void setPage(int page)
  {
    this.page = page;
  }

  public void setWithAnnotation(boolean withAnnotation)
  {
    this.withAnnotation = withAnnotation;
  }
  public boolean isWithAnnotation()
  {
    return withAnnotation;
  }
  
  public EPUBWebviewContainer(Enrichissement type, String html, int width, int height)
  {
    // The four-argument form leaves the resource null, so getEpubResource can return null.
    this(type, html, width, height, null);
  }

  public EPUBWebviewContainer(Enrichissement type, String html, int width, int height, EPUBRessource epubResource)
  {
    super();
    this.type = type;
    this.html = html;
    this.width = width;
    this.height = height;
    this.epubResource = epubResource;
  }

  public Enrichissement getType()
  {
    return type;
  }

  public void setType(Enrichissement type)
  {
    this.type = type;
  }

  public String getHtml()
  {
    return html;
  }

  public void setHtml(String html)
  {
    this.html = html;
  }

  public int getWidth()
  {
    return width;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public int getHeight()
  {
    return height;
  }

  public void setHeight(int height)
  {
    this.height = height;
  }

  public EPUBRessource getEpubResource()
  {
    return epubResource;
  }

  public void setEpubResource(EPUBRessource epubResource)
  {
    this.epubResource = epubResource;
  }
}
