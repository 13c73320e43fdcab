/*
 * Turns a string into a TextInfo of positioned glyphs, using a native shaper bound to a font. Font
 * and feature values are pushed to native state as soon as they are set. The text is only stored
 * until shape runs, and finalize frees the native shaper.
 */
package com.welvinia.monogram.graphics;

public class TextShaper {

    static {
        MonogramGraphics.loadLibrary();
    }

    private Font mFont;
    int mNativeShaper = nativeCreate();
    private String mText;

    private static native int nativeCreate();

    private static native void nativeDestroy(int nativeShaper);

    private static native void nativeSetFeatureValue(int nativeShaper, long featureTag, int value);

    private static native void nativeSetFont(int nativeShaper, int nativeFont);

    private static native TextInfo nativeShape(int nativeShaper, String text);

    public TextShaper() {
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (mNativeShaper != 0) {
                nativeDestroy(mNativeShaper);
                mNativeShaper = 0;
            }
        } finally {
            super.finalize();
        }
    }

    public Font getFont() {
        return mFont;
    }

    public String getText() {
        return mText;
    }

    public void setFeatureValue(TextFeature feature, int value) {
        // The feature's packed tag identifies it to native code.
        nativeSetFeatureValue(mNativeShaper, feature.tag, value);
    }

    public void setFont(Font font) {
        mFont = font;
        nativeSetFont(mNativeShaper, font.mNativeFont);
    }

    public void setText(String text) {
        mText = text;
    }

    public TextInfo shape() {
        // A missing font, null text or empty text yields the shared zero-glyph TextInfo without a
        // native call.
        if (mFont == null || mText == null || mText.length() == 0) {
            return TextInfo.empty();
        }
        return nativeShape(mNativeShaper, mText);
    }
}
