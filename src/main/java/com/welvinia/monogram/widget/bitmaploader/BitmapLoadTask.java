package com.welvinia.monogram.widget.bitmaploader;

import android.graphics.Bitmap;

import com.welvinia.monogram.graphics.figure.Figure;

/**
 * Generates a figure's bitmap on a worker thread and posts the result to a handler.
 */
public class BitmapLoadTask implements Runnable {
	private static int messageWhat;
	private BitmapResultHandler resultHandler;
	private volatile boolean cancelled = false;
	private Figure figure;
	
	public BitmapLoadTask( Figure figure ) {
		this.figure = figure;
	}
	
	/**
	 * Marks the task as cancelled; any bitmap delivered from now on is recycled
	 */
	public void cancel() {
		cancelled = true;
	}
	
	/**
	 * Send the bitmap to the handler, or recycle it if there is no handler or cancellation has been requested
	 * 
	 * @param bitmap The bitmap to deliver
	 */
	public void deliver( Bitmap bitmap ) {
		if ( resultHandler != null && ! cancelled ) {
			// Posting through the handler makes onBitmapLoaded run on the handler's looper thread,
			// not the worker.
			resultHandler.sendMessage( resultHandler.obtainMessage( messageWhat, bitmap ) );
		}
		else if ( bitmap != null ) {
			bitmap.recycle();
		}
	}
	
	public void setResultHandler( BitmapResultHandler resultHandler ) {
		this.resultHandler = resultHandler;
	}
	
	@Override
	public void run() {
		if ( figure != null ) {
			Bitmap bitmap = null;
			try {
				bitmap = figure.generateBitmap();
			}
			catch (Exception e) {
				// A failed generation delivers null
			}
			// Clearing the figure makes a second run do nothing and drops the reference after
			// generation.
			figure = null;
			
			deliver( bitmap );
		}
	}
}
