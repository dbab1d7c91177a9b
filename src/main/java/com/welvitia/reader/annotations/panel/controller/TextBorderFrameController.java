/*
 * Text-frame controller that adds nothing to `AbstractTextController`; its `init` only defers to
 * the parent.
 */
package com.welvitia.reader.annotations.panel.controller;

public class TextBorderFrameController extends AbstractTextController {

	@Override
	protected void init() {
		super.init();
	}

}
