/*
 * Gson-only holder for an editor's shapes and their enclosing frame, read from and written to JSON
 * under the keys components and frame.
 */
package com.welvitia.reader.annotations.database.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.reader.annotations.model.RectEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;

import java.util.List;

public class EditorEntity {

	public static final String FIELD_COMPONENTS = "components";
	public static final String FIELD_FRAME = "frame";

	/**
	 * The JSON key is components while the field is named shapes.
	 */
	@SerializedName(FIELD_COMPONENTS)
	protected List<ShapeEntity> shapes;

	@SerializedName(FIELD_FRAME)
	protected RectEntity frame;

	public List<ShapeEntity> getShapes() {
		return shapes;
	}

	public void setShapes(List<ShapeEntity> shapes) {
		this.shapes = shapes;
	}

	public RectEntity getFrame() {
		return frame;
	}

	public void setFrame(RectEntity frame) {
		this.frame = frame;
	}
}
