/*
 * Checks that figures built from unusable sources fail quietly, and that a figure wrapping an
 * existing bitmap keeps that bitmap's size. The first test makes an undecodable file, a missing
 * SVG asset and a truncated SVG string. Each must give a null bitmap and draw onto a canvas
 * without throwing.
 */
package com.welvinia.monogram.graphics.figure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FigureTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unreadableFiguresDrawNothingAndGiveNoBitmap() throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        File junk = new File(context.getCacheDir(), "junk.png");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // Text bytes are written under a .png name, so the file exists but cannot be decoded
            // as an image.
            out.write("not an image".getBytes("UTF-8"));
        }
        BitmapFigure undecodable = new BitmapFigure(context, junk.getPath(), false);
        SVGFigure missing = new SVGFigure(context, "missing.svg", true);
        SVGFigure unparsable = new SVGFigure(context, "<svg");
        // Both SVG figures get a 50x50 area, matching the canvas they are drawn onto.
        missing.setBounds(0, 0, 50, 50);
        unparsable.setBounds(0, 0, 50, 50);

        for (Figure figure : new Figure[] { undecodable, missing, unparsable }) {
            assertNull(figure.generateBitmap());
            figure.draw(canvas);
        }
    }

    @Test
    public void givenBitmapKeepsItsSize() {
        // Unequal sides catch a swapped width and height.
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);

        Bitmap bitmap = new BitmapFigure(context, source).generateBitmap();

        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
    }
}
