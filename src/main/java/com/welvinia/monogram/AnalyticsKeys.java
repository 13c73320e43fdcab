/*
 * Chooses the Flurry API key for this build from the package's ApplicationInfo flags. Debuggable
 * builds get a fixed key string, and all others get the production key from string resources. It
 * reads MonogramApplication.context, so that static must be set before the first call.
 */
package com.welvinia.monogram;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.welvinia.monogram.freemium.R;

public class AnalyticsKeys 
{
	public static final String getFlurryKey()
	{
		Context context = MonogramApplication.context;
		PackageManager pm = context.getPackageManager();
		String ret;
		
		try
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			int flags = pi.applicationInfo.flags;
			
			if((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			{
				// Debuggable builds report to a separate key
				ret = "YOUR_FLURRY_DEBUG_KEY";
			}
			else
			{
				ret = context.getResources().getString(R.string.flurry_analytics_production_key);
			}
		} 
		catch (NameNotFoundException e) 
		{
			// If the app's own package cannot be found, the exception is rethrown unchecked, so
			// callers never receive a null key.
			throw new IllegalStateException(e);
		}
		
		return ret;
	}
}
