/*
 * Resolves directories through the Android context fetched from ContextService on each call;
 * initialize and uninitialize do nothing.
 */
package com.welvitia.v9.service.filesystem;

import android.content.Context;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.service.context.ContextService;

import java.io.File;

public class FileSystemServiceImpl implements FileSystemService {

    @Override
    public void initialize() {

    }

    @Override
    public void uninitialize() {

    }

    @Override
    public File getExternalFile(String dirType) {
        // getExternalFilesDir can return null when shared storage is unavailable.
        return getContext().getExternalFilesDir(dirType);
    }

    @Override
    public File getDataDirectory(String... path) {
        // getDir creates or opens a private folder inside the app's data directory, and its parent
        // is that data directory itself.
        File file = getContext().getDir("e", Context.MODE_PRIVATE).getParentFile();
        if (path != null && path.length > 0) {
            // Each segment nests one level, so ("books", "covers") yields data-dir/books/covers,
            // while null or no arguments give the data directory.
            for (String dir : path) {
                file = new File(file, dir);
            }
        }

        // mkdirs creates any missing parents, and its result is ignored, so a directory that
        // already exists is returned unchanged.
        file.mkdirs();

        return file;
    }

    // =================================================================================================================
    // Private members
    // =================================================================================================================
    private static Context getContext() {
        return ServiceProvider.get(ContextService.class).getContext();
    }
}
