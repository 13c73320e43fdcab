/*
 * Checks what the wallpaper engine from LiveWallpaperService draws onto a bitmap-backed surface.
 * In each test, startEngine builds the service and its engine, then swaps in a
 * BitmapSurfaceHolder. The first test saves a design image and its shared preferences entries,
 * then checks that a surface change draws the image centred. The second test leaves the path unset
 * or points it at a missing file, then checks for a white screen with an icon, a title colour and
 * a message colour.
 */
package com.welvinia.monogram.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;
import com.welvinia.monogram.freemium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    /** The surface a host would give the engine, here over a bitmap of the 320x470 screen. */
    static class BitmapSurfaceHolder extends BaseSurfaceHolder {
        /**
         * The size matches the width and height given to onSurfaceChanged. The assertions treat
         * untouched pixels as 0.
         */
        final Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

        /**
         * Each lock wraps the same bitmap, so every frame the engine draws lands in it.
         */
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public void onUpdateSurface() { }
        @Override public void onRelayoutContainer() { }
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    private LiveWallpaperService service;
    private WallpaperService.Engine engine;
    private BitmapSurfaceHolder holder;

    /** Makes the service's engine and hands it the bitmap surface. */
    private void startEngine() throws Exception {
        service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        engine = service.onCreateEngine();
        holder = new BitmapSurfaceHolder();
        // The engine's private holder is replaced by reflection before any surface or visibility
        // call, so those calls draw into holder.bitmap.
        Field field = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        field.setAccessible(true);
        field.set(engine, holder);
    }

    @Test
    public void savedDesignIsDrawnCentred() throws Exception {
        startEngine();
        Bitmap design = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        design.eraseColor(Color.GREEN);
        // The file name is the one stored under LIVEWALLPAPER_PATH below.
        try (FileOutputStream out = service.openFileOutput("livewallpaper.png", Context.MODE_PRIVATE)) {
            design.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        service.getSharedPreferences("MonogramItPref", Context.MODE_PRIVATE).edit()
                .putString("LIVEWALLPAPER_PATH", "livewallpaper.png")
                .putLong("LIVEWALLPAPER_TIMESTAMP", 1).commit();

        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);

        // (320 - 100) / 2 = 110 and (470 - 60) / 2 = 205.
        Bitmap screen = holder.bitmap;
        assertEquals(Color.GREEN, screen.getPixel(110, 205));
        // 110 + 100 - 1 = 209 and 205 + 60 - 1 = 264, the design's last column and row.
        assertEquals(Color.GREEN, screen.getPixel(209, 264));
        // These four pixels lie one step outside each edge and must stay 0, so the design is drawn
        // at its own size with nothing around it.
        assertEquals(0, screen.getPixel(109, 205));
        assertEquals(0, screen.getPixel(110, 204));
        assertEquals(0, screen.getPixel(210, 264));
        assertEquals(0, screen.getPixel(209, 265));
    }

    @Test
    public void instructionsAreDrawnWhenNoDesignLoads() throws Exception {
        // Putting null removes the key from SharedPreferences. Each pass calls startEngine again,
        // so it gets a fresh service, engine and bitmap.
        for (String named : new String[] { null, "livewallpaper.png" }) {
            startEngine();
            // Named but never written, or not named at all.
            service.getSharedPreferences("MonogramItPref", Context.MODE_PRIVATE).edit()
                    .putString("LIVEWALLPAPER_PATH", named).commit();

            engine.onVisibilityChanged(true);

            Bitmap screen = holder.bitmap;
            Bitmap icon = BitmapFactory.decodeResource(service.getResources(), R.drawable.livewallpaperinstructionsicon);
            assertEquals(Color.WHITE, screen.getPixel(0, 0));
            // The icon sits centred across, above the title and message.
            int x = (320 - icon.getWidth()) / 2;
            int top = 0;
            while (top < 470 && screen.getPixel(x, top) != icon.getPixel(0, 0)) top++;
            assertTrue(named, top > 0 && top + icon.getHeight() < 470);
            // The bottom-right pixels must match too, which shows the icon is drawn unscaled from
            // top.
            assertEquals(icon.getPixel(icon.getWidth() - 1, icon.getHeight() - 1),
                    screen.getPixel(x + icon.getWidth() - 1, top + icon.getHeight() - 1));
            // The white pixel just left of the icon shows it starts exactly at x.
            assertEquals(Color.WHITE, screen.getPixel(x - 1, top));
            int title = 0;
            int message = 0;
            // Counts the pixels in the title and message colours anywhere below the icon.
            for (int y = top + icon.getHeight(); y < 470; y++) {
                for (int px = 0; px < 320; px++) {
                    if (screen.getPixel(px, y) == Color.rgb(0xee, 0x5b, 0x74)) title++;
                    if (screen.getPixel(px, y) == Color.rgb(0x5a, 0x5a, 0x5a)) message++;
                }
            }
            assertTrue(named, title > 0 && message > 0);
        }
    }
}
