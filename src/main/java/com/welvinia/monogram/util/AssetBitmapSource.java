package com.welvinia.monogram.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a bitmap from an asset. Each call opens the asset afresh, so it can be decoded again.
 */
public class AssetBitmapSource implements BitmapSource
{
	private AssetManager assets;
	private String path;
	private Bitmap.Config config;

	public AssetBitmapSource(AssetManager assets, String path, Bitmap.Config config)
	{
		this.assets = assets;
		this.path = path;
		this.config = config;
	}

	@Override
	public Bitmap decode(BitmapFactory.Options options)
	{
		if (this.config != null)
			options.inPreferredConfig = this.config;
		InputStream in = null;
		try
		{
			in = assets.open(path);
			return BitmapFactory.decodeStream(in, null, options);
		}
		catch (IOException e)
		{
			// A missing asset decodes to nothing, as an unreadable file does.
			return null;
		}
		finally
		{
			if (in != null)
			{
				try { in.close(); } catch (IOException e) { }
			}
		}
	}
}
