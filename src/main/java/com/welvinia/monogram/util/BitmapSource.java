/*
 * Decodes a bitmap with caller-supplied options; each implementation chooses the data origin.
 */
package com.welvinia.monogram.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public interface BitmapSource
{
	public Bitmap decode(BitmapFactory.Options options);
}
