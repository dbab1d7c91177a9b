/*
 * Maps a capture to the ORMLite table "capture". The id, book EAN, ready flag, page list and
 * orientation are stored as columns, while epub, frame and captureComponents are plain fields that
 * are not persisted.
 */
package com.welvitia.v9.legacy.documents.capture;

import com.welvitia.v9.legacy.EPUB.EpubModel;
import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.components.CaptureComponentModel;
import com.welvitia.v9.legacy.documents.components.ObjectFrameComponentModel;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Set;

@DatabaseTable(tableName = "capture")
public class CaptureItemModel extends AbstractDocumentItemModel {


	@DatabaseField(generatedId = true)
	private int id;
	@Override
	public int getId() {
		return id;
	}
	@Override
	public void setId(int id) {
		this.id = id;
	}

    @DatabaseField()
	public String epubEan;

	public EpubModel epub;
	public ObjectFrameComponentModel frame;
	public Set<CaptureComponentModel> captureComponents;

	@DatabaseField
	public boolean isReady;

	/**
	 * The int array is stored as one Java-serialized value rather than one column per page.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public int[] pages;

	@DatabaseField
	public boolean isLandscapeMode;


	public CaptureItemModel(){
        super();
    }

	@Override
	public AbstractDocumentDataManager getDataManager() {
		return null;
	}

	@Override
	public String getPrefix() {
		return "";
	}


	@Override
	public void copy(AbstractDocumentItemModel book) {
		super.copy(book);
		if (book instanceof CaptureItemModel) {
			CaptureItemModel from = (CaptureItemModel) book;
			epubEan = from.epubEan;
			// Clones pages so the copy and its source never share one array. These fields are
			// copied only when the source is also a capture, and the id is not touched here.
			pages = from.pages != null ? from.pages.clone() : null;
			isReady = from.isReady;
			isLandscapeMode = from.isLandscapeMode;
		}
	}

}
