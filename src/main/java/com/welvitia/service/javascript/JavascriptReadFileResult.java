package com.welvitia.service.javascript;

public class JavascriptReadFileResult extends JavascriptObject {

	private String path;
	private String content;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * path is the relative path reported to the caller, content the text read from the file.
	 */
	public static JavascriptReadFileResult success(String path, String content) {
		JavascriptReadFileResult result = new JavascriptReadFileResult();
		result.setPath(path);
		result.setContent(content);
		result.setSuccess(true);
		return result;
	}

	/**
	 * Error results leave path and content null.
	 */
	public static JavascriptReadFileResult error(String errorMsg) {
		JavascriptReadFileResult result = new JavascriptReadFileResult();
		result.setSuccess(false);
		result.setErrorMsg(errorMsg);
		return result;
	}
}
