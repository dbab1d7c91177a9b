/*
 * Contract for file access from script code, where each call names one of four root areas by a
 * DIR_ constant and gives a path inside it, then gets a result object back.
 */
package com.welvitia.v9.service.javascript;

import com.welvitia.v9.Service;

public interface JavascriptService extends Service
{
    /**
     * Interface fields are implicitly static, and getFile chooses a root directory by comparing
     * against these values.
     */
    public final int DIR_USER = 0;
    public final int DIR_PLUGIN = 1;
    public final int DIR_EPUB = 2;
    public final int DIR_COVERS = 3;

    JavascriptSaveFileResult save(int directory, String path, String content);

    JavascriptReadFileResult read(int directory, String path);

    JavascriptListFileResult listFile(int directory, String path);

    JavascriptDeleteFileResult delete(int directory, String path);

    JavascriptRelativeFile getFile(int directory, String path);
}
