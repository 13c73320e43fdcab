/*
 * Renders SVG markup from a string, a file or an asset into a rectangle, drawn once or tiled
 * outward from the canvas centre. Each draw or generateBitmap call first runs
 * fetchAndParseSVGIfNeeded: file and asset sources are reread and reparsed every time, while a
 * string source is parsed until it succeeds and then reused. generateActualBounds derives the
 * drawing rectangle from the bounds given to setBounds, optionally corrected to the document's
 * proportions, and drawSVG places it. Bounds, container size, tile mode, background and
 * transparency are plain fields read at draw time, so they must be set before drawing.
 */
package com.welvinia.monogram.graphics.figure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.welvinia.monogram.util.ScreenMetrics;
import com.welvinia.monogram.util.StreamUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class SVGFigure implements Figure {
	public static final int TILE_MODE_NONE = 0;
	public static final int TILE_MODE_CENTER_REPEAT = 1;

	private SVG mSVG;
	private Rect mBounds = new Rect();
	private Context mContext;
	/**
	 * A container size of 0 makes generateBitmap use the actual bounds' size on that axis.
	 */
	private int mContainerWidth;
	private int mContainerHeight;
	private boolean mAspectRatioObeyed;
	private boolean mTransparent;
	/**
	 * 0 means no background fill.
	 */
	private int mBackgroundColor;
	private String mSVGData;
	private String mPath;
	private int mType;
	private int mTileMode;

	private static final int TYPE_SVG_FROM_STRING = 0;
	private static final int TYPE_SVG_FROM_FILE = 1;
	private static final int TYPE_SVG_FROM_ASSET = 2;
	
	/**
	 * Receives the raw markup, or null when reading failed, each time a file or asset source is
	 * read.
	 */
	private OnSVGFetchedListener mSVGFetchedListener;
	
	public SVGFigure(Context context, String svg) {
		mContext = context.getApplicationContext();
		mType = TYPE_SVG_FROM_STRING;
		mSVGData = svg;
	}

	public SVGFigure(Context context, String path, boolean asset) {
		mContext = context.getApplicationContext();
		mType = asset ? TYPE_SVG_FROM_ASSET : TYPE_SVG_FROM_FILE;
		mPath = path;
	}

	private void drawSVG(Canvas canvas, Rect bounds) {
		switch (mTileMode) {
			case TILE_MODE_CENTER_REPEAT:
				final int canvasWidth = canvas.getWidth();
				final int canvasHeight = canvas.getHeight();
				// Place a tile centred on the canvas, then shift it by the bounds' corner.
				float leftOffset = (canvasWidth - bounds.width()) / 2.0f;
				float topOffset = (canvasHeight - bounds.height()) / 2.0f;
				float x = leftOffset + bounds.left;
				float y = topOffset + bounds.top;
				// offsetX counts tiles needed left of the centred one and tilesX adds those to its
				// right; e.g. canvas 1000 wide, tile 300 wide, left 0: x = 350, offsetX = 2,
				// tilesX = ceil(650/300) + 2 = 5, startX = -250, giving tiles at -250, 50, 350,
				// 650 and 950.
				int offsetX = (int)Math.ceil(x / bounds.width());
				int offsetY = (int)Math.ceil(y / bounds.height());
				int tilesX = (int)Math.ceil((canvasWidth - x) / bounds.width()) + offsetX;
				int tilesY = (int)Math.ceil((canvasHeight - y) / bounds.height()) + offsetY;
				// With a negative x, offsetX is zero or less and the first tile starts at x
				// itself.
				float startX = x < 0 ? x : x - (offsetX * bounds.width());
				float startY = y < 0 ? y : y - (offsetY * bounds.height());

				// With several tiles the SVG is rendered once into an offscreen bitmap and that
				// bitmap is stamped repeatedly.
				if (tilesX != 1 || tilesY != 1) {
					Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), getBitmapConfig());
					Rect bitmapBounds = new Rect(0, 0, bounds.width(), bounds.height());
					drawSingleSVG(new Canvas(bitmap), bitmapBounds);
					RectF dst = new RectF();
					dst.left = startX;
					dst.top = startY;

					for (int i = 0; i < tilesX; ++i) {
						dst.right = dst.left + bounds.width();
						for (int j = 0; j < tilesY; ++j) {
							dst.bottom = dst.top + bounds.height();
							canvas.drawBitmap(bitmap, dst.left, dst.top, null);
							dst.top += bounds.height();
						}

						dst.left += bounds.width();
						// Back to the top row before moving to the next column.
						dst.top = startY;
					}

					bitmap.recycle();
					break;
				} else {
					Rect tileBounds = new Rect();
					tileBounds.left = (int)startX;
					tileBounds.top = (int)startY;
					tileBounds.right = tileBounds.left + bounds.width();
					tileBounds.bottom = tileBounds.top + bounds.height();
				}

			// A single tile falls through from the case above and is drawn once directly into
			// bounds.
			case TILE_MODE_NONE:
				drawSingleSVG(canvas, bounds);
				break;

			// Unknown tile modes draw nothing.
			default:
				break;
		}
	}

	private void drawSingleSVG(Canvas canvas, Rect bounds) {
		canvas.save();
		// Translating by minus the bounds' corner while rendering into bounds cancels the offset,
		// so the image lands at the canvas origin at the bounds' size, clipped to that area.
		canvas.translate(-bounds.left, -bounds.top);
		canvas.clipRect(bounds);

		if (mBackgroundColor != 0)
			canvas.drawColor(mBackgroundColor);

		// These replace the document size that generateActualBounds reads, so a reused
		// string-source document reports the last drawn size.
		mSVG.setDocumentWidth(bounds.width());
		mSVG.setDocumentHeight(bounds.height());
		mSVG.renderToCanvas(canvas, new RectF(bounds));
		canvas.restore();
	}

	private void fetchAndParseSVGIfNeeded() {
		if (mType != TYPE_SVG_FROM_STRING) {
			// File and asset sources drop the previous parse and are read again on each call.
			mSVG = null;
			StringBuilder svg;

			if (mType == TYPE_SVG_FROM_FILE)
				svg = fetchSVGFromFile();
			else if (mType == TYPE_SVG_FROM_ASSET)
				svg = fetchSVGFromAsset();
			else
				svg = null;

			if (mSVGFetchedListener != null)
				mSVGFetchedListener.onSVGFetched(svg);

			mSVGData = svg == null ? null : svg.toString();
		}

		// With no text, or text that fails to parse, mSVG stays null and nothing is drawn.
		if (mSVG == null && mSVGData != null) {
			try {
				mSVG = SVG.getFromString(mSVGData);
				// STRETCH lets the renderer fill the target rectangle; proportions are handled by
				// generateActualBounds instead.
				mSVG.setDocumentPreserveAspectRatio(PreserveAspectRatio.STRETCH);
				mSVG.setRenderDPI(ScreenMetrics.from(mContext).getDensity());
			} catch (SVGParseException e) {
				// Handle SVG Parse Error
				e.printStackTrace();
			}
		}
	}

	private StringBuilder fetchSVGFromAsset() {
		StringBuilder builder = null;

		// Read errors are printed and leave the result null.
		try {
			builder = StreamUtils.readAll(mContext.getAssets().open(mPath));
		} catch (IOException e) {
			// Handle File Reading Error
			e.printStackTrace();
		}

		return builder;
	}

	private StringBuilder fetchSVGFromFile() {
		StringBuilder builder = null;

		try {
			builder = StreamUtils.readAll(new FileInputStream(mPath));
		} catch (IOException e) {
			// Handle File Reading Error
			e.printStackTrace();
		}

		return builder;
	}

	private Rect generateActualBounds() {
		Rect bounds = new Rect();
		// Works on a copy so mBounds stays unchanged.
		bounds.set(mBounds);

		// A wider rectangle keeps its width and takes its height from the document ratio;
		// otherwise the height is kept, e.g. bounds 400x300 on a 200x100 document get height 400 *
		// 0.5 = 200.
		if (mAspectRatioObeyed) {
			if (bounds.width() > bounds.height()) {
				float scaleRatio = mSVG.getDocumentHeight() / mSVG.getDocumentWidth();
				float scaledHeight = bounds.width() * scaleRatio;
				bounds.bottom = (int)(bounds.top + scaledHeight);
			} else {
				float scaleRatio = mSVG.getDocumentWidth() / mSVG.getDocumentHeight();
				float scaledWidth = bounds.height() * scaleRatio;
				bounds.right = (int)(bounds.left + scaledWidth);
			}
		}

		return bounds;
	}

	private Bitmap.Config getBitmapConfig() {
		return mTransparent ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
	}

	public void copyBounds(Rect bounds) {
		bounds.set(mBounds);
	}

	@Override
	public void draw(Canvas canvas) {
		fetchAndParseSVGIfNeeded();
		if (mSVG == null) return;
		drawSVG(canvas, generateActualBounds());
	}

	@Override
	public Bitmap generateBitmap() {
		Bitmap bitmap;
		fetchAndParseSVGIfNeeded();
		if (mSVG == null) return null;
		Rect actualBounds = generateActualBounds();
		// e.g. container 0x800 with actual bounds 400x200 gives a 400x800 bitmap.
		int width = mContainerWidth == 0 ? actualBounds.width() : mContainerWidth;
		int height = mContainerHeight == 0 ? actualBounds.height() : mContainerHeight;

		// Non-positive sizes return null because createBitmap rejects empty dimensions.
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createBitmap(width, height, getBitmapConfig());
			drawSVG(new Canvas(bitmap), actualBounds);
		} else {
			bitmap = null;
		}

		return bitmap;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public int getContainerHeight() {
		return mContainerHeight;
	}

	public int getContainerWidth() {
		return mContainerWidth;
	}

	public int getTileMode() {
		return mTileMode;
	}

	public boolean isAspectRatioObeyed() {
		return mAspectRatioObeyed;
	}

	public boolean isTransparent() {
		return mTransparent;
	}

	public void setAspectRatioObeyed(boolean aspectRatioObeyed) {
		mAspectRatioObeyed = aspectRatioObeyed;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void setBounds(int left, int top, int right, int bottom) {
		mBounds.set(left, top, right, bottom);
	}

	public void setBounds(Rect bounds) {
		mBounds.set(bounds);
	}

	public void setContainerHeight(int height) {
		mContainerHeight = height;
	}

	public void setContainerWidth(int width) {
		mContainerWidth = width;
	}
	
	public void setOnSVGFetchedListener(OnSVGFetchedListener listener) {
		mSVGFetchedListener = listener;
	}

	public void setTileMode(int tileMode) {
		mTileMode = tileMode;
	}

	public void setTransparent(boolean transparent) {
		mTransparent = transparent;
	}

	public interface OnSVGFetchedListener {
		public void onSVGFetched(StringBuilder markup);
	}
}
