/*
 * Resolves files through the Android context, which is fetched from the context service on each
 * call. getDataDirectory nests each subfolder under the app files directory and creates the
 * result.
 */
package com.welvitia.service.filesystem;

import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;

import java.io.File;

public class FileSystemServiceImpl implements FileSystemService {

	@Override
	public void initialize() {
		// Nothing to initialize
	}

	@Override
	public void uninitialize() {
		// Nothing to uninitialize
	}

	@Override
	public File getExternalFile(String path) {
		ContextService contextService = ServiceProvider
				.get(ContextService.class);
		return contextService.getContext().getExternalFilesDir(path);
	}

	@Override
	public File getDataDirectory(String... subfolders) {
		ContextService contextService = ServiceProvider
				.get(ContextService.class);
		File directory = contextService.getContext().getFilesDir();
		// Each part nests under the one before it, so ("userdata", "u1") gives files/userdata/u1.
		// With no parts, the files directory itself is returned.
		for (String part : subfolders) {
			directory = new File(directory, part);
		}

		// Creates any missing levels so callers can write inside; an existing directory is left as
		// it is.
		directory.mkdirs();
		return directory;
	}
}
