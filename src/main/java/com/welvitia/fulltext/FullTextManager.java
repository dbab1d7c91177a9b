/*
 * Builds a book's full-text search rows in the background. index puts a timed job on the
 * single-thread queue. performIndexation compares the stored row count for the book's EAN with its
 * page count, and skips the work when they match. Otherwise it clears the book's rows and inserts
 * one row per page.
 */
package com.welvitia.fulltext;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBPageInfo;
import com.welvitia.db.DatabaseHelper;
import com.welvitia.db.dao.FTSPageContentDao;
import com.welvitia.db.entities.FTSPageContentEntity;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.utils.Stopwatch;

import java.sql.SQLException;

public class FullTextManager {

    public static void index(final EPUBManager epubManager) {
        FullTextQueue.queue(new Runnable() {
            @Override
            public void run() {
                Stopwatch sw = new Stopwatch();
                sw.start("startIndexation." + epubManager.getEpub().getEAN());
                performIndexation(epubManager);
                sw.stop();
            }
        });
    }

    static void performIndexation(EPUBManager epubManager) {
        String ean = epubManager.getEpub().getEAN();
        DatabaseHelper.OrmHelper helper = HelperFactory.getHelper();
        long count = 0;
        // Locks on the helper class so the count query does not run alongside other code that
        // synchronizes on the same class.
        synchronized (DatabaseHelper.OrmHelper.class) {
            try {
                FTSPageContentDao dao = new FTSPageContentDao(helper.getConnectionSource(), FTSPageContentEntity.class);
                count = dao.getCount(ean);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // A failed query leaves count at 0, so the book is reindexed unless it has no pages. For
        // example, 120 pages with 119 stored rows triggers a full rebuild of all 120.
        if (count == epubManager.getTotalPageCount()) {
            return;
        }
        // Existing rows are removed first, so rows from an earlier, incomplete run are not kept
        // beside the new ones.
        EPUBPageInfo.deleteFromSearchTable(ean);
        for (int i = 0; i < epubManager.getTotalPageCount(); i++) {
            String pagePath = epubManager.getAbsolutePagePath(i);
            EPUBPageInfo pageInfo = new EPUBPageInfo(pagePath);
            pageInfo.insertToSearchTable(epubManager.getEpub().getEAN(), i);
        }
    }
}
