/*
 * Sets up the coordinate Context for an annotation page from the AnnotationController's device
 * viewport, EPUB manager and current page, then picks the x offset from the PageEntity layout.
 */
package com.welvitia.reader.annotations.converter;

import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.model.PageEntity;

public class ConverterContext extends AbstractConverterContext {
    private AnnotationController annotationController;
    private PageEntity pageEntity;

    public ConverterContext(AnnotationController annotationController, PageEntity pageEntity) {
        super(annotationController.getDevice(), annotationController.getEpubManager(), annotationController.getCurrentPage());
        this.annotationController = annotationController;
        this.pageEntity = pageEntity;
        init();
    }

    private void init() {
        int page = annotationController.getCurrentPage();
        // A single page is shifted only on a right spread at page 0, where the offset is page 0's
        // own width. On a two-page entity the first page is not shifted and the other one is: with
        // pages 4 and 5, current page 5 is offset by page 4's width.
        if (pageEntity.isSinglePage()) {
            if (annotationController.isRightSpread() && page == 0) {
                setTranslateForPage(page);
            } else {
                setNoTranslate();
            }
        } else {
            if (pageEntity.getFirstPage() == page) {
                setNoTranslate();
            } else {
                setTranslateForPage(page);
            }
        }
    }
}
