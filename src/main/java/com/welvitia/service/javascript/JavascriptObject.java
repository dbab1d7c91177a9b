package com.welvitia.service.javascript;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base of the results returned to the JavaScript bridge. Gson writes the fields of the concrete
 * class together with success and errorMsg; null fields are left out.
 */
public class JavascriptObject {

	private boolean success;
	private String errorMsg;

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

	public String toJson() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}
}
