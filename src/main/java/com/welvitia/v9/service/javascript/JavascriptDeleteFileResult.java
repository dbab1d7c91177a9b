/*
 * Result of a file deletion: success records the deleted relative path and sets the success flag,
 * while error clears the flag and keeps only the message.
 */
package com.welvitia.v9.service.javascript;

public class JavascriptDeleteFileResult extends JavascriptObject
{
    /**
     * Relative path as produced by JavascriptServiceImpl.getFile; it stays null on error results.
     */
    private String deleted;

    public String getDeleted()
    {
        return this.deleted;
    }

    public void setDeleted(String deleted)
    {
        this.deleted = deleted;
    }

    public static JavascriptDeleteFileResult success(String deleted)
    {
        JavascriptDeleteFileResult returnValue = new JavascriptDeleteFileResult();
        returnValue.setDeleted(deleted);
        returnValue.setSuccess(true);
        return returnValue;
    }

    public static JavascriptDeleteFileResult error(String errorMsg)
    {
        JavascriptDeleteFileResult returnValue = new JavascriptDeleteFileResult();
        returnValue.setSuccess(false);
        returnValue.setErrorMsg(errorMsg);
        return returnValue;
    }
}
