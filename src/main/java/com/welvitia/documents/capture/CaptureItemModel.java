/*
 * Maps one row of the "capture" table: a book EAN, a page array, a ready flag and a landscape
 * flag, plus a database-generated id. The component set, frame and epub fields have no
 * DatabaseField annotation, so they are not stored in the table and stay empty on rows read back.
 * copy extends the base copy with these columns and gives the target its own page array.
 */
package com.welvitia.documents.capture;

import com.welvitia.EPUB.EpubModel;
import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.components.CaptureComponentModel;
import com.welvitia.documents.components.ObjectFrameComponentModel;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Set;

/* La table de capture créée dans la database*/
@DatabaseTable(tableName = "capture")
public class CaptureItemModel extends AbstractDocumentItemModel 
{
	/**
	 * Assigned by the database on insert, so a new model holds 0 until it is created.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	public String			epubEan;
	/**
	 * SERIALIZABLE stores the whole int array as one serialized value in a single column, so pages
	 * cannot be filtered in SQL.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public int[] 			pages;
	@DatabaseField
	public boolean			isReady;
	@DatabaseField
	public boolean			isLandscapeMode;
		
	/**
	 * Runtime-only references that are not persisted with the row.
	 */
	public Set<CaptureComponentModel>		captureComponents;
	public ObjectFrameComponentModel		frame;
	public EpubModel 						epub;

	// ---------------------------------
	// GETTERS / SETTERS

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public String 	getPrefix() { return ""; }
	
	@Override
	public void	copy(AbstractDocumentItemModel fromItem)
	{
		// Base fields are copied, then epubEan, pages and the two flags.
		super.copy(fromItem);
		// When the source is another item type, only the base fields are copied.
		if (fromItem instanceof CaptureItemModel)
		{
			CaptureItemModel from = (CaptureItemModel) fromItem;
			epubEan = from.epubEan;
			// Cloning keeps the two models from sharing one array, so editing pages on one leaves
			// the other unchanged.
			pages = from.pages != null ? from.pages.clone() : null;
			isReady = from.isReady;
			isLandscapeMode = from.isLandscapeMode;
		}
	}
	
	@Override
	public AbstractDocumentDataManager getDataManager() { return null; }
}
