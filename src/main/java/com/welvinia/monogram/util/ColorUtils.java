package com.welvinia.monogram.util;

import android.graphics.Color;

/**
 * Utilities for colors.
 */
public class ColorUtils
{
	/**
	 * Parses a color from a string.
	 * @param color the color string to parse
	 * @return the parsed color.
	 */
	public static int parseColor(String color)
	{
		if (color == null)
			return Color.TRANSPARENT;
		else
		{
			// null maps to transparent and text without '#' maps to white. Alpha is always forced
			// opaque, so "#ff8000" gives 0xFFFF8000. Non-hex digits throw NumberFormatException.
			color = color.trim();
			// If the color string does not start with '#'
			if (!color.startsWith("#"))
				return Color.WHITE;
			else
				return 0xFF000000 | Integer.parseInt(color.substring(1), 16);
		}
	}
	
	/**
	 * Formats a color into a string to be parsed later.
	 * @param color the color to format
	 * @return the formatted color
	 */
	public static String formatColor(int color)
	{
		if (color == Color.TRANSPARENT)
			return null;
		else
		{
			// Alpha is dropped, so any color other than TRANSPARENT parses back as opaque.
			// TRANSPARENT maps to null to mirror parseColor.
			String r = Integer.toHexString((color >> 16) & 0xFF), 
					g = Integer.toHexString((color >> 8) & 0xFF), 
					b = Integer.toHexString((color >> 0) & 0xFF);
			return "#"+StreamUtils.padLeft(r, 2)+StreamUtils.padLeft(g, 2)+StreamUtils.padLeft(b, 2);
		}
	}
}
