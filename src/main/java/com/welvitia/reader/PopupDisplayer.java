/*
 * Defines what a reader popup host must offer. It receives click, touch, drag and keyboard-pan
 * notices from the reading view, and it opens popups for EPUB resources, document items,
 * annotation colours, URLs of a given file kind and extra web views.
 */
package com.welvitia.reader;

import android.support.v7.app.AppCompatActivity;

import com.welvitia.EPUB.EPUBWebviewContainer;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.reader.annotations.database.AnnotationController;

import java.util.List;

public interface PopupDisplayer {

    /**
     * Kind of linked file a URL popup shows; PopupDisplayerDialogFragment turns each value into a
     * lowercase type string on an EPUBRessource.
     */
    enum ResourceFileType {
        PDF,
        IMAGE,
        AUDIO,
        VIDEO
    }

    void hidePopups();

    void dispatchClickEvent(int inDirection);

    void dispatchClickEvent(float xpercent, float ypercent);

    void notifyPanForKeyboard(int offsetY);

    void notifyWebviewContentDragStart();

    void notifyWebviewContentDragEnd();

    void notifyTouch();

    void setWebViewEditableOffsetY(int offsetY);

    AnnotationController getAnnotationController();

    AppCompatActivity getActivity();

    void showPopup(EPUBRessource res);

    void showPopup(AbstractDocumentItemModel doc);

    void showPopup(String title, int color, boolean canEdit, boolean canDelete);

    /**
     * Unlike the URL overload below, this one also takes a message and a title along with the file
     * kind.
     */
    void showPopup(String message, String title, PopupDisplayer.ResourceFileType type);

    void showPopup(String url, PopupDisplayer.ResourceFileType type);

    void showPopup(String url, EPUBRessource res);

    void showExtraWebView(List<EPUBWebviewContainer> container);

    void showExtraWebView(String title, List<EPUBWebviewContainer> container);

    void closePopup();
}
