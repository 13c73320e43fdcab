/*
 * Draws shaped text through a Renderer and scans the bitmap pixel by pixel to see where the ink
 * lands. The first test uses the renderer that RendererFactory picks for the font's lowercased
 * family name, with stroke 0 and scale 0. It checks that all ink lies inside the bounds, is
 * centred across them, and is mostly in the set colour. The second uses FitTextRenderer with no
 * scale set and checks that four glyphs span over half the width while staying within a pixel of
 * the bounds.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;
import com.welvinia.monogram.graphics.TextShaper;
import com.welvinia.monogram.util.FontAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RendererDrawTest {

    @Test
    public void drawsTheTextInItsColourInsideItsBoundsOnly() {
        Font font = FontAssets.loadFont(RuntimeEnvironment.getApplication(), "font_serif_italic.otf");
        TextShaper shaper = new TextShaper();
        shaper.setFont(font);
        // An italic A reaches left of its pen and a g below the baseline.
        shaper.setText("Ag");
        int colour = 0xFF1060C0;
        RectF bounds = new RectF(40, 50, 280, 150);

        // The factory is keyed by the lowercased family name, so the font decides which renderer
        // draws it.
        Renderer renderer = RendererFactory.create(font.getFamilyName().toLowerCase());
        renderer.setTextInfo(shaper.shape())
                .setFont(font)
                .setStrokeWidth(0)
                .setScalePercent(0)
                .setColor(colour)
                .setBounds(bounds);
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        renderer.draw(canvas);

        // left is the first inked column and right is one past the last, so right - left gives the
        // ink width.
        int left = Integer.MAX_VALUE, right = -1, inColour = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (pixel == Color.WHITE) continue;
                // Each pixel is tested at its centre, so a pixel on the edge of the bounds counts
                // as inside only if its centre is.
                assertTrue("ink at " + x + "," + y, bounds.contains(x + 0.5f, y + 0.5f));
                // Only exact colour matches count, since antialiased edge pixels blend with white.
                // Hence the bar is set at 500 rather than at all the ink.
                if (pixel == colour) inColour++;
                left = Math.min(left, x);
                right = Math.max(right, x + 1);
            }
        }
        assertTrue(inColour > 500);
        // The ink is centred across the bounds and fills much of them.
        assertEquals(left - bounds.left, bounds.right - right, 2);
        // The ink must be wider than 80 pixels, a third of the 240-wide bounds.
        assertTrue(right - left > bounds.width() / 3);
    }

    @Test
    public void fitTextRendererFitsFourGlyphsWithNoScaleSet() {
        Font font = FontAssets.loadFont(RuntimeEnvironment.getApplication(), "font_serif_italic.otf");
        TextShaper shaper = new TextShaper();
        shaper.setFont(font);
        shaper.setText("ABCD");
        RectF bounds = new RectF(20, 20, 300, 180);

        Renderer renderer = new FitTextRenderer().setTextInfo(shaper.shape()).setFont(font)
                .setColor(Color.BLACK).setBounds(bounds);
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        renderer.draw(canvas);

        int left = Integer.MAX_VALUE, right = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == Color.WHITE) continue;
                left = Math.min(left, x);
                right = Math.max(right, x + 1);
            }
        }
        // All four letters are measured, so the ink fills most of the width and stays inside.
        assertTrue(left + "-" + right, left >= bounds.left - 1 && right <= bounds.right + 1);
        // The ink must span more than 140 pixels of the 280-wide bounds.
        assertTrue(left + "-" + right, right - left > bounds.width() / 2);
    }
}
