/*
 * Serves save, read, list and delete requests against four root areas. Each public file call first
 * uses validate to check that the canonical target stays inside the chosen root. It then resolves
 * the path through getFile, which yields both the real File and the path string reported back.
 * Failures such as a missing file come back as error results carrying a message. The user root is
 * keyed by a hash of the current user's email, so it depends on a current user being present.
 */
package com.welvitia.v9.service.javascript;

import android.content.Context;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.service.filesystem.FileSystemService;
import com.welvitia.v9.utils.FileUtils;
import com.welvitia.v9.utils.MD5;
import com.welvitia.v9.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class JavascriptServiceImpl implements JavascriptService
{
    @Override
    public JavascriptSaveFileResult save(int directory, String path, String content)
    {
        // Validation runs before getFile, so a path such as "../x" that escapes the root returns
        // an error before anything is written.
        if (!validate(directory, path))
        {
            return JavascriptSaveFileResult.error("validate() == false");
        }

        JavascriptRelativeFile sourceFile = getFile(directory, path);
        File file = sourceFile.getFile();

        // Missing parent folders are created and any existing file is deleted before
        // FileUtils.writeBase64 writes the content.
        file.getParentFile().mkdirs();
        FileUtils.delete(file);
        FileUtils.writeBase64(file, content);

        return JavascriptSaveFileResult.success(sourceFile.getRelativePath());
    }

    @Override
    public JavascriptReadFileResult read(int directory, String path)
    {
        if (!validate(directory, path))
        {
            return JavascriptReadFileResult.error("validate() == false");
        }

        JavascriptRelativeFile sourceFile = getFile(directory, path);
        File file = sourceFile.getFile();
        // A missing target is reported as an error instead of being read.
        if (!file.exists())
        {
            return JavascriptReadFileResult.error("file.exists() == false");
        }

        String content = FileUtils.read(file);
        return JavascriptReadFileResult.success(sourceFile.getRelativePath(), content);
    }

    @Override
    public JavascriptListFileResult listFile(int directory, String path)
    {
        if (!validate(directory, path))
        {
            return JavascriptListFileResult.error("validate() == false");
        }

        JavascriptRelativeFile sourceFile = getFile(directory, path);
        File file = sourceFile.getFile();
        if (!file.exists())
        {
            return JavascriptListFileResult.error("directory.exists() == false");
        }

        // Together these checks ensure listFiles is called on an existing directory.
        if (!file.isDirectory())
        {
            return JavascriptListFileResult.error("isDirectory() == false");
        }

        JavascriptListFileResult returnValue = JavascriptListFileResult.success(sourceFile.getRelativePath());
        File[] files = file.listFiles();

        // Each child becomes either a directory entry with only its name or a file entry with name
        // and size, in whatever order listFiles returns, since File does not sort it.
        for (File value : files)
        {
            if (value.isDirectory())
            {
                returnValue.addDirectory(value.getName());
            }
            else
            {
                returnValue.addFile(value);
            }
        }

        return returnValue;
    }

    @Override
    public JavascriptDeleteFileResult delete(int directory, String path)
    {
        if (!validate(directory, path))
        {
            return JavascriptDeleteFileResult.error("validate() == false");
        }

        JavascriptRelativeFile sourceFile = getFile(directory, path);
        File file = sourceFile.getFile();
        if (!file.exists())
        {
            return JavascriptDeleteFileResult.error("file.exists() == false");
        }

        // FileUtils.delete receives files and directories alike, as it does in
        // InstallerServiceImpl.cleanUp, where it removes whole directories.
        FileUtils.delete(file);
        return JavascriptDeleteFileResult.success(sourceFile.getRelativePath());
    }

    @Override
    public JavascriptRelativeFile getFile(int directory, String path)
    {
        // An unknown directory value returns an object with neither file nor path set, which
        // validate treats as invalid for a non-blank path.
        JavascriptRelativeFile file = new JavascriptRelativeFile();

        if (directory == DIR_USER)
        {
            String id = getUserId();

            FileSystemService fileSystem = ServiceProvider.get(FileSystemService.class);
            // User data sits under a folder named by the email hash; for example, path notes.txt
            // is reported as /userdata/<id>/notes.txt.
            File root = fileSystem.getDataDirectory("userdata", id);

            file.setFile(!StringUtils.isNullOrBlank(path) ? new File(root, path) : root);
            file.setRelativePath("/userdata/" + id + "/" + (StringUtils.isNullOrBlank(path) ? "" : path));
        }
        else if (directory == DIR_PLUGIN)
        {
            FileSystemService fileSystem = ServiceProvider.get(FileSystemService.class);
            File root = fileSystem.getDataDirectory("webplugins");

            file.setFile(!StringUtils.isNullOrBlank(path) ? new File(root, path) : root);
            // Plugin paths are reported exactly as given with no root prefix, and a blank path is
            // reported as empty.
            file.setRelativePath(StringUtils.isNullOrBlank(path) ? "" : path);
        }
        else if (directory == DIR_EPUB)
        {
            Context context = ServiceProvider.get(ContextService.class).getContext();
            // Context.getDir returns an app-private directory that Android names
            // app_extractedepubs. The prefix is joined to the path with no separator, so the path
            // must start with a slash; for example, /123/book.opf gives
            // /app_extractedepubs/123/book.opf.
            File root = context.getDir("extractedepubs", Context.MODE_PRIVATE);

            file.setFile(!StringUtils.isNullOrBlank(path) ? new File(root, path) : root);
            file.setRelativePath("/app_extractedepubs" + (StringUtils.isNullOrBlank(path) ? "" : path));
        }
        else if (directory == DIR_COVERS)
        {
            FileSystemService fileSystem = ServiceProvider.get(FileSystemService.class);
            File root = fileSystem.getDataDirectory("covers");
            // The covers root is created here, so even the root lookup inside validate creates it.
            root.mkdirs();

            file.setFile(!StringUtils.isNullOrBlank(path) ? new File(root, path) : root);
            // One leading slash is dropped, so /a.jpg and a.jpg are both reported as
            // /covers/a.jpg.
            String relativePath = path != null && path.startsWith("/") ? path.substring(1) : path;
            file.setRelativePath("/covers/" + (StringUtils.isNullOrBlank(path) ? "" : relativePath));
        }

        return file;
    }

    private String getUserId()
    {
        // Requires UserTable to have a current user, and the same email always hashes to the same
        // folder name.
        String email = UserTable.getCurrentUser().email;
        String id = MD5.hash(email);
        return id;
    }

    @Override
    public void initialize()
    {
    }

    @Override
    public void uninitialize()
    {
    }

    private boolean validate(int directory, String path)
    {
        // A blank path refers to the root itself and passes without further checks.
        if (StringUtils.isNullOrBlank(path))
        {
            return true;
        }

        File root = getFile(directory, null).getFile();
        if (root == null)
        {
            return false;
        }

        try
        {
            // Canonical paths resolve "..", so with root /data/covers, ../x becomes /data/x and
            // fails while a/b becomes /data/covers/a/b and passes. The separator is added before
            // startsWith so that a sibling such as /data/covers2 does not count as inside
            // /data/covers.
            String base = root.getCanonicalPath();
            String target = new File(root, path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved canonically counts as invalid.
            return false;
        }
    }
}
