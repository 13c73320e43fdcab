package com.welvinia.monogram.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utilities for bitmaps.
 */
public class BitmapUtils
{
	/** Rounds to the nearest value.
	 */
	private static final int SCALE_ROUND = 1;
	/** Scales down.
	 */
	public static final int SCALE_FLOOR = 2;
	
	/**
	 * Computes an appropriate scale factor depending on the
	 * bounds of the output.
	 *  
	 * @param inputWidth the width of the input
	 * @param inputHeight the height of the input
	 * @param maxWidth the maximum width of the output
	 * @param maxHeight the maximum height of the output
	 * @return an appropriate scale factor depending on the
	 * bounds of the output.
	 */
	private static float scaleFactor(int inputWidth, int inputHeight, int maxWidth, int maxHeight)
	{
		// Returns the factor that fits the input inside the max box along the limiting axis, never
		// below 1. For example, 4000x3000 into 1000x1000: the aspect 1.33 exceeds 1, so the result
		// is 4000/1000 = 4.0.
		if (inputHeight > maxHeight || inputWidth > maxWidth)
		{
			float inputAspect = (float)inputWidth / (float)inputHeight;
			float maxAspect = (float)maxWidth / (float)maxHeight;
			
			if (inputAspect > maxAspect)
				return inputWidth / (float)maxWidth;
			else
				return inputHeight / (float)maxHeight;
		}
		else
			return 1.0f;
	}
	
	/**
	 * Returns the smallest divisor, starting at 1, at which the divided size fits in memory at 2
	 * bytes per pixel, or the one that brings the size down to a pixel when none fits.
	 */
	public static int computeSampleSize(int maxWidth, int maxHeight)
	{
		int times = 0;
		
		while (true)
		{
			times++;
			if (hasMemoryFor(maxWidth/times, maxHeight/times, 2) || times >= Math.max(maxWidth, maxHeight))
				return times;
		}
	}
	
	/**
	 * Computes an appropriate scale factor depending on the
	 * bounds of the output.
	 * 
	 * @param inputWidth the width of the input
	 * @param inputHeight the height of the input
	 * @param maxWidth the maximum width of the output
	 * @param maxHeight the maximum height of the output
	 * @param scaleMode the scaling mode
	 * @return an appropriate scale factor depending on the
	 * bounds of the output.
	 */
	public static int computeScaledSize(int inputWidth, int inputHeight, int maxWidth, int maxHeight, int scaleMode)
	{
		// Because scale is at least 1, every mode returns at least 1. For 2.5, ROUND and the
		// default ceiling give 3 and FLOOR gives 2. Any unknown mode rounds up, so the output
		// never exceeds the max.
		float scale = scaleFactor(inputWidth, inputHeight, maxWidth, maxHeight);
		switch (scaleMode)
		{
			case SCALE_ROUND: return Math.round(scale); 
			case SCALE_FLOOR: return (int)Math.floor(scale);
			default			: return (int)Math.ceil(scale);
		}
	}
	
