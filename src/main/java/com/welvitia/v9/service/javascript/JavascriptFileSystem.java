/*
 * Common type for directory listing entries, holding both file and directory entries.
 */
package com.welvitia.v9.service.javascript;

public interface JavascriptFileSystem
{
}
