/*
 * Wraps a native font handle and reports its metrics in font units. The constructor opens the font
 * from a path and reads the family name once. Every other metric is fetched from native code on
 * each call, using the stored handle. The handle is package-visible so that GlyphRenderer and
 * TextShaper can bind the same native font, and finalize releases it.
 */
package com.welvinia.monogram.graphics;

import android.graphics.Rect;

public class Font {

    /**
     * Native handle from nativeInitialize; finalize sets it to zero, and its zero check stops a
     * second destroy.
     */
    int mNativeFont;
    private String mFamilyName;
    private String mPath;

    static {
        MonogramGraphics.loadLibrary();
    }

    private static native int nativeInitialize(String path);

    private static native void nativeDestroy(int nativeFont);

    private static native String nativeGetFamilyName(int nativeFont);

    private static native int nativeGetUnitsPerEm(int nativeFont);

    private static native int nativeGetAscender(int nativeFont);

    private static native int nativeGetDescender(int nativeFont);

    private static native int nativeGetLeading(int nativeFont);

    private static native int nativeMeasureGlyphAdvance(int nativeFont, int glyphId);

    private static native void nativeMeasureGlyphBounds(int nativeFont, int glyphId, Rect rect);

    private static native boolean nativeGlyphExists(int nativeFont, String hexCodePoint);

    public Font(String fontPath) {
        mNativeFont = nativeInitialize(fontPath);
        mPath = fontPath;
        // Read once here, so getFamilyName, which is used in glyph cache keys, needs no native
        // call.
        mFamilyName = nativeGetFamilyName(mNativeFont);
    }

    /**
     * Converts a pixel size into a per-font-unit scale. For example, size 32 with 2048 units per
     * em gives 0.015625, so a 1024-unit advance becomes 16 pixels.
     */
    public float calcSizeByEm(float size) {
        return size / getUnitsPerEm();
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (mNativeFont != 0) {
                nativeDestroy(mNativeFont);
                mNativeFont = 0;
            }
        } finally {
            super.finalize();
        }
    }

    public int getAscender() {
        return nativeGetAscender(mNativeFont);
    }

    public int getDescender() {
        return nativeGetDescender(mNativeFont);
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public int getLeading() {
        return nativeGetLeading(mNativeFont);
    }

    public int getUnitsPerEm() {
        return nativeGetUnitsPerEm(mNativeFont);
    }

    public boolean glyphExists(String hexCodePoint) {
        return nativeGlyphExists(mNativeFont, hexCodePoint);
    }

    public int measureGlyphAdvance(int glyphId) {
        return nativeMeasureGlyphAdvance(mNativeFont, glyphId);
    }

    public void measureGlyphBounds(int glyphId, Rect rect) {
        nativeMeasureGlyphBounds(mNativeFont, glyphId, rect);
    }

}
