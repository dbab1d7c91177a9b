/*
 * Holds the outcome of a full-text search in one epub: the ean, the keyword, a success flag, an
 * optional error message and a list of hits. toJson serialises the whole object with Gson. Callers
 * build it with success or error, then append hits with add.
 */
package com.welvitia.service.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse {

	public static final String SUCCESS = "success";
	public static final String ERROR = "error";

	private boolean success;
	private String errorMsg;
	private String ean;
	private String keyword;
	/**
	 * Stays null until the first add, so a response with no hits has a null list and Gson leaves
	 * the field out of the JSON.
	 */
	private List<SearchResponseItem> results;

	public SearchResponse() {
	}

	public SearchResponse(String ean, String keyword) {
		super();
		// The two-argument constructor starts as success; error turns the flag off afterwards.
		this.success = true;
		this.ean = ean;
		this.keyword = keyword;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getEan() {
		return ean;
	}

	public void add(SearchResponseItem item) {
		if (results == null) {
			results = new ArrayList<SearchResponseItem>();
		}

		results.add(item);
	}

	public void add(int page, String thumbUrl, String selectUrl, String match) {
		SearchResponseItem item = new SearchResponseItem(page, thumbUrl, selectUrl, match);
		add(item);
	}

	public List<SearchResponseItem> getResults() {
		return results;
	}

	public String toJson() {
		// Every field is written by reflection, so renaming a field changes its JSON key.
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public static SearchResponse success(String ean, String keyword) {
		SearchResponse response = new SearchResponse(ean, keyword);
		response.setSuccess(true);
		return response;
	}

	public static SearchResponse error(String ean, String keyword, String errorMsg) {
		SearchResponse response = new SearchResponse(ean, keyword);
		response.setSuccess(false);
		response.setErrorMsg(errorMsg);
		return response;
	}
}
