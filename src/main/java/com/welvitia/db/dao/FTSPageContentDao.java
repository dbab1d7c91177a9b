/*
 * Searches and counts a book's stored page text through ORMLite, with each book keyed by its ean.
 * search first narrows rows with a SQL LIKE on the stripped-content column, then scans each row's
 * stripped text in Java with indexOf. It takes the matched term and up to 30 characters of context
 * on each side from the display content at the same offsets. That relies on both columns sharing
 * character positions. SQLExceptions are printed and give a zero count or the results gathered so
 * far, never a thrown error.
 */
package com.welvitia.db.dao;

import com.welvitia.db.entities.FTSPageContentEntity;
import com.welvitia.reader.SearchController;
import com.welvitia.utils.StringUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FTSPageContentDao extends BaseDaoImpl<FTSPageContentEntity, Integer> {

    public FTSPageContentDao(ConnectionSource connectionSource, Class<FTSPageContentEntity> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Counts the rows whose ean column equals the argument, returning 0 when the query fails.
     */
    public long getCount(String ean) {
        long total = 0L;
        try {
            total = this.queryBuilder().where().eq(FTSPageContentEntity.FTS_TABLE_FIELD_EAN, ean).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return total;

    }

    public List<SearchController.EPUBPageSearch> search(String ean, String keyword) {

        List<SearchController.EPUBPageSearch> searchResults = new ArrayList<SearchController.EPUBPageSearch>();
        try {

            String sanitizedKeyword = StringUtils.stripAccents(keyword);
            // An empty pattern would become LIKE '%%' and match every page of the book, so nothing
            // is queried and an empty list is returned.
            if (sanitizedKeyword == null || sanitizedKeyword.isEmpty()) {
                return searchResults;
            }
            List<FTSPageContentEntity> entities = queryBuilder().where().eq(FTSPageContentEntity.FTS_TABLE_FIELD_EAN, ean).
                    and().like(FTSPageContentEntity.FTS_TABLE_FIELD_STRIPPED_PAGE_CONTENT, "%" + sanitizedKeyword + "%").query();
            if (entities != null) {
                for(FTSPageContentEntity entity: entities) {
                    int page = entity.getPage();
                    String pageContent = entity.getContent();
                    String pageStrippedContent = entity.getStrippedContent();

                    int nextOccurenceIndex = 0;
                    // Each pass finds the next hit at or after the current offset, and the loop
                    // ends once indexOf reports -1.
                    while (nextOccurenceIndex != -1) {
                        try {
                            nextOccurenceIndex = pageStrippedContent.indexOf(sanitizedKeyword, nextOccurenceIndex);

                            if (nextOccurenceIndex != -1) {
                                SearchController.EPUBPageSearch epubPageSearch= new SearchController.EPUBPageSearch();
                                epubPageSearch.page = page;
                                // Offsets found in the stripped text are applied to the display
                                // content, so a content string shorter than its stripped copy
                                // throws here and is caught below.
                                epubPageSearch.term = pageContent.substring(nextOccurenceIndex, nextOccurenceIndex + sanitizedKeyword.length());
                                // Example: a hit at 10 with a 5-letter keyword gives before = -20,
                                // clamped to 0, and after = 45, clamped to the content length.
                                int beforeIndex = nextOccurenceIndex - 30;
                                int afterIndex = nextOccurenceIndex + keyword.length() + 30;
                                if (beforeIndex < 0) {
                                    beforeIndex = 0;
                                }
                                epubPageSearch.beforeSearchTerm = pageContent.substring(beforeIndex, nextOccurenceIndex);
                                if (afterIndex > pageContent.length()) {
                                    afterIndex = pageContent.length();
                                }
                                epubPageSearch.afterSearchTerm = pageContent.substring(nextOccurenceIndex + keyword.length(), afterIndex);
                                searchResults.add(epubPageSearch);
                                // Jumping past the whole match keeps hits from overlapping: "aa"
                                // in "aaaa" yields offsets 0 and 2 only.
                                nextOccurenceIndex = nextOccurenceIndex + keyword.length();
                            }
                        } catch (Exception e) {
                            // A failure stops the scan of this page only; hits already added and
                            // later pages are kept.
                            e.printStackTrace();
                            break;
                        }
                    }

                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return searchResults;
    }
}
