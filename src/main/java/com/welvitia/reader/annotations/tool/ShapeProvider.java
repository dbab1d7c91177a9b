/*
 * Factory that builds a shape for a tool type, typed as whatever Shape subtype the caller expects.
 */
package com.welvitia.reader.annotations.tool;

import com.welvitia.reader.annotations.shape.Shape;

public interface ShapeProvider {
    <T extends Shape> T create(ToolType type);
}
