/*
 * Declares keyword search within one epub, given by its ean.
 */
package com.welvitia.service.search;

import com.welvitia.service.Service;

public interface SearchService extends Service {
	public SearchResponse search(String ean, String keyword);
}