	/**
	 * Load a bitmap from the cache directory.
	 * @param context the context to get the cache directory
	 * @param fileName the name of the file in the cache directory
	 * @param preferredConfig the preferred config of the bitmap
	 * @return the bitmap read from the cache
	 */
	public static Bitmap loadBitmap(Context context, String fileName, Bitmap.Config preferredConfig)
	{
		// Decodes at full size from the cache directory; null when the file cannot be decoded.
		String path = getCachePath(context, fileName);
		FileBitmapSource source = new FileBitmapSource(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = preferredConfig;
		return source.decode(options);
	}

	/**
	 * Scales a bitmap to a different size.
	 * @param source the source bitmap
	 * @param scale the factor applied twice to the width.
	 * @param recycle set to true to recycle the original bitmap if they are not the same.
	 * @return the newly created scaled bitmap, if the original size is not changed,
	 * the original bitmap.
	 */
	private static Bitmap scaleBitmap(Bitmap source, float scale, int newWidth, int newHeight, boolean recycle)
	{
		float width = newWidth;
		float height = newHeight;
		// No size given keeps the source size; one given size keeps the aspect ratio.
		if (newWidth == 0 && newHeight == 0)
		{
			width = source.getWidth();
			height = source.getHeight();
		}
		else if (newWidth == 0)
			width = height / source.getHeight() * source.getWidth();
		else if (newHeight == 0)
			height = width / source.getWidth() * source.getHeight();
		Bitmap dest = Bitmap.createScaledBitmap(source, (int)Math.ceil(width*scale*scale), (int)Math.ceil(height), true);
		// Don't recycle if not scaled.
		if (recycle && source != dest)
			source.recycle();
		return dest;
	}
	
	/**
	 * Scales a bitmap to a different size.
	 * @param source the source bitmap
	 * @param scale ignored; a factor of 1 is used.
	 * @param recycle set to true to recycle the original bitmap if they are not the same.
	 * @return the newly created scaled bitmap, if the original size is not changed,
	 * the original bitmap.
	 */
	public static Bitmap scaleBitmap(Bitmap source, float scale, boolean recycle)
	{
		return BitmapUtils.scaleBitmap(source, 1.0f, 0, 0, recycle);
	}
	
	/**
	 * Crops a specified width and height of a bitmap at the center and stretches it 
	 * into a specified width and height.  
	 * @param bitmap the bitmap to crop.
	 * @param cropWidth the width to crop from the original at the center
	 * @param cropHeight the height to crop from the original at the center
	 * @param bitmapWidth the width to stretch to.
	 * @param bitmapHeight the height to stretch to.
	 * @return the cropped and scaled bitmap.
	 */
	public static Bitmap cropCenter(Bitmap bitmap, int cropWidth, int cropHeight, int bitmapWidth, int bitmapHeight)
	{
		// Get center portion of image
        int x = (bitmap.getWidth() - cropWidth)/2;
        // For an 800x600 bitmap with a 400x400 crop, src is (200,100)-(600,500), which is then
        // stretched into dest. The new bitmap keeps the source config.
        int y = (bitmap.getHeight() - cropHeight)/2;
		
		Rect src = new Rect(x, y, cropWidth + x, cropHeight + y), 
				dest = new Rect(0, 0, bitmapWidth, bitmapHeight);
		
		Bitmap newBitmap = Bitmap.createBitmap(dest.width(), dest.height(), bitmap.getConfig());
		Canvas canvas = new Canvas(newBitmap);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		
		canvas.drawBitmap(bitmap, src, dest, paint);
		
		return newBitmap;
	}
	
	private static Bitmap decodeScaled(BitmapSource source, float scale, int outWidth, int outHeight, boolean refine)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		source.decode(options);
		// A width or height of zero or -1 means the source is not a decodable image, so null is
		// returned.
		if (options.outWidth > 0 && options.outHeight > 0)
		{	
			float width = outWidth;
			float height = outHeight;
			if (outWidth != 0 && outHeight != 0)
			{
				if (outWidth == 0)
					width = height / options.outHeight * options.outWidth;
				else if (outHeight == 0)
					height = width / options.outWidth * options.outHeight;
			}
			else
			{
				width = options.outWidth;
				height = options.outHeight;
			}

			// For example, 1000x800 with scale 0.25 gives 250x200. Ceiling keeps fractional
			// results from shrinking the target.
			outWidth = (int)Math.ceil(width * scale);
			outHeight = (int)Math.ceil(height * scale);
			
			// FLOOR keeps the decoded image at least as large as the target before the final exact
			// resize.
			int sampleSize = BitmapUtils.computeScaledSize(options.outWidth, options.outHeight, outWidth, outHeight, SCALE_FLOOR);
			// computeSampleSize returns at least 1, so refining always raises the sample size by
			// one or more.
			if (refine)
			{
				int preSampledWidth = options.outWidth / sampleSize;
				int preSampledHeight = options.outHeight / sampleSize;
				if (preSampledWidth != outWidth || preSampledHeight != outHeight)
					sampleSize += BitmapUtils.computeSampleSize(outWidth + preSampledWidth, outHeight + preSampledHeight);
				else
					sampleSize += BitmapUtils.computeSampleSize(outWidth, outHeight);
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			Bitmap origBitmap = source.decode(options);
			// Returns the original bitmap if it already has the requested size.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(origBitmap, outWidth, outHeight, true);
			
			// Recycle only the intermediate decode; it is the same object when no resize was
			// needed.
			if (scaledBitmap != origBitmap)
				origBitmap.recycle();
			
			return scaledBitmap;
		}
		else
			return null;
	}
	
	/**
	 * Decodes the source bitmap into a specified width and height with memory
	 * efficient.
	 * 
	 * @param source the bitmap source
	 * @param scale scaling factor
	 * @param refine true to refine the decoded size
	 * @return the decoded scaled bitmap or null if the source is not a bitmap.
	 */
	public static Bitmap decodeScaled(BitmapSource source, float scale, boolean refine)
	{
		return BitmapUtils.decodeScaled(source, scale, 0, 0, refine);
	}

	public static Bitmap decodeSampled(BitmapSource source, int maxWidth, int maxHeight, int scaleMode, boolean refine)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		source.decode(options);
		if (options.outWidth != 0 || options.outHeight != 0)
		{	
			// scaleFactor is never below 1, so sampleSize is at least 1 and the divisions below
			// are defined.
			int sampleSize = BitmapUtils.computeScaledSize(options.outWidth, options.outHeight, maxWidth, maxHeight, scaleMode);
			if (refine)
				sampleSize += BitmapUtils.computeSampleSize(options.outWidth / sampleSize, options.outHeight / sampleSize);
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			return source.decode(options);
		}
		else
			return null;
	}
	
