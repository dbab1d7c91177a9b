/*
 * Result of a file deletion. Success carries the relative path that was deleted; error carries
 * only a message and leaves deleted null. The flags are set through the inherited setters.
 */
package com.welvitia.service.javascript;

public class JavascriptDeleteFileResult extends JavascriptObject {
	private String deleted;

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public static JavascriptDeleteFileResult success(String deleted) {
		JavascriptDeleteFileResult result = new JavascriptDeleteFileResult();
		result.setDeleted(deleted);
		result.setSuccess(true);
		return result;
	}

	public static JavascriptDeleteFileResult error(String errorMsg) {
		JavascriptDeleteFileResult result = new JavascriptDeleteFileResult();
		result.setSuccess(false);
		result.setErrorMsg(errorMsg);
		return result;
	}
}
