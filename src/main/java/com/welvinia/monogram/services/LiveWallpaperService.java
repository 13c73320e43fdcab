/*
 * Live wallpaper service that creates a MonogramWallpaperEngine per request and shares its context
 * and a handler with those engines.
 */
package com.welvinia.monogram.services;

import android.content.Context;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;

public class LiveWallpaperService extends WallpaperService {
	Context context;
	final Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public Engine onCreateEngine() {
		return new MonogramWallpaperEngine(this);
	}
}
