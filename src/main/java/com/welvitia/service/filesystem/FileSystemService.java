/*
 * Declares the service that resolves external files and app data directories.
 */
package com.welvitia.service.filesystem;

import com.welvitia.service.Service;

import java.io.File;

public interface FileSystemService extends Service {
	public File getExternalFile(String path);

	public File getDataDirectory(String... subfolders);
}
