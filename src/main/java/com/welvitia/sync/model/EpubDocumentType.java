/*
 * Kinds of epub-attached sync documents. The UNKNOWN constants hold places so the named ones sit
 * at fixed ordinals: NOTE 3, ANNOTATION 4, CAPTURE 5, BOOKMARK 6, PAGECONTEXT 12.
 */
package com.welvitia.sync.model;

import com.welvitia.reader.annotations.database.model.PageEntity;

public enum EpubDocumentType {
    UNKNOWN_0,
    UNKNOWN_1,
    UNKNOWN_2,
    NOTE,
    /**
     * The only constant given a model class and an entity class. All others get null for both.
     */
    ANNOTATION(PageEntity.class, AnnotationDocumentEntity.class),
    CAPTURE,
    BOOKMARK,
    UNKNOWN_7,
    UNKNOWN_8,
    UNKNOWN_9,
    UNKNOWN_10,
    UNKNOWN_11,
    PAGECONTEXT;

    private Class<?> modelClass;
    private Class<?> entityClass;

    /**
     * Used by every constant without arguments, leaving both classes null.
     */
    EpubDocumentType() {
        this(null, null);
    }

    EpubDocumentType(Class<?> modelClass, Class<?> entityClass) {
        this.modelClass = modelClass;
        this.entityClass = entityClass;
    }

    public Class<?> getModelClass() {
        return modelClass;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }
}
