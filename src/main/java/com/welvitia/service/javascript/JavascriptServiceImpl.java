/*
 * Reads, writes, lists and deletes files under one of three roots: a per-user data folder, a
 * plugins folder and the extracted epubs folder. Each operation first rejects paths that validate
 * finds outside the chosen root. It then resolves the path with getFile, which returns both the
 * real File and the path reported back to the caller. Save and delete are limited to the user
 * root, while read and list work on all three. Checked failures come back as error results
 * carrying a message.
 */
package com.welvitia.service.javascript;

import android.content.Context;

import com.welvitia.db.UserTable;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.filesystem.FileSystemService;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class JavascriptServiceImpl implements JavascriptService {

	@Override
	public void initialize() {
	}

	@Override
	public void uninitialize() {
	}

	@Override
	public JavascriptSaveFileResult save(int dirType, String path, String content) {
		// Only the user root is writable; plugin and epub roots are refused before any path check.
		if (dirType != JavascriptService.DIR_USER) {
			return JavascriptSaveFileResult.error("dirType != JavascriptService.DIR_USER");
		}
		if (!validate(dirType, path)) {
			return JavascriptSaveFileResult.error("validate() == false");
		}

		JavascriptRelativeFile relativeFile = getFile(dirType, path);
		File file = relativeFile.getFile();
		// A path in a folder not made yet gets its folders first, or nothing would be written.
		file.getParentFile().mkdirs();
		// Any existing file at the path is deleted before the content is written.
		FileUtils.delete(file);
		FileUtils.write(file, content);
		return JavascriptSaveFileResult.success(relativeFile.getRelativePath());
	}

	@Override
	public JavascriptReadFileResult read(int dirType, String path) {
		if (!validate(dirType, path)) {
			return JavascriptReadFileResult.error("validate() == false");
		}

		JavascriptRelativeFile relativeFile = getFile(dirType, path);
		File file = relativeFile.getFile();
		if (!file.exists()) {
			return JavascriptReadFileResult.error("file.exists() == false");
		}

		String content = FileUtils.read(file);
		return JavascriptReadFileResult.success(relativeFile.getRelativePath(), content);
	}

	@Override
	public JavascriptListFileResult listFile(int dirType, String path) {
		if (!validate(dirType, path)) {
			return JavascriptListFileResult.error("validate() == false");
		}

		JavascriptRelativeFile relativeFile = getFile(dirType, path);
		File file = relativeFile.getFile();
		if (!file.exists()) {
			return JavascriptListFileResult.error("directory.exists() == false");
		}
		if (!file.isDirectory()) {
			return JavascriptListFileResult.error("isDirectory() == false");
		}

		JavascriptListFileResult result = JavascriptListFileResult.success(relativeFile.getRelativePath());
		// Entries follow the order listFiles returns, which is not sorted. Each subdirectory
		// contributes only its name, each file its name and size.
		for (File innerFile : file.listFiles()) {
			if (innerFile.isDirectory()) {
				result.addDirectory(innerFile.getName());
			} else {
				result.addFile(innerFile);
			}
		}
		return result;
	}

	@Override
	public JavascriptDeleteFileResult delete(int dirType, String path) {
		// As with save, deletion is allowed only in the user root.
		if (dirType != JavascriptService.DIR_USER) {
			return JavascriptDeleteFileResult.error("dirType != JavascriptService.DIR_USER");
		}
		if (!validate(dirType, path)) {
			return JavascriptDeleteFileResult.error("validate() == false");
		}

		JavascriptRelativeFile relativeFile = getFile(dirType, path);
		File file = relativeFile.getFile();
		if (!file.exists()) {
			return JavascriptDeleteFileResult.error("file.exists() == false");
		}

		FileUtils.delete(file);
		return JavascriptDeleteFileResult.success(relativeFile.getRelativePath());
	}

	/**
	 * Maps dirType and path to a File and the path reported to callers. For the user root the
	 * reported path starts at /userdata, e.g. user u1 and path notes/a.txt give
	 * /userdata/u1/notes/a.txt. For the plugin and epub roots it is the path as given. A blank
	 * path selects the root itself. The user and plugin roots are created on the way through
	 * getDataDirectory, and an unknown dirType leaves the object unset.
	 */
	@Override
	public JavascriptRelativeFile getFile(int dirType, String path) {
		JavascriptRelativeFile relativeFile = new JavascriptRelativeFile();
		if (dirType == JavascriptService.DIR_USER) {
			String userId = getUserId();
			File sourceFolder = ServiceProvider.get(FileSystemService.class).getDataDirectory("userdata", userId);
			relativeFile.setFile(StringUtils.isNullOrBlank(path) ? sourceFolder : new File(sourceFolder, path));
			relativeFile.setRelativePath("/userdata/" + userId + "/" + (StringUtils.isNullOrBlank(path) ? "" : path));
		} else if (dirType == JavascriptService.DIR_PLUGIN) {
			File sourceFolder = ServiceProvider.get(FileSystemService.class).getDataDirectory("webplugins");
			relativeFile.setFile(StringUtils.isNullOrBlank(path) ? sourceFolder : new File(sourceFolder, path));
			relativeFile.setRelativePath(StringUtils.isNullOrBlank(path) ? "" : path);
		} else if (dirType == JavascriptService.DIR_EPUB) {
			// Context.getDir returns the app directory named with the app_ prefix, creating it if
			// needed.
			File cacheFolder = ServiceProvider.get(ContextService.class).getContext().getDir("extractedepubs", Context.MODE_PRIVATE);
			relativeFile.setFile(StringUtils.isNullOrBlank(path) ? cacheFolder : new File(cacheFolder, path));
			relativeFile.setRelativePath(StringUtils.isNullOrBlank(path) ? "" : path);
		}
		return relativeFile;
	}

	private String getUserId() {
		// Needs a current user row; its UIDUser names the user's data folder.
		return UserTable.getCurrentUser().UIDUser;
	}

	/**
	 * Accepts a path only if its canonical form stays inside the canonical root; a blank path is
	 * the root itself and passes. Canonical paths resolve .. and symbolic links, so notes/../../x
	 * is rejected. The separator is added to the base before the prefix test so that userdata/u10
	 * is not taken as inside userdata/u1.
	 */
	private boolean validate(int dirType, String path) {
		if (StringUtils.isNullOrBlank(path)) {
			return true;
		}
		File base = getFile(dirType, "").getFile();
		File target = getFile(dirType, path).getFile();
		if (base == null || target == null) {
			return false;
		}
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
		} catch (IOException e) {
			return false;
		}
	}
}
