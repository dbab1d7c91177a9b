/*
 * Creates a shape for a tool type, typed as whatever Shape subtype the caller assigns the result
 * to.
 */
package com.welvitia.v9.legacy.reader.annotations.tool;

import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public interface ShapeProvider {

  <T extends Shape> T create(ToolType toolType);

}
