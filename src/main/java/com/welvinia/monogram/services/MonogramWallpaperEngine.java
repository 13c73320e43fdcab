/*
 * Paints the live wallpaper whenever its surface changes or it becomes visible. It reads a saved
 * file name from shared preferences, decodes that app-private file and centres it on the screen;
 * without a usable image it draws an instruction screen with an icon, a title and a message. The
 * decoded image is dropped after each draw, so every redraw decodes the file again. Screen size
 * comes from getScreenSize, which uses the most exact display query the running API level offers.
 */
package com.welvinia.monogram.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.welvinia.monogram.freemium.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

class MonogramWallpaperEngine extends WallpaperService.Engine {

	private boolean visible = true;
	private Bitmap wallpaperBitmap = null;
	private Bitmap instructionsBitmap = null;
	private Point screenSize = new Point();
	private long lastTimestamp = 0;
	private Boolean usingDefault = true;
	final LiveWallpaperService service;
	
	MonogramWallpaperEngine(LiveWallpaperService service) {
		// Engine is an inner class of WallpaperService, so its constructor needs the service as
		// the enclosing instance.
		service.super();
		this.service = service;
	}
	
	@SuppressLint("NewApi")
	Point getScreenSize() {
		WindowManager wm = (WindowManager) this.service.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Integer realWidth;
		Integer realHeight;
		
		// Real metrics include areas such as system bars that getWidth and getHeight leave out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			//new pleasant way to get real metrics
			DisplayMetrics realMetrics = new DisplayMetrics();
			display.getRealMetrics(realMetrics);
			realWidth = realMetrics.widthPixels;
			realHeight = realMetrics.heightPixels;
			
		} // For 14 <= API < 17
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				// The raw size methods are reached by reflection; any failure falls back to the
				// reported display size.
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				realWidth = (Integer) mGetRawW.invoke(display);
				realHeight = (Integer) mGetRawH.invoke(display);
			} catch (Exception e) {
				realWidth = display.getWidth();
				realHeight = display.getHeight();
				Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
			}

		} else {
			realWidth = display.getWidth();
			realHeight = display.getHeight();
		}
		return new Point(realWidth, realHeight);
	}

	void drawWallpaper() {
		// Hidden engines skip drawing; onVisibilityChanged redraws when the engine is shown again.
		if (!visible)
			return;
		
		SharedPreferences preferences = this.service.getSharedPreferences("MonogramItPref", Context.MODE_PRIVATE);
		String fileName = preferences.getString("LIVEWALLPAPER_PATH", null);
		long timestamp = preferences.getLong("LIVEWALLPAPER_TIMESTAMP", -1);
		// Reset on every call so only a successful load below switches to the saved image.
		usingDefault = true;

		// Any non-null file name is decoded whatever the timestamp; lastTimestamp only records the
		// value seen at the last successful load.
		if (fileName != null || (fileName != null && timestamp == 0) || (fileName != null && lastTimestamp != timestamp)) {
			try {
				// openFileInput reads from the app's private files directory, so the name must be
				// a bare file name.
				FileInputStream fis = service.context.openFileInput(fileName);
				wallpaperBitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				lastTimestamp = timestamp;
				usingDefault = false;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				usingDefault = true;

			} catch (IOException e) {
				e.printStackTrace();
				usingDefault = true;

			}
		}
		
		final SurfaceHolder holder = getSurfaceHolder();

		Canvas canvas = null;
		try {
			// lockCanvas can return null, e.g. before the surface is ready; then nothing is drawn
			// or posted.
			canvas = holder.lockCanvas();
			if (canvas != null) {
				screenSize = getScreenSize();
				// A file that opens but fails to decode leaves the bitmap null, so the instruction
				// screen is drawn instead.
				if (!usingDefault && wallpaperBitmap != null) {
					
					int width = wallpaperBitmap.getWidth();
					int height = wallpaperBitmap.getHeight();

					// Centred on the real screen size, e.g. 1080x1920 with a 720x1280 image gives
					// left 180, top 320; larger images get negative offsets and are cropped
					// evenly.
					int left = (screenSize.x - width) / 2;
					int top = (screenSize.y - height) / 2;

					canvas.drawBitmap(wallpaperBitmap, left, top, null);
					
					// Dropped right after drawing so the decoded image is not kept between frames.
					wallpaperBitmap = null;
					
				} else {
					wallpaperBitmap = null;
					Bitmap icon = BitmapFactory.decodeResource(service.context.getResources(), R.drawable.livewallpaperinstructionsicon);
					
					String title = service.context.getResources().getString(R.string.desc_livewallpaper);
					String message = "Design your monogrammed wallpaper with the\n" + service.context.getResources().getString(R.string.desc_livewallpaper) + " App, and it will be displayed here.";

					TextPaint titlePaint = new TextPaint();
					titlePaint.setAntiAlias(true);
					titlePaint.setColor(Color.rgb(0xee, 0x5b, 0x74));
					titlePaint.setTextSize(35);
					titlePaint.setFakeBoldText(true);

					TextPaint messagePaint = new TextPaint();
					messagePaint.setAntiAlias(true);
					messagePaint.setColor(Color.rgb(0x5a, 0x5a, 0x5a));
					messagePaint.setTextSize(30);

					int margin = 5;
					
					// Layouts wrap and centre text across the full canvas width, so they are drawn
					// at x = 0.
					StaticLayout titleLayout = new StaticLayout(title, titlePaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
					StaticLayout messageLayout = new StaticLayout(message, messagePaint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

					// Five margins: four between icon and title, one between title and message;
					// e.g. icon 100, title 40, message 80 gives 245, so on a 1920-high screen y =
					// 837.
					int totalHeight = icon.getHeight() + titleLayout.getHeight() + messageLayout.getHeight() + 5 * margin;
					int y = (screenSize.y - totalHeight) / 2;
					int x = (screenSize.x - icon.getWidth()) / 2;

					int iconY = y;
					int titleY = y + icon.getHeight() + 4 * margin;
					int messageY = titleY + titleLayout.getHeight() + margin;

					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(icon, x, iconY, null);

					canvas.save();
					canvas.translate(0, titleY);
					titleLayout.draw(canvas);
					canvas.restore();

					canvas.save();
					canvas.translate(0, messageY);
					messageLayout.draw(canvas);
					canvas.restore();
				}
			}
		} finally {
			// The canvas is posted only when one was obtained, even if drawing threw.
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}

		// Any redraw still queued on the shared handler is dropped after each drawing attempt.
		service.handler.removeCallbacks(redrawTask);
	}

	private final Runnable redrawTask = new Runnable() {
		@Override
		public void run() {
			drawWallpaper();
		}
	};

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		drawWallpaper();
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		// Marking the engine hidden makes later drawWallpaper calls return early once the surface
		// is gone.
		visible = false;
		service.handler.removeCallbacks(redrawTask);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		this.visible = visible;
		if (visible)
			drawWallpaper();
	}
}
