/*
 * Holds the output of shaping in three parallel arrays indexed by glyph position. For each glyph
 * it stores an id, an offset from the pen, and an advance that moves the pen, all in font units.
 */
package com.welvinia.monogram.graphics;

import android.graphics.Point;

public class TextInfo {

    /**
     * Shared zero-glyph instance returned by empty(); it has no slots, so set on it always throws.
     */
    private static final TextInfo EMPTY = new TextInfo(0);
    private final Point[] mAdvances;
    private final int mGlyphCount;
    private final int[] mGlyphIds;
    private final Point[] mOffsets;

    /**
     * Slots start as id 0 with null points until set fills them, so every index must be set before
     * offset or advance is read.
     */
    public TextInfo(int glyphCount) {
        mGlyphCount = glyphCount;
        mGlyphIds = new int[glyphCount];
        mOffsets = new Point[glyphCount];
        mAdvances = new Point[glyphCount];
    }

    public static TextInfo empty() {
        return EMPTY;
    }

    public Point advance(int index) {
        return mAdvances[index];
    }

    public int glyphCount() {
        return mGlyphCount;
    }

    public int glyphId(int index) {
        return mGlyphIds[index];
    }

    public Point offset(int index) {
        return mOffsets[index];
    }

    public void set(int index, int glyphId, int offsetX, int offsetY, int advanceX, int advanceY) {
        this.set(index, glyphId, new Point(offsetX, offsetY), new Point(advanceX, advanceY));
    }

    public void set(int index, int glyphId, Point offset, Point advance) {
        mGlyphIds[index] = glyphId;
        mOffsets[index] = offset;
        mAdvances[index] = advance;
    }

}
