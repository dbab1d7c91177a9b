/*
 * Declares file operations for script callers; each takes a directory type selecting a root and a
 * path inside that root.
 */
package com.welvitia.service.javascript;

import com.welvitia.service.Service;

public interface JavascriptService extends Service {

	/**
	 * Root selectors passed as dirType; the implementation allows save and delete only for
	 * DIR_USER.
	 */
	public static final int DIR_USER = 0;
	public static final int DIR_PLUGIN = 1;
	public static final int DIR_EPUB = 2;

	JavascriptSaveFileResult save(int dirType, String path, String content);

	JavascriptReadFileResult read(int dirType, String path);

	JavascriptListFileResult listFile(int dirType, String path);

	JavascriptDeleteFileResult delete(int dirType, String path);

	JavascriptRelativeFile getFile(int dirType, String path);
	
}
