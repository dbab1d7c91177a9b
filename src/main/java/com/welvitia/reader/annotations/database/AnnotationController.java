/*
 * Saves and restores the annotation editor's model for the page, or page pair, shown in an open
 * EPUB, keyed by a book row and a page row. createQuery turns a page number into a PageEntity with
 * first and second page, a single-page flag and a format style. loadPageEntity ties that entity to
 * the connected user's book row and then looks it up or creates it. save serializes the shapes
 * through PageUtils and writes a JPEG cover, or deletes the row and cover once no shapes remain.
 * load and loadNonscaledModel read the model back.
 */
package com.welvitia.reader.annotations.database;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.db.UserTable;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.EPUBSingleFragment;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterContext;
import com.welvitia.reader.annotations.converter.IdenticalConverterContext;
import com.welvitia.reader.annotations.database.model.BookEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.PageFormatStyle;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.user.models.UserAuthentification;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Manages the saved models of the editor and the displayed books pages.<br>
 *  There are two scales: the scale of the book pages and the scale of the editor.<br>When we save
 * the model, we need to do his conversion before backup. This operation must be reversible
 * because if we want to change the book (modify text size) after re-loading the model,
 * we must work in the same reference mark, otherwise we lose the annotations displayed.
 * We will then have to rescale the template to the editor's reference before using it.
 *
 */
public class AnnotationController {

    private static final String TAG = "AnnotationController";

    private final Editor editor;
    private final EPUBManager epubManager;
    /**
     * Page number fixed at construction; createQuery() and createFormatStyle compare against it,
     * so showing another page needs another controller.
     */
    private final int currentPage;
    /**
     * Device viewport, computed by EPUBUtils.calculateDeviceViewport when the caller passes none.
     */
    private final Rect device;

    // EPUBSingleFragment allows you to view the front of the book, capture it
    private final EPUBSingleFragment fragment;

    /**
     * Read from the user table at construction; loadBookEntity reads its UIDUser on every lookup,
     * so it must be set before any database call.
     */
    private UserAuthentification.UserDetails connectedUser;

    /**
     * Built without a fragment, so thumbnails are rendered by EPUBUtils.renderThumbnail instead of
     * from a screen capture.
     */
    public AnnotationController(Editor editor, EPUBManager epubManager, int currentPage) {
        this(EPUBUtils.calculateDeviceViewport(), editor, epubManager, currentPage, null);
    }

    /**
     * Every other constructor delegates here; it reads the connected user straight away, so
     * construction already touches the user table.
     */
    public AnnotationController(Rect device, Editor editor, EPUBManager epubManager,
                                int currentPage, EPUBSingleFragment fragment) {

        this.device = device;
        this.editor = editor;
        this.epubManager = epubManager;
        this.currentPage = currentPage;
        this.fragment = fragment;
        initConnectedUser();
    }


    /**
     * Opens the user table, reads the connected user and closes the table; calling it again
     * replaces the stored user with the current one.
     */
    public void initConnectedUser() {
        UserTable userTable = new UserTable(Application.getContext());
        userTable.open();

        this.connectedUser = userTable.getConnected();

        userTable.close();
    }


    /**
     * Same as the main constructor but with the computed device viewport, keeping the fragment for
     * screen-capture thumbnails.
     */
    public AnnotationController(Editor editor, EPUBManager epubManager, int currentPage, EPUBSingleFragment fragment) {
        this(EPUBUtils.calculateDeviceViewport(), editor, epubManager, currentPage, fragment);
    }

    public AnnotationController(Rect device, Editor editor, EPUBManager epubManager, int currentPage) {
        this(device, editor, epubManager, currentPage, null);
    }

