package com.welvitia.components.rteditor.rteditor;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Holder of the link value type. The link dialog itself is LinkPopupManager's popup.
 */
public final class LinkFragment {

    private LinkFragment() {
    }

    /**
     * A link to put into a text: the text that shows and the URL it leads to.
     */
    public static class Link {

        private final String linkText;
        private final String url;

        /**
         * The URL is trimmed, and "http://" is put before one that has no "scheme://" (and isn't a
         * mailto: address), so "www.example.com" leads to "http://www.example.com".
         */
        public Link(String linkText, String url) {
            this.linkText = linkText;
            String target = url.trim();
            if (!target.isEmpty() && !target.contains("://") && !target.startsWith("mailto:")) {
                target = "http://" + target;
            }
            this.url = target;
        }

        /** The text as given (not trimmed). */
        public String getLinkText() {
            return linkText;
        }

        public String getUrl() {
            return url;
        }

        /**
         * True when the text isn't blank and the URL is a well-formed URI (no spaces, ...).
         */
        public boolean isValid() {
            if (linkText.trim().isEmpty() || url.isEmpty()) {
                return false;
            }
            try {
                new URI(url);
                return true;
            } catch (URISyntaxException e) {
                return false;
            }
        }
    }
}
