package com.welvitia.service.javascript;

/**
 * Directory entry of a file listing, written as {"directory":"name"}.
 */
public class JavascriptDirectory implements JavascriptFileSystem {

	private String directory;

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}
}
