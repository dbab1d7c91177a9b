/*
 * Saves, converts and loads screen captures for the open book, tied to the user who is connected
 * when the controller is built. save copies the screenshot into a captures folder in the book
 * directory. It then fills a capture row with the title, page, orientation and the frame in stored
 * form, and inserts the row. convertToDeviceRect turns a stored frame back into a Rect, choosing
 * the converter context by portrait or landscape mode just as save does. The query methods read
 * rows by book or by id, and each returns null after logging any exception.
 */
package com.welvitia.reader.annotations;

import android.util.Log;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.annotations.converter.AbstractConverterContext;
import com.welvitia.reader.annotations.converter.ConverterContext;
import com.welvitia.reader.annotations.converter.ConverterServiceFactory;
import com.welvitia.reader.annotations.converter.SimpleConverterContext;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.RectEntity;
import com.welvitia.user.models.UserAuthentification;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CaptureEditorController {
	/**
	 * Subfolder of the book directory that holds the copied capture images.
	 */
	public static final String CAPTURES_DIR = "captures";

	private static final String TAG = "CaptureController";

	private UserAuthentification.UserDetails connectedUser;

	public CaptureEditorController() {
		initConnectedUser();
	}

	/**
	 * Reads the connected user once; its UID stamps saved captures and filters book queries.
	 */
	public void initConnectedUser() {
		UserTable db = new UserTable(Application.getContext());
		db.open();
		connectedUser = db.getConnected();
		db.close();
	}

	public CaptureItemEntity save(EPUBManager epubManager, String title,
			File screenFile, Rect frame) {
		try {
			CaptureItemEntity entity = new CaptureItemEntity();
			entity.setOrigin(true);
			entity.setTitle(title);
			entity.setEpubEan(epubManager.getEpub().getEAN());
			entity.setIsReady(true);

			// create the capture file from screenFile
			File outDir = new File(epubManager.getEpub().getDirectory(),
					CAPTURES_DIR);
			// The result of mkdirs is not checked; if the folder is still missing the copy below
			// throws and save returns null.
			outDir.mkdirs();
			// final destination
			File destFile = new File(outDir, String.format("%s-%s.jpg",
					epubManager.getCurrentPageNb(), System.currentTimeMillis()));
			// the actual copy file
			FileUtils.copyFile(screenFile, destFile);
			// Example: page 4 saved at 1234 ms is stored as captures/4-1234.jpg in the book
			// directory; the timestamp keeps repeated captures of one page apart.
			entity.setFilePath(destFile.getPath());

			// A null connected user makes this line throw, and save then returns null.
			entity.setUserUid(this.connectedUser.UIDUser);

			entity.setIsLandscapeMode(!epubManager.isPortraitMode());

			// Only the current, zero-based page index is recorded.
			entity.setPages(new int[] { epubManager.getCurrentPageNb() });

			AbstractConverterContext converterContext;
			// Portrait uses a single-page context; otherwise an annotation controller and a page
			// query for the current page form the context the frame is converted against.
			if (epubManager.isPortraitMode()) {
				converterContext = new SimpleConverterContext(epubManager,
						epubManager.getCurrentPageNb());
			} else {
				AnnotationController annotationController = new AnnotationController(
						null, epubManager, epubManager.getCurrentPageNb());
				PageEntity pageEntity = annotationController
						.createQuery(epubManager.getCurrentPageNb());
				converterContext = new ConverterContext(
						annotationController, pageEntity);
			}

			entity.setFrame(ConverterServiceFactory.getInstance()
					.getConverterService().convertModelToEntity(
							converterContext, frame, RectEntity.class));

			// Insertion is the last step; the returned entity carries the row's id back to the
			// caller.
			HelperFactory.getHelper().getCaptureItemDao().create(entity);

			return entity;
		} catch (Exception e) {
			Log.e(TAG, "Error", e);
		}

		return null;
	}

	/**
	 * Reverse of the conversion in save, with referential also handed to the context; the
	 * converter returns a Rect.
	 */
	public Rect convertToDeviceRect(Rect referential, EPUBManager epubManager, RectEntity entity) {
		AbstractConverterContext converterContext;
		if (epubManager.isPortraitMode()) {
			converterContext = new SimpleConverterContext(referential,
					epubManager, epubManager.getCurrentPageNb());
		} else {
			AnnotationController annotationController = new AnnotationController(
					referential, null, epubManager,
					epubManager.getCurrentPageNb());
			PageEntity pageEntity = annotationController
					.createQuery(epubManager.getCurrentPageNb());
			converterContext = new ConverterContext(
					annotationController, pageEntity);
		}

		return ConverterServiceFactory.getInstance().getConverterService()
				.convertEntityToModel(converterContext, entity, Rect.class);
	}

	public List<CaptureItemEntity> query(EPUBManager epubManager) {
		return query(epubManager.getEpub().getEAN());
	}

	/**
	 * Only the connected user's captures for the book are returned; an exception yields null
	 * rather than an empty list.
	 */
	public List<CaptureItemEntity> query(String epubEan) {
		try {
			return HelperFactory.getHelper().getCaptureItemDao()
					.queryForBook(connectedUser.UIDUser, epubEan);
		} catch (Exception e) {
			Log.e(TAG, "Error", e);
		}

		return null;
	}

	/**
	 * Looks up the row by id alone, without the user filter.
	 */
	public CaptureItemEntity query(int id) {
		try {
			return HelperFactory.getHelper().getCaptureItemDao()
					.queryForId(id);
		} catch (Exception e) {
			Log.e(TAG, "Error", e);
		}

		return null;
	}

}
