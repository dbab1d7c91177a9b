/*
 * Shows a dialog for creating or editing a hyperlink in an RTEditText and writes the result back
 * into the editor's text. A static singleton holds the host Activity, which builds and styles the
 * dialog, and the target editor. getInstance returns null until init or configActivity has run,
 * and an editor must be set before either doOpenLinkPanel runs. Both panels inflate the same
 * layout, let the user choose a web target or a page target with a radio group, and validate the
 * label field. They then replace text in the editor, select the inserted text and apply the LINK
 * effect with the link's URL. One overload rewrites an existing LinkSpan; the other replaces the
 * current selection or inserts at the cursor.
 */
package com.welvitia.components.rteditor.rteditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.welvitia.components.rteditor.rteditor.effects.Effects;
import com.welvitia.components.rteditor.rteditor.spans.LinkSpan;
import com.welvitia.components.rteditor.rteditor.utils.Selection;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.reader.annotations.util.KeyboardUtils;

public class LinkPopupManager {
    /**
     * Rebuilt whenever a different Activity is passed in, so after such a switch the editor
     * reference has to be supplied again.
     */
    private static LinkPopupManager INSTANCE;
    private Activity view;
    private RTEditText rtEditText;

    private LinkPopupManager(Activity view) {
        this.view = view;
    }

    public static LinkPopupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a new instance only when the Activity differs from the stored one by reference, then
     * always stores the editor. Calling it again with the same Activity only swaps editors.
     */
    public static LinkPopupManager init(Activity activity, RTEditText rtEditText) {
        if (INSTANCE == null || INSTANCE.view != activity) {
            INSTANCE = new LinkPopupManager(activity);
        }
        INSTANCE.rtEditText = rtEditText;
        return INSTANCE;
    }

    /**
     * Uses the same Activity check as init but leaves the editor untouched. A new instance built
     * here has a null editor until configEditor or init supplies one.
     */
    public static LinkPopupManager configActivity(Activity view) {
        if (INSTANCE == null || INSTANCE.view != view) {
            INSTANCE = new LinkPopupManager(view);
        } else {
            INSTANCE.view = view;
        }
        return INSTANCE;
    }

    /**
     * Requires a prior init or configActivity, since INSTANCE is dereferenced directly.
     */
    public static LinkPopupManager configEditor(RTEditText rtEditText) {
        INSTANCE.rtEditText = rtEditText;
        return INSTANCE;
    }

    /**
     * linkSpan must be attached to the editor's current text, because its start and end are read
     * from that text; a detached span reports -1 for both.
     */
    public void doOpenLinkPanel(final LinkSpan linkSpan) {
        final PopupBuilder builder = new PopupBuilder(view);
        builder.setTitle(view.getString(R.string.panel_link));
        final LayoutInflater layoutInflater = view.getLayoutInflater();

        final View content = layoutInflater.inflate(R.layout.popup_create_link, null);
        builder.setContent(content);
        final View footerView = layoutInflater.inflate(R.layout.popup_shared_footer_valid_finish_cancel, null);
        builder.setFooter(footerView);

        // The dialog is created before any listener is attached because the cancel and finish
        // handlers close over it.
        final AlertDialog dialog = builder.create();
        final EditText textEditView = (EditText) content.findViewById(R.id.link_text);
        final EditText targetEditView = (EditText) content.findViewById(R.id.link_web_target);

        // Prefills the label from the editor's current selection and the target from the span's
        // existing URL.
        textEditView.setText(rtEditText.getSelectedText());
        targetEditView.setText(linkSpan.getURL());


        RecyclerView pages = ButterKnife.findById(content, R.id.pages);
        pages.setLayoutManager(new LinearLayoutManager(view, RecyclerView.HORIZONTAL, false));
        pages.setItemAnimator(null);

        RecyclerView books = ButterKnife.findById(content, R.id.books);
        books.setLayoutManager(new LinearLayoutManager(view, RecyclerView.HORIZONTAL, false));
        books.setItemAnimator(null);

        // The visibility of pageLayout later decides whether the non-web branch of the finish
        // handler does anything at all.
        final View pageLayout = ButterKnife.findById(content, R.id.page_layout);
        ((RadioGroup) content.findViewById(R.id.type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // After each change exactly one of the two target containers is visible, and the
                // soft keyboard is hidden.
                if (checkedId == R.id.web) {
                    content.findViewById(R.id.link_web_container).setVisibility(View.VISIBLE);
                    content.findViewById(R.id.link_epub_container).setVisibility(View.GONE);
                } else {
                    content.findViewById(R.id.link_epub_container).setVisibility(View.VISIBLE);
                    content.findViewById(R.id.link_web_container).setVisibility(View.GONE);
                }
                KeyboardUtils.hideKeyboard(view);
            }
        });

