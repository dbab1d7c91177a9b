/*
 * Defines the shared effect instances and applies them to the edit panel's text, on top of the
 * RTManager that the editor and toolbar are registered with. applyEffect and toggleEffect write an
 * effect over currentSelection in the text from fragment.getEditPanel(), while hasEffect and
 * getEffectValue only read it. While the isSelectionChanging flag is set, both writing methods
 * return early. getHtmlText reads from the panel given to setPanel, so setPanel must run first.
 */
package com.welvitia.components.richtextedit.controller;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;

import com.welvitia.components.richtextedit.effects.Effect;
import com.welvitia.components.richtextedit.effects.LineAlignmentEffect;
import com.welvitia.components.richtextedit.effects.StrikethroughEffect;
import com.welvitia.components.richtextedit.effects.StyleEffect;
import com.welvitia.components.richtextedit.effects.TypefaceEffect;
import com.welvitia.components.richtextedit.effects.UnderlineEffect;
import com.welvitia.components.richtextedit.selection.Selection;
import com.welvitia.components.richtextedit.ui.RichTextEditFragment;
import com.welvitia.components.richtextedit.ui.RichTextEditPanel;
import com.welvitia.components.rteditor.rteditor.RTManager;
import com.welvitia.components.rteditor.rteditor.api.RTApi;
import com.welvitia.components.rteditor.rteditor.api.format.RTFormat;

import java.util.ArrayList;

/**
 * Glue structure that holds the logic of the various RichTextEdit components.
 */
public class RichTextEditController extends RTManager{

    // Holds the currently available Effects
    public static final Effect<Boolean> BOLD            = new StyleEffect(Typeface.BOLD);
    /**
     * Bold and italic are the same StyleEffect class, told apart only by the Typeface style
     * constant passed in.
     */
    public static final Effect<Boolean> ITALIC          = new StyleEffect(Typeface.ITALIC);
    public static final Effect<Boolean> UNDERLINE       = new UnderlineEffect();
    public static final Effect<Boolean> STRIKETHROUGH   = new StrikethroughEffect();
    public static final Effect<Layout.Alignment> LINE_ALIGNMENT = new LineAlignmentEffect();
    public static final Effect<String> TYPEFACE         = new TypefaceEffect();
    /**
     * The static block fills this once, at class load, in the order bold, italic, underline,
     * strikethrough, alignment, typeface; the subscript and superscript effects are not added.
     */
    public static final ArrayList<Effect<?>> EFFECTS    = new ArrayList<Effect<?>>();
    static {
        EFFECTS.add(BOLD);
        EFFECTS.add(ITALIC);
        EFFECTS.add(UNDERLINE);
        EFFECTS.add(STRIKETHROUGH);
        EFFECTS.add(LINE_ALIGNMENT);
        EFFECTS.add(TYPEFACE);
    }
    private RichTextEditFragment fragment;

    private String text;
    private Selection currentSelection;
    private RichTextEditPanel panel;

    /**
     * While true, applyEffect and toggleEffect change nothing; hasEffect and getEffectValue do not
     * check it.
     */
    private boolean isSelectionChanging = false;
    public RTManager mRTManager;

    public RichTextEditController(RTApi api, Bundle savedInstanceState) {

        super(api, savedInstanceState);

    }

    public void setPanel(RichTextEditPanel panel) {
        this.panel = panel;
    }

    public RichTextEditFragment getFragment() {
        return fragment;
    }

    public Selection getCurrentSelection() {
        return currentSelection;
    }

    private void updateCurrentSelection() {
    }

    public void setSelectionChanging(boolean isChanging) {
        isSelectionChanging = isChanging;
    }

    public  <T> void applyEffect(Effect<T> effect, T value) {
        if(isSelectionChanging) {
            return;
        }
        updateCurrentSelection();
        effect.applyToSelection(currentSelection, fragment.getEditPanel().getText(), value);
        // After the spans change, the panel's selection is set back to the current selection's
        // start and end.
        fragment.getEditPanel().setSelection(currentSelection.getStart(), currentSelection.getEnd());
    }

    public boolean hasEffect(Effect<?> effect) {
        return effect.existsInSelection(currentSelection, fragment.getEditPanel().getText());
    }

    public <T> T getEffectValue(Effect<T> effect) {
        return effect.valueInSelection(currentSelection, fragment.getEditPanel().getText());
    }

    public void toggleEffect(Effect<Boolean> effect) {
        if(isSelectionChanging) {
            return;
        }
        updateCurrentSelection();
        // The effect is applied with the opposite of the value read from the same selection, so an
        // effect reported as true is turned off and one reported as false is turned on.
        effect.applyToSelection(currentSelection, fragment.getEditPanel().getText(),
                !effect.valueInSelection(currentSelection, fragment.getEditPanel().getText()));
    }

    /**
     *
     * @return  HTML version of the text
     */
    public String getHtmlText() {
        return panel.getText(RTFormat.HTML);
    }


}
