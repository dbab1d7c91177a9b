/*
 * Holds the parsed text and size of one EPUB page file and writes its text to a full-text search
 * table. The constructor parses the file at once with a SAX parser whose handler receives this
 * instance, and parsed records whether that finished without an exception. parseAll defaults to
 * true and is handed to the handler as its full-parser setting. insertToSearchTable and
 * deleteFromSearchTable use the ORMLite DAO for that table, locking on the helper class.
 */
package com.welvitia.v9.legacy.EPUB;

import com.welvitia.v9.legacy.EPUB.parser.EPUBPageSaxParser;
import com.welvitia.v9.legacy.db.DatabaseHelper;
import com.welvitia.v9.legacy.db.dao.FTSPageContentDao;
import com.welvitia.v9.legacy.db.entities.FTSPageContentEntity;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.utils.Logger;
import com.welvitia.v9.utils.StringUtils;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.FileInputStream;
import java.sql.SQLException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class EPUBPageInfo{
	/**
	 * Table and column names of the search table; the EAN column is the one deleteFromSearchTable
	 * filters on.
	 */
	public static final String FTS_TABLE_FIELD_PAGE_CONTENT = "text_content";
	public static final String FTS_TABLE_NAME = "fts_page_content_table";
	public static final String FTS_TABLE_FIELD_EAN = "ean";
	public static final String FTS_TABLE_FIELD_PAGE = "page";


	private final String path;

	/**
	 * Both stay null unless set; insertToSearchTable stores searchableContents, not contents.
	 */
	private String contents, searchableContents;
	public boolean parsed = false;
	/**
	 * Stay 0 until a setter is called.
	 */
	private float width = 0, height = 0;



	public EPUBPageInfo(String path){
		this(path, true);
	}

	public EPUBPageInfo(String path, boolean parseAll){
		this.path = path;
		this.parsed = parsePackage(parseAll);
	}

	/**
	 * The stream is closed by try-with-resources. Any exception from opening the file, setting up
	 * the parser or parsing is logged with the path and gives false.
	 */
	private boolean parsePackage(boolean full){
		try(FileInputStream fis =new FileInputStream(path)){
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			EPUBPageSaxParser epubSaxParser = new EPUBPageSaxParser(this);
			epubSaxParser.setFullParser(full);
			saxParser.parse(fis, epubSaxParser);
		}catch(final Exception e){
			Logger.error("parsePackageError(), path = "+path);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setSearchableContents(String searchableContents) {
		this.searchableContents = searchableContents;
	}

	/**
	 * Adds a row holding the text and an accent-stripped copy under this EAN and page; an
	 * SQLException is only printed.
	 */
	public void insertToSearchTable(String ean, int page){
		DatabaseHelper.OrmHelper helper = HelperFactory.getHelper();
		// Locking on the helper class makes these writes wait for any other code holding the same
		// monitor.
		synchronized (DatabaseHelper.OrmHelper.class){
			try{
				FTSPageContentDao dao = new FTSPageContentDao(helper.getConnectionSource(), FTSPageContentEntity.class);
				FTSPageContentEntity entity = new FTSPageContentEntity();
				entity.setContent(searchableContents);
				entity.setStrippedContent(StringUtils.stripAccents(searchableContents));
				entity.setEan(ean);
				entity.setPage(page);
				dao.create(entity);
			}catch(SQLException e){
				e.printStackTrace();
			}	
		}
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Deletes every row for the EAN in one statement.
	 */
	public static void deleteFromSearchTable(String ean){
		DatabaseHelper.OrmHelper helper = HelperFactory.getHelper();
		synchronized (DatabaseHelper.OrmHelper.class){
			try{
				FTSPageContentDao dao = new FTSPageContentDao(helper.getConnectionSource(), FTSPageContentEntity.class);
				DeleteBuilder <FTSPageContentEntity, Integer> builder = dao.deleteBuilder();
				builder.where().eq(FTS_TABLE_FIELD_EAN, ean);
				builder.delete();
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
	}

	public String getPath() {
		return path;
	}
}
