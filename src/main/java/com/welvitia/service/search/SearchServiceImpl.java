/*
 * Runs a full-text query for a keyword in one epub and turns each hit into a response item. A
 * blank keyword returns an error at once. Otherwise the FTS dao on the editor database returns
 * page matches, and the cached EPUBManager for the ean supplies each page's file and thumbnail.
 * The database helper is closed in every case.
 */
package com.welvitia.service.search;

import android.content.Context;
import android.net.Uri;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.DatabaseHelper;
import com.welvitia.db.dao.FTSPageContentDao;
import com.welvitia.db.entities.FTSPageContentEntity;
import com.welvitia.reader.SearchController;
import com.welvitia.reader.annotations.database.EditorDatabaseHelper;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.utils.StringUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class SearchServiceImpl implements SearchService {

	@Override
	public void initialize() {
		// Nothing to initialize
	}

	@Override
	public void uninitialize() {
		// Nothing to uninitialize
	}


	@Override
	public SearchResponse search(String ean, String keyword) {
		if (StringUtils.isNullOrBlank(keyword)) {
			return SearchResponse.error(ean, keyword, "invalid keywords");
		}

		ContextService contextService = ServiceProvider.get(ContextService.class);
		Context context = contextService.getContext();
		SearchResponse response = SearchResponse.success(ean, keyword);
		DatabaseHelper.OrmHelper helper = new EditorDatabaseHelper(context);
		// The manager is used only inside the hit loop, so a search with no hits does not touch
		// it.
		EPUBManager epubManager = EpubManagerCache.get(ean);
		try {
			FTSPageContentDao dao = new FTSPageContentDao(helper.getConnectionSource(), FTSPageContentEntity.class);
			List<SearchController.EPUBPageSearch> result = dao.search(ean, keyword);
			for (SearchController.EPUBPageSearch search : result) {
				File pageFile = new File(epubManager.getAbsolutePagePath(search.page));
				File thumbFile = epubManager.getThumbFile(epubManager.getPageId(search.page), search.page);
				String boldSearch = "<em>" + search.term + "</em>";

				// Pages are zero-based in the query but one-based in the response, so page 0 is
				// reported as 1. The snippet puts the term in em tags between ellipses, e.g.
				// ...before<em>term</em>after..., and a missing thumbnail gives a null preview
				// URL.
				response.add(search.page + 1, thumbFile == null ? null : Uri.fromFile(thumbFile).toString(), Uri.fromFile(pageFile).toString(), "..."
						+ search.beforeSearchTerm + boldSearch + search.afterSearchTerm + "...");
			}
		} catch (SQLException e) {
			// A database error returns an error response instead of the partial hits.
			e.printStackTrace();
			response = SearchResponse.error(ean, keyword, "search failed: " + e.getMessage());
		} finally {
			// Closed in finally so the helper is released whether the query succeeds, fails or
			// throws.
			helper.close();
		}
		return response;
	}

}
