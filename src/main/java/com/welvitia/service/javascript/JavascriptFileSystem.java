/*
 * Empty marker type shared by listed file and directory entries.
 */
package com.welvitia.service.javascript;

public interface JavascriptFileSystem {
}
