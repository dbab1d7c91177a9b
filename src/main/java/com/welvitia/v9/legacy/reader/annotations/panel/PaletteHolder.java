/*
 * Fixed lists of Android color resource ids, plus one list that pairs colors with frame drawables,
 * shared as constant palettes. Every list comes from Arrays.asList, so it is fixed-size: set
 * works, but add and remove throw.
 */
package com.welvitia.v9.legacy.reader.annotations.panel;

import android.util.Pair;

import com.welvitia.hereaderepubv2.R;

import java.util.Arrays;
import java.util.List;

public final class PaletteHolder {
    /**
     * Throwing here stops instantiation, even through reflection, so the class can only be used
     * through its static lists.
     */
    private PaletteHolder() {
        throw new UnsupportedOperationException();
    }

    public static final List<Integer> SHORT = Arrays.asList(
            R.color.palette_21,
            R.color.palette_22,
            R.color.palette_23,
            R.color.palette_24,
            R.color.palette_25
    );

    public static final List<Integer> DOCUMENT = Arrays.asList(
            R.color.palette_26,
            R.color.palette_27,
            R.color.palette_28,
            R.color.palette_29,
            R.color.palette_30
    );


    /**
     * The six-entry palette, the only one whose size differs from the five-entry lists.
     */
    public static final List<Integer> FULL = Arrays.asList(
            R.color.palette_1,
            R.color.palette_2,
            R.color.palette_3,
            R.color.palette_4,
            R.color.palette_5,
            R.color.palette_6
    );

    /**
     * Holds the same five color ids as SHORT, in the same order, each paired with a drawable id,
     * so index i matches in both lists.
     */
    public static final List<Pair<Integer, Integer>> SHORT_FRAME = Arrays.asList(
            Pair.create(R.color.palette_21, R.drawable.ic_frame_post_1),
            Pair.create(R.color.palette_22, R.drawable.ic_frame_post_2),
            Pair.create(R.color.palette_23, R.drawable.ic_frame_post_3),
            Pair.create(R.color.palette_24, R.drawable.ic_frame_post_4),
            Pair.create(R.color.palette_25, R.drawable.ic_frame_post_5)
    );
}