        footerView.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Checks run in this order: a blank label marks the label field red and keeps the dialog
        // open; with web checked, a blank target does the same for the target field; otherwise a
        // Link is built and must pass isValid before the text is touched.
        footerView.findViewById(R.id.popup_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textEditView.getText() == null || textEditView.getText().toString().trim().isEmpty()) {
                    textEditView.setBackgroundResource(R.drawable.edittext_error);
                    textEditView.setTextColor(view.getResources().getColor(R.color.red));
                } else {
                    String text = textEditView.getText().toString();
                    if (((RadioButton) content.findViewById(R.id.web)).isChecked()) {
                        if (targetEditView.getText() == null || targetEditView.getText().toString().trim().isEmpty()) {
                            targetEditView.setBackgroundResource(R.drawable.edittext_error);
                            targetEditView.setTextColor(view.getResources().getColor(R.color.red));
                        } else {
                            String url = targetEditView.getText().toString();
                            LinkFragment.Link link = new LinkFragment.Link(text, url);
                            // Example: span at 10..15 and linkText "hello world" (11 chars) give
                            // delete 10..15, insert at 10, select 10..21, apply LINK, then cursor
                            // at 21. start is saved first so the insertion point does not depend
                            // on the span once its text is gone.
                            if (link.isValid()) {
                                String linkText = link.getLinkText();
                                // sauvegarde le début du lien
                                int start = rtEditText.getText().getSpanStart(linkSpan);
                                // supprime le texte du lien existant
                                rtEditText.getText().delete(rtEditText.getText().getSpanStart(linkSpan), rtEditText.getText().getSpanEnd(linkSpan));
                                // ajoute le texte du lien
                                rtEditText.getText().insert(start, linkText);
                                // sélectionne le texte du lien
                                rtEditText.setSelection(start, start + linkText.length());
                                // The URL given to the effect comes from Link, not from the target
                                // field.
                                url = link.getUrl();
                                // applique l'effet à partir de la position sauvegardé
                                rtEditText.applyEffect(Effects.LINK, url);
                                // place le curseur à la fin du lien
                                rtEditText.setSelection(start + linkText.length());
                            }
                            // In the web branch the dialog closes whether or not isValid passed.
                            dialog.dismiss();
                        }
                    } else {
                        // Double.compare on two ints widened to double returns zero only when they
                        // are equal. This branch therefore acts only while pageLayout is VISIBLE;
                        // otherwise the click does nothing and the dialog stays open.
                        if (Double.compare(pageLayout.getVisibility(), View.VISIBLE) == 0) {
                            // Uses a fixed target string instead of any field value. Here the
                            // dialog closes only when the link is valid.
                            LinkFragment.Link link = new LinkFragment.Link(text, "ene://open/?ean=");
                            if (link.isValid()) {
                                String linkText = link.getLinkText();
                                // sauvegarde le début du lien
                                int start = rtEditText.getText().getSpanStart(linkSpan);
                                // supprime le texte du lien existant
                                rtEditText.getText().delete(rtEditText.getText().getSpanStart(linkSpan), rtEditText.getText().getSpanEnd(linkSpan));
                                // ajoute le texte du lien
                                rtEditText.getText().insert(start, linkText);
                                // sélectionne le texte du lien
                                rtEditText.setSelection(start, start + linkText.length());
                                String url = link.getUrl();
                                // applique l'effet à partir de la position sauvegardé
                                rtEditText.applyEffect(Effects.LINK, url);
                                // place le curseur à la fin du lien
                                rtEditText.setSelection(start + linkText.length());
                                dialog.dismiss();
                            }
                        }
                    }
                }
            }
        });

        dialog.show();
    }

    // retire de "str" autant de caractères que "textToInsert" en contient, à partir de la position "pos"
    private String replaceStringInTextAt(String str, String textToReplace, String textToInsert, int pos) {
        // textToReplace only sizes the initial buffer, and textToInsert contributes its length,
        // not its characters. Example: str "abcdef", pos 2, textToInsert "xy" yields "ab" + "ef" =
        // "abef". pos plus that length past the end of str throws StringIndexOutOfBoundsException.
        StringBuffer stringBuffer = new StringBuffer(str.length() - textToReplace.length() + textToInsert.length());
        stringBuffer.append(str.substring(0, pos)).append(str.substring(pos + textToInsert.length()));
        return stringBuffer.toString();
    }

    /*
    * afficher la popup à partir de rich text editor
     */
    public void doOpenLinkPanel() {
        // Builds a new link from the editor's current selection, or at the cursor when nothing is
        // selected.
        final PopupBuilder builder = new PopupBuilder(view);
        builder.setTitle(view.getString(R.string.panel_link));
        final LayoutInflater layoutInflater = view.getLayoutInflater();

        final View content = layoutInflater.inflate(R.layout.popup_create_link, null);
        builder.setContent(content);
        final View footerView = layoutInflater.inflate(R.layout.popup_shared_footer_valid_finish_cancel, null);
        builder.setFooter(footerView);

        final AlertDialog dialog = builder.create();
        final EditText textEditView = (EditText) content.findViewById(R.id.link_text);
        final EditText targetEditView = (EditText) content.findViewById(R.id.link_web_target);

        // Captured once when the dialog opens and reused by the finish handler. Selection changes
        // made in the editor while the dialog is open do not alter which range gets deleted.
        final Selection selection = rtEditText.getSelection();
        // With a bare cursor the label field starts blank and must be typed in before finishing.
        if (!selection.isEmpty())
            textEditView.setText(rtEditText.getSelectedText());

        RecyclerView pages = ButterKnife.findById(content, R.id.pages);
        pages.setLayoutManager(new LinearLayoutManager(view, RecyclerView.HORIZONTAL, false));
        pages.setItemAnimator(null);

        RecyclerView books = ButterKnife.findById(content, R.id.books);
        books.setLayoutManager(new LinearLayoutManager(view, RecyclerView.HORIZONTAL, false));
        books.setItemAnimator(null);

        final View pageLayout = ButterKnife.findById(content, R.id.page_layout);
        ((RadioGroup) content.findViewById(R.id.type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.web) {
                    content.findViewById(R.id.link_web_container).setVisibility(View.VISIBLE);
                    content.findViewById(R.id.link_epub_container).setVisibility(View.GONE);
                } else {
                    content.findViewById(R.id.link_epub_container).setVisibility(View.VISIBLE);
                    content.findViewById(R.id.link_web_container).setVisibility(View.GONE);
                }
                KeyboardUtils.hideKeyboard(view);
            }
        });

        footerView.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Same validation order as the span overload; only the range that gets replaced differs.
        footerView.findViewById(R.id.popup_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textEditView.getText() == null || textEditView.getText().toString().trim().isEmpty()) {
                    textEditView.setBackgroundResource(R.drawable.edittext_error);
                    textEditView.setTextColor(view.getResources().getColor(R.color.red));
                } else {
                    String text = textEditView.getText().toString();
                    if (((RadioButton) content.findViewById(R.id.web)).isChecked()) {
                        if (targetEditView.getText() == null || targetEditView.getText().toString().trim().isEmpty()) {
                            targetEditView.setBackgroundResource(R.drawable.edittext_error);
                            targetEditView.setTextColor(view.getResources().getColor(R.color.red));
                        } else {
                            String url = targetEditView.getText().toString();
                            LinkFragment.Link link = new LinkFragment.Link(text, url);
                            // Example: selection 4..9 and linkText "site" give start 4, delete
                            // 4..9, insert at 4, select 4..8, apply LINK, then cursor at 8. With
                            // an empty selection at 4 nothing is deleted and the text goes in at
                            // the cursor.
                            if (link.isValid()) {
                                String linkText = link.getLinkText();
                                // sauvegarde le début de la sélection
                                int start = rtEditText.getSelectionStart();

                                // supprime la sélection si elle n'est pas vide
                                if (!selection.isEmpty())
                                    rtEditText.getText().delete(selection.start(), selection.end());

                                // ajoute le texte du lien
                                rtEditText.getText().insert(start, linkText);
                                // sélectionne le texte du lien
                                rtEditText.setSelection(start, start + linkText.length());
                                url = link.getUrl();
                                // applique l'effet à partir de la position sauvegardé
                                rtEditText.applyEffect(Effects.LINK, url);
                                // place le curseur à la fin du lien
                                rtEditText.setSelection(start + linkText.length());

                            }
                            // Closes even when isValid fails, unlike the page branch.
                            dialog.dismiss();
                        }
                    } else {
                        // This branch also deletes a non-empty selection before inserting the
                        // link text.
                        if (Double.compare(pageLayout.getVisibility(), View.VISIBLE) == 0) {
                            // Same fixed target string as in the span overload.
                            LinkFragment.Link link = new LinkFragment.Link(text, "ene://open/?ean=");
                            if (link.isValid()) {
                                String linkText = link.getLinkText();
                                // sauvegarde le début de la sélection
                                int start = rtEditText.getSelectionStart();
                                // supprime la sélection si elle n'est pas vide
                                if (!selection.isEmpty())
                                    rtEditText.getText().delete(selection.start(), selection.end());
                                // ajoute le texte du lien
                                rtEditText.getText().insert(start, linkText);
                                // sélectionne le texte du lien
                                rtEditText.setSelection(start, start + linkText.length());
                                String url = link.getUrl();
                                // applique l'effet à partir de la position sauvegardé
                                rtEditText.applyEffect(Effects.LINK, url);
                                // place le curseur à la fin du lien
                                rtEditText.setSelection(start + linkText.length());
                                dialog.dismiss();
                            }
                        }
                    }
                }
            }
        });

        dialog.show();
    }
}
