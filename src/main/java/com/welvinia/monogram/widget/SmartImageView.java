/*
 * Shows a Figure rendered to a bitmap in the background. loadFigure shows a placeholder at once,
 * cancels any earlier load and runs a new BitmapLoadTask on a shared thread pool. The result comes
 * back through a BitmapResultHandler, which sets the bitmap (fading it in if an animation is set)
 * or an error image, then reports to an optional ImageLoadCallback. The other load methods are
 * shortcuts with fixed resources or no callback.
 */
package com.welvinia.monogram.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvinia.monogram.concurrent.ExecutorFactory;
import com.welvinia.monogram.graphics.figure.Figure;
import com.welvinia.monogram.widget.bitmaploader.BitmapLoadTask;
import com.welvinia.monogram.widget.bitmaploader.BitmapResultHandler;

import java.util.concurrent.Executor;

public class SmartImageView extends ImageView {
	/**
	 * Static, so every instance shares the same worker threads.
	 */
	private static Executor executor = ExecutorFactory.createPool( 3, 4 );

	private int displayAnimation = 0;
	Animation animation;
	
	private BitmapLoadTask loadTask;

	public SmartImageView( Context context, AttributeSet attrSet, int defStyle ) {
		super( context, attrSet, defStyle );
	}

	public SmartImageView( Context context, AttributeSet attrSet ) {
		super( context, attrSet );
	}

	public SmartImageView( Context context ) {
		super( context );
	}

	/**
	 * The callback is optional, and with none the result is dropped.
	 */
	final void deliverBitmap(ImageLoadCallback callback, Figure figure, Bitmap bitmap) {
		if ( callback != null ) {
			callback.onImageLoaded(this, figure, bitmap);
		}
	}
	
	public void recycleBitmap() {
		Drawable drawable = getDrawable();
		if ( drawable != null && drawable instanceof BitmapDrawable ) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) { 
				bitmap.recycle();
			}
		}
	}

	public void loadFigureWithPlaceholder(Figure figure, int imageResource) {
		loadFigure(figure, imageResource, imageResource, null);
	}

	public void loadFigure(Figure figure, final int errorResource, int placeholderResource, final ImageLoadCallback callback) {

		// Load the placeholder right away
		if ( placeholderResource == 0 ) {	
			// Resource id 0 means no image, so the view is cleared rather than keeping an older
			// bitmap.
			setImageDrawable( null );
		}
		else {
			setImageResource( placeholderResource );
		}

		// If there was an existing load task, cancel it
		if ( loadTask != null ) {
			// A cancelled task recycles any bitmap it produces afterward instead of delivering it,
			// so a late result cannot replace this figure.
			loadTask.cancel();
			loadTask = null;
		}

		// Create the task and prepare to receive a result
		loadTask = new BitmapLoadTask( figure );
		// The handler is created on the calling thread, so onBitmapLoaded runs there; call
		// loadFigure from the UI thread.
		loadTask.setResultHandler( new BitmapResultHandler() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				if ( bitmap != null ) {
					setImageBitmap( bitmap );
					
					if ( animation != null ) {
						// The callback waits until the animation ends, and the listener is removed
						// then so the shared Animation does not keep this load's callback.
						animation.setAnimationListener( new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation anim) {
								anim.setAnimationListener( null );
								deliverBitmap(callback, figure, bitmap);
							}

							@Override public void onAnimationRepeat(Animation anim) {
							}
							@Override public void onAnimationStart(Animation anim) {
							}
						});
						startAnimation( animation );
					}
					else {
						deliverBitmap(callback, figure, bitmap);
					}
				}
				else {
					if ( errorResource == 0 ) {
						setImageDrawable( null );
					}
					else {
						setImageResource( errorResource );
					}
					
					// A failed load still reports to the callback, with a null bitmap.
					deliverBitmap(callback, figure, null);
				}
			}
		} );
		
		// Dispatch the task
		executor.execute( loadTask );
	}
	
	public void loadFigureWithCallback(Figure figure, ImageLoadCallback callback) {
		loadFigure(figure, 0, 0, callback);
	}
	
	public int getDisplayAnimation() {
		return this.displayAnimation;
	}
	
	public void setDisplayAnimation( int value ) {
		if ( value != displayAnimation ) {
			displayAnimation = value;
			// Only value 1 has an effect, a fade-in, and any other value clears the animation.
			animation = ( displayAnimation == 1 ? AnimationUtils.loadAnimation( getContext(), android.R.anim.fade_in ) : null );
		}
	}

	public void setFigure(Figure figure) {
		loadFigure(figure, 0, 0, null);
	}
}
