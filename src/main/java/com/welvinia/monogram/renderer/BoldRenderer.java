/*
 * Draws like PlainRenderer but with the stroke width fixed at 1: the constructor sets it through
 * the superclass, and later calls only log a warning.
 */
package com.welvinia.monogram.renderer;

import android.util.Log;

public class BoldRenderer extends PlainRenderer {
	private static final String TAG = BoldRenderer.class.getSimpleName();
	
	public BoldRenderer() {
		super();
		
		super.setStrokeWidth(1);
	}
	
	@Override
	public Renderer setStrokeWidth(float strokeWidth) {
		Log.w(TAG, "Attempted to set stroke width in BoldRenderer.");
		
		return this;
	}
}
