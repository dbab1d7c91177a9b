/*
 * The three personal-space kinds, each matching one payload field of PersonalDocument.
 */
package com.welvitia.sync.model;

public enum PersonalDocumentType {
    FREE, FOLDER, NOTE;
}
