package com.welvitia.service.javascript;

import java.io.File;

/**
 * A file on disk together with the path the JavaScript side knows it by.
 */
public class JavascriptRelativeFile {

	private File file;
	private String relativePath;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	/**
	 * Null when the path names no known folder (no file): the download service asks it for every
	 * download type, and uses it only for those that are extracted into a folder.
	 */
	public String getAbsolutePath() {
		return file == null ? null : file.getAbsolutePath();
	}
}
