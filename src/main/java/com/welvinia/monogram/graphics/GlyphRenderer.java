/*
 * Rasterizes single glyphs through a native renderer configured by the setters. The Java side
 * keeps only the Font object: getFont returns what setFont was given, while size and stroke width
 * are read back from native state. render turns a glyph id into a GlyphImage, and finalize frees
 * the native renderer.
 */
package com.welvinia.monogram.graphics;

public class GlyphRenderer {

    static {
        MonogramGraphics.loadLibrary();
    }

    private Font mFont;
    /**
     * Created as each instance is constructed, before the constructor body runs.
     */
    int mNativeRenderer = nativeCreate();

    private static native GlyphImage nativeGenerateImage(int nativeRenderer, int glyphId);

    private static native int nativeCreate();

    private static native void nativeDestroy(int nativeRenderer);

    private static native int nativeGetFontSize(int nativeRenderer);

    private static native float nativeGetStrokeWidth(int nativeRenderer);

    private static native void nativeSetFont(int nativeRenderer, int nativeFont);

    private static native void nativeSetFontSize(int nativeRenderer, int fontSize);

    private static native void nativeSetStrokeWidth(int nativeRenderer, float strokeWidth);

    public GlyphRenderer() {
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (mNativeRenderer != 0) {
                nativeDestroy(mNativeRenderer);
                mNativeRenderer = 0;
            }
        } finally {
            super.finalize();
        }
    }

    public Font getFont() {
        return mFont;
    }

    public int getFontSize() {
        return nativeGetFontSize(mNativeRenderer);
    }

    public float getStrokeWidth() {
        return nativeGetStrokeWidth(mNativeRenderer);
    }

    public GlyphImage render(int glyphId) {
        GlyphImage glyph = nativeGenerateImage(mNativeRenderer, glyphId);
        // A null native result becomes the shared EMPTY image, so callers never receive null.
        return glyph != null ? glyph : GlyphImage.EMPTY;
    }

    public void setFont(Font font) {
        mFont = font;
        // The font must be non-null. Its handle goes straight to native code, and the stored
        // reference keeps the Font from being finalized while this renderer uses it.
        nativeSetFont(mNativeRenderer, font.mNativeFont);
    }

    public void setFontSize(int fontSize) {
        nativeSetFontSize(mNativeRenderer, fontSize);
    }

    public void setStrokeWidth(float strokeWidth) {
        nativeSetStrokeWidth(mNativeRenderer, strokeWidth);
    }

}
