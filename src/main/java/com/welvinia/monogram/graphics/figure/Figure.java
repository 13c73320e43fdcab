/*
 * Contract for content that paints onto a canvas or renders a bitmap.
 */
package com.welvinia.monogram.graphics.figure;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface Figure {
	public void draw(Canvas canvas);
	public Bitmap generateBitmap();
}
