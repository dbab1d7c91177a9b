/*
 * Builds a row of six effect toggles and a link button in code, and turns their clicks into
 * RTToolbarListener calls. RTManager sets itself as that listener, applies the effect to its
 * active editor, and then pushes the resulting state back through the setters. Clicks do nothing
 * while no listener is set. The methods for lists, alignment, colours and size accept their
 * arguments and ignore them.
 */
package com.welvitia.components.rteditor.toolbar;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.welvitia.components.rteditor.rteditor.RTToolbar;
import com.welvitia.components.rteditor.rteditor.effects.Effect;
import com.welvitia.components.rteditor.rteditor.effects.Effects;
import com.welvitia.hereaderepubv2.R;

import java.util.List;

/**
 * Rich-text toolbar laid out in a row. It makes its own buttons: toggles for bold, italic,
 * underline, strike-through, superscript and subscript, which send their effect to the listener
 * (true when the toggle turns on), and a link button that asks the listener for a link. The
 * toggles show the state that the setters give.
 */
public class HorizontalRTToolbar extends LinearLayout implements RTToolbar {

    /**
     * This is null until setToolbarListener is called and again after removeToolbarListener, so
     * both click handlers check it first.
     */
    private RTToolbarListener listener;
    /**
     * This is only stored for getToolbarContainer; the toolbar does not add itself to the
     * container.
     */
    private ViewGroup toolbarContainer;

    /**
     * The toggles are kept in fields so that the setters can show the state of the selection on
     * them.
     */
    private final ToggleButton bold;
    private final ToggleButton italic;
    private final ToggleButton underline;
    private final ToggleButton strikethrough;
    private final ToggleButton superscript;
    private final ToggleButton subscript;

    /**
     * The two-argument constructor does all the building.
     */
    public HorizontalRTToolbar(Context context) {
        this(context, null);
    }

    public HorizontalRTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Each call appends a view, so the call order is the left-to-right order, and the link
        // button ends up last.
        bold = addEffectButton(R.id.toolbar_bold, "B", Effects.BOLD);
        italic = addEffectButton(R.id.toolbar_italic, "I", Effects.ITALIC);
        underline = addEffectButton(R.id.toolbar_underline, "U", Effects.UNDERLINE);
        strikethrough = addEffectButton(R.id.toolbar_strikethrough, "S", Effects.STRIKETHROUGH);
        superscript = addEffectButton(R.id.toolbar_superscript, "x\u00b2", Effects.SUPERSCRIPT);
        subscript = addEffectButton(R.id.toolbar_subscript, "x\u2082", Effects.SUBSCRIPT);

        // The link button is a plain Button rather than a toggle, so it has no state to show and
        // no setter.
        Button link = new Button(context);
        link.setId(R.id.toolbar_link);
        link.setText("Link");
        link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateLink();
                }
            }
        });
        addView(link);
    }

    /**
     * The same label is used for on and off, so a toggle shows its state only by its checked look.
     */
    private ToggleButton addEffectButton(int id, String label, final Effect<Boolean> effect) {
        final ToggleButton button = new ToggleButton(getContext());
        button.setId(id);
        button.setTextOn(label);
        button.setTextOff(label);
        // setTextOn and setTextOff take effect on the next change of checked state; setText shows
        // the label from the start.
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The ToggleButton has already flipped when the click listener runs, so
                    // isChecked is the new state. Clicking an unchecked B sends BOLD with true,
                    // which turns bold on.
                    listener.onEffectSelected(effect, button.isChecked());
                }
            }
        });
        addView(button);
        return button;
    }

    @Override
    public void setToolbarListener(RTToolbarListener rtToolbarListener) {
        // This replaces any earlier listener, since only one is held at a time.
        listener = rtToolbarListener;
    }

    @Override
    public void removeToolbarListener() {
        listener = null;
    }

    @Override
    public void setToolbarContainer(ViewGroup view) {
        toolbarContainer = view;
    }

    @Override
    public ViewGroup getToolbarContainer() {
        return toolbarContainer;
    }

    @Override
    public void setBold(boolean enable) {
        // setChecked does not call the OnClickListener, so showing the state does not apply the
        // effect again.
        bold.setChecked(enable);
    }

    @Override
    public void setItalic(boolean enable) {
        italic.setChecked(enable);
    }

    @Override
    public void setUnderline(boolean enable) {
        underline.setChecked(enable);
    }

    @Override
    public void setStrikethrough(boolean enable) {
        strikethrough.setChecked(enable);
    }

    @Override
    public void setSuperscript(boolean enable) {
        superscript.setChecked(enable);
    }

    @Override
    public void setSubscript(boolean enable) {
        subscript.setChecked(enable);
    }

    // This toolbar has no list, alignment, color or size control: there is no state to show.

    @Override
    public void setBullet(boolean enable) {
    }

    @Override
    public void setNumber(boolean enable) {
    }

    @Override
    public void setAlignments(List<Layout.Alignment> alignments) {
    }

    @Override
    public void setAlignment(Layout.Alignment alignment) {
    }

    @Override
    public void setFontColor(int color) {
    }

    @Override
    public void removeFontColor() {
    }

    @Override
    public void setBGColor(int color) {
    }

    @Override
    public void removeBGColor() {
    }

    /**
     * The size is neither shown nor stored.
     */
    @Override
    public void setFontSize(int size) {
    }
}
