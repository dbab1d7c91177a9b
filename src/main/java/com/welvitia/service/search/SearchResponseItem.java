/*
 * One search hit: page number, match snippet, preview URL and target URL. The constructor stores
 * thumbUrl as previewUrl and selectUrl as url, and these field names are the keys Gson writes.
 */
package com.welvitia.service.search;

public class SearchResponseItem {
	private int page;
	private String match;
	private String previewUrl;
	private String url;

	public SearchResponseItem() {
	}

	public SearchResponseItem(int page, String thumbUrl, String selectUrl, String match) {
		super();
		this.page = page;
		this.match = match;
		this.previewUrl = thumbUrl;
		this.url = selectUrl;
	}

	public int getPage() {
		return page;
	}

	public String getMatch() {
		return match;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getUrl() {
		return url;
	}
}
