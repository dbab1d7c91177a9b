package com.welvitia.components.rteditor.rteditor.spans;

import android.text.style.URLSpan;

/**
 * Link held by the text of an RTEditText. As a URLSpan it is written as {@code <a href="url">}
 * in the HTML of the text.
 */
public class LinkSpan extends URLSpan {

    public LinkSpan(String url) {
        super(url);
    }
}
