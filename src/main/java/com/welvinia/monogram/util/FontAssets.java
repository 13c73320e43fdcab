package com.welvinia.monogram.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.welvinia.monogram.graphics.Font;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Font is built from a file path, so each asset is first copied out of the APK into the files
 * directory.
 */
public class FontAssets
{
	/**
	 * Copies the asset at the specified path into the files
	 * directory, unless it is already there.
	 * 
	 * @param context the context
	 * @param path the path of the asset in the assets folder
	 * @return the path where the asset was copied into, or null on failure.
	 */
	public static String copyAssetToFile(Context context, String path)
	{
		AssetManager assets = context.getAssets();
		// The asset path is reused under the files directory. Folders in it are not created, so a
		// nested path fails to open and null is returned.
		String targetPath = context.getFilesDir().getAbsolutePath() + File.separator + path;
		
		// An existing file is returned without comparing it to the asset.
		if (new File(targetPath).exists())
			return targetPath;
		else
		{
			try (InputStream inStream = assets.open(path);
				 OutputStream outStream = new FileOutputStream(targetPath))
			{
				copyStream(inStream, outStream);
				outStream.flush();
				return targetPath;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Copies a stream into another.
	 */
	public static void copyStream(InputStream inStream, OutputStream outStream) throws IOException
	{
		// Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
		// owns both.
		byte buffer[] = new byte[1024];
		int bytesRead;
		while ((bytesRead = inStream.read(buffer)) != -1)
		{
			outStream.write(buffer, 0, bytesRead);
		}
	}
	
	/**
	 * Loads a font from the assets of the application.
	 * 
	 * @param context the context where a font is loaded
	 * @param path the path in its assets
	 * @return a font loaded from the assets
	 */
	public static Font loadFont(Context context, String path)
	{
		String realPath = FontAssets.copyAssetToFile(context, path);
		// A failed copy yields null rather than a Font.
		if (realPath != null)
			return new Font(realPath);
		else
			return null;
	}
}
