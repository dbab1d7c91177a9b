/*
 * Result of saving a file. Success carries the relative path written; error carries only a message
 * and leaves the path null. Unlike the listing result, the path is stored exactly as given.
 */
package com.welvitia.service.javascript;

public class JavascriptSaveFileResult extends JavascriptObject {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public static JavascriptSaveFileResult success(String path) {
		JavascriptSaveFileResult result = new JavascriptSaveFileResult();
		result.setPath(path);
		result.setSuccess(true);
		return result;
	}

	public static JavascriptSaveFileResult error(String errorMsg) {
		JavascriptSaveFileResult result = new JavascriptSaveFileResult();
		result.setSuccess(false);
		result.setErrorMsg(errorMsg);
		return result;
	}

}
