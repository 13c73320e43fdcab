/*
 * Produces a scaled bitmap from an in-memory bitmap, a file path or an asset path, and draws it at
 * the canvas origin. The constructor fixes the source type, the setters adjust scale and
 * transparency, and generateBitmap reads those on every call. draw asks for a fresh bitmap, paints
 * it and recycles it. Asset images go through a BitmapUtils cache keyed by path and scale, so a
 * repeat at the same scale can skip decoding.
 */
package com.welvinia.monogram.graphics.figure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.welvinia.monogram.util.AssetBitmapSource;
import com.welvinia.monogram.util.BitmapUtils;
import com.welvinia.monogram.util.FileBitmapSource;
import com.welvinia.monogram.util.ScreenMetrics;

public class BitmapFigure implements Figure {
	private Context mContext;
	private String mPath;
	private Bitmap mBitmap;
	/**
	 * Multiplier applied when decoding or scaling; 1 keeps the source size.
	 */
	private float mScale = 1;
	private boolean mTransparent;
	/**
	 * One of the TYPE_ constants, set only by a constructor; it picks the branch in
	 * generateBitmap.
	 */
	private int mType;
	
	private static final int TYPE_BITMAP = 0;
	private static final int TYPE_BITMAP_FROM_FILE = 1;
	private static final int TYPE_BITMAP_FROM_ASSET = 2;
	
	public BitmapFigure(Context context, Bitmap bitmap) {
		mType = TYPE_BITMAP;
		mContext = context.getApplicationContext();
		mBitmap = bitmap;
	}
	
	public BitmapFigure(Context context, String path, boolean asset) {
		mType = asset ? TYPE_BITMAP_FROM_ASSET : TYPE_BITMAP_FROM_FILE;
		mContext = context.getApplicationContext();
		mPath = path;
	}
	
	private Bitmap.Config getBitmapConfig() {
		// Transparency needs ARGB_8888 to keep alpha; RGB_565 has no alpha channel but uses half
		// the memory per pixel.
		return mTransparent ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
	}
	
	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = generateBitmap();
		// An image that cannot be decoded draws nothing.
		if (bitmap == null) return;
		canvas.drawBitmap(bitmap, 0, 0, null);
		// Recycled right after drawing, so the bitmap from generateBitmap must not be used again
		// here.
		bitmap.recycle();
	}
	
	@Override
	public Bitmap generateBitmap() {
		Bitmap bitmap = null;
		
		switch(mType) {
			case TYPE_BITMAP_FROM_ASSET:
				// Path and scale are joined as text, e.g. "a.png" at scale 1.5 gives "a.png1.5",
				// so each scale is cached separately.
				String key = mPath + mScale;
				Bitmap.Config config = getBitmapConfig();
				bitmap = BitmapUtils.loadBitmap(mContext, key, config);
				if (bitmap == null) {
					// On a cache miss, decode from the asset and store the result only when
					// decoding succeeded.
					bitmap = BitmapUtils.decodeScaled(new AssetBitmapSource(mContext.getAssets(), mPath, config), mScale, false);
					if (bitmap != null)
						BitmapUtils.saveBitmap(mContext, bitmap, key);
				}
				return bitmap;
				
			case TYPE_BITMAP_FROM_FILE:
				return BitmapUtils.decodeScaled(new FileBitmapSource(mPath, getBitmapConfig()), mScale, false);
				
			case TYPE_BITMAP:
				return BitmapUtils.scaleBitmap(mBitmap, mScale, false);
				
		}
		
		return null;
	}
	
	public boolean isTransparent() {
		return mTransparent;
	}
	
	public void setScale(float scale) {
		mScale = scale;
	}
	
	public void setScaleFromDensity(int from, int to) {
		// Ratio of target to source density, e.g. from 160 to 480 gives 3.0; from must be
		// non-zero.
		setScale((float)to / from);
	}
	
	public void setScaleToDisplayDensity(int from) {
		// Target density is the screen density factor times DENSITY_DEFAULT, truncated, e.g. a
		// factor of 2.0 gives 320.
		setScaleFromDensity(from, (int)(ScreenMetrics.from(mContext).getDensity() * DisplayMetrics.DENSITY_DEFAULT));
	}
	
	public void setTransparent(boolean transparent) {
		mTransparent = transparent;
	}
}
