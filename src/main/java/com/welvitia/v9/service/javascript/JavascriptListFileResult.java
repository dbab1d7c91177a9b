/*
 * Result of listing a directory. success stores the path with a trailing slash and starts with an
 * empty entry list, which the caller fills through addDirectory and addFile. error carries only a
 * message and leaves the path null.
 */
package com.welvitia.v9.service.javascript;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JavascriptListFileResult extends JavascriptObject
{
    private final List<JavascriptFileSystem> directoryContent = new ArrayList<JavascriptFileSystem>();
    private String path;

    public String getPath()
    {
        return this.path;
    }

    public void setPath(String path)
    {
        // A slash is appended when missing, so "books" becomes "books/" and an empty path becomes
        // "/"; a null path throws NullPointerException at endsWith.
        this.path = path;
        if (!path.endsWith("/")) {
            this.path += "/";
        }
    }

    public List<JavascriptFileSystem> getDirectoryContent()
    {
        return this.directoryContent;
    }

    public void addDirectory(String name)
    {
        JavascriptDirectory directory = new JavascriptDirectory();
        directory.setDirectory(name);

        directoryContent.add(directory);
    }

    /**
     * Records the file's name and byte length at the time of the call; File.length() gives 0 for a
     * file that no longer exists.
     */
    public void addFile(File value)
    {
        JavascriptFile file = new JavascriptFile();
        file.setFile(value.getName());
        file.setSize(value.length());

        directoryContent.add(file);
    }

    public static JavascriptListFileResult success(String path)
    {
        JavascriptListFileResult returnValue = new JavascriptListFileResult();
        returnValue.setSuccess(true);
        returnValue.setPath(path);
        return returnValue;
    }

    public static JavascriptListFileResult error(String errorMsg)
    {
        JavascriptListFileResult returnValue = new JavascriptListFileResult();
        returnValue.setSuccess(false);
        returnValue.setErrorMsg(errorMsg);
        return returnValue;
    }
}
