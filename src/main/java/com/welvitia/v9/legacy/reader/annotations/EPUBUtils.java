/*
 * Static helpers for the annotation editor, covering three areas. The first is geometry that fits
 * an EPUB page or a two-page spread into the reader container. The second is PNG rendering of
 * editor models into app-private files. The third is lookups of the signed-in user and their
 * downloaded books. getPageInfo reads page sizes, calculatePageViewport merges them into one
 * rectangle, and calculateEditorViewport and calculateEditorScale compare its aspect ratio with
 * the device's to fit by width or by height. Page renders are found under an "editor" folder named
 * by page index, and clearAnnotationCache deletes them for a page entity.
 */
package com.welvitia.v9.legacy.reader.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.EPUB.EPUBPageInfo;
import com.welvitia.v9.legacy.EPUB.parser.EPUBSpineItemref;
import com.welvitia.v9.legacy.db.UserEPUBTable;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.editor.EditorModel;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.shared.Application;
import com.welvitia.v9.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public final class EPUBUtils {

    public static final  String EDITOR_DIR = "editor";
    private static final String TAG        = "EPUBUtils";

    private EPUBUtils() {
        throw new UnsupportedOperationException();
    }

    public static Rect calculateEditorViewport(EPUBManager epubManager, int index) {
        return calculateEditorViewport(calculateDeviceViewport(), epubManager, index);
    }

    public static Rect calculateDeviceViewport() {
        // The reader container size is computed with the toolbar height dimension and turned into
        // a Rect of that width and height.
        Point containerSize = DisplayUtils.getReaderContainerSize(Application.getContext().getResources().getDimension(R.dimen.toolbar_height));
        return new Rect(containerSize.x, containerSize.y);
    }

    /**
     * Gives the area of the device viewport that the page covers after fitting. Example: a
     * 1000x1500 page on a 1080x1920 device has ratios 0.667 and 0.5625, so it fits by width with
     * scale 1.08. The scaled height is 1620, leaving a 150 margin above and below, and the result
     * is (0, 150, 1080, 1770).
     */
    public static Rect calculateEditorViewport(Rect deviceViewport, EPUBManager epubManager, int index) {
        Rect pageViewport = calculatePageViewport(epubManager, index);
        PageInfo pageInfo = getPageInfo(epubManager, index);

        float pageRatio = pageViewport.width() / pageViewport.height();
        float deviceRatio = deviceViewport.width() / deviceViewport.height();

        if (pageRatio > deviceRatio) {
            float scale = deviceViewport.width() / pageViewport.width();

            float heightDiff = pageViewport.height() == 0 ? 0 : (deviceViewport.height() - pageViewport.height() * scale) / 2;
            // For the right page of a double spread, the left edge moves past the half of the
            // spread that belongs to the other page.
            float pagePartWidth = (pageInfo.isRightPageSpread() && pageInfo.isDouble()) ? pageViewport.width() / 2 : 0;

            return new Rect(pagePartWidth * scale, heightDiff, deviceViewport.width(), deviceViewport.height() - heightDiff);
        } else {
            // A page that is narrower than the device fits by height, is centred horizontally by
            // widthDiff and spans the full height.
            float scale = deviceViewport.height() / pageViewport.height();

            float widthDiff = (deviceViewport.width() - pageViewport.width() * scale) / 2;
            float pagePartWidth = (pageInfo.isRightPageSpread() && pageInfo.isDouble()) ? pageViewport.width() / 2 : 0;

            return new Rect(pagePartWidth * scale + widthDiff, 0, deviceViewport.width() - widthDiff, deviceViewport.height());
        }
    }

    public static Rect calculatePageViewport(EPUBManager epubManager, int index) {
        PageInfo pageInfo = getPageInfo(epubManager, index);
        return calculatePageViewport(pageInfo);
    }

    /**
     * A left spread pairs this page with the next one. A right spread repeats its own size, so
     * both count as double; any other spread is a single page.
     */
    public static PageInfo getPageInfo(EPUBManager epubManager, int index) {
        EPUBSpineItemref.EPUBPageSpread pageSpread = epubManager.getPageSpread(index);
        EPUBPageInfo pageInfo;

        pageInfo = new EPUBPageInfo(epubManager.getAbsolutePagePath(index), false);
        Rect first = new Rect(pageInfo.getWidth(), pageInfo.getHeight());

        switch (pageSpread) {
            case page_spread_left: {
                Rect second;
                try {
                    // If the next page cannot be read, for instance past the last page, the spread
                    // reuses the first page's size.
                    pageInfo = new EPUBPageInfo(epubManager.getAbsolutePagePath(index + 1), false);
                    second = new Rect(pageInfo.getWidth(), pageInfo.getHeight());
                } catch (Exception e) {
                    second = first;
                }

                return new PageInfo(pageSpread, first, second);
            }
            case page_spread_right:
                // Repeating the first size makes calculatePageViewport double the width;
                // calculateEditorViewport then offsets by half of it.
                return new PageInfo(pageSpread, first, first);
        }

        return new PageInfo(pageSpread, first, null);
    }

    /**
     * Widths add and the taller height wins, e.g. 600x900 and 600x800 give 1200x900.
     */
    public static Rect calculatePageViewport(PageInfo pageInfo) {
        if (pageInfo.isDouble()) {
            return new Rect(pageInfo.getFirst().width() + pageInfo.getSecond().width(), Math.max(pageInfo.getFirst().height(), pageInfo.getSecond().height()));
        }

        return pageInfo.getFirst();
    }

    /**
     * Differs from calculatePageViewport only in that a right spread gives its single page size
     * here.
     */
    public static Rect calculatePageThumbnailViewport(PageInfo pageInfo) {
        if (pageInfo.isDouble() && pageInfo.getPageSpread() != EPUBSpineItemref.EPUBPageSpread.page_spread_right) {
            return new Rect(pageInfo.getFirst().width() + pageInfo.getSecond().width(), Math.max(pageInfo.getFirst().height(), pageInfo.getSecond().height()));
        }

        return pageInfo.getFirst();
    }

    public static float calculateEditorScale(EPUBManager epubManager, int index) {
        return calculateEditorScale(calculateDeviceViewport(), epubManager, index);
    }

    /**
     * Uses the same fit rule as calculateEditorViewport but returns only the scale, 1.08 in that
     * example; both methods must change together.
     */
    public static float calculateEditorScale(Rect deviceViewport, EPUBManager epubManager, int index) {
        Rect pageViewport = calculatePageViewport(epubManager, index);

        float pageRatio = pageViewport.width() / pageViewport.height();
        float deviceRatio = deviceViewport.width() / deviceViewport.height();

        if (pageRatio > deviceRatio) {
            return deviceViewport.width() / pageViewport.width();
        } else {
            return deviceViewport.height() / pageViewport.height();
        }
    }

    /**
     * mkdir creates only the last folder, so the pages base directory must already exist.
     */
    public static boolean isRendered(EPUBManager epubManager, int index) {
        File editorDir = new File(epubManager.getPagesBaseDir(), EDITOR_DIR);
        editorDir.mkdir();

        return new File(editorDir, String.format("%s.png", index)).exists();
    }

    /**
     * Renders at half resolution: the bitmap is half the frame size, and the canvas is scaled by
     * 0.5 so shapes still draw in frame coordinates. For example, an 800x1200 frame gives a
     * 400x600 PNG. A frame that would give a zero width or height is skipped, because createBitmap
     * rejects zero sizes.
     */
    public static void render(EditorModel model, Bitmap tile, int backgroundColor, String path) {
        Rect frame = model.getFrame();
        int width = (int) (frame.width() * 0.5f);
        int height = (int) (frame.height() * 0.5f);

        if (width == 0 || height == 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(0.5f, 0.5f);

        Paint background = new Paint();
        background.setStyle(Paint.Style.FILL_AND_STROKE);
        // While a shader is set, the paint takes its colour from the tile, and backgroundColor
        // contributes only its alpha.
        if (tile != null) {
            background.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        background.setColor(backgroundColor);

        canvas.drawRect(model.getFrame(), background);
        for (Shape item : model.getShapes()) {
            item.draw(canvas);
        }

        FileOutputStream fs = null;
        try {
            // path is a file name in the app's private files area. A failure while opening or
            // writing is logged and leaves no file or a partial one.
            fs = Application.getContext().openFileOutput(path, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException ignored) { }
            }
        }

        // The pixels are freed whether or not the write succeeded.
        bitmap.recycle();
    }

    /**
     * Draws the shapes only, on a transparent background. When singlePage is false the bitmap is
     * twice the frame width, so a 500-wide frame yields a 500-pixel image instead of 250.
     */
    public static void renderThumbnail(EditorModel model, String path, boolean singlePage) {
        Rect frame = model.getFrame();

        int width;
        if (singlePage) {
            width = (int) (frame.width() * 0.5f);
        } else {
            width = (int) (frame.width() * 2 * 0.5f);
        }
        int height = (int) (frame.height() * 0.5f);

        if (width == 0 || height == 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(0.5f, 0.5f);

        for (Shape item : model.getShapes()) {
            item.draw(canvas);
        }

        FileOutputStream fs = null;
        try {
            fs = Application.getContext().openFileOutput(path, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException ignored) { }
            }
        }

        bitmap.recycle();
    }

    /**
     * Linear scan over the downloaded books; returns null when no match is found, including when
     * no user is connected.
     */
    public static EPUBInfo getDownloadedBookByEAN(String ean) {
        for (EPUBInfo book : getDownloadedBooks()) {
            if (book.getEAN().equals(ean)) {
                return book;
            }
        }

        return null;
    }

    /**
     * Gives an empty list when no user is connected.
     */
    public static List<EPUBInfo> getDownloadedBooks() {
        List<EPUBInfo> books = new ArrayList<>();

        UserAuthentification.UserDetails connectedUser = getConnectedUser();

        if (connectedUser != null) {
            UserEPUBTable manager = new UserEPUBTable(Application.getContext());
            manager.open();
            List<EPUBInfo> user_books = manager.listByUser(connectedUser.UIDUser);
            manager.close();

            for (EPUBInfo book : user_books) {
                if (book.isDownloaded()) {
                    books.add(book);
                }
            }
        }

        return books;
    }

    public static UserAuthentification.UserDetails getConnectedUser() {
        UserTable manager = new UserTable(Application.getContext());
        manager.open();
        UserAuthentification.UserDetails connectedUser = manager.getConnected();
        manager.close();
        return connectedUser;
    }

    public static void clearAnnotationCache(final PageEntity pageEntity) {
        try {
            // The book is refreshed from the database first, so its EAN can be read before the
            // root directory is resolved.
            HelperFactory.getHelper().getBookDao().refresh(pageEntity.getBook());
            // all directories below the book root, kept only when named like the editor dir
            Collection<File> dirs = FileUtils.listFilesAndDirs(EPUBManager.getEpubRootDirectory(pageEntity.getBook().getEan()),
                    new NotFileFilter(TrueFileFilter.INSTANCE), DirectoryFileFilter.DIRECTORY);
            // Keeps only directories named like the editor folder, at any depth below the book
            // root.
            CollectionUtils.filter(dirs, new Predicate<File>() {
                @Override
                public boolean evaluate(File file) {
                    return file.getName().equals(EDITOR_DIR);
                }
            });
            for (File editorDir : dirs) {
                // For a page entity with pages 4 and 5, this deletes 4.png, and 5.png when the
                // entity is not a single page, in every matching folder.
                FileUtils.deleteQuietly(new File(editorDir, String.format("%s.png", pageEntity.getFirstPage())));
                if (!pageEntity.isSinglePage()) {
                    FileUtils.deleteQuietly(new File(editorDir, String.format("%s.png", pageEntity.getSecondPage())));
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error", e);
        }
    }

}
