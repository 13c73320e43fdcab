/*
 * Exercises the editor's text shaping and its figure sizing without an activity. The first test
 * loads a Greek-mode FontDescriptor from JSON, applies it to a MonogramRenderer attached to a
 * ShapingTextView, sets the text, then draws the view and counts the non-white pixels. The second
 * computes FigureBounds for an image whose only device-frame keys are offsets.
 */
package com.welvinia.monogram.fragment.shaping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welvinia.monogram.resource2.FontDescriptor;
import com.welvinia.monogram.resource2.SimpleImageDescriptor;
import com.welvinia.monogram.util.ScreenMetrics;
import com.welvinia.monogram.widget.ShapingTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShapingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void greekStyleTakesSettingsBeforeTextAndAnLAsThirdLetter() throws Exception {
        ShapingTextView view = new ShapingTextView(context);
        MonogramRenderer renderer = new MonogramRenderer(view);
        FontDescriptor greek = new FontDescriptor();
        // The descriptor names one font for the two-letter mode and another for the three-letter
        // mode, and the three-letter text "abl" is the case under test.
        greek.load(new JSONObject("{\"fontinputtype\":\"haroldgreekmonogram\",\"fontname\":\"font_serif_italic\","
                + "\"fontnamefor2charactermode\":\"font_serif_italic\",\"fontnamefor3charactermode\":\"font_mono_bold\"}"));
        // The first rectangle matches the 300x200 bitmap the view is drawn into below.
        renderer.setBounds(new RectF(0, 0, 300, 200), new RectF(0, 0, 100, 100));
        // The editor hands the text colour in through setTextColor.
        renderer.setTextColor(Color.BLACK);

        // Settings are applied before the text, in the order the test name requires.
        renderer.applySettings(greek);
        renderer.setText("abl");

        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        int ink = 0;
        // More than 100 non-white pixels out of 60000 shows the letters were actually drawn.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 300; x++) if (bitmap.getPixel(x, y) != Color.WHITE) ink++;
        assertTrue(ink > 100);
    }

    @Test
    public void emptyDeviceFrameWithNoDefaultFrameGetsTheDefaultSize() throws Exception {
        SimpleImageDescriptor image = new SimpleImageDescriptor();
        // Only the left and top offsets are given, with no width, height or default frame.
        image.load(new JSONObject("{\"imageframeleftoffset_iphone3.5inch\":10,\"imageframetopoffset_iphone3.5inch\":5}"));

        Rect bounds = FigureBounds.computeBounds(context, image, false);

        // The size comes from the 100x100 frame used when an image has no bounds.
        ScreenMetrics metrics = ScreenMetrics.getInstance(context);
        // The default 100x100 frame shifted by 10 and 5 ends at 110 and 105, and each end is then
        // scaled by the screen scale over 100. For example, a width scale of 100 gives 110.
        assertEquals(new Rect(0, 0, (int) (110 * metrics.getWidthScale() / 100f),
                (int) (105 * metrics.getHeightScale() / 100f)), bounds);
    }
}
