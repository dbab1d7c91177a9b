package com.welvitia.components.rteditor.rteditor.api.format;

/**
 * Formats an RTEditText gives its text in (RTEditText.getText(RTFormat)).
 */
public enum RTFormat {

    /** HTML as android.text.Html writes it: b, i, u, sup, sub, a href, a span for strike-through. */
    HTML
}
