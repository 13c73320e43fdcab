package com.welvinia.monogram.util;

import org.json.JSONObject;

/**
 * Converts values taken with JSONObject.opt. A missing value (null) and JSONObject.NULL give null.
 */
public class JsonUtils
{
	private static boolean isNull(Object value)
	{
		return value == null || value == JSONObject.NULL;
	}

	public static String asString(Object value)
	{
		return isNull(value) ? null : value.toString();
	}

	public static Integer asInteger(Object value)
	{
		if (isNull(value))
			return null;
		if (value instanceof Number)
			return ((Number)value).intValue();
		return Integer.valueOf(value.toString().trim());
	}

	public static Float asFloat(Object value)
	{
		if (isNull(value))
			return null;
		if (value instanceof Number)
			return ((Number)value).floatValue();
		return Float.valueOf(value.toString().trim());
	}

	public static Boolean asBoolean(Object value)
	{
		if (isNull(value))
			return null;
		if (value instanceof Boolean)
			return (Boolean)value;
		// Numbers and numeric strings count as true when they are not 0.
		if (value instanceof Number)
			return ((Number)value).intValue() != 0;
		String text = value.toString().trim();
		return text.equalsIgnoreCase("true") || text.equals("1");
	}
}
