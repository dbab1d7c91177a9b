/*
 * Result of saving a file: success stores the saved relative path and sets the success flag, while
 * error clears the flag and keeps only the message.
 */
package com.welvitia.v9.service.javascript;

public class JavascriptSaveFileResult extends JavascriptObject
{
    private String absolutePath;
    /**
     * Relative path reported back to the caller; it stays null on error results.
     */
    private String path;

    public String getPath()
    {
        return this.path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public static JavascriptSaveFileResult success(String path)
    {
        JavascriptSaveFileResult returnValue = new JavascriptSaveFileResult();
        returnValue.setPath(path);
        returnValue.setSuccess(true);
        return returnValue;
    }

    public static JavascriptSaveFileResult error(String errorMsg)
    {
        JavascriptSaveFileResult returnValue = new JavascriptSaveFileResult();
        returnValue.setSuccess(false);
        returnValue.setErrorMsg(errorMsg);
        return returnValue;
    }
}
