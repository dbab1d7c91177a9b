/*
 * Parses one EPUB page file with a SAX handler as soon as it is constructed, and records success
 * in parsed. The handler is given this instance and can set the page text, searchable text and
 * page size on it. The searchable text can then be written to a full-text search table through the
 * ORM helper, or removed from it by EAN. Both operations lock on the OrmHelper class, so they
 * never run at the same time as each other.
 */
package com.welvitia.EPUB;

import com.welvitia.EPUB.parser.EPUBPageSaxParser;
import com.welvitia.db.DatabaseHelper;
import com.welvitia.db.dao.FTSPageContentDao;
import com.welvitia.db.entities.FTSPageContentEntity;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class EPUBPageInfo
{
  /**
   * Table and column names of the full-text page table; the EAN column name is used in the delete
   * query.
   */
  public static final String FTS_TABLE_NAME   = "fts_page_content_table";
  public static final String FTS_TABLE_FIELD_EAN   = "ean";
  public static final String FTS_TABLE_FIELD_PAGE   = "page";
  public static final String FTS_TABLE_FIELD_PAGE_CONTENT   = "text_content";
  private String              path;
  
  private String              contents;
  private String              searchableContents;

  public boolean              parsed = false;
  
  private float               width = 0;
  private float               height = 0;
  
  public EPUBPageInfo(String path)
  {
    // The one-argument form passes true for onlyLinks.
    this(path, true);
  }
  public EPUBPageInfo(String path, boolean onlyLinks)
  {
    super();
    this.path = path;
    // Parsing runs in the constructor, so a failed parse still yields an object, with parsed set
    // to false.
    parsed = parsePackage(onlyLinks);
  }

  /**
   * Stores searchableContents twice, once as is and once with accents stripped, under the given
   * EAN and page number; SQL errors are printed and otherwise ignored.
   */
  public void insertToSearchTable(String ean , int pageNum)
  {
    DatabaseHelper.OrmHelper mOrmHelper =  HelperFactory.getHelper();
    synchronized (DatabaseHelper.OrmHelper.class) {
      try {
        FTSPageContentDao fTSContentDao = new FTSPageContentDao(mOrmHelper.getConnectionSource(),FTSPageContentEntity.class);
        FTSPageContentEntity fPageContent = new FTSPageContentEntity();

        fPageContent.setContent(searchableContents);
        fPageContent.setStrippedContent(StringUtils.stripAccents(searchableContents));
        fPageContent.setEan(ean);
        fPageContent.setPage(pageNum);

        fTSContentDao.create(fPageContent);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Deletes every row whose ean column equals the given EAN, under the same lock as the insert.
   */
  public static void deleteFromSearchTable(String ean )
  {
    DatabaseHelper.OrmHelper mOrmHelper =  HelperFactory.getHelper();
    synchronized (DatabaseHelper.OrmHelper.class) {
      try {
        FTSPageContentDao fTSContentDao = new FTSPageContentDao(mOrmHelper.getConnectionSource(),FTSPageContentEntity.class);

        DeleteBuilder<FTSPageContentEntity, Integer> deleteBuilder =  fTSContentDao.deleteBuilder();

        deleteBuilder.where().eq(FTS_TABLE_FIELD_EAN,ean);

        deleteBuilder.delete();
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  private boolean parsePackage(boolean onlyLinks)
  {
    boolean result = true;
    {
      FileInputStream         fileInput     = null;
      try
      {
        fileInput = new FileInputStream(path);

        SAXParserFactory        spf           = SAXParserFactory.newInstance();
        SAXParser               sp            = spf.newSAXParser();
        EPUBPageSaxParser       h             = new EPUBPageSaxParser(this);
        // The onlyLinks flag is handed unchanged to setFullParser.
        h.setFullParser(onlyLinks);
        sp.parse(fileInput, h);
      }
      catch (Exception e)
      {
        // Any exception, including a missing file or malformed XML, is logged and turns the result
        // to false.
        Logger.error("parsePackageError(), path = "+path);
        e.printStackTrace();
        result = false;
      }
      finally
      {
        // The stream is closed in every case, and a failure to close it is only printed.
        if (fileInput != null)
        {
          try
          {
            fileInput.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    return result;
  }
  
  public String getContents()
  {
    return contents;
  }
  
  public void setContents(String contents)
  {
    this.contents = contents;
  }

  public void setSearchableContents(String searchableContents) {
    this.searchableContents = searchableContents;
  }

  public float getWidth()
  {
    return width;
  }

  public void setWidth(float width)
  {
    this.width = width;
  }

  public float getHeight()
  {
    return height;
  }

  public void setHeight(float height)
  {
    this.height = height;
  }
  
  public String getPath()
  {
    return path;
  }
  
}
