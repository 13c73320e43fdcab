/*
 * Draws the user's text at a size based on the font's units-per-em and leading, then shrinks it
 * only if the measured ink overflows the box. It then centres the result inside the bounds. draw
 * needs the font and text info to be set on the shared textRenderer first. BoldRenderer inherits
 * this drawing unchanged.
 */
package com.welvinia.monogram.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.welvinia.monogram.graphics.Font;

public class PlainRenderer extends Renderer {
	/**
	 * Multiplies the height by units-per-em over leading and caps the result at the width. For
	 * example, unitsPerEm 1000 and leading 1250 on a 200x100 box give 80.
	 */
	private int computeTextSize(RectF bounds) {
		Font font = this.getFont();
		float scaleFactor = ((float)font.getUnitsPerEm()) / font.getLeading();
		
		return (int)Math.min(bounds.height() * scaleFactor, bounds.width());
	}

	@Override
	public void draw(Canvas canvas) {
		RectF bounds = new RectF();
		RectF glyphDims = new RectF();
		
		this.getBounds(bounds);
		
		int textSize = this.computeTextSize(bounds);
		
		this.textRenderer.setTextSize(textSize);
		this.textRenderer.measureBounds(glyphDims);
		
		float scaleFactor;
		// Text that fits keeps factor 1 and is never enlarged. Overflow shrinks it by the tighter
		// axis: a 250x80 ink box in a 200x100 box gives min(0.8, 1.25) = 0.8.
		if (glyphDims.width() > bounds.width() || glyphDims.height() > bounds.height())
			scaleFactor = Math.min(bounds.width() / glyphDims.width(), bounds.height() / glyphDims.height());
		else
			scaleFactor = 1;
		
		// Because textSize is an int, the product is truncated.
		textSize *= this.scaleRect(glyphDims, scaleFactor, true);
		
		this.textRenderer.setTextSize(textSize);
		
		// Subtracting glyphDims.left centres the ink rather than the text origin, and y centres
		// the measured height.
		float x = (bounds.width() - glyphDims.width()) / 2.0f - glyphDims.left;
		float y = (bounds.height() - this.textRenderer.measureHeight()) / 2.0f;
		
		float left = x;
		float right = left + glyphDims.width();
		float baseline = y;
		
		this.drawBackdrop(canvas, bounds, left, right, baseline);
		
		// save and restore keep the translation from staying on the caller's canvas.
		canvas.save();
		canvas.translate(bounds.left + x, bounds.top + y);
		this.textRenderer.render(canvas);
		canvas.restore();
	}
}
