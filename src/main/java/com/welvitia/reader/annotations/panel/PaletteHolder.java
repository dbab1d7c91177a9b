/*
 * Holds fixed palettes of Android color resource ids for the annotation panels, plus one list that
 * pairs each short-palette color with a frame drawable id. The class exposes only constants and
 * cannot be instantiated.
 */
package com.welvitia.reader.annotations.panel;

import android.util.Pair;

import com.welvitia.hereaderepubv2.R;

import java.util.Arrays;
import java.util.List;

/**
 * Utility color palette holder
 */
public final class PaletteHolder {

    /**
     * These are resource ids, not ARGB values, so they must be resolved through Resources before
     * being used as colors.
     */
    public static final List<Integer> FULL = Arrays.asList(
            R.color.palette_1,
            R.color.palette_2,
            R.color.palette_3,
            R.color.palette_4,
            R.color.palette_5,
            R.color.palette_6);

    /**
     * The same five colors, in the same order, head the pairs in SHORT_FRAME; edit both lists
     * together so indexes keep matching.
     */
    public static final List<Integer> SHORT = Arrays.asList(
            R.color.palette_21,
            R.color.palette_22,
            R.color.palette_23,
            R.color.palette_24,
            R.color.palette_25);

    /** Colors paired with their frame drawables */
    public static final List<Pair<Integer, Integer>> SHORT_FRAME = Arrays.asList(
            Pair.create(R.color.palette_21, R.drawable.ic_frame_post_1),
            Pair.create(R.color.palette_22, R.drawable.ic_frame_post_2),
            Pair.create(R.color.palette_23, R.drawable.ic_frame_post_3),
            Pair.create(R.color.palette_24, R.drawable.ic_frame_post_4),
            Pair.create(R.color.palette_25, R.drawable.ic_frame_post_5));

    public static final List<Integer> DOCUMENT = Arrays.asList(
            R.color.palette_26,
            R.color.palette_27,
            R.color.palette_28,
            R.color.palette_29,
            R.color.palette_30);

    /**
     * Throwing, and not only making the constructor private, also stops reflective instantiation.
     */
    private PaletteHolder() {
        throw new UnsupportedOperationException();
    }
}
