/*
 * Declares the contract between a formatting toolbar and the code that drives it. Formatting state
 * is pushed into the toolbar through the setters, and user actions come back through the nested
 * listener.
 */
package com.welvitia.components.rteditor.rteditor;

import android.text.Layout;
import android.view.ViewGroup;

import com.welvitia.components.rteditor.rteditor.effects.Effect;

import java.util.List;

public interface RTToolbar {

    void setToolbarListener(RTToolbarListener rtToolbarListener);

    void removeToolbarListener();

    void setToolbarContainer(ViewGroup view);

    void setBold(boolean enable);

    void setItalic(boolean enable);

    void setUnderline(boolean enable);

    void setStrikethrough(boolean enable);

    void setSuperscript(boolean enable);

    void setSubscript(boolean enable);

    void setBullet(boolean enable);

    void setNumber(boolean enable);

    void setAlignments(List<Layout.Alignment> alignments);

    void setAlignment(Layout.Alignment alignment);

    void setFontColor(int color);

    void removeFontColor();

    void setBGColor(int color);

    void removeBGColor();

    int getId();

    ViewGroup getToolbarContainer();

    void setFontSize(int size);

    /**
     * Set through setToolbarListener and cleared by removeToolbarListener. onEffectSelected binds
     * each value to its effect's own type parameter.
     */
    interface RTToolbarListener {

        void onPickImage();

        void onCaptureImage();

        void onCreateLink();

        <T> void onEffectSelected(Effect<T> effect, T value);

        void onUndo();

        void onRedo();

        void onClearFormatting();
    }
}
