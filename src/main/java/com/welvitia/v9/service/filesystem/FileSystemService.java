/*
 * Contract for finding app-specific external directories and private data subdirectories.
 */
package com.welvitia.v9.service.filesystem;

import com.welvitia.v9.Service;

import java.io.File;

public interface FileSystemService extends Service {

    File getExternalFile(String dirType);

    File getDataDirectory(String... path);
}
