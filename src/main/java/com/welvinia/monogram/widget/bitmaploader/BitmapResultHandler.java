/*
 * Takes the bitmap, which may be null, from each message it receives and passes it to
 * onBitmapLoaded on the handler's thread.
 */
package com.welvinia.monogram.widget.bitmaploader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public abstract class BitmapResultHandler extends Handler {
	public abstract void onBitmapLoaded( Bitmap bitmap );
	
	@Override
	public void handleMessage( Message msg ) {
		onBitmapLoaded( (Bitmap) msg.obj );
	}	
}
