/*
 * Persists an annotated single page or page pair of a book in the pages table and fits it into the
 * shared document item model. The entity is linked to its BookEntity through a foreign key column.
 * User id, book identifier and cover file name are derived from the linked book and the page
 * indexes. Titles and list prefixes turn the zero-based indexes into one-based numbers, and copies
 * made with copy are flagged as not original.
 */
package com.welvitia.reader.annotations.database.model;

import android.content.Context;
import android.text.TextUtils;

import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.model.PageFormatStyle;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = PageEntity.TABLE_NAME)
public class PageEntity extends AbstractDocumentItemModel {

    public static final String ORIGIN = "data_in_carttable";
    public static final String TABLE_NAME = "pages";

    public static final String FIRST_PAGE = "first_page";
    public static final String SECOND_PAGE = "second_page";
    public static final String FORMAT_STYLE = "formatStyle";
    public static final String ANNOTATION = "annotation";
    public static final String BOOK_ID = "book_id";
    public static final String IS_SINGLE_PAGE = "is_single_page";

    /**
     * Foreign field, so ORMLite stores the book's id in book_id. getUserUid, getEpubEan and
     * getCover all call through it and need it set.
     */
    @DatabaseField(columnName = BOOK_ID, foreign = true)
    private BookEntity book;

    /**
     * Zero-based index, boxed so the column may hold null; it must be set before getPrefix or
     * getTitle unbox it.
     */
    @DatabaseField(columnName = FIRST_PAGE)
    private Integer firstPage;

    /**
     * Second index of a pair, read by getPrefix and getTitle only when isSinglePage is false;
     * getCover always includes it.
     */
    @DatabaseField(columnName = SECOND_PAGE)
    private Integer secondPage;

    @DatabaseField(columnName = FORMAT_STYLE)
    private PageFormatStyle formatStyle;

    @DatabaseField(columnName = ANNOTATION)
    private String annotation;

    @DatabaseField(columnName = IS_SINGLE_PAGE)
    private boolean isSinglePage;

    /**
     * Boxed so a null column can be read; isOrigin turns null into true.
     */
    @DatabaseField(columnName = ORIGIN, defaultValue = "true")
    private Boolean origin = true;

    @Override
    public boolean isOrigin() {
        return origin == null ? true : origin;
    }

    @Override
    public void setOrigin(boolean isOrigin) {
        origin = isOrigin;
    }

    @Override
    public String getUserUid() {
        return getBook().getUserId();
    }

    public Integer getFirstPage() {
        return firstPage;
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

        ArrayList<Integer> pages = new ArrayList<>();
        if (isSinglePage()) {
            pages.add(getFirstPage() + 1);
        } else {
            pages.add(getFirstPage() + 1);
            pages.add(getSecondPage() + 1);
        }
        String pagesString = TextUtils.join(", ", pages);

        return Application.getContext().getString(R.string.cart_table_item_title, pagesString, "");
    }

    @Override
    public void copy(AbstractDocumentItemModel item) {

        if (item instanceof PageEntity) {

            PageEntity pageEntity = (PageEntity) item;

            firstPage = pageEntity.getFirstPage();
            secondPage = pageEntity.getSecondPage();
            isSinglePage = pageEntity.isSinglePage;
            formatStyle = pageEntity.formatStyle;
            annotation = pageEntity.annotation;
            book = pageEntity.getBook();

        }
        origin = false;
        super.copy(item);
    }

    @Override
    public String getTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        Context context = Application.getContext();
        if (isSinglePage()) {
            return context.getString(R.string.page_formatter, (firstPage + 1));
        } else {
            return context.getString(R.string.pages_formatter, (firstPage + 1), (secondPage + 1));
        }
    }

    public boolean isSinglePage() {
        return isSinglePage;
    }

    public void setSinglePage(boolean isSinglePage) {
        this.isSinglePage = isSinglePage;
    }

    @Override
    public String getCover() {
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
        return getCover();
    }
}
