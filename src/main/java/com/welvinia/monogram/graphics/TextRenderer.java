/*
 * Draws and measures a shaped run of glyphs on an Android Canvas. Font, size and stroke width are
 * delegated to an owned GlyphRenderer. The glyph list comes from a TextInfo passed to setTextInfo,
 * which must be called before any measure or render call. TextInfo positions are in font units and
 * are scaled to pixels by text size over units per em. Glyph images are looked up in a shared
 * cache before falling back to the glyph renderer.
 */
package com.welvinia.monogram.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class TextRenderer {

    /**
     * Static, so every TextRenderer shares one cache budget.
     */
    private static final GlyphCache GLYPH_CACHE = new GlyphCache();
    private GlyphRenderer mGlyphRenderer = new GlyphRenderer();
    private Paint mPaint;
    private TextInfo mTextInfo = null;

    public TextRenderer() {
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
    }

    private GlyphImage getGlyphImage(int glyphId, float textSize) {
        String glyphKey = getGlyphKey(textSize);
        GlyphImage glyphImage = GLYPH_CACHE.get(glyphKey);
        return glyphImage == null ? mGlyphRenderer.render(glyphId) : glyphImage;
    }

    /**
     * Joins family name, text size and stroke width, e.g. Serif#F24.0#S0.0.
     */
    private String getGlyphKey(float textSize) {
        return mGlyphRenderer.getFont().getFamilyName() + "#F" + textSize + "#S" + mGlyphRenderer.getStrokeWidth();
    }

    /**
     * Pixels per font unit, as text size over units per em; a font must be set.
     */
    private float getSizeScale() {
        return getFont().calcSizeByEm(getTextSize());
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public Font getFont() {
        return mGlyphRenderer.getFont();
    }

    public float getStrokeWidth() {
        return mGlyphRenderer.getStrokeWidth();
    }

    public TextInfo getTextInfo() {
        return mTextInfo;
    }

    public int getTextSize() {
        return mGlyphRenderer.getFontSize();
    }

    /**
     * Walks the pen along the x advances and unions each glyph's box, shifted by the pen and the
     * glyph offset. All of this is in font units, and the result is scaled once at the end; y is
     * never advanced, so boxes stay relative to one baseline.
     */
    public void measureBounds(RectF outBounds) {
        Font font = mGlyphRenderer.getFont();
        Rect glyphBounds = new Rect();
        int minLeft = Integer.MAX_VALUE;
        int minTop = Integer.MAX_VALUE;
        int maxRight = Integer.MIN_VALUE;
        int maxBottom = Integer.MIN_VALUE;
        int count = mTextInfo.glyphCount();
        int penX = 0;
        for (int i = 0; i < count; i++) {
            font.measureGlyphBounds(mTextInfo.glyphId(i), glyphBounds);
            Point offset = mTextInfo.offset(i);
            int glyphX = penX + offset.x;
            int glyphY = offset.y;
            minLeft = Math.min(minLeft, glyphX + glyphBounds.left);
            minTop = Math.min(minTop, glyphY + glyphBounds.top);
            maxRight = Math.max(maxRight, glyphX + glyphBounds.right);
            maxBottom = Math.max(maxBottom, glyphY + glyphBounds.bottom);
            penX += mTextInfo.advance(i).x;
        }
        float sizeScale = getSizeScale();
        outBounds.set(minLeft * sizeScale, minTop * sizeScale, maxRight * sizeScale, maxBottom * sizeScale);
    }

    public float measureHeight() {
        // Line height is the font's leading scaled to pixels.
        return getSizeScale() * mGlyphRenderer.getFont().getLeading();
    }

    public float measureWidth() {
        // Without a font there is no scale, so the width is zero.
        if (mGlyphRenderer.getFont() == null) {
            return 0.0f;
        }
        int width = 0;
        int count = mTextInfo.glyphCount();
        for (int i = 0; i < count; i++) {
            width += mTextInfo.advance(i).x;
        }
        // For example, advances of 500 and 600 at scale 0.02 give 22 pixels.
        return width * getSizeScale();
    }

    public void render(Canvas canvas) {
        Font font = getFont();
        float textSize = getTextSize();
        float sizeScale = getSizeScale();
        int count = mTextInfo.glyphCount();
        // Puts y=0 at the top of the line, with the baseline the scaled ascender below it; for
        // example, ascender 1600 at scale 0.02 puts it at 32.
        float scaledBaseline = font.getAscender() * sizeScale;
        float penX = 0.0f;
        for (int i = 0; i < count; i++) {
            int glyphId = mTextInfo.glyphId(i);
            Point offset = mTextInfo.offset(i);
            GlyphImage image = getGlyphImage(glyphId, textSize);
            // Only the shaping offset is scaled to pixels; the image's own left and top are added
            // as they are.
            float left = (offset.x * sizeScale) + image.getLeft() + penX;
            float top = (offset.y * sizeScale) + image.getTop() + scaledBaseline;
            // An empty image draws nothing, but the pen still advances by the glyph's advance.
            if (!image.isEmpty()) {
                canvas.drawBitmap(image.getBitmap(), left, top, mPaint);
            }
            penX += mTextInfo.advance(i).x * sizeScale;
        }
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setFont(Font font) {
        mGlyphRenderer.setFont(font);
    }

    public void setStrokeWidth(float strokeWidth) {
        mGlyphRenderer.setStrokeWidth(strokeWidth);
    }

    public void setTextInfo(TextInfo textInfo) {
        mTextInfo = textInfo;
    }

    public void setTextSize(int textSize) {
        mGlyphRenderer.setFontSize(textSize);
    }

}
