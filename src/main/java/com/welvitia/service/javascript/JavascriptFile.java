package com.welvitia.service.javascript;

/**
 * File entry of a file listing, written as {"file":"name","size":bytes}.
 */
public class JavascriptFile implements JavascriptFileSystem {

	private String file;
	private long size;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
