/*
 * Detects the soft keyboard from the view's own height. Each measure pass compares the offered
 * height with the current one and tells the listener when the keyboard state changes. The
 * keyboardVisible flag keeps an event from repeating while the height keeps moving the same way.
 * The listener is called directly, so it must be set before the view is first resized.
 */
package com.welvinia.monogram.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class SoftKeyboardHandledView extends View {
	private boolean keyboardVisible;
	private int fullHeight; // larger of the display's width and height
	private SoftKeyboardVisibilityListener listener;
	
	public SoftKeyboardHandledView( Context context ) {
		super( context );
		initScreenSize();
	}

	public SoftKeyboardHandledView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		initScreenSize();
	}

	public SoftKeyboardHandledView( Context context, AttributeSet attrs, int defStyle ) {
		super( context, attrs, defStyle );
		initScreenSize();
	}

	/**
	 * Stores the larger of the default display's width and height
	 */
	private void initScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		( (WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getMetrics( metrics );
		fullHeight = ( metrics.widthPixels < metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		final int newHeight = MeasureSpec.getSize( heightMeasureSpec );
		final int oldHeight = getHeight();

		// A shrinking height means the soft keyboard appeared, a growing one that it was hidden
		if ( oldHeight > 0 && oldHeight < fullHeight ) {
			if ( oldHeight > newHeight ) {
				if ( ! keyboardVisible ) {
					keyboardVisible = true;
					listener.onSoftKeyboardShown();
				}
			} 
			else if ( oldHeight < newHeight ) {
				if ( keyboardVisible ) {
					keyboardVisible = false;
					listener.onSoftKeyboardHidden();
				}
			}
		}

		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
	}
	
	public void setOnSoftKeyboardVisibilityChangeListener( SoftKeyboardVisibilityListener listener ) {
		this.listener = listener;
	}
}
