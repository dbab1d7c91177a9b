/*
 * Lists the two document kinds, notes and folders, as enum constants.
 */
package com.welvitia.documents;

public enum DocumentType {
    NOTE, FOLDER;
}
