/*
 * Base for the text-frame panel fragments: each subclass is a filled panel that reports, through
 * getFrameStyle, which TextFrameStyle it configures.
 */
package com.welvitia.reader.annotations.panel.fragment.frame;

import com.welvitia.reader.annotations.panel.fragment.AbstractFilledPanelFragment;
import com.welvitia.reader.annotations.shape.TextFrameStyle;

public abstract class AbstractFrameFragment extends AbstractFilledPanelFragment {

    public abstract TextFrameStyle getFrameStyle();
}
