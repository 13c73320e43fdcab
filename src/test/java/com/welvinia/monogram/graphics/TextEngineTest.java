/*
 * Checks the native text engine on the bundled OTF fonts, from loading a Font through shaping to
 * rendering glyph images. load reads a font through FontAssets, and shape sets the text on a
 * reused TextShaper and shapes it, so feature values set earlier stay in effect for later calls.
 * The tests cover glyph counts and advances, how the kerning and ligature values change the shaped
 * result, and how rendered images line up with measured bounds with and without a stroke.
 */
package com.welvinia.monogram.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.welvinia.monogram.util.FontAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The native text engine (FreeType + HarfBuzz) through Font, TextShaper and GlyphRenderer. */
@RunWith(RobolectricTestRunner.class)
public class TextEngineTest {

    private static Font load(String asset) {
        return FontAssets.loadFont(RuntimeEnvironment.getApplication(), asset);
    }

    /**
     * Only the text changes here, and the shaper's font and feature values carry over between
     * calls.
     */
    private static TextInfo shape(TextShaper shaper, String text) {
        shaper.setText(text);
        return shaper.shape();
    }

    @Test
    public void shapesOneGlyphPerLetterWithPositiveAdvances() {
        for (String asset : new String[] {"font_serif_italic.otf", "font_mono_bold.otf", "font_serif_condensed_bold.otf"}) {
            Font font = load(asset);
            TextShaper shaper = new TextShaper();
            shaper.setFont(font);
            // With kerning off, each shaped advance must equal the font's own advance for that
            // glyph.
            shaper.setFeatureValue(TextFeature.KERNING, 0);
            TextInfo info = shape(shaper, "Monogram");
            assertEquals(asset, 8, info.glyphCount());
            for (int i = 0; i < info.glyphCount(); i++) {
                // Glyph id 0 is a font's missing-glyph slot, so each of the eight letters must map
                // to a real glyph.
                assertNotEquals(asset, 0, info.glyphId(i));
                assertTrue(asset, info.advance(i).x > 0);
                assertEquals(asset, font.measureGlyphAdvance(info.glyphId(i)), info.advance(i).x);
            }
        }
    }

    @Test
    public void kerningAndLigaturesFollowTheirFeatureValues() {
        TextShaper shaper = new TextShaper();
        shaper.setFont(load("font_serif_italic.otf"));

        shaper.setFeatureValue(TextFeature.KERNING, 0);
        TextInfo plain = shape(shaper, "AVA");
        shaper.setFeatureValue(TextFeature.KERNING, 1);
        TextInfo kerned = shape(shaper, "AVA");
        assertEquals(3, kerned.glyphCount());
        // In "AVA", kerning pulls A and V together and then V and A, so the first two advances
        // shrink. The last glyph has no right neighbour and keeps its advance.
        assertTrue(kerned.advance(0).x < plain.advance(0).x);
        assertTrue(kerned.advance(1).x < plain.advance(1).x);
        assertEquals(plain.advance(2).x, kerned.advance(2).x);

        shaper.setFeatureValue(TextFeature.LIGATURES, 0);
        // With ligatures off, "fi" stays as two glyphs; with them on, it becomes one glyph with a
        // positive advance.
        assertEquals(2, shape(shaper, "fi").glyphCount());
        shaper.setFeatureValue(TextFeature.LIGATURES, 1);
        TextInfo ligature = shape(shaper, "fi");
        assertEquals(1, ligature.glyphCount());
        assertTrue(ligature.advance(0).x > 0);

        // The monospaced font has neither feature, so its result stays put.
        shaper.setFont(load("font_mono_bold.otf"));
        assertEquals(2, shape(shaper, "fi").glyphCount());
        TextInfo mono = shape(shaper, "AVA");
        // Equal advances for A and V show that no kerning was applied to the monospaced font.
        assertEquals(mono.advance(0).x, mono.advance(1).x);
    }

    @Test
    public void glyphImagesFillTheirMeasuredBoundsAndASpaceIsEmpty() {
        Font font = load("font_serif_italic.otf");
        TextShaper shaper = new TextShaper();
        shaper.setFont(font);
        // The trailing space supplies a glyph without ink for the empty case.
        TextInfo info = shape(shaper, "Tg ");
        GlyphRenderer renderer = new GlyphRenderer();
        renderer.setFont(font);
        renderer.setFontSize(40);
        // This is the factor from font units to pixels at size 40, used to scale the measured
        // bounds.
        float scale = font.calcSizeByEm(40);
        Rect bounds = new Rect();

        // Only T and g are compared here; the space is checked on its own below.
        for (int i = 0; i < 2; i++) {
            GlyphImage image = renderer.render(info.glyphId(i));
            font.measureGlyphBounds(info.glyphId(i), bounds);
            // Both y down from the baseline, so the pixel box is the scaled ink box, to a pixel.
            assertEquals(bounds.left * scale, image.getLeft(), 1);
            assertEquals(bounds.top * scale, image.getTop(), 1);
            assertEquals(bounds.right * scale, image.getLeft() + image.getWidth(), 1);
            assertEquals(bounds.bottom * scale, image.getTop() + image.getHeight(), 1);
        }
        assertTrue(bounds.top < 0 && bounds.bottom > 0); // the g descends below the baseline

        // Top row first: the T's bar is wider than its foot.
        Bitmap t = renderer.render(info.glyphId(0)).getBitmap();
        // Compares the widest inked row in the top quarter with the widest in the bottom quarter,
        // which fails if the bitmap comes out upside down.
        int quarter = t.getHeight() / 4;
        assertTrue(widestRow(t, 0, quarter) > widestRow(t, t.getHeight() - quarter, t.getHeight()));

        font.measureGlyphBounds(info.glyphId(2), bounds);
        // A space has no ink, so both its measured bounds and its rendered image must be empty.
        assertTrue(bounds.isEmpty());
        assertTrue(renderer.render(info.glyphId(2)).isEmpty());

        // A stroke grows the image by its width, half on each side.
        GlyphImage plain = renderer.render(info.glyphId(0));
        // With a stroke of 4, left and top move by -2 and width and height grow by 4, each to
        // within a pixel.
        renderer.setStrokeWidth(4);
        GlyphImage stroked = renderer.render(info.glyphId(0));
        assertEquals(plain.getLeft() - 2, stroked.getLeft(), 1);
        assertEquals(plain.getTop() - 2, stroked.getTop(), 1);
        assertEquals(plain.getWidth() + 4, stroked.getWidth(), 1);
        assertEquals(plain.getHeight() + 4, stroked.getHeight(), 1);
    }

    /**
     * Returns the largest count of pixels with alpha above 128 in any one row, from fromY up to
     * but not including toY. An empty range gives 0.
     */
    private static int widestRow(Bitmap bitmap, int fromY, int toY) {
        int widest = 0;
        for (int y = fromY; y < toY; y++) {
            int count = 0;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) count++;
            }
            widest = Math.max(widest, count);
        }
        return widest;
    }
}
