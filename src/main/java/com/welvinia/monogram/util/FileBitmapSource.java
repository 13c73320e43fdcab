/*
 * Decodes a bitmap from a file path and can force a preferred pixel config.
 */
package com.welvinia.monogram.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class FileBitmapSource implements BitmapSource
{
	private String path;
	private Bitmap.Config config;
	
	public FileBitmapSource(String path)
	{
		this(path, null);
	}
	
	public FileBitmapSource(String path, Bitmap.Config config)
	{
		this.path = path;
		this.config = config;
	}

	@Override
	public Bitmap decode(BitmapFactory.Options options)
	{
		// A null config leaves the caller's inPreferredConfig unchanged. A non-null one overwrites
		// it on the passed options object.
		if (this.config != null)
			options.inPreferredConfig = this.config;
		return BitmapFactory.decodeFile(path, options);
	}
}