	public static Bitmap loadFileSampled(String path, int maxWidth, int maxHeight, int scaleMode, boolean refine)
	{
		FileBitmapSource source = new FileBitmapSource(path);
		// Loads the scaled down bitmap to prevent memory exhaust.
		return BitmapUtils.decodeSampled(source, maxWidth, maxHeight, scaleMode, refine);
	}
	
	/**
	 * Gets the cache directory of the application.
	 * @return the cache directory of the application.
	 */
	private static String getCacheDirPath(Context context)
	{
		return context.getCacheDir().getAbsolutePath();
	}
	
	private static String getCachePath(Context context, String path)
	{
		return BitmapUtils.getCacheDirPath(context) + 
				File.separatorChar + 
				path;
	}
	
	public static boolean hasMemoryFor(long width, long height, int bytesPerPixel)
	{
		long allocated = Debug.getNativeHeapAllocatedSize();
		// The reserve is the larger of 4 MB and 10% of the max heap, and it counts twice. With a
		// 64 MB heap the reserve is 6.4 MB, so the request plus the native heap allocation must
		// stay under 51.2 MB.
		long reserve = (long)Math.max(4*1024*1024, Runtime.getRuntime().maxMemory()*0.1);
		if (width*height*bytesPerPixel + allocated + reserve < Runtime.getRuntime().maxMemory() - reserve)
			return true;
		else
			return false;
	}
	
	/**
	 * Saves a bitmap in the cache directory of the application.
	 * 
	 * @param context the context to get the cache directory
	 * @param bitmap the bitmap to save
	 * @param path the path to save the bitmap
	 * @return true if successful
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String path)
	{
		return saveBitmap(bitmap, getCachePath(context, path));
	}
	
	/**
	 * Saves the bitmap as a png file. 
	 * @param bitmap the bitmap to be saved
	 * @param path the path to save to.
	 * @return true if successful
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path)
	{
		// An old file is deleted first. Parent folders are created only when the file did not
		// exist.
		boolean result = false;
		File file = new File(path);
		if (file.exists())
			file.delete();
		else
			file.getParentFile().mkdirs();
		// PNG is lossless, so the quality value 90 is ignored. The result is false if the file
		// cannot be opened or written.
		try (FileOutputStream stream = new FileOutputStream(path))
		{
			result = bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
			stream.flush();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Deletes the specified path and its empty parent directories.
	 * @param path the path to delete
	 * @return true if successful
	 */
	public static boolean deleteFile(String path)
	{
		return BitmapUtils.deleteFile(path, true);
	}
	
	/**
	 * Deletes the specified path.
	 * @param path the path to delete
	 * @param eraseParents true to erase all directory parents if they are empty.
	 * @return true if successful
	 */
	public static boolean deleteFile(String path, boolean eraseParents)
	{
		// A path that does not exist counts as deleted and returns true.
		boolean result = true;
		File file = new File(path);
		if (file.exists())
			result = file.delete();
		
		if (eraseParents)
		{
			// Walk up, skipping missing parents, until a non-empty one is found
			while (true)
			{
				file = file.getParentFile();
				if (file.exists())
				{
					if (file.list().length == 0)
						file.delete();
					else
						break;
				}
			}
		}
		return result;
	}
}
