/*
 * Maps an annotated page or page pair of a book to the ORMLite "pages" table, linking it to its
 * BookEntity through the book_id foreign column. The user uid and epub ean come from that book,
 * whose getters reload the book row while those fields are still null. When no title is stored,
 * one is built from the page numbers. The cover file name comes from the book id and both page
 * values, and copies are marked as not the origin.
 */
package com.welvitia.v9.legacy.reader.annotations.database.model;

import android.content.Context;
import android.text.TextUtils;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.reader.annotations.model.PageFormatStyle;
import com.welvitia.v9.shared.Application;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Page representation of the database.
 */
@DatabaseTable(tableName = PageEntity.TABLE_NAME)
public class PageEntity extends AbstractDocumentItemModel {

    public static final String ORIGIN = "data_in_carttable";

    public static final String IS_SINGLE_PAGE = "is_single_page";

    public static final String FIRST_PAGE = "first_page";

    public static final String SECOND_PAGE = "second_page";

    public static final String BOOK_ID = "book_id";

    public static final String ANNOTATION = "annotation";

    public static final String FORMAT_STYLE = "formatStyle";

    /**
     * The table name.
     */
    public static final String TABLE_NAME = "pages";

    @DatabaseField(columnName = FIRST_PAGE)
    private Integer firstPage;

    @DatabaseField(columnName = SECOND_PAGE)
    private Integer secondPage;

    @DatabaseField(columnName = FORMAT_STYLE)
    private PageFormatStyle formatStyle;

    @DatabaseField(columnName = ANNOTATION)
    private String annotation;

    /**
     * ORMLite fills a foreign field with a book that holds only its id. That is why getUserUid and
     * getEpubEan go through BookEntity getters, which refresh the row when a field is null.
     */
    @DatabaseField(columnName = BOOK_ID, foreign = true)
    private BookEntity book;

    @DatabaseField(columnName = IS_SINGLE_PAGE)
    private boolean isSinglePage;

    /**
     * Null counts as true in isOrigin, matching the column default.
     */
    @DatabaseField(columnName = ORIGIN, defaultValue = "true")
    private Boolean origin = true;

    @Override
    public boolean isOrigin() {
        if (origin == null) {
            return true;
        }
        return origin;
    }

    @Override
    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    public Integer getFirstPage() {
        return firstPage;
    }

    @Override
    public String getUserUid() {
        return getBook().getUserId();
    }

    public void setFirstPage(Integer firstPage) {
        this.firstPage = firstPage;
    }

    public Integer getSecondPage() {
        return secondPage;
    }

    public void setSecondPage(Integer secondPage) {
        this.secondPage = secondPage;
    }

    public PageFormatStyle getFormatStyle() {
        return formatStyle;
    }

    public void setFormatStyle(PageFormatStyle formatStyle) {
        this.formatStyle = formatStyle;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public BookEntity getBook() {
        return book;
    }

    public void setBook(BookEntity book) {
        this.book = book;
    }

    @Override
    public String getPrefix() {
        List<Integer> pageList = new ArrayList<>();
        // A single page shows one number and a spread shows two; firstPage 2 and secondPage 3 give
        // "3, 4".
        if (isSinglePage()) {
            pageList.add(getFirstPage() + 1);
        } else {
            pageList.add(getFirstPage() + 1);
            pageList.add(getSecondPage() + 1);
        }

        String pageString = TextUtils.join(", ", pageList);
        Context context = Application.getContext();
        return context.getString(R.string.cart_table_item_title, pageString, "");
    }

    @Override
    public void copy(AbstractDocumentItemModel other) {
        if (other instanceof PageEntity) {
            PageEntity page = (PageEntity) other;
            firstPage = page.getFirstPage();
            secondPage = page.getSecondPage();
            isSinglePage = page.isSinglePage;
            formatStyle = page.formatStyle;
            annotation = page.annotation;
            book = page.getBook();
        }
        // Unlike CaptureItemEntity.copy, this clears the origin flag and runs super.copy even when
        // other is not a PageEntity. The book reference is shared, not cloned.
        origin = false;
        super.copy(other);
    }

    @Override
    public String getTitle() {
        // A null or empty stored title falls back to a generated one; firstPage 2 on a single page
        // gives page_formatter with 3.
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        Context context = Application.getContext();
        if (isSinglePage()) {
            return context.getString(R.string.page_formatter, firstPage + 1);
        }

        return context.getString(R.string.pages_formatter, firstPage + 1, secondPage + 1);
    }

    public boolean isSinglePage() {
        return isSinglePage;
    }

    public void setSinglePage(boolean isSinglePage) {
        this.isSinglePage = isSinglePage;
    }

    @Override
    public String getCover() {
        // Uses the raw zero-based page values and the book id, so book 7 with pages 2 and 3 gives
        // "annotation-7-2-3.jpg". A null second page appears as "null" in the name.
        return String.format("annotation-%s-%s-%s.jpg", book.getId(), firstPage, secondPage);
    }

    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getFreeDocumentDataManager();
    }

    @Override
    public String getEpubEan() {
        return getBook().getEan();
    }

    @Override
    public String getShareContent() {
        // The share content is the cover file name built by getCover, not a full path.
        return getCover();
    }

}
