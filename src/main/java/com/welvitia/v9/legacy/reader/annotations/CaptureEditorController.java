/*
 * Stores reader page captures: it copies a captured image into the book's captures directory,
 * records it as a CaptureItemEntity with the current page, orientation and a converted frame, and
 * reads such records back. The signed-in user is loaded from UserTable when the controller is
 * built, and both save and the book query use its UIDUser. Call initConnectedUser again if the
 * signed-in user may have changed since then. Failures in save and in the queries are logged and
 * come back as a null result.
 */
package com.welvitia.v9.legacy.reader.annotations;

import android.util.Log;

import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterServiceFactory;
import com.welvitia.v9.legacy.reader.annotations.converter.SimpleConverterContext;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.model.RectEntity;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.shared.Application;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CaptureEditorController {

    public static final String CAPTURES_DIR = "captures";
    private static final String TAG         = "CaptureController";

    /**
     * Read once at construction; if it is null, save and query(String) dereference it inside their
     * try blocks and so return null.
     */
    private UserAuthentification.UserDetails connectedUser;

    public CaptureEditorController() {
        super();
        initConnectedUser();
    }

    public void initConnectedUser() {
        UserTable manager = new UserTable(Application.getContext());
        manager.open();
        connectedUser = manager.getConnected();
        manager.close();
    }

    public CaptureItemEntity save(EPUBManager epubManager, String filePath, File image, Rect frame) {
        try {
            CaptureItemEntity entity = new CaptureItemEntity();
            entity.setOrigin(true);
            entity.setTitle(filePath);
            entity.setEpubEan(epubManager.getEpub().getEAN());
            entity.setIsReady(true);

            File baseDir = new File(epubManager.getEpub().getDirectory(), CAPTURES_DIR);
            baseDir.mkdirs();

            // The name is the current page number, a dash and the current time in milliseconds,
            // e.g. page 12 at 1234 gives "12-1234.jpg". The timestamp keeps repeated captures of
            // the same page from overwriting each other.
            File capturesFile = new File(baseDir, String.format("%s-%s.jpg", epubManager.getCurrentPageNb(), System.currentTimeMillis()));
            // The capture is copied, not moved, so the record points at its own file under the
            // book directory while the source image stays where it was.
            FileUtils.copyFile(image, capturesFile);

            entity.setFilePath(capturesFile.getPath());
            entity.setUserUid(connectedUser.UIDUser);
            entity.setIsLandscapeMode(!epubManager.isPortraitMode());

            entity.setPages(new int[]{epubManager.getCurrentPageNb()});

            // A converter context is built only in portrait mode; in landscape the converter
            // receives null.
            SimpleConverterContext context = epubManager.isPortraitMode() ? new SimpleConverterContext(epubManager, epubManager.getCurrentPageNb()) : null;
            entity.setFrame(ConverterServiceFactory.getInstance().getConverterService().convertModelToEntity(context, frame, RectEntity.class));

            // The entity is stored only after the image copy succeeded; if create throws, the
            // copied file remains on disk and null is returned.
            HelperFactory.getHelper().getCaptureItemDao().create(entity);

            return entity;
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }

        return null;
    }

    /**
     * Reverse of the frame conversion in save, using the same portrait-only rule for the context
     * but also passing the viewport size.
     */
    public Rect convertToDeviceRect(Rect viewportSize, EPUBManager epubManager, RectEntity frame) {
        SimpleConverterContext context = epubManager.isPortraitMode() ? new SimpleConverterContext(viewportSize, epubManager, epubManager.getCurrentPageNb()) : null;
        return ConverterServiceFactory.getInstance().getConverterService().convertEntityToModel(context, frame, Rect.class);
    }

    public List<CaptureItemEntity> query(EPUBManager epubManager) {
        return query(epubManager.getEpub().getEAN());
    }

    /**
     * Returns null on a database failure, which callers must tell apart from an empty result.
     */
    public List<CaptureItemEntity> query(String bookEAN) {
        try {
            return HelperFactory.getHelper().getCaptureItemDao().queryForBook(connectedUser.UIDUser, bookEAN);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
        return null;
    }

    /**
     * Looks up by id alone, without filtering on the connected user.
     */
    public CaptureItemEntity query(int id) {
        try {
            return HelperFactory.getHelper().getCaptureItemDao().queryForId(id);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
        return null;
    }

}
