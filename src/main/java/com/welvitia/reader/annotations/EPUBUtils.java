/*
 * Static helpers that map EPUB pages to editor coordinates, render annotation shapes to PNG files,
 * and look up the connected user's downloaded books. getPageInfo builds a PageInfo from page
 * sizes, pairing a left spread page with the next page. The viewport and scale methods fit that
 * page area into the reader container, keeping its aspect ratio. The render methods draw editor
 * shapes at half density into per-page files under the book's editor directory or into app-private
 * files, and clearAnnotationCache deletes those page files.
 */
package com.welvitia.reader.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.Log;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.EPUBPageInfo;
import com.welvitia.EPUB.parser.EPUBSpineItemref.EPUBPageSpread;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.widget.DocumentEditorView;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
  /**
   * Subdirectory of the pages base directory where page renders are written as "<page>.png".
   * clearAnnotationCache finds these directories by this name.
   */
  public static final String EDITOR_DIR = "editor";
  private static final String TAG = "EPUBUtils";
  private EPUBUtils() {
    // Throws so that the class cannot be instantiated, even through reflection.
    throw new UnsupportedOperationException();
  }

  public static Rect calculateEditorViewport(EPUBManager epubManager, int pageNumber) {
    return calculateEditorViewport(calculateDeviceViewport(), epubManager, pageNumber);
  }


  public static Rect calculateDeviceViewport() {
    // The reader container size comes from DisplayUtils, given the toolbar height.
    Point increaseRealContainerSize = DisplayUtils.getReaderContainerSize(Application.getContext().getResources().getDimension(R.dimen.toolbar_height));
    return new Rect(increaseRealContainerSize.x, increaseRealContainerSize.y);
  }

  /**
   * Fits the page into the device while keeping its aspect ratio. For device 1000x1600 and page
   * 800x600, 1.33 > 0.625, so scale is 1.25, the page is 750 high and y = 425, giving Rect(0, 425,
   * 1000, 1175). For page 600x1200, the ratio 0.5 is below 0.625, so scale is 1.333, the width is
   * 800 and the margin is 100.
   */
  public static Rect calculateEditorViewport(Rect deviceViewport, EPUBManager epubManager, int pageNumber) {
    Rect pageViewport = calculatePageViewport(epubManager, pageNumber);
    PageInfo pageInfo = getPageInfo(epubManager, pageNumber);
    float pageRatio = pageViewport.width() / pageViewport.height();
    float deviceRatio = deviceViewport.width() / deviceViewport.height();
    float x = 0f;
    float y = 0f;
    if (pageRatio > deviceRatio) {
      float scale = deviceViewport.width() / pageViewport.width();
      // A zero page height gives no vertical offset.
      if (pageViewport.height() == 0) y = 0f;
      else y = (deviceViewport.height() - pageViewport.height() * scale) / 2f;
      // For the right page of a double spread, x is half the combined width, so the first
      // coordinate starts where the right page begins.
      if (pageInfo.isRightPageSpread() && pageInfo.isDouble()) {
        x = pageViewport.width() / 2f;
      }

      return new Rect(scale * x, y, deviceViewport.width(), deviceViewport.height() - y);
    } else {
      float scale = deviceViewport.height() / pageViewport.height();
      float margin = (deviceViewport.width() - pageViewport.width() * scale) / 2f;
      if (pageInfo.isRightPageSpread() && pageInfo.isDouble()) {
        x = pageViewport.width() / 2f;
      }

      return new Rect(scale * x + margin, y, deviceViewport.width() - margin, deviceViewport.height());
    }
  }

  public static Rect calculatePageViewport(EPUBManager epubManager, int pageNumber) {
    PageInfo pageInfo = getPageInfo(epubManager, pageNumber);
    return calculatePageViewport(pageInfo);
  }

  public static PageInfo getPageInfo(EPUBManager epubManager, int pageNumber) {
    EPUBPageSpread spread = epubManager.getPageSpread(pageNumber);
    // The first page's size comes from its file through EPUBPageInfo.
    EPUBPageInfo pageInfo = new EPUBPageInfo(epubManager.getAbsolutePagePath(pageNumber), false);
    Rect r1 = new Rect(pageInfo.getWidth(), pageInfo.getHeight());
    Rect r2;
    switch (spread) {
      // A left spread page is paired with the next page. If that page cannot be read, the first
      // page's size is used for both.
      case page_spread_left:
        try {
          EPUBPageInfo pageInfo2 = new EPUBPageInfo(epubManager.getAbsolutePagePath(pageNumber + 1), false);
          r2 = new Rect(pageInfo2.getWidth(), pageInfo2.getHeight());
          return new PageInfo(spread, r1, r2);
        } catch (Exception e) {
          return new PageInfo(spread, r1, r1);
        }
      // A right spread page is paired with itself, so the combined viewport is twice its width.
      case page_spread_right:
        r2 = r1;
        return new PageInfo(spread, r1, r2);
      default:
        // Any other spread has no second page.
        return new PageInfo(spread, r1, null);
    }
  }

  /**
   * For double pages, the widths are summed and the taller height is kept. For example, 600x800
   * and 600x900 give 1200x900.
   */
  public static Rect calculatePageViewport(PageInfo pageInfo) {
    if (pageInfo.isDouble()) {
      return new Rect(pageInfo.getFirst().width() + pageInfo.getSecond().width(),
                      Math.max(pageInfo.getFirst().height(), pageInfo.getSecond().height()));
    } else {
      return pageInfo.getFirst();
    }
  }

  /**
   * The inverse of the editor scale maps editor coordinates back to page pixels, and a density of
   * 0.5 halves the output size.
   */
  public static void renderThumbnail(Editor editor, EPUBManager epubManager, int pageNumber, OutputStream o) {
    PageInfo pageInfo = getPageInfo(epubManager, pageNumber);
    float scale = 1f / calculateEditorScale(epubManager, pageNumber);
    render(editor, o, calculatePageThumbnailViewport(pageInfo), 0f, scale, 0.5f);
  }

  /**
   * Unlike calculatePageViewport, a right spread page covers only its own width here.
   */
  public static Rect calculatePageThumbnailViewport(PageInfo pageInfo) {
    if (pageInfo.isDouble() && pageInfo.getPageSpread() != EPUBPageSpread.page_spread_right) {
      return new Rect(pageInfo.getFirst().width() + pageInfo.getSecond().width(),
                      Math.max(pageInfo.getFirst().height(), pageInfo.getSecond().height()));
    } else {
      return pageInfo.getFirst();
    }
  }

  public static float calculateEditorScale(EPUBManager epubManager, int pageNumber) {
    return calculateEditorScale(calculateDeviceViewport(), epubManager, pageNumber);
  }

  /**
   * The bitmap is the viewport size times density, so 600x800 at 0.5 gives 300x400. Translating by
   * -x*density moves shapes placed at offset x to the left edge. The bitmap is recycled once it
   * has been written.
   */
  public static void render(Editor editor, OutputStream o, Rect viewport, float x, float scale, float density) {
    Bitmap b = Bitmap.createBitmap((int)(viewport.width() * density), (int)(viewport.height() * density),
                                   Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    c.translate(-x * density, 0f);
    c.scale(scale * density, scale * density);
    editor.renderShapes(c);
    b.compress(Bitmap.CompressFormat.PNG, 100, o);
    b.recycle();
  }

  /**
   * Uses the same ratio test as calculateEditorViewport and returns the page-to-device factor. For
   * device 1000x1600 and page 800x600, it returns 1.25.
   */
  public static float calculateEditorScale(Rect deviceViewport, EPUBManager epubManager, int pageNumber) {
    Rect pageViewport = calculatePageViewport(epubManager, pageNumber);
    float pageRatio = pageViewport.width() / pageViewport.height();
    float deviceRatio = deviceViewport.width() / deviceViewport.height();
    if (pageRatio > deviceRatio) {
      return deviceViewport.width() / pageViewport.width();        
    } else {
      return deviceViewport.height() / pageViewport.height();
    }
  }

  /**
   * Writes "<page>.png" for the first page. For a double spread that is not a right spread, it
   * also writes the second page as pageNumber+1, shifted left by the first page's width.
   */
  public static void render(Editor editor, EPUBManager epubManager, int pageNumber) {
    File dir = new File(epubManager.getPagesBaseDir(), EDITOR_DIR);
    // mkdir returns false when the directory already exists, and that result is ignored.
    dir.mkdir();
    PageInfo pageInfo = getPageInfo(epubManager, pageNumber);
    float scale = 1f / calculateEditorScale(epubManager, pageNumber);
    render(editor, dir, pageInfo.getFirst(), 0f, scale, pageNumber, 0.5f);
    if (pageInfo.isDouble() && pageInfo.getPageSpread() != EPUBPageSpread.page_spread_right) {
      render(editor, dir, pageInfo.getSecond(), pageInfo.getFirst().width(), scale, pageNumber + 1, 0.5f);
    }
  }

  /**
   * Any failure is logged and can leave the file missing or partly written. The stream is closed
   * in every case.
   */
  public static void render(Editor editor, File destDir, Rect viewport, float x, float scaling, int pageNumber, float density) {
    FileOutputStream o = null;
    try {
      o = new FileOutputStream(new File(destDir, String.format("%s.png", pageNumber)));
      render(editor, o, viewport, x, scaling, density);
    } catch (Exception e) {
      Log.e(TAG, "Error", e);
    } finally {
      if (o != null) {
        try {
          o.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
  }

  public static boolean isRendered(EPUBManager epubManager, int pageNumber) {
    File dir = new File(epubManager.getPagesBaseDir(), EDITOR_DIR);
    // Checking for a render also creates the editor directory as a side effect.
    dir.mkdir();
    return new File(dir, String.format("%s.png", pageNumber)).exists();
  }

  public static void render(Editor editor, DocumentEditorView view, String path) {
    EPUBUtils.render(editor.getModel(), view.getBackgroundImage(), view.getBackgroundColor(), path);
  }

  /**
   * The output is half the frame size, so a 1200x1600 frame gives 600x800. A zero-sized result
   * returns without writing anything.
   */
  public static void render(EditorModel model, Bitmap backgroundImage, int backgroundColor, String path) {
    Rect frame = model.getFrame();
    int w = (int) (frame.width() * 0.5f);
    int h = (int) (frame.height() * 0.5f);

    if (w == 0 || h == 0) {
      return;
    }

    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    c.scale(0.5f, 0.5f);
    Paint backgroundPaint = new Paint();
    backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    // With a background image, the paint tiles that bitmap in both directions. Otherwise the fill
    // is the plain background color.
    if (backgroundImage != null) {
      backgroundPaint.setShader(new BitmapShader(backgroundImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }
    backgroundPaint.setColor(backgroundColor);


    // The background is drawn before the shapes so that the shapes stay on top.
    c.drawRect(model.getFrame(), backgroundPaint);

    for (Shape shape : model.getShapes()) {
      shape.draw(c);
    }
    FileOutputStream o = null;
    try {
      // openFileOutput takes a plain file name in app-private storage and replaces any existing
      // file. A name that contains a path separator throws, and that error is logged below.
      o = Application.getContext().openFileOutput(path, Context.MODE_PRIVATE);
      b.compress(Bitmap.CompressFormat.PNG, 100, o);
    } catch (Exception e) {
      Log.e(TAG, "Error", e);
    } finally {
      if (o != null) {
        try {
          o.close();
        } catch (IOException e1) {
          // Do nothing
        }
      }
    }
    b.recycle();
  }

  /**
   * Draws the shapes without a background. When singlePage is false, the width is doubled to hold
   * two pages: a 600x800 frame gives 600x400, against 300x400 for a single page.
   */
  public static void renderThumbnail(EditorModel model, String path, boolean singlePage) {
    Rect frame = model.getFrame();
    int w;
    if (singlePage) {
      w = (int) (frame.width() * 0.5f);
    }else{
      w = (int) (frame.width() * 2f * 0.5f);
    }
    int h = (int) (frame.height() * 0.5f);

    if (w == 0 || h == 0) {
      return;
    }

    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    
    c.scale(0.5f, 0.5f);
    for (Shape shape : model.getShapes()) {
      shape.draw(c);
    }
    FileOutputStream o = null;
    try {
      o = Application.getContext().openFileOutput(path, Context.MODE_PRIVATE);
      b.compress(Bitmap.CompressFormat.PNG, 100, o);
    } catch (Exception e) {
      Log.e(TAG, "Error", e);
    } finally {
      if (o != null) {
        try {
          o.close();
        } catch (IOException e1) {
          // Do nothing
        }
      }
    }
    b.recycle();
  }

  /**
   * Returns the first downloaded book whose EAN matches, in the order listByUser gives, or null
   * when none matches.
   */
  public static EPUBInfo getDownloadedBookByEAN(String EAN) {
    for (EPUBInfo epubInfo : getDownloadedBooks()) {
      if (epubInfo.getEAN().equals(EAN)) {
        return epubInfo;
      }
    }

    return null;
  }

  /**
   * Return All downloaded EPUB for current user.
   */
  public static List<EPUBInfo> getDownloadedBooks() {
    // When no user is connected, the list comes back empty. The table is opened only around the
    // query.
    final List<EPUBInfo> downloadedEPUBList = new ArrayList<EPUBInfo>();
    final UserDetails connectedUser = getConnectedUser();
    if (connectedUser != null) {
      final UserEPUBTable userEPUBTable = new UserEPUBTable(Application.getContext());
      userEPUBTable.open();
      List<EPUBInfo> epubInfoList = userEPUBTable.listByUser(connectedUser.UIDUser);
      userEPUBTable.close();

      for (EPUBInfo epubInfo : epubInfoList) {
        if (epubInfo.isDownloaded()) {
          downloadedEPUBList.add(epubInfo);
        }
      }
    }
    return downloadedEPUBList;
  }

  /**
   * Get current connected user
   */
  public static UserDetails getConnectedUser() {
    // Returns whatever the table reports as connected, which can be null. getDownloadedBooks
    // handles the null case.
    final UserTable userTable = new UserTable(Application.getContext());
    userTable.open();
    final UserDetails connectedUser = userTable.getConnected();
    userTable.close();
    return connectedUser;
  }
  
  public static void clearAnnotationCache(PageEntity pageEntity) {
    try {
      // Refreshes the page's book from the database so its EAN is available for the path lookup.
      HelperFactory.getHelper().getBookDao().refresh(pageEntity.getBook());
      // The file filter rejects every file, so only the directories under the book root are
      // listed, recursively. The predicate then keeps those named EDITOR_DIR.
      Collection files = FileUtils.listFilesAndDirs(EPUBManager.getEpubRootDirectory(pageEntity.getBook().getEan()), 
          new NotFileFilter(TrueFileFilter.INSTANCE), 
          DirectoryFileFilter.DIRECTORY);
      CollectionUtils.filter(files, new Predicate<File>() {
        @Override
        public boolean evaluate(File file) {
          return file.getName().equals(EDITOR_DIR);
        }
      });
      for (Object object: files) {
        File file = (File)object;
        // deleteQuietly ignores files that do not exist. The second page's file is removed only
        // for double pages.
        FileUtils.deleteQuietly(new File(file, String.format("%s.png", pageEntity.getFirstPage())));
        if (!pageEntity.isSinglePage()) {
          FileUtils.deleteQuietly(new File(file, String.format("%s.png", pageEntity.getSecondPage())));
        }
      }
    } catch (SQLException e) {
      // Only database errors are caught here.
      Log.e(TAG, "Error", e);
    }
  }
}
