/*
 * Result of listing a directory: the relative path plus a list of entries. Each entry is either a
 * directory holding only its name or a file holding its name and byte length. success sets the
 * path, and entries are then appended with addDirectory and addFile.
 */
package com.welvitia.service.javascript;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JavascriptListFileResult extends JavascriptObject {
	private String path;
	private List<JavascriptFileSystem> directoryContent = new ArrayList<JavascriptFileSystem>();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		// Normalises to a trailing slash, so "docs" becomes "docs/" and "" becomes "/"; a null
		// path throws NullPointerException.
		if (!path.endsWith("/")) {
			this.path += "/";
		}
	}

	public List<JavascriptFileSystem> getDirectoryContent() {
		return directoryContent;
	}

	public void addDirectory(String name) {
		JavascriptDirectory directory = new JavascriptDirectory();
		directory.setDirectory(name);
		directoryContent.add(directory);
	}

	public void addFile(File file) {
		JavascriptFile fileEntity = new JavascriptFile();
		fileEntity.setFile(file.getName());
		// File.length gives the size in bytes at the moment of listing.
		fileEntity.setSize(file.length());
		directoryContent.add(fileEntity);
	}

	public static JavascriptListFileResult success(String path) {
		JavascriptListFileResult result = new JavascriptListFileResult();
		result.setSuccess(true);
		result.setPath(path);
		return result;
	}

	public static JavascriptListFileResult error(String errorMsg) {
		JavascriptListFileResult result = new JavascriptListFileResult();
		result.setSuccess(false);
		result.setErrorMsg(errorMsg);
		return result;
	}
}
