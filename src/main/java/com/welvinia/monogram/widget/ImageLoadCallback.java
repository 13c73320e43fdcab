/*
 * Notified with the view, figure and bitmap when a figure load finishes.
 */
package com.welvinia.monogram.widget;

import android.graphics.Bitmap;

import com.welvinia.monogram.graphics.figure.Figure;

public interface ImageLoadCallback {
	void onImageLoaded(SmartImageView imageView, Figure figure, Bitmap bitmap);
}
