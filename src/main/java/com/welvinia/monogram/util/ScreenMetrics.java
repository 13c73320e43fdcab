package com.welvinia.monogram.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The screen's size in pixels, which is also the size of the design canvas and of its render, and
 * the sizes derived from it. Created once, from the default display.
 */
public class ScreenMetrics
{
	private static ScreenMetrics instance;

	private int width;
	private int height;
	private float density;
	private int itemWidth;

	public static synchronized ScreenMetrics getInstance(Context context)
	{
		if (instance == null)
			instance = new ScreenMetrics(context.getApplicationContext());
		return instance;
	}

	public static ScreenMetrics from(Context context)
	{
		return getInstance(context);
	}

	private ScreenMetrics(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		density = metrics.density;
		// Three columns with room for spacing on a phone's short side, four on a tablet's.
		itemWidth = Math.min(width, height) * 3 / (ScreenType.getInstance(context).isTablet() ? 14 : 10);
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public float getDensity()
	{
		return density;
	}

	/**
	 * The width and height of a browser grid cell and of a saved thumbnail.
	 */
	public int getItemWidth()
	{
		return itemWidth;
	}

	/**
	 * Percent frames are scaled against the canvas, which is the screen.
	 */
	public int getWidthScale()
	{
		return width;
	}

	public int getHeightScale()
	{
		return height;
	}

	public int getContainerWidth()
	{
		return width;
	}

	public int getContainerHeight()
	{
		return height;
	}

	/**
	 * The side of the largest centred square of a render, which the thumbnail shows.
	 */
	public int getCropSize()
	{
		return Math.min(width, height);
	}
}