    public EPUBManager getEpubManager() {
        return epubManager;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public Rect getDevice() {
        return device;
    }

    /**
     * @return true if existing, false if not.
     */
    public boolean hasAnnotations() {
        // Looks the page up without creating it, so a page with no saved row reports false; a
        // database error is logged and also reports false.
        try {
            PageEntity pageEntity = loadPageEntity(false);
            return pageEntity != null;
        } catch (SQLException e) {
            Log.e(TAG, "Database error", e);
        }
        return false;
    }

    public PageEntity loadPageEntity(boolean modifiedPage) throws SQLException {
        // The book row is created when missing even on a read-only lookup, because loadBookEntity
        // always goes through createIfBookNotExists.
        BookEntity bookEntity = loadBookEntity();
        PageEntity pageEntity = createQuery();

        // A page that will be modified is created if missing, otherwise it is only looked up.
        pageEntity.setBook(bookEntity);
        // For a page about to be written, a missing row is first registered with the free-document
        // data manager, then createIfPageNotExists returns the stored row, creating it if needed.
        if (modifiedPage) {
            if (HelperFactory.getHelper().getPageDao().queryPage(pageEntity) == null) {
                CoreDataManager.getInstance().getFreeDocumentDataManager().create(pageEntity);
            }
            return HelperFactory.getHelper().getPageDao().createIfPageNotExists(pageEntity);
        } else {
            // Returns null when no row matches these pages for this book.
            return HelperFactory.getHelper().getPageDao().queryPage(pageEntity);
        }
    }

    private BookEntity loadBookEntity() throws SQLException {
        // The book is identified by the EPUB's EAN, the connected user's id, its directory and its
        // uid; createIfBookNotExists returns the stored row, inserting it if absent.
        BookEntity bookEntity = new BookEntity();
        bookEntity.setEan(epubManager.getEpub().getEAN());
        bookEntity.setUserId(this.connectedUser.UIDUser);
        bookEntity.setDirectory(epubManager.getEpub().getDirectory());
        bookEntity.setEpubUid(epubManager.getEpub().getUid());

        return HelperFactory.getHelper().getBookDao().createIfBookNotExists(bookEntity);
    }

    private PageEntity createQuery() {
        return createQuery(currentPage);
    }

    /**
     * Determines which pages are displayed on the screen for the given page number, used as the
     * query to save and restore data.
     *
     * @param pageNumber Page number to display
     * @return A page entity
     */
    public PageEntity createQuery(int pageNumber) {
        // Only the page fields, the single-page flag and the format style are filled in here; the
        // caller sets the book.
        PageEntity entity = new PageEntity();

        final int bookSize = epubManager.getTotalPageCount();

        if (epubManager.inDoublePageMode()) {
            entity.setFirstPage(pageNumber);
            // Page 0 of a book whose first page is a right spread stays alone; any other page is
            // paired with the next one. Example with bookSize 10: page 4 gives pages 4 and 5,
            // while page 9 gets no partner because 10 is out of range.
            if (!isRightSpread() || pageNumber != 0) {
                // The pre-increment changes pageNumber itself, but this branch does not read it
                // again.
                if (++pageNumber < bookSize) {
                    entity.setSecondPage(pageNumber);
                }
            }
            // A missing partner on the first or last page forces single mode; otherwise a pair is
            // kept only if the manager can show double pages. Example: page 9 of 10 has no partner
            // and is the last page, so it is single.
            if ((entity.getSecondPage() == null) && ((entity.getFirstPage() == 0) || (entity.getFirstPage() == bookSize - 1)))
                entity.setSinglePage(true);
            else
                entity.setSinglePage(!epubManager.canBeDoublePageMode());
            // Clears the partner so a single-page entity never carries a second page.
            if (entity.isSinglePage())
                entity.setSecondPage(null);
        } else {
            // Simple page mode book
            boolean casingSinglePageMode = (isRightSpread() && pageNumber == 0);
            // With a right spread, page 0 is shown alone and gets no partner.
            if (casingSinglePageMode) {
                entity.setFirstPage(pageNumber);
            } else {
                // Without a right spread, pages are paired one step later
                int pairIndex = !isRightSpread() ? pageNumber + 1 : pageNumber;
                // An even pair index means the page is the second of its pair. Without a right
                // spread, page 3 gives index 4, so the pair is 2 and 3. With a right spread, page
                // 3 is odd, so the pair is 3 and 4, and page 1 pairs with 2.
                if (pairIndex % 2 == 0) {
                    entity.setFirstPage(pageNumber - 1);
                    entity.setSecondPage(pageNumber);
                } else {
                    entity.setFirstPage(pageNumber);
                    int nextPage = pageNumber + 1;
                    // The last page of an odd run has no next page, which the single-page test
                    // below then catches.
                    if (nextPage < bookSize) {
                        entity.setSecondPage(nextPage);
                    }
                }
            }

            // Same rule as in double-page mode: no partner on the first or last page means single,
            // otherwise double display must be possible.
            if ((entity.getSecondPage() == null) && ((entity.getFirstPage() == 0) || (entity.getFirstPage() == bookSize - 1)))
                entity.setSinglePage(true);
            else
                entity.setSinglePage(!epubManager.canBeDoublePageMode());
            // In single mode the first page is reset to the requested one. This matters when the
            // pair started a page earlier: page 3, paired as 2 and 3, becomes page 3 alone if
            // double display is not possible.
            if (entity.isSinglePage()) {
                entity.setFirstPage(pageNumber);
                entity.setSecondPage(null);
            }
        }
        // The style is chosen last, because it depends on the final single-page flag and first
        // page.
        entity.setFormatStyle(createFormatStyle(entity));
        return entity;
    }

    /**
     * Tests if page 0 has a right page spread.
     *
     * @return True if the page 0 is in "right view".
     */
    public boolean isRightSpread() {
        // Only spine position 0 is consulted; the result shifts the pairing in createQuery by one
        // page.
        return epubManager.getActualPageSpread(0).equals(EPUBSpineItemref.EPUBPageSpread.page_spread_right);
    }

    public PageFormatStyle createFormatStyle(PageEntity entity) {
        // Portrait pairs are told apart by whether the controller's current page is the pair's
        // first page: if so, PORTRAIT_LEFT, otherwise PORTRAIT_RIGHT. Landscape only distinguishes
        // single from double.
        if (epubManager.isPortraitMode()) {
            if (entity.isSinglePage()) {
                return PageFormatStyle.PORTRAIT_SINGLE;
            } else {
                if (entity.getFirstPage() == currentPage) {
                    return PageFormatStyle.PORTRAIT_LEFT;
                } else {
                    return PageFormatStyle.PORTRAIT_RIGHT;
                }
            }
        } else {
            if (entity.isSinglePage()) {
                return PageFormatStyle.LANDSCAPE_SINGLE;
            } else {
                return PageFormatStyle.LANDSCAPE_DOUBLE;
            }
        }
    }

    public void save() {
        try {
            // A modifiable page is requested, so the row exists even when the model turns out
            // empty and is then deleted below.
            PageEntity entity = loadPageEntity(true);
            entity.setOrigin(true);

            ConverterContext converterContext = new ConverterContext(this, entity);

            EditorModel model = editor.getModel();
            // An empty model removes both the cover file named by the entity and the page row, so
            // no empty annotation page is kept.
            if (model.getShapes().isEmpty()) {
                File file = new File(Application.getContext().getFilesDir(), entity.getCover());
                FileUtils.deleteQuietly(file);
                HelperFactory.getHelper().getPageDao().delete(entity);
            } else {
                // Before serializing, the model's frame is replaced by the page frame from
                // createFrame.
                model.setFrame(createFrame(entity));

                String entityAnnotation = PageUtils.saveModel(converterContext, model);

                entity.setAnnotation(entityAnnotation);
                // The thumbnail is written before the row update. Failures inside createThumbnail
                // are only logged, so the annotation is still stored.
                createThumbnail(entity);

                HelperFactory.getHelper().getPageDao().update(entity);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Database error", e);
        }
    }

    /**
     * Creates a frame (models editor frame) for this single/double page.
     *
     * @param entity PageEntity
     * @return A Rect
     */
    private Rect createFrame(PageEntity entity) {
        // The viewport is computed for the entity's first page. A landscape single page gets half
        // its width, so a 2000 by 1400 viewport gives a 1000 by 1400 frame; portrait single pages
        // and all double pages use the full viewport.
        Rect vp = EPUBUtils.calculateEditorViewport(epubManager, entity.getFirstPage());
        if (entity.isSinglePage()) {
            if (epubManager.isPortraitMode()) {
                return new Rect(vp.width(), vp.height());
            } else {
                return new Rect(vp.width() / 2.0F, vp.height());
            }
        } else {
            return new Rect(vp.width(), vp.height());
        }
    }

    /**
     * Creating the thumbnail; reduction of the current view, after loading the page.
     *
     * @param entity PageEntity
     */
    private void createThumbnail(PageEntity entity) {
        FileOutputStream fos = null;
        try {
            // Writes the app-private file named by the entity's cover; the finally block closes
            // the stream quietly on every path.
            fos = Application.getContext().openFileOutput(entity.getCover(), android.content.Context.MODE_PRIVATE);
            // With a fragment, every shape is drawn on the screen capture, shifted by the editor's
            // viewport translation, then saved as JPEG at quality 80 and recycled. Without one,
            // EPUBUtils renders the thumbnail for the current page into the same stream.
            if (fragment != null) {
                Bitmap bmp = fragment.takeScreenshot();
                editor.getViewPort();
                Point viewPortTranslate = editor.getViewPortTranslate();
                Canvas canvas = new Canvas(bmp);
                canvas.translate(viewPortTranslate.x, viewPortTranslate.y);
                for (Shape shape : editor.getModel().getShapes()) {
                    shape.draw(canvas);
                }

                bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                bmp.recycle();
            } else {
                EPUBUtils.renderThumbnail(editor, epubManager, currentPage, fos);
            }
        } catch (Exception e) {
            // Any exception is logged rather than rethrown, so a failed thumbnail does not stop
            // the save.
            Log.e(TAG, "Error", e);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    public void load() {
        try {
            // With no saved row the editor gets a fresh empty model; on a database error it keeps
            // its current model.
            PageEntity pageEntity = loadPageEntity(false);
            if (pageEntity != null) {
                ConverterContext converterContext = new ConverterContext(this, pageEntity);
                editor.setModel(PageUtils.loadModel(converterContext, pageEntity.getAnnotation()));
            } else {
                editor.setModel(new EditorModel());
            }
        } catch (SQLException e) {
            Log.e(TAG, "Database error", e);
        }
    }

    /**
     * Same lookup as load, but with an IdenticalConverterContext, and the model is returned
     * instead of put into the editor. It returns null when the page has no row or the database
     * fails.
     */
    public EditorModel loadNonscaledModel() {
        try {
            PageEntity pageEntity = loadPageEntity(false);
            if (pageEntity != null) {
                Context identicalConverterContext = new IdenticalConverterContext(this, pageEntity);
                return PageUtils.loadModel(identicalConverterContext, pageEntity.getAnnotation());
            }
        } catch (SQLException e) {
            Log.e(TAG, "Database error", e);
        }
        return null;
    }

    /**
     * Maps editor coordinates to device coordinates through the saved page's ConverterContext. It
     * returns null when the page has no row or on a database error, so callers must handle null.
     */
    public Point convertPoint(float x, float y) {
        try {
            PageEntity pageEntity = loadPageEntity(false);
            if (pageEntity != null) {
                Context converterContext = new ConverterContext(this, pageEntity);
                return new Point(converterContext.translateToDeviceX(x), converterContext.translateToDeviceY(y));
            }
        } catch (SQLException e) {
            Log.e(TAG, "Database error", e);
        }
        return null;
    }

    public void updateThumbnail() {
        try {
            // As in save, an empty model deletes the row and the cover. Otherwise only the cover
            // image is refreshed and the stored annotation is left unchanged; the row is created
            // first if it was missing.
            PageEntity entity = loadPageEntity(true);
            if (editor.getModel().getShapes().isEmpty()) {
                File file = new File(Application.getContext().getFilesDir(), entity.getCover());
                FileUtils.deleteQuietly(file);
                HelperFactory.getHelper().getPageDao().delete(entity);
            } else {
                createThumbnailScreen(entity);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Database error", e);
        }

    }

    /**
     * Catching the screen; reduction of the screen capture, after loading the page
     * @param entity PageEntity
     */
    private void createThumbnailScreen(PageEntity entity) {
        FileOutputStream fos = null;
        try {
            // Unlike createThumbnail, only the bare screen capture is stored, without the shapes.
            // Opening in MODE_PRIVATE replaces any existing file, so with no fragment the cover is
            // left empty.
            fos = Application.getContext().openFileOutput(entity.getCover(), android.content.Context.MODE_PRIVATE);
            if (fragment != null) {
                Bitmap bmp = fragment.takeScreenshot();
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                bmp.recycle();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }
}
