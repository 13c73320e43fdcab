/*
 * Lazily creates one shared instance that reads a screen-type string resource once and reports
 * whether that string contains "tablet".
 */
package com.welvinia.monogram.util;

import android.content.Context;

import com.welvinia.monogram.freemium.R;

public class ScreenType
{
	private static ScreenType instance;
	
	public static ScreenType getInstance(Context context)
	{
		if (ScreenType.instance == null)
		{
			ScreenType.instance = new ScreenType();
			// The application context is passed so the cached instance keeps no activity
			// reference.
			instance.readScreenType(context.getApplicationContext());
		}
		return ScreenType.instance;
	}
	
	private boolean tablet;
	
	private void readScreenType(Context context)
	{
		tablet = context.getResources().getString(R.string.screen_type).contains("tablet");
	}
	
	public boolean isTablet()
	{
		return this.tablet;
	}
}
