/*
 * Immutable result of rasterizing one glyph: a bitmap plus the left and top offsets that
 * TextRenderer adds when placing it.
 */
package com.welvinia.monogram.graphics;

import android.graphics.Bitmap;

public class GlyphImage {

    /**
     * Shared instance for glyphs with nothing to draw; it has no bitmap, so getWidth and getHeight
     * fail on it and callers check isEmpty first.
     */
    public static final GlyphImage EMPTY = new GlyphImage(0, 0, null);
    private final Bitmap mBitmap;
    private final int mLeft;
    private final int mTop;

    /**
     * Arguments come top first, then left.
     */
    GlyphImage(int top, int left, Bitmap bitmap) {
        mTop = top;
        mLeft = left;
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public boolean isEmpty() {
        return mBitmap == null;
    }
}
